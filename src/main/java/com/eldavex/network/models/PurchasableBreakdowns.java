/*
 * Holds the breakdown options read from a response's data array and formats turnaround and price
 * labels for them.
 */
package com.eldavex.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PurchasableBreakdowns {
    @SerializedName("data")
    public List<PurchasableBreakdownOption> breakdownOptions;

    public PurchasableBreakdowns() {

    }

    public static String getTurnAroundTime(Integer max) {
        // 12 hour window ending at max, never starting below 0
        Integer min = Math.max(max - 12, 0);

        // For example, max 30 gives "18-30 hrs" and max 5 gives "0-5 hrs"; a null max fails on
        // unboxing.
        return getTurnAroundTime(min, max);
    }

    public static String getTurnAroundTime(Integer min, Integer max) {
        return min + "-" + max + " hrs";
    }

    public static String getPrice(Integer price) {
        // No decimal formatting is applied, so 500 becomes "$500".
        return "$" + price;
    }
}
