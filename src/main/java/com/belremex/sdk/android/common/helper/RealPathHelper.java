/*
 * Resolves a content Uri to a file path by reading MediaStore's DATA column, choosing a query
 * strategy by API level, and also builds android.resource Uris from resource ids.
 * getRealPathFromURI dispatches to the below-11 direct query, the 11-18 CursorLoader query, or the
 * 19-and-up document lookup. The document lookup falls back to getPicturePath, which queries the
 * Uri itself and, if no path is found, returns the Uri's own path component.
 */
package com.belremex.sdk.android.common.helper;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.AnyRes;
import android.support.annotation.NonNull;

public class RealPathHelper {

    public static String getRealPathFromURI(Context context, Uri contentUri) {

        String result;

        // For example, SDK_INT 16 skips this branch and takes the 11-18 CursorLoader path, while
        // 21 reaches the document-id lookup.
        if (Build.VERSION.SDK_INT < 11) {
            result = getRealPathFromURI_BelowAPI11(context, contentUri);
        }

        // SDK >= 11 && SDK < 19
        else if (Build.VERSION.SDK_INT < 19) {
            result = getRealPathFromURI_API11to18(context, contentUri);
        }
        // SDK >= 19 (Android 4.4) and up
        else {
            result = getRealPathFromURI_API19(context, contentUri);
        }

        return result;
    }

    /**
     * NewApi is suppressed because DocumentsContract needs API 19; the dispatcher only calls this
     * on 19 and up, but the method is public, so other callers must keep that rule.
     */
    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API19(Context context, Uri uri) {


        String id;

        // getDocumentId throws when the Uri is not a document Uri, and that case is handled by
        // querying the Uri directly.
        try {
            id = DocumentsContract.getDocumentId(uri);
        } catch (Exception e) {

            // The uri is image uri not document
            return getPicturePath(context, uri);
        }

        // Document ids have the form "type:id", so "image:42" gives "42". An id with no colon
        // is resolved by querying the URI itself.
        if (!id.contains(":")) {
            return getPicturePath(context, uri);
        }
        // Only the second segment is kept, so "image:42" gives "42", and "a:b:c" gives "b".
        id = id.split(":")[1];
        String[] projection = {MediaStore.Images.Media.DATA};
        String sel = MediaStore.Images.Media._ID + "=?";

        // The lookup always goes against external images by _ID, whatever the document type prefix
        // was.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                sel,
                new String[]{id},
                null);
        // Stays empty when no row matches, so this path returns "" where the other paths return
        // null.
        String filePath = "";
        int columnIndex = cursor.getColumnIndex(projection[0]);

        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();

        return filePath;
    }


    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        String result = null;

        // loadInBackground is called directly, so the query runs synchronously on the caller's
        // thread.
        CursorLoader cursorLoader = new CursorLoader(
                context,
                contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();

        if (cursor != null) {
            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                result = cursor.getString(column_index);
            }
        }

        // Null when the cursor is null or has no rows.
        return result;
    }

    /**
     * Assumes the query returns a row containing the DATA column.
     */
    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Tries the DATA column first, then the Uri's path component, so a Uri with no matching row
     * still yields a path unless getPath itself is null.
     */
    private static String getPicturePath(Context context, Uri photoUri) {

        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor cursor = context.getContentResolver().query(photoUri,
                proj, null, null, null);

        String picturePath = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(proj[0]);
                // getColumnIndex returns -1 when the provider does not expose the DATA column, in
                // which case the path fallback below is used.
                if(columnIndex != -1) {
                    picturePath = cursor.getString(columnIndex);
                }
            }
            cursor.close();
        }
        if (picturePath == null) {
            picturePath = photoUri.getPath();
        }
        return picturePath;
    }


    public static final Uri getUriToResource(@NonNull Context context,
                                             @AnyRes int resId)
            throws Resources.NotFoundException {
        /** Return a Resources instance for your application's package. */
        Resources res = context.getResources();
        /**
         * Creates a Uri which parses the given encoded URI string.
         * @param uriString an RFC 2396-compliant, encoded URI
         * @throws NullPointerException if uriString is null
         * @return Uri for this given uri string
         */
        Uri resUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                res.getResourcePackageName(resId)
                + '/' + res.getResourceTypeName(resId)
                + '/' + res.getResourceEntryName(resId));
        /** return uri */
        return resUri;
    }

}
