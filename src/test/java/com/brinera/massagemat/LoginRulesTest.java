/*
 * Checks the rules beneath the login screens directly. These are the request sign built by Sign
 * and accepted by the server, both XWTMD5 digests, CommUtils.checkMobile, and the 6 to 16
 * character bounds for passwords at login and at reset. The sign test posts a raw form to the
 * server's login endpoint with HttpURLConnection, outside the app, to see which signs the server
 * takes. The screen tests reuse BOSS and the helpers of LoginJobsTest by static import.
 */
package com.brinera.massagemat;

import android.app.Activity;
import android.content.Intent;

import com.brinera.massagemat.backend.BackendServer;
import com.brinera.massagemat.ui.homepage.LoginActivity;
import com.brinera.massagemat.ui.homepage.MainActivity;
import com.brinera.massagemat.utils.CommUtils;
import com.brinera.massagemat.utils.Sign;
import com.brinera.massagemat.utils.XWTMD5;
import com.brinera.massagemat.xwt.firstlogin.XWTLoginPswResetActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;

import static com.brinera.massagemat.LoginJobsTest.*;
import static org.junit.Assert.*;

/** The rules under the login screens: signs as the backend checks them, XWTMD5, phone check, password bounds. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    /**
     * Lowercase hex MD5 of 123456, as the XWTMD5 test asserts; the login form sends the password
     * in this hashed form.
     */
    static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

    @Before
    public void setUp() {
        BackendServer.start().reset();
    }

    /**
     * Reference digest computed with the JDK. BigInteger(1, d) reads the 16 bytes as unsigned, and
     * %032x pads leading zeros so the result is always 32 lowercase hex characters.
     */
    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    /**
     * Posts the phone, the hashed 123456 and the URL-encoded sign to the server address in
     * massagemat.backend, and returns the JSON code field.
     */
    static int loginCode(String sign) throws Exception {
        String body = "phone=" + BOSS + "&pwd=" + MD5_123456 + "&sign=" + URLEncoder.encode(sign, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("massagemat.backend")
                + "/api/index/login/loginByphone").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        // Statuses of 400 or above are read from the error stream, so a refused request still
        // gives a code to compare.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] buf = new byte[4096];
            // Copies only the n bytes each read fills, and stops when read returns -1 at the end
            // of the stream.
            for (int n; (n = in.read(buf)) > 0; ) res.write(buf, 0, n);
        }
        return new JSONObject(res.toString("UTF-8")).getInt("code");
    }

    @Test
    public void sign_is_sorted_md5_with_key_and_backend_refuses_a_wrong_one() throws Exception {
        // The keys are passed out of order, and the expected value shows what Sign does with them:
        // sorts the keys, joins them as key=value with &, appends &key= plus SIGN_KEY, and hashes
        // the result. Here that gives md5 of phone=13800000001&pwd=<hash>&key=<SIGN_KEY>.
        String sign = Sign.getSignByList(Arrays.asList("pwd", "phone"), Arrays.asList(MD5_123456, BOSS));
        assertEquals(md5("phone=" + BOSS + "&pwd=" + MD5_123456 + "&key=" + Sign.SIGN_KEY), sign);
        assertEquals(0, loginCode(sign));
        // The posted body always carries the hash of 123456, so a sign over 654321 does not match
        // it and must be refused, and an empty sign must be refused too.
        String other = Sign.getSignByList(Arrays.asList("phone", "pwd"), Arrays.asList(BOSS, md5("654321")));
        assertNotEquals(0, loginCode(other));
        assertNotEquals(0, loginCode(""));
    }

    @Test
    public void xwtmd5_gives_32_hex_lowercase_for_both_forms() {
        assertEquals(MD5_123456, XWTMD5.Md5("123456"));
        assertEquals(MD5_123456, XWTMD5.Md5_32("123456"));
        // Non-ASCII input also gives 32 lowercase hex characters, and both methods agree on it.
        assertTrue(XWTMD5.Md5_32("密码abc").matches("[0-9a-f]{32}"));
        assertEquals(XWTMD5.Md5("密码abc"), XWTMD5.Md5_32("密码abc"));
    }

    @Test
    public void checkMobile_takes_eleven_digit_mobiles_only() {
        // checkMobile needs a Context, and a LoginActivity supplies one.
        Activity a = login();
        assertTrue(CommUtils.checkMobile(a, "13800000001"));
        assertTrue(CommUtils.checkMobile(a, "19912345678"));
        // Refused: empty, 10 digits, 12 digits, a leading 2, and a letter in the last place.
        for (String bad : new String[]{"", "1380000000", "138000000012", "23800000001", "1380000000a"}) {
            assertFalse(bad, CommUtils.checkMobile(a, bad));
        }
    }

    @Test
    public void passwords_must_be_6_to_16_on_login_and_reset() throws Exception {
        LoginActivity a = login();
        type(a, R.id.EditText_Mobile, BOSS);
        // Five and seventeen characters lie just outside the bounds and are refused at login. The
        // reset screen refuses them as well, and a password of exactly 16 characters is saved and
        // then logs in.
        for (String bad : new String[]{"12345", "12345678901234567"}) {
            type(a, R.id.EditText_Login_Pwd, bad);
            assertEquals(a.getString(R.string.pls_input_pwd_condition), toastAfter(a, R.id.Button_Login));
        }
        Intent reset = LoginJobsTest.login("13800000005", "123456", XWTLoginPswResetActivity.class);
        Activity r = open(XWTLoginPswResetActivity.class, reset);
        for (String bad : new String[]{"abcde", "abcdefghijklmnopq"}) {
            type(r, R.id.EditText_psw, bad);
            type(r, R.id.EditText_psw1, bad);
            assertEquals(r.getString(R.string.input_pwd_condition), toastAfter(r, R.id.Button_next));
        }
        setPassword(r, "abcdefghijklmnop");
        LoginJobsTest.login("13800000005", "abcdefghijklmnop", MainActivity.class);
    }
}
