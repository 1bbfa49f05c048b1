/*
 * Holds queued statistics events (LogItem) in statistics_log.db, opened as a lazily made singleton
 * in the DatabaseContext folder. Callers add rows, read the oldest batch with query(limit) and,
 * after uploading it, remove those same rows with delete. All three are synchronized on the
 * instance and print SQL errors instead of throwing. A failed read therefore looks like an empty
 * queue, and a failed add drops only that one item.
 */
package com.pelsatra.reader.database;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.stat.LogItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Event rows (LogItem) waiting for upload, oldest first. Errors are printed and give an empty
 * result, so logging never breaks a caller.
 */
public class LogStore extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "statistics_log.db";
    private static final int DATABASE_VERSION = 1;

    private static volatile LogStore instance;

    private LogStore() {
        // Takes its context from GlobalApp, so callers need none, and wraps it so the file lands
        // in files/database.
        super(new DatabaseContext(GlobalApp.getContext()), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static LogStore getInstance() {
        if (instance == null) {
            synchronized (LogStore.class) {
                if (instance == null) {
                    instance = new LogStore();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists lets onUpgrade reuse this method. Existing rows survive an
            // upgrade, but columns added to LogItem are not added to an existing table.
            TableUtils.createTableIfNotExists(connectionSource, LogItem.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(database, connectionSource);
    }

    /**
     * ORMLite's helper keeps a DAO per class, so fetching it on each call does not build a new one
     * each time.
     */
    private Dao<LogItem, Integer> logDao() throws SQLException {
        return getDao(LogItem.class);
    }

    public synchronized void add(LogItem item) {
        if (item == null) {
            return;
        }
        try {
            logDao().create(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The oldest rows, at most limit of them; limit 0 gives all rows.
     */
    public synchronized List<LogItem> query(long limit) {
        try {
            // Ascending id gives the upload order. With 120 rows queued and limit 50, the 50 rows
            // with the smallest ids come back.
            QueryBuilder<LogItem, Integer> builder = logDao().queryBuilder().orderBy("id", true);
            // A limit of 0 or less adds no LIMIT, so every queued row is read.
            if (limit > 0) {
                builder.limit(limit);
            }
            return builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Removes rows that have been uploaded.
     */
    public synchronized void delete(List<LogItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        try {
            // ORMLite deletes by the items' ids, so the rows returned by query are passed back
            // here. Rows added since that read stay queued.
            logDao().delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
