/*
 * Builds the balance module once from the properties, user agent, event loop, Http, error callback
 * and util, and hands that same instance to every moduleBalance call. setAccessToken stores the
 * token in the Http that the module also uses.
 */
package net.briverix.amber;

import java.util.HashMap;

/**
 * The Api without the native core: takes what createApi takes and serves the balance module
 * over the given Http. The property "api" is the server's base URL.
 */
public class JavaApi extends Api {

    private Http mHttp;
    /**
     * Built in the constructor and never replaced, so its cached purse is shared by all callers.
     */
    private JavaBalanceModule mBalanceModule;

    public JavaApi(HashMap<String, String> properties, String userAgent, EventLoop eventLoop, Http http,
                   ThreadLauncher threadLauncher, ErrorCallback errorCallback, Util util) {
        mHttp = http;
        mBalanceModule = new JavaBalanceModule(properties.get("api"), userAgent, eventLoop, http,
                errorCallback, util);
    }

    @Override
    public void setAccessToken(String accessToken) {
        mHttp.setAccessToken(accessToken);
    }

    @Override
    public BalanceModule moduleBalance() {
        return mBalanceModule;
    }

    @Override
    public void test() {
        // Only setAccessToken and moduleBalance work; this and every other member below throws
        // UnsupportedOperationException, so callers must stay on those two.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean reviewModuleShouldPopAlert() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void reviewModulePopAlertNextTime() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void cleanLocalData() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Common commonData() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AnalysisLogger analysisLogger() {
        throw new UnsupportedOperationException();
    }

    @Override
    public UserListVmHandle observerUserList() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CouponListVmHandle observerCouponList() {
        throw new UnsupportedOperationException();
    }
}
