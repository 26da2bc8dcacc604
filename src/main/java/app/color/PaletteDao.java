/*
 * Declares palette operations: observe stored colors, insert entities, delete by color, and delete
 * the oldest row.
 */
package app.color;

import android.arch.lifecycle.LiveData;

import java.util.List;

abstract public interface PaletteDao {
    LiveData<List<Integer>> getAll();

    void insertAll(PaletteEntity... palette);

    int deleteByColor(int color);

    void deleteOldest();
}
