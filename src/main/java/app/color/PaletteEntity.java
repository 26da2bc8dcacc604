/*
 * Represents one palette row of a nullable id and a nullable color. fromColors builds rows ready
 * for insertion.
 */
package app.color;

public class PaletteEntity {
    public Integer color;
    public Integer id;

    public PaletteEntity() {
    }

    public PaletteEntity(Integer id2, Integer color2) {
        this.id = id2;
        this.color = color2;
    }

    /**
     * Every entity gets a null id so the database assigns one. For example, fromColors(a, b)
     * yields two entities with ids null.
     */
    public static PaletteEntity[] fromColors(int... colors) {
        PaletteEntity[] entities = new PaletteEntity[colors.length];
        for (int i = 0; i < colors.length; i += 1) {
            entities[i] = new PaletteEntity(null, Integer.valueOf(colors[i]));
        }
        return entities;
    }
}
