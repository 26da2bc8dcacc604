package com.ixsatec.pallette;

import a.a.c.b.e_2;
import a.a.c.b.f_2;

import android.content.Context;

import app.color.PaletteDao;

public abstract class PaletteDatabase extends f_2 {
    public static PaletteDatabase instance = null;

    public abstract PaletteDao paletteDao();

    /**
     * Builds one shared database named "palette" on the first call. Later calls return it whatever
     * context they pass.
     */
    public static PaletteDatabase getInstance(Context context) {
        if (instance == null) {
            f_2.a_2 db = e_2.a(
                    context, PaletteDatabase.class, "palette");
            db.a();
            instance = (PaletteDatabase) db.b();
        }
        return instance;
    }
}
