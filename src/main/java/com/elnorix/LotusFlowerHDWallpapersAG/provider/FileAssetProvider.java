/*
 * Gives other apps read-only access to the app's bundled assets through content URIs.
 * openAssetFile maps the URI's path to an asset name, and getType guesses the MIME type from the
 * last path segment. query returns no cursor, and insert, update and delete each throw.
 */
package com.elnorix.LotusFlowerHDWallpapersAG.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Serves the app's assets, read-only, to other apps: the URI's path names the asset, as in
 * content://com.elnorix.LotusFlowerHDWallpapersAG.provider.FileAssetProvider/Gallery57884/gallery_0/photo.jpg
 */
public class FileAssetProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // The URI path keeps its leading slash, so substring(1) turns
            // /Gallery57884/gallery_0/photo_3.jpg into the asset name
            // Gallery57884/gallery_0/photo_3.jpg; the mode argument is not checked.
            return getContext().getAssets().openFd(uri.getPath().substring(1));
        } catch (IOException e) {
            // Any failure to open the asset, including an unknown name, is rethrown as
            // FileNotFoundException, the only checked exception this override may throw.
            throw new FileNotFoundException(uri + ": " + e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        // Only the file name's extension counts: photo_3.jpg gives image/jpeg, and an unknown
        // extension gives null.
        return URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No rows are offered; callers get null in place of a cursor.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
