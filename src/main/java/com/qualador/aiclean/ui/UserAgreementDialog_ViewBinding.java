/*
 * Fills UserAgreementDialog's three view fields by id from a root view and clears them again in
 * unbind. The dialog's ButterKnife.bind call in onCreate supplies the decor view as that root.
 */
package com.qualador.aiclean.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualador.aiclean.R;

public class UserAgreementDialog_ViewBinding implements Unbinder {
  private UserAgreementDialog target;

  @UiThread
  public UserAgreementDialog_ViewBinding(UserAgreementDialog target) {
    // The decor view is used as the root, so the dialog's content view must be set before this
    // runs, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserAgreementDialog_ViewBinding(UserAgreementDialog target, View source) {
    this.target = target;

    target.mAgreementContentText = Utils.findRequiredViewAsType(source, R.id.agreement_content_text, "field 'mAgreementContentText'", TextView.class);
    target.mCancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'mCancelBtn'", TextView.class);
    target.mAgreeBtn = Utils.findRequiredViewAsType(source, R.id.agree_btn, "field 'mAgreeBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserAgreementDialog target = this.target;
    // target is set to null at the end of the first unbind, so any later call lands here and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAgreementContentText = null;
    target.mCancelBtn = null;
    target.mAgreeBtn = null;

    this.target = null;
  }
}
