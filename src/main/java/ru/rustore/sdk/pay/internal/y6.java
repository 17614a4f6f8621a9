package ru.rustore.sdk.pay.internal;

/**
 * A discount of one of four kinds: additional, bonuses, coupon or promotion. getDiscountValue
 * returns the raw long whatever the kind, so a caller that needs the kind must test the class.
 */
public interface y6 {
    long getDiscountValue();

    public final class a_2 implements y6 {

        public final long a;

        public a_2(long discountValue) {
            this.a = discountValue;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Equality needs the same kind and the same value, so Coupon(100) and Promotion(100)
            // differ.
            return (obj instanceof a_2) && this.a == ((a_2) obj).a;
        }

        @Override
        public final long getDiscountValue() {
            return this.a;
        }

        @Override
        public final int hashCode() {
            // Long.hashCode folds the high 32 bits into the low ones. For example, 5 hashes to 5,
            // and 4294967296 (2^32) hashes to 1.
            return Long.hashCode(this.a);
        }

        @Override
        public final String toString() {
            return "Additional(discountValue=" + this.a + ")";
        }
    }

    public final class b implements y6 {

        public final long a;

        /**
         * The value is stored unchecked, so zero and negative values pass through unchanged.
         */
        public b(long discountValue) {
            this.a = discountValue;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return (obj instanceof b) && this.a == ((b) obj).a;
        }

        @Override
        public final long getDiscountValue() {
            return this.a;
        }

        @Override
        public final int hashCode() {
            return Long.hashCode(this.a);
        }

        @Override
        public final String toString() {
            return "Bonuses(discountValue=" + this.a + ")";
        }
    }

    public final class c implements y6 {

        public final long a;

        public c(long discountValue) {
            this.a = discountValue;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return (obj instanceof c) && this.a == ((c) obj).a;
        }

        @Override
        public final long getDiscountValue() {
            return this.a;
        }

        @Override
        public final int hashCode() {
            return Long.hashCode(this.a);
        }

        @Override
        public final String toString() {
            return "Coupon(discountValue=" + this.a + ")";
        }
    }

    public final class d implements y6 {

        public final long a;

        public d(long discountValue) {
            this.a = discountValue;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return (obj instanceof d) && this.a == ((d) obj).a;
        }

        @Override
        public final long getDiscountValue() {
            return this.a;
        }

        @Override
        public final int hashCode() {
            return Long.hashCode(this.a);
        }

        @Override
        public final String toString() {
            return "Promotion(discountValue=" + this.a + ")";
        }
    }
}
