/*
 * Holds raw resource ids and returns the id at a given list position.
 */
package com.evnelia.iphoneringtone;

public class Songs {
    private final int[] songid;

    public Songs(int[] id)
    {
        this.songid = id;
    }

    public int getSongid(int i)
    {
        return songid[i];
    }

}
