package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri of a picked or taken picture into the path of its file: file Uris give their own
 * path; content Uris (also a media document from the document picker) are looked up in their
 * provider's data column. Returns null when no file path is known.
 */
public final class UriPathResolver {
    private UriPathResolver() {
    }

    public static String resolvePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            String[] parts = DocumentsContract.getDocumentId(uri).split(":");
            Uri collection;
            switch (parts[0]) {
                case "video":
                    collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "audio":
                    collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                default:
                    collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
            }
            return queryData(context, ContentUris.withAppendedId(collection, Long.parseLong(parts[1])));
        }
        return queryData(context, uri);
    }

    private static String queryData(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }
}
