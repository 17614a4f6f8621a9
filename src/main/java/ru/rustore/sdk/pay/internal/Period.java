/*
 * Time spans given as a unit class with an int count, read through getCount. The unit comes only
 * from the concrete class, and no code converts between units. Month(12) is therefore not equal to
 * Year(1), and Day(7) differs from Month(7) despite sharing hash 7.
 */
package ru.rustore.sdk.pay.internal;

public interface Period {
    /**
     * Returns the count as stored; nothing rejects zero or negative counts.
     */
    int getCount();

    public final class Day implements Period {

        public final int count;

        public Day(int count) {
            this.count = count;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Requires the same unit class as well as the same count.
            return (obj instanceof Day) && this.count == ((Day) obj).count;
        }

        @Override
        public final int getCount() {
            return this.count;
        }

        @Override
        public final int hashCode() {
            // Integer.hashCode returns the int itself, so the hash equals the count.
            return Integer.hashCode(this.count);
        }

        @Override
        public final String toString() {
            return "Day(count=" + this.count + ")";
        }
    }

    public final class Month implements Period {

        public final int count;

        public Month(int count) {
            this.count = count;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return (obj instanceof Month) && this.count == ((Month) obj).count;
        }

        @Override
        public final int getCount() {
            return this.count;
        }

        @Override
        public final int hashCode() {
            return Integer.hashCode(this.count);
        }

        @Override
        public final String toString() {
            return "Month(count=" + this.count + ")";
        }
    }

    /**
     * Same pattern as Day and Month, differing only in the unit its class stands for.
     */
    public final class Year implements Period {
        public final int count;

        public Year(int count) {
            this.count = count;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return (obj instanceof Year) && this.count == ((Year) obj).count;
        }

        @Override
        public final int getCount() {
            return this.count;
        }

        @Override
        public final int hashCode() {
            return Integer.hashCode(this.count);
        }

        @Override
        public final String toString() {
            return "Year(count=" + this.count + ")";
        }
    }
}
