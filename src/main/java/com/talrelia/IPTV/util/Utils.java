/*
 * Static helpers for an Android IPTV client: reading the wired MAC address from sysfs and
 * formatting it for portal use, reading the app's version and debug flag, converting dp to pixels
 * and formatting a seconds count as HH:MM:SS. getMacAddress is the common path: it reads eth0's
 * address file through loadFileAsString. The Stalker address, device ID, serial and signature
 * getters all call it. The methods keep no state, and the private constructor keeps the class from
 * being instantiated.
 */
package com.talrelia.IPTV.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;

import com.talrelia.IPTV.define.Define;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Utils
{
	private Utils(){
 
	}

	/**
	 * Returns the upper-cased MAC only when it is exactly 17 characters, six two-digit groups
	 * joined by five colons; an empty or malformed read gives the fixed question-mark pattern
	 * instead.
	 */
	public static String getStalkerDispAddress(Context context){
		String address = getMacAddress(context);
		if( address.length() == 17 ) {
			address = address.substring(0);
			String mac = address.toUpperCase();
			return mac;
		}
		return "??:??:??:??:??:??";
	}

	/**
	 * Same length rule and fallback as getStalkerDispAddress, so callers get either a 17-character
	 * upper-case address or the question-mark pattern.
	 */
	public static String getStalkerMacAddress(Context context){
		String address = getMacAddress(context);
		if(address.length() == 17){
			String mac = address.toUpperCase();
			return mac;
		}
		return "??:??:??:??:??:??";
	}

	/**
	 * True when the active portal's URL contains any entry of Define.CustomSnUrlList as a
	 * substring; an empty list gives false.
	 */
	private static boolean isCustomUrlSite(Context context) {
		int idx = Prefer.getActivePortalIdx(context);
		String url = Prefer.getPortalUrl(context, idx);
		for(String str : Define.CustomSnUrlList){
			if( url.contains(str) ) {
				return true;
			}
		}
		return false;
	}

	public static String getDeviceId1(Context context, boolean isLoginEvent) {

		String macAddr = "";

		macAddr = getMacAddress(context);
		macAddr = macAddr.replace(":", "");

        return "YOUR_DEVICE_ID1";
	}

	public static String getDeviceId2(Context context, boolean isLoginEvent) {

		String macAddr = "";

		macAddr = getMacAddress(context);
		macAddr = macAddr.replace(":", "");
        return "YOUR_DEVICE_ID2";
	}

	public static String getSerialNumber(Context context, boolean isLoginEvent) {

		String macAddr = "";

		macAddr = getMacAddress(context);
		macAddr = macAddr.replace(":", "");
        return "YOUR_SERIAL_NUMBER";
	}

	public static String getSignature(Context context, boolean isLoginEvent) {
		String macAddr = "";
		macAddr = getMacAddress(context);
		macAddr = macAddr.replace(":", "");

        return "YOUR_SIGNATURE";
	}

	/**
	 * Returns str unchanged on Android N and later; below that it encrypts str with SimpleCrypto
	 * under key, and returns an empty string when key is empty or encryption throws.
	 */
	private static String getEncData(Context context, String key, String str) {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
			return str;


		String encData = "";
		if ( !TextUtils.isEmpty(key) ) {
			try {
                    encData = SimpleCrypto.encrypt(key, str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return encData;

	}
	
	/**
	 * Scales by the display density and truncates toward zero, so 1.5 dp at density 1.5 (2.25 px)
	 * gives 2.
	 */
	public static int changeDPtoPX(Context context, float dp) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	public static String getrebrandMacAddress(Context context) {
		return "12:34:56:03:00:01";
	}
	
	/**
	 * Null or empty reads become "", and trim drops the newline the sysfs file ends with: a
	 * 17-character address read as 18 characters with its newline comes back as 17, the length the
	 * Stalker getters require.
	 */
	public static String getMacAddress(Context context) {
		String mac;
		mac = getEthernetMacAddress();
		if(TextUtils.isEmpty(mac)) {
			mac = "";
		}
		return mac.trim();
	}

	/**
	 * Null means a read failed after the file opened; a missing file yields "", which upper-cases
	 * to "" and which getMacAddress treats as empty.
	 */
	private static String getEthernetMacAddress() {
		String file_mac = loadFileAsString("/sys/class/net/eth0/address");
		if (file_mac == null)
			return null;

		return file_mac.toUpperCase();
	}

	/**
	 * Below Android M asks WifiManager; from M on scans the network interfaces for wlan0 and
	 * formats its hardware bytes. The fixed value at the end is returned when the pre-M lookup is
	 * empty, no wlan0 exists or the scan throws; a wlan0 without a hardware address gives "".
	 */
	private static String getWIFIMACAdress(Context context) {
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
			WifiManager wm=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo = wm.getConnectionInfo();
			String mac = wInfo.getMacAddress();
			if(!TextUtils.isEmpty( mac )) {
				return mac;
			}
		} else {
			try {
				List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface nif : all) {
					if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						return "";
					}

					StringBuilder res1 = new StringBuilder();
					for (byte b : macBytes) {
						// Each byte becomes two upper-case hex digits plus a colon, so six bytes
						// give 18 characters; the trailing colon is then removed to leave 17.
						res1.append(String.format("%02X:",b));
					}

					if (res1.length() > 0) {
						res1.deleteCharAt(res1.length()-1);
					}
					return res1.toString();
				}
			}  catch (Exception e) {
				Logs.printException(e);
			}
		}
		return "02:00:00:00:00:00";
	}

	/**
	 * Reads the whole file in 1024-character chunks; returns "" when the file cannot be opened,
	 * null when a read fails, otherwise the full text including any trailing newline.
	 */
	private static String loadFileAsString(String filePath) {
		StringBuffer fileData = new StringBuffer(1000);
		try {
			BufferedReader reader = new BufferedReader(new FileReader(filePath));
			char[] buf = new char[1024];
			try {
				int numRead=0;
				while ((numRead = reader.read(buf)) != -1) {
					String readData = String.valueOf(buf, 0, numRead);
					fileData.append(readData);
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} catch (FileNotFoundException e) {
			return "";
		}


		return fileData.toString();
	}
	
	
	/**
	 * Returns 0 if the app's own package cannot be found.
	 */
	public static int getAppVersionCode(Context context)
	{
		int version = 0;
		try {
			PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = i.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			Logs.e("getAppVersion : NameNotFoundException");
		}
		
		return version;
	}
	
	/**
	 * Falls back to "1.0.0" only if the package lookup fails.
	 */
	public static String getAppVersionName(Context context)
	{
		String version = "1.0.0";
		try {
			PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = i.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			Logs.e("getAppVersion : NameNotFoundException");
		}

		return version;
	}
	
	/**
	 * Adds one second before formatting, so 0 gives 00:00:01, and 3725 becomes 3726, shown as
	 * 01:02:06; hours do not wrap, so 90000 gives 25:00:01.
	 */
	public static String changeToPlayingTime(long playTime)
	{
		playTime++;
		int hour = 0;
		if( playTime >= 3600 ) {
			hour = (int)((playTime / 60) / 60);
		}
		
		String strHour = String.format(Locale.US, "%02d", hour);
		int min = 0;
		if( (playTime % 3600) >= 60 ) {
			min = (int) ((playTime % 3600) / 60);
		}
		
		String strMin = String.format(Locale.US, "%02d", min);
		int sec = 0;
		if( (playTime % 3600) % 60 >= 0 ) {
			sec = (int)((playTime % 3600) % 60);
		} else {
			sec = (int)playTime;
		}
		
		String strSec = String.format(Locale.US, "%02d", sec);
		
		String runningTime = strHour + ":" + strMin + ":" + strSec;
		return runningTime;
	}

	/**
	 * True when the app's own ApplicationInfo has FLAG_DEBUGGABLE set; false if the lookup fails.
	 */
	public static boolean isDebuggable(Context context) {
		boolean debuggable = false;

		PackageManager pm = context.getPackageManager();
		try {

			ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
			debuggable = ( 0 != ( appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE ) );

		} catch(PackageManager.NameNotFoundException e) {
			Logs.e("isDebuggable - NameNotFoundException");
		}

		return debuggable;
	}
}
