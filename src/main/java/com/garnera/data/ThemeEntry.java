/*
 * Holds one theme's numeric id, display name and a fixed four-slot level array.
 */
package com.garnera.data;

public class ThemeEntry {
	public int themeId = 0;
    public String themeName = null;
    public LevelRecord[] levels = new LevelRecord[4];

    public ThemeEntry(int tid, String tname) {
        this.themeId = tid;
        this.themeName = tname;
    }
}
