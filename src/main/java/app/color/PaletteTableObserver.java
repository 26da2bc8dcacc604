/*
 * Connects Room's invalidation tracker to PaletteLiveData: a change to any watched table
 * invalidates the LiveData so it recomputes.
 */
package app.color;

import android.arch.persistence.room.InvalidationTracker;

import java.util.Set;

public class PaletteTableObserver extends InvalidationTracker.Observer {

    public final PaletteLiveData liveData;

    public PaletteTableObserver(PaletteLiveData liveData, String firstTable, String... more) {
        super(firstTable, more);
        this.liveData = liveData;
    }

    /**
     * The set of changed tables is ignored; any notification triggers a full requery.
     */
    @Override
    public void onInvalidated(Set<String> tables) {
        liveData.invalidate();
    }
}
