/*
 * Login outcome handed to the game's login listener: user id, session id, a message and whether
 * the login succeeded.
 */
package com.tordetix.nsdk.bean;

public class NSLoginResult {
    public String uid;
    public String sid;
    public String msg;
    public boolean success;

    public NSLoginResult(String uid, String sid, String msg, boolean success) {
        this.uid = uid;
        this.sid = sid;
        this.msg = msg;
        this.success = success;
    }
}
