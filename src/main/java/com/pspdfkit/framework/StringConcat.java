/*
 * Static string helpers: concat joins two strings, newBuilder starts a builder with one string,
 * appendAll appends two strings and returns the builder's whole text, and appendWithChar puts a
 * character between two strings and returns the same builder.
 */
package com.pspdfkit.framework;

public class StringConcat {
    public static String concat(String first, String second) {
        // String concatenation turns a null argument into the text "null" rather than throwing.
        return first + second;
    }

    public static String appendAll(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        // The returned text includes anything the builder held before these two appends.
        return sb.toString();
    }

    public static StringBuilder newBuilder(String first) {
        return (new StringBuilder()).append(first);
    }

    public static StringBuilder appendWithChar(StringBuilder result, String first, char between, String second) {
        result.append(first);
        result.append(between);
        result.append(second);
        return result;
    }
}
