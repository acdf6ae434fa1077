package org.litepal;

import android.content.Context;

/**
 * A stand-in for LitePal (org.litepal), which no registry serves: it keeps the context that
 * Connector opens the database with.
 */
public class LitePal {
    private static Context context;

    public static void initialize(Context context) {
        LitePal.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
