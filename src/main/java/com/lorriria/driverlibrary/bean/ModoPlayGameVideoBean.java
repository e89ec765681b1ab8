/*
 * Video path the game passes to the load and play calls.
 */
package com.lorriria.driverlibrary.bean;

public class ModoPlayGameVideoBean {
    public String path;
}
