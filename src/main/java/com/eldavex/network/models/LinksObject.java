/*
 * Links object holding a single self link, visible only within the package.
 */
package com.eldavex.network.models;

public class LinksObject
{

    String self;
}
