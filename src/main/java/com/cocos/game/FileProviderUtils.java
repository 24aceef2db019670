/*
 * Holds the shared activity reference and the callback interface through which a download reports
 * progress, completion or failure.
 */
package com.cocos.game;

public class FileProviderUtils {
    public static MAppActivity app;

    public interface OnDownloadListener {
        void onFinish();

        void onDownloading(int percent);

        void onError(int code, String message);
    }
}
