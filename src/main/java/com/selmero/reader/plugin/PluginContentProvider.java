/*
 * Serves the raw bytes of an app resource chosen by a three-part path of package, resource type
 * and name, looking the resource up by name through the context's resources. getType reports
 * drawable and mipmap entries as images. The query, insert, delete and update operations do
 * nothing and return null or 0.
 */
package com.selmero.reader.plugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * 以 content://AUTHORITY/包名/类型/名称 提供应用（含插件）资源的原始内容，供 Glide 读取
 */
public class PluginContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.selmero.reader.plugin.provider";

    @Override
    public boolean onCreate() {
        // Returns true at once; nothing needs setting up before files are opened.
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // The path needs exactly three segments. Any other count is reported as a missing file.
        if (segments.size() != 3) {
            throw new FileNotFoundException(uri.toString());
        }
        // getIdentifier takes name, type and package, so the segments are passed in reverse order.
        // For example, the path pkg/drawable/cover gives getIdentifier("cover", "drawable",
        // "pkg").
        int id = getContext().getResources().getIdentifier(segments.get(2), segments.get(1), segments.get(0));
        // 0 is what getIdentifier returns when no resource matches.
        if (id == 0) {
            throw new FileNotFoundException(uri.toString());
        }
        return getContext().getResources().openRawResourceFd(id);
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Only three-segment paths of type drawable or mipmap get a type. Every other path gets
        // null.
        if (segments.size() == 3 && ("drawable".equals(segments.get(1)) || "mipmap".equals(segments.get(1)))) {
            return "image/*";
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
