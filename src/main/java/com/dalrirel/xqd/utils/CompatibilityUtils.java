/*
 * Declares an empty class with no members.
 */
package com.dalrirel.xqd.utils;

public class CompatibilityUtils {
}
