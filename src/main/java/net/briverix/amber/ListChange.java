/*
 * Immutable pair of from and to indices; each observer's onUpdate receives a list of these
 * together with its view model.
 */
package net.briverix.amber;

public final class ListChange {
    final int mFromIndex;
    final int mToIndex;

    public ListChange(
            int fromIndex,
            int toIndex) {
        this.mFromIndex = fromIndex;
        this.mToIndex = toIndex;
    }

    public int getFromIndex() {
        return mFromIndex;
    }

    public int getToIndex() {
        return mToIndex;
    }

    @Override
    public String toString() {
        return ("ListChange{" +
                ("mFromIndex=" + mFromIndex) + "," + ("mToIndex=" + mToIndex) + "}");
    }
}
