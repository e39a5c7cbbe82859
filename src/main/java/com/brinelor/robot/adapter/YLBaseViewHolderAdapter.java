package com.brinelor.robot.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 带ViewHolder的通用列表适配器。子类在bindData里用getViewFromHolder取当前行的子控件
 */
public abstract class YLBaseViewHolderAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDataList;
    private int mLayoutRes;
    /**
     * Child views of the row being bound, cached by id on the row view's tag.
     */
    private SparseArray<View> mCurrentHolder;
    private View mCurrentRow;

    public YLBaseViewHolderAdapter(Context context, List<T> data, int layoutRes) {
        this.mContext = context;
        this.mDataList = data;
        this.mLayoutRes = layoutRes;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false);
            convertView.setTag(new SparseArray<View>());
        }
        mCurrentRow = convertView;
        mCurrentHolder = (SparseArray<View>) convertView.getTag();
        bindData(position, getItem(position));
        return convertView;
    }

    /**
     * Returns the child with this id in the row being bound; found once per row view, then taken
     * from the cache. Only valid inside bindData.
     */
    public View getViewFromHolder(int viewId) {
        View view = mCurrentHolder.get(viewId);
        if (view == null) {
            view = mCurrentRow.findViewById(viewId);
            mCurrentHolder.put(viewId, view);
        }
        return view;
    }

    protected abstract void bindData(int pos, T itemData);
}
