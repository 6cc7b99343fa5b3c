/*
 * Empty event type with no payload, so receivers act on its class alone.
 */
package com.eldavex.utils.events;

public class HttpBadRequestEvent
{
}
