/*
 * onUpdate delivers a list of ListChange entries together with the BankCardVm.
 */
package net.briverix.amber;

import java.util.ArrayList;

public abstract class BankCardVmObserver {
    public abstract void onUpdate(ArrayList<ListChange> changes, BankCardVm vm);
}
