/*
 * Drives the login screens end to end under Robolectric against a BackendServer that is reset
 * before each test, so every test starts from the same accounts and passwords. The static helpers
 * type into views, tap them and drain the main looper. until polls a condition while idling the
 * looper, because server replies arrive from other threads. Each flow builds a fresh
 * LoginActivity, logs in, takes the started intent with next and builds the target screen with
 * open. What AccountKeeper and CommSpMgr stored stays in place between activities within a test.
 * LoginRulesTest and MessageUserJobsTest reuse these helpers by static import.
 */
package com.brinera.massagemat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brinera.massagemat.api.AccountKeeper;
import com.brinera.massagemat.api.CommSpMgr;
import com.brinera.massagemat.backend.BackendServer;
import com.brinera.massagemat.ui.homepage.LoginActivity;
import com.brinera.massagemat.ui.homepage.MainActivity;
import com.brinera.massagemat.xwt.firstlogin.XWTFirstLoginVaildPhoneActivity;
import com.brinera.massagemat.xwt.firstlogin.XWTLoginPswResetActivity;
import com.brinera.massagemat.xwt.firstlogin.XWTLoginVaildPhoneActivity;
import com.brinera.massagemat.xwt.forgetpsd.XWTForgetPsdResetActivity;
import com.brinera.massagemat.xwt.forgetpsd.XWTForgetPsdVaildPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Login, remembering, forgotten and first-login passwords, changing it, and the logout, run from LoginActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * This account logs in to MainActivity with password 123456, and login_routes shows that it
     * stores user id 101 and name 张三.
     */
    static final String BOSS = "13800000001";
    BackendServer server;

    @Before
    public void setUp() {
        // reset runs before every test because some tests set new passwords for BOSS, such as
        // forgot99 or change77, and other tests still log in with 123456.
        server = BackendServer.start();
        server.reset();
    }

    /**
     * Checks done, and if it is false sleeps 10 ms and idles the main looper so callbacks posted
     * from request threads can run, then checks again. After 30 s it fails with the label what. A
     * condition that is already true returns at once without idling.
     */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * setText fires any TextWatchers on the view, but no focus or click events.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Idles after the click so that work the click posts to the main thread has run before the
     * caller asserts; replies from the network may still be pending, which is why until exists.
     */
    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a new toast and returns its text. */
    static String toastAfter(Activity a, int id) throws InterruptedException {
        // Old toasts are cleared first, so the wait ends only on a toast caused by this tap and
        // not on one left by an earlier step.
        ShadowToast.reset();
        tap(a, id);
        until("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /**
     * peekNextStartedActivity only looks, while getNextStartedActivity removes the intent from the
     * queue, so a second call waits for a newer start. The returned intent goes to open to build
     * the target screen.
     */
    static Intent next(Activity a, Class<?> expected) throws InterruptedException {
        until(expected.getSimpleName(), () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the returned activity is
     * ready for clicks.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Every call builds a new LoginActivity, which reads whatever the previous login saved, much
     * like a fresh app start.
     */
    static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The login goes to the server, so next waits for the reply and then checks which screen the
     * reply led to.
     */
    static Intent login(String phone, String pwd, Class<?> expected) throws InterruptedException {
        LoginActivity a = login();
        type(a, R.id.EditText_Mobile, phone);
        type(a, R.id.EditText_Login_Pwd, pwd);
        tap(a, R.id.Button_Login);
        return next(a, expected);
    }

    /** Sends a code to the phone in EditText_num, types it and goes on. */
    Intent verifyPhone(Activity a, String phone, Class<?> expected) throws InterruptedException {
        // Tapping text_vaild_time makes the server send an SMS code, and server.smsCode(phone)
        // reads that code back so it can be typed in.
        assertEquals("验证码发送成功！", toastAfter(a, R.id.text_vaild_time));
        type(a, R.id.EditText_vaild, server.smsCode(phone));
        tap(a, R.id.Button_next);
        return next(a, expected);
    }

    /**
     * Both fields get the same value. A successful save shows only by the screen finishing itself,
     * so that is what the wait looks for.
     */
    static void setPassword(Activity a, String pwd) throws InterruptedException {
        type(a, R.id.EditText_psw, pwd);
        type(a, R.id.EditText_psw1, pwd);
        tap(a, R.id.Button_next);
        until("password saved", a::isFinishing);
    }

    @Test
    public void login_routes() throws Exception {
        LoginActivity a = login();
        // An empty phone is refused on the device itself. The wrong password 654321 is refused by
        // the server with a toast, and no screen is started.
        type(a, R.id.EditText_Mobile, "");
        assertEquals(a.getString(R.string.acc_pls_input_username), toastAfter(a, R.id.Button_Login));
        type(a, R.id.EditText_Mobile, BOSS);
        type(a, R.id.EditText_Login_Pwd, "654321");
        assertEquals("账号或密码错误", toastAfter(a, R.id.Button_Login));
        assertNull(shadowOf(a).getNextStartedActivity());

        // The server routes each account differently: BOSS reaches MainActivity with its id, name
        // and token stored, 13800000003 goes to first-login phone verification with its phone as
        // an extra, and 13800000005 goes straight to the password reset.
        login(BOSS, "123456", MainActivity.class);
        assertEquals("101", AccountKeeper.getUSER_ID(a));
        assertEquals("张三", AccountKeeper.getUSER_NAME(a));
        assertFalse(AccountKeeper.getToken(a).isEmpty());

        Intent first = login("13800000003", "123456", XWTFirstLoginVaildPhoneActivity.class);
        assertEquals("13800000003", first.getStringExtra("phone"));
        login("13800000005", "123456", XWTLoginPswResetActivity.class);
    }

    @Test
    public void remember_autologin_eye() throws Exception {
        LoginActivity a = login();
        // The eye toggles the field between plain text and masked input. The second check masks
        // the input type with TYPE_MASK_VARIATION because that type also carries the text class
        // bits.
        tap(a, R.id.ImageView_eye);
        TextView pwd = a.findViewById(R.id.EditText_Login_Pwd);
        assertEquals(InputType.TYPE_CLASS_TEXT, pwd.getInputType());
        tap(a, R.id.ImageView_eye);
        assertEquals(InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD,
                pwd.getInputType() & InputType.TYPE_MASK_VARIATION);
        // Both boxes are ticked before the login, and that is what lets the next LoginActivity
        // fill in the fields and log in by itself.
        tap(a, R.id.ImageView_Save_Pwd);
        tap(a, R.id.ImageView_Auto_Login);
        assertTrue(CommSpMgr.isRememberPwd(a) && CommSpMgr.isAutoLogin(a));
        type(a, R.id.EditText_Mobile, BOSS);
        type(a, R.id.EditText_Login_Pwd, "123456");
        tap(a, R.id.Button_Login);
        next(a, MainActivity.class);

        LoginActivity again = login();   // next start: filled in and logged in by itself
        assertEquals(BOSS, ((TextView) again.findViewById(R.id.EditText_Mobile)).getText().toString());
        assertEquals("123456", ((TextView) again.findViewById(R.id.EditText_Login_Pwd)).getText().toString());
        // Nothing is tapped here, so the MainActivity start comes from the auto-login alone.
        next(again, MainActivity.class);
    }

    @Test
    public void password_kept_only_while_remember_is_ticked() throws Exception {
        login(BOSS, "123456", MainActivity.class);         // remember not ticked
        LoginActivity a = login();
        // A login without remember ticked leaves the stored password empty.
        assertEquals("", AccountKeeper.getPwd(a));
        tap(a, R.id.ImageView_Save_Pwd);
        type(a, R.id.EditText_Login_Pwd, "123456");
        tap(a, R.id.Button_Login);
        next(a, MainActivity.class);
        // The controller is kept so the same screen can be paused and resumed. After remember is
        // unticked and the field cleared, those lifecycle hooks must not bring the saved password
        // back.
        org.robolectric.android.controller.ActivityController<LoginActivity> c =
                Robolectric.buildActivity(LoginActivity.class).setup();
        tap(c.get(), R.id.ImageView_Save_Pwd);             // unticked again, then the field cleared
        type(c.get(), R.id.EditText_Login_Pwd, "");
        c.pause().resume();
        assertEquals("", ((TextView) c.get().findViewById(R.id.EditText_Login_Pwd)).getText().toString());
    }

    @Test
    public void forgot_password() throws Exception {
        LoginActivity login = login();
        // Find-password leads to phone verification.
        tap(login, R.id.TextView_Find_Pwd);
        Activity v = open(XWTForgetPsdVaildPhoneActivity.class, next(login, XWTForgetPsdVaildPhoneActivity.class));
        // Ten digits: the phone check refuses this before any code is sent.
        type(v, R.id.EditText_num, "1380000000");
        assertEquals("请正确填写新手机号码！", toastAfter(v, R.id.text_vaild_time));
        type(v, R.id.EditText_num, BOSS);
        assertEquals("验证码发送成功！", toastAfter(v, R.id.text_vaild_time));
        String code = server.smsCode(BOSS);
        // A code one character short is refused on the device. A six-digit code that differs from
        // the real one reaches the server and is refused there: if the server sent 000000, the
        // test types 111111.
        type(v, R.id.EditText_vaild, code.substring(1));
        assertEquals("请先输入正确验证码！", toastAfter(v, R.id.Button_next));
        type(v, R.id.EditText_vaild, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(v, R.id.Button_next));
        type(v, R.id.EditText_vaild, code);
        tap(v, R.id.Button_next);
        Intent reset = next(v, XWTForgetPsdResetActivity.class);
        // The reset screen receives the id, 101, of the account that owns the verified phone.
        assertEquals("101", reset.getStringExtra("id"));

        Activity r = open(XWTForgetPsdResetActivity.class, reset);
        // A mismatched pair is refused before anything is saved; the matching pair is then saved
        // and used for a real login.
        type(r, R.id.EditText_psw, "forgot99");
        type(r, R.id.EditText_psw1, "forgot98");
        assertEquals(r.getString(R.string.pls_input_pwd_error), toastAfter(r, R.id.Button_next));
        setPassword(r, "forgot99");
        login(BOSS, "forgot99", MainActivity.class);
    }

    @Test
    public void first_login() throws Exception {
        // The phone from the login intent is already filled in on the verification screen. After
        // the SMS check the new password replaces 123456 for the next login.
        Intent intent = login("13800000003", "123456", XWTFirstLoginVaildPhoneActivity.class);
        Activity v = open(XWTFirstLoginVaildPhoneActivity.class, intent);
        assertEquals("13800000003", ((TextView) v.findViewById(R.id.EditText_num)).getText().toString());
        Activity r = open(XWTLoginPswResetActivity.class, verifyPhone(v, "13800000003", XWTLoginPswResetActivity.class));
        setPassword(r, "first123");
        login("13800000003", "first123", MainActivity.class);
    }

    /**
     * Checks that the bottom bar holds four tabs, then switches to the user tab, where callers tap
     * the password and logout rows.
     */
    static MainActivity mainAs(String phone, String pwd) throws InterruptedException {
        MainActivity main = open(MainActivity.class, login(phone, pwd, MainActivity.class));
        assertEquals(4, ((RadioGroup) main.findViewById(R.id.main_tabs)).getChildCount());
        tap(main, R.id.tab_user);
        return main;
    }

    @Test
    public void change_password_from_user_tab() throws Exception {
        MainActivity main = mainAs(BOSS, "123456");
        // The change from the user tab runs through the same verification and reset screens that
        // first login uses, then proves the new password by logging in with it.
        tap(main, R.id.manager_pwd_text);
        Activity v = open(XWTLoginVaildPhoneActivity.class, next(main, XWTLoginVaildPhoneActivity.class));
        type(v, R.id.EditText_num, BOSS);
        Activity r = open(XWTLoginPswResetActivity.class, verifyPhone(v, BOSS, XWTLoginPswResetActivity.class));
        setPassword(r, "change77");
        login(BOSS, "change77", MainActivity.class);
    }

    @Test
    public void logout_from_user_tab_clears_password() throws Exception {
        LoginActivity a = login();
        // Remember is ticked before the login, so the empty password after logout shows that
        // logout clears it even when remember was on.
        tap(a, R.id.ImageView_Save_Pwd);
        MainActivity main = mainAs(BOSS, "123456");
        // Logout starts LoginActivity. On that screen the phone is still filled in, but both the
        // stored and the shown password are empty.
        tap(main, R.id.Button_logout);
        LoginActivity back = open(LoginActivity.class, next(main, LoginActivity.class));
        assertEquals("", AccountKeeper.getPwd(back));
        assertEquals("", ((TextView) back.findViewById(R.id.EditText_Login_Pwd)).getText().toString());
        assertEquals(BOSS, ((TextView) back.findViewById(R.id.EditText_Mobile)).getText().toString());
    }
}
