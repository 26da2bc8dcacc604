/*
 * Holds a reusable SQL statement that deletes the palette row whose color equals its one bound
 * parameter; PaletteDaoImpl binds the color and runs it.
 */
package app.color;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

public class PaletteColorDeleter extends SharedSQLiteStatement {
    public final PaletteDaoImpl dao;

    public PaletteColorDeleter(PaletteDaoImpl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        // The color column has a unique index, so this deletes at most one row, and none when the
        // color is absent.
        return "DELETE FROM palette WHERE color = ?";
    }
}
