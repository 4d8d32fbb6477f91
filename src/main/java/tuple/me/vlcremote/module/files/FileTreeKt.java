/*
 * Builds a new element list for a BrowseResponse from its current list and assigns it back, so the
 * input list itself is only read.
 */
package tuple.me.vlcremote.module.files;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import tuple.me.vlcremote.model.browse.BrowseItem;
import tuple.me.vlcremote.model.browse.BrowseResponse;
import tuple.me.vlcremote.vlc.MediaFileFilter;

public final class FileTreeKt {
    // Keeps only media entries, sorts them and puts a "Home" entry in front.
    public static final void processFileTree(BrowseResponse responce) {
        // The capacity is a sizing guess of 80% of the input: 10 elements give 8, and the list
        // simply grows if more pass the filter.
        Collection destination = new ArrayList((int) ((double) responce.elements.size() * 0.8D));
        List elements = responce.elements;
        Iterator iterator = elements.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            BrowseItem item = (BrowseItem) element;
            if (MediaFileFilter.INSTANCE.isMediaFile(item)) {
                destination.add(element);
            }
        }

        List filtered = (List) destination;
        CollectionsKt.sortWith(filtered, FileComparator.instance);

        BrowseItem homeItem = new BrowseItem();
        homeItem.name = "Home";
        homeItem.uri = "file:///";
        homeItem.type = "dir..";
        // Added after sorting, so Home stays at index 0 whatever its type or name would compare
        // to.
        filtered.add(0, homeItem);
        responce.elements = filtered;
    }
}
