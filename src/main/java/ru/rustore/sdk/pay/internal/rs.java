package ru.rustore.sdk.pay.internal;

/**
 * A count in days, months or years. Equality checks both the type and the count, so Day(1) never
 * equals Month(1), even though both return 1 from getCount.
 */
public interface rs {
    int getCount();

    public final class a_2 implements rs {

        public final int a;

        /**
         * The count is stored as given; zero and negative values are not rejected here.
         */
        public a_2(int count) {
            this.a = count;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return (obj instanceof a_2) && this.a == ((a_2) obj).a;
        }

        @Override
        public final int getCount() {
            return this.a;
        }

        @Override
        public final int hashCode() {
            // Equal counts in different units share a hash value but still compare unequal.
            return Integer.hashCode(this.a);
        }

        @Override
        public final String toString() {
            return "Day(count=" + this.a + ")";
        }
    }

    public final class b implements rs {

        public final int a;

        public b(int count) {
            this.a = count;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return (obj instanceof b) && this.a == ((b) obj).a;
        }

        @Override
        public final int getCount() {
            return this.a;
        }

        @Override
        public final int hashCode() {
            return Integer.hashCode(this.a);
        }

        @Override
        public final String toString() {
            return "Month(count=" + this.a + ")";
        }
    }

    public final class c implements rs {
        public final int a;

        public c(int count) {
            this.a = count;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return (obj instanceof c) && this.a == ((c) obj).a;
        }

        @Override
        public final int getCount() {
            return this.a;
        }

        @Override
        public final int hashCode() {
            return Integer.hashCode(this.a);
        }

        @Override
        public final String toString() {
            return "Year(count=" + this.a + ")";
        }
    }
}
