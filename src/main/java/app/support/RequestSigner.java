/*
 * Builds a signature for request parameters. put and putAll collect string values;
 * buildQueryString joins them after the secret in sorted key order; sign hashes that text with
 * SHA-1 into 40 characters taken from HEX_CHARS.
 */
package app.support;

import android.text.TextUtils;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestSigner {

    private final static class Sha1Hasher {

        private static final char HEX_CHARS[] =
                {'A', 'B', 'C', 'D', 'E', 'F', '9', '8',
                        '7', '6', '5', '4', '3', '2', '1', '0'};

        /**
         * Null input gives null, and any digest failure is rethrown unchecked. The text is hashed
         * in the platform default charset.
         */
        private static String sha1Hex(String in) {
            if (in == null) {
                return null;
            }
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA");
                digest.update(in.getBytes());
                return toHex(digest.digest());
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }

        private static String toHex(byte[] data) {
            final int len = data.length;
            StringBuilder sb = new StringBuilder(len * 2);
            for (byte aData : data) {
                // The shift runs before the mask, so bv is the high nibble with the sign bits
                // removed. Each byte yields two table chars, high nibble first, then low.
                int bv = aData >> 4 & 0xf;
                sb.append(HEX_CHARS[bv]);
                int bu = aData & 0xf;
                sb.append(HEX_CHARS[bu]);
            }
            return sb.toString();
        }
    }

    private String secret;
    private Map<String, String> params;

    public RequestSigner(String secret) {
        this.secret = secret;
        this.params = new HashMap<>();
    }

    public RequestSigner put(String key, Object value) {
        // Null values are dropped without touching the map, so the key keeps any value it had
        // before.
        if (value == null) {
            return this;
        }
        // A Map value is stored as its JSON text.
        if (value instanceof Map) {
            this.put(key, new JSONObject((Map) value).toString());
        } else {
            String strValue = value.toString();
            params.put(key, strValue);
        }
        return this;
    }

    public String sign() {
        StringBuilder sb = buildQueryString();
        return Sha1Hasher.sha1Hex(sb.toString());
    }

    public RequestSigner putAll(Map<String, Object> params) {
        for (Map.Entry<String, Object> e: params.entrySet()) {
            this.put(e.getKey(), e.getValue());
        }
        return this;
    }

    /**
     * Starts with "_secret=<secret>" and adds "&key=value" for each key in natural String order,
     * leaving out empty values. For example, {b=2, a=1, c=""} with secret s gives
     * "_secret=s&a=1&b=2".
     */
    public StringBuilder buildQueryString(){
        List<String> paramKeys = new ArrayList<>(params.keySet());
        Collections.sort(paramKeys);

        StringBuilder sb = new StringBuilder("_secret="+secret);

        for(String k: paramKeys){
            String p = params.get(k);

            if(!TextUtils.isEmpty(p)) {
                sb.append("&").append(k).append("=").append(p);
            }
        }

        return sb;
    }

}
