/*
 * Appends value and then delimiterChar to the caller's builder, changing it, and returns the
 * builder's entire text, not just the appended part.
 */
package ru.rustore.sdk.pay.internal;

public final class StringBuilders {
    public static String appendWithDelimiter(StringBuilder stringBuilder, String value, char delimiterChar) {
        stringBuilder.append(value);
        stringBuilder.append(delimiterChar);
        return stringBuilder.toString();
    }
}
