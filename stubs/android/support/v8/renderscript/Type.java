package android.support.v8.renderscript;

/** Stand-in for RenderScript's type: a 2D size. */
public class Type {
    final int x, y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
