// Working stand-in for RxDownload2's RxDownload (OkHttp download); not the real library.
package zlc.season.rxdownload2;

import android.content.Context;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import zlc.season.rxdownload2.entity.DownloadStatus;

public class RxDownload {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private int maxRetryCount;

    public static RxDownload getInstance(Context context) {
        return new RxDownload();
    }

    /**
     * The thread count is ignored here, so each download is a single request. RxDownload2 uses
     * this count to split a download into parallel ranged parts.
     */
    public RxDownload maxThread(int max) {
        return this;
    }

    public RxDownload maxRetryCount(int count) {
        maxRetryCount = count;
        return this;
    }

    public Observable<DownloadStatus> download(String url, String saveName, String savePath) {
        int retries = maxRetryCount;
        return Observable.create(emitter -> {
            File dir = new File(savePath);
            Request request = new Request.Builder().url(url).build();
            for (int attempt = 0; ; attempt++) {
                try (Response response = CLIENT.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    dir.mkdirs();
                    File tmp = new File(dir, saveName + ".tmp");
                    long total = response.body().contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = response.body().byteStream();
                            OutputStream out = new FileOutputStream(tmp)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            emitter.onNext(new DownloadStatus(done, total));
                        }
                    }
                    if (!tmp.renameTo(new File(dir, saveName))) {
                        throw new IOException("rename failed");
                    }
                    emitter.onComplete();
                    return;
                } catch (IOException e) {
                    if (attempt >= retries || emitter.isDisposed()) {
                        emitter.tryOnError(e);
                        return;
                    }
                }
            }
        });
    }
}
