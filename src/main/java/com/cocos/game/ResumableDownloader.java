/*
 * Downloads one remote file into a local file on a background thread, resuming from the bytes the
 * local file already holds. Each download method opens the URL given to the constructor and sends
 * a Range header when bytes are stored. It then works out the full size, passes it to
 * JavaToolClass.saveRemoteFileLengthToLocal and appends the body while reporting whole-percent
 * progress. The counters, the output file and the cancel flag are instance fields that the worker
 * thread reads and writes. The two methods differ only in the connection type they cast to.
 */
package com.cocos.game;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Holds the state of a transfer; its results reach callers only through the OnDownloadListener
 * callbacks.
 */
class ResumableDownloader {
    private URL url;
    private RandomAccessFile outputFile = null;
    /**
     * Checked before each read. Once it is true, the loop stops and the bytes written so far stay
     * in the file.
     */
    private boolean cancelled = false;
    private boolean downloading = false;
    /**
     * Counts the bytes in the local file, including those from earlier runs. It is also the seek
     * offset and the start of the Range header.
     */
    private long downloadedBytes = 0;
    /**
     * The full remote size after adjustment, or -1 when the server sends no length.
     */
    private long totalBytes = 0;

    /**
     * If the string is malformed, the exception is only printed and url stays null.
     */
    public ResumableDownloader(String downloadUrl) {
        try {
            url = new URL(downloadUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; the listener callbacks run on the new thread, not the caller's.
     */
    public void downloadHttps(String fileUrl,
                              String dirPath, final String filename, Context ctx, FileProviderUtils.OnDownloadListener onDownloadListener) {
        Log.i("js", "download Thread: " + filename);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                downloading = true;
                HttpsURLConnection conn = null;
                InputStream istream = null;
                BufferedInputStream bstream = null;
                int responseCode =  -1;
                try {
                    Log.i("js", "download filePath: " + String.format("%s%s", dirPath, filename));
                    File currentDownloadFileInfo = new File(dirPath, filename);

                    // The length of an existing file becomes the resume offset.
                    if (currentDownloadFileInfo.exists()) {
                        downloadedBytes = currentDownloadFileInfo.length();
                    }

                    // Mode "rw" creates a missing file and keeps existing content, and the seek
                    // makes new writes append after the stored bytes.
                    outputFile = new RandomAccessFile(currentDownloadFileInfo, "rw");
                    outputFile.seek((int) downloadedBytes);
                    // openConnection does not send anything yet, so the Range header can still be
                    // set before getContentLength triggers the request.
                    conn = (HttpsURLConnection) url.openConnection();

                    long reportedPercentage = 0;
                    int len =0 ;
                    if (downloadedBytes == 0) {
                        Log.i("js", "download 本地无 : ");
                    } else {
                        // resume from the bytes already stored locally
                        Log.i("js", "download setRequestProperty : " + downloadedBytes);
                        conn.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
                    }
                    Log.i("js", "download readLength: " + downloadedBytes);
                    // For a partial reply this is only the remaining byte count, which is why it
                    // is adjusted below.
                    totalBytes = conn.getContentLength();
                    // Declared outside the try so the catch block can report it. It stays -1 if
                    // the failure comes before a response.
                    responseCode = conn.getResponseCode();

                    Log.i("js", "download contentLength: " + totalBytes);
                    if (downloadedBytes != 0 && responseCode == HttpURLConnection.HTTP_OK) {
                        // The server ignored the Range header and sends the whole file, so the
                        // stored bytes are dropped and the file is written again from the start.
                        downloadedBytes = 0;
                        outputFile.setLength(0);
                    }
                    if (downloadedBytes != 0 && totalBytes != -1) {
                        // Turns the remaining length into the full size. With 4000 stored and 6000
                        // reported, the total is 10000. An unknown length stays -1.
                        totalBytes += downloadedBytes;
                    }
                    JavaToolClass.saveRemoteFileLengthToLocal(dirPath, filename, totalBytes);
                    // Nothing more to read, so no body is fetched; the finally block still closes
                    // the connection and file. A 0-byte reply to a fresh download also ends here,
                    // with 0 == 0.
                    if (downloadedBytes == totalBytes) {
                        onDownloadListener.onFinish();
                        return;
                    }

                    istream = conn.getInputStream();
                    bstream = new BufferedInputStream(istream);
                    // Progress is checked after each chunk of at most 1024 bytes.
                    byte[] buffer = new byte[1024];

                    conn.getResponseMessage();


                    // The cancel check comes first, so a cancelled run makes no further read; read
                    // returns -1 at end of stream.
                    while (!cancelled && (len = bstream.read(buffer)) != -1) {
                        outputFile.write(buffer, 0, len);
                        downloadedBytes += len;
                        // Integer division floors. For example, 2599 of 10000 bytes gives 25.
                        long percentage = downloadedBytes * 100 / totalBytes;
                        // The listener hears only when the whole percent changes, at most about
                        // 100 times, and never while the length is unknown.
                        if (totalBytes != -1 && percentage != reportedPercentage) {
                            Log.i("js", "totle" + percentage);
                            reportedPercentage = percentage;
                            onDownloadListener.onDownloading((int) reportedPercentage);
                        }
                    }

                    downloading = false;
                    // onFinish needs every byte. A cancelled or short read leaves a partial file
                    // for the next resume. With an unknown length (-1) the stream's end finishes.
                    if (downloadedBytes >= totalBytes)
                        onDownloadListener.onFinish();

                    // The finally block closes it again, and closing a RandomAccessFile that is
                    // already closed has no effect.
                    outputFile.close();

                } catch (Exception e) {
                    // Double quotes in the message become single quotes before the listener gets
                    // it; a null message is passed on as null.
                    String msg2 = e.getMessage();
                    if (msg2 != null && !msg2.isEmpty()) {
                        msg2 = msg2.replaceAll("\"", "\'");
                    }
                    Log.i("js", "getMessage2:"+msg2);
                    Log.i("js", "responseCode2:"+responseCode);
                    // The code is the HTTP status when one was received, otherwise -1.
                    onDownloadListener.onError(responseCode, msg2);
                    e.printStackTrace();

                } finally {
                    // The streams, the connection and the file are closed on every path. A failure
                    // while closing is reported as code -1000.
                    try {
                        // istream is closed only after bstream exists; closing the buffered stream
                        // also closes the stream it wraps.
                        if (bstream != null) {
                            bstream.close();

                            if (istream != null) {
                                istream.close();
                            }
                        }

                        if (conn != null) {
                            conn.disconnect();
                        }

                        if (outputFile != null) {
                            outputFile.close();
                        }
                    } catch (Exception e) {
                        Log.i("js", "run: :" + e.getMessage());
                        // This can follow the onError from the catch block, so one run may report
                        // two errors.
                        onDownloadListener.onError(-1000, "err");
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }


    /**
     * Same steps as downloadHttps, but it casts to HttpURLConnection, which accepts both http and
     * https connections. In downloadHttps, an http URL fails the cast and goes to onError with
     * code -1.
     */
    public void downloadHttp(String fileUrl,
                              String dirPath, final String filename, Context ctx, FileProviderUtils.OnDownloadListener onDownloadListener) {
        Log.i("js", "download Thread: " + filename);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                downloading = true;
                HttpURLConnection conn = null;
                InputStream istream = null;
                BufferedInputStream bstream = null;
                int responseCode =  -1;
                try {
                    Log.i("js", "download filePath: " + String.format("%s%s", dirPath, filename));
                    File currentDownloadFileInfo = new File(dirPath, filename);

                    if (currentDownloadFileInfo.exists()) {
                        downloadedBytes = currentDownloadFileInfo.length();
                    }

                    outputFile = new RandomAccessFile(currentDownloadFileInfo, "rw");
                    outputFile.seek((int) downloadedBytes);
                    conn = (HttpURLConnection) url.openConnection();

                    long reportedPercentage = 0;
                    int len =0 ;
                    if (downloadedBytes == 0) {
                        Log.i("js", "download 本地无 : ");
                    } else {
                        // resume from the bytes already stored locally
                        Log.i("js", "download setRequestProperty : " + downloadedBytes);
                        conn.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
                    }
                    Log.i("js", "download readLength: " + downloadedBytes);
                    totalBytes = conn.getContentLength();
                    responseCode = conn.getResponseCode();

                    Log.i("js", "download contentLength: " + totalBytes);
                    // With 3000 bytes stored, a 200 reply means the body starts at byte 0, so the
                    // file is truncated and the count reset.
                    if (downloadedBytes != 0 && responseCode == HttpURLConnection.HTTP_OK) {
                        downloadedBytes = 0;
                        outputFile.setLength(0);
                    }
                    // With 3000 stored and 7000 reported, the total becomes 10000.
                    if (downloadedBytes != 0 && totalBytes != -1) {
                        totalBytes += downloadedBytes;
                    }
                    JavaToolClass.saveRemoteFileLengthToLocal(dirPath, filename, totalBytes);
                    if (downloadedBytes == totalBytes) {
                        onDownloadListener.onFinish();
                        return;
                    }

                    istream = conn.getInputStream();
                    bstream = new BufferedInputStream(istream);
                    byte[] buffer = new byte[1024];

                    conn.getResponseMessage();


                    while (!cancelled && (len = bstream.read(buffer)) != -1) {
                        outputFile.write(buffer, 0, len);
                        downloadedBytes += len;
                        // For example, 7500 of 10000 bytes gives 75, which triggers one callback
                        // when the previous report was 74.
                        long percentage = downloadedBytes * 100 / totalBytes;
                        if (totalBytes != -1 && percentage != reportedPercentage) {
                            Log.i("js", "totle" + percentage);
                            reportedPercentage = percentage;
                            onDownloadListener.onDownloading((int) reportedPercentage);
                        }
                    }

                    downloading = false;
                    // Because the check is >=, a total of -1 is met by any count, so an unknown
                    // length finishes at end of stream.
                    if (downloadedBytes >= totalBytes)
                        onDownloadListener.onFinish();

                    outputFile.close();

                } catch (Exception e) {
                    String msg2 = e.getMessage();
                    if (msg2 != null && !msg2.isEmpty()) {
                        msg2 = msg2.replaceAll("\"", "\'");
                    }
                    Log.i("js", "getMessage2:"+msg2);
                    Log.i("js", "responseCode2:"+responseCode);
                    onDownloadListener.onError(responseCode, msg2);
                    e.printStackTrace();

                } finally {
                    try {
                        if (bstream != null) {
                            bstream.close();

                            if (istream != null) {
                                istream.close();
                            }
                        }

                        if (conn != null) {
                            conn.disconnect();
                        }

                        if (outputFile != null) {
                            outputFile.close();
                        }
                    } catch (Exception e) {
                        Log.i("js", "run: :" + e.getMessage());
                        onDownloadListener.onError(-1000, "err");
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }


}
