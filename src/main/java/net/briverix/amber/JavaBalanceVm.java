package net.briverix.amber;

public class JavaBalanceVm extends BalanceVm {

    private BalanceModel mBalance;

    JavaBalanceVm(BalanceModel balance) {
        mBalance = balance;
    }

    @Override
    public BalanceModel balance() {
        return mBalance;
    }
}
