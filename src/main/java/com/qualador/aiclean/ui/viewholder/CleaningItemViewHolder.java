/*
 * One row of the cleaning progress list, inflated from cleaning_progress_item_layout, with a
 * category icon and text, an in-progress text, and a status icon and status text. Its fields are
 * package-private: the ButterKnife binding fills them, and CleaningProgressViewHolder sets them
 * directly.
 */
package com.qualador.aiclean.ui.viewholder;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.qualador.aiclean.R;
import com.qualador.aiclean.base.BaseViewHolder;

/**
 * 清理进度item holder
 */

public class CleaningItemViewHolder extends BaseViewHolder {
    @BindView(R.id.progress_icon)
    ImageView mProgressIcon;
    @BindView(R.id.progress_text)
    TextView mProgressText;
    @BindView(R.id.in_progress_text)
    TextView mInProgressText;
    @BindView(R.id.status_icon)
    ImageView mStatusIcon;
    @BindView(R.id.status_text)
    TextView mStatusText;

    public CleaningItemViewHolder(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cleaning_progress_item_layout;
    }
}
