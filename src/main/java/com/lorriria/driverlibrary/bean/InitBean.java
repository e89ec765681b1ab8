package com.lorriria.driverlibrary.bean;

/**
 * The backend's start-up data: the game URL and what the app needs before the engine starts.
 */
public class InitBean {
    public String url;
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String app_load_page_url;
        public String gameId;
        public String clId;
        public String agreementUrl;
        public String disposeAccountAgreementUrl;
        public ConfigUrlBean configUrl;
        public NativeConfigBean nativeConfig;

        public String getApp_load_page_url() {
            return app_load_page_url;
        }
    }

    public static class ConfigUrlBean {
        public String mode;
    }
}
