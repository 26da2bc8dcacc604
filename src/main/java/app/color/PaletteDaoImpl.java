/*
 * Implements PaletteDao over one RoomDatabase using three prebuilt statement helpers created in
 * the constructor. Each write runs in its own transaction, and acquired statements are released in
 * finally. Reads come back as PaletteLiveData, which queries the table and requeries whenever it
 * changes. With INSERT OR REPLACE and the unique color index, inserting a color that is already
 * stored replaces its row and gives it a new, normally higher id. That is how getAll's
 * newest-first order and deleteOldest's lowest-id rule track recency.
 */
package app.color;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;

import java.util.List;

/**
 * PaletteDao 的具体实现类
 */

public class PaletteDaoImpl implements PaletteDao {
    public final RoomDatabase database;
    /**
     * Binds each PaletteEntity's id and color into an INSERT OR REPLACE statement.
     */
    public final EntityInsertionAdapter<PaletteEntity> insertAdapter;
    /**
     * These shared statements are compiled once and handed out by acquire(); each must be returned
     * with release().
     */
    public final SharedSQLiteStatement deleteByColorAdapter;
    public final SharedSQLiteStatement deleteOldestAdapter;

    /**
     * Every helper receives this DAO and the same database, so all statements run on one
     * connection's transactions.
     */
    public PaletteDaoImpl(RoomDatabase database2) {
        this.database = database2;
        this.insertAdapter = new PaletteInsertionAdapter(this, database2);
        this.deleteByColorAdapter = new PaletteColorDeleter(this, database2);
        this.deleteOldestAdapter = new PaletteOldestDeleter(this, database2);
    }

    @Override
    public void insertAll(PaletteEntity... palette) {
        // setTransactionSuccessful() is reached only if the insert did not throw; endTransaction()
        // runs in every case.
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(palette);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteByColor(int color) {
        // The statement comes from the adapter and goes back to it in finally, after endTransaction(), on
        // success and failure alike.
        SupportSQLiteStatement _stmt = this.deleteByColorAdapter.acquire();
        this.database.beginTransaction();
        try {
            _stmt.bindLong(1, (long) color);
            int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteByColorAdapter.release(_stmt);
        }
    }

    @Override
    public void deleteOldest() {
        // The statement takes no bound arguments; on an empty table it deletes nothing, and the
        // affected-row count is discarded.
        SupportSQLiteStatement _stmt = this.deleteOldestAdapter.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteOldestAdapter.release(_stmt);
        }
    }

    @Override // app.color.PaletteDao
    public LiveData<List<Integer>> getAll() {
        // The query has zero arguments. Ordering by id DESC puts the most recently inserted or
        // re-inserted color first.
        return new PaletteLiveData(this, RoomSQLiteQuery.acquire("SELECT color FROM palette ORDER BY id DESC", 0)).getLiveData();
    }

    /**
     * Static accessor used by PaletteLiveData to reach the database for queries and invalidation
     * tracking.
     */
    public static RoomDatabase getDatabase(PaletteDaoImpl dao) {
        return dao.database;
    }
}
