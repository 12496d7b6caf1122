/*
 * Entry point to the native core. The static createApi takes the host services, such as an Http
 * transport like AndroidHttp and an ErrorCallback like AndroidHostCallback, and returns an Api;
 * every other method is an instance method, so an Api has to be obtained that way first. Its
 * accessors hand out further abstract objects, such as the balance module, the analysis logger and
 * list handles, and the nested CppProxy forwards each call to native code with a stored handle.
 */
package net.briverix.amber;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Api {
    public abstract void test();

    public abstract boolean reviewModuleShouldPopAlert();

    public abstract void reviewModulePopAlertNextTime();

    public abstract void cleanLocalData();

    /**
     * Takes the bearer token as a plain string, which the proxy forwards to native code unchanged.
     */
    public abstract void setAccessToken(String accessToken);

    public abstract Common commonData();

    public abstract AnalysisLogger analysisLogger();

    public abstract UserListVmHandle observerUserList();

    public abstract CouponListVmHandle observerCouponList();

    public abstract BalanceModule moduleBalance();

    /**
     * Passes the property map, the user agent string and each platform object into native code in
     * one call; the Java side keeps no reference to them.
     */
    public static native Api createApi(HashMap<String,String> properties, String userAgent, EventLoop eventLoop, Http http, ThreadLauncher threadLauncher, ErrorCallback errorCallback, Util util);

    /**
     * Wraps a nonzero native handle; the destroyed flag flips once, so nativeDestroy runs at most
     * once, whether reached through destroy or the finalizer.
     */
    private static final class CppProxy extends Api {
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

        /**
         * Each override has the same shape: an assertion against use after destroy, active only
         * with assertions enabled, then a native call with nativeRef plus the arguments.
         */
        @Override
        public UserListVmHandle observerUserList()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_observerUserList(this.nativeRef);
        }
        private native UserListVmHandle native_observerUserList(long _nativeRef);

        @Override
        public CouponListVmHandle observerCouponList()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_observerCouponList(this.nativeRef);
        }
        private native CouponListVmHandle native_observerCouponList(long _nativeRef);

        @Override
        public BalanceModule moduleBalance()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_moduleBalance(this.nativeRef);
        }
        private native BalanceModule native_moduleBalance(long _nativeRef);

        @Override
        public void test()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_test(this.nativeRef);
        }
        private native void native_test(long _nativeRef);

        /**
         * The boolean comes straight from native code on each call; nothing is cached on the Java
         * side.
         */
        @Override
        public boolean reviewModuleShouldPopAlert()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_reviewModuleShouldPopAlert(this.nativeRef);
        }
        private native boolean native_reviewModuleShouldPopAlert(long _nativeRef);

        @Override
        public void reviewModulePopAlertNextTime()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_reviewModulePopAlertNextTime(this.nativeRef);
        }
        private native void native_reviewModulePopAlertNextTime(long _nativeRef);

        /**
         * Takes no arguments and returns nothing; its whole effect lies in native code.
         */
        @Override
        public void cleanLocalData()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_cleanLocalData(this.nativeRef);
        }
        private native void native_cleanLocalData(long _nativeRef);

        @Override
        public Common commonData()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_commonData(this.nativeRef);
        }
        private native Common native_commonData(long _nativeRef);

        @Override
        public AnalysisLogger analysisLogger()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_analysisLogger(this.nativeRef);
        }
        private native AnalysisLogger native_analysisLogger(long _nativeRef);

        @Override
        public void setAccessToken(String accessToken)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setAccessToken(this.nativeRef, accessToken);
        }
        private native void native_setAccessToken(long _nativeRef, String accessToken);

        private native void nativeDestroy(long nativeRef);
    }
}
