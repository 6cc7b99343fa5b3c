/*
 * Base fragment that keeps its hosting activity, cast to AbsBaseActivity, and loads three asset
 * fonts for subclasses. onAttach stores the activity before onCreate reads its assets, and
 * logScreen is an empty hook that runs at the end of onCreate.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public abstract class AbsBaseFragment extends Fragment {
    protected AbsBaseActivity mActivity;

    protected Typeface mBoldTypeFace;
    protected Typeface mRegularTypeFace;
    protected Typeface mMediumTypeFace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Relies on onAttach having already set mActivity, because each font is loaded from the
        // activity's assets.
        super.onCreate(savedInstanceState);

        mBoldTypeFace = TypefaceUtils.load(mActivity.getAssets(), "KODIN-Bold.otf");
        mRegularTypeFace = TypefaceUtils.load(mActivity.getAssets(), "KODIN-Regular.otf");
        mMediumTypeFace = TypefaceUtils.load(mActivity.getAssets(), "KODIN-Medium.otf");

        logScreen();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not an AbsBaseActivity.
        mActivity = (AbsBaseActivity)activity;
    }

    /**
     * Does nothing here; subclasses override it to act once per onCreate.
     */
    protected void logScreen() {
    }
}
