// Stand-in for LeanCloud's AVObject: a named bag of fields saved to the in-process store (LocalStore); parcelable like the real one. Saving a "GroupAnnouncements" object runs the chat service's hook on that class (ImServer).
package com.avos.avoscloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.im.v2.ImServer;

import java.util.HashMap;

public class AVObject implements Parcelable {

    private final String mClassName;
    private String mObjectId;
    private final HashMap<String, Object> mFields;

    AVObject(String className, String objectId, HashMap<String, Object> fields) {
        mClassName = className;
        mObjectId = objectId;
        mFields = fields;
    }

    public static AVObject create(String className) {
        return new AVObject(className, null, new HashMap<String, Object>());
    }

    public Object get(String key) {
        return mFields.get(key);
    }

    public void put(String key, Object value) {
        mFields.put(key, value);
    }

    /**
     * The first save gives the object its id; later saves replace the stored fields.
     */
    public void saveInBackground(final SaveCallback callback) {
        if (mObjectId == null) {
            mObjectId = LocalStore.newObjectId();
        }
        LocalStore.saveObject(mClassName, mObjectId, mFields);
        if (mClassName.equals("GroupAnnouncements")) {
            ImServer.announcementSaved(mFields.get("banquetId"), mFields.get("editor"));
        }
        LocalStore.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mClassName);
        dest.writeString(mObjectId);
        dest.writeMap(mFields);
    }

    public static final Creator<AVObject> CREATOR = new Creator<AVObject>() {
        @Override
        public AVObject createFromParcel(Parcel source) {
            String className = source.readString();
            String objectId = source.readString();
            HashMap<String, Object> fields = new HashMap<String, Object>();
            source.readMap(fields, AVObject.class.getClassLoader());
            return new AVObject(className, objectId, fields);
        }

        @Override
        public AVObject[] newArray(int size) {
            return new AVObject[size];
        }
    };
}
