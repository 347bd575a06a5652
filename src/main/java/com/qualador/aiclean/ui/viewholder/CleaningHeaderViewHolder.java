/*
 * Header of the cleaning screen: it shows a progress text and sweeps an animation view from just
 * off the left edge to the screen width, restarting every 2.4 seconds until stopped.
 * startAnimation and stopAnimation share the mStopped flag and a single animator that is built on
 * first use.
 */
package com.qualador.aiclean.ui.viewholder;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.qualador.aiclean.R;
import com.qualador.aiclean.base.BaseViewHolder;
import com.qualador.aiclean.util.Screen;

public class CleaningHeaderViewHolder extends BaseViewHolder {
    @BindView(R.id.cleaning_progress_text)
    TextView mCleaningProgressText;
    @BindView(R.id.animation_view)
    View mAnimationView;
    private ObjectAnimator mObjectAnimator;
    private boolean mStopped;

    public CleaningHeaderViewHolder(Context context) {
        super(context);
    }

    public void startAnimation() {
        mStopped = false;
        // Posted to the view's queue, so the width is read after layout has had a chance to run
        // rather than immediately.
        mAnimationView.post(() -> {
            if (mStopped) return;
            // Built only once, so the start offset keeps the width read on the first run even if
            // the view is resized later.
            if (mObjectAnimator == null) {
                mObjectAnimator = ObjectAnimator.ofFloat(mAnimationView, "translationX", -mAnimationView.getWidth(), Screen.getScreenWidth());
                mObjectAnimator.setDuration(2400);
                mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mObjectAnimator.setRepeatMode(ValueAnimator.RESTART);
            }
            mObjectAnimator.start();
        });
    }

    public void stopAnimation() {
        // A start whose posted block has not run yet is called off too.
        mStopped = true;
        if (mObjectAnimator != null) {
            // end() jumps the view to its final offset at the screen width instead of leaving it
            // partway through a sweep.
            mObjectAnimator.end();
        }
    }

    public void setProgressText(String text) {
        mCleaningProgressText.setText(text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cleaning_header_layout;
    }
}
