/*
 * Shows a paged list of news messages for the merchant. obainMessageHandler posts a page size of
 * 10, the current page index and the merchant name. dataJsonParserShow appends each returned item
 * to messageInfoList, marks it read if the local MessageDataDao already has its creation time, and
 * switches between the list and the empty layout. The footer's more button loads the next page
 * onto the list, and the refresh button resets the index and clears the list. Tapping an item
 * stores its time as read and opens the detail screen; onStop saves the last item's time to
 * AccountKeeper.
 */
package com.brinera.massagemat.ui.homepage.fragement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinera.massagemat.R;
import com.brinera.massagemat.api.AccountKeeper;
import com.brinera.massagemat.data.MessageData;
import com.brinera.massagemat.data.MessageDataDao;
import com.brinera.massagemat.protocol.MessageInfo;
import com.brinera.massagemat.ui.function.MessageDetailActivity;
import com.brinera.massagemat.ui.homepage.adapter.MessageAdpter;
import com.brinera.massagemat.utils.UiUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragement extends Fragment implements View.OnClickListener {
    private View mContentView;
    private ListView mListView;
    private MessageAdpter mMessageAdpter;
    private RelativeLayout mSpaceLayout;
    private RelativeLayout mListLayout;
    private View mFooterView;
    private Dialog progressDialog;

    /**
     * Zero-based page index sent with each request; more adds one and refresh resets it to 0.
     */
    private int mPageIndex = 0;
    private MessageDataDao mMessageDataDao;

    /**
     * The adapter receives this same list object, so items added or cleared here are what the list
     * shows after the next notify.
     */
    private List<MessageInfo> messageInfoList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_message, null);
        initView();
        mPageIndex = 0;
        messageInfoList = new ArrayList<>();
        mMessageDataDao = new MessageDataDao(getActivity());
        // The request starts last, because its parser appends to messageInfoList, queries
        // mMessageDataDao and updates views that initView found.
        obainMessageHandler();
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes the list again when the screen returns, so read flags set by item taps redraw
        // with the plain icon.
        mMessageAdpter.setData(messageInfoList);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the creation time of the list's last entry, the last item of the last page loaded;
        // nothing is saved while the list is empty.
        if (messageInfoList != null && messageInfoList.size() > 0) {
            String time = messageInfoList.get(messageInfoList.size() - 1).getCreateTime();
            AccountKeeper.saveMsgTime(getActivity(), time);
        }

    }

    /**
     * init view
     */
    private void initView() {
        mListView = (ListView) mContentView.findViewById(R.id.ListView);
        mMessageAdpter = new MessageAdpter(getActivity());
        mSpaceLayout = (RelativeLayout) mContentView.findViewById(R.id.layout_space);
        mListLayout = (RelativeLayout) mContentView.findViewById(R.id.layout_list);
        mListView.setAdapter(mMessageAdpter);
        mFooterView = getActivity().getLayoutInflater().inflate(R.layout.loading_layout, null);
        // The footer takes the list position just past the last message, so item clicks must check
        // the range.
        mListView.addFooterView(mFooterView);
        mFooterView.findViewById(R.id.more_textview).setOnClickListener(this);
        mFooterView.findViewById(R.id.top_but).setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the footer gives position equal to the list size and is ignored here.
                if (position >= messageInfoList.size()) {
                    return;
                }

                Intent intent = new Intent(getActivity(), MessageDetailActivity.class);

                MessageInfo ifo = messageInfoList.get(position);
                // Marks the shared object read for the next redraw and stores its creation time,
                // the key that isExists checks while parsing, so the item stays read after a
                // reload.
                messageInfoList.get(position).setRead(true);
                MessageData messageData = new MessageData();
                messageData.setDate(ifo.getCreateTime());
                try {
                    // A failed save is only printed; the detail screen still opens, but the item
                    // can show as unread after a reload.
                    mMessageDataDao.save(messageData);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The item's content_link is handed to the detail screen as the "url" extra.
                intent.putExtra("url", ifo.getContent());
                startActivity(intent);
            }
        });
        mContentView.findViewById(R.id.refresh_image).setOnClickListener(this);
    }

    /**
     * 访问网络
     */
    public void obainMessageHandler() {
        AjaxParams params = new AjaxParams();
        params.put("news.pageCount", "10");
        params.put("news.pageIndex", "" + mPageIndex);
        params.put("merchant.name", AccountKeeper.getShanghuName(getActivity()));
        FinalHttp fh = new FinalHttp();
        // 8 second timeout.
        fh.configTimeout(1000 * 8);
        fh.post("https://cloudserver.massage-vendor.example/CommonWebProject/news_asy_newsList.action", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                if (getActivity() == null) {
                    return;
                }
                // The dialog is built here and dismissed and cleared in both onSuccess and
                // onFailure.
                progressDialog = UiUtils.buildProgressDialog(getActivity(), null, getString(R.string.loading_data));

            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (getActivity() == null) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                try {
                    // true 有网络数据
                    dataJsonParserShow(s);
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (getActivity() == null) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                Toast.makeText(getActivity(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * JSON解析数据并显示
     *
     * @param jsonStr json串
     */
    private boolean dataJsonParserShow(String jsonStr) throws JSONException {
        JSONObject result = new JSONObject(jsonStr);
        // compareTo compares the strings character by character, so "12" and "3" both sort above
        // "0", while "0" itself gives 0 and takes the empty branch.
        if (result.getString("newsCount").compareTo("0") > 0) {
            JSONArray temp = result.getJSONArray("list");
            for (int i = 0; i < temp.length(); i++) {
                JSONObject data = temp.getJSONObject(i);
                MessageInfo ifo = new MessageInfo();
                ifo.setTitle(data.getString("title"));
                ifo.setContent(data.getString("content_link"));
                ifo.setCreateTime(data.getString("create_time"));

                // A message counts as read when the local store already holds its creation time.
                if (mMessageDataDao.isExists(data.getString("create_time"))) {
                    ifo.setRead(true);
                } else {
                    ifo.setRead(false);
                }
                // Items are appended, so pages pile up until refresh clears the list.
                messageInfoList.add(ifo);
            }
            mSpaceLayout.setVisibility(View.GONE);
            mListLayout.setVisibility(View.VISIBLE);
            mMessageAdpter.setData(messageInfoList);
            // Disables more once every message is loaded: with newsCount "25", pages 0, 1 and 2
            // give 10 + 10 + 5 = 25, so the third reply turns the button off.
            if (messageInfoList.size() >= Integer.valueOf(result.getString("newsCount"))) {
                TextView textView = (TextView) mFooterView.findViewById(R.id.more_textview);
                textView.setText("无更多数据~");
                textView.setEnabled(false);
            }

            return true;
        } else {

            // Shown whenever newsCount is not above "0", on a later page too, and the list layout
            // is hidden along with any rows already loaded.
            mSpaceLayout.setVisibility(View.VISIBLE);
            mListLayout.setVisibility(View.GONE);
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_textview:
                // The button is disabled after the last page, so this runs only while pages
                // remain.
                mPageIndex++;
                obainMessageHandler();
                break;
            case R.id.refresh_image:
                mPageIndex = 0;
                // The list is cleared before the request, so page 0 replaces the old rows instead
                // of being appended after them; the footer is re-enabled because the end-of-data
                // check may have disabled it.
                messageInfoList.clear();
                TextView moreView = (TextView) mFooterView.findViewById(R.id.more_textview);
                moreView.setText(R.string.home_more);
                moreView.setEnabled(true);
                obainMessageHandler();
                break;

            case R.id.top_but:
                mListView.smoothScrollToPosition(0);
                break;
            default:
                break;
        }
    }


}
