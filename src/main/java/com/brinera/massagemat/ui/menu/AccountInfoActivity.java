/*
 * Builds a record for the logged-in account from AccountKeeper and CommSpMgr, saves it through
 * AccoutInfoDao, then reads back all stored accounts for the list. Each row shows a name and a
 * merchant name. A tap starts LoginActivity with that row's merchant id. The rows are built from
 * mAccounts in the same order, so a row's position indexes mAccounts directly.
 */
package com.brinera.massagemat.ui.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinera.massagemat.R;
import com.brinera.massagemat.api.AccountKeeper;
import com.brinera.massagemat.api.CommSpMgr;
import com.brinera.massagemat.data.AccoutInfo;
import com.brinera.massagemat.data.AccoutInfoDao;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.ui.homepage.LoginActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 账户管理: the logged-in account (name, merchant number), saved with the login screen's remember
 * and auto-login ticks; below, the saved accounts. Tapping one opens LoginActivity with its
 * "shanghuid", so the login screen takes that account's ticks.
 */
public class AccountInfoActivity extends BaseActivity {

    /**
     * Empty by default, so if the save or the query throws, the list simply shows no rows.
     */
    private List<AccoutInfo> mAccounts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AccoutInfo current = new AccoutInfo();
        current.setShanghuid(AccountKeeper.getShanghuId(this));
        current.setName(AccountKeeper.getUSER_NAME(this));
        current.setShanghuname(AccountKeeper.getShanghuName(this));
        current.setSavePwd(CommSpMgr.isRememberPwd(this));
        current.setAuto(CommSpMgr.isAutoLogin(this));
        ((TextView) findViewById(R.id.account_name)).setText(getString(R.string.account_name, current.getName()));
        ((TextView) findViewById(R.id.account_number)).setText(getString(R.string.account_number, current.getShanghuname()));

        AccoutInfoDao dao = new AccoutInfoDao(this);
        try {
            // Saving before queryAll means the current account appears in the list that is read
            // back.
            dao.save(current);
            mAccounts = dao.queryAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        List<String> rows = new ArrayList<>();
        for (AccoutInfo info : mAccounts) {
            rows.add(info.getName() + "  " + info.getShanghuname());
        }
        ListView list = (ListView) findViewById(R.id.account_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AccountInfoActivity.this, LoginActivity.class);
                // With no header rows, the click position equals the index in mAccounts.
                intent.putExtra("shanghuid", mAccounts.get(position).getShanghuid());
                startActivity(intent);
            }
        });
    }
}
