/*
 * Native-backed user list: count and get(index) read rows as UserListVmCell values, and
 * deleteRow(index) removes one by position. The private proxy passes its nonzero handle into every
 * JNI call and releases it once, through destroy or, if never called, finalize.
 */
package net.briverix.amber;

import java.util.concurrent.atomic.AtomicBoolean;


public abstract class UserListVm {
    public abstract int count();

    public abstract UserListVmCell get(int index);

    public abstract void deleteRow(int index);

    private static final class CppProxy extends UserListVm
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is rejected so every native call below receives a nonzero reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet ensures nativeDestroy runs at most once across destroy and finalize.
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
            // Assert-only guard; with assertions off, callers must avoid calls after destroy.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_count(this.nativeRef);
        }
        private native int native_count(long _nativeRef);

        @Override
        public UserListVmCell get(int index)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_get(this.nativeRef, index);
        }
        private native UserListVmCell native_get(long _nativeRef, int index);

        @Override
        public void deleteRow(int index)
        {
            // No bounds check in Java; the index goes straight to the native call, so keep it
            // between 0 and count() minus one.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_deleteRow(this.nativeRef, index);
        }
        private native void native_deleteRow(long _nativeRef, int index);

        private native void nativeDestroy(long _nativeRef);
    }
}
