package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePal;

/**
 * A stand-in for LitePal's Connector: one SQLite database file for every entity. Tables are
 * created by DataSupport on the first use of each entity class.
 */
public class Connector {
    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    public synchronized static SQLiteDatabase getDatabase() {
        Context context = LitePal.getContext();
        // A new initialize (a new Application) opens the database again in its context.
        if (helper == null || helperContext != context) {
            if (helper != null) {
                helper.close();
            }
            helperContext = context;
            helper = new SQLiteOpenHelper(context, "alarm_clock.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }
}
