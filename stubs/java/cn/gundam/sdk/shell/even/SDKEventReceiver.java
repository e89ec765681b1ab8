// Stand-in for UC game SDK event receiver base class; not the real SDK.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
