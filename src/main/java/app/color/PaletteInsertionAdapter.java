/*
 * Maps PaletteEntity fields onto an INSERT OR REPLACE into palette. An entity whose color already
 * exists replaces that row through the unique color index.
 */
package app.color;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

public class PaletteInsertionAdapter extends EntityInsertionAdapter<PaletteEntity> {
    public final PaletteDaoImpl dao;

    public PaletteInsertionAdapter(PaletteDaoImpl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    public String createQuery() {
        return "INSERT OR REPLACE INTO `palette`(`id`,`color`) VALUES (?,?)";
    }

    /**
     * A null id binds SQL NULL, letting SQLite pick the row id. Colors are bound as signed ints
     * widened to long, so opaque red 0xFFFF0000 is stored as -65536.
     */
    public void bind(SupportSQLiteStatement stmt, PaletteEntity value) {
        if (value.id == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindLong(1, value.id.intValue());
        }
        if (value.color == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindLong(2, value.color.intValue());
        }
    }
}
