package ru.rustore.sdk.pay.internal;

public final class HashSteps {
    /**
     * One step of a field-by-field hash: adds the int value's hash to the running result, then
     * multiplies by the multiplier (31).
     */
    public static int step(int value, int result, int multiplier) {
        return (result + Integer.hashCode(value)) * multiplier;
    }

    /**
     * One step of a field-by-field hash: adds the boolean value's hash to the running result, then
     * multiplies by the multiplier (31).
     */
    public static int step(boolean value, int result, int multiplier) {
        return (result + Boolean.hashCode(value)) * multiplier;
    }
}
