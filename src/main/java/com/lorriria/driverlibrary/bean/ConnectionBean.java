package com.lorriria.driverlibrary.bean;

/**
 * The call and its id from a game message; every answer carries them back.
 */
public class ConnectionBean {
    public String func;
    public String callbackId;
}
