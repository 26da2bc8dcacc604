package com.ixsatec.pallette;

import a.a.c.b.h_2;

import app.color.PaletteDao;
import app.color.PaletteDaoImpl;
import app.color.PaletteOpenHelperCallback;

public class PaletteDatabase_Impl extends PaletteDatabase {
    /**
     * volatile so that a DAO assigned inside the lock is seen fully built by threads that read it
     * without locking.
     */
    public volatile PaletteDao dao;

    @Override
    public a.a.c.a.c_2 a(a.a.c.b.a_2 configuration) {
        final h_2 openHelper = new h_2(configuration, new PaletteOpenHelperCallback(this, 1),
                "2d2a6b1f2576aead80be2b1e6e8e8f3a", "1384ad35f6d357c174685e47a1008d40");
        final a.a.c.a.c_2.b_2.a_2 builder = a.a.c.a.c_2.b_2.a(configuration.b);
        builder.a(configuration.c);
        builder.a(openHelper);
        final a.a.c.a.c_2.b_2 config = builder.a();
        return configuration.a.a(config);
    }

    @Override
    public a.a.c.b.d_2 c() {
        return new a.a.c.b.d_2(this, "palette");
    }

    @Override
    public PaletteDao paletteDao() {
        // This fast path skips the lock. The second null check inside the lock stops two threads
        // from each creating a DAO.
        if (dao != null) {
            return dao;
        } else {
            synchronized(this) {
                if (dao == null) {
                    dao = new PaletteDaoImpl(this);
                }
                return dao;
            }
        }
    }
}
