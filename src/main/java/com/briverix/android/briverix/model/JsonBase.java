/*
 * Base for JSON models whose payload may be nested under item; getData returns that nested object,
 * or this one when item is null.
 */
package com.briverix.android.briverix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class JsonBase<T> implements Serializable {
    @SerializedName("item")
    public JsonBase item;

    @SuppressWarnings("unchecked")
    public JsonBase<T> getData() {
        return item != null ? item : this;
    }
}
