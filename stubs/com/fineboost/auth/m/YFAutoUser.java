/*
 * Stand-in for the publisher SDK's YFAutoUser: a newly made user, on archive 0.
 */
package com.fineboost.auth.m;

public class YFAutoUser extends YFUser {

    private final String countryCode;

    public YFAutoUser(String userid, int stype, String saccount, String countryCode) {
        super(userid, stype, saccount);
        this.countryCode = countryCode;
    }

    public int getArchive_id() {
        return 0;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getUserName() {
        return "player" + getUserid();
    }

    public boolean isNew() {
        return true;
    }

    public String getD_user_id() {
        return getUserid();
    }

    public String getS_user_id() {
        return getSaccount();
    }

    public String getBid() {
        return "";
    }

    @Override
    public String toString() {
        return "user " + getUserid() + " (" + getSaccount() + ")";
    }
}
