/*
 * Discount kinds, each wrapping one long that getDiscountValue exposes, so code that needs only
 * the amount can stay on the interface. The four classes share one shape, but equality needs both
 * the same class and the same value. Coupon(100) therefore never equals Promotion(100), even
 * though both return 100. No class checks the range of its value.
 */
package ru.rustore.sdk.pay.internal;

public interface Discount {
    /**
     * Returns the stored amount unchanged, so zero or negative values pass straight through.
     */
    long getDiscountValue();

    public final class Additional implements Discount {

        public final long discountValue;

        public Additional(long discountValue) {
            this.discountValue = discountValue;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // The instanceof check keeps a Bonuses or Coupon with the same amount from matching.
            return (obj instanceof Additional) && this.discountValue == ((Additional) obj).discountValue;
        }

        @Override
        public final long getDiscountValue() {
            return this.discountValue;
        }

        @Override
        public final int hashCode() {
            // Long.hashCode XORs the high 32 bits into the low 32, so a small value such as 5
            // hashes to 5.
            return Long.hashCode(this.discountValue);
        }

        @Override
        public final String toString() {
            // The label in the text names the kind, since getDiscountValue alone cannot tell the
            // classes apart.
            return "Additional(discountValue=" + this.discountValue + ")";
        }
    }

    /**
     * Same value-class pattern as Additional: equality by class and amount.
     */
    public final class Bonuses implements Discount {

        public final long discountValue;

        public Bonuses(long discountValue) {
            this.discountValue = discountValue;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return (obj instanceof Bonuses) && this.discountValue == ((Bonuses) obj).discountValue;
        }

        @Override
        public final long getDiscountValue() {
            return this.discountValue;
        }

        @Override
        public final int hashCode() {
            return Long.hashCode(this.discountValue);
        }

        @Override
        public final String toString() {
            return "Bonuses(discountValue=" + this.discountValue + ")";
        }
    }

    /**
     * Same pattern; a Coupon matches only another Coupon with the same amount.
     */
    public final class Coupon implements Discount {

        public final long discountValue;

        public Coupon(long discountValue) {
            this.discountValue = discountValue;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return (obj instanceof Coupon) && this.discountValue == ((Coupon) obj).discountValue;
        }

        @Override
        public final long getDiscountValue() {
            return this.discountValue;
        }

        @Override
        public final int hashCode() {
            return Long.hashCode(this.discountValue);
        }

        @Override
        public final String toString() {
            return "Coupon(discountValue=" + this.discountValue + ")";
        }
    }

    /**
     * Same pattern as the other discount kinds.
     */
    public final class Promotion implements Discount {

        public final long discountValue;

        public Promotion(long discountValue) {
            this.discountValue = discountValue;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return (obj instanceof Promotion) && this.discountValue == ((Promotion) obj).discountValue;
        }

        @Override
        public final long getDiscountValue() {
            return this.discountValue;
        }

        @Override
        public final int hashCode() {
            return Long.hashCode(this.discountValue);
        }

        @Override
        public final String toString() {
            return "Promotion(discountValue=" + this.discountValue + ")";
        }
    }
}
