/*
 * Stand-in for the device's media provider (the "media" authority): each inserted item is a file
 * in one folder of the app's files, with its columns kept beside it. The tests and the start
 * register it, so that saving to MediaStore works under Robolectric.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps items in memory, numbered from 1, with each item's bytes in a file named by that number in
 * the app's own files, whereas the platform's media provider uses a database and shared storage.
 */
public class MediaProvider extends ContentProvider {
  private static final String[] COLUMNS = {
      MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
      MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.IS_PENDING};

  private final Map<Long, ContentValues> items = new ConcurrentHashMap<>();
  private final AtomicLong nextId = new AtomicLong(1);

  @Override
  public boolean onCreate() {
    return true;
  }

  private File file(Uri uri) {
    File dir = new File(getContext().getFilesDir(), "media");
    dir.mkdirs();
    return new File(dir, Long.toString(ContentUris.parseId(uri)));
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    long id = nextId.getAndIncrement();
    ContentValues kept = new ContentValues(values);
    kept.put(MediaStore.MediaColumns._ID, id);
    items.put(id, kept);
    return ContentUris.withAppendedId(uri, id);
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) {
    try {
      return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    } catch (java.io.FileNotFoundException e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    ContentValues kept = items.get(ContentUris.parseId(uri));
    if (kept == null) return 0;
    kept.putAll(values);
    return 1;
  }

  /** Every item, in the order inserted. */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // Projection, selection and sort order are ignored here, unlike in the platform's provider:
    // every item comes back in these five columns.
    MatrixCursor cursor = new MatrixCursor(COLUMNS);
    for (long id = 1; id < nextId.get(); id++) {
      ContentValues v = items.get(id);
      if (v == null) continue;
      Object[] row = new Object[COLUMNS.length];
      for (int i = 0; i < COLUMNS.length; i++) row[i] = v.get(COLUMNS[i]);
      cursor.addRow(row);
    }
    return cursor;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    file(uri).delete();
    return items.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
  }

  @Override
  public String getType(Uri uri) {
    ContentValues v = items.get(ContentUris.parseId(uri));
    return v == null ? null : v.getAsString(MediaStore.MediaColumns.MIME_TYPE);
  }
}
