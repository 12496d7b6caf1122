/*
 * Declares a type with no fields or methods of its own.
 */
package com.briverix.android.briverix.model;

public class Item {
}
