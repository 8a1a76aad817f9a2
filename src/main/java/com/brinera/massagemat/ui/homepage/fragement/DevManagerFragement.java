/*
 * Shows the signed-in user's equipment list in a pull-to-refresh RecyclerView. onCreateView
 * inflates the layout, wires the toolbar, the add button and the refresh gesture, then calls
 * dataObtain. dataObtain posts the user's id, type, a level for type "1" users, a fixed limit and
 * a signature built from the same fields. When the response has code 0, onShowList parses it with
 * Gson and installs a new adapter. The add button sets a flag, so a later refreshDeviceIfo call
 * reloads the list once after the area-select screen.
 */
package com.brinera.massagemat.ui.homepage.fragement;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brinera.massagemat.R;
import com.brinera.massagemat.api.AccountKeeper;
import com.brinera.massagemat.ui.function.device.PyAreaSelectActivity;
import com.brinera.massagemat.utils.Sign;
import com.brinera.massagemat.xwt.EquipmentListAdapter;
import com.brinera.massagemat.xwt.EquipmentListEntity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理
 */
public class DevManagerFragement extends Fragment implements View.OnClickListener {
    /**
     * Replaced by a new adapter on every successful load instead of being updated in place.
     */
    EquipmentListAdapter adapter;
    private View mContentView;
    private RecyclerView recyclerView;
    private LinearLayoutManager manager;
    /**
     * Reset to 0 before each full reload; dataObtain does not send it.
     */
    private int stepCount = 0;
    private View mFooterView;
    private int mCurGroupPosition = 0;
    /**
     * Set when the add screen is opened and cleared by refreshDeviceIfo, so one add visit triggers
     * at most one reload.
     */
    private boolean isAddDev = false;
    private ProgressDialog mProgressDialog;
    private SwipeRefreshLayout mSwipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_device, null);
        initData();
        initViews();
        dataObtain();
        return mContentView;
    }

    private void initData() {
        stepCount = 0;
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) mContentView.findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back arrow closes the whole hosting activity, not only this
                // fragment.
                getActivity().finish();
            }
        });
        ((TextView) toolbar.findViewById(R.id.Toolbar_title)).setText(R.string.home_equipment);

        TextView name = (TextView) mContentView.findViewById(R.id.Text_user);
        name.setText(AccountKeeper.getUSER_NAME(getActivity()));
        mContentView.findViewById(R.id.btn_add).setOnClickListener(this);

        recyclerView = (RecyclerView) mContentView.findViewById(R.id.id_recyclerlist);
        manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        mSwipeRefresh = (SwipeRefreshLayout) mContentView.findViewById(R.id.main_RefreshLayout);
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, R.color.gray, android.R.color.holo_blue_dark);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                stepCount = 0;
                dataObtain();
            }
        });

        mFooterView = getActivity().getLayoutInflater().inflate(R.layout.loading_layout, null);
        mFooterView.findViewById(R.id.more_textview).setOnClickListener(this);
        mFooterView.findViewById(R.id.top_but).setOnClickListener(this);
    }

    /**
     * Meant to be called by the host; without a prior add click it does nothing, so it costs no
     * network call.
     */
    public void refreshDeviceIfo() {
        if (isAddDev) {
            isAddDev = false;
            stepCount = 0;
            dataObtain();
        }
    }

    /**
     * 获取列表项信息
     */
    private void dataObtain() {
        AjaxParams params = new AjaxParams();
        params.put("id", AccountKeeper.getUSER_ID(getActivity()));
        // Level is sent only for user type "1"; the signature lists below make the same choice, so
        // the signed fields match the posted ones.
        if (AccountKeeper.getUSER_TYPE(getActivity()).equals("1")) {
            params.put("level", AccountKeeper.getUSER_LEVEL(getActivity()));
        }
        // A limit of 9999 fetches the whole list in one request, so this screen does no paging.
        params.put("limit", "9999");
        params.put("type", AccountKeeper.getUSER_TYPE(getActivity()));

        // keys and par are parallel lists, with the value for keys[i] at par[i], in the order the
        // fields are posted. For a type "1" user they hold id, level, limit and type; for any
        // other type they hold id, limit and type.
        List<String> keys = new ArrayList<String>();
        List<String> par = new ArrayList<String>();
        keys.add("id");
        par.add(AccountKeeper.getUSER_ID(getActivity()));
        if (AccountKeeper.getUSER_TYPE(getActivity()).equals("1")) {
            keys.add("level");
            par.add(AccountKeeper.getUSER_LEVEL(getActivity()));
        }
        keys.add("limit");
        par.add("9999");
        keys.add("type");
        par.add(AccountKeeper.getUSER_TYPE(getActivity()));
        params.put("sign", Sign.getSignByList(keys, par));
        FinalHttp fh = new FinalHttp();
        // 60 second timeout, so a slow server keeps the refresh spinner showing for up to a
        // minute.
        fh.configTimeout(60000);
        fh.post("https://pad.massage-vendor.example/api/index/equipment/getEquipmentList", params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                mSwipeRefresh.setRefreshing(true);
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                // The fragment may be detached when the reply arrives; getActivity then returns
                // null and there is nothing left to update.
                if (getActivity() == null) {
                    return;
                }
                // Any exception from parsing or display, not only JSON errors, ends in the retry
                // toast.
                try {
                    onShowList(json);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // The spinner stops whether the list was shown or an exception was caught.
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The spinner is stopped before the detach check, so it stops even when no toast
                // can be shown.
                mSwipeRefresh.setRefreshing(false);
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void onShowList(String json) throws JSONException {
        JSONObject result = new JSONObject(json);
        Log.i("TAG", "onShowList: ==" + json);
        // Only code 0 yields a list; any other code leaves the current adapter unchanged and shows
        // no message.
        if (result.getInt("code") == 0) {
            Gson gson = new Gson();
            EquipmentListEntity entity = gson.fromJson(json, EquipmentListEntity.class);
            List<EquipmentListEntity.DataBean> list = entity.getData();
            adapter = new EquipmentListAdapter(getActivity(), list);
            recyclerView.setAdapter(adapter);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                isAddDev = true;
                startActivity(new Intent(getActivity(), PyAreaSelectActivity.class));
                break;


            // Calls dataObtain with stepCount unchanged, so it reloads the same full list rather
            // than a next page.
            case R.id.more_textview:
                dataObtain();
                break;

            default:
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
