/*
 * A Serializable type with no fields or methods of its own.
 */
package com.briverix.android.briverix.model.Banquent;

import java.io.Serializable;

public class Attendee implements Serializable {
}
