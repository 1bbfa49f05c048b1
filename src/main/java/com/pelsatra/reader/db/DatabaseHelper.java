/*
 * Opens reader_orm.db, an ORMLite database in the DatabaseContext folder, as a lazily made
 * singleton, and creates the ShelfEvents and LaunchDialog tables if they are missing. onUpgrade
 * only repeats that creation, so existing rows survive a version bump. The no-argument getDao()
 * returns the ShelfEvents DAO and turns SQL errors into null; DAOs for other classes come from the
 * inherited getDao(Class).
 */
package com.pelsatra.reader.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.database.DatabaseContext;
import com.pelsatra.reader.entity.LaunchDialog;
import com.pelsatra.reader.log.ShelfEvents;

import java.sql.SQLException;

/**
 * The app's ORMLite database: launch-dialog counters and the older event log (ShelfEvents). The newer event log (LogItem) has its own file, see LogStore.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "reader_orm.db";
    private static final int DATABASE_VERSION = 1;

    private static volatile DatabaseHelper instance;

    private DatabaseHelper() {
        super(new DatabaseContext(GlobalApp.getContext()), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Both tables are created in one try: if the first throws, the second is not attempted
            // in this call.
            TableUtils.createTableIfNotExists(connectionSource, ShelfEvents.class);
            TableUtils.createTableIfNotExists(connectionSource, LaunchDialog.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only adds missing tables; an existing table keeps its columns as they were.
        onCreate(database, connectionSource);
    }

    /**
     * The ShelfEvents table; null when the database cannot be opened.
     */
    public Dao<ShelfEvents, Integer> getDao() {
        try {
            // The Class argument selects the inherited getDao(Class), not this method, so there is
            // no recursion.
            return getDao(ShelfEvents.class);
        } catch (SQLException e) {
            e.printStackTrace();
            // Callers must check for null, which here means the DAO lookup failed.
            return null;
        }
    }
}
