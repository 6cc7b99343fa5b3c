package com.eldavex.coach.pages;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldavex.coach.R;

/**
 * Shows the privacy policy inside the app.
 */
public class PrivacyPolicyActivity extends AbsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_policy_title);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView text = new TextView(this);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.privacy_policy_text);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(text);
        setContentView(scrollView);
    }
}
