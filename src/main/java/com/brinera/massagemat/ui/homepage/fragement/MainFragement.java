/*
 * Home-screen fragment that shows the user's income totals, a three-page image banner with a
 * message line, and the entry point to the withdraw flow. onAttach starts two async posts:
 * dataObtain fills the shared mTotalIncomeData, which showNum renders or masks, and
 * imageDataObtain fills mMainPageInfo and loads images into three pre-built ImageViews that the
 * pager adapter hands out by position. The withdraw button asks for phone-state permission, then
 * runs checkClientIsVerify on a new thread. That method posts a Message whose arg1 status tells
 * mHandler which toast to show and which screen to open, after it closes the progress dialog.
 * Pull-to-refresh repeats only the income fetch.
 */
package com.brinera.massagemat.ui.homepage.fragement;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brinera.massagemat.R;
import com.brinera.massagemat.api.AccountKeeper;
import com.brinera.massagemat.api.CommSpMgr;
import com.brinera.massagemat.global.ActivityManager;
import com.brinera.massagemat.global.AppConfig;
import com.brinera.massagemat.protocol.MainPageInfo;
import com.brinera.massagemat.protocol.TotalIncomeData;
import com.brinera.massagemat.ui.function.DailyActivity;
import com.brinera.massagemat.ui.function.MessageDetailActivity;
import com.brinera.massagemat.ui.homepage.LoginActivity;
import com.brinera.massagemat.ui.withdraw.IncomeWithdrawNewActivity;
import com.brinera.massagemat.ui.withdraw.WithdrawChangePswActivity;
import com.brinera.massagemat.ui.withdraw.WithdrawHttpUtils;
import com.brinera.massagemat.ui.withdraw.WithdrawPhoneVaildActivity;
import com.brinera.massagemat.ui.withdraw.WithdrawSetActivity;
import com.brinera.massagemat.ui.withdraw.WithdrawSetPswActivity;
import com.brinera.massagemat.utils.FileUtil;
import com.brinera.massagemat.utils.Sign;
import com.brinera.massagemat.utils.UiUtils;
import com.brinera.massagemat.view.IndicatorView;
import com.brinera.massagemat.view.RiseNumberText.RiseNumberTextView;
import com.brinera.massagemat.xwt.InComeEntity;
import com.brinera.massagemat.xwt.XWTQuerySijiActivity;
import com.brinera.massagemat.xwt.XWTQueryTotalIncomeActivity;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the menu, earnings, withdraw, message text and eye views, and sends each
 * one to its branch in onClick by view id.
 */
public class MainFragement extends Fragment implements View.OnClickListener {

	/**
	 * Root of the inflated layout, and every findViewById in initContentView goes through it.
	 */
	private View mContentView;

	/**
	 * Animated number views for total, today and yesterday income; showNum writes either the
	 * amount or the asterisk mask into all three at once.
	 */
	private RiseNumberTextView  mLoadSumText;
	private RiseNumberTextView mLoadTodayText;
	private RiseNumberTextView  mLoadYesText;

	private TextView mMsgText;

	private ImageView mMsgImage;
	/**
	 * Holds the income strings shared by the fetch callback, showNum and the earnings button,
	 * which passes it as the "total_income" extra; it is recreated in onAttach, so showNum has an
	 * object after attach.
	 */
	private  TotalIncomeData mTotalIncomeData;

	private ViewPager mViewPager;
	private IndicatorView mIndicatorView;
	private ImageResAdapter mImageResAdapter;

	/**
	 * Default drawables; their count, three, sets the number of banner pages, the indicator dots
	 * and the most server entries imageDataObtain keeps, and each also serves as the placeholder
	 * for its page.
	 */
	private int[] mImgArr = new int[] { R.drawable.image_banner_default_1, R.drawable.image_banner_default_2,
	R.drawable.image_banner_default_3 };


	private SwipeRefreshLayout mSwipeRefresh;

	/**
	 * 验证等状态备注
	 */
	private int SET_SUCC = 1;
	/**
	 * Status codes carried in Message.arg1 from the verify methods to mHandler; each value is
	 * distinct, so the handler's if-chain runs exactly one branch per message.
	 */
	private int SET_ERROR = 2;
	private int SET_TIMEOUT = 3;
	private int SET_VALID = 4;
	private int SET_PSW = 5;
	private int SET_BANK = 6;
	private int SET_ALL = 7;
	private int SET_PHONE_VALID = 8;
	private int SET_SQ_PSW = 9;

	/**
	 * Phone number taken from an 8300 verify response; it is only filled while still empty, and is
	 * passed as the "phone" extra to the phone validation screen.
	 */
	private String validPhone="";

	/**
	 * True shows the real amounts, false masks them with six asterisks; it is flipped by the eye
	 * icon and reset to true on every attach.
	 */
	private  boolean  isEyeSelet =true;

	private   ImageView mTotalEyeImage;



	/**
	 * Dialog shown while client verification runs; progressDialogDismiss nulls it, so dismissing
	 * twice does nothing the second time.
	 */
	private Dialog progressDialog;



	/**
	 * Starts both network loads as soon as a context exists, so the requests are already in flight
	 * while the view is being built.
	 */
	@Override
	public void onAttach(Context context) {

		super.onAttach(context);
		mTotalIncomeData = new TotalIncomeData();
		isEyeSelet=true;
		dataObtain();
		imageDataObtain();
	}

