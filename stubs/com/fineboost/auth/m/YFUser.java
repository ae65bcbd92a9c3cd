/*
 * Stand-in for the publisher SDK's YFUser: a user id, its sign-in type and account.
 */
package com.fineboost.auth.m;

public class YFUser {

    private final String userid;
    private final int stype;
    private final String saccount;

    public YFUser(String userid, int stype, String saccount) {
        this.userid = userid;
        this.stype = stype;
        this.saccount = saccount;
    }

    public String getUserid() {
        return userid;
    }

    public int getStype() {
        return stype;
    }

    public String getSaccount() {
        return saccount;
    }
}
