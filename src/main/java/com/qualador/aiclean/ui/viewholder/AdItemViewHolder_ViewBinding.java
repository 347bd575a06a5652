/*
 * ButterKnife binding for AdItemViewHolder: the constructor finds each annotated view in the
 * source view by id and assigns it to the holder, and unbind sets those fields back to null. Each
 * binding can be unbound only once.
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

public class AdItemViewHolder_ViewBinding implements Unbinder {
    private AdItemViewHolder target;

    @UiThread
    public AdItemViewHolder_ViewBinding(AdItemViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view is not of the given class;
        // the quoted field name appears in that error.
        target.mAdImageView = Utils.findRequiredViewAsType(source, R.id.ad_image_view, "field 'mAdImageView'", ImageView.class);
        target.mAdTitle = Utils.findRequiredViewAsType(source, R.id.ad_title, "field 'mAdTitle'", TextView.class);
        target.mAdContent = Utils.findRequiredViewAsType(source, R.id.ad_content, "field 'mAdContent'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AdItemViewHolder target = this.target;
        // A second unbind fails here because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAdImageView = null;
        target.mAdTitle = null;
        target.mAdContent = null;
    }
}
