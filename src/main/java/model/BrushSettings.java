/*
 * Serializable holder for a brush configuration: mode, size, style, scale, count, level, two short
 * arrays and a format version. Both constructors set every field. The shorter one fixes version at
 * 0, and the longer one takes it as an argument. The arrays are stored by reference, so later
 * changes made by the caller show through.
 */
package model;

import java.io.Serializable;

public class BrushSettings implements Serializable {
    public byte mode;
    /**
     * Because these are shorts, sizes above 32767 cannot be held.
     */
    public short width, height;
    public byte style;
    public float scale;
    public int count;
    public byte level;
    public short[] points, offsets;
    /**
     * Both the initializer and the shorter constructor give 0.
     */
    public int version = 0x00;

    public BrushSettings(byte mode, short width, short height, byte style, float scale, int count, byte level, short[] points, short[] offsets) {
        this.mode = mode;
        this.width = width;
        this.height = height;
        this.style = style;
        this.scale = scale;
        this.count = count;
        this.level = level;
        this.points = points;
        this.offsets = offsets;
        this.version = 0x00;
    }

    public BrushSettings(byte mode, short width, short height, byte style, float scale, int count, byte level, short[] points, short[] offsets, int version) {
        this.mode = mode;
        this.width = width;
        this.height = height;
        this.style = style;
        this.scale = scale;
        this.count = count;
        this.level = level;
        this.points = points;
        this.offsets = offsets;
        this.version = version;
    }
}
