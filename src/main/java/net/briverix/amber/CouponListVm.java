/*
 * Read and refresh access to a coupon list kept on the native side: count and get(index) read
 * entries as CouponModel values, and refresh passes an int id through. The private proxy carries a
 * nonzero native handle into every JNI call and owns it until destroy or finalize releases it.
 */
package net.briverix.amber;

import java.util.concurrent.atomic.AtomicBoolean;


public abstract class CouponListVm {
    public abstract int count();

    public abstract CouponModel get(int index);

    public abstract void refresh(int id);

    private static final class CppProxy extends CouponListVm
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected here so every later native call receives a nonzero
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // The flag is flipped before release, so a second destroy, or finalize after an
            // explicit destroy, skips nativeDestroy.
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
            // Assert-only guard: with assertions disabled nothing here stops a call after destroy,
            // so callers must stop using the proxy first.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_count(this.nativeRef);
        }
        private native int native_count(long _nativeRef);

        @Override
        public CouponModel get(int index)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // No bounds check happens in Java; the index goes straight to the native call, so keep
            // it between 0 and count() minus one.
            return native_get(this.nativeRef, index);
        }
        private native CouponModel native_get(long _nativeRef, int index);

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
