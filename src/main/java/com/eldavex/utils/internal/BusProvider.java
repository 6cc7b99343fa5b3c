/*
 * Every get call returns one KOIBus, created when the class loads.
 */
package com.eldavex.utils.internal;

import com.eldavex.utils.KOIBus;

public class BusProvider {

    private static final KOIBus singletonBus = new KOIBus();

    public KOIBus get() {
        return singletonBus;
    }
}
