package app.color;

import a.a.c.b.d_2;

import java.util.Set;

public class PaletteTableObserver extends d_2.b_2 {

    public final PaletteLiveData liveData;

    /**
     * PaletteLiveData builds this for the palette table only.
     */
    public PaletteTableObserver(PaletteLiveData liveData, String firstTable, String... more) {
        super(firstTable, more);
        this.liveData = liveData;
    }

    @Override
    public void a(Set<String> tables) {
        liveData.c();
    }
}
