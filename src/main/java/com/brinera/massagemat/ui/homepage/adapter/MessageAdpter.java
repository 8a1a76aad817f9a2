/*
 * Backs a message list with MessageInfo entries. setData swaps in the caller's list and asks the
 * list to redraw. getView inflates a new row on every call and shows the title and creation time,
 * with a plain or red icon chosen by read state. The adapter keeps the caller's list object, so
 * later changes the owner makes to that list appear after the next notify.
 */
package com.brinera.massagemat.ui.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinera.massagemat.R;
import com.brinera.massagemat.protocol.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 */
public class MessageAdpter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<MessageInfo> messageInfoList;

    public MessageAdpter(Context context) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        messageInfoList = new ArrayList<MessageInfo>();
    }

    /**
     * A null list is ignored, which keeps the previous data and skips the redraw.
     */
    public void setData(List<MessageInfo> messageInfoLists) {
        if (messageInfoLists != null) {
            messageInfoList = messageInfoLists;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return messageInfoList == null ? 0 : messageInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return messageInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // The recycled view passed in is ignored, so every call inflates a row and builds a new
        // holder.
        view = mInflater.inflate(R.layout.list_message, viewGroup, false);
        MyViewHolder holder = new MyViewHolder(view);
        MessageInfo ifo = messageInfoList.get(i);
        holder.tvName.setText(ifo.getTitle());
        // Read messages get the plain icon and unread ones the red icon, so toggling isRead
        // changes the icon on the next redraw.
        if (ifo.isRead()) {
            holder.imageIcon.setImageResource(R.drawable.icon_news);
        } else {
            holder.imageIcon.setImageResource(R.drawable.icon_news_red);
        }
        holder.tvTime.setText(ifo.getCreateTime());
        return view;
    }


    class MyViewHolder {
        ImageView imgSelect;
        ImageView imageIcon;
        TextView tvName;
        TextView tvTime;


        /**
         * Looks up all four child views of the given row once, when the holder is built.
         */
        public MyViewHolder(View itemView) {
            tvName = (TextView) itemView.findViewById(R.id.text_name);
            tvTime = (TextView) itemView.findViewById(R.id.text_num);
            imgSelect = (ImageView) itemView.findViewById(R.id.image);
            imageIcon = (ImageView) itemView.findViewById(R.id.image_icon);
        }
    }

}
