package ru.rustore.sdk.pay.internal;

public final class z4 {
    /**
     * One step of a field-by-field hash: adds the boolean value's hash to the running result, then
     * multiplies by the multiplier (31).
     */
    public static int a(boolean value, int result, int multiplier) {
        return (result + Boolean.hashCode(value)) * multiplier;
    }
}
