package com.qualador.aiclean.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Inflates getLayoutId() and binds the subclass's views to it.
 */
public abstract class BaseViewHolder {
    private final View mRootView;

    public BaseViewHolder(Context context) {
        mRootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        ButterKnife.bind(this, mRootView);
    }

    public abstract int getLayoutId();

    public View getRootView() {
        return mRootView;
    }

    /**
     * Added full width, as tall as its content.
     */
    public void addToViewGroup(ViewGroup viewGroup) {
        viewGroup.addView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
