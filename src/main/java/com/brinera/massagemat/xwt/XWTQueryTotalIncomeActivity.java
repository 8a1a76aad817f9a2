/*
 * Shows the account's income totals above a paged list of merchant rows, with a footer that loads
 * the next page or scrolls back to the top. initEvent sends two independent requests. dataObtain
 * posts signed account fields to get the three animated totals, and getList posts the merchant
 * name, level and pageCount to get one page of ten rows. pageCount is the shared paging state: a
 * pull-to-refresh sets it to 1 so the page replaces the adapter's rows, a footer tap raises it so
 * the page is appended, and a failed list request lowers it again. Only the list callbacks dismiss
 * the progress dialog and stop the refresh spinner.
 */
package com.brinera.massagemat.xwt;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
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
import com.brinera.massagemat.xwt.bean.XWTQueryTotalIncomeBean;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class XWTQueryTotalIncomeActivity extends BaseActivity implements View.OnClickListener{
    private RiseNumberTextView mLoadSumText;
    private RiseNumberTextView mLoadTodayText;
    private RiseNumberTextView mLoadYesText;

    private ProgressDialog mProgressDialog;
    private ListView listview;
    private XWTQueryTotalListAdpater adapter;
    private View mFooterView;
    private SwipeRefreshLayout mSwipeRefresh;
    private TotalIncomeData mTotalIncomeData;
    /**
     * 1-based page number, sent as page_number. A value of 1 makes onShowList replace the rows;
     * anything higher makes it append.
     */
    private int pageCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xwtquery_total_income);
        mTotalIncomeData = new TotalIncomeData();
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
        listview = (ListView) findViewById(R.id.ListView);
        // Created once and reused for every page. onShowList feeds it through setData or addData
        // rather than swapping adapters, which keeps earlier pages on screen.
        adapter = new XWTQueryTotalListAdpater(this, true);
        listview.setAdapter(adapter);
        // Tapping a row opens the income detail screen and passes the row's bean under the extra
        // key "bean".
        adapter.setOnListItemClickListener(new XWTQueryTotalListAdpater.OnListItemClickListener() {
            @Override
            public void onClick(XWTQueryTotalIncomeBean.DataBean data) {
                Intent intent = new Intent(XWTQueryTotalIncomeActivity.this,XWTQueryInComeActivity.class);
                intent.putExtra("bean",data);
                startActivity(intent);
            }
        });

        // Both footer controls route to this activity's onClick, which tells them apart by view
        // id.
        mFooterView = getLayoutInflater().inflate(R.layout.loading_layout, null);
        listview.addFooterView(mFooterView);
        mFooterView.findViewById(R.id.more_textview).setOnClickListener(this);
        mFooterView.findViewById(R.id.top_but).setOnClickListener(this);

        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.id_xwt_income_refresh);//下拉刷新
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                R.color.gray, android.R.color.holo_blue_dark);
        // Setting pageCount back to 1 before getList makes onShowList call setData. If pages 1 to
        // 3 were shown, a pull leaves only the fresh page 1.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageCount = 1;
                dataObtain();
                getList();
            }
        });
        initEvent();
    }

    private void initEvent() {
        // The first time, the dialog is built; an existing one is shown again.
        // chartProgressDismiss nulls it after the list answer, so the footer's "more" tap builds a
        // new one.
        if (mProgressDialog == null) {
            mProgressDialog = UiUtils.buildProgressDialog(XWTQueryTotalIncomeActivity.this,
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
        if (AccountKeeper.getUSER_TYPE(this).equals("1")){
            params.put("level",AccountKeeper.getUSER_LEVEL(this));
        }
        params.put("type", AccountKeeper.getUSER_TYPE(this));
        // Uses the same signing scheme as in the other activity: keys and par stay index-aligned
        // in the order id, level (type "1" only), type, and sign is computed from them.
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
                    Toast.makeText(XWTQueryTotalIncomeActivity.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mLoadTodayText.setText("");
                mLoadYesText.setText("");
                mLoadSumText.setText("");
                Toast.makeText(XWTQueryTotalIncomeActivity.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
     * 总收益
     * 昨日收益
     * 今日收益
     */
    private void onShowData(String json) throws JSONException {
        // A body without an integer "code" throws JSONException to onSuccess's catch. Any non-zero
        // code shows the server's msg and blanks the counters.
        JSONObject result = new JSONObject(json);
        if (result.getInt("code") == 0) {
            Gson gson = new Gson();
            InComeEntity incomeEntity = gson.fromJson(json, InComeEntity.class);
            InComeEntity.DataBean mBean;
            mBean = incomeEntity.getData();
            // The amounts are kept in mTotalIncomeData and each is then animated on its counter
            // with the same duration.
            mTotalIncomeData.setTodayMoney(mBean.getToday_income());
            mTotalIncomeData.setYesterdayMoney(mBean.getYesterday_income());
            mTotalIncomeData.setTotalMoney(mBean.getTotal_income());
            //请求成功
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
     * Unlike dataObtain, this request is unsigned. It sends the merchant name, the level for every
     * account type, the current pageCount and a page size of 10, so page 3 asks for rows 21 to 30.
     */
    private void getList() {
        AjaxParams params = new AjaxParams();
        params.put("s_number", AccountKeeper.getShanghuName(this));
        params.put("level", AccountKeeper.getUSER_LEVEL(this));
        params.put("page_number", pageCount + "");
        params.put("limit", "10");

        Log.i("TAG", "getList: =="+params.toString());

        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60000);
        fh.post("https://api.service.example/api/index/Merchant/getMerchant", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                try {
                    // The dialog is dismissed before parsing, so it closes even when onShowList
                    // throws.
                    chartProgressDismiss();
                    Log.i("XWTQ","List json: ===" + json);
                    onShowList(json);
                } catch (Exception e) {
                    // The page did not arrive, so "more" asks for it again.
                    if (pageCount > 1) pageCount--;
                    Toast.makeText(XWTQueryTotalIncomeActivity.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // Placed after the try/catch so the spinner stops for both parsed and failed
                // pages.
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                chartProgressDismiss();
                // The guard keeps pageCount at 1 or more. A failed first load or refresh stays on
                // page 1, while a failed page 3 drops back to 2.
                if (pageCount > 1) pageCount--;
                mSwipeRefresh.setRefreshing(false);
                Toast.makeText(XWTQueryTotalIncomeActivity.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Page 1 replaces the adapter's rows and any later page appends: with pageCount 2, the second
     * ten rows go after the first ten. An empty page only shows a toast and leaves pageCount where
     * the tap put it, so the next tap asks for the page after it. If getData returns null, size()
     * throws and the catch in getList's onSuccess rolls pageCount back.
     */
    private void onShowList(String json) {
        Gson gson = new Gson();
        XWTQueryTotalIncomeBean entity = gson.fromJson(json, XWTQueryTotalIncomeBean.class);
        List<XWTQueryTotalIncomeBean.DataBean> mList = entity.getData();
        if (mList.size() > 0) {
            if (pageCount == 1) {
                adapter.setData(mList);
            } else {
                adapter.addData(mList);
            }
        } else {
            Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Nulling the field after dismiss makes the next load build a fresh dialog. The null check
     * turns a second call into a no-op.
     */
    private void chartProgressDismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_textview: {
                // Reuses the dialog if it still exists, otherwise builds one. It is closed again
                // by getList's callbacks.
                if (mProgressDialog == null) {
                    mProgressDialog = UiUtils.buildProgressDialog(XWTQueryTotalIncomeActivity.this,
                            null, getString(R.string.loading_data));
                } else {
                    mProgressDialog.show();
                }
                // Incremented before the request. A failed request rolls it back, so the next tap
                // asks for the same page again.
                pageCount += 1;
                getList();
                break;
            }
            case R.id.top_but: {
                // Scrolls back to the first row with animation. The loaded pages and pageCount are
                // left as they are.
                listview.smoothScrollToPosition(0);
                break;
            }
            default:
                break;
        }
    }
}
