/*
 * Tests the downloads native module against a simulated device. A shadow DownloadManager serves
 * rows from a static map, and a DocumentsProvider backed by the app's files directory acts as the
 * picked folder tree. Before each test, start() builds MainActivity, looks up "WFDownloads" in the
 * app's React context, registers the provider and a resolvable tree picker, and clears the rows.
 * Module methods are found by reflection, with a Js promise appended as the last argument, and
 * each call waits while the main looper is idled. download() simulates a finished download: it
 * writes a file, adds a row and broadcasts ACTION_DOWNLOAD_COMPLETE.
 */
package com.calvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;

import com.calvino.remote.DownloadDoneReceiver;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Installing the DeviceDownloads shadow makes every DownloadManager in the app read and remove the
 * rows this test puts in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadsTest.DeviceDownloads.class)
public class DownloadsTest {
  /**
   * The Folder provider is registered under this authority in start(), so TREE, built on it,
   * resolves to that provider.
   */
  private static final String AUTHORITY = "com.calvino.test.documents";
  /**
   * The document id "primary:Download/Web" maps through Folder.file to
   * filesDir/primary/Download/Web, and the module is expected to report the folder as
   * "Download/Web".
   */
  private static final Uri TREE = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:Download/Web");

  /** The device's download manager: rows that the test sets, each with its downloaded file. */
  @Implements(DownloadManager.class)
  public static class DeviceDownloads {
    /**
     * Rows are keyed by download id and kept sorted, so query returns them in id order. The map is
     * static, so start() clears it before every test. A concurrent map lets the polling loop in
     * the second test read it while rows are being removed.
     */
    static final Map<Long, Object[]> rows = new ConcurrentSkipListMap<>();
    /**
     * The order must match the Object[] built in download(): index 0 is the id, which query
     * compares, and index 8 is the local file path, which getUriForDownloadedFile reads.
     */
    static final String[] COLUMNS = {
        DownloadManager.COLUMN_ID, DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_STATUS,
        DownloadManager.COLUMN_MEDIA_TYPE, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP,
        DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_FILENAME};

    /**
     * Any status filter on the query is ignored. The requested ids are read from the private mIds
     * field. If that field is null, every row is returned. Otherwise only the row matching the
     * first id is added, so asking for ids 1 and 2 yields row 1 alone.
     */
    @Implementation
    protected Cursor query(DownloadManager.Query query) {
      long[] ids = ReflectionHelpers.getField(query, "mIds");
      MatrixCursor cursor = new MatrixCursor(COLUMNS);
      for (Object[] row : rows.values()) {
        if (ids == null || (long) row[0] == ids[0]) cursor.addRow(row);
      }
      return cursor;
    }

    @Implementation
    protected Uri getUriForDownloadedFile(long id) {
      Object[] row = rows.get(id);
      return row == null ? null : Uri.fromFile(new File((String) row[8]));
    }

    /**
     * Only the first id is removed, and the result is 1 or 0. The second test treats the
     * disappearance of row 2 as the sign that the move has finished.
     */
    @Implementation
    protected int remove(long... ids) {
      return rows.remove(ids[0]) == null ? 0 : 1;
    }
  }

  /** The device's documents: the picked tree is a folder of the app's files. */
  public static class Folder extends DocumentsProvider {
    /**
     * Turns ':' into '/' and resolves under filesDir, so "primary:Download/Web/report 2.txt"
     * becomes filesDir/primary/Download/Web/report 2.txt.
     */
    File file(String documentId) {
      return new File(getContext().getFilesDir(), documentId.replace(':', '/'));
    }

    @Override
    public boolean onCreate() {
      return true;
    }

    /**
     * The three query methods return cursors with no columns and no rows. These tests assert only
     * on files on disk.
     */
    @Override
    public Cursor queryRoots(String[] projection) {
      return new MatrixCursor(new String[0]);
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
      return new MatrixCursor(new String[0]);
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
      return new MatrixCursor(new String[0]);
    }

    /**
     * A document is a child only if its id starts with the parent id plus "/": "a/b" is a child of
     * "a", but "ab" is not.
     */
    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
      return documentId.startsWith(parentDocumentId + "/");
    }

