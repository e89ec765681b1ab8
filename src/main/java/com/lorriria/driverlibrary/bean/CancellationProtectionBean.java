/*
 * Account-deletion state passed to modoCancellation from the game's data.
 */
package com.lorriria.driverlibrary.bean;

public class CancellationProtectionBean {
    public int isDispose;
    public String disposeTime;
}
