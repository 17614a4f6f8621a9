package ru.rustore.sdk.pay.internal;

/**
 * The possible states of an accumulate/withdraw choice. Each state class compares by its own type
 * and fields, so identical numbers in different states are never equal.
 */
public interface y3 {
    public final class a_2 implements y3 {

        public final int a;

        public final int b;
        public final int c;

        /**
         * Same three-int shape as d, but the middle field here is an available count rather than a
         * withdraw count, so keep the two classes apart when mapping data.
         */
        public a_2(int totalCount, int availableWithdrawalCount, int accumulateAmount) {
            this.a = totalCount;
            this.b = availableWithdrawalCount;
            this.c = accumulateAmount;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof a_2)) {
                return false;
            }
            a_2 accumulateEnabled = (a_2) obj;
            return this.a == accumulateEnabled.a && this.b == accumulateEnabled.b && this.c == accumulateEnabled.c;
        }

        @Override
        public final int hashCode() {
            // Uses exactly the fields compared in equals, so any change to one must be mirrored in
            // the other to keep equal values hashing alike.
            return Integer.hashCode(this.c) + t3.a(this.b, Integer.hashCode(this.a) * 31, 31);
        }

        @Override
        public final String toString() {
            return "AccumulateEnabled(totalCount=" + this.a + ", availableWithdrawalCount=" + this.b + ", accumulateAmount=" + this.c + ")";
        }
    }

    /**
     * Has no fields and does not override equals, so only the shared instance a equals itself. A
     * fresh new b() would not, so always reuse a.
     */
    public final class b implements y3 {
        public static final b a = new b();
    }

    /**
     * Inside this interface the name a_2 resolves to the nested Disabled class, not y3.a_2, so its
     * instanceof check matches Disabled only.
     */
    public interface c extends y3 {

        public final class a_2 implements c {

            public final int a;

            public a_2(int accumulateAmount) {
                this.a = accumulateAmount;
            }

            @Override
            public final boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                return (obj instanceof a_2) && this.a == ((a_2) obj).a;
            }

            @Override
            public final int hashCode() {
                return Integer.hashCode(this.a);
            }

            @Override
            public final String toString() {
                return "Disabled(accumulateAmount=" + this.a + ")";
            }
        }

        /**
         * Same rule as y3.b: compare against the shared instance a, because a new instance is
         * never equal to it.
         */
        public final class b implements c {
            public static final b a = new b();
        }

        /**
         * MaxDiscount, MinPrice and NoBonuses carry the same three fields, but a MaxDiscount never
         * equals a MinPrice with identical values, because equals checks the concrete class first.
         */
        public final class c_2 implements c {

            public final boolean a;

            public final boolean b;
            public final int c;

            public c_2(boolean withdrawChecked, boolean highlightReason, int accumulateAmount) {
                this.a = withdrawChecked;
                this.b = highlightReason;
                this.c = accumulateAmount;
            }

            @Override
            public final boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof c_2)) {
                    return false;
                }
                c_2 maxDiscount = (c_2) obj;
                return this.a == maxDiscount.a && this.b == maxDiscount.b && this.c == maxDiscount.c;
            }

            @Override
            public final int hashCode() {
                // Hashes the same three fields that equals compares; keep the two in step.
                return Integer.hashCode(this.c) + z4.a(this.b, Boolean.hashCode(this.a) * 31, 31);
            }

            @Override
            public final String toString() {
                return "MaxDiscount(withdrawChecked=" + this.a + ", highlightReason=" + this.b + ", accumulateAmount=" + this.c + ")";
            }
        }

        public final class d implements c {

            public final boolean a;

            public final boolean b;
            public final int c;

            public d(boolean withdrawChecked, boolean highlightReason, int accumulateAmount) {
                this.a = withdrawChecked;
                this.b = highlightReason;
                this.c = accumulateAmount;
            }

            @Override
            public final boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof d)) {
                    return false;
                }
                d minPrice = (d) obj;
                return this.a == minPrice.a && this.b == minPrice.b && this.c == minPrice.c;
            }

            @Override
            public final int hashCode() {
                return Integer.hashCode(this.c) + z4.a(this.b, Boolean.hashCode(this.a) * 31, 31);
            }

            @Override
            public final String toString() {
                return "MinPrice(withdrawChecked=" + this.a + ", highlightReason=" + this.b + ", accumulateAmount=" + this.c + ")";
            }
        }

        public final class e implements c {

            public final boolean a;

            public final boolean b;
            public final int c;

            public e(boolean withdrawChecked, boolean highlightReason, int accumulateAmount) {
                this.a = withdrawChecked;
                this.b = highlightReason;
                this.c = accumulateAmount;
            }

            @Override
            public final boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof e)) {
                    return false;
                }
                e noBonuses = (e) obj;
                return this.a == noBonuses.a && this.b == noBonuses.b && this.c == noBonuses.c;
            }

            @Override
            public final int hashCode() {
                return Integer.hashCode(this.c) + z4.a(this.b, Boolean.hashCode(this.a) * 31, 31);
            }

            @Override
            public final String toString() {
                return "NoBonuses(withdrawChecked=" + this.a + ", highlightReason=" + this.b + ", accumulateAmount=" + this.c + ")";
            }
        }

        public final class f implements c {

            public final int a;

            public f(int accumulateAmount) {
                this.a = accumulateAmount;
            }

            @Override
            public final boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                return (obj instanceof f) && this.a == ((f) obj).a;
            }

            @Override
            public final int hashCode() {
                return Integer.hashCode(this.a);
            }

            @Override
            public final String toString() {
                return "Subscription(accumulateAmount=" + this.a + ")";
            }
        }
    }

    /**
     * Withdraw state carrying the total count, the withdraw count and the accumulated amount, all
     * stored unchecked.
     */
    public final class d implements y3 {

        public final int a;

        public final int b;
        public final int c;

        public d(int totalCount, int withdrawCount, int accumulateAmount) {
            this.a = totalCount;
            this.b = withdrawCount;
            this.c = accumulateAmount;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof d)) {
                return false;
            }
            d withdrawEnabled = (d) obj;
            return this.a == withdrawEnabled.a && this.b == withdrawEnabled.b && this.c == withdrawEnabled.c;
        }

        @Override
        public final int hashCode() {
            return Integer.hashCode(this.c) + t3.a(this.b, Integer.hashCode(this.a) * 31, 31);
        }

        @Override
        public final String toString() {
            return "WithdrawEnabled(totalCount=" + this.a + ", withdrawCount=" + this.b + ", accumulateAmount=" + this.c + ")";
        }
    }
}
