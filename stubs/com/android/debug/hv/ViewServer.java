/* Stand-in for the ViewServer debug helper (Hierarchy Viewer on a device): keeps the names of the
 * windows it is given and logs them; it serves nothing. */
package com.android.debug.hv;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ViewServer {

    private static final String TAG = "ViewServer";
    private static ViewServer sServer;

    private final List<String> mWindows = new ArrayList<String>();

    private ViewServer() {
    }

    /** One server per process. */
    public static synchronized ViewServer get(Context context) {
        if (sServer == null) {
            sServer = new ViewServer();
        }
        return sServer;
    }

    public synchronized void addWindow(Activity activity) {
        String name = activity.getClass().getName() + "/" + System.identityHashCode(activity);
        if (!mWindows.contains(name)) {
            mWindows.add(name);
        }
        Log.d(TAG, "addWindow " + name + " (" + mWindows.size() + " windows)");
    }
}
