/*
 * Single-method task whose nested CppProxy runs execute by calling native code with its stored
 * handle.
 */
package net.briverix.amber;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncTask {
    public abstract void execute();

    /**
     * Rejects a zero handle at construction; getAndSet in destroy makes the native release happen
     * once.
     */
    private static final class CppProxy extends AsyncTask {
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
        /**
         * Calls destroy before Object.finalize, so a proxy never released explicitly still frees
         * its native object when collected.
         */
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void execute()
        {
            // Checked only when assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_execute(this.nativeRef);
        }
        private native void native_execute(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
