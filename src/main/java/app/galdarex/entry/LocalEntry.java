/*
 * A plain value holder: the constructor stores the three strings unchanged in public final fields,
 * and each getter returns its field, so the values never change after construction.
 */
package app.galdarex.entry;

/**
 * One draft in the home grid: its time, its folder's path and the folder's name (the draft id).
 */
public class LocalEntry {
    public final String time;
    public final String path;
    public final String folderId;

    public LocalEntry(String time, String path, String folderId) {
        this.time = time;
        this.path = path;
        this.folderId = folderId;
    }

    public String getTime() {
        return time;
    }

    public String getPath() {
        return path;
    }

    public String getFolderId() {
        return folderId;
    }
}