	/**
	 * The three banner ImageViews are created before initContentView sets the adapter, because
	 * both the adapter and imageDataObtain fetch them through getPageImageView by position.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_main, null);//获得View
		mImageViewArr1 = new ImageView(getActivity());
		mImageViewArr2 = new ImageView(getActivity());
		mImageViewArr3 = new ImageView(getActivity());
		initContentView();
		return mContentView;

	}
	/**
	 * Looks up the views, sets their listeners and attaches the banner adapter; it must run after
	 * mContentView is inflated.
	 */
	private void initContentView() {
		mContentView.findViewById(R.id.main_menu).setOnClickListener(this);

		mViewPager = mContentView.findViewById(R.id.Image_Banner);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);

		mIndicatorView = mContentView.findViewById(R.id.IndicatorView_Banner);
		// The dot count equals mImgArr.length, which is also the adapter's page count, so every
		// page has one dot.
		mIndicatorView.setTotaCount(mImgArr.length);
		mIndicatorView.setSelectedIndex(0);


		mImageResAdapter = new ImageResAdapter(getActivity());
		mViewPager.setAdapter(mImageResAdapter);


        mLoadSumText = (RiseNumberTextView) mContentView.findViewById(R.id.loading_total_text);
        mLoadTodayText =  (RiseNumberTextView) mContentView.findViewById(R.id.loading_today_text);
        mLoadYesText =  (RiseNumberTextView) mContentView.findViewById(R.id.loading_yes_text);
		mTotalEyeImage =  mContentView.findViewById(R.id.total_image_eye);
		mTotalEyeImage.setOnClickListener(this);
		// Sets the starting eye icon from isEyeSelet, using the same choice that showNum makes
		// later.
		mTotalEyeImage.setImageResource(isEyeSelet?R.drawable.eye_select_icon:R.drawable.eye_unselect_icon);

