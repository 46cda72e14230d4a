/*
 * Row holder for plain list adapters. It inflates a layout once, stores itself in the root view's
 * tag, and caches each child lookup by id. get() builds a new holder only when there is no
 * recycled view, and otherwise takes the one from the tag.
 */
package com.talnelin.optimatrans.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CommonViewHolder {
    private SparseArray<View> mViews;
    private View mConvertView;

    public CommonViewHolder(Context context, ViewGroup parent, int layoutId,
                            int position) {
        this.mViews = new SparseArray<View>();
        // Inflated against the parent but not attached, so the list can attach it and the root
        // gets the parent's layout params.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        mConvertView.setTag(this);
    }

    public static CommonViewHolder get(Context context, View convertView,
                                       ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new CommonViewHolder(context, parent, layoutId, position);
        }
        // Assumes any convertView passed in was created by this class, since the tag is cast
        // without a check.
        return (CommonViewHolder) convertView.getTag();
    }

    /**
     * findViewById runs once per id, and later calls return the cached view. The caller chooses T,
     * and a mismatched type fails at the cast site.
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return this.mConvertView;
    }
}
