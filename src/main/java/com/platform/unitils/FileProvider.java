/*
 * Roots are read again from the XML resource on every call. Each root maps a tag's name to a base
 * directory plus its optional path. getUriForFile finds the first root, in XML order, whose
 * canonical path contains the file. getFileForUri reverses that mapping and rejects any decoded
 * path that resolves outside its root. query, openFile and delete all go through getFileForUri, so
 * they reach only files under a configured root; insert and update always throw.
 */
package com.platform.unitils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.mivino.GameTemplate.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shares the app's files as content:// Uris, for the roots that xml/bt_file_paths names:
 * content://authority/rootName/path-inside-the-root.
 */
public class FileProvider extends ContentProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            // Canonical paths resolve symbolic links and ".." segments, so the containment check
            // compares real locations.
            String path = file.getCanonicalPath();
            for (Map.Entry<String, File> root : getRoots(context).entrySet()) {
                String rootPath = root.getValue().getCanonicalPath();
                // The LinkedHashMap keeps XML order, so when roots overlap, the earliest one in
                // the XML wins.
                if (isInside(path, rootPath)) {
                    String inside = path.substring(rootPath.length()).replaceFirst("^/", "");
                    return new Uri.Builder().scheme("content").authority(authority)
                            .appendPath(root.getKey()).appendEncodedPath(Uri.encode(inside, "/")).build();
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve " + file, e);
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    /** Whether the canonical path is the root's or lies inside it. */
    private static boolean isInside(String path, String rootPath) {
        // The separator suffix keeps a sibling such as /data/x/files2 from matching the root
        // /data/x/files.
        return path.equals(rootPath) || path.startsWith(rootPath + File.separator);
    }

    private static Map<String, File> getRoots(Context context) throws IOException {
        Map<String, File> roots = new LinkedHashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(R.xml.bt_file_paths)) {
            while (parser.next() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlResourceParser.START_TAG) {
                    continue;
                }
                File base = null;
                switch (parser.getName()) {
                    case "files-path": base = context.getFilesDir(); break;
                    case "cache-path": base = context.getCacheDir(); break;
                    // An unknown tag leaves base null and is skipped. So is a tag with no name, or
                    // an external-files directory that returns null because storage is
                    // unavailable.
                    case "external-path": base = Environment.getExternalStorageDirectory(); break;
                    case "external-files-path": base = context.getExternalFilesDir(null); break;
                    case "external-cache-path": base = context.getExternalCacheDir(); break;
                    default: break;
                }
                String name = parser.getAttributeValue(null, "name");
                String path = parser.getAttributeValue(null, "path");
                if (base != null && name != null) {
                    // A later tag with the same name replaces the directory and keeps the earlier
                    // tag's place in the order.
                    roots.put(name, path == null ? base : new File(base, path));
                }
            }
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            // Wrapping parse errors lets callers handle a single exception type.
            throw new IOException(e);
        }
        return roots;
    }

    private File getFileForUri(Uri uri) throws FileNotFoundException {
        try {
            // The first path segment names the root. A Uri with no segments throws
            // IndexOutOfBoundsException, which ends in FileNotFoundException.
            File root = getRoots(getContext()).get(uri.getPathSegments().get(0));
            if (root != null) {
                // For the encoded path /files/logs/a%20b.txt and segment "files", the substring
                // from 6 is "/logs/a%20b.txt". It is joined under the root directory.
                File file = new File(root, uri.getEncodedPath().substring(uri.getPathSegments().get(0).length() + 1));
                // Decoding happens after the join and before canonicalization, so encoded ".."
                // segments resolve before the containment check.
                file = new File(Uri.decode(file.getPath())).getCanonicalFile();
                if (isInside(file.getPath(), root.getCanonicalPath())) {
                    return file;
                }
            }
        } catch (IOException | IndexOutOfBoundsException e) {
            // falls through to the error below
        }
        throw new FileNotFoundException("No shared file for " + uri);
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up, since the roots are read on each request.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            File file = getFileForUri(uri);
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // The projection is ignored; the cursor always has a single row with these two
            // columns.
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        } catch (FileNotFoundException e) {
            // An unknown or outside Uri yields a null cursor.
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // For ".../report.png" the extension is "png". An extension with no known type falls back
        // to application/octet-stream.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string, such as "r" or "rw", is parsed into flags. An unknown Uri or failed
        // open throws FileNotFoundException.
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            // Returns 1 when the file was removed, and 0 when removal failed or the Uri matches no
            // shared file.
            return getFileForUri(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
