/*
 * Mutable holder of the downloaded amount and the total for one file download; no ratio is
 * computed here.
 */
package download;

/**
 * 文件下载进度（HttpHandler 事件 8 的数据）
 */
public class DownloadProgress {
    public long downloaded;
    public long total;

    public DownloadProgress(long downloaded, long total) {
        this.downloaded = downloaded;
        this.total = total;
    }
}
