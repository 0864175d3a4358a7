/*
 * Declares an empty utility class with no members.
 */
package com.galnodex.datamobile.common.utils;

public class Utils {
}
