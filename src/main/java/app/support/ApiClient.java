/*
 * getTemplate, addLike and addShare differ only in HTTP method and path. Each one calls request,
 * which queues a task on ThreadUtils' pool and returns at once. Both callbacks run on that pool
 * thread, not the main thread, so callers that touch views have to switch threads themselves.
 */
package app.support;

import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.base.MyApplication;

import app.concurrent.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Template API client: each call runs on the pool, sends the template id signed with ApiSigner to
 * AppConfig.apiBaseUrl and hands the reply body to onSuccess, or any failure to onError.
 */
public class ApiClient {

    public interface ResultCallback {
        void onSuccess(String json);

        void onError(Exception e);
    }

    public static void getTemplate(String id, ResultCallback callback) {
        request("GET", "/template", id, callback);
    }

    public static void addLike(String id, ResultCallback callback) {
        request("POST", "/like", id, callback);
    }

    public static void addShare(String id, ResultCallback callback) {
        request("POST", "/share", id, callback);
    }

    private static void request(final String method, final String path, final String id,
                                final ResultCallback callback) {
        ThreadUtils.executeOnPool(new Runnable() {
            @Override
            public void run() {
                String body;
                HttpURLConnection conn = null;
                try {
                    // Only id is signed; the signature goes into the query as returned, while id
                    // is URL-encoded.
                    Map<String, String> params = new HashMap<>();
                    params.put("id", id);
                    String sign = ApiSigner.sign(MyApplication.appContext, params);
                    URL url = new URL(AppConfig.apiBaseUrl + path + "?id=" + URLEncoder.encode(id, "UTF-8")
                            + "&sign=" + sign);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod(method);
                    // Ten seconds each for connecting and for reading.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int code = conn.getResponseCode();
                    // Any status but 200, other 2xx codes included, is reported as an error.
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code + " for " + path);
                    }
                    body = read(conn.getInputStream());
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                } finally {
                    // Disconnects before either callback runs.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // This call sits outside the try, so an exception thrown by onSuccess is not
                // passed to onError.
                callback.onSuccess(body);
            }
        });
    }

    /**
     * Reads to the end and decodes the bytes as UTF-8; the stream is closed even when reading
     * fails.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