    /**
     * Only the parent directory is created on disk; the file itself appears when openDocument
     * opens it in a write mode. The mime type is ignored. A repeated name returns the same id.
     */
    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) {
      file(parentDocumentId).mkdirs();
      return parentDocumentId + "/" + displayName;
    }

    /**
     * The mode string is parsed by ParcelFileDescriptor, so "w" creates and truncates the file. A
     * FileNotFoundException is rethrown as IllegalArgumentException.
     */
    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) {
      try {
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
      } catch (java.io.FileNotFoundException e) {
        throw new IllegalArgumentException(e);
      }
    }

    /**
     * Deleting the backing file is how remove(2) in the second test is expected to make the copy
     * disappear.
     */
    @Override
    public void deleteDocument(String documentId) {
      file(documentId).delete();
    }
  }

  private Activity activity;
  private NativeModule downloads;

  /**
   * The provider is registered with MANAGE_DOCUMENTS read and write permissions and with
   * grantUriPermissions. The picker ResolveInfo makes ACTION_OPEN_DOCUMENT_TREE resolvable, which
   * the first test reads back as canPick.
   */
  @Before
  public void start() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    downloads = ((MainApplication) activity.getApplication()).getReactHost().getCurrentReactContext()
        .getNativeModule("WFDownloads");
    ProviderInfo info = new ProviderInfo();
    info.authority = AUTHORITY;
    info.exported = true;
    info.grantUriPermissions = true;
    info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
    info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
    Robolectric.buildContentProvider(Folder.class).create(info);
    ResolveInfo picker = new ResolveInfo();
    picker.activityInfo = new ActivityInfo();
    picker.activityInfo.packageName = "com.android.documentsui";
    picker.activityInfo.name = "com.android.documentsui.picker.PickActivity";
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), picker);
    // Clearing is needed because the shadow's rows are static and would otherwise carry over
    // between tests.
    DeviceDownloads.rows.clear();
  }

  /**
   * Appends the Js promise as the final argument, then invokes every public method whose name and
   * parameter count match. Numbers are passed as doubles such as 404.0. The call returns once the
   * promise settles and fails after 30 s if it never does.
   */
  private Js call(String method, Object... args) throws Exception {
    Js js = new Js();
    Object[] values = new Object[args.length + 1];
    System.arraycopy(args, 0, values, 0, args.length);
    values[args.length] = js;
    for (Method m : downloads.getClass().getMethods()) {
      if (m.getName().equals(method) && m.getParameterCount() == values.length) m.invoke(downloads, values);
    }
    return js.await();
  }

  /**
   * getOptions resolves to a JavaOnlyMap; an absent key reads as null.
   */
  private Object option(String key) throws Exception {
    return ((JavaOnlyMap) call("getOptions").value).values.get(key);
  }

  /**
   * chooseFolder takes only a promise, so it is looked up directly. The started picker intent is
   * captured, its action checked, and the result code is fed back with the tree URI as data. A
   * cancelled pick passes null.
   */
  private Js pickFolder(int result, Uri tree) throws Exception {
    Js js = new Js();
    downloads.getClass().getMethod("chooseFolder", com.facebook.react.bridge.Promise.class).invoke(downloads, js);
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
    shadowOf(activity).receiveResult(picker, result, new Intent().setData(tree));
    return js.await();
  }

  /**
   * Creates cache file dl-<id> and a successful text/plain row titled "report <id>.txt", with both
   * sizes equal to the text length and last-modified time 1000. Idling the main looper delivers
   * the completion broadcast before the method returns.
   */
  private long download(long id, String text) throws Exception {
    File file = new File(activity.getCacheDir(), "dl-" + id);
    Files.writeString(file.toPath(), text);
    DeviceDownloads.rows.put(id, new Object[] {id, "report " + id + ".txt", DownloadManager.STATUS_SUCCESSFUL,
        "text/plain", (long) text.length(), (long) text.length(), 1000L, "http://127.0.0.1/r" + id, file.getPath()});
    activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    shadowOf(Looper.getMainLooper()).idle();
    return id;
  }

  @Test
  public void optionsAndTheFolderPicker() throws Exception {
    downloads.getClass().getMethod("setAsk", boolean.class).invoke(downloads, true);
    assertEquals(true, option("ask"));
    assertEquals(true, option("canPick"));
    assertNull(option("folder"));
    assertNull(pickFolder(Activity.RESULT_CANCELED, null).value);
    assertEquals("Download/Web", pickFolder(Activity.RESULT_OK, TREE).value);
    assertEquals("Download/Web", option("folder"));
    downloads.getClass().getMethod("resetFolder").invoke(downloads);
    assertNull(option("folder"));
    // start() cleared the rows, so id 404 matches nothing and is expected to reject with
    // E_MISSING.
    assertEquals("E_MISSING", call("open", 404.0).code);
  }

  @Test
  public void aFinishedDownloadMovesIntoTheChosenFolderAndIsForgotten() throws Exception {
    Context context = activity.getApplicationContext();
    // No folder has been picked yet, so download 1 stays in the DownloadManager and the receiver
    // records nothing as moved.
    download(1, "not moved");
    assertEquals(0, DownloadDoneReceiver.Companion.moved(context).size());
    assertTrue(DeviceDownloads.rows.containsKey(1L));

    pickFolder(Activity.RESULT_OK, TREE);
    download(2, "hello");
    // Waits up to 500 × 10 ms = 5 s for row 2 to be removed, which marks that the move is done.
    for (int i = 0; i < 500 && DeviceDownloads.rows.containsKey(2L); i++) Thread.sleep(10);
    // The copy lands in the tree folder under filesDir and is named after the row's title.
    File copy = new File(activity.getFilesDir(), "primary/Download/Web/report 2.txt");
    assertEquals("hello", Files.readString(copy.toPath()));

    JavaOnlyArray listed = (JavaOnlyArray) call("list").value;
    assertEquals(2, listed.size());
    // Rows come back in id order, so index 1 is download 2. It is the only one moved, and it
    // carries the folder and the status "done".
    assertEquals("Download/Web", ((JavaOnlyMap) listed.getMap(1)).values.get("folder"));
    assertEquals("done", ((JavaOnlyMap) listed.getMap(1)).values.get("status"));

    // Removing download 2 is expected to resolve 1, delete the copy through the provider, and
    // leave the receiver's moved list empty.
    assertEquals(1, call("remove", 2.0).value);
    assertFalse(copy.exists());
    assertEquals(0, DownloadDoneReceiver.Companion.moved(context).size());
  }
}
