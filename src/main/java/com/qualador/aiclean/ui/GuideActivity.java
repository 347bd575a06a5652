/*
 * Keeps two resource arrays indexed by page number. The point view's clicks pick the index, and
 * showPage shows that page's picture and text. The start button stores false under tag_show_guide
 * in the app preferences, then opens MainActivity and finishes.
 */
package com.qualador.aiclean.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualador.aiclean.MyApplication;
import com.qualador.aiclean.R;
import com.qualador.aiclean.ui.view.GuidePointView;

/**
 * First-run guide: one page per point of the GuidePointView; the last page's button opens the
 * main screen and the guide is not shown again.
 */
public class GuideActivity extends AppCompatActivity {
    /**
     * Both arrays must have the same length, because showPage indexes them with one index and the
     * point count comes from PAGE_IMAGES.
     */
    private static final int[] PAGE_IMAGES = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};
    private static final int[] PAGE_TEXTS = {R.string.guide_page_1, R.string.guide_page_2, R.string.guide_page_3};

    private ImageView mGuideImage;
    private TextView mGuideText;
    private View mStartBtn;

    public static void start(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);
        mGuideImage = findViewById(R.id.guide_image);
        mGuideText = findViewById(R.id.guide_text);
        mStartBtn = findViewById(R.id.guide_start_btn);
        GuidePointView guidePointView = findViewById(R.id.guide_point_view);
        // One point per page, so a clicked point's index stays within both arrays.
        guidePointView.setViewCount(PAGE_IMAGES.length);
        guidePointView.setOnGuidePointClickListener(this::showPage);
        mStartBtn.setOnClickListener(v -> {
            // The flag is saved before leaving, and finish removes the guide from the back stack.
            MyApplication.getInstance().getSPUtils().put("tag_show_guide", false);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
        showPage(0);
    }

    private void showPage(int index) {
        mGuideImage.setImageResource(PAGE_IMAGES[index]);
        mGuideText.setText(PAGE_TEXTS[index]);
        // The start button shows only on the last page: index 2 when there are three pages.
        mStartBtn.setVisibility(index == PAGE_IMAGES.length - 1 ? View.VISIBLE : View.GONE);
    }
}
