/*
 * Shows the app version for three seconds, then opens either the guide or the main screen and
 * closes itself. A CountDownTimer with equal total and interval gives a single delay with no
 * useful ticks. The choice of next screen reads the tag_show_guide preference, which defaults to
 * true.
 */
package com.qualador.aiclean.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qualador.aiclean.MyApplication;
import com.qualador.aiclean.R;
import com.qualador.aiclean.util.AppUtils;

import java.text.MessageFormat;

public class SplashActivity extends AppCompatActivity {

    @BindView(R.id.app_version)
    TextView mAppVersion;
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        ButterKnife.bind(this);
        mAppVersion.setText(MessageFormat.format("v{0}", AppUtils.getVersion()));
        mTimer = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                boolean isShowGuide = MyApplication.getInstance().getSPUtils().getBoolean("tag_show_guide", true);
                if (isShowGuide) {
                    GuideActivity.start(SplashActivity.this);
                } else {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                // Finishing after starting the next screen removes the splash from the back stack,
                // so pressing back never returns to it.
                finish();
            }
        }.start();
    }

    /**
     * Leaving the splash, by back for one, cancels the timer, so no next screen opens after it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
    }
}
