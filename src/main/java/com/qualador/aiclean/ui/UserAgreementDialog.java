/*
 * Shows an untitled agreement prompt whose body text holds two tappable phrases, each opening a
 * bundled HTML page in WebBrowserActivity. onCreate inflates the layout and binds the views. It
 * then wires both buttons to dismiss the dialog and store a boolean under user_agreement_key.
 * Last, it rebuilds the body text as a SpannableString with one UserAgreementClickSpan per phrase.
 * The back key is swallowed, so it does not close the dialog.
 */
package com.qualador.aiclean.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qualador.aiclean.MyApplication;
import com.qualador.aiclean.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class UserAgreementDialog extends Dialog {

    @BindView(R.id.agreement_content_text)
    TextView mAgreementContentText;
    @BindView(R.id.cancel_btn)
    TextView mCancelBtn;
    @BindView(R.id.agree_btn)
    TextView mAgreeBtn;

    public UserAgreementDialog(Context context) {
        // The translucent no-title theme lets the layout fill the window without a title bar or
        // framed dialog background.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_agreement_dialog);
        // Binding has to come after setContentView, because the lookups start from the window's
        // decor view. The three fields stay null until this call.
        ButterKnife.bind(this, this);

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
                // Both buttons write the same key and differ only in the value: cancel stores true
                // here, and agree stores false below.
                MyApplication.getInstance().getSPUtils().put("user_agreement_key", true);
            }
        });
        mAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
                MyApplication.getInstance().getSPUtils().put("user_agreement_key", false);
            }
        });

        String text = mAgreementContentText.getText().toString();
        // indexOf finds only the first occurrence and returns -1 if a phrase is missing. setSpan
        // would then get a negative start and throw, so the layout text must contain both
        // bracketed phrases exactly.
        int userAgreementIndex = text.indexOf("《用户协议》");
        int privacyPolicyIndex = text.indexOf("《隐私政策》");

        SpannableString spannableString = new SpannableString(text);
        UserAgreementClickSpan userAgreementClickSpan = new UserAgreementClickSpan(getContext().getResources().getColor(R.color.blue_2982fc)) {
            @Override
            @Instrumented
            public void onClick(@NonNull View view) {
                VdsAgent.onClick(this, view);
                WebBrowserActivity.start(getContext(), "file:///android_asset/user_agreement.html", "用户协议");
            }
        };
        // The span covers the whole bracketed phrase. For example, a phrase found at index 3 spans
        // 3 to 9, since the phrase is six chars long.
        spannableString.setSpan(userAgreementClickSpan, userAgreementIndex, userAgreementIndex + "《用户协议》".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        UserAgreementClickSpan privacyPolicyClickSpan = new UserAgreementClickSpan(getContext().getResources().getColor(R.color.blue_2982fc)) {
            @Override
            @Instrumented
            public void onClick(@NonNull View view) {
                VdsAgent.onClick(this, view);
                WebBrowserActivity.start(getContext(), "file:///android_asset/privacy_policy.html", "隐私政策");
            }
        };
        spannableString.setSpan(privacyPolicyClickSpan, privacyPolicyIndex, privacyPolicyIndex + "《隐私政策》".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // LinkMovementMethod sends taps on the text to the spans' onClick. Without it the spans
        // would only change how the text is painted.
        mAgreementContentText.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreementContentText.setText(spannableString);

    }

    /**
     * The method is empty and does not call super, so Dialog's default cancel on back never runs.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    /**
     * Abstract so each use supplies its own onClick; this class only fixes how the linked text is
     * painted.
     */
    public static abstract class UserAgreementClickSpan extends ClickableSpan {

        private int textColor;

        public UserAgreementClickSpan(int textColor) {
            this.textColor = textColor;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super first applies the default link colour and underline. The lines after it
            // override these with the given colour, no shadow, no underline and a transparent
            // background.
            super.updateDrawState(ds);
            ds.setColor(this.textColor);
            ds.clearShadowLayer();
            ds.setUnderlineText(false);//设置是否有下划线
            ds.bgColor = Color.TRANSPARENT;
        }
    }

}
