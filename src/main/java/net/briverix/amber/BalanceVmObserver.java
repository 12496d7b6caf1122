/*
 * Callback type for BalanceVmHandle.start; onUpdate receives a BalanceVm.
 */
package net.briverix.amber;

public abstract class BalanceVmObserver {
    public abstract void onUpdate(BalanceVm vm);
}
