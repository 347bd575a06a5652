/*
 * ButterKnife binding for CleaningProgressViewHolder: the constructor binds the row container by
 * id as a LinearLayout, and unbind clears it and the stored holder.
 */
package com.qualador.aiclean.ui.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualador.aiclean.R;

public class CleaningProgressViewHolder_ViewBinding implements Unbinder {
    private CleaningProgressViewHolder target;

    @UiThread
    public CleaningProgressViewHolder_ViewBinding(CleaningProgressViewHolder target, View source) {
        this.target = target;

        target.mCleaningLayout = Utils.findRequiredViewAsType(source, R.id.cleaning_layout, "field 'mCleaningLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CleaningProgressViewHolder target = this.target;
        // Only the first unbind succeeds; the next one finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCleaningLayout = null;
    }
}
