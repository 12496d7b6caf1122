// Stand-in for xUtils' ViewUtils (com.lidroid.xutils): sets an activity's @ContentView layout and fills @ViewInject fields by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Sets the layout named by the activity's @ContentView (if any), then fills its @ViewInject
     * fields from the activity's views.
     */
    public static void inject(Activity activity) {
        for (Class<?> cls = activity.getClass(); isInjectable(cls); cls = cls.getSuperclass()) {
            ContentView contentView = cls.getAnnotation(ContentView.class);
            if (contentView != null) {
                activity.setContentView(contentView.value());
                break;
            }
        }
        injectFields(activity, activity.getWindow().getDecorView());
    }

    /**
     * Fills handler's @ViewInject fields, including those declared in its superclasses, with the
     * views of root that carry the annotated ids.
     */
    public static void inject(Object handler, View root) {
        injectFields(handler, root);
    }

    private static void injectFields(Object handler, View root) {
        for (Class<?> cls = handler.getClass(); isInjectable(cls); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View view = root.findViewById(viewInject.value());
                if (view == null) {
                    // As in xUtils, an id that is not in the layout leaves the field untouched.
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new RuntimeException("Cannot inject " + view.getClass().getName()
                            + " into " + cls.getName() + "." + field.getName(), e);
                }
            }
        }
    }

    /** The walk up the class hierarchy stops at the framework's and the JDK's classes. */
    private static boolean isInjectable(Class<?> cls) {
        if (cls == null) {
            return false;
        }
        String name = cls.getName();
        return !(name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax."));
    }
}
