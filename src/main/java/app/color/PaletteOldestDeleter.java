package app.color;

import a.a.c.b.f_2;
import a.a.c.b.j_2;

public class PaletteOldestDeleter extends j_2 {
    public final PaletteDaoImpl dao;

    public PaletteOldestDeleter(PaletteDaoImpl dao, f_2 database) {
        super(database);
        this.dao = dao;
    }

    @Override // a.a.c.b.j_2
    public String d() {
        // Removes the single row with the lowest id. An empty table is left unchanged.
        return "DELETE FROM palette WHERE id IN (SELECT id FROM palette ORDER BY id ASC LIMIT 1)";
    }
}
