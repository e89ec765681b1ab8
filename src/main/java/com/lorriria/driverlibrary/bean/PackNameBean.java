/*
 * Package name the game passes to the Bonbon calls.
 */
package com.lorriria.driverlibrary.bean;

public class PackNameBean {
    public String packageName;
}
