/*
 * Start and stop control for a coupon list, paired with CouponListVmObserver: start hands an
 * observer to the native side and stop takes no argument. The private proxy forwards both calls
 * with its nonzero native handle and releases that handle exactly once, through destroy or,
 * failing that, finalize.
 */
package net.briverix.amber;

import java.util.concurrent.atomic.AtomicBoolean;


public abstract class CouponListVmHandle {
    public abstract void start(CouponListVmObserver observer);

    public abstract void stop();

    private static final class CppProxy extends CouponListVmHandle
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // Only the caller that sees false here releases the handle, so repeated destroy calls
            // are harmless.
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
        public void start(CouponListVmObserver observer)
        {
            // Guard against use after destroy, active only when assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_start(this.nativeRef, observer);
        }
        private native void native_start(long _nativeRef, CouponListVmObserver observer);

        @Override
        public void stop()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }
        private native void native_stop(long _nativeRef);

        private native void nativeDestroy(long _nativeRef);
    }
}
