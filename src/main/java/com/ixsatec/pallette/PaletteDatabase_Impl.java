/*
 * Room database implementation for the palette. It builds the SQLite open helper around
 * PaletteOpenHelperCallback, tracks the "palette" table for invalidation, and creates one
 * PaletteDaoImpl on first request. The static helpers expose base-class state to the callback.
 */
package com.ixsatec.pallette;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import app.color.PaletteDao;
import app.color.PaletteDaoImpl;
import app.color.PaletteOpenHelperCallback;

import java.util.List;

public class PaletteDatabase_Impl extends PaletteDatabase {
    public volatile PaletteDao dao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Wraps the callback in a RoomOpenHelper. The configured factory then builds the real
        // helper under the database name.
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new PaletteOpenHelperCallback(this, 1),
                "2d2a6b1f2576aead80be2b1e6e8e8f3a", "1384ad35f6d357c174685e47a1008d40");
        final SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(openHelper);
        final SupportSQLiteOpenHelper.Configuration config = builder.build();
        return configuration.sqliteOpenHelperFactory.create(config);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Tracking "palette" lets queries observed on that table learn about writes to it.
        return new InvalidationTracker(this, "palette");
    }

    @Override
    public PaletteDao paletteDao() {
        // Double-checked locking on a volatile field, so this database creates at most one DAO.
        if (dao != null) {
            return dao;
        } else {
            synchronized(this) {
                if (dao == null) {
                    dao = new PaletteDaoImpl(this);
                }
                return dao;
            }
        }
    }

    @Override
    public void clearAllTables() {
        // Fails when called on the main thread, so it must run on a background thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `palette`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the delete is committed, the write-ahead log is checkpointed. VACUUM runs only
            // outside a transaction, because SQLite rejects it inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // Reached from PaletteOpenHelperCallback, which lives in another package.

    public static List<Callback> getCallbacks(PaletteDatabase_Impl db) {
        return db.mCallbacks;
    }

    /**
     * Like getCallbacks, this and the four getters below return the base class's mCallbacks list
     * itself, whatever their names say.
     */
    public static List<Callback> getCallbackList(PaletteDatabase_Impl db) {
        return db.mCallbacks;
    }

    public static List<Callback> getCallbackSnapshot(PaletteDatabase_Impl db) {
        return db.mCallbacks;
    }

    public static List<Callback> getCallbackCopy(PaletteDatabase_Impl db) {
        return db.mCallbacks;
    }

    public static List<Callback> getCallbackView(PaletteDatabase_Impl db) {
        return db.mCallbacks;
    }

    public static List<Callback> getCallbackItems(PaletteDatabase_Impl db) {
        return db.mCallbacks;
    }

    public static void setOpenHelper(PaletteDatabase_Impl db, SupportSQLiteDatabase _db) {
        // Stores the opened database in the base class's mDatabase field.
        db.mDatabase = _db;
    }

    public static void initOpenHelper(PaletteDatabase_Impl db, SupportSQLiteDatabase _db) {
        // Starts the base class's invalidation tracker on the opened database.
        db.internalInitInvalidationTracker(_db);
    }
}
