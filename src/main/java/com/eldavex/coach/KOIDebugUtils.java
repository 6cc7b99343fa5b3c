/*
 * Offers an install hook taking the Application, whose body does nothing.
 */
package com.eldavex.coach;

import android.app.Application;

public class KOIDebugUtils {
    public static void install( Application application ) {
    }
}
