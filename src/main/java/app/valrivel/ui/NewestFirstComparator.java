/*
 * Orders files by last-modified time, newest first: rhs is compared before lhs, so the larger
 * timestamp sorts earlier.
 */
package app.valrivel.ui;

import java.io.File;
import java.util.Comparator;

public class NewestFirstComparator implements Comparator<File> {
    public final WorkMenuListener handler;

    public NewestFirstComparator(WorkMenuListener handler) {
        this.handler = handler;
    }

    @Override
    public int compare(File lhs, File rhs) {
        return Long.compare(rhs.lastModified(), lhs.lastModified());
    }
}
