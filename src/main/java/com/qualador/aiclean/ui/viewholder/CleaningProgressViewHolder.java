/*
 * Builds and updates the list of cleaning steps. onCollectionDone appends one row per clean type
 * to a vertical layout with a slide-and-fade entry, and the later callbacks look rows up by type
 * to show the cleaning, done and percent states. Rows are kept in mViewHolderList in the order
 * they are added, and that order also serves as the lookup index, so each type's row must sit at
 * the position equal to its type value. clearView empties both the layout and the list so the next
 * run starts again at position zero.
 */
package com.qualador.aiclean.ui.viewholder;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.qualador.aiclean.R;
import com.qualador.aiclean.base.BaseViewHolder;
import com.qualador.aiclean.bean.DeepCleanInfo;
import com.qualador.aiclean.ui.presenter.CleaningPresenter;
import com.qualador.aiclean.util.ImageLoaderHelper;
import com.qualador.aiclean.util.Screen;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CleaningProgressViewHolder extends BaseViewHolder {
    @BindView(R.id.cleaning_layout)
    LinearLayout mCleaningLayout;
    /**
     * Row holders in the order added; onStartClean, onCleanDone and onCleanProgress index it by
     * clean type value.
     */
    private List<CleaningItemViewHolder> mViewHolderList = new ArrayList<>();

    public CleaningProgressViewHolder(Context context) {
        super(context);
    }

    /**
     * Each call creates a new row from the root view's context; calling twice for one type adds
     * two rows and shifts every later index by one.
     */
    public void onCollectionDone(int type, int count) {
        CleaningItemViewHolder viewHolder = new CleaningItemViewHolder(getRootView().getContext());
        // Every type except restore gets the waiting status icon and hides the in-progress text; a
        // type outside the six cases still adds a row with the layout's defaults.
        switch (type) {
            case CleaningPresenter.CLEAN_TYPE_IMAGE_OR_VIDEO:
                ImageLoaderHelper.bindLocalImage(R.drawable.clean_progress_picture, viewHolder.mProgressIcon);
                ImageLoaderHelper.bindLocalImage(R.drawable.clean_status_waiting, viewHolder.mStatusIcon);
                // MessageFormat fills {0} with the count, so 12 gives 照片/视频12条; it uses the
                // default locale's number format, so large counts may show grouping separators.
                viewHolder.mProgressText.setText(MessageFormat.format("照片/视频{0}条", count));
                viewHolder.mInProgressText.setVisibility(View.GONE);
                break;
            case CleaningPresenter.CLEAN_TYPE_SMS:
                ImageLoaderHelper.bindLocalImage(R.drawable.clean_progress_message, viewHolder.mProgressIcon);
                ImageLoaderHelper.bindLocalImage(R.drawable.clean_status_waiting, viewHolder.mStatusIcon);
                viewHolder.mProgressText.setText(MessageFormat.format("短信{0}条", count));
                viewHolder.mInProgressText.setVisibility(View.GONE);
                break;
            case CleaningPresenter.CLEAN_TYPE_CONTACT:
                ImageLoaderHelper.bindLocalImage(R.drawable.clean_progress_contact, viewHolder.mProgressIcon);
                ImageLoaderHelper.bindLocalImage(R.drawable.clean_status_waiting, viewHolder.mStatusIcon);
                viewHolder.mProgressText.setText(MessageFormat.format("通讯录{0}条", count));
                viewHolder.mInProgressText.setVisibility(View.GONE);
                break;
            case CleaningPresenter.CLEAN_TYPE_CALL_HISTORY:
                ImageLoaderHelper.bindLocalImage(R.drawable.clean_progress_call_history, viewHolder.mProgressIcon);
                ImageLoaderHelper.bindLocalImage(R.drawable.clean_status_waiting, viewHolder.mStatusIcon);
                viewHolder.mProgressText.setText(MessageFormat.format("通话记录{0}条", count));
                viewHolder.mInProgressText.setVisibility(View.GONE);
                break;
            // The disk row shows no count; its percentage comes later through onCleanProgress.
            case CleaningPresenter.CLEAN_TYPE_DEEP_CLEAN:
                ImageLoaderHelper.bindLocalImage(R.drawable.clean_progress_disk, viewHolder.mProgressIcon);
                ImageLoaderHelper.bindLocalImage(R.drawable.clean_status_waiting, viewHolder.mStatusIcon);
                viewHolder.mProgressText.setText("磁盘深度粉碎");
                viewHolder.mInProgressText.setVisibility(View.GONE);
                break;
            case CleaningPresenter.CLEAN_TYPE_RESTORE:
                ImageLoaderHelper.bindLocalImage(R.drawable.clean_progress_restore, viewHolder.mProgressIcon);
                // Restore shows a fixed status text in place of the status icon.
                viewHolder.mStatusText.setVisibility(View.VISIBLE);
                viewHolder.mStatusIcon.setVisibility(View.GONE);
                viewHolder.mProgressText.setText("恢复出厂设置");
                viewHolder.mInProgressText.setVisibility(View.GONE);
                viewHolder.mStatusText.setText("需手动确认");
                break;
        }
        // Each row is a full-width 40 dp strip stacked below the previous one.
        mCleaningLayout.addView(viewHolder.getRootView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dip2px(40)));
        // Starts transparent and is animated from a posted block, so the fade begins after the row
        // is attached and it never shows at full opacity first.
        viewHolder.getRootView().setAlpha(0);
        viewHolder.getRootView().post(() -> doAddItemAnimation(viewHolder.getRootView()));
        mViewHolderList.add(viewHolder);
    }

    /**
     * Slides the row in from a fifth of the screen width to the right while fading it from
     * transparent to opaque, both over 500 ms; on a 1080 px screen it starts 216 px to the right.
     */
    private void doAddItemAnimation(View view) {
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(view, "translationX", Screen.getScreenWidth() / 5, 0);
        objectAnimator1.setDuration(500);

        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        objectAnimator2.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(objectAnimator1, objectAnimator2);
        set.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.cleaning_progress_layout;
    }

    /**
     * Also resets the type-to-index mapping, since the rows that follow are appended from position
     * zero.
     */
    public void clearView() {
        mCleaningLayout.removeAllViews();
        mViewHolderList.clear();
    }

    /**
     * Marks a row as cleaning: it swaps in the cleaning status icon, shows the in-progress text
     * and spins the icon about its centre without end, one turn per second at constant speed.
     */
    public void onStartClean(int type) {
        CleaningItemViewHolder viewHolder = mViewHolderList.get(type);
        ImageLoaderHelper.bindLocalImage(R.drawable.clean_status_cleaning, viewHolder.mStatusIcon);
        viewHolder.mInProgressText.setVisibility(View.VISIBLE);
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        viewHolder.mStatusIcon.startAnimation(rotateAnimation);
    }

    /**
     * clearAnimation stops the spin that onStartClean started, and the in-progress text is hidden
     * again.
     */
    public void onCleanDone(int type) {
        CleaningItemViewHolder viewHolder = mViewHolderList.get(type);
        ImageLoaderHelper.bindLocalImage(R.drawable.clean_status_done, viewHolder.mStatusIcon);
        viewHolder.mInProgressText.setVisibility(View.GONE);
        viewHolder.mStatusIcon.clearAnimation();
    }

    public void onCleanProgress(DeepCleanInfo deepCleanInfo) {
        // index 4 is the disk shredding item
        CleaningItemViewHolder cleaningItemViewHolder = mViewHolderList.get(CleaningPresenter.CLEAN_TYPE_DEEP_CLEAN);
        // The percentage is currentSize divided by totalSize in floating point, then truncated: 3
        // of 8 gives 37.5 and shows 37.
        cleaningItemViewHolder.mInProgressText.setText(MessageFormat.format("(进行中...{0}%)", (int) ((float) deepCleanInfo.currentSize / deepCleanInfo.totalSize * 100)));
    }
}
