/*
 * Agreement dialog option read from the game's data by Gson.
 */
package com.lorriria.driverlibrary.bean;

public class ShowAppAgreementBean {
    private int showAgreeBtn;

    public int getShowAgreeBtn() {
        return showAgreeBtn;
    }
}
