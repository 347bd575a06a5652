/*
 * Tests whole-string matches against two precompiled patterns, digits only and characters in the
 * ASCII range 0x00–0x7F; both allow zero characters, so an empty string passes both.
 */
package com.qualador.aicleancore.util;

import java.util.regex.Pattern;

/**
 * 正则工具类
 */
public class RegularUtils {
    private static Pattern numPattern = Pattern.compile("[0-9]*");
    private static Pattern AsciiStringPattern = Pattern.compile("[\\x00-\\x7f]*");

    public static boolean isNumeric(String str) {
        return numPattern.matcher(str).matches();
    }

    public static boolean isAsciiString(String str){
        return AsciiStringPattern.matcher(str).matches();
    }
}
