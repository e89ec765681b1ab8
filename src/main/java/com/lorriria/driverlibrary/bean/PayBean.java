/*
 * Payment request read from a "pay" message's data. Gson fills the private fields by name, and the
 * getters expose them read-only. Fields missing from the message stay null.
 */
package com.lorriria.driverlibrary.bean;

public class PayBean {
    private String accountId;
    private String callbackInfo;
    private String notifyUrl;
    private String amount;
    private String cpOrderId;
    private String signType;
    private String sign;

    public String getAccountId() {
        return accountId;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getAmount() {
        return amount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getSignType() {
        return signType;
    }

    public String getSign() {
        return sign;
    }
}
