package braronor.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class MediaUtils {

    /* Returns the file path of the stored thumbnail for the given video, or null if none is found. */
    public static String getMiniThumbMagicData(Context context, long videoId){
        String thumbnailPath=null;
        try {
            // The video id is bound as a selection argument instead of being built into the where
            // clause.
            Cursor cursor =context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "height", "width", "kind", "video_id"}, "video_id=?", new String[]{"" + videoId},null);
            try{
                // Only the first matching row is read; when no thumbnail row exists, thumbnailPath stays
                // null and null is returned.
                if (cursor !=null && cursor.moveToFirst()){
                    thumbnailPath = cursor.getString(cursor.getColumnIndex("_data"));
                }
            }catch (Throwable error){
                if (cursor != null){
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        // A failure while closing is attached to the original error, so the first
                        // cause is what gets rethrown.
                        error.addSuppressed(closeError);
                    }
                }
                throw error;
            }
            if (cursor !=null)
                cursor.close();

        }catch (Exception e){

        }
        return thumbnailPath;
    }
}
