package app.color;

import a.a.c.b.f_2;
import a.a.c.b.j_2;

public class PaletteColorDeleter extends j_2 {
    public final PaletteDaoImpl dao;

    public PaletteColorDeleter(PaletteDaoImpl dao, f_2 database) {
        super(database);
        this.dao = dao;
    }

    @Override // a.a.c.b.j_2
    public String d() {
        // Color is unique, so this removes at most one row.
        return "DELETE FROM palette WHERE color = ?";
    }
}
