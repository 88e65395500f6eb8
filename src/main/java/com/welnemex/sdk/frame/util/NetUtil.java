/*
 * Sends blocking form-encoded POST requests and hands back the response body as a string wrapped
 * in BaseEntity.Response. SynAccess goes through executeIfPost, which filters on the request
 * method, then executeWithRetry, which repeats doPostRequest until a body arrives. doPostRequest
 * writes the encoded parameters and readResponseBody collects the body. Every failure (wrong
 * method, non-200 status, IO error) yields an empty string rather than an exception, so callers
 * see failure only as an empty result.
 */
package com.welnemex.sdk.frame.util;

import android.text.TextUtils;

import com.ixbevia.tools.io.StreamUtils;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求工具类。
 * 功能:发送同步请求
 */
public class NetUtil {
    private static final String TAG = "RequestNetUtil";
    /**
     * Applied to both connecting and reading, so one attempt can block for about 60 seconds.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * 同步访问
     *
     * @param request 请求对象
     * @return BaseEntity.Response对象
     */
    public static BaseEntity.Response SynAccess(BaseEntity.Request request) {
        // An attempt count of 1 means a single request with no retry.
        String result = executeIfPost(request, 1);
        return new BaseEntity.Response(result);
    }

    /**
     * 执行请求，发送至服务端
     *
     * @param request       请求对象
     * @param executeNumber 执行次数
     * @return 请求结果
     */
    private static String executeWithRetry(BaseEntity.Request request, int executeNumber) {
        String result = "";
        // A 200 response with an empty body counts the same as a failure and triggers another
        // attempt; with executeNumber 3, an empty first reply and "ok" on the second means two
        // requests and "ok" returned. A count of 0 sends nothing and returns "".
        for (int index = 0; index < executeNumber; index++) {
            result = doPostRequest(request);
            if (!TextUtils.isEmpty(result)) {
                break;
            }
        }
        return result;
    }

    /**
     * 仅执行POST请求，其他请求方式返回空字符串
     *
     * @param request       请求对象
     * @param executeNumber 执行次数
     * @return 请求结果
     */
    private static String executeIfPost(BaseEntity.Request request, int executeNumber) {
        // The comparison is case-sensitive, so "post" or a null method returns "" without any
        // network call.
        if ("POST".equals(request.getRequestMethod())) {
            return executeWithRetry(request, executeNumber);
        } else {
            return "";
        }
    }

    /**
     * 执行请求，发送至服务端
     *
     * @param request 请求对象
     * @return 请求结果
     */
    private static String doPostRequest(BaseEntity.Request request) {
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        DataOutputStream outputWriter = null;
        String response = "";
        String requestUrl = request.getRequestUrl();
        // The encoded form is what goes on the wire; the raw parameters are used only for logging.
        String requestParams = request.getEncodedRequestParams();
        BlackLog.showLogD(TAG, "requestUrl : " + requestUrl);
        BlackLog.showLogD(TAG, "requestParams : " + request.getRawRequestParams());
        try {
            URL url = new URL(requestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            outputStream = connection.getOutputStream();
            outputWriter = new DataOutputStream(outputStream);
            // getBytes() without an argument uses the platform default charset.
            outputWriter.write(requestParams.getBytes());
            outputWriter.flush();
            // Reading the status code here is what completes the exchange after the body was
            // flushed.
            response = readResponseBody(requestUrl, connection);
        } catch (Exception e) {
            e.printStackTrace();
            BlackLog.showLogE(TAG, "onResponse Error(" + e.toString() + ") : " + requestUrl);
        } finally {
            // The raw stream and its DataOutputStream wrapper are both closed, with errors only
            // printed, before the connection is released.
            closeQuietly(outputStream);
            closeQuietly(outputWriter);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * 读服务端返回的数据
     *
     * @param requestUrl 请求地址
     * @param connection HttpURLConnection对象
     * @return 响应消息体
     */
    private static String readResponseBody(String requestUrl, HttpURLConnection connection) {
        InputStream resultStream = null;
        ByteArrayOutputStream outputStream = null;
        String response = "";
        try {
            int responseCode = connection.getResponseCode();
            BlackLog.showLogD("HttpURLConnection responseCode : " + responseCode);
            // Only status 200 is read; any other code, including other 2xx codes, leaves the
            // result empty.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BlackLog.showLogI(TAG, "onResponse Code(" + responseCode + ") : " + requestUrl);
                resultStream = connection.getInputStream();
                outputStream = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                int count = -1;
                // read returns -1 at end of stream, which ends the loop.
                while ((count = resultStream.read(data)) > 0) {
                    outputStream.write(data, 0, count);
                }
                // The body is always decoded as UTF-8, whatever charset the server declares.
                response = new String(outputStream.toByteArray(), "utf-8");
                BlackLog.showLogI(TAG, "onResponse body : [" + response + "]");
            } else {
                BlackLog.showLogE(TAG, "onResponse Code(" + responseCode + ") : " + requestUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
            BlackLog.showLogE(TAG, "onResponse Error(" + e.toString() + ") : " + requestUrl);
        } finally {
            StreamUtils.closeStream(resultStream);
            StreamUtils.closeStream(outputStream);
        }
        return response;
    }


    /**
     * Close failures are printed and otherwise ignored, so cleanup never replaces the request's
     * own result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
