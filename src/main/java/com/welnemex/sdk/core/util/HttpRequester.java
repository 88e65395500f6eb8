/*
 * Sends SDK requests over HttpURLConnection and downloads files. dispatchRequest routes a
 * BaseEntity.Request by its method string. POST goes through postWithRetries, which calls
 * postRequestOnce, doPost and readResponseBody in turn and repeats until a non-empty body arrives.
 * Failures are logged and returned as null or "" rather than thrown. downloadFile streams a URL
 * into a file, checks the result against Content-Length, and reports the outcome both through its
 * return value and through its DownloadListener.
 */
package com.welnemex.sdk.core.util;

import android.text.TextUtils;

import com.ixbevia.tools.io.StreamUtils;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.listener.file.DownloadListener;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequester {
    private static final String logTag = "RequestNetwork";

    private static String postRequestOnce(BaseEntity.Request request) {
        String requestUrl = request.getRequestUrl();
        // The encoded parameters are what goes on the wire; the raw ones are only logged.
        String requestParams = request.getEncodedRequestParams();
        String rawRequestParams = request.getRawRequestParams();
        BlackLog.showLogD(logTag, "requestUrl : " + requestUrl);
        BlackLog.showLogD(logTag, "requestParams : " + rawRequestParams);
        return doPost(requestUrl, requestParams);
    }

    public static String sendRequest(BaseEntity.Request request) {
        // Makes a single attempt, so a failed POST returns null here without a retry.
        return dispatchRequest(request, 1);
    }

    public static String dispatchRequest(BaseEntity.Request request, int tries) {
        String method = request.getRequestMethod();
        // Method names compare case-sensitively: "post" or any other unmatched value returns ""
        // without touching the network.
        if ("POST".equals(method)) {
            return postWithRetries(request, tries);
        } else if ("GET".equals(method)) {
            return doGet(request, tries);
        } else {
            return "";
        }
    }

    /**
     * With tries of 0 or less the loop never runs and "" comes back. A null from a failed attempt
     * and an empty 200 body both count as empty, so both trigger another attempt, with no pause in
     * between. Example: with tries 3, a first attempt that returns null and a second that returns
     * a body, the loop stops after two calls. If every attempt fails, the last attempt's value,
     * null or "", is returned.
     */
    private static String postWithRetries(BaseEntity.Request request, int tries) {
        String response = "";
        for (int attempt = 0; attempt < tries; attempt++) {
            response = postRequestOnce(request);
            if (!TextUtils.isEmpty(response)) {
                break;
            }
        }
        return response;
    }

    public static String postForm(String url, String params) {
        return doPost(url, params);
    }

    private static String doPost(String url, String params) {
        DataOutputStream dataOutputStream = null;
        HttpURLConnection conn = null;
        String response = null;
        OutputStream outputStream = null;
        try {
            // Any exception in this block, including a null params, is caught and yields null.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            outputStream = conn.getOutputStream();
            dataOutputStream = new DataOutputStream(outputStream);
            // The body is the params string as bytes in the platform default charset; no further
            // encoding happens here.
            dataOutputStream.write(params.getBytes());
            dataOutputStream.flush();
            response = readResponseBody(conn);
        } catch (Exception e) {
            e.printStackTrace();
            BlackLog.showLogE(logTag, "onResponse Error(" + e.toString() + ") : " + url);
        } finally {
            StreamUtils.closeStream(outputStream);
            StreamUtils.closeStream(dataOutputStream);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    private static String readResponseBody(HttpURLConnection connection) {
        String requestStr = connection.getURL().toString();
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        String response = null;

        try {
            // Only 200 yields a body. Any other code, such as 201 or 404, is logged and returns
            // null without the stream being read.
            int responseCode = connection.getResponseCode();
            BlackLog.showLogD("HttpURLConnection responseCode : " + responseCode);
            if (responseCode != HttpURLConnection.HTTP_OK) {
                BlackLog.showLogE(logTag, "onResponse Code(" + responseCode + ") : " + requestStr);
            } else {
                BlackLog.showLogI(logTag, "onResponse Code(" + responseCode + ") : " + requestStr);
                inputStream = connection.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int len;
                while ((len = inputStream.read(buff)) > 0) {
                    baos.write(buff, 0, len);
                }
                // An empty 200 body decodes to "", which postWithRetries treats as a failed
                // attempt.
                response = new String(baos.toByteArray(), "utf-8");
                BlackLog.showLogI(logTag, "onResponse body : [" + response + "]");
            }
        } catch (IOException e) {
            e.printStackTrace();
            BlackLog.showLogE(logTag, "onResponse Error(" + e.toString() + ") : " + requestStr);
        } finally {
            StreamUtils.closeStream(inputStream);
            StreamUtils.closeStream(baos);
        }
        return response;
    }

    private static String doGet(BaseEntity.Request request, int tries) {
        return null;
    }

    public static boolean downloadFile(String url, File file, DownloadListener callback) {
        // The boolean result matches the callback: true follows onSuccess and false follows
        // onError, each called synchronously on the calling thread before returning.
        if (TextUtils.isEmpty(url) || file == null) {
            if (callback != null) {
                callback.onError(ErrorCodes.INVALID_PARAMS);
            }
            return false;
        }

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            // 设置URL的请求方法为GET
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            // 设置连接等待时间
            httpURLConnection.setConnectTimeout(30 * 1000);
            // 设置读取时间
            httpURLConnection.setReadTimeout(60 * 1000);
            // 设置是否可以交互
            httpURLConnection.setAllowUserInteraction(true);

            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 获取远程文件大小
                long fileSize = httpURLConnection.getContentLength();
                BlackLog.showLogI("fileSize = " + fileSize);
                if (file.exists()) {
                    // An existing file whose length equals Content-Length counts as already
                    // downloaded, and the body is never read. When the length is unknown (-1) this
                    // never matches, so the file is downloaded again.
                    if (file.length() == fileSize) {
                        if (callback != null) {
                            callback.onSuccess(file, fileSize);
                        }
                        return true;
                    }
                } else {
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                }

                // 获取输入流对象
                inputStream = httpURLConnection.getInputStream();
                // 获取文件输出流对象
                fileOutputStream = new FileOutputStream(file);

                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    // 写入文件
                    fileOutputStream.write(buffer, 0, len);
                }
                // 关闭流，释放资源
                fileOutputStream.flush();
                // The streams are closed here so that file.length() below sees the full size; the
                // finally block closes them again on the exception path.
                fileOutputStream.close();
                inputStream.close();
                // 未给出文件大小(如分块传输)时，以下载到的大小为准
                if (fileSize < 0) {
                    fileSize = file.length();
                }

                if (file.exists()) {
                    // Example: Content-Length is 2048 but only 1500 bytes were written, so the
                    // partial file is deleted and onError receives code -1015.
                    if (file.length() != fileSize) {
                        file.delete();
                        if (callback != null) {
                            callback.onError(new ErrorInfo(-1015, "下载文件存在，但大小不一致"));
                        }
                        return false;
                    } else {
                        if (callback != null) {
                            callback.onSuccess(file, fileSize);
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(new ErrorInfo(-1015, "数据流处理时发生异常"));
            }
            e.printStackTrace();
            return false;
        } finally {
            StreamUtils.closeStream(inputStream);
            StreamUtils.closeStream(fileOutputStream);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        // Reached when the response code was not 200, or when the file no longer exists after
        // writing; both cases report -1015 with a generic message.
        if (callback != null) {
            callback.onError(new ErrorInfo(-1015, "未知异常"));
        }
        return false;
    }

}
