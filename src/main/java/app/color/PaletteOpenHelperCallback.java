/*
 * Supplies Room's open helper with the palette schema. It creates and drops tables, forwards
 * onCreate and onOpen to registered database callbacks, and checks after a migration that the
 * palette table matches the expected layout. The expected layout is an INTEGER id primary key, an
 * INTEGER color, and a unique index on color. The unique index is what lets INSERT OR REPLACE move
 * an existing color to a new row. If the table read back from disk differs in columns, key
 * position, foreign keys or indices, validation throws rather than let the app run on a mismatched
 * table.
 */
package app.color;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.ixsatec.pallette.PaletteDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class PaletteOpenHelperCallback extends RoomOpenHelper.Delegate {
    public final PaletteDatabase_Impl database;

    public PaletteOpenHelperCallback(PaletteDatabase_Impl database2, int version) {
        super(version);
        this.database = database2;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase _db) {
        // Because id is declared INTEGER and is the only key column, it serves as SQLite's row id,
        // and a NULL id on insert is filled in automatically.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `palette` (`id` INTEGER, `color` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_palette_color` ON `palette` (`color`)");
        // The master table and its fixed row store a schema identity hash for the open helper to
        // compare on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2d2a6b1f2576aead80be2b1e6e8e8f3a\")");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the palette table is dropped here; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `palette`");
    }

    @Override
    public void onCreate(SupportSQLiteDatabase _db) {
        // When callbacks exist, each one receives onCreate with the new database, in list order.
        if (PaletteDatabase_Impl.getCallbacks(this.database) != null) {
            int _size = PaletteDatabase_Impl.getCallbackList(this.database).size();
            for (int _i = 0; _i < _size; _i++) {
                ((RoomDatabase.Callback) PaletteDatabase_Impl.getCallbackSnapshot(this.database).get(_i)).onCreate(_db);
            }
        }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is handed to the database object before any callback's onOpen runs,
        // so callbacks see it already attached.
        PaletteDatabase_Impl.setOpenHelper(this.database, _db);
        PaletteDatabase_Impl.initOpenHelper(this.database, _db);
        if (PaletteDatabase_Impl.getCallbackCopy(this.database) != null) {
            int _size = PaletteDatabase_Impl.getCallbackView(this.database).size();
            for (int _i = 0; _i < _size; _i++) {
                ((RoomDatabase.Callback) PaletteDatabase_Impl.getCallbackItems(this.database).get(_i)).onOpen(_db);
            }
        }
    }

    @Override
    public void validateMigration(SupportSQLiteDatabase _db) {
        HashMap<String, TableInfo.Column> _columnsPalette = new HashMap<>(2);
        // Column arguments are name, type, not-null flag and primary-key position: id is key
        // position 1, and color is 0, meaning not part of the key.
        _columnsPalette.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsPalette.put("color", new TableInfo.Column("color", "INTEGER", false, 0));
        // An empty foreign-key set means any foreign key on the existing table makes the
        // comparison fail.
        HashSet<TableInfo.ForeignKey> _foreignKeysPalette = new HashSet<>(0);
        HashSet<TableInfo.Index> _indicesPalette = new HashSet<>(1);
        _indicesPalette.add(new TableInfo.Index("index_palette_color", true, Arrays.asList("color")));
        TableInfo _infoPalette = new TableInfo("palette", _columnsPalette, _foreignKeysPalette, _indicesPalette);
        TableInfo _existingPalette = TableInfo.read(_db, "palette");
        // Any difference throws IllegalStateException carrying both the expected and the found
        // descriptions.
        if (!_infoPalette.equals(_existingPalette)) {
            throw new IllegalStateException("Migration didn't properly handle palette(com.ixsatec.pallette.PaletteEntity).\n Expected:\n" + _infoPalette + "\n Found:\n" + _existingPalette);
        }
    }
}
