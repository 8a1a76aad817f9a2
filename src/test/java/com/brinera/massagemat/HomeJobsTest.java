/*
 * Drives the app end to end under Robolectric against a local BackendServer. Each test logs in
 * through LoginActivity, then follows the Intents each screen starts by building the next activity
 * from them. It checks the texts, list rows and toasts that the backend's data produce. The static
 * helpers share one polling loop: waitFor runs the main looper until a condition holds, and open,
 * toastAfter and offlineToast build on it. Failure cases point the system property
 * massagemat.backend at port 1 of the loopback address and put the earlier value back in a finally
 * block, so the following steps and tests see the backend again.
 */
package com.brinera.massagemat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinera.massagemat.api.AccountKeeper;
import com.brinera.massagemat.backend.BackendServer;
import com.brinera.massagemat.ui.function.DailyActivity;
import com.brinera.massagemat.ui.function.MessageDetailActivity;
import com.brinera.massagemat.ui.homepage.LoginActivity;
import com.brinera.massagemat.ui.homepage.MainActivity;
import com.brinera.massagemat.view.IndicatorView;
import com.brinera.massagemat.xwt.XWTQueryInComeActivity;
import com.brinera.massagemat.xwt.XWTQueryInComeDeviceActivity;
import com.brinera.massagemat.xwt.XWTQuerySijiActivity;
import com.brinera.massagemat.xwt.XWTQueryTotalIncomeActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home figures and banners, the income drill-down and the alarm log, from LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Set in setUp; tests read the expected sums and the port from it, so the assertions follow
     * the backend's data instead of fixed values.
     */
    BackendServer backend;

    @Before
    public void setUp() {
        backend = BackendServer.start();
        // Called before every test, so data a test changes (incomeMerchantMoreAfterFailure adds
        // accounts) is reset before the next test reads it.
        backend.reset();
    }

    /** Runs the main looper, its clock too (animations, layout), until done holds; 10 s at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is taken once; on timeout the loop fails the test through the assertion
        // instead of returning.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any looper work, so a condition that already holds
        // returns at once.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep gives background threads, such as network calls, wall-clock time to
            // finish and post their results.
            Thread.sleep(10);
            // The main looper is paused under Robolectric; idleFor moves its clock 20 ms ahead and
            // runs every task due by then, so posted UI updates, delayed runnables and animations
            // get a chance to happen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static <T extends Activity> T open(Activity from, Class<T> cls) throws InterruptedException {
        // Peeking leaves the Intent in the queue; the following getNextStartedActivity removes it,
        // so a later open on the same activity waits for a new start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The activity is built from the captured Intent so its extras reach it; setup takes it
        // through create, start and resume before it is returned.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * The password is fixed for every account; the result is whatever MainActivity the login
     * screen starts, and the test times out if it starts none.
     */
    static MainActivity login(String phone) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.EditText_Mobile)).setText(phone);
        ((EditText) login.findViewById(R.id.EditText_Login_Pwd)).setText("123456");
        login.findViewById(R.id.Button_Login).performClick();
        return open(login, MainActivity.class);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searching from the decor view finds any id in the activity's window.
        return text(a.getWindow().getDecorView(), id);
    }

    static String money(double v) {
        // Locale.US keeps the dot as decimal separator whatever the default locale is: 70 gives
        // "70.00", 1234.5 gives "1234.50".
        return String.format(Locale.US, "%.2f", v);
    }

    /** What a pull does: the layout shows its spinner and tells its listener. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The listener is private and the layout only calls it from a touch gesture, so it is read
        // by reflection and called directly.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // The spinner is set first, so a test can wait for isRefreshing to turn false as the sign
        // that the refresh finished.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    static int rows(ListView list) {
        // getCount includes footer views; with one footer and 10 items it is 11, and this returns
        // 10.
        return list.getCount() - list.getFooterViewsCount();
    }

    static String toastAfter(View tapped) throws InterruptedException {
        // Clearing first keeps an earlier toast from being taken as the answer to this tap.
        ShadowToast.reset();
        tapped.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /** The merchant's home shows the backend's sums; the eye hides them; banners lead to their pages. */
    @Test
    public void homeIncomeEyeAndBanners() throws Exception {
        MainActivity main = login("13800000001");
        // The home figures load asynchronously, so waiting until the total equals the backend's
        // sum marks the end of the first load.
        String total = money(backend.totalIncome("101"));
        waitFor(() -> text(main, R.id.loading_total_text).equals(total));
        // seed: paid orders of 101 and its sub-merchants' devices, today and yesterday
        assertEquals("70.00", text(main, R.id.loading_today_text));
        assertEquals("65.00", text(main, R.id.loading_yes_text));

        View eye = main.findViewById(R.id.total_image_eye);
        // One click masks all three figures; the second click, below, shows the same values again.
        eye.performClick();
        for (int id : new int[]{R.id.loading_total_text, R.id.loading_today_text, R.id.loading_yes_text}) {
            assertEquals("******", text(main, id));
        }
        eye.performClick();
        assertEquals(total, text(main, R.id.loading_total_text));
        assertEquals("70.00", text(main, R.id.loading_today_text));

        TextView title = main.findViewById(R.id.message_text);
        ViewPager pager = main.findViewById(R.id.Image_Banner);
        // The banner title and pages are filled asynchronously, so both are awaited before the
        // first title is read.
        waitFor(() -> title.getVisibility() == View.VISIBLE && pager.getChildCount() > 0);
        assertEquals("新款按摩垫上线", title.getText().toString());
        assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
        IndicatorView dots = main.findViewById(R.id.IndicatorView_Banner);
        assertEquals(3, dots.getChildCount());

        // Changing the page moves the indicator's selected dot and the title text together; both
        // are checked with no wait.
        pager.setCurrentItem(1);
        assertEquals(1, dots.getSelectedIndex());
        assertEquals("夏季运营优惠活动", title.getText().toString());
        title.performClick();
        // Read at once, with no waitFor: the click has already queued the start.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), page.getComponent().getClassName());
        // The expected URL is built from backend.port(), not from a fixed port.
        assertEquals("http://127.0.0.1:" + backend.port() + "/lc_stats/pages/2.html", page.getStringExtra("url"));
    }

    /** Pull to refresh fetches again; a failed request blanks the figures (hidden ones stay hidden). */
    @Test
    public void homeRefreshAndFailedRequest() throws Exception {
        MainActivity main = login("13800000001");
        String total = money(backend.totalIncome("101"));
        TextView sum = main.findViewById(R.id.loading_total_text);
        waitFor(() -> sum.getText().toString().equals(total));
        SwipeRefreshLayout swipe = main.findViewById(R.id.main_RefreshLayout);
        // Blanking the total first makes the wait after the pull prove the text was written again;
        // otherwise it would already equal total.
        sum.setText("");
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing() && sum.getText().toString().equals(total));

        String backendUrl = System.getProperty("massagemat.backend");
        System.setProperty("massagemat.backend", "http://127.0.0.1:1");
        try {
            ShadowToast.reset();
            pull(swipe);
            // A failed refresh must both stop the spinner and leave the total empty.
            waitFor(() -> !swipe.isRefreshing() && sum.getText().length() == 0);
            assertEquals(main.getString(R.string.get_data_fail), ShadowToast.getTextOfLatestToast());
            assertEquals("", text(main, R.id.loading_today_text));
            assertEquals("", text(main, R.id.loading_yes_text));

            // Masking before the failing pull checks that the failure does not overwrite the
            // masked text.
            main.findViewById(R.id.total_image_eye).performClick();
            pull(swipe);
            waitFor(() -> !swipe.isRefreshing());
            assertEquals("******", sum.getText().toString());
        } finally {
            System.setProperty("massagemat.backend", backendUrl);
        }
    }

    /**
     * Merchant of level 2: 收益 gives the merchant list (one short page: more says 没有更多数据,
     * refresh goes back to page 1), a merchant gives its devices, a device its orders.
     */
    @Test
    public void incomeMerchantListToOrders() throws Exception {
        MainActivity main = login("13800000001");
        main.findViewById(R.id.btn_earnings).performClick();
        XWTQueryTotalIncomeActivity income = open(main, XWTQueryTotalIncomeActivity.class);
        ListView list = income.findViewById(R.id.ListView);
        String total = money(backend.totalIncome("101"));
        // The list and the figures load separately, so the wait covers both.
        waitFor(() -> rows(list) == 3 && text(income, R.id.loading_total_text).equals(total));
        assertEquals("70.00", text(income, R.id.loading_today_text));

        assertEquals("没有更多数据", toastAfter(income.findViewById(R.id.more_textview)));
        assertEquals(3, rows(list));
        // Cleared so that assertNull below shows the refresh raised no toast at all.
        ShadowToast.reset();
        SwipeRefreshLayout swipe = income.findViewById(R.id.id_xwt_income_refresh);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows(list));

        // The row is built from the adapter, not taken from the laid-out list; its click runs the
        // listener set on the row view itself.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("朝阳分店", text(first, R.id.TextView_id));
        assertEquals("设备数：（1）", text(first, R.id.TextView_macNum));
        first.performClick();
        XWTQueryInComeActivity shop = open(income, XWTQueryInComeActivity.class);
        assertEquals("朝阳分店", text(shop, R.id.Toolbar_title));
        RecyclerView devices = shop.findViewById(R.id.id_xwt_income_list);
        // getChildCount counts laid-out rows, so this waits for the device list to be bound.
        waitFor(() -> devices.getChildCount() == 1);
        assertEquals("A0B1C2000201", text(devices.getChildAt(0), R.id.TextView_id));
        devices.getChildAt(0).performClick();

        XWTQueryInComeDeviceActivity orders = open(shop, XWTQueryInComeDeviceActivity.class);
        RecyclerView rv = orders.findViewById(R.id.rv_list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        // three orders, a short page: the "no more data" footer row follows them
        waitFor(() -> adapter.getItemCount() == 4 && rv.getChildCount() > 0);
        // getData leaves out the footer, so it is 3 while getItemCount is 4.
        assertEquals(3, adapter.getData().size());
        View row = rv.getChildAt(0);
        assertEquals("30", text(row, R.id.id_item_xwtquery_device_worktime));
        assertEquals("10.00", text(row, R.id.id_item_xwtquery_device_money));
        // getCreatedFromResId shows which drawable resource the status icon was set from.
        assertEquals(R.drawable.icon_succeed, shadowOf(((ImageView) row.findViewById(
                R.id.id_item_xwtquery_device_wx_icon)).getDrawable()).getCreatedFromResId());
    }

    /** Driver and level-4 merchant: 收益 gives the device list; orders come 10 a page. */
    @Test
    public void incomeDriverDevicesAndOrderPages() throws Exception {
        // A level-4 merchant is sent to the same device screen as a driver; its list lays out two
        // rows.
        MainActivity boss4 = login("13800000004");
        boss4.findViewById(R.id.btn_earnings).performClick();
        XWTQuerySijiActivity own = open(boss4, XWTQuerySijiActivity.class);
        RecyclerView ownList = own.findViewById(R.id.id_xwt_income_list);
        waitFor(() -> ownList.getChildCount() == 2);

        // A second login in the same test builds a new LoginActivity; the earlier screens are left
        // as they are.
        MainActivity main = login("13800000002");
        main.findViewById(R.id.btn_earnings).performClick();
        XWTQuerySijiActivity siji = open(main, XWTQuerySijiActivity.class);
        RecyclerView devices = siji.findViewById(R.id.id_xwt_income_list);
        String total = money(backend.totalIncome("301"));
        waitFor(() -> devices.getChildCount() > 0 && text(siji, R.id.loading_total_text).equals(total));
        // Only the laid-out children were awaited; the adapter's count gives all seven devices.
        assertEquals(7, devices.getAdapter().getItemCount());
        View first = devices.getChildAt(0);
        assertEquals("A0B1C2000101", text(first, R.id.TextView_id));
        assertEquals("主司机：李司机", text(first, R.id.TextView_macNum));
        first.performClick();

        XWTQueryInComeDeviceActivity orders = open(siji, XWTQueryInComeDeviceActivity.class);
        RecyclerView rv = orders.findViewById(R.id.rv_list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        waitFor(() -> adapter.getData().size() == 10 && rv.getChildCount() > 0);
        // the newest order failed: the failure icon and yellow text
        View row = rv.getChildAt(0);
        assertEquals(R.drawable.icon_defeated, shadowOf(((ImageView) row.findViewById(
                R.id.id_item_xwtquery_device_wx_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(orders, R.color.yellow_text),
                ((TextView) row.findViewById(R.id.id_item_xwtquery_device_wx)).getCurrentTextColor());
        // Showing the last of the ten loaded rows asks for the next page, which holds three
        // orders: 10 + 3 = 13.
        rv.scrollToPosition(9);
        waitFor(() -> adapter.getData().size() == 13);
        rv.scrollToPosition(13);
        // Position 13 is the footer after the 13 orders; the count of 14 is 13 orders plus that
        // footer row.
        waitFor(() -> adapter.getItemCount() == 14);
        // A further second of looper time, then still 13 orders: reaching the end did not add any
        // data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(13, adapter.getData().size());
    }

    /** The toast after tap, with every request failing (nothing listens at port 1). */
    static String offlineToast(Runnable tap) throws InterruptedException {
        // Saved here and put back in finally, so the backend is reachable again even if the tap or
        // the wait fails.
        String url = System.getProperty("massagemat.backend");
        System.setProperty("massagemat.backend", "http://127.0.0.1:1");
        try {
            ShadowToast.reset();
            tap.run();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            return ShadowToast.getTextOfLatestToast().toString();
        } finally {
            System.setProperty("massagemat.backend", url);
        }
    }

    /** Income failures: an error answer keeps the device rows; a failed order page is asked again. */
    @Test
    public void incomeDriverListsAfterFailures() throws Exception {
        MainActivity main = login("13800000002");
        main.findViewById(R.id.btn_earnings).performClick();
        XWTQuerySijiActivity siji = open(main, XWTQuerySijiActivity.class);
        RecyclerView devices = siji.findViewById(R.id.id_xwt_income_list);
        waitFor(() -> devices.getChildCount() > 0);
        // The stored user id changes what the next request asks for.
        AccountKeeper.saveUSER_ID(siji, "999");           // the backend answers code 1, no data
        SwipeRefreshLayout swipe = siji.findViewById(R.id.id_xwt_income_refresh);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        // Extra looper time lets any late callback run before checking that the seven rows are
        // still there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(7, devices.getAdapter().getItemCount());

        devices.getChildAt(0).performClick();
        XWTQueryInComeDeviceActivity orders = open(siji, XWTQueryInComeDeviceActivity.class);
        RecyclerView rv = orders.findViewById(R.id.rv_list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        waitFor(() -> adapter.getData().size() == 10 && rv.getChildCount() > 0);
        // Asking for page 2 while the backend is unreachable; the toast returned is not checked
        // here.
        offlineToast(() -> rv.scrollToPosition(9));
        assertEquals(10, adapter.getItemCount());        // no footer left loading
        rv.setItemViewCacheSize(0);                       // the last row, shown again, is bound again
        rv.scrollToPosition(0);
        // Gives the scroll to the top time to lay out, so row 9 is detached before it is shown
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        rv.scrollToPosition(9);
        // Back online, binding row 9 again asks for page 2 again, and the three orders are
        // appended.
        waitFor(() -> adapter.getData().size() == 13);
    }

    /** Income failures: after a failed more, more asks the same page again. */
    @Test
    @SuppressWarnings("unchecked")
    public void incomeMerchantMoreAfterFailure() throws Exception {
        // The server's private db field and the seed's accounts list are reached by reflection, by
        // field name.
        Field db = BackendServer.class.getDeclaredField("db"), accounts;
        db.setAccessible(true);
        // The monitor of backend is held while its account list is changed.
        synchronized (backend) {                          // ten more sub-merchants of 101: a second page
            Object seed = db.get(backend);
            (accounts = seed.getClass().getDeclaredField("accounts")).setAccessible(true);
            List<Object> list = (List<Object>) accounts.get(seed);
            for (int i = 0; i < 10; i++) {
                // Gson reads the lenient JSON (unquoted names, single quotes) into the class of
                // the first seeded account; each new account has parent 101.
                list.add(new Gson().fromJson("{id:'9" + i + "',phone:'',type:'1',level:'3',name:'分店" + i
                        + "',s_number:'SX" + i + "',parent:'101'}", list.get(0).getClass()));
            }
        }
        MainActivity main = login("13800000001");
        main.findViewById(R.id.btn_earnings).performClick();
        XWTQueryTotalIncomeActivity income = open(main, XWTQueryTotalIncomeActivity.class);
        ListView list = income.findViewById(R.id.ListView);
        // With three seeded sub-merchants plus these ten there are 13, so the first page shows 10.
        waitFor(() -> rows(list) == 10);
        View more = income.findViewById(R.id.more_textview);
        // The failed more gives the get_data_fail toast, and the row count stays at 10.
        assertEquals(income.getString(R.string.get_data_fail), offlineToast(more::performClick));
        more.performClick();
        // The next more returns the remaining 3, so the failed attempt did not move to a later
        // page.
        waitFor(() -> rows(list) == 13);
    }

    /** The home menu opens the alarm log: 10 a page, more appends, refresh replaces, top; a bad token's message. */
    @Test
    public void alarmLogPages() throws Exception {
        MainActivity main = login("13800000001");
        main.findViewById(R.id.main_menu).performClick();
        DailyActivity daily = open(main, DailyActivity.class);
        ListView list = daily.findViewById(R.id.ListView_daily);
        // The first page of the alarm log holds 10 rows.
        waitFor(() -> rows(list) == 10);
        SwipeRefreshLayout swipe = daily.findViewById(R.id.main_RefreshLayout);
        View more = daily.findViewById(R.id.more_textview);
        more.performClick();
        // more appends the second page, giving 13.
        waitFor(() -> rows(list) == 13 && !swipe.isRefreshing());
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        // The refresh replaces the list with page 1 instead of adding to it.
        assertEquals(10, rows(list));
        more.performClick();
        waitFor(() -> rows(list) == 13 && !swipe.isRefreshing());

        // With the stored token changed, the next request gets the message that is shown as a
        // toast, and the rows already loaded stay.
        AccountKeeper.saveToken(daily, "expired");
        assertEquals("登录已过期，请重新登录", toastAfter(more));
        assertEquals(13, rows(list));
        // last: under Robolectric's clock a smooth scroll never settles
        daily.findViewById(R.id.top_but).performClick();
        // The shadow keeps the target of the last smooth scroll; 0 is the top of the list.
        assertEquals(0, shadowOf(list).getSmoothScrolledPosition());
    }
}
