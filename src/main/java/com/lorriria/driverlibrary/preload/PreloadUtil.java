package com.lorriria.driverlibrary.preload;

public class PreloadUtil {
    /**
     * The "/"-ended folder for the game's downloaded files, picked by
     * JConnectN.setHaveWriteExtPermisson.
     */
    public static String preloadPath;
}
