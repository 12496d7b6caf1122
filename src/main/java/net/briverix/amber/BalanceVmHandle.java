/*
 * Control handle for balance observation: start passes a BalanceVmObserver to native code, and
 * stop and refresh take no arguments. The CppProxy forwards all three with its handle. The
 * observer's onUpdate receives a BalanceVm, whose balance() yields the BalanceModel.
 */
package net.briverix.amber;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BalanceVmHandle {
    public abstract void start(BalanceVmObserver observer);

    public abstract void stop();

    public abstract void refresh();

    private static final class CppProxy extends BalanceVmHandle {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * A zero handle is rejected, and destroy uses getAndSet so the native release runs once
         * even if finalize also calls it.
         */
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
        public void start(BalanceVmObserver observer)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The observer object itself is handed to native code; the Java proxy keeps no
            // reference to it.
            native_start(this.nativeRef, observer);
        }
        private native void native_start(long _nativeRef, BalanceVmObserver observer);

        @Override
        public void stop()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }
        private native void native_stop(long _nativeRef);

        @Override
        public void refresh()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_refresh(this.nativeRef);
        }
        private native void native_refresh(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
