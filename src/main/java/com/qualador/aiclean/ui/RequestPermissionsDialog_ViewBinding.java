/*
 * Assigns RequestPermissionsDialog's two bound text views from the inflated dialog view and nulls
 * them on unbind. Each lookup throws if its id is missing or the view is not a TextView. After the
 * first unbind the target is null, so a second call throws IllegalStateException instead of
 * clearing fields twice.
 */
package com.qualador.aiclean.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualador.aiclean.R;

public class RequestPermissionsDialog_ViewBinding implements Unbinder {
  private RequestPermissionsDialog target;

  @UiThread
  public RequestPermissionsDialog_ViewBinding(RequestPermissionsDialog target, View source) {
    this.target = target;

    target.mNeedPermissionsCountText = Utils.findRequiredViewAsType(source, R.id.need_permissions_count_text, "field 'mNeedPermissionsCountText'", TextView.class);
    target.mStartCleanBtn = Utils.findRequiredViewAsType(source, R.id.start_clean_btn, "field 'mStartCleanBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RequestPermissionsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNeedPermissionsCountText = null;
    target.mStartCleanBtn = null;
  }
}
