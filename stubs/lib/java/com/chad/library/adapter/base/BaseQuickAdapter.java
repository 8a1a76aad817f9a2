/*
 * Stand-in for com.chad.library.adapter.base.BaseQuickAdapter (BaseRecyclerViewAdapterHelper is
 * served by no package registry this build can use). Written from this app's calls: a RecyclerView
 * adapter over a list, one row layout, rows bound by the subclass's convert(); setNewData/addData;
 * load more (the listener is asked when the last row is shown, a footer row tells "loading" or "no
 * more data", loadMoreComplete/loadMoreEnd end the round); openLoadAnimation for rows appearing.
 */
package com.chad.library.adapter.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** Row animations for openLoadAnimation. */
    public static final int ALPHAIN = 1;
    public static final int SCALEIN = 2;
    public static final int SLIDEIN_BOTTOM = 3;
    public static final int SLIDEIN_LEFT = 4;
    public static final int SLIDEIN_RIGHT = 5;

    /** Asked for the next page when the last row is shown. */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private static final int FOOTER_VIEW = 0x00000555;
    private static final int IDLE = 0, LOADING = 1, END = 2;

    private final int layoutResId;
    private List<T> data;
    private RequestLoadMoreListener loadMoreListener;
    private int loadState = IDLE;
    private boolean endGone;
    private int animationType;
    private int lastAnimatedPosition = -1;
    private RecyclerView recyclerView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Rows use layoutResId; data may be null for an empty list. */
    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /** Binds item to the row held by helper. */
    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    /** Replaces the list and starts load more afresh. */
    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        loadState = IDLE;
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    /** Appends rows after the current ones. */
    public void addData(Collection<? extends T> newData) {
        int start = data.size();
        data.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** The page asked for has arrived: the next time the last row shows, the next page is asked. */
    public void loadMoreComplete() {
        boolean footer = hasFooter();
        loadState = IDLE;
        if (footer) {
            notifyItemRemoved(data.size());
        }
    }

    /** There is no more data: no more pages are asked; gone false keeps a "no more data" row. */
    public void loadMoreEnd(boolean gone) {
        boolean before = hasFooter();
        loadState = END;
        endGone = gone;
        boolean after = hasFooter();
        if (before && after) {
            notifyItemChanged(data.size());
        } else if (before) {
            notifyItemRemoved(data.size());
        } else if (after) {
            notifyItemInserted(data.size());
        }
    }

    /** Rows animate in once as they first appear: ALPHAIN, SCALEIN, SLIDEIN_BOTTOM/LEFT/RIGHT. */
    public void openLoadAnimation(int animationType) {
        this.animationType = animationType;
    }

    private boolean hasFooter() {
        return loadMoreListener != null && !data.isEmpty()
                && (loadState == LOADING || (loadState == END && !endGone));
    }

    @Override
    public int getItemCount() {
        return data.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < data.size() ? 0 : FOOTER_VIEW;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_VIEW) {
            TextView footer = new TextView(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    parent.getResources().getDisplayMetrics());
            footer.setPadding(pad, pad, pad, pad);
            footer.setGravity(Gravity.CENTER);
            return createBaseViewHolder(footer);
        }
        return createBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    /** Makes the holder of a row; an adapter with its own holder class overrides this. */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (position >= data.size()) {
            ((TextView) holder.itemView).setText(loadState == LOADING ? "正在加载..." : "没有更多数据");
            return;
        }
        convert(holder, data.get(position));
        if (position == data.size() - 1 && loadMoreListener != null && loadState == IDLE) {
            // Not during the layout that binds the row: the footer row is added first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadMoreListener == null || loadState != IDLE || data.isEmpty()) {
                        return;
                    }
                    loadState = LOADING;
                    notifyItemInserted(data.size());
                    loadMoreListener.onLoadMoreRequested();
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        int position = holder.getLayoutPosition();
        if (position >= data.size() || position <= lastAnimatedPosition) {
            return;
        }
        View v = holder.itemView;
        float width = recyclerView != null ? recyclerView.getWidth() : v.getResources().getDisplayMetrics().widthPixels;
        Animator anim;
        switch (animationType) {
            case ALPHAIN:
                anim = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
                break;
            case SCALEIN:
                anim = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f));
                break;
            case SLIDEIN_BOTTOM:
                anim = ObjectAnimator.ofFloat(v, "translationY", v.getMeasuredHeight(), 0f);
                break;
            case SLIDEIN_RIGHT:
                anim = ObjectAnimator.ofFloat(v, "translationX", width, 0f);
                break;
            case SLIDEIN_LEFT:
                anim = ObjectAnimator.ofFloat(v, "translationX", -width, 0f);
                break;
            default:
                return;
        }
        lastAnimatedPosition = position;
        anim.setDuration(300).start();
    }
}
