/*
 * Address the game passes to gotoBonbonWeb.
 */
package com.lorriria.driverlibrary.bean;

public class UrlBean {
    public String url;
}
