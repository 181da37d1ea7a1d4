/*
 * Checks MediaUtils.getMiniThumbMagicData under Robolectric. A test content provider is registered
 * for the media authority, and its query returns the thumbnail rows that match a video id. The
 * test expects the path of the matching row, or null when no row matches.
 */
package braronor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    /** The media provider's video thumbnail table, holding two rows; answers "video_id=?" only. */
    public static class Thumbnails extends ContentProvider {
        /**
         * Each row follows the cursor's columns below in order, so row[5] is the video_id that a
         * query matches and row[1] is the path the method should return.
         */
        private final Object[][] rows = {{1, "/sdcard/thumbs/7.jpg", 96, 128, 1, 7}, {2, "/sdcard/thumbs/8.jpg", 96, 128, 1, 8}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "height", "width", "kind", "video_id"});
            for (Object[] row : rows) {
                // A row is added only for the external video thumbnail URI with exactly this
                // selection, comparing video_id as text with the first argument; any other query
                // gets an empty cursor rather than null.
                if (uri.equals(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI) && "video_id=?".equals(selection)
                        && row[5].toString().equals(args[0])) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void findsTheThumbnailOfAVideo() {
        // Registers the provider under MediaStore's authority, so content queries for that
        // authority reach it.
        Robolectric.setupContentProvider(Thumbnails.class, MediaStore.AUTHORITY);
        assertEquals("/sdcard/thumbs/8.jpg", MediaUtils.getMiniThumbMagicData(RuntimeEnvironment.getApplication(), 8));
        // Video id 9 matches no row, so the cursor comes back empty and the method returns null.
        assertNull(MediaUtils.getMiniThumbMagicData(RuntimeEnvironment.getApplication(), 9));
    }
}
