/* Stand-in for media3's LibraryResult: a browse answer. */
package androidx.media3.session;

import androidx.media3.common.MediaItem;
import androidx.media3.session.MediaLibraryService.LibraryParams;
import com.google.common.collect.ImmutableList;
import java.util.List;

public final class LibraryResult<V> {
    public final V value;

    private LibraryResult(V value) {
        this.value = value;
    }

    /**
     * Unlike media3, the item isn't checked for an ID, isBrowsable or isPlayable.
     */
    public static LibraryResult<MediaItem> ofItem(MediaItem item, LibraryParams params) {
        return new LibraryResult<>(item);
    }

    public static LibraryResult<ImmutableList<MediaItem>> ofItemList(
            List<MediaItem> items, LibraryParams params) {
        return new LibraryResult<>(ImmutableList.copyOf(items));
    }
}
