/*
 * Indexed list of bank cards: count gives the size and get(index) returns one BankCardModel, both
 * answered by native code through the nested CppProxy.
 */
package net.briverix.amber;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BankCardVm {
    public abstract int count();

    public abstract BankCardModel get(int index);

    /**
     * The constructor refuses a zero handle, and the atomic destroyed flag makes nativeDestroy run
     * once across destroy and finalize.
     */
    private static final class CppProxy extends BankCardVm {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public int count()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_count(this.nativeRef);
        }
        private native int native_count(long _nativeRef);

        @Override
        public BankCardModel get(int index)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The index goes to native code unchanged; the Java side does no range check against
            // count().
            return native_get(this.nativeRef, index);
        }
        private native BankCardModel native_get(long _nativeRef, int index);

        private native void nativeDestroy(long nativeRef);
    }
}
