/*
 * Sends asynchronous GET and POST requests through one shared OkHttpClient. Each response body or
 * error message goes to an OnNetCallBack on the main thread. getInstance creates the single
 * instance, and its init builds the static client once; client is assigned nowhere else, so an
 * instance made with a plain constructor sees a null client unless getInstance has already run.
 * Both request methods turn a path that does not start with "http" into a full URL by prefixing
 * Settings.baseUrl. GET puts the parameters in the query string and POST sends them as a form
 * body. The client checks server certificates with the platform's default X509 trust manager and
 * hostnames with the default HttpsURLConnection verifier.
 */
package com.dorronex.xblpy.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dorronex.xblpy.util.LogUtil;
import com.dorronex.xblpy.util.Settings;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkhttpRequest {
    /**
     * Bound to the main looper. OkHttp runs enqueue callbacks on its own worker threads, so every
     * result is posted through this handler and listeners can update the UI directly.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so every caller shares one client and its connection pool. It is built once, on the
     * first getInstance call.
     */
    static OkHttpClient client;
    private static OkhttpRequest okhttpRequest;

    /**
     * Lazily creates the instance and builds the client. If getSafeOkHttpClient throws, its
     * RuntimeException propagates out of this call.
     */
    public static OkhttpRequest getInstance() {
        if (okhttpRequest == null) {
            okhttpRequest = new OkhttpRequest();
            okhttpRequest.init();
        }
        return okhttpRequest;
    }

    private void init() {
        if (client == null) {
            client = getSafeOkHttpClient();
        }
    }


    /**
     * Builds the URL, queues the request and returns at once; the callback fires later on the main
     * thread. A null apiPath sends nothing and never calls the callback, and a null callback makes
     * the request fire-and-forget.
     */
    public void get(String apiPath, Map<String, String> params, final OnNetCallBack networkCallBack) {
        if (apiPath != null) {
            String actualUrl;
            if (!apiPath.startsWith("http")) {
                // 相对路径，需要拼接基础URL
                actualUrl = Settings.baseUrl + apiPath;
            } else {
                // 完整URL，直接使用
                actualUrl = apiPath;
            }

            // Appends params as a query string in the map's iteration order, with keys and values
            // URL-encoded; a null value becomes empty, e.g. {a=1, b=null} gives "?a=1&b=".
            if (params != null && params.size() > 0) {
                actualUrl += "?";
                for (String key : params.keySet()) {
                    actualUrl += Uri.encode(key) + "=" + Uri.encode(params.get(key) == null ? "" : params.get(key))
                            + "&";
                }
                // Drops the separator left after the last pair, e.g. "?a=1&b=&" becomes "?a=1&b=".
                if (actualUrl.endsWith("&")) {
                    actualUrl = actualUrl.substring(0, actualUrl.length() - 1);
                }
            }
            Request request = new Request.Builder()
                    .get()
                    .url(actualUrl)
                    .build();
            // enqueue does not block; the response or failure arrives later on an OkHttp worker
            // thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // 子线程
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (networkCallBack != null) {
                                // Passes only the exception message, which can be null for
                                // exceptions created without one.
                                networkCallBack.onFailure(e.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // 子线程
                    try {
                        // body.string可能会有IOException 放在try{}中
                        final String json = response.body().string();
                        // The body is read to a string on the worker thread, because string()
                        // blocks and consumes the stream; only the finished string crosses to the
                        // main thread. The status code is not examined, so any response that has a
                        // readable body reaches onSuccess.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (networkCallBack != null) {
                                    networkCallBack.onSuccess(json);
                                }
                            }
                        });
                    } catch (final IOException e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (networkCallBack != null) {
                                    networkCallBack.onFailure(e.getMessage());
                                }
                            }
                        });
                        // The trace is printed after posting, so the failure callback is queued
                        // whatever happens during printing.
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Works like get, except that parameters travel in a form-encoded body. When params is null or
     * empty, an empty form body is still sent. Unlike get, the null check on the callback happens
     * before posting, so no runnable is queued when there is no listener.
     */
    public void post(String apiPath, Map<String, String> params, final OnNetCallBack networkCallBack) {
        if (apiPath != null) {
            String actualUrl;
            if (!apiPath.startsWith("http")) {
                // 相对路径，需要拼接基础URL
                actualUrl = Settings.baseUrl + apiPath;
            } else {
                // 完整URL，直接使用
                actualUrl = apiPath;
            }

            // Logs the current LogUtil.DEBUG flag under the tag "debug"; it has no effect on the
            // request.
            LogUtil.d("debug", LogUtil.DEBUG + "");
            FormBody.Builder formBody = new FormBody.Builder();
            if (params != null && params.size() > 0) {
                for (String key : params.keySet()) {
                    // Null map values are sent as empty strings, so a key is never dropped from
                    // the form.
                    String value = params.get(key) == null ? "" : params.get(key);
                    formBody.add(key, value);
                }
            }
            final Request request = new Request.Builder()
                    .url(actualUrl)
                    .post(formBody.build())
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // 子线程
                    if (networkCallBack != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                networkCallBack.onFailure(e.getMessage());
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // 子线程
                    try {
                        // body.string可能会有IOException 放在try{}中
                        final String json = response.body().string();
                        // The body has already been read here, even when nobody listens, so the
                        // connection is still released.
                        if (networkCallBack != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    networkCallBack.onSuccess(json);
                                }
                            });
                        }

                    } catch (final IOException e) {
                        if (networkCallBack != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    networkCallBack.onFailure(e.getMessage());
                                }
                            });
                        }
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    // 安全的配置
    private static OkHttpClient getSafeOkHttpClient() {
        // Builds the client from the platform trust store. Any checked failure, such as a missing
        // algorithm or a failing SSLContext.init, is wrapped in a RuntimeException.
        try {
            // 使用系统默认的证书信任管理器
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default CA certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            X509TrustManager trustManager = null;
            // Takes the first X509TrustManager the factory offers; OkHttp's sslSocketFactory
            // overload needs that type.
            for (TrustManager tm : trustManagers) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }

            // Used only when the factory offers no X509 manager. SafeTrustManager then repeats the
            // same lookup itself.
            if (trustManager == null) {
                trustManager = new SafeTrustManager();
            }

            // 创建安全的SSLContext
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean the client presents no certificate of its own.
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            // The same trust manager goes to both the SSLContext and OkHttp, which uses it to
            // build the certificate chain it checks.
            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .hostnameVerifier(new HostnameVerifier() {
                        // Fetched once, when the client is built, and reused for every connection.
                        private final HostnameVerifier systemVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // Delegates entirely, so only hosts that the system verifier accepts
                            // for the session's certificate are allowed.
                            return systemVerifier.verify(hostname, session);
                        }
                    })
                    .build();

        } catch (Exception e) {
            throw new RuntimeException("Failed to create secure HTTP client", e);
        }
    }

    /**
     * 安全的自定义信任管理器
     */
    private static class SafeTrustManager implements X509TrustManager {
        /**
         * Platform trust manager that every check delegates to; it stays null if the lookup in the
         * constructor fails.
         */
        private X509TrustManager systemTrustManager;

        /**
         * Looks up the default X509 trust manager the same way getSafeOkHttpClient does,
         * swallowing any exception.
         */
        public SafeTrustManager() {
            // 获取系统默认的信任管理器
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        systemTrustManager = (X509TrustManager) tm;
                        break;
                    }
                }
            } catch (Exception e) {
                systemTrustManager = null;
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            if (systemTrustManager != null) {
                systemTrustManager.checkClientTrusted(chain, authType);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // The platform check throws CertificateException for any chain it rejects, and that
            // aborts the handshake.
            if (systemTrustManager != null) {
                systemTrustManager.checkServerTrusted(chain, authType);
            }
            // 这里可以添加自定义的证书验证逻辑
            // 但不要完全绕过验证
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array rather than null when no platform manager was found.
            return systemTrustManager != null ?
                    systemTrustManager.getAcceptedIssuers() :
                    new X509Certificate[0];
        }
    }

    // 开发环境的配置（仅用于测试）
    private static OkHttpClient getUnsafeOkHttpClient() {
        try {
            // 创建一个允许所有证书的信任管理器
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[]{};
                        }
                    }
            };

            // 安装信任管理器
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());

            // 创建SSL工厂
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;  // 仅用于开发测试
                }
            });

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Both methods run on the main thread. onSuccess receives the raw response body as text, and
     * onFailure receives an exception message, which may be null.
     */
    public interface OnNetCallBack {
        void onSuccess(String result);

        void onFailure(String errMsg);
    }
}
