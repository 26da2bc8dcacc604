package app.color;

import a.a.c.a.b_2;
import a.a.c.b.b.a_2;
import a.a.c.b.f_2;

import com.ixsatec.pallette.PaletteDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class PaletteOpenHelperCallback extends a.a.c.b.h_2.a_2 {
    public final PaletteDatabase_Impl database;

    public PaletteOpenHelperCallback(PaletteDatabase_Impl database2, int version) {
        super(version);
        this.database = database2;
    }

    @Override // a.a.c.b.h_2.a_2
    public void a(b_2 _db) {
        // The unique index on color allows one row per color, which makes
        // PaletteInsertionAdapter's INSERT OR REPLACE replace rather than duplicate.
        _db.b("CREATE TABLE IF NOT EXISTS `palette` (`id` INTEGER, `color` INTEGER, PRIMARY KEY(`id`))");
        _db.b("CREATE UNIQUE INDEX `index_palette_color` ON `palette` (`color`)");
        _db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row 42 holding the hash literal, however often this
        // runs.
        _db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2d2a6b1f2576aead80be2b1e6e8e8f3a\")");
    }

    @Override // a.a.c.b.h_2.a_2
    public void b(b_2 _db) {
        // Drops only palette; room_master_table stays.
        _db.b("DROP TABLE IF EXISTS `palette`");
    }

    @Override // a.a.c.b.h_2.a_2
    public void c(b_2 _db) {
        if (PaletteDatabase_Impl.getCallbacks(this.database) != null) {
            int _size = PaletteDatabase_Impl.getCallbackList(this.database).size();
            for (int _i = 0; _i < _size; _i++) {
                ((f_2.b_2) PaletteDatabase_Impl.getCallbackSnapshot(this.database).get(_i)).a(_db);
            }
        }
    }

    @Override // a.a.c.b.h_2.a_2
    public void d(b_2 _db) {
        PaletteDatabase_Impl.setOpenHelper(this.database, _db);
        PaletteDatabase_Impl.initOpenHelper(this.database, _db);
        if (PaletteDatabase_Impl.getCallbackCopy(this.database) != null) {
            int _size = PaletteDatabase_Impl.getCallbackView(this.database).size();
            for (int _i = 0; _i < _size; _i++) {
                ((f_2.b_2) PaletteDatabase_Impl.getCallbackItems(this.database).get(_i)).b(_db);
            }
        }
    }

    @Override // a.a.c.b.h_2.a_2
    public void e(b_2 _db) {
        // The expected schema built here must match the CREATE statements above. Any difference
        // from the table found on disk throws IllegalStateException listing both.
        HashMap<String, a_2.a_3> _columnsPalette = new HashMap<>(2);
        _columnsPalette.put("id", new a_2.a_3("id", "INTEGER", false, 1));
        _columnsPalette.put("color", new a_2.a_3("color", "INTEGER", false, 0));
        HashSet<a_2.b_2> _foreignKeysPalette = new HashSet<>(0);
        HashSet<a_2.d_2> _indicesPalette = new HashSet<>(1);
        _indicesPalette.add(new a_2.d_2("index_palette_color", true, Arrays.asList("color")));
        a_2 _infoPalette = new a_2("palette", _columnsPalette, _foreignKeysPalette, _indicesPalette);
        a_2 _existingPalette = a_2.a(_db, "palette");
        if (!_infoPalette.equals(_existingPalette)) {
            throw new IllegalStateException("Migration didn't properly handle palette(com.ixsatec.pallette.PaletteEntity).\n Expected:\n" + _infoPalette + "\n Found:\n" + _existingPalette);
        }
    }
}
