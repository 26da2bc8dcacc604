package app.color;

import a.a.c.b.b_2;
import a.a.c.b.f_2;
import a.a.c.b.i_2;
import a.a.c.b.j_2;

import android.arch.lifecycle.LiveData;

import java.util.List;

/**
 * PaletteDao 的具体实现类
 */

public class PaletteDaoImpl implements PaletteDao {
    public final f_2 database;
    public final b_2 insertAdapter;
    public final j_2 deleteByColorAdapter;
    public final j_2 deleteOldestAdapter;

    public PaletteDaoImpl(f_2 database2) {
        this.database = database2;
        this.insertAdapter = new PaletteInsertionAdapter(this, database2);
        this.deleteByColorAdapter = new PaletteColorDeleter(this, database2);
        this.deleteOldestAdapter = new PaletteOldestDeleter(this, database2);
    }

    @Override
    public void insertAll(PaletteEntity... palette) {
        // j() is reached only if the insert did not throw; d() runs in every case.
        this.database.b();
        try {
            this.insertAdapter.a(palette);
            this.database.j();
        } finally {
            this.database.d();
        }
    }

    @Override
    public int deleteByColor(int color) {
        // The statement comes from the adapter and goes back to it in finally, after d(), on
        // success and failure alike.
        a.a.c.a.f_2 _stmt = this.deleteByColorAdapter.a();
        this.database.b();
        try {
            // The int color is widened to long for binding.
            _stmt.a(1, (long) color);
            int _result = _stmt.i();
            this.database.j();
            return _result;
        } finally {
            this.database.d();
            this.deleteByColorAdapter.a(_stmt);
        }
    }

    @Override
    public void deleteOldest() {
        a.a.c.a.f_2 _stmt = this.deleteOldestAdapter.a();
        this.database.b();
        try {
            _stmt.i();
            this.database.j();
        } finally {
            this.database.d();
            this.deleteOldestAdapter.a(_stmt);
        }
    }

    @Override // app.color.PaletteDao
    public LiveData<List<Integer>> getAll() {
        // The query takes 0 arguments and lists colors by newest id first. Each call builds a new
        // LiveData with its own query.
        return new PaletteLiveData(this, i_2.a("SELECT color FROM palette ORDER BY id DESC", 0)).b();
    }

    public static f_2 getDatabase(PaletteDaoImpl dao) {
        return dao.database;
    }
}
