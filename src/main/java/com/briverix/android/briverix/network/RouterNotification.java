/*
 * A single-constant enum, so INSTANCE is one shared instance.
 */
package com.briverix.android.briverix.network;

public enum RouterNotification {
    INSTANCE;
}
