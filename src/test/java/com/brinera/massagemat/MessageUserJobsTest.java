/*
 * Exercises the message tab and the user tab of MainActivity against a freshly reset
 * BackendServer. main logs in and builds MainActivity. tab taps a bottom tab and finds the view of
 * the fragment of the given class. The ListView helpers build rows through the adapter, so titles
 * and icons can be read without scrolling. The tests cover paging and refreshing messages, read
 * markers kept on a new MainActivity, the user rows and the screens they open, clearing both cache
 * folders, and leaving MainActivity while its requests are still running.
 */
package com.brinera.massagemat;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinera.massagemat.api.AccountKeeper;
import com.brinera.massagemat.api.CommSpMgr;
import com.brinera.massagemat.backend.BackendServer;
import com.brinera.massagemat.ui.function.ManageRefundActivity;
import com.brinera.massagemat.ui.function.MessageDetailActivity;
import com.brinera.massagemat.ui.function.WebViewActivity;
import com.brinera.massagemat.ui.homepage.LoginActivity;
import com.brinera.massagemat.ui.homepage.MainActivity;
import com.brinera.massagemat.ui.homepage.fragement.MessageFragement;
import com.brinera.massagemat.ui.homepage.fragement.UserFragement;
import com.brinera.massagemat.ui.menu.AboutLuxconActivity;
import com.brinera.massagemat.ui.menu.AccountInfoActivity;
import com.brinera.massagemat.ui.wifi.WifiInstructionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static com.brinera.massagemat.LoginJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The 消息 and 我的 tabs, from LoginActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageUserJobsTest {

    @Before
    public void setUp() {
        BackendServer.start().reset();
    }

    /**
     * Every account used here logs in with password 123456.
     */
    static MainActivity main(String phone) throws InterruptedException {
        return open(MainActivity.class, login(phone, "123456", MainActivity.class));
    }

    /**
     * The fragment is looked up after the tap; if no fragment of that class is attached, the test
     * fails with AssertionError.
     */
    static View tab(MainActivity m, int tabId, Class<? extends Fragment> cls) {
        tap(m, tabId);
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError(cls + " not shown");
    }

    /**
     * Works like LoginJobsTest.tap but on any View, so it can reach fragment views and list rows.
     */
    static void click(View v, int id) {
        v.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * No convertView is passed, so the adapter builds a new row from its current data, even for
     * rows that are off screen.
     */
    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    static String title(ListView lv, int i) {
        return ((TextView) row(lv, i).findViewById(R.id.text_name)).getText().toString();
    }

    /**
     * getCreatedFromResId gives the resource the drawable was made from, which is how the read and
     * unread icons are told apart.
     */
    static int icon(ListView lv, int i) {
        return shadowOf(((ImageView) row(lv, i).findViewById(R.id.image_icon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The WebView shadow records the last URL it was given, and the test compares against that.
     */
    static String loaded(android.app.Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The 消息 tab's view once its first page is shown. */
    static View messages(MainActivity m) throws InterruptedException {
        View v = tab(m, R.id.tab_message, MessageFragement.class);
        ListView lv = v.findViewById(R.id.ListView);
        until("first page", () -> lv.getCount() == 11);   // 10 messages and the footer
        return v;
    }

    @Test
    public void messagesPagedRefreshedAndOpened() throws Exception {
        MainActivity m = main(BOSS);
        View v = messages(m);
        ListView lv = v.findViewById(R.id.ListView);
        // Row 10 is the footer. Its more button loads the second page, whose 2 messages make 13
        // rows in all, and after that the button reads 无更多数据~ and is disabled.
        assertEquals("系统升级通知", title(lv, 0));
        View footer = row(lv, 10);
        TextView more = footer.findViewById(R.id.more_textview);
        more.performClick();
        until("second page", () -> lv.getCount() == 13);
        assertEquals("欢迎使用", title(lv, 11));
        assertEquals("无更多数据~", more.getText().toString());
        assertFalse(more.isEnabled());

        click(v, R.id.refresh_image);                      // starts again at the first page
        until("refreshed", () -> lv.getCount() == 11);
        // The refresh starts paging over, so the footer's button is enabled again and loads page
        // two once more.
        assertTrue(more.isEnabled());
        more.performClick();
        until("second page again", () -> lv.getCount() == 13);
        // Neither the top button nor a click on the footer row itself may start a screen; only
        // message rows open details.
        click(footer, R.id.top_but);
        lv.performItemClick(footer, 13, 13);               // the footer row outside its buttons
        assertNull(shadowOf(m).peekNextStartedActivity());

        // A message row starts MessageDetailActivity with that message's url, and the detail
        // screen loads exactly that url into its WebView.
        lv.performItemClick(row(lv, 1), 1, 1);
        Intent page = next(m, MessageDetailActivity.class);
        String url = page.getStringExtra("url");
        assertTrue(url, url.startsWith("http"));
        assertEquals(url, loaded(open(MessageDetailActivity.class, page)));
    }

    @Test
    public void messages_readStateKeptAfterRestart_emptyListShown() throws Exception {
        MainActivity m = main(BOSS);
        ListView lv = messages(m).findViewById(R.id.ListView);
        // Row 2 shows the unread icon, and clicking it switches to the read icon at once.
        assertEquals(R.drawable.icon_news_red, icon(lv, 2));
        lv.performItemClick(row(lv, 2), 2, 2);
        assertEquals(R.drawable.icon_news, icon(lv, 2));

        // On a new MainActivity row 2 is still shown as read while row 1 is still unread, so the
        // read state is kept for each message separately.
        ListView again = messages(open(MainActivity.class, new Intent())).findViewById(R.id.ListView);
        assertEquals(R.drawable.icon_news, icon(again, 2));
        assertEquals(R.drawable.icon_news_red, icon(again, 1));

        // 13800000006 has no messages, so the empty layout is shown and the list layout is gone.
        View empty = tab(main("13800000006"), R.id.tab_message, MessageFragement.class);
        until("empty layout", () -> empty.findViewById(R.id.layout_space).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.layout_list).getVisibility());
    }

    @Test
    public void userRows() throws Exception {
        tap(login(), R.id.ImageView_Save_Pwd);             // remember password ticked before login
        MainActivity m = main(BOSS);
        AccountKeeper.saveApplyMenuShow(m, "1");           // as the home tab's withdraw check leaves it
        View v = tab(m, R.id.tab_user, UserFragement.class);
        assertEquals("张三", ((TextView) v.findViewById(R.id.user_name)).getText().toString());

        // The history and refund rows open web pages that carry the merchant id 101 as shanghuid.
        click(v, R.id.layout_use_withdraw);
        assertEquals("http://history.massage-vendor.example/AppHistory/history.html?shanghuid=101",
                loaded(open(WebViewActivity.class, next(m, WebViewActivity.class))));
        click(v, R.id.manager_refund_text);
        assertEquals("http://history.massage-vendor.example/AppHistory/refund.html?shanghuid=101",
                loaded(open(ManageRefundActivity.class, next(m, ManageRefundActivity.class))));
        // About shows the app name and version, and the approve row opens the Wi-Fi instruction
        // screen.
        click(v, R.id.layout_about_us);
        AboutLuxconActivity about = open(AboutLuxconActivity.class, next(m, AboutLuxconActivity.class));
        assertEquals("按摩垫运营", ((TextView) about.findViewById(R.id.text_app_name)).getText().toString());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.text_version)).getText().toString());
        click(v, R.id.layout_about_approve);
        open(WifiInstructionActivity.class, next(m, WifiInstructionActivity.class));

        // The account screen shows name and merchant number, and its list holds one entry after
        // this single login. Clicking that entry starts LoginActivity with shanghuid 101.
        click(v, R.id.layout_use_manager);
        AccountInfoActivity acc = open(AccountInfoActivity.class, next(m, AccountInfoActivity.class));
        assertEquals("姓名：张三", ((TextView) acc.findViewById(R.id.account_name)).getText().toString());
        assertEquals("商户号：SH101", ((TextView) acc.findViewById(R.id.account_number)).getText().toString());
        ListView saved = acc.findViewById(R.id.account_list);
        assertEquals(1, saved.getCount());
        saved.performItemClick(row(saved, 0), 0, 0);
        Intent relogin = next(acc, LoginActivity.class);
        assertEquals("101", relogin.getStringExtra("shanghuid"));
        CommSpMgr.setRememberPwd(m, false);                // the account's own ticks count, not the last ones
        ImageView tick = open(LoginActivity.class, relogin).findViewById(R.id.ImageView_Save_Pwd);
        assertEquals(R.drawable.selected_selected_icon, shadowOf(tick.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingTheMainScreenBeforeItsRequestsEnd_crashesNothing() throws Exception {
        // READ_PHONE_STATE is granted before the withdraw button is tapped below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        login(BOSS, "123456", MainActivity.class);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TextView total = c.get().findViewById(R.id.loading_total_text);
        // The test waits for the home figures first, so the first requests have finished before
        // the later ones start.
        until("home figures", () -> total.getText().length() > 0);
        c.get().findViewById(R.id.btn_withdraw).performClick();       // the client check runs on a thread
        System.setProperty("massagemat.backend", "http://127.0.0.1:1");  // the next requests fail
        c.get().findViewById(R.id.tab_device).performClick();
        c.get().findViewById(R.id.tab_message).performClick();
        // The activity is destroyed while requests are still out. The sleep and the idle then
        // deliver their failures to the dead screen, and nothing may throw or start another
        // activity.
        c.pause().stop().destroy();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(c.get()).peekNextStartedActivity());
    }

    /**
     * Sorted so that two listings compare as equal strings whatever order the file system returns.
     */
    static String[] files(File dir) {
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void clearCache_asksThenEmptiesBothCacheFolders_historyRowHiddenWithoutFlag() throws Exception {
        MainActivity m = main(BOSS);
        View v = tab(m, R.id.tab_user, UserFragement.class);
        // With no apply-menu flag saved, the history row is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.layout_use_withdraw).getVisibility());
        // One file goes into each cache folder and one into a subfolder, so the later zero-length
        // listings show that nested files and the folder itself were removed.
        File in = m.getCacheDir(), ex = m.getExternalCacheDir();
        new File(in, "img").mkdirs();
        for (File f : new File[]{new File(in, "a.txt"), new File(in, "img/b.png"), new File(ex, "c.tmp")}) {
            try (FileOutputStream out = new FileOutputStream(f)) { out.write(1); }
        }
        String before = Arrays.toString(files(in)) + " " + Arrays.toString(files(ex));

        // Cancel leaves both listings exactly as they were. OK empties both folders and shows a
        // toast.
        click(v, R.id.layout_clear_cache);
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_msg_cancel).performClick();
        assertEquals(before, Arrays.toString(files(in)) + " " + Arrays.toString(files(ex)));

        click(v, R.id.layout_clear_cache);
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_msg_ok).performClick();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertEquals(0, files(in).length);
        assertEquals(0, files(ex).length);
    }
}
