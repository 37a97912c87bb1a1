/* Stand-in for the cloud SDK's file manager interface (AC.fileMgr(), implemented by ACFileManager). */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.ProgressCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.io.File;

public interface ACFileMgr {
    void getDownloadUrl(ACFileInfo file, long expireTime, PayloadCallback<String> callback);

    void downloadFile(String url, int crc, ProgressCallback progressCallback, PayloadCallback<byte[]> callback);

    /**
     * Download without a CRC check.
     */
    default void downloadFile(String url, ProgressCallback progressCallback, PayloadCallback<byte[]> callback) {
        downloadFile(url, 0, progressCallback, callback);
    }

    void downloadFile(File dataFile, String url, int crc, ProgressCallback progressCallback, VoidCallback callback);

    void cancelDownload(String url);

    void uploadFile(ACFileInfo file, ProgressCallback progressCallback, VoidCallback callback);

    void cancelUpload(ACFileInfo file);
}
