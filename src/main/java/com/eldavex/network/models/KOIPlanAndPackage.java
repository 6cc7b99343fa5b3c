/*
 * Pairs a plan and an extra package with the games left on each, and reports whether a plan is
 * active and whether package games remain.
 */
package com.eldavex.network.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.eldavex.R;
import com.eldavex.utils.KOIResourceUtils;

public class KOIPlanAndPackage
{

    public Integer              packageGamesRemaining;
    /**
     * The JSON key "package" is a Java keyword, so it is mapped onto this field.
     */
    @SerializedName("package")
    public EldavexPackage     eldavexPackage;

    public EldavexPlan        plan;
    public Integer              planGamesRemaining;

    /*
        Instance Methods
     */
    public String getPlanName()
    {
        // Shows the no-active-plan text whenever isActivePlan is false.
        return !isActivePlan() ? KOIResourceUtils.getString(R.string.no_active_plan) : plan.name;
    }

    public boolean isActivePlan()
    {
        // A plan with zero games remaining still counts as active, as long as the count is
        // non-null and the plan has a name.
        return plan != null && !TextUtils.isEmpty(plan.name) && planGamesRemaining != null;
    }

    public boolean isExtraBreakdownsRemaining()
    {
        // The package must be present and its remaining count non-null and non-zero, so a negative
        // count still counts as remaining.
        return packageGamesRemaining != null && packageGamesRemaining != 0 && eldavexPackage != null;
    }
}
