package ru.rustore.sdk.pay.internal;

public final class t3 {
    /**
     * One step of a field-by-field hash: adds the int value's hash to the running result, then
     * multiplies by the multiplier (31).
     */
    public static int a(int value, int result, int multiplier) {
        return (result + Integer.hashCode(value)) * multiplier;
    }
}
