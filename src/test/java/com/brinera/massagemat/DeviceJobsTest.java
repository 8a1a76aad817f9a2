/*
 * Each test logs in against the local BackendServer, then drives screens and waits for background
 * replies with waitFor. waitFor idles the main looper until a condition holds. When a screen
 * starts another, next checks the intent and builds that activity from it. Scanner results are
 * delivered by hand with receiveResult. The tests cover the devices tab, adding a host and its
 * slaves, the area picker's storage-permission paths, and the pinyin merchant store. Every test
 * starts from a reset backend.
 */
package com.brinera.massagemat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinera.massagemat.backend.BackendServer;
import com.brinera.massagemat.protocol.MerchantInfo;
import com.brinera.massagemat.ui.function.ManagerModelActivity;
import com.brinera.massagemat.ui.function.ScanActivity;
import com.brinera.massagemat.ui.function.device.PyAddFromActivity;
import com.brinera.massagemat.ui.function.device.PyAddHostActivity;
import com.brinera.massagemat.ui.function.device.PyAreaSelectActivity;
import com.brinera.massagemat.ui.function.search.DatabaseAdapter;
import com.brinera.massagemat.ui.function.search.PinYin;
import com.brinera.massagemat.ui.homepage.LoginActivity;
import com.brinera.massagemat.ui.homepage.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The device list, adding a host and its slaves, and the merchant search store. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * The nine MACs the reset backend serves, in the order the device list must show them.
     */
    private static final List<String> SEED = Arrays.asList("A0B1C2000101", "A0B1C2000102", "A0B1C2000103",
            "A0B1C2000104", "A0B1C2000105", "A0B1C2000201", "A0B1C2000301", "A0B1C2000401", "A0B1C2000402");

    @Before
    public void setUp() {
        // Starts and resets the backend before every test, so each test begins with the SEED
        // devices whatever earlier tests added.
        BackendServer.start().reset();
    }

    @Test
    public void deviceListShowsNumberedRowsAndRefreshes() throws Exception {
        RecyclerView list = deviceTab(login().get());
        // Rows read number|mac|driver|merchant and are numbered from 1, so the ninth row starts
        // with "9".
        assertEquals("1|A0B1C2000101|主司机：李司机|张三", rows(list).get(0));
        assertTrue(rows(list).get(8).startsWith("9|A0B1C2000402|"));
        assertEquals(SEED, macs(list));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        RecyclerView.Adapter<?> before = list.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // A replaced adapter and a stopped spinner together mark the reload as done.
        waitFor(() -> list.getAdapter() != before && !swipe.isRefreshing());
        assertEquals(SEED, macs(list));
    }

    @Test
    public void addHostScannedAndSlavesFromTheDevicesTab() throws Exception {
        ActivityController<MainActivity> main = login();
        RecyclerView list = deviceTab(main.get());
        // Storage permission is granted first, so the area screen keeps its search bar.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView earlier = Robolectric.buildActivity(PyAreaSelectActivity.class).setup().get().findViewById(R.id.ListView_area);
        waitFor(() -> earlier.getCount() == 4);                                 // an earlier visit stored the areas
        main.get().findViewById(R.id.btn_add).performClick();
        // next checks that the add button started the area screen and builds it from that intent.
        PyAreaSelectActivity areas = next(main.get(), PyAreaSelectActivity.class);
        ListView areaList = areas.findViewById(R.id.ListView_area);
        waitFor(() -> areaList.getCount() == 4);
        assertEquals("选择SH101放置位置", text(areas, R.id.area_text));
        ((EditText) areas.findViewById(R.id.EditText_find)).setText("bjcy");  // 北京朝阳大悦城
        ListView found = areas.findViewById(R.id.auto_list);
        assertEquals(1, found.getCount());                                      // stored once, not once per visit
        // With a null view, position 0 selects the only suggestion.
        found.performItemClick(null, 0, 0);
        // Choosing a suggestion hides the suggestion list and loads that area's groups.
        assertEquals(View.GONE, found.getVisibility());
        ListView groups = areas.findViewById(R.id.ListView_group);
        waitFor(() -> groups.getCount() == 2);
        assertEquals("北京朝阳大悦城", text(areas, R.id.group_text));
        groups.performItemClick(null, 0, 0);                               // A区
        PyAddHostActivity host = next(areas, PyAddHostActivity.class);

        // The MAC icon starts the scanner. Camera permission is granted before the scanner is
        // built so it can open its camera.
        host.findViewById(R.id.img_mac).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = next(host, ScanActivity.class);
        // The scanner's camera is private and is read by reflection so a preview frame can be fed
        // to it.
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        // The QR text is a link whose id parameter holds the MAC.
        shadowOf(camera).invokePreviewCallback(qrFrame(camera, "http://qr.example/dev?id=B0C1D2000001"));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // Separately built activities do not exchange results here, so the scanner's result intent
        // is handed to the host screen by hand.
        shadowOf(host).receiveResult(new Intent(host, ScanActivity.class), Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        // Only the MAC taken from the link's id reaches the field.
        assertEquals("B0C1D2000001", text(host, R.id.et_mac));
        // The address is filled asynchronously from the chosen area and group names joined
        // together.
        waitFor(() -> text(host, R.id.et_addr).equals("北京朝阳大悦城A区"));
        // Index 2 is the third of the three offered models.
        pickModel(host, 2);
        assertEquals("排椅S3", text(host, R.id.et_num));
        host.findViewById(R.id.Button_ok).performClick();
        // Confirming goes through the backend, so the next screen starts only after its reply.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        PyAddFromActivity from = next(host, PyAddFromActivity.class);

        ListView slaves = from.findViewById(R.id.ListView);
        waitFor(() -> from.findViewById(R.id.layout_list).getVisibility() == View.VISIBLE);
        // Advancing the main looper clock by two seconds runs the timed fetch of slaves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));            // first poll
        waitFor(() -> slaves.getCount() == 3);
        assertTrue(from.findViewById(R.id.Button_sd).isEnabled());
        from.findViewById(R.id.Button_sd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comm_edit_text)).setText("B0C1D2000031");
        // The typed MAC joins the list at once: three found plus one typed gives 4.
        dialog.findViewById(R.id.comm_edit_ok).performClick();
        assertEquals(4, slaves.getCount());
        // Select all ticks the four rows; the click below unticks the third row, leaving three
        // slaves to add.
        from.findViewById(R.id.TextView_selectall).performClick();
        slaves.getAdapter().getView(2, null, slaves).performClick();             // untick B0C1D2000013
        from.findViewById(R.id.Button_ok).performClick();
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        ManagerModelActivity manager = next(from, ManagerModelActivity.class);
        // The expected order is SEED, then the host, then the ticked slaves 011 and 012, then the
        // typed 031.
        List<String> added = new ArrayList<>(SEED);
        added.addAll(Arrays.asList("B0C1D2000001", "B0C1D2000011", "B0C1D2000012", "B0C1D2000031"));
        RecyclerView newList = manager.findViewById(R.id.id_recyclerlist);
        waitFor(() -> newList.getAdapter() != null);
        assertEquals(added, macs(newList));
        ((Toolbar) manager.findViewById(R.id.Toolbar)).getChildAt(0).performClick();     // back arrow
        assertTrue(manager.isFinishing());

        RecyclerView.Adapter<?> before = list.getAdapter();
        // Pausing and resuming MainActivity makes the devices tab load its list again.
        main.pause().resume();                                                   // back on the devices tab
        waitFor(() -> list.getAdapter() != before);
        assertEquals(added, macs(list));
    }

    @Test
    public void hostRefusalsAndScannerRules() throws Exception {
        login();
        PyAddHostActivity host = Robolectric.buildActivity(PyAddHostActivity.class).setup().get();
        // The checks run in order: MAC, then model, then address, each with its own toast.
        host.findViewById(R.id.Button_ok).performClick();
        assertEquals("请输入设备MAC地址", ShadowToast.getTextOfLatestToast());
        ((EditText) host.findViewById(R.id.et_mac)).setText("A0B1");
        host.findViewById(R.id.Button_ok).performClick();
        assertEquals("请选择设备型号", ShadowToast.getTextOfLatestToast());
        pickModel(host, 0);
        host.findViewById(R.id.Button_ok).performClick();
        assertEquals("请输入正常的放置地址", ShadowToast.getTextOfLatestToast());
        ((EditText) host.findViewById(R.id.et_mac)).setText("A0B1C2000101");   // a single chair
        // A full MAC typed into the field triggers a lookup. A seeded single chair is refused with
        // a toast, and the address stays empty.
        waitFor(() -> "此设备不是排椅主机，请重新输入正确MAC!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(host, R.id.et_addr));
        host.findViewById(R.id.img_mac).performClick();
        // A four-character scan result is used whole, with no link parsing.
        shadowOf(host).receiveResult(new Intent(host, ScanActivity.class), Activity.RESULT_OK, new Intent().putExtra("mac", "B0C1"));
        assertEquals("B0C1", text(host, R.id.et_mac));                        // a short code is taken whole
        host.findViewById(R.id.img_mac).performClick();
        // A result without a "mac" extra leaves the field as it was.
        shadowOf(host).receiveResult(new Intent(host, ScanActivity.class), Activity.RESULT_OK, new Intent());
        assertEquals("B0C1", text(host, R.id.et_mac));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        shadowOf(camera).invokePreviewCallback(qrFrame(camera, null));          // no code: keep scanning
        assertFalse(scan.isFinishing());
        // A bare MAC in the code finishes the scanner, with the MAC returned under "mac".
        shadowOf(camera).invokePreviewCallback(qrFrame(camera, "A0B1C2000101"));
        assertEquals("A0B1C2000101", shadowOf(scan).getResultIntent().getStringExtra("mac"));
    }

    @Test
    public void storageDeniedStillListsAreasWithoutSearch() throws Exception {
        login();
        ActivityController<PyAreaSelectActivity> c = Robolectric.buildActivity(PyAreaSelectActivity.class).setup();
        PyAreaSelectActivity areas = c.get();
        // Built without storage permission, the screen requests one.
        assertNotNull(shadowOf(areas).getLastRequestedPermission());
        // The denial is delivered directly with request code 153.
        areas.onRequestPermissionsResult(153, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("需要访问“外部存储器”，请到 “应用信息 -> 权限” 中授予！", ((TextView) dialog.findViewById(R.id.comm_msg_text)).getText().toString());
        // Cancelling the dialog keeps the screen open: areas still load, but the search bar stays
        // hidden.
        dialog.findViewById(R.id.comm_msg_cancel).performClick();
        ListView areaList = areas.findViewById(R.id.ListView_area);
        waitFor(() -> areaList.getCount() == 4);
        assertEquals(View.GONE, areas.findViewById(R.id.search_layout).getVisibility());

        c = Robolectric.buildActivity(PyAreaSelectActivity.class).setup();      // or off to the settings
        c.get().onRequestPermissionsResult(153, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The dialog's OK button opens the app's details settings page.
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_msg_ok).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Coming back from settings runs restart and resume, which pick up the newly granted
        // permission and show search.
        c.pause().stop().restart().resume();                                     // back from the settings
        ListView granted = c.get().findViewById(R.id.ListView_area);
        waitFor(() -> granted.getCount() == 4);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.search_layout).getVisibility());
    }

    @Test
    public void pinyinSearchFindsLettersInOrderWithAnythingBetween() {
        // Output is toneless lowercase pinyin, with syllables joined without spaces.
        assertEquals("beijingchaoyangdayuecheng", PinYin.getPinYin("北京朝阳大悦城"));
        // ü is written as v; spaces and ASCII pass through, and letters are lowercased.
        assertEquals("lvse a1", PinYin.getPinYin("绿色 A1"));
        DatabaseAdapter db = DatabaseAdapter.getIntance(RuntimeEnvironment.getApplication());
        // The store is cleared first so rows left by other tests cannot match.
        db.deleteAll();
        db.inserInfo(Arrays.asList(merchant("朝阳分店", "102"), merchant("海淀分店", "103"), merchant("赵四", "104")));
        // Letters only need to appear in order, so "fd" matches both names ending in 分店.
        assertEquals("[102, 103]", ids(db.queryInfo(PinYin.getPinYin("fd"))));
        assertEquals("[103]", ids(db.queryInfo(PinYin.getPinYin("hdfd"))));
        // A Chinese query is converted first; "chao" appears in order only in merchant 102's
        // pinyin.
        assertEquals("[102]", ids(db.queryInfo(PinYin.getPinYin("朝"))));
        // Upper-case letters are lowercased, so "ZS" finds only merchant 104.
        assertEquals("[104]", ids(db.queryInfo(PinYin.getPinYin("ZS"))));
        assertEquals("[]", ids(db.queryInfo(PinYin.getPinYin("dh"))));           // out of order
        // A query that is already pinyin is passed as it is; the row keeps the pId and level it
        // was inserted with.
        MerchantInfo row = db.queryInfo("zhaosi").get(0);
        assertEquals("赵四|102|4", row.getShanghuName() + "|" + row.getpId() + "|" + row.getmLevel());
        db.deleteAll();
        assertEquals("[]", ids(db.queryInfo("f")));
    }

    // ---- helpers ----

    private static MerchantInfo merchant(String name, String id) {
        MerchantInfo m = new MerchantInfo();
        m.setShanghuName(name);
        m.setShanghuId(id);
        // Only 104 is a sub-merchant, with parent 102 and level 4; the other two sit under 101 at
        // level 3.
        boolean sub = id.equals("104");
        m.setpId(sub ? "102" : "101");
        m.setmLevel(sub ? "4" : "3");
        return m;
    }

    private static String ids(List<MerchantInfo> list) {
        List<String> ids = new ArrayList<>();
        for (MerchantInfo m : list) ids.add(m.getShanghuId());
        // Sorted so the comparison ignores the order the store returns rows in.
        Collections.sort(ids);
        return ids.toString();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // A 10-second limit, checked after each failed round.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            // The failure message carries the latest toast, which shows any refusal the screen
            // reported.
            if (System.currentTimeMillis() > end) fail("timed out; last toast " + ShadowToast.getTextOfLatestToast());
            // Sleeping lets background threads deliver their replies, and idling the main looper
            // then runs the callbacks they posted.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the started activity is of another class.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built from the same intent so its extras arrive.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ActivityController<MainActivity> login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.EditText_Mobile)).setText("13800000001");
        ((EditText) login.findViewById(R.id.EditText_Login_Pwd)).setText("123456");
        login.findViewById(R.id.Button_Login).performClick();
        // Login goes through the backend; the started intent appears only after a successful
        // reply.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // MainActivity is built from the intent login started, so it gets the extras login put in
        // it.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    private static RecyclerView deviceTab(MainActivity main) throws Exception {
        main.findViewById(R.id.tab_device).performClick();
        RecyclerView list = main.findViewById(R.id.id_recyclerlist);
        // The tab loads its list in the background; the adapter appears once the reply is in.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Binds every row the way the list does: "number|mac|driver|merchant". */
    private static List<String> rows(RecyclerView list) {
        // The cast lets the helper create and bind holders through the adapter's own generic
        // methods.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder for each position with view type 0, so the result depends only on the
            // adapter's data, not on what is on screen.
            RecyclerView.ViewHolder h = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(h, i);
            View v = h.itemView;
            rows.add(((TextView) v.findViewById(R.id.id_item_equipmentlist_btn)).getText() + "|"
                    + ((TextView) v.findViewById(R.id.id_item_equipmentlist_mac)).getText() + "|"
                    + ((TextView) v.findViewById(R.id.id_item_equipmentlist_name)).getText() + "|"
                    + ((TextView) v.findViewById(R.id.id_item_equipmentlist_company)).getText());
        }
        return rows;
    }

    private static List<String> macs(RecyclerView list) {
        List<String> macs = new ArrayList<>();
        // Field 1 of each row string is the MAC.
        for (String row : rows(list)) macs.add(row.split("\\|")[1]);
        return macs;
    }

    private static void pickModel(PyAddHostActivity host, int index) throws Exception {
        host.findViewById(R.id.img_num).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The model choices open in a popup window that may appear only after a reply, so the
        // helper waits for it to show.
        waitFor(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
        ListView models = app.getLatestPopupWindow().getContentView().findViewById(R.id.comm_pop_list);
        assertEquals(3, models.getCount());
        models.performItemClick(null, index, index);
    }

    /** An NV21 preview frame of the camera's preview size holding a QR code of text (none when null). */
    private static byte[] qrFrame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luminance plane and then a half-size interleaved chroma plane,
        // 1.5 bytes per pixel: 640 by 480 takes 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luminance 255 is white. This fill also covers the chroma region, which is overwritten
        // below.
        Arrays.fill(frame, (byte) 255);
        if (text != null) {
            int side = Math.min(size.width, size.height);
            // The code fills a square the size of the shorter side, drawn in the frame's top-left
            // corner.
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++)
                for (int x = 0; x < side; x++)
                    if (qr.get(x, y)) frame[y * size.width + x] = 0;
        }
        // 128 in both chroma channels means no colour, leaving a grey-scale image.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        return frame;
    }
}
