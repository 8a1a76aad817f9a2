/*
 * Registers a chair host device for the current area and group. The user types or scans a MAC,
 * which triggers a server lookup that fills the placement-address and remark fields. The user then
 * picks a device model from a popup list that is loaded from the server once and cached.
 * Submitting posts the host to the server and, on success, opens PyAddFromActivity with a new
 * DevHostInfo. All three requests share one signing scheme and one progress-dialog field, and each
 * callback clears that field when it finishes.
 */
package com.brinera.massagemat.ui.function.device;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinera.massagemat.R;
import com.brinera.massagemat.api.AccountKeeper;
import com.brinera.massagemat.protocol.DevHostInfo;
import com.brinera.massagemat.protocol.PyAeraAddressInfo;
import com.brinera.massagemat.protocol.PyAreaInfo;
import com.brinera.massagemat.protocol.PyDevTypeInfo;
import com.brinera.massagemat.protocol.PyGroupInfo;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.ui.commdialog.ClickedInterface;
import com.brinera.massagemat.ui.commdialog.CommPopData;
import com.brinera.massagemat.ui.commdialog.CommPopupWindow;
import com.brinera.massagemat.ui.function.ScanActivity;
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

public class PyAddHostActivity extends BaseActivity implements View.OnClickListener{

    /**
     * edAdrss and edDecNum are read-only text views that only code fills: the lookup fills the
     * address, and the model popup fills the model name; edBz and edMac are user-editable.
     */
    private TextView edAdrss,edDecNum;
    private EditText edBz,edMac;
    /**
     * Holds the area and group passed in by the launching screen; the success path of
     * addDeviceData reads their ids when it builds the host record.
     */
    private PyAeraAddressInfo mCurAeraAddressInfo;
    /**
     * One progress dialog is shared by all requests; each callback dismisses it and sets it to
     * null, so a later request can tell whether one is still showing.
     */
    private Dialog mProgressDialog;
    /**
     * Filled field by field from the MAC lookup response; only the keys present in the response
     * overwrite its values.
     */
    private DevHostInfo mCurDevHostInfo;
    /**
     * Stays null until the user picks a model in the popup; addDeviceData refuses to submit while
     * it is null.
     */
    private PyDevTypeInfo mCurDevTypeInfo;

