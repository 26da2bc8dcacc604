package app.color;

import a.a.b.e_2;
import a.a.c.b.d_2;
import a.a.c.b.i_2;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class PaletteLiveData extends e_2<List<Integer>> {
    public d_2.b_2 observer;
    public final PaletteDaoImpl dao;
    public final i_2 query;

    public PaletteLiveData(PaletteDaoImpl dao, i_2 query2) {
        this.dao = dao;
        this.query = query2;
    }

    @Override // a.a.b.e_2
    public List<Integer> a() {
        // The table observer is created and registered once, on the first run only.
        if (this.observer == null) {
            this.observer = new PaletteTableObserver(this, "palette");
            PaletteDaoImpl.getDatabase(this.dao).f().b(this.observer);
        }
        // The cursor is closed in finally even if reading fails. A NULL color becomes a null
        // element.
        Cursor cursor = PaletteDaoImpl.getDatabase(this.dao).a(this.query);
        try {
            List<Integer> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.isNull(0) ? null : Integer.valueOf(cursor.getInt(0)));
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        this.query.c();
    }
}
