/*
 * A single instance registers with the EventBus when created. initUIStatus must be given the main
 * screen's root view before anything else, because every method works on the layouts taken there.
 * The start button posts CallStartCleanEvent, which leads through the permission checks to a
 * StartCleanEvent; startClean then builds the cleaning views and a new CleaningPresenter. The four
 * cleaning callbacks pass straight to the progress rows. cleanDone asks for coupons, and stopClean
 * tears the run down and rebuilds the start state.
 */
package com.qualador.aiclean.hsm;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualador.aiclean.R;
import com.qualador.aiclean.bean.Coupons;
import com.qualador.aiclean.bean.DeepCleanInfo;
import com.qualador.aiclean.bean.StatisticsInfo;
import com.qualador.aiclean.ui.WebBrowserActivity;
import com.qualador.aiclean.ui.contract.CleaningContract;
import com.qualador.aiclean.ui.contract.CouponsContract;
import com.qualador.aiclean.ui.contract.StartCleanContract;
import com.qualador.aiclean.ui.contract.StatisticsContract;
import com.qualador.aiclean.ui.event.CallStartCleanEvent;
import com.qualador.aiclean.ui.event.ShowGetPermissionsDialogEvent;
import com.qualador.aiclean.ui.event.StartCleanEvent;
import com.qualador.aiclean.ui.presenter.CleaningPresenter;
import com.qualador.aiclean.ui.presenter.CouponsPresenter;
import com.qualador.aiclean.ui.presenter.StartCleanPresenter;
import com.qualador.aiclean.ui.presenter.StatisticsPresenter;
import com.qualador.aiclean.ui.viewholder.CleanTypeHintViewHolder;
import com.qualador.aiclean.ui.viewholder.CleaningHeaderViewHolder;
import com.qualador.aiclean.ui.viewholder.CleaningProgressViewHolder;
import com.qualador.aiclean.util.AiCleanPermissionUtils;
import com.qualador.aiclean.util.ImageLoaderHelper;
import com.qualador.aiclean.util.Screen;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.MessageFormat;
import java.util.List;

/**
 * Drives the main screen's clean: the start card (statistics, recoverable pictures, start
 * button), the cleaning header and rows while a CleaningPresenter runs, and the coupon card once
 * it is done. It is the view of the presenters that have no other owner.
 */
