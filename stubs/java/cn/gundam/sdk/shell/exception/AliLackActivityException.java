// Stand-in for UC game SDK missing-activity exception; not the real SDK.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException(String message) {
        super(message);
    }
}
