// Stand-in for RxDownload2's Utils; not the real library.
package zlc.season.rxdownload2.function;

import io.reactivex.disposables.Disposable;

public final class Utils {
    public static void dispose(Disposable d) {
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
    }
}
