/*
 * Shows income totals and a per-device income list for the item passed in the "bean" extra.
 * onCreate reads that extra, and initView wires the toolbar, three animated totals and a
 * swipe-to-refresh list. initEvent then sends two independent signed POSTs: dataObtain for the
 * totals and getList for the list. Both requests run again on every pull-to-refresh, and their
 * callbacks update the views. Only the list request closes the progress dialog, whether or not the
 * totals have arrived.
 */
package com.brinera.massagemat.xwt;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brinera.massagemat.R;
import com.brinera.massagemat.protocol.TotalIncomeData;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.utils.Sign;
import com.brinera.massagemat.utils.UiUtils;
import com.brinera.massagemat.view.RiseNumberText.RiseNumberTextView;
import com.brinera.massagemat.xwt.bean.XWTQueryTotalIncomeBean;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class XWTQueryInComeActivity extends BaseActivity implements View.OnClickListener {

    private int SET_SUCC = 1;
    private int SET_ERROR = 2;
    private int SET_TIMEOUT = 3;
    private int SET_VALID = 4;
    private int SET_PSW = 5;
    private int SET_BANK = 6;
    private int SET_ALL = 7;
    private int SET_PHONE_VALID = 8;
    private int SET_SQ_PSW = 9;
    private RiseNumberTextView mLoadSumText;
    private RiseNumberTextView mLoadTodayText;
    private RiseNumberTextView mLoadYesText;
    private ProgressDialog mProgressDialog;
    private boolean isEyeSelet = true;
    /**
     * Holds the last totals parsed by onShowData.
     */
    private TotalIncomeData mTotalIncomeData;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefresh;
    private LinearLayoutManager manager;
    private XWTQueryInComeListAdapter adapter;
    /**
     * The caller passes this in under "bean". Its id keys both requests and its name sets the
     * title, so the activity needs this extra to start.
     */
    XWTQueryTotalIncomeBean.DataBean beanItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_xwtquery);
        mTotalIncomeData = new TotalIncomeData();
        beanItem = (XWTQueryTotalIncomeBean.DataBean) getIntent().getSerializableExtra("bean");
        isEyeSelet = true;
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) toolbar.findViewById(R.id.Toolbar_title);
        // An empty or null name falls back to the home_income string resource.
        if (TextUtils.isEmpty(beanItem.getName())){
            title.setText(R.string.home_income);
        }else {
            title.setText(beanItem.getName());
        }

        mLoadSumText = (RiseNumberTextView) findViewById(R.id.loading_total_text);
        mLoadTodayText = (RiseNumberTextView) findViewById(R.id.loading_today_text);
        mLoadYesText = (RiseNumberTextView) findViewById(R.id.loading_yes_text);
        recyclerView = (RecyclerView) findViewById(R.id.id_xwt_income_list);
        manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.id_xwt_income_refresh);
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                R.color.gray, android.R.color.holo_blue_dark);
        // A pull re-runs both requests. Only the list callback turns the spinner off, so it stops
        // when the list returns even if the totals are still loading.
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
        // When no dialog is held, one is built through UiUtils; otherwise the held dialog is shown
        // again. chartProgressDismiss clears the field after the list arrives, so a later call
        // would build a new one.
        if (mProgressDialog == null) {
            mProgressDialog = UiUtils.buildProgressDialog(this, null, getString(R.string.loading_data));
        } else
            mProgressDialog.show();
        dataObtain();
        getList();
    }

    @Override
    public void onClick(View view) {

    }

    private void dataObtain() {
        // keys and par are parallel lists: the value at each index belongs to the key at that
        // index. They hold the same id, level and type pairs that are sent as parameters, and
        // Sign.getSignByList turns them into the sign value.
        AjaxParams params = new AjaxParams();
        params.put("id", beanItem.getId());
        params.put("level", "4");
        params.put("type", "1");
        List<String> keys = new ArrayList<>();
        List<String> par = new ArrayList<>();
        keys.add("id");
        par.add(beanItem.getId());
        keys.add("level");
        par.add("4");
        keys.add("type");
        par.add("1");
        params.put("sign", Sign.getSignByList(keys, par));
        FinalHttp fh = new FinalHttp();
        // Allows up to 60000 ms for the request.
        fh.configTimeout(60000);
        fh.post("https://server.example/api/index/equipment/getIncome", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                // Any exception from parsing or binding, including a missing code field, ends here
                // as a generic failure toast. The totals keep whatever they showed before.
                try {
                    Log.i("XWTQ", "json: ===" + json);
                    onShowData(json);
                } catch (Exception e) {
                    Toast.makeText(XWTQueryInComeActivity.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A network failure blanks all three totals, so old figures are not left on
                // screen.
                mLoadTodayText.setText("");
                mLoadYesText.setText("");
                mLoadSumText.setText("");
                Toast.makeText(XWTQueryInComeActivity.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the status with org.json first; when code is 0, it parses the whole reply again with
     * Gson into InComeEntity to get the three amounts. Each total is stored and then animated with
     * duration 1000, while any other code shows the server's msg and blanks the totals. Example:
     * code 0 with total_income 1250 sets mLoadSumText to animate to 1250.
     */
    private void onShowData(String json) throws JSONException {
        JSONObject result = new JSONObject(json);
        if (result.getInt("code") == 0) {
            Gson gson = new Gson();
            InComeEntity.DataBean entity = gson.fromJson(json, InComeEntity.class).getData();
            mTotalIncomeData.setTodayMoney(entity.getToday_income());
            mTotalIncomeData.setYesterdayMoney(entity.getYesterday_income());
            mTotalIncomeData.setTotalMoney(entity.getTotal_income());

            // Each view takes its number and duration before start is called.
            mLoadSumText.withNumber(entity.getTotal_income());
            mLoadSumText.setDuration(1000);
            mLoadSumText.start();
            mLoadTodayText.withNumber(entity.getToday_income());
            mLoadTodayText.setDuration(1000);
            mLoadTodayText.start();
            mLoadYesText.withNumber(entity.getYesterday_income());
            mLoadYesText.setDuration(1000);
            mLoadYesText.start();
        }else {
            Toast.makeText(this, result.getString("msg"), Toast.LENGTH_SHORT).show();
            mLoadTodayText.setText("");
            mLoadYesText.setText("");
            mLoadSumText.setText("");
        }
    }

    /**
     * Builds the list request like dataObtain, with an added limit of 9999 that asks for the whole
     * list in one response. limit is also among the signed pairs.
     */
    private void getList() {
        AjaxParams params = new AjaxParams();
        params.put("id", beanItem.getId());
        params.put("level", "4");
        params.put("type", "1");
        params.put("limit", "9999");
        List<String> keys = new ArrayList<>();
        List<String> par = new ArrayList<>();
        keys.add("id");
        par.add(beanItem.getId());
        keys.add("level");
        par.add("4");
        keys.add("limit");
        par.add("9999");
        keys.add("type");
        par.add("1");
        params.put("sign", Sign.getSignByList(keys, par));
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60000);
        fh.post("https://server.example/api/index/equipment/getEquipmentIncomeList", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                try {
                    // The dialog is closed before parsing, so it goes away even if onShowList
                    // throws.
                    chartProgressDismiss();
                    Log.i("XWTQ", "List json: ===" + json);
                    onShowList(json);
                } catch (Exception e) {
                    Toast.makeText(XWTQueryInComeActivity.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // This sits outside the try, so the refresh spinner stops on both parsed and
                // failed replies.
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A failure also closes the dialog and stops the spinner, so neither stays up
                // after a dead request.
                chartProgressDismiss();
                mSwipeRefresh.setRefreshing(false);
                Toast.makeText(XWTQueryInComeActivity.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A new adapter replaces the old one on every load, so the list is rebuilt from scratch on
     * each refresh. An error response has no data array: it shows the failure toast and keeps the rows.
     */
    private void onShowList(String json) {
        Gson gson = new Gson();
        List<XWTQueryInComeListEntity.DataBean> mList = gson.fromJson(json, XWTQueryInComeListEntity.class).getData();
        if (mList == null) {
            Toast.makeText(this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        adapter = new XWTQueryInComeListAdapter(this, mList);
        // Tapping a row opens XWTQueryInComeDeviceActivity with that row's entity under "bean",
        // the extra that activity reads for its macaddr.
        adapter.addItemClickListener(new XWTQueryInComeListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(XWTQueryInComeListEntity.DataBean entity) {
                Intent intent = new Intent(XWTQueryInComeActivity.this,XWTQueryInComeDeviceActivity.class);
                intent.putExtra("bean",entity);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }
    /**
     * Dismisses at most once: after the first call the field is null and later calls do nothing.
     */
    private void chartProgressDismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
