/*
 * Exposes country calling code lookups through an abstract API whose one implementation here is a
 * private proxy that forwards each call, with its native handle, to JNI native methods. The proxy
 * owns that handle: it refuses a zero handle when built, releases it once through destroy, and
 * releases it from finalize if destroy was never called.
 */
package net.briverix.amber;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;


public abstract class Common {
    public abstract ArrayList<CountryCallingCode> listOfCountryCallingCodes();

    public abstract CountryCallingCode countryCallingCode(String code);

    private static final class CppProxy extends Common
    {
        /**
         * Handle passed as the first argument of every native call; it is final and nonzero for
         * the proxy's whole life.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet returns the previous flag, so only the first of several destroy calls, or
            // of destroy and finalize, reaches nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public ArrayList<CountryCallingCode> listOfCountryCallingCodes()
        {
            // This check is an assert, so it runs only when assertions are enabled; callers must
            // not use the object after destroy.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_listOfCountryCallingCodes(this.nativeRef);
        }
        private native ArrayList<CountryCallingCode> native_listOfCountryCallingCodes(long _nativeRef);

        @Override
        public CountryCallingCode countryCallingCode(String code)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_countryCallingCode(this.nativeRef, code);
        }
        private native CountryCallingCode native_countryCallingCode(long _nativeRef, String code);

        private native void nativeDestroy(long _nativeRef);
    }
}
