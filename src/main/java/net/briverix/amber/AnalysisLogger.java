/*
 * Abstract logger whose nested CppProxy binds each call to a native object identified by a long
 * handle. addEvent hands an action name and a string-to-string detail map across unchanged, and
 * send takes no arguments; both simply forward with the handle.
 */
package net.briverix.amber;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AnalysisLogger {
    public abstract void addEvent(String action, HashMap<String, String> detail);

    public abstract void send();

    private static final class CppProxy extends AnalysisLogger {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * getAndSet returns the previous flag, so even with concurrent callers only the first one,
         * explicit or the finalizer, sees false and calls nativeDestroy.
         */
        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void addEvent(String action, HashMap<String, String> detail)
        {
            // The check runs only when assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addEvent(this.nativeRef, action, detail);
        }
        private native void native_addEvent(long _nativeRef, String action, HashMap<String, String> detail);

        @Override
        public void send()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_send(this.nativeRef);
        }
        private native void native_send(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
