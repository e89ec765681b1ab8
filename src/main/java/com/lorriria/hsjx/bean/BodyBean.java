/*
 * An empty class with no fields and no methods.
 */
package com.lorriria.hsjx.bean;

public class BodyBean {
}