		mSwipeRefresh = (SwipeRefreshLayout) mContentView.findViewById(R.id.main_RefreshLayout);
		mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, R.color.gray,
				android.R.color.holo_blue_dark);

		// A pull refresh calls dataObtain only; the banner list and images are not reloaded.
		mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				dataObtain();
			}
		});

		Button mEarning = mContentView.findViewById(R.id.btn_earnings);
		mEarning.setOnClickListener(this);
		Button mWithdraw = mContentView.findViewById(R.id.btn_withdraw);
		mWithdraw.setOnClickListener(this);

		mMsgImage = mContentView.findViewById(R.id.message_image);
		mMsgText= mContentView.findViewById(R.id.message_text);
		mMsgText.setOnClickListener(this);

	}
	/**
	 * Keeps the indicator and the message line in step with the visible page: for pages 0 to 2 it
	 * shows that entry's title when the list has an entry at that position, otherwise it hides
	 * both the icon and the text.
	 */
	private android.support.v4.view.ViewPager.OnPageChangeListener mOnPageChangeListener = new android.support.v4.view.ViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			mIndicatorView.setSelectedIndex(position);
			switch (position){
				case 0:{
					// The size check (size greater than position) is what makes get(position)
					// valid when the server returned fewer than three entries, e.g. a list of size
					// 1 hides the message line on pages 1 and 2.
					if(mMainPageInfo!=null && mMainPageInfo.size()>0 && !mMainPageInfo.get(position).getTitle().isEmpty() && mMainPageInfo.get(position).getTitle()!=null){
						mMsgImage.setVisibility(View.VISIBLE);
						mMsgText.setVisibility(View.VISIBLE);
						mMsgText.setText(mMainPageInfo.get(position).getTitle());
					}else{
						mMsgImage.setVisibility(View.INVISIBLE);
						mMsgText.setVisibility(View.INVISIBLE);
					}
					break;
				}
				case 1:{
					if(mMainPageInfo!=null && mMainPageInfo.size()>1 && !mMainPageInfo.get(position).getTitle().isEmpty() && mMainPageInfo.get(position).getTitle()!=null){
						mMsgImage.setVisibility(View.VISIBLE);
						mMsgText.setVisibility(View.VISIBLE);
						mMsgText.setText(mMainPageInfo.get(position).getTitle());
					}else{
						mMsgImage.setVisibility(View.INVISIBLE);
						mMsgText.setVisibility(View.INVISIBLE);
					}
					break;
				}
				case 2:{
					if(mMainPageInfo!=null && mMainPageInfo.size()>2 && !mMainPageInfo.get(position).getTitle().isEmpty() && mMainPageInfo.get(position).getTitle()!=null){
						mMsgImage.setVisibility(View.VISIBLE);
						mMsgText.setVisibility(View.VISIBLE);
						mMsgText.setText(mMainPageInfo.get(position).getTitle());
					}else{
						mMsgImage.setVisibility(View.INVISIBLE);
						mMsgText.setVisibility(View.INVISIBLE);
					}
					break;
				}
				default:
					break;
			}
		}};

	/**
	 * 数据源
	 */
	private List<MainPageInfo> mMainPageInfo =new ArrayList<>();
	/**
	 * Each page reuses the same ImageView object: instantiateItem adds it to the pager and
	 * destroyItem removes it, so a view is in the container at most once.
	 */
	private ImageView mImageViewArr1 = null;
	private ImageView mImageViewArr2 = null;
	private ImageView mImageViewArr3 = null;
	/**
	 * Maps positions 0, 1 and 2 to the three view fields; any other position returns null.
	 */
	ImageView getPageImageView(int pos)
	{
		ImageView imageView = null;
		switch (pos)
		{
			case 0:{
				imageView = mImageViewArr1;
				break;
			}

			case 1:{
				imageView = mImageViewArr2;
				break;
			}

			case 2:{
				imageView = mImageViewArr3;
				break;
			}
			default:
				break;
		}

		return imageView;
	}

	/**
	 * Decodes a file from the app's private storage with RGB_565, which uses two bytes per pixel
	 * instead of four for ARGB_8888; FileNotFoundException from openFileInput goes to the caller.
	 */
	public Bitmap readBitMap(String filename) throws FileNotFoundException {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		return BitmapFactory.decodeStream(getActivity().openFileInput(filename), null, opt);
	}


	/**
	 * Pager adapter whose pages are the fragment's three ImageViews; it shows the server image
	 * when there is one and the default drawable otherwise.
	 */
	private class ImageResAdapter extends PagerAdapter
	{
		/**
		 * Counts how many pages still have to be rebuilt after notifyDataSetChanged;
		 * getItemPosition counts it down.
		 */
		private int mChildCount = 0;
		private Context mContext;
		public ImageResAdapter(Context context)
		{
			mContext = context;
		}
		@Override
		public int getCount()
		{
			return mImgArr.length;
		}
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Pages are the views themselves, as returned by instantiateItem, so identity
			// comparison is enough.
			return view == object;
		}
		@Override
		public void notifyDataSetChanged()
		{
			// Setting the counter to the page count makes the next three getItemPosition calls
			// return POSITION_NONE, so the pager destroys and re-creates every page and loads its
			// image again; later calls fall back to the default result.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}
		@Override
		public int getItemPosition(Object object)
		{
			if (mChildCount > 0)
			{
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view from its parent lets instantiateItem add the same object again
			// later without it already having a parent.
			container.removeView((View) object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Uses Picasso with the page's default drawable as placeholder when the list has an
			// entry at this position with a non-empty url; otherwise the default drawable is set
			// directly.
			ImageView view = getPageImageView(position);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			if (mMainPageInfo!=null && mMainPageInfo.size()>position && mMainPageInfo.get(position)!=null  && !mMainPageInfo.get(position).getUrl().isEmpty()) {
				Picasso.with(getActivity()).load(mMainPageInfo.get(position).getUrl())
						.placeholder(mImgArr[position]).into(view);
			} else {
				view.setImageResource(mImgArr[position]);
			}

			container.addView(view);
			return view;
		}

		/**
		 * Builds a path under the external-storage image cache from the saved name for slot 1, 2
		 * or 3, where any position other than 0 or 1 uses slot 3. With no saved name the default
		 * drawable is set as the image; with a name but no file on disk it is set as the
		 * background instead.
		 */
		private void drawImageInfo(int position, ImageView view){
			String path;
			String pathDir = Environment.getExternalStorageDirectory() + File.separator
					+ AppConfig.IMAGE_CACHE_PATH + File.separator;
			if(position == 0){
				if(AccountKeeper.getImageName1(getActivity())==null || AccountKeeper.getImageName1(getActivity()).isEmpty()){
					view.setImageResource(mImgArr[position]);
					return;
				}
				path=pathDir+AccountKeeper.getImageName1(getActivity());
			}else if(position == 1){
				if(AccountKeeper.getImageName2(getActivity())==null || AccountKeeper.getImageName2(getActivity()).isEmpty()){
					view.setImageResource(mImgArr[position]);
					return;
				}
				path=pathDir+AccountKeeper.getImageName2(getActivity());
			}else{
				if(AccountKeeper.getImageName3(getActivity())==null || AccountKeeper.getImageName3(getActivity()).isEmpty()){
					view.setImageResource(mImgArr[position]);
					return;
				}
				path=pathDir+AccountKeeper.getImageName3(getActivity());
			}
			File file = new File(path);
			if(file.exists()){
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				view.setImageBitmap(bitmap);
			}else {
				view.setBackgroundResource(mImgArr[position]);
			}
		}
	}

	/**
	 * Closes the verify dialog when the view goes away, since handleMessage may not get to dismiss
	 * it first.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		progressDialogDismiss();
	}

	/**
	 * Earnings routes user type "2" or level "4" to XWTQuerySijiActivity and everyone else to
	 * XWTQueryTotalIncomeActivity, each with mTotalIncomeData; withdraw starts verification;
	 * message text opens the selected banner's h5Url; the eye toggles masking; the menu opens
	 * DailyActivity.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==(R.id.btn_earnings)){
			/**
			 * 收益页面
			 */
			if (AccountKeeper.getUSER_TYPE(getActivity()).equals("2")) {
				Intent intent = new Intent(getActivity(), XWTQuerySijiActivity.class);
				intent.putExtra("total_income", mTotalIncomeData);
				startActivity(intent);
			}else if(AccountKeeper.getUSER_LEVEL(getActivity()).equals("4")){
				Intent intent = new Intent(getActivity(), XWTQuerySijiActivity.class);
				intent.putExtra("total_income", mTotalIncomeData);
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(), XWTQueryTotalIncomeActivity.class);
				intent.putExtra("total_income", mTotalIncomeData);
				startActivity(intent);
			}
		}else if(v.getId()==(R.id.btn_withdraw)){
			/**
			 * 提现页面
			 */
			if (!AccountKeeper.getWithdrawFlag(getActivity()).equals("1")) {
				// Withdraw continues only when the stored withdraw flag equals "1"; any other
				// value shows a toast and stops.
				Toast.makeText(getActivity(), "该功能未开放！", Toast.LENGTH_SHORT).show();
				return;
			}
			// If permission is granted, the dialog is shown first and checkClientIsVerify then
			// runs on a new thread, because verifyClientPost returns the response string directly.
			// The result comes back through mHandler, which dismisses the dialog for every status.
			RxPermissions rxPermissions = new RxPermissions(getActivity());
			rxPermissions.request(Manifest.permission.READ_PHONE_STATE)
					.subscribe(new Consumer<Boolean>() {
						@Override
						public void accept(Boolean aBoolean) throws Exception {
							if(aBoolean){
								progressDialog = UiUtils.buildProgressDialog(getActivity(),
										null, "正在认证客户端，请稍等……");

								new Thread(new Runnable() {
									@Override
									public void run() {
										checkClientIsVerify();
									}
								}).start();
							}else{
								Toast.makeText(getActivity(), "请允许获取手机状态", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}else if(v.getId()==(R.id.message_text)){
			//消息点击事件
			int pos = mIndicatorView.getSelectedIndex();
			// The indicator's selected index is used as the list position, so the message points
			// to whichever banner page is currently showing.
			if (mMainPageInfo!=null && mMainPageInfo.get(pos).getH5Url() != null){
				Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
				intent.putExtra("url", mMainPageInfo.get(pos).getH5Url());
				startActivity(intent);
			}
		}else if(v.getId() == (R.id.total_image_eye)){
			// Flips the mask and repaints all three amounts and the eye icon from the values
			// already held in mTotalIncomeData, with no new request.
			isEyeSelet = !isEyeSelet;
			showNum();
		}else if(v.getId() == (R.id.main_menu)){
			Intent intent = new Intent(getActivity(), DailyActivity.class);
			startActivity(intent);
		}


	}

	/**
	 * Writes either the stored amount or "******" into each income view, choosing the same way for
	 * all three.
	 */
	private void showNum(){
		mTotalEyeImage.setImageResource(isEyeSelet ? R.drawable.eye_select_icon : R.drawable.eye_unselect_icon);
		mLoadSumText.setText(isEyeSelet ? mTotalIncomeData.getTotalMoney() : "******");
		mLoadYesText.setText(isEyeSelet ? mTotalIncomeData.getYesterdayMoney() : "******");
		mLoadTodayText.setText(isEyeSelet ? mTotalIncomeData.getTodayMoney() : "******");
	}

	/**
	 * Null check plus reset makes this callable from both handleMessage and onDestroyView in any
	 * order.
	 */
	private void progressDialogDismiss(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 密码校验验证
	 */
	private void dataVerifyPsw(String psw,int type){
		// Posts the token and password with an 8 second timeout. Code "10000" opens
		// WithdrawSetActivity; "10001" or "10002" shows a timeout toast, finishes all activities,
		// turns off auto-login and opens LoginActivity; any other code shows the server msg. A
		// JSON parse error shows the retry toast.
		AjaxParams params = new AjaxParams();
		params.put("token", AccountKeeper.getToken(getActivity()));
		params.put("password",psw);
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(8000);
		fh.post("https://pad.vendor-host.example/api/adminpwd.php", params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				try {
					JSONObject result = new JSONObject(json);
					if (result.getString("code").equals("10000")) {//填写验证数据
						Intent intent = new Intent(getActivity(), WithdrawSetActivity.class);
						startActivity(intent);

					} else if (result.getString("code").equals("10001") || result.getString("code").equals("10002")) {
						Toast.makeText(getActivity(), R.string.load_timeout, Toast.LENGTH_SHORT).show();
						ActivityManager.getInstance().finishAllActivity();
						CommSpMgr.setAutoLogin(getActivity(), false);
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getActivity(), R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A detached fragment has no activity to build a toast from, so the failure is
				// dropped.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Same flow as checkClientIsVerify but calls verifyNewClientPost: 8200 posts SET_SUCC, 8500
	 * SET_SQ_PSW, 8300 SET_PHONE_VALID, any other result SET_ERROR; a null body or a JSON error
	 * posts SET_TIMEOUT. Success branches save the RSA public key, and isShow when present, before
	 * posting.
	 */
	private void checkNewClientIsVerify(){
		final String jsonStr = WithdrawHttpUtils.verifyNewClientPost(getActivity(),true);
		if (jsonStr == null){
			Message msg = new Message();
			msg.arg1 = SET_TIMEOUT;
			mHandler.sendMessage(msg);
			return;
		}
		try {
			JSONObject temp = new JSONObject(jsonStr);
			if(temp.get("result").equals("8200")){
				JSONObject data = temp.getJSONObject("data");
				String publickey = data.getString("publicKey");
				AccountKeeper.saveRSAPublicKey(getActivity(), publickey);

				if (data.has("isShow")) {
					String isShow = data.getString("isShow");
					AccountKeeper.saveApplyMenuShow(getActivity(),isShow);
				}

				Message msg = new Message();
				msg.arg1 = SET_SUCC;
				mHandler.sendMessage(msg);
			}else if(temp.get("result").equals("8500")){
				JSONObject data = temp.getJSONObject("data");
				String publickey = data.getString("publicKey");
				AccountKeeper.saveRSAPublicKey(getActivity(), publickey);

				if (data.has("isShow")) {
					String isShow = data.getString("isShow");
					AccountKeeper.saveApplyMenuShow(getActivity(),isShow);
				}

				Message msg = new Message();
				msg.arg1 = SET_SQ_PSW;
				msg.obj = temp.get("msg");
				mHandler.sendMessage(msg);
			}else if(temp.get("result").equals("8300")){
				JSONObject data = temp.getJSONObject("data");
				// The key, isShow and phone are stored only on the first 8300 reply; while
				// validPhone is non-empty, later replies keep the first phone number.
				if (data != null && validPhone.isEmpty()){
					String publickey = data.getString("publicKey");
					AccountKeeper.saveRSAPublicKey(getActivity(), publickey);

					if (data.has("isShow")) {
						String isShow = data.getString("isShow");
						AccountKeeper.saveApplyMenuShow(getActivity(),isShow);
					}

					validPhone = data.getString("phone");
				}

				Message msg = new Message();
				msg.arg1 = SET_PHONE_VALID;
				msg.obj = temp.get("msg");
				mHandler.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.arg1 = SET_ERROR;
				msg.obj = temp.get("msg");
				mHandler.sendMessage(msg);
			}
		}catch (JSONException e) {
			Message msg = new Message();
			msg.arg1 = SET_TIMEOUT;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}


	/**
	 * Runs on a worker thread and maps the server result to a handler status: 8200 and 8700 go to
	 * SET_SUCC, 8500 to SET_PSW, 8300 to SET_VALID, 8600 to SET_ALL, and anything else to
	 * SET_ERROR. The comparison uses Object.equals, so result must be a JSON string; a numeric
	 * 8200 is parsed as an Integer and falls through to SET_ERROR.
	 */
	private void checkClientIsVerify(){
		final String jsonStr = WithdrawHttpUtils.verifyClientPost(getActivity(),true);
		// A null body and a JSON parse error (caught below) both become SET_TIMEOUT, so the user
		// sees the same retry toast for either.
		if (jsonStr == null){
			Message msg = new Message();
			msg.arg1 = SET_TIMEOUT;
			mHandler.sendMessage(msg);
			return;
		}
		try {
			JSONObject temp = new JSONObject(jsonStr);
			if(temp.get("result").equals("8200")){
				JSONObject data = temp.getJSONObject("data");
				String publickey = data.getString("publicKey");
				AccountKeeper.saveRSAPublicKey(getActivity(), publickey);

				if (data.has("isShow")) {
					String isShow = data.getString("isShow");
					AccountKeeper.saveApplyMenuShow(getActivity(),isShow);
				}

				Message msg = new Message();
				msg.arg1 = SET_SUCC;
				mHandler.sendMessage(msg);
			}else if(temp.get("result").equals("8500")){
				JSONObject data = temp.getJSONObject("data");
				String publickey = data.getString("publicKey");
				AccountKeeper.saveRSAPublicKey(getActivity(), publickey);

				if (data.has("isShow")) {
					String isShow = data.getString("isShow");
					AccountKeeper.saveApplyMenuShow(getActivity(),isShow);
				}

				Message msg = new Message();
				msg.arg1 = SET_PSW;
				msg.obj = temp.get("msg");
				mHandler.sendMessage(msg);
			}else if(temp.get("result").equals("8700")){
				JSONObject data = temp.getJSONObject("data");
				String publickey = data.getString("publicKey");
				// Logs the received public key at error level before storing it.
				Log.e("publickey", "checkClientIsVerify: =="+publickey );
				AccountKeeper.saveRSAPublicKey(getActivity(), publickey);

				if (data.has("isShow")) {
					String isShow = data.getString("isShow");
					AccountKeeper.saveApplyMenuShow(getActivity(),isShow);
				}

				Message msg = new Message();
				msg.arg1 = SET_SUCC;
				msg.obj = temp.get("msg");
				mHandler.sendMessage(msg);
			}else if(temp.get("result").equals("8300")){
				JSONObject data = temp.getJSONObject("data");
				// Only the key and phone are guarded by the first-time check here; isShow below is
				// saved on every 8300 reply.
				if (data != null && validPhone.isEmpty()){
					String publickey = data.getString("publicKey");
					AccountKeeper.saveRSAPublicKey(getActivity(), publickey);

					validPhone = data.getString("phone");
				}

				if (data.has("isShow")) {
					String isShow = data.getString("isShow");
					AccountKeeper.saveApplyMenuShow(getActivity(),isShow);
				}

				Message msg = new Message();
				msg.arg1 = SET_VALID;
				msg.obj = temp.get("msg");
				mHandler.sendMessage(msg);
			}else if(temp.get("result").equals("8600")){
				JSONObject data = temp.getJSONObject("data");
				String publickey = data.getString("publicKey");
				AccountKeeper.saveRSAPublicKey(getActivity(), publickey);

				if (data.has("isShow")) {
					String isShow = data.getString("isShow");
					AccountKeeper.saveApplyMenuShow(getActivity(),isShow);
				}

				Message msg = new Message();
				msg.arg1 = SET_ALL;
				msg.obj = temp.get("msg");
				mHandler.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.arg1 = SET_ERROR;
				msg.obj = temp.get("msg");
				mHandler.sendMessage(msg);
			}
		}catch (JSONException e) {
			Message msg = new Message();
			msg.arg1 = SET_TIMEOUT;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}
	/**
	 * Created during field initialisation with no Looper argument, so it binds to the looper of
	 * the thread that constructs the fragment; messages sent from the verify thread are handled
	 * there, where starting activities and showing toasts take place.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed before the detach check, so it closes even when there is no
			// activity left to navigate from.
			progressDialogDismiss();
			if (getActivity() == null) {
				return;
			}
			if(msg.arg1 == SET_SUCC){
				/**
				 * 已认证
				 */
				Intent intent = new Intent(getActivity(), IncomeWithdrawNewActivity.class);
				startActivity(intent);
			} else if(msg.arg1 == SET_ERROR){
				// Falls back to the timeout text when the message carries no object; otherwise obj
				// is cast to String and shown.
				String temp = (String) msg.obj;
				if (temp == null)
					UiUtils.toast(getActivity(), false, "服务器连接超时，请重试！");
				else
					UiUtils.toast(getActivity(), false, temp);
			}else if(msg.arg1 == SET_ALL){
				/**
				 * 银行没填完
				 */
				String temp = (String) msg.obj;
				if (temp == null)
					UiUtils.toast(getActivity(), false, "服务器连接超时，请重试！");
				else
					UiUtils.toast(getActivity(), false, temp);
				// Shows the server message first, then opens the bank and withdraw settings
				// screen.
				Intent intent = new Intent(getActivity(), WithdrawSetActivity.class);
				startActivity(intent);
			}else if(msg.arg1 == SET_PSW){
				/**
				 * 新建密码
				 */
				String temp = (String) msg.obj;
				if (temp == null)
					UiUtils.toast(getActivity(), false, "服务器连接超时，请重试！");
				else
					UiUtils.toast(getActivity(), false, temp);
				Intent intent = new Intent(getActivity(), WithdrawSetPswActivity.class);
				startActivity(intent);
			}else if(msg.arg1 == SET_BANK){
				/**
				 * 已认证 无密码
				 */
				Intent intent = new Intent(getActivity(), IncomeWithdrawNewActivity.class);
				startActivity(intent);
			}else if(msg.arg1 == SET_VALID){
				/**
				 * 未验证
				 */
				String temp = (String) msg.obj;
				if (temp == null)
					UiUtils.toast(getActivity(), false, "服务器连接超时，请重试！");
				else
					UiUtils.toast(getActivity(), false, temp);
				// Sends the phone captured from the 8300 reply so the validation screen knows
				// which number to check.
				Intent intent = new Intent(getActivity(), WithdrawPhoneVaildActivity.class);
				intent.putExtra("phone",validPhone);
				startActivity(intent);
			}else if(msg.arg1 == SET_TIMEOUT) {
				UiUtils.toast(getActivity(), false, "服务器连接超时，请重试！");
			}else if (msg.arg1 == SET_PHONE_VALID){
				/**
				 * 手机号未验证
				 */
				String temp = (String) msg.obj;
				if (temp == null)
					UiUtils.toast(getActivity(), false, "服务器连接超时，请重试！");
				else
					UiUtils.toast(getActivity(), false, temp);
				Intent intent = new Intent(getActivity(), WithdrawPhoneVaildActivity.class);
				intent.putExtra("phone",validPhone);
				startActivity(intent);
			}else if(msg.arg1 == SET_SQ_PSW){
				/**
				 * 修改密码
				 */
				String temp = (String) msg.obj;
				if (temp == null)
					UiUtils.toast(getActivity(), false, "服务器连接超时，请重试！");
				else
					UiUtils.toast(getActivity(), false, temp);
				Intent intent = new Intent(getActivity(), WithdrawChangePswActivity.class);
				startActivity(intent);
			}
		}
	};


	/**
	 * Posts id, type, and level only for user type "1", plus a sign computed over the same keys
	 * and values in the same order; params and the keys and par lists must stay in step, or the
	 * signature will not match the request. It uses a 60 second timeout.
	 */
	private void dataObtain(){
		AjaxParams params = new AjaxParams();
		params.put("id", AccountKeeper.getUSER_ID(getActivity()));
		if (AccountKeeper.getUSER_TYPE(getActivity()).equals("1")) {
			params.put("level", AccountKeeper.getUSER_LEVEL(getActivity()));
		}
		params.put("type", AccountKeeper.getUSER_TYPE(getActivity()));

		List<String> keys = new ArrayList<>();
		List<String> par = new ArrayList<>();
		keys.add("id");
		par.add(AccountKeeper.getUSER_ID(getActivity()));
		if (AccountKeeper.getUSER_TYPE(getActivity()).equals("1")) {
			keys.add("level");
			par.add(AccountKeeper.getUSER_LEVEL(getActivity()));
		}
		keys.add("type");
		par.add(AccountKeeper.getUSER_TYPE(getActivity()));
		params.put("sign", Sign.getSignByList(keys,par));


		FinalHttp fh = new FinalHttp();
		fh.configTimeout(60000);
		fh.post("https://pad.vendor-host.example/api/index/equipment/getIncome", params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// While the request runs, the spinner shows and the eye is not clickable, so
				// masking cannot be toggled until onSuccess or onFailure turns it back on.
				mSwipeRefresh.setRefreshing(true);
				mTotalEyeImage.setClickable(false);
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				try {
					onShowData(json);
				} catch (Exception e) {
					// Any exception from parsing, including Gson errors, shows the failure toast;
					// the spinner and eye are still reset on the following lines.
					Toast.makeText(getActivity(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				mSwipeRefresh.setRefreshing(false);
				mTotalEyeImage.setClickable(true);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (getActivity() == null) {
					return;
				}
				mSwipeRefresh.setRefreshing(false);
				mTotalEyeImage.setClickable(true);
				// On failure the amounts go blank when visible and stay as asterisks when masked,
				// so a failed load never shows stale figures.
				mLoadSumText.setText(isEyeSelet?"":"******");
				mLoadYesText.setText(isEyeSelet?"":"******");
				mLoadTodayText.setText(isEyeSelet?"":"******");
				Toast.makeText(getActivity(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Reads code with getInt, so either a number 0 or a numeric string "0" counts as success. Gson
	 * then maps the whole body to InComeEntity and its three income strings are copied in. Any
	 * other code shows msg and sets all three to "0.00" before showNum repaints.
	 */
	private void onShowData(String json) throws JSONException{
		JSONObject result = new JSONObject(json);
		Log.i("TAG", "onShowData: =="+result.toString());

		if (result.getInt("code") == 0) {
			Gson gson = new Gson();
			InComeEntity.DataBean entity = gson.fromJson(json, InComeEntity.class).getData();

			mTotalIncomeData.setTodayMoney(entity.getToday_income());
			mTotalIncomeData.setYesterdayMoney(entity.getYesterday_income());
			mTotalIncomeData.setTotalMoney(entity.getTotal_income());

			showNum();

		} else {
			Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT).show();
			mTotalIncomeData.setTodayMoney("0.00");
			mTotalIncomeData.setYesterdayMoney("0.00");
			mTotalIncomeData.setTotalMoney("0.00");
			showNum();
		}
	}

	/**
	 * String code "10000" stores the formatted amounts and the shanghuid id, then animates each
	 * view from its value over 1000 ms. Codes 10001, 10002 and 10004 end the session and return to
	 * login; other codes show msg. Every failure blanks the three views.
	 */
	private void dataJsonParserShow(String jsonStr) throws JSONException{
		JSONObject result = new JSONObject(jsonStr);
		if(result.getString("code").equals("10000")){
			JSONObject tempObject = result.getJSONObject("data");
			mTotalIncomeData.setTodayMoney(dataFormat(tempObject.getString("todayIcome")));
			mTotalIncomeData.setYesterdayMoney(dataFormat(tempObject.getString("yesterdayIcome")));
			mTotalIncomeData.setTotalMoney(dataFormat(tempObject.getString("totalIncome")));
			mTotalIncomeData.setId(tempObject.getString("shanghuid"));
			mLoadSumText.withNumber(dataFormat(tempObject.getString("totalIncome")));//设置开始数值，不带增长动画，默认0
			mLoadSumText.setDuration(1000);//设置增长时间，单位毫秒，默认1000毫秒
			mLoadSumText.start();//开始执行增长动画
			mLoadTodayText.withNumber(dataFormat(tempObject.getString("todayIcome")));//设置开始数值，不带增长动画，默认0
			mLoadTodayText.setDuration(1000);//设置增长时间，单位毫秒，默认1000毫秒
			mLoadTodayText.start();//开始执行增长动画
			mLoadYesText.withNumber(dataFormat(tempObject.getString("yesterdayIcome")));//设置开始数值，不带增长动画，默认0
			mLoadYesText.setDuration(1000);//设置增长时间，单位毫秒，默认1000毫秒
			mLoadYesText.start();//开始执行增长动画

		}else{
			if (result.getString("code").equals("10001") || result.getString("code").equals("10002") || result.getString("code").equals("10004")) {
				Toast.makeText(getActivity(), R.string.load_timeout, Toast.LENGTH_SHORT).show();
				ActivityManager.getInstance().finishAllActivity();
				CommSpMgr.setAutoLogin(getActivity(),false);
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT).show();
			}
			mLoadTodayText.setText("");
			mLoadYesText.setText("");
			mLoadSumText.setText("");
		}
	}

	/**
	 * Null, empty or the literal "null" gives "0". Values under 10000 are returned exactly as
	 * given, e.g. "9999.5" gives 0.99995 after division and comes back as "9999.5". Larger values
	 * are divided by 10000 and printed with two decimals plus the 万 unit, e.g. "25000" gives 2.5,
	 * shown as "2.50万". Float.valueOf throws NumberFormatException on non-numeric text.
	 */
	private String dataFormat(String money){
		if ( money == null || money.isEmpty() || money.equals("null") )
			return "0";
		float temp = Float.valueOf(money) /10000.0f;
		if (temp < 1.0f){
			return money;
		}else{
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			return decimalFormat.format(temp)+"万";
		}
	}

	/**
	 * Rounds to two decimals by formatting with "0.00" and parsing back, e.g. "3.14159" becomes
	 * "3.14" and then 3.14f.
	 */
	private float dataFormatFloat(String money){
		float temp = Float.valueOf(money);
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String num = decimalFormat.format(temp);
		return Float.valueOf(num);
	}


	/**
	 * Expects a JSON array of objects with title, url and h5Url. It keeps at most three, appends
	 * each to mMainPageInfo and loads its url into the matching page view with that page's default
	 * drawable as placeholder, then shows the first title on the message line.
	 */
	private void imageDataObtain(){
		AjaxParams params = new AjaxParams();
		params.put("coName", "brinera_amd");

		FinalHttp fh = new FinalHttp();
		fh.configTimeout(60000);
		fh.post("https://cloudserver.vendor-host.example/lc_stats/getImagesUrlNew/geturlsNew.action", params , new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				try {
					Log.i("Banner","json: ==="+json);
					JSONArray jsonArray = new JSONArray(json);
					// The page count caps the loop: five server entries use only the first three,
					// while two entries leave page 3 on its default drawable.
					int count = Math.min(jsonArray.length(), mImgArr.length);
					for(int i=0;i<count;i++){
						MainPageInfo info = new MainPageInfo();
						JSONObject temp = jsonArray.getJSONObject(i);
						info.setTitle(temp.getString("title"));
						info.setUrl(temp.getString("url"));
						info.setH5Url(temp.getString("h5Url"));

						String path = temp.getString("url");
						FileUtil.getFileName(path);
						mMainPageInfo.add(info);

						Log.i("Banner", "onSuccess: ==="+path);
						Picasso.with(getActivity()).load(path)
								.placeholder(mImgArr[i]).into(getPageImageView(i));
					}
					// The message line is shown only when the first entry has a title; an empty
					// list hides it.
					if(mMainPageInfo!=null && mMainPageInfo.size()>0){
						if(mMainPageInfo!=null && !mMainPageInfo.get(0).getTitle().isEmpty() && mMainPageInfo.get(0).getTitle()!=null){
							mMsgImage.setVisibility(View.VISIBLE);
							mMsgText.setVisibility(View.VISIBLE);
							mMsgText.setText(mMainPageInfo.get(0).getTitle());
						}
					}else{
						mMsgImage.setVisibility(View.INVISIBLE);
						mMsgText.setVisibility(View.INVISIBLE);
					}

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
				Toast.makeText(getActivity(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Expects a JSON array of plain URL strings. For index i it uses "load" + i as a file prefix
	 * and downloads the image only when contrastImageHandler finds no cached file for that prefix
	 * and file name.
	 */
	private void imageDataObtain1(){
		AjaxParams params = new AjaxParams();
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(60000);
		fh.post("https://cloudserver.vendor-host.example/lc_stats/getImagesUrlNew/geturlsNew.action", params , new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				try {
					JSONArray jsonArray = new JSONArray(json);
					for(int i=0;i<jsonArray.length();i++){
						Object temp = jsonArray.get(i);
						String path = temp.toString();
						String name = FileUtil.getFileName(path);

						if(!contrastImageHandler("load"+i,name)){
							downloadImage(path, "load"+i, name);
						}
					}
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
				Toast.makeText(getActivity(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Checks for cache dir + prefix + name on external storage. If the file exists, it records
	 * prefix + name in slot 1 when the prefix contains "load0", slot 2 when it contains "load1",
	 * or slot 3 otherwise, and returns true; otherwise it returns false without saving anything.
	 */
	private boolean contrastImageHandler(String filename, String name){
		String path = Environment.getExternalStorageDirectory() + File.separator
				+ AppConfig.IMAGE_CACHE_PATH + File.separator + filename+name;
		File file = new File(path);
		if(file.exists()){
			if (filename.indexOf("load0")>=0){
				AccountKeeper.saveImageName1(getActivity(),filename+name);
			}else if(filename.indexOf("load1")>=0){
				AccountKeeper.saveImageName2(getActivity(),filename+name);
			}else{
				AccountKeeper.saveImageName3(getActivity(),filename+name);
			}

			return true;
		}

		return false;
	}

	/**
	 * Downloads url to the cache path FileUtil builds from index and imageName with a 60 second
	 * timeout. On success it saves index + imageName into a slot by the same load0 and load1 rule
	 * as contrastImageHandler.
	 */
	private void downloadImage(String url,String index,final String imageName){

		FinalHttp fh = new FinalHttp();
		fh.configTimeout(60000);
		fh.download(url, FileUtil.getImageCacheFilePath(index, imageName), new AjaxCallBack<File>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(getActivity(), "图片下载失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(File f) {
				super.onSuccess(f);
				if (index.indexOf("load0")>=0){
					AccountKeeper.saveImageName1(getActivity(),index+imageName);
				}else if(index.indexOf("load1")>=0){
					AccountKeeper.saveImageName2(getActivity(),index+imageName);
				}else{
					AccountKeeper.saveImageName3(getActivity(),index+imageName);
				}

				// Triggers the adapter's POSITION_NONE rebuild so every page is instantiated again
				// and picks up the new image.
				mImageResAdapter.notifyDataSetChanged();
			}
		});
	}


}
