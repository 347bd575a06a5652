/*
 * Connects an UpdateDialog to four views in its content. The constructor finds each view by id
 * under a root view and stores it in the dialog's fields. unbind sets those fields back to null,
 * and it works once per binding: a second call throws.
 */
package com.qualador.aiclean.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualador.aiclean.R;
import com.qualador.aiclean.ui.view.NumberProgressBar;

public class UpdateDialog_ViewBinding implements Unbinder {
  private UpdateDialog target;

  @UiThread
  public UpdateDialog_ViewBinding(UpdateDialog target) {
    // The search starts at the window's decor view, so the dialog's content view must be set
    // first. Otherwise each required lookup fails and throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateDialog_ViewBinding(UpdateDialog target, View source) {
    this.target = target;

    target.mUpdateDetailText = Utils.findRequiredViewAsType(source, R.id.update_detail_text, "field 'mUpdateDetailText'", TextView.class);
    target.mCancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'mCancelBtn'", TextView.class);
    target.mUpdateBtn = Utils.findRequiredViewAsType(source, R.id.update_btn, "field 'mUpdateBtn'", TextView.class);
    target.mNumberProgressBar = Utils.findRequiredViewAsType(source, R.id.number_progress_bar, "field 'mNumberProgressBar'", NumberProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateDialog target = this.target;
    // After the first unbind the target is null, so calling unbind again throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mUpdateDetailText = null;
    target.mCancelBtn = null;
    target.mUpdateBtn = null;
    target.mNumberProgressBar = null;

    this.target = null;
  }
}
