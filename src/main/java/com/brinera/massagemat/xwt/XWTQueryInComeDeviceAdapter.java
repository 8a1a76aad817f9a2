/*
 * Binds one order row per list entry. BaseQuickAdapter inflates item_xwtquery_income_device and
 * calls convert for each item, which fills the text views and picks the status icon and colour.
 * The activity supplies rows later through setNewData and addData, so the adapter is built with
 * null data.
 */
package com.brinera.massagemat.xwt;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brinera.massagemat.R;
import com.brinera.massagemat.xwt.bean.XWTQueryInComeDeviceBean;

public class XWTQueryInComeDeviceAdapter extends BaseQuickAdapter<XWTQueryInComeDeviceBean.DataBean.ListBean, BaseViewHolder> {

    public XWTQueryInComeDeviceAdapter() {
        super(R.layout.item_xwtquery_income_device,null);
    }

    @Override
    protected void convert(BaseViewHolder helper, XWTQueryInComeDeviceBean.DataBean.ListBean item) {
        TextView tv_code = (TextView) helper.getView(R.id.id_item_xwtquery_device_code);
        TextView tv_dangwei = (TextView) helper.getView(R.id.id_item_xwtquery_device_dangwei);
        TextView tv_worktime = (TextView) helper.getView(R.id.id_item_xwtquery_device_worktime);
        TextView tv_money = (TextView) helper.getView(R.id.id_item_xwtquery_device_money);
        TextView tv_devicer = (TextView) helper.getView(R.id.id_item_xwtquery_device_devicer);
        TextView tv_wx = (TextView) helper.getView(R.id.id_item_xwtquery_device_wx);
        TextView tv_time = (TextView) helper.getView(R.id.id_item_xwtquery_device_time);
        ImageView iv_wx = (ImageView) helper.getView(R.id.id_item_xwtquery_device_wx_icon);

        tv_code.setText("订单号："+item.getOrder_sn());
        tv_dangwei.setText(item.getLevel());
        // Integer division truncates: a time of 150 shows "2".
        tv_worktime.setText(item.getTime()/60+"");
        tv_money.setText(item.getMoney());
        tv_devicer.setText(item.getName());
        tv_time.setText(item.getCreate_time());
        // A Detailstatus of 0 gets the icon_succeed drawable and blue_text colour; any other value
        // gets icon_defeated and yellow_text.
        if (item.getDetailstatus()==0){
            iv_wx.setImageResource(R.drawable.icon_succeed);
            // Resources are read through Utils.getContext(), which relies on the context given to
            // Utils.init in XWTQueryInComeDeviceActivity.onCreate.
            tv_wx.setTextColor(Utils.getContext().getResources().getColor(R.color.blue_text));
        }else {
            iv_wx.setImageResource(R.drawable.icon_defeated);
            tv_wx.setTextColor(Utils.getContext().getResources().getColor(R.color.yellow_text));
        }
        tv_wx.setText(item.getDetail());

    }
}
