/*
 * Wraps a context so that database helpers built with it keep their files under files/database
 * instead of the default folder. The path lookup and both open calls go through getDatabasePath,
 * so any name given to a helper resolves into that one folder.
 */
package com.pelsatra.reader.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The application context, with the app's database files kept in one folder ("database" in the
 * app's files folder) that the helpers open through it.
 */
public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        // Prefers the application context so a long-lived helper keeps no activity, and falls back
        // to the given context when that is null.
        super(base.getApplicationContext() != null ? base.getApplicationContext() : base);
    }

    @Override
    public File getDatabasePath(String name) {
        File dir = new File(getFilesDir(), "database");
        // Creates the folder on first request, so the returned path can be opened even on a fresh
        // install.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The mode argument is not passed on; the file is opened at the redirected path.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
