/*
 * Lets the user pick an area and then a group inside it, and passes both to PyAddHostActivity.
 * Startup first checks for external storage permission. Once it is granted, or refused through the
 * settings dialog, initView wires the lists and requestDevArea fetches the areas with a signed
 * POST. Areas are cached through DatabaseAdapter only while storage is granted, and the search box
 * queries that cache with the PinYin.getPinYin form of the typed text. Picking an area, from the
 * list or from the search results, stores it in mCurPyAreaInfo and calls requestDevGroup, which
 * refills the group list. Picking a group starts the next screen and closes this one.
 */
package com.brinera.massagemat.ui.function.device;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinera.massagemat.R;
import com.brinera.massagemat.api.AccountKeeper;
import com.brinera.massagemat.protocol.PyAreaInfo;
import com.brinera.massagemat.protocol.PyGroupInfo;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.ui.commdialog.CommMsgDialog;
import com.brinera.massagemat.ui.function.adpater.PyAreaAdapter;
import com.brinera.massagemat.ui.function.adpater.PyGroupAdapter;
import com.brinera.massagemat.ui.function.search.DatabaseAdapter;
import com.brinera.massagemat.ui.function.search.PinYin;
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

public class PyAreaSelectActivity extends BaseActivity implements View.OnClickListener {
    private ListView mAreaListView;//商户区域列表
    private TextView areaText, areaText1;
    private LinearLayout mGroupLayout;//分组
    private ListView mGroupListView;
    private View mSearchLayout;//搜索栏
    private EditText edSearchText;//输入框
    private ListView mAutoListView;
    private TextView groupText;

