/*
 * Runs the main cleaning screen. It binds its views and wires a MainPresenter, which loads an
 * advertising list and checks for updates, then reports back through the MainContract.View
 * callbacks. EventBus events either show the permissions dialog or start a clean. A battery
 * receiver keeps mBatteryPercent current, so a clean starts only with enough charge or while
 * charging. Permission results feed back into the same flow by posting StartCleanEvent. The
 * registrations made in onCreate are undone in onDestroy.
 */
package com.qualador.aiclean.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qualador.aiclean.MyApplication;
import com.qualador.aiclean.R;
import com.qualador.aiclean.bean.Advertising;
import com.qualador.aiclean.bean.UpdateInfo;
import com.qualador.aiclean.hsm.AiCleanUIManager;
import com.qualador.aiclean.service.GTPushService;
import com.qualador.aiclean.ui.contract.MainContract;
import com.qualador.aiclean.ui.event.ShowGetPermissionsDialogEvent;
import com.qualador.aiclean.ui.event.StartCleanEvent;
import com.qualador.aiclean.ui.presenter.MainPresenter;
import com.qualador.aiclean.ui.view.AiCleanLayoutTransition;
import com.qualador.aiclean.ui.viewholder.AdItemViewHolder;
import com.qualador.aiclean.util.AiCleanPermissionUtils;
import com.qualador.aiclean.util.ImageLoaderHelper;
import com.qualador.aiclean.util.Screen;
import com.igexin.sdk.PushManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity implements MainContract.View {
    private static final int REQUEST_CODE_ACTIVE_COMPONENT = 1;
    @BindView(R.id.root_view)
    View mRootView;

    @BindView(R.id.main_layout)
    RelativeLayout mMainLayout;

    @BindView(R.id.header_layout)
    FrameLayout mHeaderLayout;

    @BindView(R.id.content_layout)
    LinearLayout mContentLayout;

    @BindView(R.id.card_layout)
    FrameLayout mCardLayout;

    @BindView(R.id.sub_content_layout)
    FrameLayout mSubContentLayout;

    @BindView(R.id.ad_list)
    LinearLayout mAdList;

    ExitDialog mExitDialog;
    MainPresenter mMainPresenter;
    RequestPermissionsDialog mRequestPermissionsDialog;
    BroadcastReceiver mBatteryBroadcastReceiver;
    UpdateDialog mUpdateDialog;
    /**
     * Fraction of battery charge from 0 to 1, written by the battery receiver; it starts at 1 so a
     * clean is allowed before the first battery broadcast arrives.
     */
    float mBatteryPercent = 1F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加以下语句保持亮屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout must be set before binding, because binding looks up each @BindView field in
        // the window's views and fails if one is missing.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Runs after binding because it needs mRootView to be assigned.
        AiCleanUIManager.getInstance().initUIStatus(mRootView);
        mMainPresenter = new MainPresenter();
        // The view is attached before the presenter's requests start, so their results can reach
        // getAdvertisingListSuccess and getCheckUpdate.
        mMainPresenter.attachView(this);
        mMainPresenter.loadAdvertisingList();
        mMainLayout.setMinimumHeight(Screen.getScreenHeight());

        // 推送初始化
        PushManager.getInstance().initialize(this.getApplicationContext(), null);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GTPushService.class);

        mMainPresenter.checkUpdate();

        // The flag defaults to true, so the agreement dialog shows on every launch until the key
        // is stored as false.
        if (MyApplication.getInstance().getSPUtils().getBoolean("user_agreement_key", true)) {
            new UserAgreementDialog(this).show();
        }

        mBatteryBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The level is divided by the scale to get a fraction: level 45 on scale 100 gives
                // 0.45. A missing extra reads as 0, and float division by a zero scale yields NaN
                // or infinity instead of throwing.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                mBatteryPercent = (float) level / (float) scale;
            }
        };

        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
        // right after registering, not only on later changes.
        registerReceiver(mBatteryBroadcastReceiver, batteryFilter);

        AiCleanLayoutTransition transition = new AiCleanLayoutTransition();
        mMainLayout.setLayoutTransition(transition);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("alexlin", "onResume");
    }

    @Subscribe
    public void onShowGetPermissionsDialogEvent(ShowGetPermissionsDialogEvent event) {
        // One dialog instance is created lazily and reused across events.
        if (mRequestPermissionsDialog == null) {
            mRequestPermissionsDialog = new RequestPermissionsDialog();
        }
        mRequestPermissionsDialog.show(getSupportFragmentManager());
    }

    @Subscribe
    public void onStartCleanEvent(StartCleanEvent event) {
        // Passing a null receiver only reads the last sticky battery intent without registering
        // anything; a null result leaves isCharging false.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Are we charging / charged?
        boolean isCharging = false;
        if (batteryStatus != null) {
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
        }

        // Cleaning needs at least 60 percent charge or a charging or full battery; for example,
        // 0.45 while discharging falls through to the low-battery dialog.
        if (mBatteryPercent >= 0.6F || isCharging) {
            AiCleanUIManager.getInstance().startClean();
        } else {
            LowBatteryDialog lowBatteryDialog = new LowBatteryDialog();
            lowBatteryDialog.show(this.getSupportFragmentManager(), LowBatteryDialog.class.getSimpleName());
        }


    }

    /**
     * 申请权限结果返回处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Storage results only make the UI manager re-check its status, while REQUEST_CODE_OTHER
        // results may go on to start a clean.
        if (requestCode == AiCleanPermissionUtils.REQUEST_CODE_STORAGE) {
            AiCleanUIManager.getInstance().checkStatus();
        }

        if (requestCode == AiCleanPermissionUtils.REQUEST_CODE_OTHER) {
            if (AiCleanPermissionUtils.haveOtherPermission(MainActivity.this)) {
                // 使用了动态申请权限的api
                AiCleanPermissionUtils.tryRequestPermissionAPI(MainActivity.this);
                // Permissions are checked again after the extra request call, and only if they
                // still hold is the dialog dismissed and a clean started. The posted event reaches
                // onStartCleanEvent in this activity, so the battery check still applies.
                if(AiCleanPermissionUtils.haveOtherPermission(MainActivity.this)) {
                    if(mRequestPermissionsDialog != null) {
                        mRequestPermissionsDialog.dismiss();
                    }
                    EventBus.getDefault().post(new StartCleanEvent());
                }
            }
        }
    }

    @Override
    public void getAdvertisingListSuccess(List<Advertising> advertisingList) {
        // Old items are removed first, so a repeated load replaces the list instead of appending
        // to it.
        mAdList.removeAllViews();
        // Each item gets its own view holder, and the final loop variable lets each click listener
        // open that item's URL.
        for (final Advertising advertising : advertisingList) {
            AdItemViewHolder adItemViewHolder = new AdItemViewHolder(MainActivity.this);
            ImageLoaderHelper.bindImageByUrl(advertising.getImage(), adItemViewHolder.mAdImageView);
            adItemViewHolder.mAdTitle.setText(advertising.getName());
            adItemViewHolder.addToViewGroup(mAdList);
            adItemViewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebBrowserActivity.start(MainActivity.this, advertising.getUrl(), "详情");
                }
            });
        }
    }

    @Override
    public void getCheckUpdate(UpdateInfo updateInfo) {
        // A single update dialog is reused. The info is set before show so the first onCreate can
        // fill the views, while later calls refresh views that are already bound.
        if (mUpdateDialog == null) {
            mUpdateDialog = new UpdateDialog(this);
        }
        mUpdateDialog.setUpdateInfo(updateInfo);
        mUpdateDialog.show();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showError(String msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the presenter, EventBus and receiver registrations made in onCreate.
        mMainPresenter.detachView();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mBatteryBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Time of the last back press that showed the exit hint; the start value of 0 makes the first
     * press always show the hint.
     */
    private long exitTime = 0;


    @Override
    public void onBackPressed() {
        if (mExitDialog == null) {
            mExitDialog = new ExitDialog();
        }
        // During a clean, back asks for confirmation through ExitDialog instead of leaving.
        if (AiCleanUIManager.getInstance().isCleaning()) {
            mExitDialog.show(getSupportFragmentManager(), mExitDialog.getClass().getSimpleName());
        } else {
            // Two presses within 2000 ms exit. For example, a hint at 10000 ms followed by a press
            // at 11500 ms gives 1500, which is not over 2000, so the activity finishes and the
            // process exits.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        }
    }
}
