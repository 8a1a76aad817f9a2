/*
 * Runs the withdrawal screens end to end against a reset BackendServer, then checks the input and
 * request rules beneath them. It has its own helpers. login returns a MainActivity built from the
 * login's intent. next waits for a started intent and returns an ActivityController for it. dialog
 * waits for a showing dialog of a given class. await polls for up to 10 s while idling the main
 * looper. openIncome enters the withdrawal home and waits until its total equals the server's
 * income for the logged-in user, and tests then read that total as their starting balance.
 */
package com.brinera.massagemat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinera.massagemat.api.AccountKeeper;
import com.brinera.massagemat.api.CommSpMgr;
import com.brinera.massagemat.backend.BackendServer;
import com.brinera.massagemat.ui.commdialog.CommEditDialog;
import com.brinera.massagemat.ui.commdialog.CommMsgDialog2;
import com.brinera.massagemat.ui.commdialog.CommSuccDialog;
import com.brinera.massagemat.ui.homepage.LoginActivity;
import com.brinera.massagemat.ui.homepage.MainActivity;
import com.brinera.massagemat.ui.withdraw.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Withdrawals from LoginActivity against the backend stand-in, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawJobsTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        server.reset();
        // Granted for every test. Some tests later set a device id on the TelephonyManager shadow,
        // and the server does not accept that id as a verified client.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void withdrawFromHomeIsClosedOrOpensTheWithdrawalHome() throws Exception {
        // 13800000004 gets a toast saying the feature is closed, while BOSS reaches the withdrawal
        // home.
        click(login("13800000004"), R.id.btn_withdraw);
        assertEquals("该功能未开放！", ShadowToast.getTextOfLatestToast());
        openIncome(login("13800000001"));
    }

    @Test
    public void withdrawWithoutCard() throws Exception {
        ActivityController<IncomeWithdrawNewActivity> home = openIncome(login("13800000001"));
        // The starting balance is read from the screen as a BigDecimal, so the final check
        // compares exact amounts.
        BigDecimal before = total(home.get());
        click(home.get(), R.id.btn_apply);
        // The home is paused and stopped as it would be when left, so restart().resume() later
        // makes it show the new total.
        home.pause().stop();
        WithdrawNewActivity apply = next(home.get(), WithdrawNewActivity.class).get();
        assertEquals("可申请的总额为：¥" + before.toPlainString(), text(apply, R.id.value));
        // Pressing Next without the agreement ticked asks in a dialog, and the dialog's OK opens
        // the agreement screen. Ticking ImageView_Save afterwards sets the stored agreement flag.
        click(apply, R.id.Button_next);
        click(dialog(CommMsgDialog2.class), R.id.comm_msg2_ok);
        next(apply, ServiceAgreementActivity.class);
        click(apply, R.id.ImageView_Save);
        assertTrue(CommSpMgr.getSeriveArg(apply));
        // The amount checks run in order: empty, below 1, then above the total. On this screen the
        // over-total toast comes only after the password has been given, while the bank-card
        // screen refuses it already at Next.
        type(apply, R.id.text_money, "");
        click(apply, R.id.Button_next);
        awaitToast("申请金额不能为空！");
        type(apply, R.id.text_money, "0.5");
        click(apply, R.id.Button_next);
        awaitToast("申请金额不能低于1元！");
        type(apply, R.id.text_money, before.add(BigDecimal.ONE).toPlainString());
        password(apply, "666666");
        awaitToast("申请金额超出可申请总额");
        type(apply, R.id.text_money, "12.5");
        password(apply, "111111");
        awaitToast("申请密码错误！");
        password(apply, "666666");
        click(dialog(CommSuccDialog.class), R.id.comm_succ_ok);
        assertTrue(apply.isFinishing());
        home.restart().resume();
        // BigDecimal.equals also compares scale. The screen text parses with two decimals, so the
        // amount is written as 12.50 to match: a total of 100.00 must become 87.50.
        await("balance", () -> total(home.get()).equals(before.subtract(new BigDecimal("12.50"))));
    }

    @Test
    public void withdrawToBankCard() throws Exception {
        ActivityController<IncomeWithdrawNewActivity> home = openIncome(login("13800000001"));
        BigDecimal before = total(home.get());
        click(home.get(), R.id.btn_bank_apply);
        home.pause().stop();
        WithdrawActivity apply = next(home.get(), WithdrawActivity.class).get();
        // The card comes from the server, and the label shows its last four digits and its bank.
        await("card", () -> text(apply, R.id.text_num).equals("尾号为4567的工商银行"));
        click(apply, R.id.layout1);
        WithdrawSelectBankActivity pick = next(apply, WithdrawSelectBankActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking row 1 finishes the pick screen with a result. receiveResult hands that result to
        // WithdrawActivity, because Robolectric does not pass results between activities by
        // itself.
        shadowOf((ListView) pick.findViewById(R.id.list_bank)).performItemClick(1);
        ShadowActivity picked = shadowOf(pick);
        assertTrue(pick.isFinishing());
        shadowOf(apply).receiveResult(pick.getIntent(), picked.getResultCode(), picked.getResultIntent());
        assertEquals("尾号为7788的招商银行", text(apply, R.id.text_num));
        click(apply, R.id.ImageView_Save);
        // One cent over the total is refused at Next, before any password dialog opens.
        type(apply, R.id.text_money, before.add(new BigDecimal("0.01")).toPlainString());
        click(apply, R.id.Button_next);
        awaitToast("申请金额不能超出可申请总额！");
        type(apply, R.id.text_money, "20");
        password(apply, "666666");
        click(dialog(CommSuccDialog.class), R.id.comm_succ_ok);
        home.restart().resume();
        await("balance", () -> total(home.get()).equals(before.subtract(new BigDecimal("20.00"))));

        // no card yet: the bank row opens WithdrawSetBankActivity, the server checks the card
        MainActivity main = login("13800000008");
        // 13800000008 is sent to the settings screen instead of the withdrawal home.
        click(main, R.id.btn_withdraw);
        next(main, WithdrawSetActivity.class);
        // Built directly with a total of 10 and no card list, so the screen asks the server for
        // cards and shows the prompt to add one.
        ActivityController<WithdrawActivity> noCard = Robolectric.buildActivity(WithdrawActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class).putExtra("total", "10")).setup();
        await("no card", () -> text(noCard.get(), R.id.text_num).equals("点击添加银行卡"));
        click(noCard.get(), R.id.layout1);
        noCard.pause().stop();
        WithdrawSetBankActivity add = next(noCard.get(), WithdrawSetBankActivity.class).get();
        type(add, R.id.EditText_name, "吴九");
        type(add, R.id.EditText_idnumber, "11010119900909009X");
        // A short card number gets a format error. The full number is accepted and the add screen
        // finishes, and after restarting, the card screen shows the new card ending 1099.
        type(add, R.id.EditText_cardnum, "62170000");
        click(add, R.id.Button_next);
        awaitToast("银行卡号格式错误");
        type(add, R.id.EditText_cardnum, "6217000010001099");
        click(add, R.id.Button_next);
        await("added", add::isFinishing);
        noCard.restart().resume();
        await("new card", () -> text(noCard.get(), R.id.text_num).equals("尾号为1099的工商银行"));
    }

    @Test
    public void changeApplyPasswordAndBoundPhone() throws Exception {
        IncomeWithdrawNewActivity home = openIncome(login("13800000001")).get();
        click(home, R.id.btn_set);
        WithdrawSetActivity set = next(home, WithdrawSetActivity.class).get();
        click(set, R.id.layout_psw);
        WithdrawChangePswActivity psw = next(set, WithdrawChangePswActivity.class).get();
        // The code is requested first. A wrong code with matching passwords is refused; the right
        // code shows the success dialog and closes the screen.
        click(psw, R.id.text_vaild_time);
        awaitToast("短信验证码发送成功！");
        String code = server.smsCode("13800000001");
        type(psw, R.id.EditText_vaild, wrong(code));
        type(psw, R.id.EditText_psw, "888888");
        type(psw, R.id.EditText_psw1, "888888");
        click(psw, R.id.Button_next);
        awaitToast("验证码错误");
        type(psw, R.id.EditText_vaild, code);
        click(psw, R.id.Button_next);
        click(dialog(CommSuccDialog.class), R.id.comm_succ_ok);
        assertTrue(psw.isFinishing());

        // Changing the phone first asks for the apply password in a dialog. The old 666666 is now
        // refused. The new 888888 opens the change screen with it as payPsw, and that screen sends
        // a code to the bound phone when it starts.
        click(set, R.id.layout_phone);
        type(dialog(CommEditDialog.class), R.id.comm_edit_text, "666666");
        click(dialog(CommEditDialog.class), R.id.comm_edit_ok);
        awaitToast("申请密码错误！");
        click(set, R.id.layout_phone);
        type(dialog(CommEditDialog.class), R.id.comm_edit_text, "888888");
        click(dialog(CommEditDialog.class), R.id.comm_edit_ok);
        WithdrawChangePhoneActivity phone = next(set, WithdrawChangePhoneActivity.class).get();
        assertEquals("888888", phone.getIntent().getStringExtra("payPsw"));
        awaitToast("短信发送成功！");
        String oldCode = server.smsCode("13800000001");
        type(phone, R.id.EditText_num, "13900000009");
        type(phone, R.id.EditText_vaild1, wrong(oldCode));
        click(phone, R.id.text_vaild_time);
        awaitToast("绑定手机验证码错误");
        // Moves the main looper's clock forward 61 s before the second send, so tasks the first
        // tap delayed run in the meantime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        type(phone, R.id.EditText_vaild1, oldCode);
        click(phone, R.id.text_vaild_time);
        awaitToast("短信验证码已发送！");
        // The code sent to the new number completes the change.
        type(phone, R.id.EditText_vaild, server.smsCode("13900000009"));
        click(phone, R.id.Button_next);
        click(dialog(CommSuccDialog.class), R.id.comm_succ_ok);
        assertTrue(phone.isFinishing());

        // the phone now gives a device id: a client the server has not verified ("9000")
        shadowOf((TelephonyManager) set.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000009");
        // With that device id even the code request is answered as coming from an unverified
        // client.
        click(set, R.id.layout_psw);
        click(next(set, WithdrawChangePswActivity.class).get(), R.id.text_vaild_time);
        awaitToast("客户端未认证，请重新进入提现");
    }

    @Test
    public void cardListPassedInShowsItsFirstCard() {
        // No login takes place here. The label comes from the first entry of the bankInfo extra:
        // card 6225880100007788 shows as ending 7788.
        BankCardInfo card = new BankCardInfo();
        card.setBankName("招商银行");
        card.setCardNum("6225880100007788");
        PeopleBankInfo info = new PeopleBankInfo();
        info.setCardInfo(card);
        WithdrawActivity a = Robolectric.buildActivity(WithdrawActivity.class, new Intent().putExtra("total", "50")
                .putExtra("bankInfo", new ArrayList<>(Collections.singletonList(info)))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("尾号为7788的招商银行", text(a, R.id.text_num));
        assertTrue(a.findViewById(R.id.Button_next).isEnabled());
    }

    @Test
    public void leavingWhileTheWithdrawalRunsShowsNoMoreDialogs() throws Exception {
        openIncome(login("13800000001"));
        // Built with a total of 50. The ticked agreement and the password start a withdrawal whose
        // reply is still pending.
        ActivityController<WithdrawNewActivity> c = Robolectric.buildActivity(WithdrawNewActivity.class,
                new Intent().putExtra("total", "50")).setup();
        click(c.get(), R.id.ImageView_Save);
        password(c.get(), "666666");
        c.pause().stop().destroy(); // the main looper has not run since: the server's answer comes after
        // For 3 s the looper is drained again and again, and the reply that reaches the destroyed
        // screen must leave no dialog showing.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void changeScreensReportFailedRequests() throws Exception {
        // The address is saved and put back in finally, so later tests reach the server again;
        // nothing is expected to listen on port 1.
        String backend = System.getProperty("massagemat.backend");
        System.setProperty("massagemat.backend", "http://127.0.0.1:1");
        try {
            // The phone change screen sends its code when it starts, so the failure toast comes
            // without any tap.
            Robolectric.buildActivity(WithdrawChangePhoneActivity.class).setup();
            awaitToast("短信发送失败，请重试！");
        } finally {
            System.setProperty("massagemat.backend", backend);
        }
        openIncome(login("13800000001"));
        WithdrawChangePswActivity psw = Robolectric.buildActivity(WithdrawChangePswActivity.class).setup().get();
        // a device id the server has not verified: the change gets "9000"
        shadowOf((TelephonyManager) psw.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000009");
        type(psw, R.id.EditText_vaild, "123456");
        type(psw, R.id.EditText_psw, "888888");
        type(psw, R.id.EditText_psw1, "888888");
        click(psw, R.id.Button_next);
        awaitToast("客户端未认证，请重新进入提现");
        // After the refused change no dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void clientCheckRoutesToPhoneCheckApplyPasswordAndBankData() throws Exception {
        // Three accounts take three routes from the withdraw button. 13800000006 must verify by
        // SMS sent to its masked phone. 13800000007 must set an apply password. 13800000008 lands
        // on settings with a prompt to complete the card data.
        MainActivity main = login("13800000006"); // 8300
        click(main, R.id.btn_withdraw);
        WithdrawPhoneVaildActivity check = next(main, WithdrawPhoneVaildActivity.class).get();
        assertEquals("本次操作需要短信验证，请输入138****0006收到的短信验证码", text(check, R.id.text1));
        click(check, R.id.text_vaild_time);
        awaitToast("短信验证码已发送！");
        String code = server.smsCode("13800000006");
        type(check, R.id.EditText_vaild, wrong(code));
        click(check, R.id.Button_next);
        awaitToast("验证码错误");
        type(check, R.id.EditText_vaild, code);
        click(check, R.id.Button_next);
        next(check, IncomeWithdrawNewActivity.class);

        main = login("13800000007"); // 8500
        click(main, R.id.btn_withdraw);
        WithdrawSetPswActivity setPsw = next(main, WithdrawSetPswActivity.class).get();
        type(setPsw, R.id.EditText_psw, "123456");
        type(setPsw, R.id.EditText_psw1, "123465");
        click(setPsw, R.id.Button_next);
        // A mismatched pair is toasted right after the click, so the toast is read without await.
        assertEquals(setPsw.getString(R.string.pls_input_pwd_error), ShadowToast.getTextOfLatestToast());
        type(setPsw, R.id.EditText_psw1, "123456");
        click(setPsw, R.id.Button_next);
        next(setPsw, IncomeWithdrawNewActivity.class);

        main = login("13800000008"); // 8600
        click(main, R.id.btn_withdraw);
        next(main, WithdrawSetActivity.class);
        assertEquals("请完善银行卡信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void amountInputKeepsAtMostTwoDecimals() {
        // Both amount screens use the same input rule. 12.345 is cut to 12.34, .5 gets a leading
        // 0, and the all-value button fills in the total cut rather than rounded: 88.888 becomes
        // 88.88.
        for (Class<? extends Activity> cls : new Class[]{WithdrawNewActivity.class, WithdrawActivity.class}) {
            Activity a = Robolectric.buildActivity(cls, new Intent().putExtra("total", "88.888")).setup().get();
            type(a, R.id.text_money, "12.345");
            assertEquals("12.34", text(a, R.id.text_money));
            type(a, R.id.text_money, ".5");
            assertEquals("0.5", text(a, R.id.text_money));
            click(a, R.id.all_value);
            assertEquals("88.88", text(a, R.id.text_money));
        }
    }

    @Test
    public void cardAmountMustLieBetweenOneAndTheTotal() throws Exception {
        openIncome(login("13800000001"));
        WithdrawActivity a = Robolectric.buildActivity(WithdrawActivity.class,
                new Intent().putExtra("total", "50")).setup().get();
        await("card", () -> text(a, R.id.text_num).equals("尾号为4567的工商银行"));
        click(a, R.id.ImageView_Save);
        // Values just outside the range are refused: 0.99 is below the 1 minimum and 50.01 above
        // the total. 50 itself passes and opens the password dialog.
        String[][] cases = {{"0.99", "申请金额不能低于1元！"}, {"50.01", "申请金额不能超出可申请总额！"}};
        for (String[] c : cases) {
            type(a, R.id.text_money, c[0]);
            click(a, R.id.Button_next);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        type(a, R.id.text_money, "50");
        click(a, R.id.Button_next);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommEditDialog);
    }

    @Test
    public void passwordFieldsTravelSealedWithTheClientKey() throws Exception {
        MainActivity main = login("13800000001");
        openIncome(main);
        Context c = main;
        // WithdrawHttpUtils is called on the test thread with the stored RSA public key: the right
        // password gives 8200 and a wrong one 8400. After the server issues a new client key, the
        // old stored key gets 9000 until the renewed key is saved, and then 8200 returns.
        assertEquals("8200", result(WithdrawHttpUtils.validPayPsw(c, "666666", true)));
        assertEquals("8400", result(WithdrawHttpUtils.validPayPsw(c, "666667", true)));
        String old = AccountKeeper.getRSAPublicKey(c);
        String renewed = new JSONObject(WithdrawHttpUtils.verifyNewClientPost(c, true))
                .getJSONObject("data").getString("publicKey");
        assertNotEquals(old, renewed);
        assertEquals("9000", result(WithdrawHttpUtils.validPayPsw(c, "666666", true)));
        AccountKeeper.saveRSAPublicKey(c, renewed);
        assertEquals("8200", result(WithdrawHttpUtils.validPayPsw(c, "666666", true)));
    }

    // ---- helpers ----

    private MainActivity login(String phone) throws Exception {
        // Every account used here logs in with 123456; the MainActivity returned is built from the
        // intent the login started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.EditText_Mobile, phone);
        type(login, R.id.EditText_Login_Pwd, "123456");
        click(login, R.id.Button_Login);
        return next(login, MainActivity.class).get();
    }

    private ActivityController<IncomeWithdrawNewActivity> openIncome(MainActivity main) throws Exception {
        click(main, R.id.btn_withdraw);
        ActivityController<IncomeWithdrawNewActivity> home = next(main, IncomeWithdrawNewActivity.class);
        // The expected text is the server's income for this user, rounded half up to two decimals
        // and prefixed with ¥: 123.456 becomes ¥123.46.
        String expected = "¥" + BigDecimal.valueOf(server.totalIncome(AccountKeeper.getUSER_ID(main))).setScale(2, BigDecimal.ROUND_HALF_UP);
        await("total", () -> text(home.get(), R.id.text_total).equals(expected));
        return home;
    }

    private static BigDecimal total(Activity home) {
        // Drops the leading ¥ before parsing; the scale of the result follows the decimals shown.
        return new BigDecimal(text(home, R.id.text_total).substring(1));
    }

    /**
     * Next opens the password dialog, and the password is typed into it and submitted with OK.
     */
    private static void password(Activity a, String psw) throws Exception {
        click(a, R.id.Button_next);
        CommEditDialog d = dialog(CommEditDialog.class);
        type(d, R.id.comm_edit_text, psw);
        click(d, R.id.comm_edit_ok);
    }

    private static String wrong(String code) {
        // Changes only the sixth character, so the result differs from the real code in one place:
        // 123456 becomes 123450 and 123450 becomes 123451. The code must have at least six
        // characters.
        return code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0');
    }

    private static String result(String json) throws Exception {
        return new JSONObject(json).getString("result");
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) throws Exception {
        // The one-element array lets the lambda keep the intent it takes. getNextStartedActivity
        // removes that intent, so a later call waits for a new start.
        Intent[] started = new Intent[1];
        await(cls.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, started[0]).setup();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T dialog(Class<T> cls) throws Exception {
        // Waits until the latest dialog is of this class and also showing, so an earlier,
        // dismissed dialog of the same class does not count.
        await(cls.getSimpleName(), () -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    private static void awaitToast(String text) throws Exception {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clears toasts after a match, so a later wait for the same text needs a new toast.
        ShadowToast.reset();
    }

    /**
     * The same loop as LoginJobsTest.until, but with a 10 s limit and a Callable whose exceptions
     * are passed on.
     */
    private static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The owner may be an Activity or a Dialog, and the view must be an EditText or the cast
     * fails. No idling follows.
     */
    private static void type(Object owner, int id, String s) {
        EditText e = (EditText) (owner instanceof Activity ? ((Activity) owner).findViewById(id) : ((Dialog) owner).findViewById(id));
        e.setText(s);
    }

    /**
     * Unlike LoginJobsTest.tap, this does not idle the looper, so callers wait with await or
     * dialog before reading the result.
     */
    private static void click(Object owner, int id) {
        (owner instanceof Activity ? ((Activity) owner).findViewById(id) : ((Dialog) owner).findViewById(id)).performClick();
    }
}
