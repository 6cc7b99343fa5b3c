package com.eldavex.network.models;

/**
 * The "package" of a plan-and-package reply: the same fields as a team's TeamPackage.
 */
public class EldavexPackage extends TeamPackage {
}
