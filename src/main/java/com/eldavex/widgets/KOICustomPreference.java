/*
 * Shows a preference row using the koi_custom_preference layout. Each constructor ends in
 * initialize, which sets that layout. setLayoutResource is overridden to call notifyChanged after
 * every change, so a list already showing the row rebinds it with the new layout.
 */
package com.eldavex.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.eldavex.R;

public class KOICustomPreference extends Preference {

    /**
     * This four-argument superclass constructor exists only from API 21.
     */
    @TargetApi(21)
    public KOICustomPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    public KOICustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public KOICustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public KOICustomPreference(Context context) {
        super(context);
        initialize();
    }

    /**
     * Runs after the superclass constructor has read any XML attributes, so this layout replaces
     * one given in XML.
     */
    private void initialize() {
        setLayoutResource(R.layout.koi_custom_preference);
    }

    @Override
    public void setLayoutResource(int layoutResId) {
        super.setLayoutResource(layoutResId);
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }
}
