/*
 * Callback receiving ListChange entries plus the UserListVm they describe.
 */
package net.briverix.amber;

import java.util.ArrayList;


public abstract class UserListVmObserver {
    public abstract void onUpdate(ArrayList<ListChange> changes, UserListVm vm);
}
