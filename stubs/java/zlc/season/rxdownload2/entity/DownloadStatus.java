// Stand-in for RxDownload2's DownloadStatus; not the real library.
package zlc.season.rxdownload2.entity;

import java.util.Locale;

public class DownloadStatus {
    private final long downloadSize;
    private final long totalSize;

    public DownloadStatus(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    public String getPercent() {
        if (totalSize <= 0) {
            return "0.00%";
        }
        return String.format(Locale.US, "%.2f%%", downloadSize * 100.0 / totalSize);
    }
}
