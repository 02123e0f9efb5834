/*
 * Declares a public class with no members.
 */
package com.gardavex.util;

public class SystemBarTintManager {
}
