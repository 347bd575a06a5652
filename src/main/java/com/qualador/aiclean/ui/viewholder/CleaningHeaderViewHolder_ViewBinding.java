/*
 * ButterKnife binding for CleaningHeaderViewHolder: it binds the progress TextView and the
 * animation view by id, and unbind nulls both fields, while a second unbind throws
 * IllegalStateException.
 */
package com.qualador.aiclean.ui.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualador.aiclean.R;

public class CleaningHeaderViewHolder_ViewBinding implements Unbinder {
    private CleaningHeaderViewHolder target;

    @UiThread
    public CleaningHeaderViewHolder_ViewBinding(CleaningHeaderViewHolder target, View source) {
        this.target = target;

        target.mCleaningProgressText = Utils.findRequiredViewAsType(source, R.id.cleaning_progress_text, "field 'mCleaningProgressText'", TextView.class);
        // Bound as a plain View, so only the presence of the id is required and no type is
        // checked.
        target.mAnimationView = Utils.findRequiredView(source, R.id.animation_view, "field 'mAnimationView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        CleaningHeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCleaningProgressText = null;
        target.mAnimationView = null;
    }
}
