/*
 * Robolectric tests over four areas: chart drawing and saving, the date-range picker, the side
 * menu rows, and the StringOperator and FileSystem helpers. Native graphics mode makes views draw
 * real pixels, so chart tests save the chart as a PNG and count pixels near the line or marker
 * colour. Picker tests start DataSelecteActivity for a result and read back start_time and
 * end_time joined by "~". The helper tests compare each call against literal expected values, with
 * error text returned through a one-slot String array. open and tap come statically from
 * LoginJobsTest.
 */
package com.brinera.massagemat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinera.massagemat.global.AppConfig;
import com.brinera.massagemat.protocol.ChartDetailData;
import com.brinera.massagemat.ui.function.ChartShowActivity;
import com.brinera.massagemat.ui.function.DataSelecteActivity;
import com.brinera.massagemat.ui.function.MyMarkerView;
import com.brinera.massagemat.ui.homepage.adapter.LeftMenuAdapter;
import com.brinera.massagemat.view.CalendarView;
import com.galromex.util.FileSystem;
import com.galromex.util.StringOperator;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import static com.brinera.massagemat.LoginJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The chart, the date range and the menu rows with the com.galromex.util calls behind them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartDateMenuTest {

    // ---- ChartShowActivity ----

    static ChartShowActivity chart(String json) {
        // The TypeToken keeps the list's element type, which erasure would otherwise hide from
        // Gson. Gson's fromJson also accepts the single-quoted, unquoted-key JSON used in POINTS.
        ArrayList<ChartDetailData> list = new Gson().fromJson(json, new TypeToken<ArrayList<ChartDetailData>>() {}.getType());
        // The parsed list goes to the chart screen under the "list_info" key.
        return open(ChartShowActivity.class, new Intent().putExtra("list_info", list));
    }

    /** Taps save and returns the new PNG of AppConfig.IMAGE_CACHE_PATH. */
    static Bitmap save(Activity a) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), AppConfig.IMAGE_CACHE_PATH);
        // The cache folder is emptied first, so the single file found after the tap is the one
        // this save wrote. The return value is ignored because the folder may not exist yet.
        FileSystem.deleteDirectory(dir.getPath(), new String[1]);
        tap(a, R.id.ImageView_save);
        File[] png = dir.listFiles();
        // Exactly one new file is expected, named with 14 digits and a .png suffix.
        assertEquals(1, png.length);
        assertTrue(png[0].getName().matches("\\d{14}\\.png"));
        byte[] bytes = java.nio.file.Files.readAllBytes(png[0].toPath());
        // The file is decoded back into a Bitmap so its pixels can be counted.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Pixels near a colour. */
    static int count(Bitmap b, int rgb) {
        // px receives every pixel row by row, with the bitmap width as the stride.
        int n = 0, px[] = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        for (int p : px) {
            int d = 0;
            // Shifts 0, 8 and 16 pick blue, green and red; alpha is ignored. Distances are summed,
            // so 0x6595EE against 0x6495ED differs by 1 + 0 + 1 = 2 and counts.
            for (int s = 0; s < 24; s += 8) d += Math.abs((p >> s & 255) - (rgb >> s & 255));
            // Under 12 in total, which admits slightly shaded line pixels but not unrelated
            // colours.
            if (d < 12) n++;
        }
        return n;
    }

    static final String POINTS = "[{point_x:'05-01',point_y:'120.5',type:'t1'},{point_x:'05-02',point_y:'80',type:'t1'},"
            + "{point_x:'05-03',point_y:'200',type:'t1'}]";

    @Test
    public void chartDrawsTheLineAndSavesPng() throws Exception {
        ChartShowActivity a = chart(POINTS);
        Bitmap png = save(a);
        View chart = a.findViewById(R.id.chart);
        // Equal widths show that the PNG is the chart view's own drawing, not the whole screen.
        assertEquals(chart.getWidth(), png.getWidth());
        // More than 50 matching pixels leaves room for anti-aliasing while still proving a line
        // was drawn.
        assertTrue(count(png, 0x6495ED) > 50);          // the line's colour
        assertEquals(0, count(png, 0xFF7043));           // no marker before a touch
    }

    @Test
    public void chart_touchShowsMarker_emptyListDrawsNoLine() throws Exception {
        ChartShowActivity a = chart(POINTS);
        View chart = a.findViewById(R.id.chart);
        long t = SystemClock.uptimeMillis();
        // A down then an up at the same spot, 2 pixels inside the right edge and 50 from the top,
        // so the chart treats it as a tap and highlights an entry.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, chart.getWidth() - 2, 50, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, chart.getWidth() - 2, 50, 0));
        assertTrue(count(save(a), 0xFF7043) > 50);      // the marker's background
        MyMarkerView mv = new MyMarkerView(a, R.layout.custom_marker_view);
        // Entry(200f, 2) is value 200 at x index 2. The marker prints the float value after the
        // currency sign, hence "200.0".
        mv.refreshContent(new Entry(200f, 2), 0);
        assertEquals("￥200.0", ((TextView) mv.findViewById(R.id.tvContent)).getText().toString());

        // An empty list and an intent with no list both still save a PNG, and neither has line
        // pixels.
        assertEquals(0, count(save(chart("[]")), 0x6495ED));
        assertEquals(0, count(save(open(ChartShowActivity.class, new Intent())), 0x6495ED));
    }

    // ---- DataSelecteActivity ----

    static String day(int offset) {
        // Calendar.add rolls over month and year ends, so offsets near a boundary still give real
        // dates.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static DataSelecteActivity picker() {
        // A bare caller starts the picker with request code 3, so the picker's setResult and
        // finish are recorded where result can read them.
        Activity caller = Robolectric.setupActivity(Activity.class);
        caller.startActivityForResult(new Intent(caller, DataSelecteActivity.class), 3);
        // The intent captured from the caller builds the real picker with whatever the caller put
        // in it.
        return open(DataSelecteActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent);
    }

    static String result(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        // A missing extra would print as "null", so the today preset's "day~" shows that its
        // end_time is an empty string.
        return r.getStringExtra("start_time") + "~" + r.getStringExtra("end_time");
    }

    static void tapDay(DataSelecteActivity a, int day) throws Exception {
        CalendarView c = a.findViewById(R.id.calendar);
        Calendar first = Calendar.getInstance();
        // The calendar's yyyy-MM value fixes the first day of the month on display.
        first.setTime(new SimpleDateFormat("yyyy-MM").parse(c.getYearAndmonth()));
        // Cells count from Sunday. If the 1st falls on a Wednesday (DAY_OF_WEEK 4), day 10 is cell
        // 3 + 9 = 12.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        // The grid is seven equal columns and seven equal rows, with row 0 above the dates. Cell
        // 12 sits at column 5, date row 1, so x is 5.5/7 of the width and y is 2.5/7 of the
        // height.
        float x = (cell % 7 + .5f) * c.getWidth() / 7, y = (cell / 7 + 1.5f) * c.getHeight() / 7;
        c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void weekPresetAndCalendarStart() throws Exception {
        DataSelecteActivity a = picker();
        tap(a, R.id.text_week);
        // The week preset starts six days before today and ends tomorrow, so it covers seven days
        // counting today.
        assertEquals(day(-6) + "~" + day(1), result(a));

        a = picker();
        TextView title = a.findViewById(R.id.tv_date);
        String month = day(0).substring(0, 7);
        // A yyyy-MM month turns into yyyy年MM月 in the title.
        assertEquals(month.replace("-", "年") + "月", title.getText().toString());
        tap(a, R.id.iv_pre);
        Calendar prev = Calendar.getInstance();
        prev.add(Calendar.MONTH, -1);
        String prevMonth = new SimpleDateFormat("yyyy-MM").format(prev.getTime());
        assertEquals(prevMonth.replace("-", "年") + "月", title.getText().toString());
        tapDay(a, 1);
        tap(a, R.id.btn_ok);
        // Only a start was tapped, so the end stays at its preset of tomorrow.
        assertEquals(prevMonth + "-01~" + day(1), result(a));
    }

    @Test
    public void datePresets_andRefusedRanges() throws Exception {
        DataSelecteActivity a = picker();
        tap(a, R.id.text_today);
        assertEquals(day(0) + "~", result(a));
        a = picker();
        tap(a, R.id.text_month);
        // The month preset starts 29 days back, 30 days counting today, and again ends tomorrow.
        assertEquals(day(-29) + "~" + day(1), result(a));

        a = picker();                                     // a start after the end
        tap(a, R.id.iv_next);
        // Two months ahead puts the tapped start after the preset end, which triggers the first
        // refusal.
        tap(a, R.id.iv_next);
        tapDay(a, 10);
        tap(a, R.id.btn_ok);
        assertEquals("结束时间必须晚于开始时间！", ShadowToast.getTextOfLatestToast());
        // A refusal only shows a toast; the picker stays open for another try.
        assertFalse(a.isFinishing());
        tap(a, R.id.iv_pre);
        // Back to the current month, whose 1st lies before the end, so only the blanked end can be
        // refused next.
        tap(a, R.id.iv_pre);
        tapDay(a, 1);
        // The end date is a static field, which lets the test clear it directly.
        DataSelecteActivity.mDataEndTime = "";           // no end date
        tap(a, R.id.btn_ok);
        assertEquals("开始结束时间不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    // ---- LeftMenuAdapter and com.galromex.util ----

    @Test
    public void menuRowsAndUtilCalls() throws Exception {
        // The adapter needs only a Context; a ListView serves as the parent that getView is given.
        LeftMenuAdapter menu = new LeftMenuAdapter(RuntimeEnvironment.getApplication());
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        String[] names = {"账户管理", "报警设置", "清除缓存", "版本更新", "关于我们", "退出登录"};
        int[] icons = {R.drawable.master_manage_icon, R.drawable.warm_setting_icon, R.drawable.clear_cache_icon,
                R.drawable.update_version_icon, R.drawable.about_us_icon, R.drawable.cancelled_icon};
        assertEquals(6, menu.getCount());
        View row = null;
        for (int i = 0; i < 6; i++) {
            // From the second call on, the previous row goes in as convertView.
            View v = menu.getView(i, row, parent);
            assertTrue(row == null || v == row);         // a recycled row is reused
            row = v;
            assertEquals(names[i], ((TextView) v.findViewById(R.id.TextView_Main_Menu_Name)).getText().toString());
            ImageView icon = v.findViewById(R.id.ImageView_Main_Menu_Icon);
            // getCreatedFromResId reports the resource each drawable was loaded from, so icons are
            // checked by id rather than by pixels.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        assertArrayEquals(new String[]{"a", "b", "c"}, StringOperator.split("a,b,c", ","));
        assertEquals("x-y-z", StringOperator.replace("x.y.z", ".", "-"));
        // find counts occurrences: "o" appears 3 times in "foo bo".
        assertEquals(3, StringOperator.find("o", "foo bo"));
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // err is the one-slot array each FileSystem call fills with a message when it fails.
        String src = dir + "/a.txt", err[] = new String[1];
        assertTrue(FileSystem.saveFile(src, "hello".getBytes("UTF-8"), -1, err));
        assertTrue(FileSystem.copyFile(src, dir + "/b.txt", false, err));
        // Reading the copy back checks that the bytes survived the copy.
        assertEquals("hello", new String(FileSystem.readFile(dir + "/b.txt", err), "UTF-8"));
        assertTrue(FileSystem.deleteFile(src, err));
        assertFalse(FileSystem.isFileExist(src));
    }

    @Test
    public void stringOperator_casesOfItsComments() {
        // Every "ni" is replaced, including the one after the space.
        assertEquals("--hao，ma -- hao，hello，中国", StringOperator.replace("nihao，ma ni hao，hello，中国", "ni", "--"));
        // Matching runs left to right without overlap: "aa" at index 0 becomes "b" and the last
        // "a" is kept.
        assertEquals("ba", StringOperator.replace("aaa", "aa", "b"));
        // An empty search string gives null rather than the input.
        assertNull(StringOperator.replace("abc", "", "x"));
        // Overlapping matches count: "aa" starts at both index 0 and index 1 of "aaa".
        assertEquals(2, StringOperator.find("aa", "aaa"));
        assertEquals(-1, StringOperator.find("", "aaa"));
        assertEquals(-1, StringOperator.find("a", null));
        // Two characters measure 4, so the CJK character weighs more than the letter; null
        // measures -1.
        assertEquals(4, StringOperator.getLength("中a"));
        assertEquals(-1, StringOperator.getLength(null));
        assertArrayEquals(new String[]{"a|b", "c"}, StringOperator.split("a|b,c", null));   // comma first
        // An empty separator splits on "|" when the string holds no comma. When no separator
        // character is found, as for "abc", the result is null.
        assertArrayEquals(new String[]{"a", "b"}, StringOperator.split("a|b", ""));
        assertNull(StringOperator.split("abc", null));
        assertArrayEquals(new String[]{"a", "b"}, StringOperator.split(",a,b", ","));        // one leading separator
        // Multi-character separators work.
        assertArrayEquals(new String[]{"x", "y"}, StringOperator.split("x::y", "::"));
        assertArrayEquals(new String[]{"a", "", "b"}, StringOperator.split("a,,b", ","));    // an empty field
        // "::::" gives one empty field, because matches are taken back to back without overlap.
        assertArrayEquals(new String[]{"x", "", "y"}, StringOperator.split("x::::y", "::"));
        assertArrayEquals(new String[]{"a", "b"}, StringOperator.split("a,b,", ","));        // a trailing separator
    }

    @Test
    public void fileSystem_copyAndDelete() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fs");
        String[] err = new String[1];
        byte[] data = new byte[2500];                        // 1024 + 1024 + 452
        // The bytes cycle through 0 to 255 with wrapping, so a copy with shuffled or lost
        // 1024-byte chunks fails the comparison.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        new File(root, "src/sub").mkdirs();
        new File(root, "out").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "src/sub/a.bin"))) { out.write(data); }
        String a = root + "/src/sub/a.bin";

        assertTrue(FileSystem.copyFile(a, root + "/out", false, err));             // into a folder: its name
        assertArrayEquals(data, FileSystem.readFile(root + "/out/a.bin", err));
        // Without the overwrite flag, an existing target is refused and err[0] names it.
        assertFalse(FileSystem.copyFile(a, root + "/out/a.bin", false, err));
        assertEquals("目标文件[" + root + "/out/a.bin]已经存在", err[0]);
        assertTrue(FileSystem.copyFile(a, root + "/out/a.bin", true, err));
        // getFileSize reports bytes, and the overwrite left all 2500 in place.
        assertEquals(2500, FileSystem.getFileSize(root + "/out/a.bin"));
        // A missing source is refused even with overwrite on.
        assertFalse(FileSystem.copyFile(root + "/none", root + "/out", true, err));
        assertEquals("源文件[" + root + "/none]不存在", err[0]);

        // copyDirectory creates the missing copy/deep chain and copies the sub folder beneath it.
        assertTrue(FileSystem.copyDirectory(root + "/src", root + "/copy/deep", false, err));
        assertArrayEquals(data, FileSystem.readFile(root + "/copy/deep/sub/a.bin", err));

        // deleteFile refuses a folder. deleteDirectory then removes src and everything under it,
        // and the copy elsewhere is untouched.
        assertFalse(FileSystem.deleteFile(root + "/src", err));
        assertEquals("文件[" + root + "/src]不是文件", err[0]);
        assertTrue(FileSystem.deleteDirectory(root + "/src", err));
        assertFalse(new File(root, "src").exists());
        assertTrue(new File(root, "copy/deep/sub/a.bin").exists());

        File rel = new File("fs-rel");                       // one name, relative to the working folder
        // A relative one-segment path is created under the working folder; the test removes it
        // afterwards.
        assertTrue(FileSystem.createDirectory(rel.getPath(), false, err));
        assertTrue(rel.isDirectory());
        assertTrue(rel.delete());
        assertFalse(FileSystem.deleteFile("/proc/self/status", err));   // the OS refuses, even to root
    }
}
