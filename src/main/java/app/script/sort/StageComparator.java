/*
 * Compares ScriptGroup nodes by dagNumber so that sorting puts lower numbers first; the builder is
 * only stored in a field.
 */
package app.script.sort;

import android.support.v8.renderscript.ScriptGroup;

import java.util.Comparator;

public class StageComparator implements Comparator<ScriptGroup.Node> {

    public final ScriptGroup.Builder builder;

    public StageComparator(ScriptGroup.Builder builder) {
        this.builder = builder;
    }

    @Override
    public int compare(ScriptGroup.Node first, ScriptGroup.Node second) {
        return first.dagNumber - second.dagNumber;
    }
}
