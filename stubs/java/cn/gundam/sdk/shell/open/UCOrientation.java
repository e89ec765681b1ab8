// Stand-in for UC game SDK screen orientation; not the real SDK.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT, LANDSCAPE
}
