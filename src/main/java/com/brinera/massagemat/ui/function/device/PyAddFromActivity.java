/*
 * Adds slave devices under a host device whose details arrive as the "DevHostInfo" intent extra.
 * On creation it asks the join-net server for permission; if the answer is code "10000" it shows
 * the candidate list, enables manual entry and starts polling every 2 s for reported MAC
 * addresses. Polled, manual and select-all changes all edit one shared list of CommPopData items,
 * which is pushed to Add4GDevAdapter after each change. Button_ok joins the selected MACs with
 * commas and posts them, signed, to the stack server, moving to ManagerModelActivity on code "0".
 * onDestroy stops the polling and the timer.
 */
package com.brinera.massagemat.ui.function.device;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brinera.massagemat.R;
import com.brinera.massagemat.api.AccountKeeper;
import com.brinera.massagemat.protocol.DevHostInfo;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.ui.commdialog.ClickedInterface;
import com.brinera.massagemat.ui.commdialog.CommEditDialog;
import com.brinera.massagemat.ui.commdialog.CommPopData;
import com.brinera.massagemat.ui.commdialog.TimeCount;
import com.brinera.massagemat.ui.function.ManagerModelActivity;
import com.brinera.massagemat.ui.function.adpater.Add4GDevAdapter;
import com.brinera.massagemat.utils.CommUtils;
import com.brinera.massagemat.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PyAddFromActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created during construction on the main thread, so the polling runnable and its reposts run
     * on the UI thread and may touch views and the shared list directly.
     */
    private Handler handler = new Handler();
    private ListView mListView;
    private Add4GDevAdapter mAdd4GDevAdapter;
    private DevHostInfo mDevHostInfo;
    /**
     * Each item's name is a MAC address and its select flag marks it for submission; names are
     * kept unique by the duplicate checks in manual entry and in polling.
     */
    private List<CommPopData> mCongMacItemList = new ArrayList<>();
    /**
     * Shared by the submit and search callbacks: each success or failure dismisses and nulls it,
     * so the next submit builds a fresh one.
     */
    private Dialog mProgressDialog;

    private RelativeLayout mDevListLayout;
    private Button mZdBtn;
    private Button mSdBtn;
    private TimeCount mTimeCount;
    /**
     * When true, Button_ok first shows a password dialog before submitting; nothing in this class
     * sets it.
     */
    private boolean isYYPsw = false;
    /**
     * Poll counter for the runnable: 0 means no polling chain is running, and Button_zd only acts
     * while it is 0.
     */
    int mCheckDevIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_4gdev);
        mCheckDevIndex = 0;
        // Every request method reads the MAC, type, group and seat from this object, so the
        // activity expects the extra to be present.
        mDevHostInfo = (DevHostInfo) getIntent().getSerializableExtra("DevHostInfo");
        initView();
        // Both buttons stay disabled and the list hidden until this permission call returns code
        // "10000".
        requestDevinNet();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.Button_ok).setOnClickListener(this);
        findViewById(R.id.TextView_selectall).setOnClickListener(this);

        mZdBtn = (Button) findViewById(R.id.Button_zd);
        mZdBtn.setOnClickListener(this);
        mZdBtn.setEnabled(false);
        mSdBtn = (Button) findViewById(R.id.Button_sd);
        mSdBtn.setOnClickListener(this);
        mSdBtn.setEnabled(false);

        // A 60 s countdown ticking every second, tied to the auto-search button with its label; it
        // is started both on permission success and on each manual auto-search.
        mTimeCount = new TimeCount(60 * 1000, 1000, mZdBtn, "自动搜索设备");
        mDevListLayout = (RelativeLayout) findViewById(R.id.layout_list);
        // Made visible on permission success or when a MAC is added by hand.
        mDevListLayout.setVisibility(View.GONE);

        mListView = (ListView) findViewById(R.id.ListView);
        mAdd4GDevAdapter = new Add4GDevAdapter(this);
        mListView.setAdapter(mAdd4GDevAdapter);
        mAdd4GDevAdapter.setClickedInterface(new ClickedInterface() {
            @Override
            public void onClicked(Object obj) {
                // The adapter passes the row position as a boxed Integer; tapping a row flips only
                // that item's select flag and redraws.
                int pos = (int) obj;
                if (mCongMacItemList.get(pos).isSelect()) {
                    mCongMacItemList.get(pos).setSelect(false);
                } else {
                    mCongMacItemList.get(pos).setSelect(true);
                }
                mAdd4GDevAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Button_zd) {
            // Runs a single search only when no polling chain is active, so a tap cannot overlap
            // the 2 s polling.
            if (mCheckDevIndex == 0) {
                mTimeCount.start();
                autoSearchDev();
            }
        } else if (v.getId() == R.id.Button_sd) {
            CommEditDialog commEditDialog = new CommEditDialog(this);
            commEditDialog.setTitle("手动添加从机");
            commEditDialog.setHint("请输入MAC地址");
            commEditDialog.setEyeImage(true);
            commEditDialog.setOnEditListener(new CommEditDialog.OnSaveContentListener() {
                @Override
                public void onSave(String content) {
                    // A MAC already in the list is dropped silently: the dialog closes and nothing
                    // changes.
                    for (int j = 0; j < mCongMacItemList.size(); j++) {
                        if (content.equals(mCongMacItemList.get(j).getName())) {
                            return;
                        }
                    }

                    CommPopData item = new CommPopData();
                    item.setName(content);
                    // Hand-entered MACs start selected, unlike polled ones, which keep
                    // CommPopData's default flag.
                    item.setSelect(true);
                    mDevListLayout.setVisibility(View.VISIBLE);
                    mCongMacItemList.add(item);
                    mAdd4GDevAdapter.setListData(mCongMacItemList);
                }
            });
            commEditDialog.show();
        } else if (v.getId() == R.id.TextView_selectall) {
            // Only sets flags; there is no matching deselect-all.
            for (int j = 0; j < mCongMacItemList.size(); j++) {
                mCongMacItemList.get(j).setSelect(true);
            }
            mAdd4GDevAdapter.setListData(mCongMacItemList);
        } else if (v.getId() == R.id.Button_ok) {
            if (isYYPsw) {
                final CommEditDialog pswDialog = new CommEditDialog(this);
                pswDialog.setTitle("运营密码");
                pswDialog.setHint("请输入运营密码");
                pswDialog.setTransformationMethod();
                pswDialog.setOnEditListener(new CommEditDialog.OnSaveContentListener() {
                    @Override
                    public void onSave(String content) {
                        // The text entered in the password dialog is not passed on; saving it only
                        // triggers the submission.
                        jionnetAllDev();
                    }
                });
                pswDialog.show();
            } else {
                jionnetAllDev();
            }
        }
    }

    /**
     * Builds a signed POST that binds the selected slave MACs to the host, using its merchant,
     * MAC, type, group and seat.
     */
    private void jionnetAllDev() {
        String submacList = "";
        for (int j = 0; j < mCongMacItemList.size(); j++) {
            if (mCongMacItemList.get(j).isSelect()) {
                // Builds a trailing comma, for example selected "A" and "B" give "A,B,", which the
                // substring below trims to "A,B".
                submacList = submacList + mCongMacItemList.get(j).getName() + ",";
            }
        }
        // Nothing selected: no trailing comma to strip and nothing to submit
        if (submacList.isEmpty()) {
            return;
        }
        long time = System.currentTimeMillis();
        String strTime = String.valueOf(time);
        // Mirror of the posted fields, used only to compute the sign; when a field is added or
        // changed in params, the same key and value must go here or the sign will not match what
        // is sent.
        Map tempparams = new HashMap();
        tempparams.put("chair.shanghuid", AccountKeeper.getShanghuId(this));
        tempparams.put("chair.macaddr", mDevHostInfo.getMac());
        tempparams.put("chair.xinghaoid", mDevHostInfo.getTypeid());
        tempparams.put("stack.area_id", mDevHostInfo.getTypeid());
        tempparams.put("stack.group_id", mDevHostInfo.getGroupid());
        tempparams.put("stack.fid", submacList.substring(0, (submacList.length() - 1)));
        tempparams.put("stack.seat", mDevHostInfo.getSeatid());
        // Stored as an Integer here but posted as the string "3" below; the sign is computed from
        // this map.
        tempparams.put("stack.flag", 3);
        tempparams.put("timestamp", strTime);
        tempparams.put("appKey", CommUtils.APP_PY_KEY);
        AjaxParams params = new AjaxParams();
        params.put("chair.shanghuid", AccountKeeper.getShanghuId(this));
        params.put("chair.macaddr", mDevHostInfo.getMac());
        params.put("chair.xinghaoid", mDevHostInfo.getTypeid());
        params.put("stack.area_id", mDevHostInfo.getTypeid());
        params.put("stack.group_id", mDevHostInfo.getGroupid());
        params.put("stack.fid", submacList.substring(0, (submacList.length() - 1)));
        params.put("stack.seat", mDevHostInfo.getSeatid());
        params.put("stack.flag", "3");
        params.put("timestamp", strTime);
        params.put("appKey", CommUtils.APP_PY_KEY);
        params.put("sign", CommUtils.getAreaHMAC(tempparams));
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60000);
        fh.post("http://stack.example:8080/CommonWebProject/bus_asy_stackChairArea.action", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog is built on first use; if an earlier one is still held, it is shown
                // again.
                if (mProgressDialog == null) {
                    mProgressDialog = UiUtils.buildProgressDialog(PyAddFromActivity.this, null, getString(R.string.loading_data));
                } else {
                    mProgressDialog.show();
                }
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                try {
                    JSONObject result = new JSONObject(json);
                    // Code "0" means the binding succeeded: go to ManagerModelActivity and close
                    // this screen; any other code is handed to loadMsgToast with its message.
                    if (result.getString("code").equals("0")) {
                        Intent intent = new Intent(PyAddFromActivity.this, ManagerModelActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        loadMsgToast(result.getString("code"), result.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or lacks "code" or "msg", is treated as a failed
                    // add.
                    Toast.makeText(PyAddFromActivity.this, R.string.add_device_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // A network or HTTP failure only shows a retry toast; the list and selections are
                // kept, so the user can press OK again.
                Toast.makeText(PyAddFromActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
            }
        });

    }

    // Polls for reported devices every 2 s, at most 30 times
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Counts up before searching: first run at 2 s sets 1, and after the 30th search
                // the count reaches 30, so no repost follows and the counter resets.
                mCheckDevIndex++;
                autoSearchDev();
                if (mCheckDevIndex < 30) {
                    handler.postDelayed(this, 2000);
                } else {
                    // Resetting to 0 lets Button_zd start a manual search again.
                    mCheckDevIndex = 0;
                }
            } catch (Exception e) {
                // An exception before the repost ends the chain with mCheckDevIndex still nonzero.
                e.printStackTrace();
            }
        }
    };

    /**
     * Asks the join-net server which devices have reported for the host MAC and merges any new
     * MACs into the list; called by Button_zd and by each polling tick.
     */
    private void autoSearchDev() {
        long time = System.currentTimeMillis();
        String strTime = String.valueOf(time);
        Map tempparams = new HashMap();
        tempparams.put("token", AccountKeeper.getToken(this));
        tempparams.put("macaddr", mDevHostInfo.getMac());
        tempparams.put("appkey", CommUtils.APP_PY_KEY);
        tempparams.put("v", "1.0");
        tempparams.put("timestamp", strTime);

        AjaxParams params = new AjaxParams();
        params.put("token", AccountKeeper.getToken(this));
        params.put("macaddr", mDevHostInfo.getMac());
        params.put("v", "1.0");
        params.put("appkey", CommUtils.APP_PY_KEY);
        params.put("timestamp", strTime);
        // The signature covers the same five fields as tempparams; the posting order here differs,
        // which the map-based signing does not see.
        params.put("signature", CommUtils.getAreaHMAC(tempparams));
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60000);
        fh.post("https://joinnet.example/api/joinnet/reportedDevice.php", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                // Also closes the submit progress dialog if a search reply arrives first.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                try {
                    JSONObject result = new JSONObject(json);
                    // Only code "10000" with a "data" array changes the list; anything else,
                    // including bad JSON, is ignored and the next poll simply tries again.
                    if (result.getString("code").equals("10000") && result.has("data")) {
                        JSONArray macs = result.getJSONArray("data");
                        for (int i = 0; i < macs.length(); i++) {
                            boolean listed = false;
                            String mac = macs.get(i).toString();
                            for (int j = 0; j < mCongMacItemList.size(); j++) {
                                if (mac.equals(mCongMacItemList.get(j).getName())) {
                                    listed = true;
                                    break;
                                }
                            }
                            // Linear scan against current names, so a MAC reported on every poll
                            // is added only once; new items keep the default select flag.
                            if (!listed) {
                                CommPopData item = new CommPopData();
                                item.setName(mac);
                                mCongMacItemList.add(item);
                            }
                        }
                        // Pushes the list even when no MAC was new.
                        mAdd4GDevAdapter.setListData(mCongMacItemList);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Failures are silent; polling, if active, continues on its own schedule.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Asks the join-net server whether the host MAC may add devices; this gate decides whether the
     * screen becomes usable.
     */
    private void requestDevinNet() {
        long time = System.currentTimeMillis();
        String strTime = String.valueOf(time);
        Map tempparams = new HashMap();
        tempparams.put("token", AccountKeeper.getToken(this));
        tempparams.put("macaddr", mDevHostInfo.getMac());
        tempparams.put("appkey", CommUtils.APP_PY_KEY);
        tempparams.put("v", "1.0");
        tempparams.put("timestamp", strTime);

        AjaxParams params = new AjaxParams();
        params.put("token", AccountKeeper.getToken(this));
        params.put("macaddr", mDevHostInfo.getMac());
        params.put("appkey", CommUtils.APP_PY_KEY);
        params.put("timestamp", strTime);
        params.put("v", "1.0");
        params.put("signature", CommUtils.getAreaHMAC(tempparams));
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60000);
        fh.post("https://joinnet.example/api/joinnet/askPermission.php", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                try {
                    JSONObject result = new JSONObject(json);
                    // On success the list appears, manual entry is enabled, the countdown starts
                    // and the first poll is queued 2 s later.
                    if (result.getString("code").equals("10000")) {
                        mDevListLayout.setVisibility(View.VISIBLE);
                        mSdBtn.setEnabled(true);
                        mTimeCount.start();
                        handler.postDelayed(runnable, 2000);
                    } else {
                        // A refusal code and its message go to loadMsgToast, and the buttons stay
                        // disabled.
                        loadMsgToast(result.getString("code"), result.getString("msg"));
                    }
                } catch (JSONException e) {
                    // An unparseable reply shows a fixed toast that reads the host as a non-4G
                    // device.
                    toastMsg("此设备不是4G设备！");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A network failure leaves the screen in its initial disabled state with no
                // message.
                super.onFailure(t, errorNo, strMsg);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops the 2 s reposts from running searches against a
        // destroyed activity.
        handler.removeCallbacks(runnable);
        mTimeCount.cancel();
    }
}
