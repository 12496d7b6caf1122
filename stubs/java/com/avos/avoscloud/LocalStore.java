// Part of the LeanCloud storage stand-in: the in-process table of saved objects, the folder of saved files, and the hand-off of callbacks to the main thread.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LocalStore {

    private static final Map<String, Map<String, Map<String, Object>>> sObjects =
            new HashMap<String, Map<String, Map<String, Object>>>();
    private static int sLastId;

    private LocalStore() {
    }

    static synchronized String newObjectId() {
        sLastId++;
        return Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(sLastId);
    }

    /**
     * Stores a copy of the fields under className and objectId, replacing what was saved there;
     * the table keeps its objects in the order they were last saved.
     */
    static synchronized void saveObject(String className, String objectId, Map<String, Object> fields) {
        Map<String, Map<String, Object>> table = sObjects.get(className);
        if (table == null) {
            table = new LinkedHashMap<String, Map<String, Object>>();
            sObjects.put(className, table);
        }
        table.remove(objectId);
        table.put(objectId, new HashMap<String, Object>(fields));
    }

    /**
     * Copies of the saved objects of className whose fields equal every condition, in the order
     * they were last saved.
     */
    static synchronized List<AVObject> findObjects(String className, Map<String, Object> conditions) {
        List<AVObject> found = new ArrayList<AVObject>();
        Map<String, Map<String, Object>> table = sObjects.get(className);
        if (table != null) {
            for (Map.Entry<String, Map<String, Object>> object : table.entrySet()) {
                if (object.getValue().entrySet().containsAll(conditions.entrySet())) {
                    found.add(new AVObject(className, object.getKey(),
                            new HashMap<String, Object>(object.getValue())));
                }
            }
        }
        return found;
    }

    /**
     * Where saved files are kept: the process's temporary folder, which on Android is the app's
     * cache dir.
     */
    static File fileDir() {
        return new File(System.getProperty("java.io.tmpdir"), "avfiles");
    }

    static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
