/*
 * Read-only view that exposes a BalanceModel; the nested CppProxy fetches it from native code on
 * each balance() call.
 */
package net.briverix.amber;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BalanceVm {
    public abstract BalanceModel balance();

    /**
     * Keeps a nonzero native handle and releases it once, through destroy or finalization, guarded
     * by an atomic flag that getAndSet flips.
     */
    private static final class CppProxy extends BalanceVm {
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
        public BalanceModel balance()
        {
            // Evaluated only when the JVM runs with assertions enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_balance(this.nativeRef);
        }
        private native BalanceModel native_balance(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
