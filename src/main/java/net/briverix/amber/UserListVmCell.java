/*
 * Immutable row of a UserListVm: a long user id and a name, with toString but no equals or
 * hashCode.
 */
package net.briverix.amber;


public final class UserListVmCell {
    final long mUserId;
    final String mName;

    public UserListVmCell(
            long userId,
            String name) {
        this.mUserId = userId;
        this.mName = name;
    }

    public long getUserId() {
        return mUserId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return ("UserListVmCell{" +
                ("mUserId=" + mUserId) + "," + ("mName=" + mName) + "}");
    }
}
