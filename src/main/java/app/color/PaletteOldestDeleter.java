/*
 * Holds a reusable statement that deletes the single palette row with the lowest id, which is the
 * row inserted or replaced longest ago.
 */
package app.color;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

public class PaletteOldestDeleter extends SharedSQLiteStatement {
    public final PaletteDaoImpl dao;

    public PaletteOldestDeleter(PaletteDaoImpl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        // The subquery picks at most one id, so at most one row goes; an empty table is left
        // unchanged.
        return "DELETE FROM palette WHERE id IN (SELECT id FROM palette ORDER BY id ASC LIMIT 1)";
    }
}
