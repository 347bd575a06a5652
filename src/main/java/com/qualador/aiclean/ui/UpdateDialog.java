/*
 * Shows update details, then downloads and installs a new APK when the update button is tapped.
 * The update info can arrive before or after the dialog's views exist. setUpdateInfo fills the
 * views only once they are bound, and onCreate fills them if the info was set first. An option
 * type of 1 hides the cancel button and ignores back. Download progress, success and failure
 * arrive through AiCleanDownloadManager callbacks that update the button and the progress bar.
 */
package com.qualador.aiclean.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qualador.aiclean.R;
import com.qualador.aiclean.bean.UpdateInfo;
import com.qualador.aiclean.ui.view.NumberProgressBar;
import com.qualador.aiclean.util.AiCleanDownloadManager;
import com.blankj.utilcode.util.AppUtils;

import java.io.File;

public class UpdateDialog extends Dialog {

    @BindView(R.id.update_detail_text)
    TextView mUpdateDetailText;

    @BindView(R.id.number_progress_bar)
    NumberProgressBar mNumberProgressBar;

    @BindView(R.id.update_btn)
    TextView mUpdateBtn;

    @BindView(R.id.cancel_btn)
    TextView mCancelBtn;

    private UpdateInfo mUpdateInfo;


    public UpdateDialog(Context context) {
        // Uses the translucent no-title theme so the layout draws its own frame.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog);
        // Binds with the dialog as both target and view source, so lookups run in the content set
        // just above.
        ButterKnife.bind(this, this);
        if (mUpdateInfo != null) {
            updateUI();
        }
    }

    private void updateUI() {
        // Both guards are needed because either the info or the views may be missing when this
        // runs.
        if (mUpdateInfo == null || mUpdateDetailText == null) {
            return;
        }
        // Type 1 hides cancel, leaving the update button as the only action; any other value shows
        // it.
        if (mUpdateInfo.getOptionType() == 1) {
            mCancelBtn.setVisibility(View.GONE);
        } else {
            mCancelBtn.setVisibility(View.VISIBLE);
        }
        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(mUpdateInfo.getAppUrl());
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mUpdateDetailText.setText(mUpdateInfo.getContent());
    }

    @Override
    public void onBackPressed() {
        if (mUpdateInfo != null && mUpdateInfo.getOptionType() == 1) {
            // 强制更新不允许关闭
            return;
        }
        super.onBackPressed();
    }

    private void startDownload(String url) {
        AiCleanDownloadManager.getInstance().startDownloadApk(url, new AiCleanDownloadManager.DownloadStatusListener() {
            @Override
            public void onDownloadStart() {
                if (mNumberProgressBar != null) {
                    mNumberProgressBar.setVisibility(View.VISIBLE);
                }
                // The button is disabled while downloading, so repeated taps cannot start another
                // download.
                mUpdateBtn.setEnabled(false);
                mUpdateBtn.setText("正在升级");
                mCancelBtn.setText("取消");
            }

            @Override
            public void onDownloadProgress(int total, int current) {
                if (mNumberProgressBar != null) {
                    // Converts to a percentage in float math; current 512 of total 2048 gives 0.25
                    // * 100 = 25.
                    mNumberProgressBar.setProgress((int) ((float) current / (float) total * 100));
                }
            }

            @Override
            public void onDownloadPaused() {
            }

            @Override
            public void onDownloadSuccess(File apkFile) {
                AppUtils.installApp(apkFile);
                // Once install is handed off, the button is re-enabled and relabelled so the
                // update can be started again.
                mUpdateBtn.setEnabled(true);
                mUpdateBtn.setText(mUpdateBtn.getContext().getString(R.string.update_now));
            }

            @Override
            public void onDownloadFailed() {
                if (mNumberProgressBar != null) {
                    Toast.makeText(getContext(), "下载失败", Toast.LENGTH_SHORT).show();
                }
                mUpdateBtn.setEnabled(true);
                mUpdateBtn.setText(mUpdateBtn.getContext().getString(R.string.update_now));
            }
        });
    }

    /**
     * 设置升级信息
     */
    public void setUpdateInfo(UpdateInfo updateInfo) {
        mUpdateInfo = updateInfo;
        if (mUpdateDetailText != null) {
            updateUI();
        }
    }

    /**
     * Returns true only for option type 0 or when no info is set. Type 1 and any other type return
     * false, which is stricter than the cancel button, shown for every type except 1.
     */
    public boolean enableDismiss() {
        if (mUpdateInfo != null) {
            return mUpdateInfo.getOptionType() == 0;
        }
        return true;
    }
}
