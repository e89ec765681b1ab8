/*
 * Session id that loginSuccess sends to the game as "sid".
 */
package com.lorriria.driverlibrary.bean;

public class Userinfo {
    public final String sid;

    public Userinfo(String sid) {
        this.sid = sid;
    }
}
