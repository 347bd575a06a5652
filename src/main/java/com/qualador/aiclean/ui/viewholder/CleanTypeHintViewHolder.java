/*
 * Holder with no bound views; it only supplies clean_type_hint_layout as its layout id.
 */
package com.qualador.aiclean.ui.viewholder;

import android.content.Context;

import com.qualador.aiclean.R;
import com.qualador.aiclean.base.BaseViewHolder;

public class CleanTypeHintViewHolder extends BaseViewHolder {
    public CleanTypeHintViewHolder(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.clean_type_hint_layout;
    }
}
