package app.color;

import a.a.c.b.b_2;
import a.a.c.b.f_2;

public class PaletteInsertionAdapter extends b_2<PaletteEntity> {
    public final PaletteDaoImpl dao;

    public PaletteInsertionAdapter(PaletteDaoImpl dao, f_2 database) {
        super(database);
        this.dao = dao;
    }

    public String d() {
        // Placeholder 1 is id and 2 is color. Because color is unique, re-inserting an existing
        // color replaces its old row.
        return "INSERT OR REPLACE INTO `palette`(`id`,`color`) VALUES (?,?)";
    }

    public void a(a.a.c.a.f_2 stmt, PaletteEntity value) {
        if (value.id == null) {
            stmt.a(1);
        } else {
            stmt.a(1, value.id.intValue());
        }
        if (value.color == null) {
            stmt.a(2);
        } else {
            stmt.a(2, value.color.intValue());
        }
    }
}
