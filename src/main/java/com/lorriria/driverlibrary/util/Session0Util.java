package com.lorriria.driverlibrary.util;

import java.util.UUID;

/**
 * One random session id for the life of the process.
 */
public class Session0Util {
    private static final Session0Util INSTANCE = new Session0Util();
    private final String sessionRandom = UUID.randomUUID().toString().replace("-", "");

    public static Session0Util getInstance() {
        return INSTANCE;
    }

    public String getSessionRandom() {
        return sessionRandom;
    }
}
