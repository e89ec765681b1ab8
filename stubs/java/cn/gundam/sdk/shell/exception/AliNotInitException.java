// Stand-in for UC game SDK not-initialised exception; not the real SDK.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException(String message) {
        super(message);
    }
}
