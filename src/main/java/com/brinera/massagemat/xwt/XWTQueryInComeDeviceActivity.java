/*
 * Lists the orders of one device ten at a time, with pull-to-refresh and load-more. The device
 * comes from the "bean" extra, and getList posts its macaddr with an offset of pageCont times ten.
 * onShowList either replaces the rows when pageCont is 0 or appends them. Refresh resets pageCont
 * to 0, load-more raises it first, and loadMoreFailed steps it back when a page fails.
 */
package com.brinera.massagemat.xwt;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.brinera.massagemat.R;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.xwt.bean.XWTQueryInComeDeviceBean;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class XWTQueryInComeDeviceActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private XWTQueryInComeDeviceAdapter mAdapter;
    private int mNextRequestPage = 1;
    private XWTQueryInComeListEntity.DataBean dataBean;
    /**
     * Zero-based page index shared by refresh, load-more and onShowList; offset = pageCont * 10.
     */
    private int pageCont = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xwtquery_in_come_device);
        // This runs before any row binds, because XWTQueryInComeDeviceAdapter reads its text
        // colours through Utils.getContext().
        Utils.init(this);
        dataBean = (XWTQueryInComeListEntity.DataBean) getIntent().getSerializableExtra("bean");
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
        title.setText("设备使用详情");

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        initRefreshLayout();
        // The getList call below is the initial load, so the spinner is shown before it starts.
        mSwipeRefreshLayout.setRefreshing(true);
        mAdapter = new XWTQueryInComeDeviceAdapter();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request, because onShowList reads pageCont to
                // choose between appending and replacing. A failed page steps it back (loadMoreFailed).
                pageCont++;
                getList();
            }
        });
        mAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        getList();
    }
    private void initRefreshLayout() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Going back to the first page makes onShowList replace the rows instead of
                // appending them.
                pageCont = 0;
                getList();
            }

        });
    }


    private void getList() {
        AjaxParams params = new AjaxParams();
        params.put("macaddr", dataBean.getMacaddr());
        // Example: pageCont 2 sends offset 20 with limit 10, asking for rows 20 to 29.
        params.put("offset",pageCont*10 + "");
        params.put("limit","10");
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60000);
        fh.post("https://server.example/api/index/Order/GetOrderListAPP", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                try {
                    Log.i("XWTQ", "List json: ===" + json);
                    onShowList(json);
                } catch (Exception e) {
                    // A parse or bind error is treated like a failed page.
                    loadMoreFailed();
                    Toast.makeText(XWTQueryInComeDeviceActivity.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                loadMoreFailed();
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(XWTQueryInComeDeviceActivity.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Success here is code 200, and the rows sit in data.list. On the first page an empty list
     * keeps the current rows and only shows a toast; on later pages an empty list adds nothing.
     * Fewer than ten rows ends load-more, while exactly ten leaves it open, so a last page of
     * exactly ten needs one more, empty request to end.
     */
    private void onShowList(String json) {
        Gson gson = new Gson();
        XWTQueryInComeDeviceBean bean = gson.fromJson(json,XWTQueryInComeDeviceBean.class);
        if (bean.getCode() == 200) {
            List<XWTQueryInComeDeviceBean.DataBean.ListBean> entity = bean.getData().getList();
            if (pageCont == 0) {
                if (entity.size() > 0) {
                    mAdapter.setNewData(entity);
                } else {
                    Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
                }

            } else {
                if (entity.size() > 0) {
                    mAdapter.addData(entity);
                }
            }
            // Example: a page of 7 rows calls loadMoreEnd(false), so load-more stops asking for
            // pages.
            if (entity.size() < 10) {
                mAdapter.loadMoreEnd(false);
            } else {
                mAdapter.loadMoreComplete();
            }
        }else {
            // A non-200 reply undoes the page step just like a network failure, then shows the
            // server's error text.
            loadMoreFailed();
            Toast.makeText(this, bean.getError(), Toast.LENGTH_SHORT).show();
        }
    }

    /** A load-more page that did not arrive: asked again next time, and its footer is taken away. */
    private void loadMoreFailed() {
        // Only load-more pages step back. At pageCont 0, a failed first load or refresh has
        // nothing to undo and leaves the footer alone.
        if (pageCont > 0) {
            pageCont--;
            mAdapter.loadMoreComplete();
        }
    }
}
