package com.eldavex.utils;

import com.squareup.otto.Bus;

/**
 * The app's event bus, handed out by BusProvider. Every post comes from the main thread, which
 * otto's default enforcer requires.
 */
public class KOIBus extends Bus {
}
