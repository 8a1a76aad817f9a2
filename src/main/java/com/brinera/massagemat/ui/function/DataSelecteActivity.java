/*
 * Lets the user pick a date range and returns it to the caller with RESULT_OK as "start_time" and
 * "end_time" yyyy-MM-dd strings. The range is either a preset (today, the last seven days or the
 * last thirty days) or two dates tapped on the calendar. The flags isStartTime and isEndTime track
 * calendar taps: while either is set, setResult checks and returns the tapped range, and otherwise
 * mTextIndex picks the preset. Preset taps clear both flags before returning, so they override
 * earlier calendar taps. The tapped dates live in public static fields, which initData resets to
 * the weekly default each time the activity is created.
 */
package com.brinera.massagemat.ui.function;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brinera.massagemat.R;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.view.CalendarView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataSelecteActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btnOk;
	private TextView tvToday, tvWeek, tvMonth;
	
	private CalendarView calendar;
	
	/**
	 * Starts as the weekly default. If only a start date is tapped, the end stays at the default
	 * of tomorrow, and a tapped start later than tomorrow is rejected.
	 */
	public static String mDataStartTime = "";
	public static String mDataEndTime = "";
	
	/**
	 * Both false means preset mode. After the first calendar tap, isStartTime stays true until a
	 * preset is chosen.
	 */
	private boolean isStartTime, isEndTime;
	/**
	 * 0 means today, 1 the last week and 2 the last month. initData sets 1, so pressing OK with no
	 * taps returns the weekly range.
	 */
	private int mTextIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_selecte);
		
		initData();
		initView();
	}
	
	private void initData(){
		isStartTime = false; 
		isEndTime = false;
		mTextIndex = 1;
		
		mDataStartTime = getPrevWeekData("yyyy-MM-dd");
		mDataEndTime = getNextDayData("yyyy-MM-dd");  
	}
	
	private void initView() {
		Toolbar toolbar = (Toolbar)findViewById(R.id.Toolbar);
		View iv = toolbar.findViewById(R.id.Toolbar_home);
		iv.setOnClickListener(this);
		
		tvToday = (TextView)findViewById(R.id.text_today);
		tvWeek = (TextView)findViewById(R.id.text_week);
		tvMonth = (TextView)findViewById(R.id.text_month);
		btnOk = (Button)findViewById(R.id.btn_ok);
		
		tvToday.setOnClickListener(this);
		tvWeek.setOnClickListener(this);
		tvMonth.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		
		calendar = (CalendarView) findViewById(R.id.calendar);
		calendar.setSelectMore(false);
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate,
					Date selectedEndDate, Date downDate) {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String datetime = df.format(downDate);
				
				// The first tap switches to custom-range mode; after that, taps write the start
				// and the end date in turn.
				if (!isEndTime && !isStartTime) {
					isStartTime = true; 
					isEndTime = false;
				} 
				
				// A third tap starts a new pair by overwriting the start, and the end from the
				// second tap stays in place until the fourth tap replaces it.
				if (isEndTime) {
					mDataEndTime = datetime;
					isEndTime = false;
				} else if (isStartTime){
					mDataStartTime = datetime;
					isEndTime = true;
				}
			}
		});
		setDate(calendar.getYearAndmonth());       
		findViewById(R.id.iv_pre).setOnClickListener(this);
		findViewById(R.id.iv_next).setOnClickListener(this);
	}
	
	private void setDate(String stime) {
		// Turns a year-hyphen-month string into the heading by replacing each hyphen with the year
		// character and appending the month character. The strings from clickLeftMonth and
		// clickRightMonth go through the same path.
		String my_date = stime.replace("-","年") + "月";
		TextView tv = (TextView) findViewById(R.id.tv_date);
		tv.setText(my_date);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Toolbar_home:
			finish();

			break;
		case R.id.iv_pre:
			String prevYearAndMonth= calendar.clickLeftMonth();
			setDate(prevYearAndMonth);
			break;
		case R.id.iv_next:
			String yearAndMonth= calendar.clickRightMonth();
			setDate(yearAndMonth);
			break;
		case R.id.btn_ok:
			setResult();
			break;
		case R.id.text_today:
			mTextIndex = 0;
			isEndTime = false; 
			isStartTime = false;
			setResult();
			
			break;
		case R.id.text_week:
			mTextIndex = 1;
			isEndTime = false; 
			isStartTime = false;
			setResult();
			
			break;
		case R.id.text_month:
			mTextIndex = 2;
			isEndTime = false; 
			isStartTime = false;
			setResult();
			
			break;
		default:
			break;
		}
	}
	
	private void setResult() {
		// Calendar-range path. It shows a toast and keeps the screen open when either date lacks a
		// hyphen or the start sorts after the end.
		if (isEndTime || isStartTime) {
			String startTime = mDataStartTime;
			String endTime = mDataEndTime;

			if (startTime.indexOf("-") < 0 || endTime.indexOf("-") < 0) {
				Toast.makeText(this, "开始结束时间不能为空！", Toast.LENGTH_SHORT).show();
				return;
			} else if (startTime.compareTo(endTime) > 0) {
				Toast.makeText(this, "结束时间必须晚于开始时间！", Toast.LENGTH_SHORT).show();
				return;
			} else if (startTime.compareTo(endTime) == 0) {
				// A one-day range is returned like the today preset, with an empty end_time.
				endTime = "";
			}

			Intent intent = new Intent();
			intent.putExtra("start_time", startTime);
			intent.putExtra("end_time", endTime);
			setResult(RESULT_OK, intent);
			finish();
			return;
		} 
		
		if (mTextIndex == 0) {
			String startTime = getCurTime("yyyy-MM-dd");
			String endTime = "";

			Intent intent = new Intent();
			intent.putExtra("start_time", startTime);
			intent.putExtra("end_time", endTime);
			setResult(RESULT_OK, intent);
			finish();
		} else if (mTextIndex == 1){
			// The week preset runs from six days before today to tomorrow.
			String endTime = getNextDayData("yyyy-MM-dd");
			String startTime = getPrevWeekData("yyyy-MM-dd");
			
			Intent intent = new Intent();
			intent.putExtra("start_time", startTime);
			intent.putExtra("end_time", endTime);
			setResult(RESULT_OK, intent);
			finish();
		} else if (mTextIndex == 2) {
			String endTime = getNextDayData("yyyy-MM-dd");
			String startTime = getPrevMonthData("yyyy-MM-dd");
			
			Intent intent = new Intent();
			intent.putExtra("start_time", startTime);
			intent.putExtra("end_time", endTime);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	private String getPrevWeekData(String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
    	Calendar curr = Calendar.getInstance(); 
    	// Calendar is lenient by default, so a negative day rolls into the previous month. On day
    	// 3, DATE becomes -3, which resolves to the fourth-to-last day of the previous month.
    	curr.set(Calendar.DATE,curr.get(Calendar.DATE) - 6);  

		Date date = curr.getTime();       
		return formatter.format(date);
	}
	
	private String getPrevMonthData(String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
    	Calendar curr = Calendar.getInstance(); 
    	// Going 29 days back and counting today gives thirty days, and the same lenient roll-over
    	// carries across month and year boundaries.
    	curr.set(Calendar.DATE,curr.get(Calendar.DATE) - 29);  

		Date date = curr.getTime();       
		return formatter.format(date);
	}
	
	private String getNextDayData(String format) {
    	SimpleDateFormat formatter = new SimpleDateFormat(format);
    	Calendar curr = Calendar.getInstance();  
    	// add carries into the month and the year, so on the last day of a month the result is the
    	// first day of the next month.
    	curr.add(Calendar.DAY_OF_MONTH, 1);  

		Date date = curr.getTime();       
		return formatter.format(date);
	}
	
	private String getCurTime(String format) {
    	SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}
}
