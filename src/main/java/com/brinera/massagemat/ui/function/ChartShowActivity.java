/*
 * Shows a list of ChartDetailData points, passed in the launching Intent under "list_info", as one
 * smoothed line chart, and lets the user save the chart as an image. onCreate inflates the layout
 * and calls initView, which reads the list, wires the toolbar back button and the save icon, then
 * runs initChart for fixed styling before showChart adds the data. The list and the chart are kept
 * in fields so that showChart and the save handler can reach them after initView has run.
 */
package com.brinera.massagemat.ui.function;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.brinera.massagemat.R;
import com.brinera.massagemat.global.AppConfig;
import com.brinera.massagemat.protocol.ChartDetailData;
import com.brinera.massagemat.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChartShowActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Set once in initView and then used by the save handler as well as by initChart and
	 * showChart.
	 */
	private LineChart mLineChar;
	
	/**
	 * Null when the Intent carries no "list_info" extra; showChart then adds no data.
	 */
	private List<ChartDetailData> mChartDetailListData;

	@Override
	public void onClick(View v) {
		// The file name is the current time as a 14-digit yyyyMMddHHmmss stamp, so two saves
		// within the same second produce the same name in AppConfig.IMAGE_CACHE_PATH.
		if(v.getId() == R.id.ImageView_save) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis());
			String formattedTime = formatter.format(curDate);
			
			mLineChar.saveToPath(formattedTime, AppConfig.IMAGE_CACHE_PATH);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart_show);
		
		initView();
	}
	
	private void initView(){
		// Unchecked cast: the extra must be a List whose elements are ChartDetailData, or reading
		// an element in showChart throws ClassCastException.
		mChartDetailListData = (List<ChartDetailData>) getIntent().getSerializableExtra("list_info");
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mLineChar = (LineChart) findViewById(R.id.chart);
		// initChart has to run before showChart, because the styling applies to the empty chart
		// and the legend can only be styled once showChart has set data.
		initChart(mLineChar);
		showChart(mLineChar);
		
		findViewById(R.id.ImageView_save).setOnClickListener(this);
	}
	
	private void initChart(LineChart mChart) {
        mChart.setStartAtZero(true);
        mChart.setDrawYValues(true);
        mChart.setDrawBorder(false);
        mChart.setBorderPositions(new BarLineChartBase.BorderPosition[]{BarLineChartBase.BorderPosition.BOTTOM});
        mChart.setDescription("营业额图");
        mChart.setUnit("￥");

        mChart.setAlpha(0.8f);

        mChart.setBorderColor(Color.rgb(213, 216, 214));

        mChart.setInvertYAxisEnabled(false);
        mChart.setHighlightEnabled(true);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(false);

        // create a custom MarkerView (extend MarkerView) and specify the
        // layout
        // to use for it
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        // define an offset to change the original position of the marker
        // (optional)
        mv.setOffsets(-mv.getMeasuredWidth() / 2, -mv.getMeasuredHeight());
        // set the marker to the chart
        mChart.setMarkerView(mv);

        mChart.setHighlightIndicatorEnabled(false);

        // createFromAsset throws if the font file is missing from the assets, and this runs during
        // onCreate.
        Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        mChart.setValueTypeface(tf);

        XLabels xl = mChart.getXLabels();
        xl.setAvoidFirstLastClipping(true);
        xl.setAdjustXLabels(true);
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
        xl.setTypeface(tf);
        xl.setTextSize(10f);
        xl.setSpaceBetweenLabels(1);

        YLabels yl = mChart.getYLabels();
        yl.setTypeface(tf);
        yl.setTextSize(10f);
        yl.setLabelCount(5);
    }

	void showChart(LineChart mChart) {
        // Returning early leaves the chart with no data set, so nothing is plotted and the legend
        // is not styled.
        if (mChartDetailListData == null || mChartDetailListData.size() == 0)
        	return;
        
        ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		
		// Each item's x string becomes a label and its y string becomes a float, with the list
		// index as the x position, so the third item becomes Entry(value, 2); a point_y that is
		// not a number makes parseFloat throw.
		for (int i = 0; i < mChartDetailListData.size(); i++) {
			ChartDetailData info = mChartDetailListData.get(i);
			xVals.add(info.getPoint_x());
			yVals.add(new Entry(Float.parseFloat(info.getPoint_y()), i));
		}
		
        String type = "";
        // Only the first item's type picks the legend label for the whole set: a type ending in
        // "1" or "2" selects the first or second label, and anything else, such as "3", selects
        // the third.
        if (mChartDetailListData.get(0).getType().endsWith("1")) {
        	type = "区域营业额";
        } else if (mChartDetailListData.get(0).getType().endsWith("2")) {
        	type = "时间营业额";
        } else {
        	type = "平均营业额";
        }
        
        LineDataSet set1 = new LineDataSet(yVals, type);
        // Cubic mode with intensity 0.2 bends the line between points, and no fill is drawn under
        // it.
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(false);
        set1.setDrawCircles(true);
        set1.setLineWidth(2f);
        set1.setCircleSize(3f);
        set1.setColor(Color.parseColor("#6495ED"));

        LineData data = new LineData(xVals, set1);
        mChart.setData(data);
        // The line is animated along the x axis over 2000 ms.
        mChart.animateX(2000);

        mChart.setScaleMinima(1f, 1f);
        
        // get the legend (only possible after setting data)
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        
        Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        l.setTypeface(tf);
        l.setTextSize(12f);
        l.setTextColor(getResources().getColor(R.color.white));
        l.setFormSize(10f);

        // dont forget to refresh the drawing
        mChart.invalidate();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
