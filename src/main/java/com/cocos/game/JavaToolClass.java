/*
 * Static helpers the game script calls to check and request storage permission, end the process,
 * and record a remote file's total length. Each of them relies on app, the shared activity, being
 * set first.
 */
package com.cocos.game;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class JavaToolClass {
    public static MAppActivity app;

    private static final int REQUEST_CODE_STORAGE = 1;

    //type 1: 存储读权限，未授权返回-1
    public static int checkPermissions(int type) {
        // Any type other than 1 reports 1 as if granted. Type 1 returns -1 only when read storage
        // is not granted.
        if (type == 1 && ContextCompat.checkSelfPermission(app, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        return 1;
    }

    //申请权限，结果由onRequestPermissionsResult发给js
    public static void openPermission(String type) {
        if ("1".equals(type)) {
            // Asks for both read and write storage under request code 1. Any type string other
            // than "1" asks for nothing.
            ActivityCompat.requestPermissions(app, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
        }
    }

    public static void killAppProcess() {
        // Ends this process at once, so no further activity callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    //保存远程文件的总长度，断点续传用
    public static void saveRemoteFileLengthToLocal(String dirPath, String filename, long length) {
        // The key is dirPath and filename joined with no separator, so dirPath needs its trailing
        // slash: "/data/" + "file.bin" gives "/data/file.bin".
        JavaUtils.setLcoalDataByKey(dirPath + filename, String.valueOf(length));
    }
}
