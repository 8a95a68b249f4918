// STAND-IN for Google Drive's MetadataBuffer (com.google.android.gms.drive), which is not served here.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata> {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) { this.items = new ArrayList<>(items); }

    public int getCount() { return items.size(); }

    public Metadata get(int index) { return items.get(index); }

    @Override
    public Iterator<Metadata> iterator() { return items.iterator(); }

    /**
     * Does nothing here; the real release frees the buffer's data.
     */
    public void release() { }
}
