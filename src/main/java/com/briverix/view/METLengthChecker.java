/*
 * Abstract rule whose subclasses decide how a text's length is counted.
 */
package com.briverix.view;

abstract class METLengthChecker {
	public abstract int getLength(CharSequence text);
}
