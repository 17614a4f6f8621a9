/*
 * Bonus states for a payment, as immutable value classes with one-letter final fields whose real
 * labels appear only in each toString. The data classes compare by value and also require the
 * exact class, so two classes with identical fields never compare equal. The fieldless b classes
 * compare by identity instead. WithdrawDisabled groups the states that keep an accumulate amount
 * but block withdrawal, so callers can branch on that interface before checking the concrete
 * reason.
 */
package ru.rustore.sdk.pay.internal;

public interface BonusesState {
    public final class AccumulateEnabled implements BonusesState {

        /**
         * totalCount in toString; a, b and c all feed equals and hashCode, so the two methods stay
         * consistent.
         */
        public final int a;

        public final int b;
        public final int c;

        /**
         * Same three-int shape as WithdrawEnabled, but the middle field here is an available count
         * rather than a withdraw count, so keep the two classes apart when mapping data.
         */
        public AccumulateEnabled(int totalCount, int availableWithdrawalCount, int accumulateAmount) {
            this.a = totalCount;
            this.b = availableWithdrawalCount;
            this.c = accumulateAmount;
        }

        /**
         * Equal only to another AccumulateEnabled with the same three ints. For example,
         * WithdrawEnabled(10, 3, 2) is not equal to AccumulateEnabled(10, 3, 2) because of the
         * instanceof check.
         */
        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof AccumulateEnabled)) {
                return false;
            }
            AccumulateEnabled accumulateEnabled = (AccumulateEnabled) obj;
            return this.a == accumulateEnabled.a && this.b == accumulateEnabled.b && this.c == accumulateEnabled.c;
        }

        @Override
        public final int hashCode() {
            // Seeds with a times 31, folds b in through HashSteps.step, then adds c. The same
            // three fields feed equals, so equal objects get equal hashes.
            return Integer.hashCode(this.c) + HashSteps.step(this.b, Integer.hashCode(this.a) * 31, 31);
        }

        @Override
        public final String toString() {
            return "AccumulateEnabled(totalCount=" + this.a + ", availableWithdrawalCount=" + this.b + ", accumulateAmount=" + this.c + ")";
        }
    }

    /**
     * Holds no data and inherits Object.equals, so it is equal only to itself; compare against the
     * shared instance a.
     */
    public final class b implements BonusesState {
        public static final b a = new b();
    }

    /**
     * The states in which bonuses cannot be withdrawn; each still carries the amount to accumulate.
     */
    public interface WithdrawDisabled extends BonusesState {

        /**
         * Carries only the accumulate amount, and equality rests on that one int.
         */
        public final class Disabled implements WithdrawDisabled {

            public final int a;

            public Disabled(int accumulateAmount) {
                this.a = accumulateAmount;
            }

            @Override
            public final boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                return (obj instanceof Disabled) && this.a == ((Disabled) obj).a;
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
         * Same rule as BonusesState.b: compare against the shared instance a, because a new
         * instance is never equal to it.
         */
        public final class b implements WithdrawDisabled {
            public static final b a = new b();
        }

        /**
         * Two flags plus an accumulate amount, labelled withdrawChecked and highlightReason in
         * toString. MinPrice and NoBonuses have the same shape, but each equals checks its own
         * class, so instances built from the same values never match across classes.
         */
        public final class MaxDiscount implements WithdrawDisabled {

            public final boolean a;

            public final boolean b;
            public final int c;

            public MaxDiscount(boolean withdrawChecked, boolean highlightReason, int accumulateAmount) {
                this.a = withdrawChecked;
                this.b = highlightReason;
                this.c = accumulateAmount;
            }

            @Override
            public final boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof MaxDiscount)) {
                    return false;
                }
                MaxDiscount maxDiscount = (MaxDiscount) obj;
                return this.a == maxDiscount.a && this.b == maxDiscount.b && this.c == maxDiscount.c;
            }

            @Override
            public final int hashCode() {
                // Boolean.hashCode gives 1231 for true and 1237 for false, so a true
                // withdrawChecked seeds the chain with 1231 * 31 = 38161 before b and c are folded
                // in.
                return Integer.hashCode(this.c) + HashSteps.step(this.b, Boolean.hashCode(this.a) * 31, 31);
            }

            @Override
            public final String toString() {
                return "MaxDiscount(withdrawChecked=" + this.a + ", highlightReason=" + this.b + ", accumulateAmount=" + this.c + ")";
            }
        }

        /**
         * Same fields and hash steps as MaxDiscount; only the class tells the two reasons apart.
         */
        public final class MinPrice implements WithdrawDisabled {

            public final boolean a;

            public final boolean b;
            public final int c;

            public MinPrice(boolean withdrawChecked, boolean highlightReason, int accumulateAmount) {
                this.a = withdrawChecked;
                this.b = highlightReason;
                this.c = accumulateAmount;
            }

            @Override
            public final boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof MinPrice)) {
                    return false;
                }
                MinPrice minPrice = (MinPrice) obj;
                return this.a == minPrice.a && this.b == minPrice.b && this.c == minPrice.c;
            }

            @Override
            public final int hashCode() {
                return Integer.hashCode(this.c) + HashSteps.step(this.b, Boolean.hashCode(this.a) * 31, 31);
            }

            @Override
            public final String toString() {
                return "MinPrice(withdrawChecked=" + this.a + ", highlightReason=" + this.b + ", accumulateAmount=" + this.c + ")";
            }
        }

        /**
         * Same fields and hash steps as MaxDiscount and MinPrice.
         */
        public final class NoBonuses implements WithdrawDisabled {

            public final boolean a;

            public final boolean b;
            public final int c;

            public NoBonuses(boolean withdrawChecked, boolean highlightReason, int accumulateAmount) {
                this.a = withdrawChecked;
                this.b = highlightReason;
                this.c = accumulateAmount;
            }

            @Override
            public final boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof NoBonuses)) {
                    return false;
                }
                NoBonuses noBonuses = (NoBonuses) obj;
                return this.a == noBonuses.a && this.b == noBonuses.b && this.c == noBonuses.c;
            }

            @Override
            public final int hashCode() {
                return Integer.hashCode(this.c) + HashSteps.step(this.b, Boolean.hashCode(this.a) * 31, 31);
            }

            @Override
            public final String toString() {
                return "NoBonuses(withdrawChecked=" + this.a + ", highlightReason=" + this.b + ", accumulateAmount=" + this.c + ")";
            }
        }

        /**
         * Same single-int shape as Disabled, yet Subscription(5) and Disabled(5) are not equal,
         * because equals tests the class first.
         */
        public final class Subscription implements WithdrawDisabled {

            public final int a;

            public Subscription(int accumulateAmount) {
                this.a = accumulateAmount;
            }

            @Override
            public final boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                return (obj instanceof Subscription) && this.a == ((Subscription) obj).a;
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
     * Its middle field is withdrawCount; AccumulateEnabled stores its available count in that same
     * slot.
     */
    public final class WithdrawEnabled implements BonusesState {

        public final int a;

        public final int b;
        public final int c;

        public WithdrawEnabled(int totalCount, int withdrawCount, int accumulateAmount) {
            this.a = totalCount;
            this.b = withdrawCount;
            this.c = accumulateAmount;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof WithdrawEnabled)) {
                return false;
            }
            WithdrawEnabled withdrawEnabled = (WithdrawEnabled) obj;
            return this.a == withdrawEnabled.a && this.b == withdrawEnabled.b && this.c == withdrawEnabled.c;
        }

        @Override
        public final int hashCode() {
            // Same combination as AccumulateEnabled, so equal numbers in the two classes give
            // equal hashes while equals still tells them apart.
            return Integer.hashCode(this.c) + HashSteps.step(this.b, Integer.hashCode(this.a) * 31, 31);
        }

        @Override
        public final String toString() {
            return "WithdrawEnabled(totalCount=" + this.a + ", withdrawCount=" + this.b + ", accumulateAmount=" + this.c + ")";
        }
    }
}
