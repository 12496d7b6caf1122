package com.briverix.android.util;

/**
 * A value that may be absent. get() returns null when it is absent instead of throwing.
 */
public class Optional<T> {
    private final T mValue;

    private Optional(T value) {
        mValue = value;
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<T>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return new Optional<T>(value);
    }

    public boolean isPresent() {
        return mValue != null;
    }

    public T get() {
        return mValue;
    }
}
