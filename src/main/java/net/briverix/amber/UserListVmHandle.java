/*
 * Start and stop control for a user list, paired with UserListVmObserver: start hands an observer
 * to the native side and stop takes no argument. The private proxy forwards both calls with its
 * nonzero native handle and releases that handle once, through destroy or, failing that, finalize.
 */
package net.briverix.amber;

import java.util.concurrent.atomic.AtomicBoolean;


public abstract class UserListVmHandle {
    public abstract void start(UserListVmObserver observer);

    public abstract void stop();

    private static final class CppProxy extends UserListVmHandle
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
            // Only the first caller sees false here, so nativeDestroy never runs twice.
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
        public void start(UserListVmObserver observer)
        {
            // Guard against use after destroy, active only when assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_start(this.nativeRef, observer);
        }
        private native void native_start(long _nativeRef, UserListVmObserver observer);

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
