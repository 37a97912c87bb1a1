/*
 * Moves files between the app and cloud blob storage. Download URLs and upload records come from
 * the "zc-blobstore" service through ACServiceClient. Downloads fetch a URL with a lazily created
 * AsyncHttpClient, either into memory or into a file, with an optional CRC check. An upload first
 * registers its file info; the reply's storeType then picks a Qiniu upload driven by the reply's
 * uptoken, or an HTTP PUT that uses the uptoken as the URL. The maps, client and upload manager
 * are shared by all calls and keyed by URL or by a "bucket/filename" key, which is how
 * cancellation finds a running transfer.
 */
package com.bradalin.cloudservice;

import android.os.AsyncTask;
import android.os.Handler;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACFileMgr;
import com.bradalin.service.ACMsg;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ACFileManager implements ACFileMgr {
    /**
     * Cancellation flag per upload key: cancelUpload sets it true, a new upload of the same key
     * resets it to false, and the Qiniu cancellation signal polls it.
     */
    Map<String, Boolean> uploadCancelledMap = new HashMap<String, Boolean>();
    /**
     * Created on the first download or AWS upload and reused after that, so headers added to it
     * persist across later requests.
     */
    AsyncHttpClient client;
    /**
     * Per-URL flag that a CRC mismatch turns false so that onSuccess sends no success afterwards;
     * two downloads of the same URL share one entry.
     */
    Map<String, Boolean> isCrcSuccess = new HashMap<String, Boolean>();
    UploadManager uploadManager;
    /**
     * Built when this object is constructed, so Qiniu callbacks posted to it run on the looper of
     * the constructing thread.
     */
    Handler handler = new Handler();

    /**
     * get temporary download url of the file.
     *
     * @param file       ACFileInfo of the file to download
     * @param expireTime expire time of the url
     * @param callback   the callback
     */
    @Override
    public void getDownloadUrl(final ACFileInfo file, long expireTime, final PayloadCallback<String> callback) {
        ACMsg req = ACMsg.getACMsg("");
        req.setName("getDownloadUrl");
        req.put("bucket", file.getBucket());
        req.put("name", file.getFilename());
        req.put("expireTime", expireTime);
        // Runs on the thread-pool executor so the call can overlap other service calls instead of
        // queuing behind AsyncTask's serial executor.
        new ACServiceClient("zc-blobstore", 1, ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // On an error reply the server's error code and "error" text become the exception;
                // otherwise the reply's "downloadUrl" is handed to the callback.
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode().intValue(), resp.getString("error")));
                } else {
                    final String url = resp.getString("downloadUrl");
                    callback.success(url);
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * download file.
     *
     * @param url              the url of downloading file
     * @param progressCallback progress callback
     * @param callback         the callback
     */
    @Override
    public void downloadFile(final String url, final int crc, final ProgressCallback progressCallback, final PayloadCallback<byte[]> callback) {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        // Reset before each request so that a mismatch from an earlier download of this URL does
        // not suppress this one.
        isCrcSuccess.put(url, true);
        client.get(AC.context, url, new AsyncHttpResponseHandler() {

            @Override
            public Object getTag() {
                // Tagging the request by URL lets cancelDownload find it with cancelRequestsByTAG.
                return url;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                if (isCrcSuccess.get(url)) {
                    callback.success(body);
                }

            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (null != progressCallback) {
                    // Locale.US forces a dot separator, because a comma would not parse back
                    // through the Double constructor. For 512 of 2048 bytes the string is "25.00"
                    // and the reported value is 25.0.
                    DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    progressCallback.progress(new Double(decimalFormat.format(bytesWritten * 100.0f / totalSize)));
                }
            }

            public void onCrcMessage(int crcValue) {
                // A crc of zero or below skips the check. On a mismatch the error is reported
                // here, and the flag stops onSuccess from also reporting success.
                if (crc > 0) {
                    if (crc != crcValue) {
                        callback.error(new ACException(ACException.CHECK_CRC_FAILURE, "check crc failed"));
                        isCrcSuccess.put(url, false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable throwable) {
                callback.error(new ACException(statusCode, throwable));
            }
        });
    }

    /**
     * download file.
     *
     * @param dataFile         the data file you want to save to
     * @param url              the url
     * @param progressCallback progress callback
     * @param callback         the callback
     */
    @Override
    public void downloadFile(final File dataFile, final String url, final int crc, final ProgressCallback progressCallback, final VoidCallback callback) {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        isCrcSuccess.put(url, true);
        // Writes the body into dataFile instead of memory; the tag, CRC and progress handling
        // match the byte-array download.
        client.get(AC.context, url, new RangeFileAsyncHttpResponseHandler(dataFile) {

            @Override
            public Object getTag() {
                return url;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, File file) {
                callback.error(new ACException(statusCode, throwable));

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                if (isCrcSuccess.get(url)) {
                    callback.success();
                }
            }

            public void onCrcMessage(int crcValue) {
                if (crc > 0) {
                    if (crc != crcValue) {
                        callback.error(new ACException(ACException.CHECK_CRC_FAILURE, "check crc failed"));
                        isCrcSuccess.put(url, false);
                    }
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (null != progressCallback) {
                    DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    progressCallback.progress(new Double(decimalFormat.format(bytesWritten * 100.0f / totalSize)));
                }
            }
        });
    }

    /**
     * cancel a download
     *
     * @param url the url of downloading file
     */
    @Override
    public void cancelDownload(String url) {
        // Matches the URL tags set by both downloadFile variants.
        client.cancelRequestsByTAG(url, true);
    }

    /**
     * Upload file to cloud. First, cloud will create a fileinfo record.
     * After that, if the storeType is "qiniu", it will upload file to
     * qiniu. if the storeType is "aws", it will upload file to aws.
     *
     * @param file             the data
     * @param progressCallback progress callback
     * @param callback         the callback
     */
    @Override
    public void uploadFile(final ACFileInfo file, final ProgressCallback progressCallback, final VoidCallback callback) {
        // Both checks report through the callback and return before any network call.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        if (file.getData() == null && file.getFile() == null) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "no input data"));
            return;
        }
        // clear the cancelled status
        String key = getUploadKey(file);
        // Only a key that was cancelled before is reset, so a re-upload after cancelUpload is not
        // treated as cancelled straight away.
        if (uploadCancelledMap.containsKey(key)) {
            uploadCancelledMap.put(key, false);
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("uploadFileInfo");
        req.put("bucket", file.getBucket());
        req.put("name", file.getFilename());
        req.put("acl", file.getACL().toObject());
        if (file.isPublic()) {
            req.put("accessType", "public");
        } else {
            req.put("accessType", "private");
        }
        new ACServiceClient("zc-blobstore", 1, ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode().intValue(), resp.getString("error")));
                } else {
                    String storeType = resp.getString("storeType");
                    String token = resp.getString("uptoken");
                    // The reply's uptoken is a Qiniu upload token in one branch and the PUT URL in
                    // the other; any other storeType leads to no further call.
                    if (storeType.equals("qiniu")) {
                        uploadFileToQiniu(token, file, progressCallback, callback);
                    } else if (storeType.equals("aws")) {
                        uploadFileToAws(token, file, progressCallback, callback);
                    }
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void uploadFileToQiniu(String uptoken, final ACFileInfo file, final ProgressCallback progressCallback, final VoidCallback callback) {
        // Created once and reused; cancelUpload only records Qiniu cancellations after this
        // manager exists.
        uploadManager = uploadManager == null ? new UploadManager() : uploadManager;
        // Qiniu reports progress as a fraction, which is scaled by 100 and rounded to two places,
        // so 0.375 becomes 37.5; the result is posted to handler.
        UploadOptions uploadOptions = new UploadOptions(null, null, true, new UpProgressHandler() {
            @Override
            public void progress(String key, final double percent) {
                if (null != progressCallback) {
                    // post to the handler's thread
                    handler.post(new Runnable() {
                        public void run() {
                            DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                            progressCallback.progress(new Double(decimalFormat.format(percent * 100)));
                        }

                    });
                }
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Polled by Qiniu during the upload; a key missing from the map counts as not
                // cancelled.
                String key = getUploadKey(file);
                return uploadCancelledMap.containsKey(key) && uploadCancelledMap.get(key);
            }
        });
        UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {

            @Override
            public void complete(String key, final ResponseInfo info, JSONObject response) {
                // Both outcomes are posted to handler so that the caller's callback runs on the
                // handler's thread rather than Qiniu's.
                if (info.isOK()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.error(new ACException(ACException.INTERNAL_ERROR, info.error));
                        }
                    });
                }
            }
        };
        // In-memory data takes precedence when both are set, and the bucket/filename key names the
        // stored object.
        if (file.getData() != null) {
            uploadManager.put(file.getData(), getUploadKey(file), uptoken, upCompletionHandler, uploadOptions);
        } else if (file.getFile() != null) {
            uploadManager.put(file.getFile(), getUploadKey(file), uptoken, upCompletionHandler, uploadOptions);
        }

    }

    public void uploadFileToAws(String url, final ACFileInfo fileInfo, final ProgressCallback progressCallback, final VoidCallback callback) {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        RequestParams requestParams = new RequestParams();
        if (fileInfo.getData() != null) {
            // Bytes are sent as a stream in part "data" and a file in part "file"; an unreadable
            // file fails the callback before any request is made.
            requestParams.put("data", new ByteArrayInputStream(fileInfo.getData()));
        } else if (fileInfo.getFile() != null) {
            try {
                requestParams.put("file", fileInfo.getFile());
            } catch (FileNotFoundException e) {
                callback.error(new ACException(ACException.INTERNAL_ERROR, e));
                return;
            }
        }
        // The header lives on the shared client, so a private upload must remove it or it would
        // carry over from an earlier public upload.
        if (fileInfo.isPublic()) {
            client.addHeader("x-amz-acl", "public-read");
        } else {
            client.removeHeader("x-amz-acl");
        }
        client.put(AC.context, url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public Object getTag() {
                // Tagging the request with the upload key lets cancelUpload cancel this PUT.
                return getUploadKey(fileInfo);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (null != progressCallback) {
                    DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    progressCallback.progress(new Double(decimalFormat.format(bytesWritten * 100.0f / totalSize)));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                callback.success();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                callback.error(new ACException(statusCode, throwable));
            }
        });
    }

    @Override
    public void cancelUpload(ACFileInfo file) {
        // Once a Qiniu manager exists, cancellation sets the polled flag. A tagged AWS request is
        // cancelled on the client as well.
        if (uploadManager != null)
            uploadCancelledMap.put(getUploadKey(file), true);
        if (client != null)
            client.cancelRequestsByTAG(getUploadKey(file), true);
    }

    private String getUploadKey(ACFileInfo file) {
        // For example, bucket "photos" and filename "a.jpg" give "photos/a.jpg".
        return file.getBucket() + "/" + file.getFilename();
    }
}
