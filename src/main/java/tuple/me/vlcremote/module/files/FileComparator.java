/*
 * Comparator that FileTreeKt uses to sort BrowseItem listings; instance is the shared comparator,
 * which holds no fields.
 */
package tuple.me.vlcremote.module.files;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import tuple.me.vlcremote.model.browse.BrowseItem;

// Orders by type first, then by name, both ignoring case.
final class FileComparator<T> implements Comparator {
    public static final FileComparator instance = new FileComparator();

    public final int compareFiles(BrowseItem fileOne, BrowseItem fileTwo) {
        int equals;
        // Equality is checked case-sensitively but ordering ignores case, so types Dir and dir
        // count as different yet compare as 0, and their names are never consulted.
        if (!Intrinsics.areEqual((Object) fileOne.type, (Object) fileTwo.type)) {
            String typeOne = fileOne.type;
            String typeTwo = fileTwo.type;
            equals = StringsKt.compareTo(typeOne, typeTwo, true);
        } else {
            String nameOne = fileOne.name;
            String nameTwo = fileTwo.name;
            equals = StringsKt.compareTo(nameOne, nameTwo, true);
        }
        return equals;
    }

    @Override
    public int compare(Object o, Object o1) {
        // Arguments that are not BrowseItem throw ClassCastException here.
        return this.compareFiles((BrowseItem) o, (BrowseItem) o1);
    }
}
