/*
 * Holder for an ad list item: getLayoutId names ad_item_layout, and the ad image, title and
 * content views are public fields that the ButterKnife binding fills through their @BindView ids.
 */
package com.qualador.aiclean.ui.viewholder;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.qualador.aiclean.R;
import com.qualador.aiclean.base.BaseViewHolder;

public class AdItemViewHolder extends BaseViewHolder {
    @BindView(R.id.ad_image_view)
    public ImageView mAdImageView;
    @BindView(R.id.ad_title)
    public TextView mAdTitle;
    @BindView(R.id.ad_content)
    public TextView mAdContent;

    public AdItemViewHolder(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ad_item_layout;
    }
}
