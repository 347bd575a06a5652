/*
 * ButterKnife binding for CleaningItemViewHolder: the constructor looks up the five row views by
 * id in the source view and stores them in the holder's fields, and unbind nulls them all. The
 * binding remembers its holder only until the first unbind.
 */
package com.qualador.aiclean.ui.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualador.aiclean.R;

public class CleaningItemViewHolder_ViewBinding implements Unbinder {
    private CleaningItemViewHolder target;

    @UiThread
    public CleaningItemViewHolder_ViewBinding(CleaningItemViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if its id is absent or the view has another type, so a layout missing
        // any of the five views fails at bind time.
        target.mProgressIcon = Utils.findRequiredViewAsType(source, R.id.progress_icon, "field 'mProgressIcon'", ImageView.class);
        target.mProgressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'mProgressText'", TextView.class);
        target.mInProgressText = Utils.findRequiredViewAsType(source, R.id.in_progress_text, "field 'mInProgressText'", TextView.class);
        target.mStatusIcon = Utils.findRequiredViewAsType(source, R.id.status_icon, "field 'mStatusIcon'", ImageView.class);
        target.mStatusText = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'mStatusText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CleaningItemViewHolder target = this.target;
        // Unbinding twice throws, because target is cleared below before the fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the holder's references to the row views.
        target.mProgressIcon = null;
        target.mProgressText = null;
        target.mInProgressText = null;
        target.mStatusIcon = null;
        target.mStatusText = null;
    }
}
