/*
 * Supplies the color list for getAll as LiveData: compute() runs the query and reads column 0 into
 * a list. A table observer registered on the first compute invalidates this object, so later
 * palette writes trigger a recompute.
 */
package app.color;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class PaletteLiveData extends ComputableLiveData<List<Integer>> {
    public InvalidationTracker.Observer observer;
    public final PaletteDaoImpl dao;
    public final RoomSQLiteQuery query;

    public PaletteLiveData(PaletteDaoImpl dao, RoomSQLiteQuery query2) {
        this.dao = dao;
        this.query = query2;
    }

    /**
     * The observer is created only once. The tracker holds it weakly, so this field is what keeps
     * it alive while the LiveData lives.
     */
    @Override
    public List<Integer> compute() {
        if (this.observer == null) {
            this.observer = new PaletteTableObserver(this, "palette");
            PaletteDaoImpl.getDatabase(this.dao).getInvalidationTracker().addWeakObserver(this.observer);
        }
        Cursor cursor = PaletteDaoImpl.getDatabase(this.dao).query(this.query);
        try {
            List<Integer> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // A NULL color becomes a null list element rather than 0.
                list.add(cursor.isNull(0) ? null : Integer.valueOf(cursor.getInt(0)));
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        // Returns the query to the pool only when this object is garbage-collected.
        this.query.release();
    }
}