    /**
     * Cache of device models; while it is non-empty, clicks on the model field reuse it instead of
     * querying the server again.
     */
    private List<PyDevTypeInfo> mDevTypeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pyhost);

        // initData runs before initView, so the area and group are in place before any listener
        // can fire.
        initData();
        initView();
    }

    /**
     * Reads the two serializable extras under the keys "CurPyAreaInfo" and "CurPyGroupInfo"; if an
     * extra is absent, the setter receives null.
     */
    private void initData(){
        mCurAeraAddressInfo = new PyAeraAddressInfo();
        mCurDevHostInfo = new DevHostInfo();

        mCurAeraAddressInfo.setmPyAreaInfo((PyAreaInfo) getIntent().getSerializableExtra("CurPyAreaInfo"));
        mCurAeraAddressInfo.setmPyGroupInfo((PyGroupInfo) getIntent().getSerializableExtra("CurPyGroupInfo"));
    }

    private void initView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edMac = (EditText) findViewById(R.id.et_mac);
        edAdrss = (TextView)findViewById(R.id.et_addr);
        edDecNum = (TextView) findViewById(R.id.et_num);
        edBz = (EditText) findViewById(R.id.et_bz);

        findViewById(R.id.Button_ok).setOnClickListener(this);
        findViewById(R.id.img_addr).setOnClickListener(this);
        findViewById(R.id.img_num).setOnClickListener(this);
        findViewById(R.id.et_num).setOnClickListener(this);
        findViewById(R.id.img_mac).setOnClickListener(this);
        findViewById(R.id.img_search).setOnClickListener(this);

        // Auto-lookup: once the MAC text reaches 12 characters, every further edit sends a new
        // lookup, including text set by code after a scan.
        edMac.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edMac.getText().toString().length() >= 12) {
                    cheakDevInfo();
                }
            }
        });
    }

    /**
     * Dismisses any dialog still showing, so it does not outlive the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Both the model icon and the model text view open the picker; the first use loads the
        // list from the server, and later uses show the cached list at once.
        if (v.getId() == R.id.img_num || v.getId() == R.id.et_num) {
            if (mDevTypeList.size() > 0)
                setDevTypePopWin();
            else
                queryDevType();
        }
        else if(v.getId() == R.id.Button_ok){
            addDeviceData();
        }else if(v.getId() == R.id.img_mac){
            Intent intent = new Intent(this, ScanActivity.class);
            // Request code 100 is the only code onActivityResult handles, so the scanner's result
            // is matched by this value.
            startActivityForResult(intent, 100);
        }
        else if(v.getId()==R.id.img_search){
            cheakDevInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a successful result that carries data.
        if (resultCode == RESULT_OK) {
            if(data != null){
                if (requestCode == 100) {
                    String mac = data.getStringExtra("mac");
                    // Keeps at most the last 12 characters of the scanned text: a 16-character
                    // value "0123456789ABCDEF" gives substring(4,16) = "456789ABCDEF", while a
                    // shorter value is kept whole because Math.max clamps the start to 0. Setting
                    // the text also fires the MAC watcher.
                    if (mac != null)
                        edMac.setText(mac.substring(Math.max(0, mac.length()-12),mac.length()));
                }
            }
        }
    }

    /**
     * Looks up the typed MAC on the server and, if the record is a chair host, copies its area,
     * group, seat, ids and names into mCurDevHostInfo and shows area name plus group name as the
     * address.
     */
    private void cheakDevInfo() {
        long time = System.currentTimeMillis();
        final String strTime = String.valueOf(time);

        // The signature map must hold the same keys and values as the posted params, minus "sign",
        // and both must use the same timestamp string; otherwise the HMAC will not cover what is
        // sent.
        Map<Object, Object> tempparams = new HashMap<>();
        tempparams.put("chair.macaddr", edMac.getText().toString());
        tempparams.put("timestamp", strTime);
        tempparams.put("appKey", CommUtils.APP_PY_KEY);

        AjaxParams params = new AjaxParams();
        params.put("chair.macaddr", edMac.getText().toString());
        params.put("appKey", CommUtils.APP_PY_KEY);
        params.put("timestamp", strTime);
        // The sign is computed from the map, not from the AjaxParams object.
        params.put("sign", CommUtils.getAreaHMAC(tempparams));

        FinalHttp fh = new FinalHttp();
        // Timeout is 60000 ms, that is 60 seconds.
        fh.configTimeout(60000);
        fh.post("http://api.example:8080/CommonWebProject/bus_asy_ChairInformation.action", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                //显示 ProgressDialog
                mProgressDialog = UiUtils.buildProgressDialog(PyAddHostActivity.this, null, getString(R.string.loading_data));
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                // The dialog is closed before parsing, so a JSON error still leaves no dialog on
                // screen.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                try {
                    JSONObject result = new JSONObject(json);
                    // code "0" means the request succeeded; any other code is passed with the
                    // server's msg to loadMsgToast.
                    if (result.getString("code").equals("0")) {
                        // flag "1" marks the MAC as a chair host; any other flag shows a fixed
                        // warning toast and leaves the fields unchanged.
                        if(result.getString("flag").equals("1")){
                            if (result.has("fid"))
                                mCurDevHostInfo.setHostid(result.getString("fid"));
                            if (result.has("xinghaoid"))
                                mCurDevHostInfo.setTypeid(result.getString("xinghaoid"));
                            if (result.has("macaddr"))
                                mCurDevHostInfo.setMac(result.getString("macaddr"));
                            if (result.has("groupid"))
                                mCurDevHostInfo.setGroupid(result.getString("groupid"));
                            if (result.has("areaid"))
                                mCurDevHostInfo.setAreaid(result.getString("areaid"));
                            if (result.has("seat"))
                                mCurDevHostInfo.setSeatid(result.getString("seat"));
                            if (result.has("group_name"))
                                mCurDevHostInfo.setGroupName(result.getString("group_name"));
                            if (result.has("area"))
                                mCurDevHostInfo.setAreaName(result.getString("area"));

                            // Joins area name and group name with no separator; a name the
                            // response never supplied keeps whatever value DevHostInfo already
                            // had.
                            edAdrss.setText(mCurDevHostInfo.getAreaName() + mCurDevHostInfo.getGroupName());
                            // The remark is not taken from this response, so the field shows
                            // whatever remark mCurDevHostInfo already holds.
                            edBz.setText(mCurDevHostInfo.getRemark());

                        }else{
                            Toast.makeText(PyAddHostActivity.this, "此设备不是排椅主机，请重新输入正确MAC!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        loadMsgToast(result.getString("code"), result.getString("msg"));
                    }
                } catch (JSONException e) {
                    Toast.makeText(PyAddHostActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                Toast.makeText(PyAddHostActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the model list for the current merchant id, signed the same way as the lookup, and
     * opens the picker if the list comes back non-empty.
     */
    private void queryDevType() {
        long time = System.currentTimeMillis();
        final String strTime = String.valueOf(time);

        Map<Object, Object> tempparams = new HashMap<>();
        tempparams.put("user.id", AccountKeeper.getShanghuId(this));
        tempparams.put("timestamp", strTime);
        tempparams.put("appKey", CommUtils.APP_PY_KEY);

        AjaxParams params = new AjaxParams();
        params.put("user.id", AccountKeeper.getShanghuId(this));
        params.put("appKey", CommUtils.APP_PY_KEY);
        params.put("timestamp", strTime);
        params.put("sign", CommUtils.getAreaHMAC(tempparams));

        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60000);
        fh.post("http://api.example:8080/CommonWebProject/bus_asy_ChairInformation.action", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                //显示 ProgressDialog
                mProgressDialog = UiUtils.buildProgressDialog(PyAddHostActivity.this, null, getString(R.string.loading_data));
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                try {
                    dataJsonParser(json);
                    // An empty list after parsing shows the same toast as a parse error; the
                    // picker opens only when at least one model is present.
                    if (mDevTypeList.size() > 0) {
                        setDevTypePopWin();
                    } else {
                        Toast.makeText(PyAddHostActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(PyAddHostActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                Toast.makeText(PyAddHostActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds one popup row per cached model in list order, so a row's position equals the index
     * into mDevTypeList.
     */
    private void setDevTypePopWin() {
        List<CommPopData> itemList = new ArrayList<>();
        for (int i = 0; i < mDevTypeList.size(); i++) {
            CommPopData item = new CommPopData();
            String name = mDevTypeList.get(i).getName();

            item.setName(name);

            // Only the first row starts out marked as selected; this marks the popup rows and does
            // not set mCurDevTypeInfo.
            if (i == 0) {
                item.setSelect(true);
            } else
                item.setSelect(false);

            itemList.add(item);
        }
        final CommPopupWindow popWim = new CommPopupWindow(this, itemList);
        popWim.setOutsideTouchable(true);
        popWim.setOnClicked(new ClickedInterface() {
            @Override
            public void onClicked(Object obj) {
                // The popup passes back the clicked row's position as an Integer, which is used
                // directly as the list index.
                int postion = (Integer) obj;
                mCurDevTypeInfo = mDevTypeList.get(postion);
                String name =mDevTypeList.get(postion).getName();
                edDecNum.setText(name);
            }
        });

        // Anchored to the submit button: bottom, centred horizontally, with a y offset of 10.
        popWim.showAtLocation(findViewById(R.id.Button_ok), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
    }

    /**
     * Appends each entry of "modelList" to mDevTypeList, taking the id from "id" and the display
     * name from "string"; it never clears the list first.
     */
    private void dataJsonParser(String jsonStr) throws JSONException {


        // A null body returns without change, so the caller sees an empty list and shows an error
        // toast.
        if (jsonStr == null)
            return;

        JSONObject result = new JSONObject(jsonStr);
        if (result.getString("code").equals("0")) {
            JSONArray modelList = result.getJSONArray("modelList");
            for (int i = 0; i < modelList.length(); i++) {
                JSONObject object = modelList.getJSONObject(i);
                PyDevTypeInfo info = new PyDevTypeInfo();
                info.setId(object.getString("id"));
                info.setName(object.getString("string"));
                mDevTypeList.add(info);
            }
        } else {
            // A non-zero code adds nothing; the caller then also shows its empty-list toast after
            // this message.
            loadMsgToast(result.getString("code"), result.getString("msg"));
        }
    }

    /**
     * Checks the fields in a fixed order (MAC, model, address) and stops at the first one missing,
     * showing a toast for it.
     */
    private void addDeviceData() {
        if (edMac.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.input_mac, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mCurDevTypeInfo == null) {
            Toast.makeText(this,R.string.input_dev_type,Toast.LENGTH_SHORT).show();
            return;
        }
        // In this class only a successful lookup fills the address view, so a submit normally
        // follows a lookup.
        if (edAdrss.getText().toString().isEmpty()) {
            Toast.makeText(this, "请输入正常的放置地址", Toast.LENGTH_SHORT).show();
            return;
        }

        long time = System.currentTimeMillis();
        final String strTime = String.valueOf(time);

        Map<Object, Object> tempparams = new HashMap<>();
        // The typed address is sent as the seat ("stack.seat"), with "stack.flag" fixed at 1.
        tempparams.put("chair.shanghuid", AccountKeeper.getShanghuId(this));
        tempparams.put("chair.macaddr", edMac.getText().toString());
        tempparams.put("chair.xinghaoid", mCurDevTypeInfo.getId());
        tempparams.put("stack.flag", 1);
        tempparams.put("stack.seat", edAdrss.getText().toString());
        tempparams.put("timestamp", strTime);
        tempparams.put("appKey", CommUtils.APP_PY_KEY);

        AjaxParams params = new AjaxParams();
        params.put("chair.shanghuid", AccountKeeper.getShanghuId(this));
        params.put("chair.macaddr",edMac.getText().toString());
        params.put("chair.xinghaoid", mCurDevTypeInfo.getId());
        params.put("stack.flag","1");
        params.put("appKey", CommUtils.APP_PY_KEY);
        params.put("stack.seat", edAdrss.getText().toString());
        params.put("timestamp", strTime);

        params.put("sign", CommUtils.getAreaHMAC(tempparams));


        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60000);
        fh.post("http://api.example:8080/CommonWebProject/bus_asy_stackChairArea.action", params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // Unlike the other requests, this one reuses an existing dialog and only builds a
                // new one when the field is null.
                if (mProgressDialog == null)
                    mProgressDialog = UiUtils.buildProgressDialog(PyAddHostActivity.this, null, getString(R.string.loading_data));
                else
                    mProgressDialog.show();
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
                    if (result.getString("code").equals("0")) {

                        // The record sent onward is a new DevHostInfo: area and group ids come
                        // from the launching screen's extras, not from the lookup result, and the
                        // seat, MAC and model come from the current inputs.
                        DevHostInfo info = new DevHostInfo();
                        info.setAreaid(mCurAeraAddressInfo.getmPyAreaInfo().getId());
                        info.setGroupid(mCurAeraAddressInfo.getmPyGroupInfo().getGroupId());
                        info.setSeatid(edAdrss.getText().toString());
                        info.setMac(edMac.getText().toString());
                        info.setTypeid(mCurDevTypeInfo.getId());

                        Intent intent = new Intent(PyAddHostActivity.this,PyAddFromActivity.class);
                        intent.putExtra("DevHostInfo",info);
                        // This activity is not finished after the success, so going back from the
                        // next screen returns here with the fields still filled.
                        startActivity(intent);

                    } else {
                        loadMsgToast(result.getString("code"), result.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Any JSON error in the response is reported as a failed add, even though the
                    // server call itself completed.
                    Toast.makeText(PyAddHostActivity.this, R.string.add_device_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // Transport failures show a retry message, which differs from the parse-error
                // message above.
                Toast.makeText(PyAddHostActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
