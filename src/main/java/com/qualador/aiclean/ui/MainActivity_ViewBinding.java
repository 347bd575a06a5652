/*
 * Connects MainActivity's @BindView fields to views by id and clears them again. The one-argument
 * constructor searches the activity window's decor view. Each lookup throws if the id is absent or
 * the view has a different type, so the layout must contain every listed id.
 */
package com.qualador.aiclean.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualador.aiclean.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mAdList = Utils.findRequiredViewAsType(source, R.id.ad_list, "field 'mAdList'", LinearLayout.class);
    target.mRootView = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mMainLayout'", RelativeLayout.class);
    target.mHeaderLayout = Utils.findRequiredViewAsType(source, R.id.header_layout, "field 'mHeaderLayout'", FrameLayout.class);
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mContentLayout'", LinearLayout.class);
    target.mCardLayout = Utils.findRequiredViewAsType(source, R.id.card_layout, "field 'mCardLayout'", FrameLayout.class);
    target.mSubContentLayout = Utils.findRequiredViewAsType(source, R.id.sub_content_layout, "field 'mSubContentLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is nulled before the fields are cleared, so any second unbind call finds it null
    // and throws IllegalStateException.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdList = null;
    target.mRootView = null;
    target.mMainLayout = null;
    target.mHeaderLayout = null;
    target.mContentLayout = null;
    target.mCardLayout = null;
    target.mSubContentLayout = null;
  }
}
