/* Stand-in for media3's LibraryResult: a browse answer and the params it answers. */
package androidx.media3.session;

import androidx.media3.common.MediaItem;
import androidx.media3.session.MediaLibraryService.LibraryParams;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class LibraryResult<V> {
    public final V value;
    public final LibraryParams params;

    private LibraryResult(V value, LibraryParams params) {
        this.value = value;
        this.params = params;
    }

    public static LibraryResult<MediaItem> ofItem(MediaItem item, LibraryParams params) {
        return new LibraryResult<>(item, params);
    }

    public static LibraryResult<ImmutableList<MediaItem>> ofItemList(
            List<MediaItem> items, LibraryParams params) {
        return new LibraryResult<>(ImmutableList.copyOf(items), params);
    }
}
