package android.support.v8.renderscript;

/** Stand-in for RenderScript's script group, as far as app.script.sort.StageComparator reads it. */
public class ScriptGroup {
    public static class Node {
        public int dagNumber;
    }

    public static class Builder {
    }
}
