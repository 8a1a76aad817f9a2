package com.brinera.massagemat.ui.function;

import android.content.Context;
import android.widget.TextView;

import com.brinera.massagemat.R;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;

/**
 * The marker of ChartShowActivity's chart: a label with the value of the touched point.
 */
public class MyMarkerView extends MarkerView {

    private final TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
        tvContent.setText("￥" + e.getVal());
    }
}