    /**
     * Set in each request's onStart and cleared by progressDismiss; if two requests overlap, the
     * later dialog replaces the reference to the earlier one.
     */
    private Dialog mProgressDialog;//加载对话框
    private PyGroupAdapter mGroupAdapter;
    private PyAreaAdapter mAreaAdapter;//商户区域Adepter
    private PyAreaAdapter mSearchAdapter;
    /**
     * mSearchInfo, mPyAreaInfo and mPyGroupInfo are the same list objects handed to the adapters
     * in initView, so they must be refilled in place (clear/add) rather than reassigned, or the
     * adapters would keep showing the old instances.
     */
    private List<PyAreaInfo> mSearchInfo = new ArrayList<PyAreaInfo>();
    private List<PyAreaInfo> mPyAreaInfo = new ArrayList<PyAreaInfo>();//商户下所有区域信息
    private List<PyGroupInfo> mPyGroupInfo = new ArrayList<PyGroupInfo>();//商户下所有分组信息
    /**
     * Written by both the area list and the search list click handlers, and read later when a
     * group is clicked, so a group can only be chosen after an area has been set.
     */
    private PyAreaInfo mCurPyAreaInfo;//当前选中区域
    /**
     * True only when storage permission was granted; it gates the database insert, the search
     * query and the visibility of the search bar, so refusing permission still leaves area and
     * group selection usable.
     */
    private boolean isAllGrantedSuc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_py_area);
        // initData runs before the permission check, but it only clears the cached areas if
        // permission is already held, so a first launch without permission skips the delete.
        initData();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 153 is matched in onRequestPermissionsResult, which then does the
            // initView and requestDevArea step that the else branch does right away.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 153);
        } else {
            isAllGrantedSuc = true;
            initView();
            requestDevArea();
        }
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // Old area rows are wiped so the table holds only what requestDevArea inserts in this
        // session; without permission the database is not touched at all.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) // 删除之前的数据
            DatabaseAdapter.getIntance(this).deleteAreaAll();
        mSearchInfo.clear();
    }

    void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     finish();
                 }
         });

        areaText = (TextView) findViewById(R.id.area_text);
        // The heading is built from AccountKeeper.getShanghuName, so it reflects whichever account
        // is stored when the view is created.
        areaText.setText("选择" + AccountKeeper.getShanghuName(this) + "放置位置");

        groupText = (TextView) findViewById(R.id.group_text);

        areaText1 = (TextView) findViewById(R.id.area_text1);
        // Tapping this label goes back from the group view to the area list (see onClick).
        areaText1.setOnClickListener(this);

        mAreaListView = (ListView) findViewById(R.id.ListView_area);
        mAreaAdapter = new PyAreaAdapter(this, mPyAreaInfo);
        mAreaListView.setAdapter(mAreaAdapter);
        mAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mPyAreaInfo directly, which works because the adapter was built
                // on this same list.
                mCurPyAreaInfo = mPyAreaInfo.get(position);
                requestDevGroup(mCurPyAreaInfo.getId());
                mAreaListView.setVisibility(View.GONE);
                // mGroupLayout is assigned further down in initView, but it is set before any
                // click can reach this handler.
                mGroupLayout.setVisibility(View.VISIBLE);
                groupText.setText(mCurPyAreaInfo.getArea());
            }
        });
        mAutoListView = (ListView) findViewById(R.id.auto_list);
        mSearchAdapter = new PyAreaAdapter(this, mSearchInfo);
        mAutoListView.setAdapter(mSearchAdapter);
        mAutoListView.setVisibility(View.GONE);
        mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes mSearchInfo, the list behind mSearchAdapter, not the full area list, so
                // the position matches the filtered results.
                PyAreaInfo areaInfo = mSearchInfo.get(position);
                mCurPyAreaInfo = areaInfo;
                requestDevGroup(areaInfo.getId());
                mAreaListView.setVisibility(View.GONE);
                mAutoListView.setVisibility(View.GONE);
                mGroupLayout.setVisibility(View.VISIBLE);
                groupText.setText(areaInfo.getArea());
            }
        });

        mGroupLayout = (LinearLayout) findViewById(R.id.group_layout);
        mGroupListView = (ListView) findViewById(R.id.ListView_group);
        mGroupAdapter = new PyGroupAdapter(this, mPyGroupInfo);
        mGroupListView.setAdapter(mGroupAdapter);
        mGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PyAreaSelectActivity.this, PyAddHostActivity.class);
                // Both extras are read by PyAddHostActivity under these exact keys; finish() then
                // removes this screen so Back does not return to the selection.
                intent.putExtra("CurPyAreaInfo", mCurPyAreaInfo);
                intent.putExtra("CurPyGroupInfo", mPyGroupInfo.get(position));
                startActivity(intent);
                finish();
            }
        });
        // Starts in the area step: the group panel stays hidden until an area is picked.
        mGroupLayout.setVisibility(View.GONE);

        edSearchText = (EditText) findViewById(R.id.EditText_find);
        edSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The list is cleared on every keystroke, so an empty box or a missing permission
                // leaves it empty, yet the result list is still made visible below.
                mSearchInfo.clear();
                if (!TextUtils.isEmpty(edSearchText.getText().toString()) && isAllGrantedSuc) {
                    // 保持适配器持有的同一个列表
                    List<PyAreaInfo> found = DatabaseAdapter.getIntance(PyAreaSelectActivity.this).queryAreaInfo(PinYin.getPinYin(edSearchText.getText().toString()));
                    if (found != null)
                        mSearchInfo.addAll(found);
                }
                mSearchAdapter.notifyDataSetChanged();
                mAutoListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSearchLayout = findViewById(R.id.search_layout);
        // Without permission there is no cached table to search, so the search bar is hidden
        // instead of showing results that are always empty.
        if (!isAllGrantedSuc)
            mSearchLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // mAreaListView is still null only if initView never ran, for example after the user left
        // for the settings screen from openAppDetails; in that case setup runs here, with
        // permission read again.
        if (mAreaListView == null) { // 从应用设置页返回
            initData();
            isAllGrantedSuc = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            initView();
            requestDevArea();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 153: {
                boolean isAllGranted = true;
                // One refused entry is enough to treat the request as failed and fall through to
                // openAppDetails.
                for (int grant : grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {
                    isAllGrantedSuc = true;
                    initView();
                    requestDevArea();
                } else {
                    // A refusal does not close the screen; the dialog either sends the user to
                    // settings (setup then runs from onRestart) or continues without storage.
                    openAppDetails();
                }
            }
            break;
            default: break;
        }
    }

    /**
     * 打开 APP 的详情设置
     */
    private void openAppDetails() {
        final CommMsgDialog msgDialog = new CommMsgDialog(PyAreaSelectActivity.this);
        msgDialog.setMsg("需要访问“外部存储器”，请到 “应用信息 -> 权限” 中授予！");
        msgDialog.setBtnLabel("确定", "取消");
        msgDialog.setOnDialogClickListener(new CommMsgDialog.OnCommDialogClickListener() {
            @Override
            public void onClickOk() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of
                // this app's back stack and recents, so Back returns here and onRestart finishes
                // setup.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
            @Override
            public void onClickCancel() {
                // Cancelling sets up the screen without storage: the search bar is hidden and
                // fetched areas are not cached.
                isAllGrantedSuc = false;
                initView();
                requestDevArea();
            }
        });
        msgDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.area_text1:
                // Only the visibility is switched back; mCurPyAreaInfo and the loaded groups stay
                // until another area is picked.
                mAreaListView.setVisibility(View.VISIBLE);
                mGroupLayout.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * 加载对话框消失
     */
    private void progressDismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Setting the field to null makes a second call a no-op, so both onSuccess and
            // onFailure can call this safely.
            mProgressDialog = null;
        }
    }

    /**
     * 获取商户所有分区
     */
    private void requestDevArea() {
        // One timestamp is shared by the signed map and the sent params, so the signature covers
        // the exact value that is posted.
        String times = String.valueOf(System.currentTimeMillis());
        // The same three values are built twice: this map feeds CommUtils.getAreaHMAC, while
        // AjaxParams is what gets sent; sign is added to AjaxParams only after signing, so it is
        // not part of its own input.
        Map<Object, Object> tempparams = new HashMap<Object, Object>();
        tempparams.put("user.id", AccountKeeper.getShanghuId(PyAreaSelectActivity.this));
        tempparams.put("appKey", CommUtils.APP_PY_KEY);
        tempparams.put("timestamp", times);
        AjaxParams params = new AjaxParams();
        params.put("user.id", AccountKeeper.getShanghuId(PyAreaSelectActivity.this));
        params.put("appKey", CommUtils.APP_PY_KEY);
        params.put("timestamp", times);
        String sign = CommUtils.getAreaHMAC(tempparams);
        params.put("sign", sign);
        FinalHttp fh = new FinalHttp();
        // Timeout is in milliseconds: 60000 means the request gives up after 60 seconds and ends
        // in onFailure.
        fh.configTimeout(60000);
        fh.post("http://api.example:8080/CommonWebProject/bus_asy_stackChairArea.action", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog = UiUtils.buildProgressDialog(PyAreaSelectActivity.this, null, getString(R.string.loading_data));
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                progressDismiss();
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    // Only code "0" counts as success; any other code shows the server's msg. A
                    // reply without "code" or "msg" throws JSONException and shows the generic
                    // failure toast.
                    if (jsonObject.getString("code").equals("0")) {
                        JSONArray arr = jsonObject.getJSONArray("data");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject job = arr.getJSONObject(i);
                            PyAreaInfo areaInfo = new PyAreaInfo();
                            // Each field is set only if present, so a missing key leaves that
                            // PyAreaInfo property unset instead of aborting the whole parse.
                            if (job.has("area"))
                                areaInfo.setArea(job.getString("area"));
                            if (job.has("id"))
                                areaInfo.setId(job.getString("id"));
                            if (job.has("chairCount"))
                                areaInfo.setChairCount(job.getString("chairCount"));
                            if (job.has("merchantid"))
                                areaInfo.setMerchantId(job.getString("merchantid"));
                            // Entries are appended to mPyAreaInfo without clearing it first, so
                            // the list grows by each successful response.
                            mPyAreaInfo.add(areaInfo);
                        }
                        if (isAllGrantedSuc)
                            DatabaseAdapter.getIntance(PyAreaSelectActivity.this).inserAreaInfo(mPyAreaInfo);
                        mAreaAdapter.refreshData(mPyAreaInfo);
                    } else {
                        Toast.makeText(PyAreaSelectActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    toastMsg("加载失败！");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                progressDismiss();
                toastMsg("加载失败！");
            }
        });
    }


    /**
     * 获取区域下所有分组
     *
     * @param areaid 区域id
     */
    private void requestDevGroup(String areaid) {
        // Built the same way as requestDevArea, but keyed by area.id instead of user.id, and
        // posted to the same action path.
        String times = String.valueOf(System.currentTimeMillis());
        Map<Object, Object> tempparams = new HashMap<Object, Object>();
        tempparams.put("area.id", areaid);
        tempparams.put("appKey", CommUtils.APP_PY_KEY);
        tempparams.put("timestamp", times);
        AjaxParams params = new AjaxParams();
        params.put("area.id", areaid);
        params.put("appKey", CommUtils.APP_PY_KEY);
        params.put("timestamp", times);
        String sign = CommUtils.getAreaHMAC(tempparams);
        params.put("sign", sign);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60000);
        fh.post("http://api.example:8080/CommonWebProject/bus_asy_stackChairArea.action", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog = UiUtils.buildProgressDialog(PyAreaSelectActivity.this, null, getString(R.string.loading_data));
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                progressDismiss();
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    if (jsonObject.getString("code").equals("0")) {
                        JSONArray arr = jsonObject.getJSONArray("data");
                        // 只显示当前区域的分组
                        mPyGroupInfo.clear();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject job = arr.getJSONObject(i);
                            PyGroupInfo groupInfo = new PyGroupInfo();
                            if (job.has("areaid"))
                                groupInfo.setAreaid(job.getString("areaid"));
                            if (job.has("sum_column"))
                                groupInfo.setSumColumn(job.getString("sum_column"));
                            if (job.has("chairCount"))
                                groupInfo.setChairCount(job.getString("chairCount"));
                            if (job.has("sum_row"))
                                groupInfo.setSumRow(job.getString("sum_row"));
                            if (job.has("group_name"))
                                groupInfo.setGroupName(job.getString("group_name"));
                            // The JSON "id" is stored as the group id; a missing key leaves it
                            // unset, like every other optional field here.
                            if (job.has("id"))
                                groupInfo.setGroupId(job.getString("id"));
                            if (job.has("seat_array"))
                                groupInfo.setSeatArr(job.getString("seat_array"));
                            mPyGroupInfo.add(groupInfo);
                        }
                        // refreshData gets the same list object the adapter was built with, so the
                        // new groups show once this returns.
                        mGroupAdapter.refreshData(mPyGroupInfo);
                    } else {
                        Toast.makeText(PyAreaSelectActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    toastMsg("加载失败！");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The dialog is dismissed before the toast, so a failed group request does not
                // leave the loading dialog on screen.
                progressDismiss();
                toastMsg("加载失败！");
            }
        });
    }
}
