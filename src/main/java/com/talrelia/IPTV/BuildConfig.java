package com.talrelia.IPTV;

public final class BuildConfig {

  public static final boolean DEBUG = Boolean.parseBoolean("true");


  public static final String APPLICATION_ID = "com.talrelia.IPTV";


  public static final String BUILD_TYPE = "debug";


  public static final String FLAVOR = "";


  public static final int VERSION_CODE = 301;


  public static final String VERSION_NAME = "3.0.1";

}
