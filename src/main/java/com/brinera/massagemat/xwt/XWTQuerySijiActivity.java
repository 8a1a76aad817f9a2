/*
 * Shows the signed-in account's income as three animated totals above a list of per-device income
 * rows, and opens a detail screen for a tapped row. initView builds the views, then initEvent
 * fires two independent POST requests: dataObtain for the totals and getList for the list. Their
 * callbacks can return in either order. Both requests are signed from the same account fields read
 * through AccountKeeper. Only getList's callbacks dismiss the shared progress dialog and stop the
 * pull-to-refresh spinner, and a pull reruns both requests.
 */
package com.brinera.massagemat.xwt;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brinera.massagemat.R;
import com.brinera.massagemat.api.AccountKeeper;
import com.brinera.massagemat.protocol.TotalIncomeData;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.utils.Sign;
import com.brinera.massagemat.utils.UiUtils;
import com.brinera.massagemat.view.RiseNumberText.RiseNumberTextView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class XWTQuerySijiActivity extends BaseActivity implements View.OnClickListener{
    private RiseNumberTextView mLoadSumText;
    private RiseNumberTextView mLoadTodayText;
    private RiseNumberTextView mLoadYesText;

    private ProgressDialog mProgressDialog;
    private SwipeRefreshLayout mSwipeRefresh;
    private TotalIncomeData mTotalIncomeData;

    private int SET_SUCC = 1;
    private int SET_ERROR = 2;
    private int SET_TIMEOUT = 3;
    private int SET_VALID = 4;
    private int SET_PSW = 5;
    private int SET_BANK = 6;
    private int SET_ALL = 7;
    private int SET_PHONE_VALID = 8;
    private int SET_SQ_PSW = 9;
    private boolean isEyeSelet = true;

    private RecyclerView recyclerView;
    private LinearLayoutManager manager;
    private XWTQueryInComeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xwtquery_siji);
        // Created before initView because initView starts the requests, and onShowData stores the
        // three amounts in this object.
        mTotalIncomeData = new TotalIncomeData();
        isEyeSelet = true;
        initView();
    }

    private void initView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.Toolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView mTitle = (TextView) mToolbar.findViewById(R.id.Toolbar_title);
        mTitle.setText(R.string.home_income);

        mLoadSumText = (RiseNumberTextView) findViewById(R.id.loading_total_text);
        mLoadTodayText = (RiseNumberTextView) findViewById(R.id.loading_today_text);
        mLoadYesText = (RiseNumberTextView) findViewById(R.id.loading_yes_text);

        recyclerView = (RecyclerView)findViewById(R.id.id_xwt_income_list);
        // Vertical and not reversed, so rows run top to bottom in list order.
        manager = new LinearLayoutManager(this,OrientationHelper.VERTICAL,false);
        recyclerView.setLayoutManager(manager);

        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.id_xwt_income_refresh);//下拉刷新
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                R.color.gray, android.R.color.holo_blue_dark);
        // A pull reruns both requests. The spinner is stopped only from getList's callbacks, so it
        // stays up until the list answer arrives, whatever happens to the totals request.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dataObtain();
                getList();
            }
        });
        initEvent();
    }

    private void initEvent() {
        // The first time, the dialog does not exist yet and is built; an existing one is shown
        // again through the else branch. chartProgressDismiss nulls the field, so a call after the
        // list has loaded builds a fresh dialog.
        if (mProgressDialog == null) {
            mProgressDialog = UiUtils.buildProgressDialog(XWTQuerySijiActivity.this,
                    null, getString(R.string.loading_data));
        } else {
            mProgressDialog.show();
        }
        dataObtain();
        getList();
    }

    private void dataObtain() {
        AjaxParams params = new AjaxParams();
        params.put("id", AccountKeeper.getUSER_ID(this));
        // level is posted only for account type "1". The same test is repeated below so that the
        // signed fields match the posted ones.
        if (AccountKeeper.getUSER_TYPE(this).equals("1")){
            params.put("level",AccountKeeper.getUSER_LEVEL(this));
        }
        params.put("type", AccountKeeper.getUSER_TYPE(this));
        // keys and par are parallel lists kept index-aligned, in the order id, level (when
        // present), type. The signature is computed from them and does not cover the sign field
        // itself.
        List<String> keys = new ArrayList<>();
        List<String> par = new ArrayList<>();
        keys.add("id");
        par.add(AccountKeeper.getUSER_ID(this));
        if (AccountKeeper.getUSER_TYPE(this).equals("1")) {
            keys.add("level");
            par.add(AccountKeeper.getUSER_LEVEL(this));
        }
        keys.add("type");
        par.add(AccountKeeper.getUSER_TYPE(this));

        params.put("sign", Sign.getSignByList(keys, par));

        FinalHttp fh = new FinalHttp();
        // A 60000 ms timeout applies to this request.
        fh.configTimeout(60000);
        fh.post("https://api.service.example/api/index/equipment/getIncome", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                try {
                    Log.i("XWTQ","json: ===" + json);
                    onShowData(json);
                } catch (Exception e) {
                    Toast.makeText(XWTQuerySijiActivity.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mLoadTodayText.setText("");
                mLoadYesText.setText("");
                mLoadSumText.setText("");
                Toast.makeText(XWTQuerySijiActivity.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
     * 总收益
     * 昨日收益
     * 今日收益
     */
    private void onShowData(String json) throws JSONException {
        // A body that is not a JSON object, or has no integer "code", throws JSONException back to
        // onSuccess's catch.
        JSONObject result = new JSONObject(json);
        // Code 0 means success, and only then is the body mapped onto InComeEntity. Any other code
        // shows the server's msg text and blanks the three counters. A missing msg also throws
        // JSONException to the caller's catch.
        if (result.getInt("code") == 0) {
            Gson gson = new Gson();
            InComeEntity incomeEntity = gson.fromJson(json, InComeEntity.class);
            InComeEntity.DataBean mBean;
            mBean = incomeEntity.getData();
            // Each amount is kept in mTotalIncomeData and also handed to its counter. Every
            // counter gets the same duration and is started right after.
            mTotalIncomeData.setTodayMoney(mBean.getToday_income());
            mTotalIncomeData.setYesterdayMoney(mBean.getYesterday_income());
            mTotalIncomeData.setTotalMoney(mBean.getTotal_income());
            mLoadSumText.withNumber(mBean.getTotal_income());
            mLoadSumText.setDuration(1000);
            mLoadSumText.start();

            mLoadTodayText.withNumber(mBean.getToday_income());
            mLoadTodayText.setDuration(1000);
            mLoadTodayText.start();

            mLoadYesText.withNumber(mBean.getYesterday_income());
            mLoadYesText.setDuration(1000);
            mLoadYesText.start();
        } else {
            //获取失败
            Toast.makeText(this, result.getString("msg"), Toast.LENGTH_SHORT).show();
            mLoadTodayText.setText("");
            mLoadYesText.setText("");
            mLoadSumText.setText("");
        }
    }

    /**
     * Uses the same signing scheme as dataObtain, with limit added. A limit of 9999 asks for the
     * whole list in one request, so this screen does no paging.
     */
    private void getList() {
        AjaxParams params = new AjaxParams();
        params.put("id", AccountKeeper.getUSER_ID(this));
        if (AccountKeeper.getUSER_TYPE(this).equals("1")){
            params.put("level",AccountKeeper.getUSER_LEVEL(this));
        }
        params.put("limit", "9999");
        params.put("type", AccountKeeper.getUSER_TYPE(this));
        // The signed order is id, level (type "1" only), limit, type, matching the order in which
        // the fields are posted above.
        List<String> keys = new ArrayList<>();
        List<String> par = new ArrayList<>();
        keys.add("id");
        par.add(AccountKeeper.getUSER_ID(this));
        if (AccountKeeper.getUSER_TYPE(this).equals("1")) {
            keys.add("level");
            par.add(AccountKeeper.getUSER_LEVEL(this));
        }
        keys.add("limit");
        par.add("9999");
        keys.add("type");
        par.add(AccountKeeper.getUSER_TYPE(this));
        params.put("sign", Sign.getSignByList(keys, par));

        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60000);
        fh.post("https://api.service.example/api/index/equipment/getEquipmentIncomeList", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                try {
                    // The dialog is dismissed before parsing, so it closes even if onShowList
                    // throws.
                    chartProgressDismiss();
                    Log.i("XWTQ","List json: ===" + json);
                    onShowList(json);
                } catch (Exception e) {
                    Toast.makeText(XWTQuerySijiActivity.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // Placed after the try/catch so the refresh spinner stops for both parsed and
                // failed responses.
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The failure path also closes the dialog and stops the spinner, so neither stays
                // up after a network error.
                chartProgressDismiss();
                mSwipeRefresh.setRefreshing(false);
                Toast.makeText(XWTQuerySijiActivity.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each response builds a new adapter, so a refresh replaces the whole list instead of merging
     * rows. An error response has no data array: it shows the failure toast and keeps the rows.
     */
    private void onShowList(String json) {
        Gson gson = new Gson();
        // A body that Gson cannot map throws here, and getList's catch shows the failure toast.
        XWTQueryInComeListEntity entity = gson.fromJson(json, XWTQueryInComeListEntity.class);
        List<XWTQueryInComeListEntity.DataBean> mList = entity.getData();
        if (mList == null) {
            Toast.makeText(this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener is attached before setAdapter. It opens the device screen with the tapped
        // row's bean, which putExtra requires to be Serializable or Parcelable.
        adapter = new XWTQueryInComeListAdapter(this,mList);
        adapter.addItemClickListener(new XWTQueryInComeListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(XWTQueryInComeListEntity.DataBean entity) {
                Intent intent = new Intent(XWTQuerySijiActivity.this, XWTQueryInComeDeviceActivity.class);
                intent.putExtra("bean", entity);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Nulling the field after dismiss makes initEvent build a new dialog next time. The null check
     * turns a second call into a no-op.
     */
    private void chartProgressDismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onClick(View v){

    }
}
