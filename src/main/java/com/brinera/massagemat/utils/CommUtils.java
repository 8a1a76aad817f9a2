package com.brinera.massagemat.utils;

import android.content.Context;
import android.widget.Toast;

import com.brinera.massagemat.R;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CommUtils {

    /** The app key of the area / device / join-net requests. */
    public static final String APP_PY_KEY = "massagemat_py";
    /** The HMAC secret that goes with APP_PY_KEY. */
    public static final String AREA_SECRET = "pY3aR8eAs5Ec7rEt";

    /** An 11-digit mainland mobile number starting with 1; otherwise a toast says so. */
    public static boolean checkMobile(Context context, String mobile) {
        if (mobile != null && mobile.matches("1\\d{10}")) {
            return true;
        }
        Toast.makeText(context, R.string.core_mobile_invalid, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * HmacSHA256 (lowercase hex, key AREA_SECRET) of "k1=v1&k2=v2..." with the pairs sorted by key.
     * A null value is left out, as it is not sent either.
     */
    public static String getAreaHMAC(Map<?, ?> params) {
        Map<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<?, ?> e : params.entrySet()) {
            if (e.getValue() != null) {
                sorted.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(AREA_SECRET.getBytes("UTF-8"), "HmacSHA256"));
            return XWTMD5.hex(mac.doFinal(sb.toString().getBytes("UTF-8")));
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
