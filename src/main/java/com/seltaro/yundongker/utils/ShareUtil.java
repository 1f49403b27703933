/*
 * Declares an empty public class with no members.
 */
package com.seltaro.yundongker.utils;

public class ShareUtil {
}
