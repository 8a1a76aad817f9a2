/*
 * Shows a paged list of alarm records fetched from a remote endpoint, with pull-to-refresh and a
 * list footer that loads the next page or scrolls back to the top. Both fetch methods post the
 * page number and the stored account token, then parse the reply with dataJsonParser into the
 * shared mWarnDailyDataList. On a parsed reply they hand that list to the adapter and advance
 * stepCount. refreshdataObtain empties the list first and is called with page 0, while dataObtain
 * appends the requested page to what is already there. While a request runs, the swipe layout is
 * disabled, so a pull cannot start a second request.
 */
package com.brinera.massagemat.ui.function;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.brinera.massagemat.R;
import com.brinera.massagemat.api.AccountKeeper;
import com.brinera.massagemat.protocol.WarnDailyData;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.ui.function.adpater.SwpipeListViewOnScrollListener;
import com.brinera.massagemat.ui.function.adpater.WarmDailyBaseAdapter;
import com.brinera.massagemat.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyActivity extends BaseActivity implements View.OnClickListener {
	private ListView mDailyListView;
	
	private View mDailyListFooterView;
	
	private Dialog mProgressDialog;
	
	private SwipeRefreshLayout mSwipeRefresh;
	
	private WarmDailyBaseAdapter mDailyAdpater;
	
	private List<WarnDailyData> mWarnDailyDataList;
	
	/**
	 * Holds the next page to request. initData resets it to 0 before the first load, and a
	 * pull-to-refresh also resets it to 0. It goes up by one after each reply that parses with
	 * code 10000.
	 */
	private int stepCount = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily);
		
		initTitle();
		initViews();
		initData();
		// This runs after initData, so the first request asks for page 0 and not the field's
		// initial 1.
		dataObtain(stepCount);
	}
	
	private void initData() {
		stepCount = 0;
		mWarnDailyDataList = new ArrayList<WarnDailyData>(); 
	}
	
	private void initViews() {
		mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.main_RefreshLayout);
		mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,R.color.gray, android.R.color.holo_blue_dark);
		mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mSwipeRefresh.setRefreshing(true);
				stepCount = 0;
				// Restarts paging. The callback clears the list and fetches page 0, so stepCount
				// is 1 once the refresh succeeds.
				refreshdataObtain(stepCount);
			}
		});
		
		mDailyListView = (ListView) findViewById(R.id.ListView_daily);
		mDailyListFooterView = getLayoutInflater().inflate(R.layout.loading_layout,null);
		mDailyListView.addFooterView(mDailyListFooterView);
		
		mDailyListFooterView.findViewById(R.id.more_textview).setOnClickListener(this);
		mDailyListFooterView.findViewById(R.id.top_but).setOnClickListener(this);
		
		mDailyAdpater = new WarmDailyBaseAdapter(this);
		mDailyListView.setAdapter(mDailyAdpater);
		
		mDailyListView.setOnScrollListener(new SwpipeListViewOnScrollListener(mSwipeRefresh));
	}
	
	private void refreshdataObtain(int page) {
		AjaxParams params = new AjaxParams();
		params.put("page", String.valueOf(page));
		params.put("token", AccountKeeper.getToken(this));

		FinalHttp fh = new FinalHttp();
		// The timeout is 60 * 1000 = 60000 ms.
		fh.configTimeout(60 * 1000);
		fh.post("https://service.example/api/alarm.php", params, new AjaxCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				mSwipeRefresh.setRefreshing(true);
				// The layout is disabled while the request runs so that another pull cannot start
				// an overlapping request; both the success and the failure callbacks enable it
				// again.
				mSwipeRefresh.setEnabled(false);
			}

			@Override
			public void onSuccess(String jsonStr) {
				super.onSuccess(jsonStr);
				// The old rows are dropped before parsing, so after a successful refresh the list
				// holds only page 0.
				mWarnDailyDataList.clear();

				try {
					if (dataJsonParser(jsonStr)) {
						mDailyAdpater.setData(mWarnDailyDataList);
						// stepCount moves forward only when the reply had code 10000. A server
						// error code or a JSONException leaves it unchanged, so the next request
						// asks for the same page.
						stepCount++;
					}
				} catch (JSONException e) {
					Toast.makeText(DailyActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
				}

				mSwipeRefresh.setRefreshing(false);
				mSwipeRefresh.setEnabled(true);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				mSwipeRefresh.setRefreshing(false);
				mSwipeRefresh.setEnabled(true);
				Toast.makeText(DailyActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void initTitle() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void dataObtain(int page) {	
		AjaxParams params = new AjaxParams();
		params.put("page", String.valueOf(page));
		params.put("token", AccountKeeper.getToken(this));

		FinalHttp fh = new FinalHttp();
		fh.configTimeout(60 * 1000);
		fh.post("https://service.example/api/alarm.php", params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				mSwipeRefresh.setRefreshing(true);
				mSwipeRefresh.setEnabled(false);
				// Unlike a refresh, this load also shows a progress dialog, and both the success
				// and the failure callbacks dismiss it and null the field.
				mProgressDialog = UiUtils.buildProgressDialog(DailyActivity.this, null, getString(R.string.loading_data));
			}

			@Override
			public void onSuccess(String jsonStr) {
				super.onSuccess(jsonStr);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				
				try {
					// The list is not cleared here, so parsed rows are appended; after pages 0 and
					// 1 the adapter receives both pages' rows in one list.
					if (dataJsonParser(jsonStr)) {
						mDailyAdpater.setData(mWarnDailyDataList);
						stepCount++;
					}
				} catch (JSONException e) {
					Toast.makeText(DailyActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
				}

				mSwipeRefresh.setRefreshing(false);
				mSwipeRefresh.setEnabled(true);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

				mSwipeRefresh.setRefreshing(false);
				mSwipeRefresh.setEnabled(true);
				Toast.makeText(DailyActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Returns true only when the reply's code is "10000", after appending one WarnDailyData per
	 * element of "data". A null reply returns false, and malformed JSON or a missing key throws
	 * JSONException. Any other code shows the server's code and msg through loadMsgToast and
	 * returns false. Rows parsed before a failing element stay in the list.
	 */
	private boolean dataJsonParser(String jsonStr) throws JSONException {
		if(jsonStr == null)
			return false;
		
		JSONObject result = new JSONObject(jsonStr);
		if (result.getString("code").equals("10000")) {
			JSONArray tempObjectList = result.getJSONArray("data");
			
			for (int i = 0; i < tempObjectList.length(); i++) {
				WarnDailyData info = new WarnDailyData();
				
				JSONObject tempObject = tempObjectList.getJSONObject(i);
				info.setMacaddr(tempObject.getString("macaddr"));
				info.setTypeDes(tempObject.getString("state"));
				info.setName(tempObject.getString("name"));
				
				mWarnDailyDataList.add(info);
			}
			return true;
		} else {
			loadMsgToast(result.getString("code"), result.getString("msg"));
			return false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.top_but){
			mDailyListView.smoothScrollToPosition(0);
		} else if(v.getId() == R.id.more_textview) {
			// The "more" button shows the spinner and requests page stepCount, which is the page
			// after the last one that parsed.
			mSwipeRefresh.setRefreshing(true);
			dataObtain(stepCount);
		}
	}
}