public class AiCleanUIManager implements StatisticsContract.View, StartCleanContract.View,
        CleaningContract.View, CouponsContract.View {
    /**
     * At most this many recoverable-picture thumbnails go on the start card; further paths in the
     * list are ignored.
     */
    private static final int MAX_THUMBNAILS = 4;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AiCleanUIManager sInstance;

    /**
     * These presenters live as long as this manager and are attached in the constructor with this
     * as their view.
     */
    private final StatisticsPresenter mStatisticsPresenter = new StatisticsPresenter();
    private final StartCleanPresenter mStartCleanPresenter = new StartCleanPresenter();
    private final CouponsPresenter mCouponsPresenter = new CouponsPresenter();
    /**
     * Created anew in each startClean and set back to null in stopClean. It is null before the
     * first clean.
     */
    private CleaningPresenter mCleaningPresenter;

    /**
     * All three containers are taken from the root view in initUIStatus, and every other method
     * assumes they are set.
     */
    private ViewGroup mHeaderLayout;
    private ViewGroup mCardLayout;
    private ViewGroup mSubContentLayout;
    /**
     * Inflated by showStartState. Statistics, thumbnails and the storage hint are written into it.
     */
    private View mStartCard;
    private CleaningHeaderViewHolder mHeaderViewHolder;
    private CleaningProgressViewHolder mProgressViewHolder;
    /**
     * True from startClean until cleanDone or stopClean.
     */
    private boolean mIsCleaning;

    /**
     * Registering here lets onCallStartCleanEvent receive the start button's events on this
     * instance.
     */
    private AiCleanUIManager() {
        mStatisticsPresenter.attachView(this);
        mStartCleanPresenter.attachView(this);
        mCouponsPresenter.attachView(this);
        EventBus.getDefault().register(this);
    }

    /**
     * synchronized so that two callers at once cannot create two instances, which would both
     * register on the bus.
     */
    public static synchronized AiCleanUIManager getInstance() {
        if (sInstance == null) {
            sInstance = new AiCleanUIManager();
        }
        return sInstance;
    }

    /**
     * Takes the main screen's layouts and shows the start state.
     */
    public void initUIStatus(View rootView) {
        mHeaderLayout = rootView.findViewById(R.id.header_layout);
        mCardLayout = rootView.findViewById(R.id.card_layout);
        mSubContentLayout = rootView.findViewById(R.id.sub_content_layout);
        // A new root view always starts in the non-cleaning state, whatever the flag held before.
        mIsCleaning = false;
        showStartState();
    }

    private void showStartState() {
        Context context = mCardLayout.getContext();
        // All three containers are emptied first, so a return from the cleaning or coupon state
        // leaves no old views behind.
        mHeaderLayout.removeAllViews();
        mCardLayout.removeAllViews();
        mSubContentLayout.removeAllViews();
        mStartCard = LayoutInflater.from(context).inflate(R.layout.start_card_layout, mCardLayout, false);
        mCardLayout.addView(mStartCard);
        // The click goes through the bus and reaches onCallStartCleanEvent on this registered
        // instance.
        mStartCard.findViewById(R.id.start_btn).setOnClickListener(v -> EventBus.getDefault().post(new CallStartCleanEvent()));
        new CleanTypeHintViewHolder(context).addToViewGroup(mSubContentLayout);
        // Both loads answer through getStatisticsSuccess and getThumbnailListSuccess, which write
        // into the card just added.
        mStatisticsPresenter.loadStatisticsInfo();
        mStartCleanPresenter.loadThumbnailList();
    }

    /**
     * The start button: without the storage permission it is asked for (MainActivity's result
     * handler then calls checkStatus), otherwise the other checks run.
     */
    @Subscribe
    public void onCallStartCleanEvent(CallStartCleanEvent event) {
        // Cast to Activity because the permission request needs one, so the layouts must belong to
        // an Activity's view tree.
        Activity activity = (Activity) mCardLayout.getContext();
        if (AiCleanPermissionUtils.haveStoragePermission(activity)) {
            checkStatus();
        } else {
            AiCleanPermissionUtils.requestStoragePermission(activity);
        }
    }

    /**
     * Storage still missing: the start card says so. Other permissions missing: their dialog is
     * asked for. Everything there: the clean may start (MainActivity checks the battery).
     */
    public void checkStatus() {
        Context context = mCardLayout.getContext();
        // Storage is checked again because this also runs after the permission answer, which may
        // have been a refusal.
        if (!AiCleanPermissionUtils.haveStoragePermission(context)) {
            TextView hint = mStartCard.findViewById(R.id.start_hint_text);
            hint.setText(R.string.need_storage_permission);
            hint.setVisibility(View.VISIBLE);
        } else if (!AiCleanPermissionUtils.haveOtherPermission(context)) {
            // This class only decides which event to post; the dialog and the actual start are
            // handled by subscribers elsewhere.
            EventBus.getDefault().post(new ShowGetPermissionsDialogEvent());
        } else {
            EventBus.getDefault().post(new StartCleanEvent());
        }
    }

    public void startClean() {
        Context context = mCardLayout.getContext();
        mIsCleaning = true;
        // Header and card are replaced, but the sub content (the clean-type hint) stays until
        // getCouponsSuccess replaces it.
        mHeaderLayout.removeAllViews();
        mCardLayout.removeAllViews();
        mHeaderViewHolder = new CleaningHeaderViewHolder(context);
        mHeaderViewHolder.addToViewGroup(mHeaderLayout);
        mHeaderViewHolder.setProgressText("正在清理...");
        mHeaderViewHolder.startAnimation();
        mProgressViewHolder = new CleaningProgressViewHolder(context);
        mProgressViewHolder.addToViewGroup(mCardLayout);
        // The view is attached before startClean so the presenter's first callbacks find it.
        mCleaningPresenter = new CleaningPresenter();
        mCleaningPresenter.attachView(this);
        mCleaningPresenter.startClean();
    }

    public boolean isCleaning() {
        return mIsCleaning;
    }

    /**
     * The header and progress rows stay on screen with the header switched to its done text. A
     * coupon answer then fills the sub content.
     */
    public void cleanDone() {
        mIsCleaning = false;
        mHeaderViewHolder.stopAnimation();
        mHeaderViewHolder.setProgressText("清理完成");
        mCouponsPresenter.loadCoupons();
    }

    /**
     * Stops the presenter and the wipe and goes back to the start state.
     */
    public void stopClean() {
        // The null checks let this run even when no clean was ever started, for example from the
        // exit dialog.
        if (mCleaningPresenter != null) {
            mCleaningPresenter.stopClean();
            mCleaningPresenter.detachView();
            mCleaningPresenter = null;
        }
        if (mHeaderViewHolder != null) {
            mHeaderViewHolder.stopAnimation();
        }
        mIsCleaning = false;
        // Rebuilding the start state also reloads statistics and thumbnails.
        showStartState();
    }

    @Override
    public void getStatisticsSuccess(StatisticsInfo statisticsInfo) {
        ((TextView) mStartCard.findViewById(R.id.statistics_text)).setText(MessageFormat.format(
                "已服务用户 {0} 人 · 已粉碎文件 {1} 个 · 累计回收 {2} 台",
                statisticsInfo.getTotalUsers(), statisticsInfo.getTotalFiles(), statisticsInfo.getTotalAmounts()));
    }

    @Override
    public void getThumbnailListSuccess(List<String> picList) {
        LinearLayout thumbnailLayout = mStartCard.findViewById(R.id.thumbnail_layout);
        thumbnailLayout.removeAllViews();
        // The loop stops at the smaller bound: 7 paths give 4 images, 2 paths give 2, and an empty
        // list leaves the row empty.
        for (int i = 0; i < picList.size() && i < MAX_THUMBNAILS; i++) {
            ImageView imageView = new ImageView(thumbnailLayout.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 60 dp squares, converted to pixels for the current screen.
            thumbnailLayout.addView(imageView, new LinearLayout.LayoutParams(Screen.dip2px(60), Screen.dip2px(60)));
            ImageLoaderHelper.bindImageByUrl(picList.get(i), imageView);
        }
    }

    /**
     * These callbacks use mProgressViewHolder, which exists only once startClean has run.
     */
    @Override
    public void onStartClean(int type) {
        mProgressViewHolder.onStartClean(type);
    }

    @Override
    public void onCleanProgress(DeepCleanInfo deepCleanInfo) {
        mProgressViewHolder.onCleanProgress(deepCleanInfo);
    }

    @Override
    public void onCleanDone(int type) {
        mProgressViewHolder.onCleanDone(type);
    }

    @Override
    public void onCollectionDone(int type, int count) {
        mProgressViewHolder.onCollectionDone(type, count);
    }

    @Override
    public void getCouponsSuccess(Coupons coupons) {
        Context context = mSubContentLayout.getContext();
        View couponCard = LayoutInflater.from(context).inflate(R.layout.coupon_card_layout, mSubContentLayout, false);
        ((TextView) couponCard.findViewById(R.id.coupon_text)).setText(MessageFormat.format(
                "您的{0}回收估价{1}元，再送您{2}元优惠券", coupons.getDeviceType(), coupons.getDevicePrice(), coupons.getPrice()));
        couponCard.setOnClickListener(v -> WebBrowserActivity.start(context, coupons.getLink(), "优惠券"));
        // Clears the clean-type hint that has stayed there since the start state, then shows the
        // coupon card alone.
        mSubContentLayout.removeAllViews();
        mSubContentLayout.addView(couponCard);
    }

    /**
     * No coupon: the screen shows none.
     */
    @Override
    public void getCouponsFail() {
    }

    /**
     * Loading and error reports from the presenters are ignored, so failures leave the screen as
     * it was.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showError(String msg) {
    }
}
