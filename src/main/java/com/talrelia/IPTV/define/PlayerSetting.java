/*
 * Pairs a channel name with a player-type code. Equality and hash use only the name, so two
 * settings for the same channel are equal even when their player types differ.
 */
package com.talrelia.IPTV.define;

public class PlayerSetting {
    private String mchname;
    private int mPlayerType;

    /**
     * mPlayerType stays 0 here, the value of PLAYER_SETTING_TYPE_EXO.
     */
    public PlayerSetting(String chname) {
        mchname = chname;
    }

    public PlayerSetting(String chname, int playertype) {
        mchname = chname;
        mPlayerType = playertype;
    }

    public String getChname() {
        return mchname;
    }

    public void setChname(String chname) {
        mchname = chname;
    }

    public int getPlayerType() {
        return mPlayerType;
    }

    public void setPlayerType(int playertype) {
        mPlayerType = playertype;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        PlayerSetting test = (PlayerSetting) obj;

        // Null-safe: two null names count as equal, matching hashCode returning 0 for null.
        if (mchname != null ? !mchname.equals(test.getChname()) : test.getChname() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return mchname != null ? mchname.hashCode() : 0;
    }

}
