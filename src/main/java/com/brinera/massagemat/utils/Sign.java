package com.brinera.massagemat.utils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The "sign" parameter of the backend's /api/index/ requests. */
public class Sign {

    public static final String SIGN_KEY = "mM7x2Qp9LbK4vT1s";

    /**
     * MD5 (32 lowercase hex) of "k1=v1&k2=v2&...&key=SIGN_KEY", the pairs sorted by key.
     * A pair whose value is null is left out, as it is not sent either.
     */
    public static String getSignByList(List<String> keys, List<String> values) {
        Map<String, String> sorted = new TreeMap<String, String>();
        for (int i = 0; i < keys.size(); i++) {
            if (values.get(i) != null) {
                sorted.put(keys.get(i), values.get(i));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(SIGN_KEY);
        return XWTMD5.Md5_32(sb.toString());
    }
}
