/*
 * Signs a string map of request parameters with a fresh RequestSigner keyed by
 * AppConfig.apiSecret; the context argument is not used.
 */
package app.support;

import android.content.Context;

import com.obvevex.model.mini.base.AppConfig;

import java.util.Map;

public class ApiSigner {

    public static String sign(Context context, Map<String,String> params) {
        return signMap(params);
    }

    private static String signMap(Map params) {
        RequestSigner s = new RequestSigner(AppConfig.apiSecret);
        s.putAll(params);
        return s.sign();
    }
}
