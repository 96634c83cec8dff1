/*
 * Holds one process-wide Application that the SDK's helpers read through getApplication. The first
 * value stored is kept, whether it was passed to setApplication or found by getApplication; later
 * setApplication calls change nothing. When no value is supplied, the Application is read by
 * reflection from android.app.ActivityThread. If that lookup fails or returns null, a
 * NullPointerException is thrown.
 */
package com.melvilia.gamesdk.app.context;

import android.annotation.SuppressLint;
import android.app.Application;

import java.lang.reflect.InvocationTargetException;

final public class ApplicationHolder {
    @SuppressLint("StaticFieldLeak")
    private static Application application;

    public ApplicationHolder() {
    }

    public static Application getApplication() {
        if (application != null) {
            return application;
        }
        // Storing the result through setApplication means the reflection runs once, and later
        // calls return the field.
        Application app = reflectApplication();
        setApplication(app);
        return app;
    }

    public static void setApplication(Application app) {
        if (application == null) {
            if (app == null) {
                application = reflectApplication();
            } else {
                application = app;
            }
        }

    }

    // Looks up the current Application through ActivityThread when none was set
    private static Application reflectApplication() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke((Object)null);
            Application app = (Application)activityThreadClass.getMethod("getApplication").invoke(activityThread);
            if (app != null) {
                return app;
            } else {
                throw new NullPointerException("u should init first");
            }
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        // Each caught reflection failure is printed and then ends here, so callers get the same
        // NullPointerException whatever went wrong.
        throw new NullPointerException("u should init first");
    }
}
