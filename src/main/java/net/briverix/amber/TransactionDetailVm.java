/*
 * Read access to a native-backed transaction list: count and get(index) return TransactionModel
 * rows, and amount returns a single float from the native side. The private proxy passes its
 * nonzero handle into every JNI call and releases it once, through destroy or, if never called,
 * finalize.
 */
package net.briverix.amber;

import java.util.concurrent.atomic.AtomicBoolean;


public abstract class TransactionDetailVm {
    public abstract int count();

    public abstract TransactionModel get(int index);

    public abstract float amount();

    private static final class CppProxy extends TransactionDetailVm
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejecting zero here means every native call below gets a nonzero reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet lets only the first caller, whether destroy or finalize, run
            // nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public int count()
        {
            // Assert-only guard; with assertions off, callers must themselves avoid calls after
            // destroy.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_count(this.nativeRef);
        }
        private native int native_count(long _nativeRef);

        @Override
        public TransactionModel get(int index)
        {
            // The index is not checked in Java; keep it between 0 and count() minus one.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_get(this.nativeRef, index);
        }
        private native TransactionModel native_get(long _nativeRef, int index);

        @Override
        public float amount()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_amount(this.nativeRef);
        }
        private native float native_amount(long _nativeRef);

        private native void nativeDestroy(long _nativeRef);
    }
}
