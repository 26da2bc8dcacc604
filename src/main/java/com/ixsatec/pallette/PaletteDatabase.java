/*
 * Room database for the palette, handed out as one lazily built instance stored in "palette".
 */
package com.ixsatec.pallette;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import android.content.Context;

import app.color.PaletteDao;

public abstract class PaletteDatabase extends RoomDatabase {
    public static PaletteDatabase instance = null;

    public abstract PaletteDao paletteDao();

    public static PaletteDatabase getInstance(Context context) {
        if (instance == null) {
            RoomDatabase.Builder<PaletteDatabase> db = Room.databaseBuilder(
                    context, PaletteDatabase.class, "palette");
            // Lets DAO calls run on the UI thread, as the color dialog makes them.
            db.allowMainThreadQueries();
            instance = db.build();
        }
        return instance;
    }
}
