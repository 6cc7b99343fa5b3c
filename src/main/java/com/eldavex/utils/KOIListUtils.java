package com.eldavex.utils;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class KOIListUtils {

    private KOIListUtils() {
    }

    /**
     * A new, modifiable list of the values in key order.
     */
    public static <T> List<T> asList(SparseArray<T> sparseArray) {
        List<T> list = new ArrayList<>(sparseArray.size());
        for (int i = 0; i < sparseArray.size(); i++) {
            list.add(sparseArray.valueAt(i));
        }
        return list;
    }
}
