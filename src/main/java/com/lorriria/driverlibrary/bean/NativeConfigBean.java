package com.lorriria.driverlibrary.bean;

/**
 * The engine settings from the start-up data, typed as EgretNativeAndroid.config takes them.
 */
public class NativeConfigBean {
    public boolean showFPS;
    public int fpsLogTime;
    public boolean disableNativeRender;
    public boolean clearCache;
    public int loadingTimeout;
}
