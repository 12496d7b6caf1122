/*
 * Start, stop and refresh control for transaction data, paired with TransactionVmObserver: start
 * hands an observer to the native side, stop takes no argument, and refresh passes an int id. The
 * private proxy forwards each call with its nonzero native handle and releases that handle once,
 * through destroy or, failing that, finalize.
 */
package net.briverix.amber;

import java.util.concurrent.atomic.AtomicBoolean;


public abstract class TransactionVmHandle {
    public abstract void start(TransactionVmObserver observer);

    public abstract void stop();

    public abstract void refresh(int id);

    private static final class CppProxy extends TransactionVmHandle
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused so later native calls never receive it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // The old flag decides who releases: only the first caller sees false and calls
            // nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        /**
         * Releases the handle if the owner never called destroy.
         */
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void start(TransactionVmObserver observer)
        {
            // Guard against use after destroy, checked only when assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_start(this.nativeRef, observer);
        }
        private native void native_start(long _nativeRef, TransactionVmObserver observer);

        @Override
        public void stop()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }
        private native void native_stop(long _nativeRef);

        @Override
        public void refresh(int id)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_refresh(this.nativeRef, id);
        }
        private native void native_refresh(long _nativeRef, int id);

        private native void nativeDestroy(long _nativeRef);
    }
}
