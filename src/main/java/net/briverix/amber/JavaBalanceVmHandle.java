package net.briverix.amber;

/**
 * Between start and stop, the observer gets every balance the module fetches.
 */
public class JavaBalanceVmHandle extends BalanceVmHandle {

    private JavaBalanceModule mModule;
    private BalanceVmObserver mObserver;

    JavaBalanceVmHandle(JavaBalanceModule module) {
        mModule = module;
    }

    @Override
    public void start(BalanceVmObserver observer) {
        mObserver = observer;
        mModule.addBalanceHandle(this);
        mModule.fetchBalanceData();
    }

    @Override
    public void stop() {
        mModule.removeBalanceHandle(this);
        mObserver = null;
    }

    @Override
    public void refresh() {
        mModule.fetchBalanceData();
    }

    void update(BalanceModel balance) {
        if (mObserver != null) {
            mObserver.onUpdate(new JavaBalanceVm(balance));
        }
    }
}
