/*
 * Drives the "WFLan" and "WFSmb" modules taken from the app's React context. The tests cover share
 * listing; writing, listing, ranged HTTP streaming and removing on an SMB share; per-host
 * credentials and aliases; Wi-Fi discovery; storage volumes with their media; and the local HTTP
 * file server. Each call passes a Js promise and blocks in await until it settles. The helpers
 * unwrap a JavaOnlyArray of JavaOnlyMaps into plain lists and maps. The modules live in the
 * application's context across tests, so each test removes what it writes on the share and clears
 * the credentials it sets.
 */
package com.calvino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.calvino.lan.LanModule;
import com.calvino.lan.SmbPool;
import com.calvino.smb.SmbModule;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.hierynomus.smbj.share.DiskShare;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Needs the Samba that .ci/samba starts on 127.0.0.1: shares "public" (guest) and "private" (calvino). */
@RunWith(RobolectricTestRunner.class)
public class LanTest {
  private static final String HOST = "127.0.0.1";
  private LanModule lan;
  private SmbModule smb;

  /**
   * Uses the React context already running in MainApplication and casts the modules found under
   * their registered names.
   */
  @Before
  public void start() {
    ReactApplicationContext context = ((MainApplication) RuntimeEnvironment.getApplication()).getReactHost().getCurrentReactContext();
    lan = (LanModule) context.getNativeModule("WFLan");
    smb = (SmbModule) context.getNativeModule("WFSmb");
  }

  /**
   * Throws ClassCastException unless the value is a JavaOnlyArray whose items are all
   * JavaOnlyMaps.
   */
  private static List<Map<String, Object>> entries(Object array) {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Object item : ((JavaOnlyArray) array).values) out.add(((JavaOnlyMap) item).values);
    return out;
  }

  /**
   * An entry without a "name" key contributes null.
   */
  private static List<Object> names(Object array) {
    List<Object> out = new ArrayList<>();
    for (Map<String, Object> entry : entries(array)) out.add(entry.get("name"));
    return out;
  }

  /**
   * Callers pass the path as "/", "" or "folder", with and without a leading slash, and expect the
   * same kind of listing from each.
   */
  private Js list(String host, String share, String path) throws Exception {
    Js js = new Js();
    lan.list(host, share, path, js);
    return js.await();
  }

  /**
   * The connection is only configured here. The request goes out on the first getResponseCode or
   * getInputStream, and the Range header is set only when a range is given.
   */
  private static HttpURLConnection get(String url, String range) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    if (range != null) conn.setRequestProperty("Range", range);
    return conn;
  }

  @Test
  public void sharesAreTheDiskShares() throws Exception {
    Js shares = new Js();
    lan.shares(HOST, shares);
    List<Object> names = names(shares.await().value);
    assertTrue(names.contains("public"));
    assertTrue(names.contains("private"));
    // Only disk shares are expected, so the IPC$ share must be absent.
    assertFalse(names.contains("IPC$"));
  }

  @Test
  public void writeListStreamAndRemove() throws Exception {
    Js written = new Js();
    // "hello, samba" is 12 bytes, and the listing below is expected to report its size as the
    // double 12.0.
    lan.write(HOST, "public", "/notes.txt", "hello, samba", written);
    assertEquals(true, written.await().value);
    // Creates the folder straight on the pooled DiskShare so the nested write below has a parent
    // directory.
    SmbPool.INSTANCE.share(HOST, "public").mkdir("folder");
    Js inner = new Js();
    lan.write(HOST, "public", "folder/inner.txt", "inside", inner);
    inner.await();

    Map<String, Object> notes = null;
    for (Map<String, Object> entry : entries(list(HOST, "public", "/").value)) {
      if (entry.get("name").equals("notes.txt")) notes = entry;
      if (entry.get("name").equals("folder")) assertEquals(true, entry.get("dir"));
    }
    assertEquals(12.0, notes.get("size"));
    // In "hello, samba", bytes 7 to 11 are "samba", 5 bytes. The server must answer 206 with
    // Content-Range "bytes 7-11/12".
    HttpURLConnection part = get((String) notes.get("url"), "bytes=7-11");
    assertEquals(206, part.getResponseCode());
    assertEquals("bytes 7-11/12", part.getHeaderField("Content-Range"));
    assertEquals("application/octet-stream", part.getContentType());
    try (InputStream in = part.getInputStream()) {
      assertArrayEquals("samba".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
    }
    assertEquals(List.of("inner.txt"), names(list(HOST, "public", "folder").value));

    // "folder" still holds inner.txt when it is removed, so the removal is expected to succeed on
    // a directory that is not empty.
    for (String path : new String[] {"notes.txt", "folder"}) {
      Js removed = new Js();
      lan.remove(HOST, "public", path, removed);
      assertEquals(true, removed.await().value);
    }
    List<Object> left = names(list(HOST, "public", "").value);
    assertFalse(left.contains("notes.txt") || left.contains("folder"));
    Js root = new Js();
    // Removing the share root is expected to reject with E_LAN rather than resolve.
    lan.remove(HOST, "public", "/", root);
    assertEquals("E_LAN", root.await().code);
  }

  @Test
  public void thePasswordShareNeedsTheRightAccount() throws Exception {
    // "nas" stands for the computer's name; its address is this machine.
    smb.alias("nas", HOST);
    // Without credentials for "nas", listing the password share rejects with E_LAN.
    assertEquals("E_LAN", list("nas", "private", "").code);
    smb.setCredentials("nas", "calvino", "wrong", "");
    // A wrong password is reported with this exact message text.
    assertEquals("Wrong username or password.", list("nas", "private", "").message);
    smb.setCredentials("nas", "calvino", "calvino-pw", "");
    Js has = new Js();
    smb.hasCredentials("nas", has);
    assertEquals(true, has.await().value);
    // The private share's root is expected to be empty, so the listing has zero entries.
    assertEquals(0, ((JavaOnlyArray) list("nas", "private", "").value).size());
    // Holds the pooled connection so the test can check that disconnect closes it.
    DiskShare open = SmbPool.INSTANCE.share("nas", "private");
    smb.disconnect("nas");
    assertFalse(open.isConnected());
    // Empty strings clear the stored account, so later tests see "nas" without credentials.
    smb.setCredentials("nas", "", "", "");
  }

  @Test
  public void discoverFindsTheSmbHostOnTheWifiNetwork() throws Exception {
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.77"));
    WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    shadowOf(wifi).setConnectionInfo(info);
    Js found = new Js();
    lan.discover(found);
    List<Map<String, Object>> hosts = entries(found.await().value);
    assertEquals(1, hosts.size());
    assertEquals(HOST, hosts.get(0).get("address"));
  }

  @Test
  public void volumesAndTheirMedia() throws Exception {
    // Builds a removable, mounted volume under cacheDir with a video under Movies, an mp3 at the
    // root and one text file.
    File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard");
    new File(root, "Movies").mkdirs();
    Files.writeString(new File(root, "Movies/trip.MP4").toPath(), "video");
    Files.writeString(new File(root, "song.mp3").toPath(), "audio");
    Files.writeString(new File(root, "notes.txt").toPath(), "text");
    StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
    shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd", root, "SD card", UserHandle.SYSTEM, Environment.MEDIA_MOUNTED)
        .setIsRemovable(true).build());

    Js volumes = new Js();
    lan.volumes(volumes);
    Map<String, Object> volume = entries(volumes.await().value).get(0);
    assertEquals(root.getPath(), volume.get("path"));
    assertEquals(true, volume.get("removable"));

    Js media = new Js();
    lan.localMedia(media);
    List<Map<String, Object>> files = entries(media.await().value);
    // Two media files are expected: the upper-case .MP4 still counts, and notes.txt is left out.
    // The mime type follows the extension.
    assertEquals(2, files.size());
    for (Map<String, Object> file : files) {
      assertEquals(file.get("name").equals("song.mp3") ? "audio/mpeg" : "video/mp4", file.get("mime"));
    }
  }

  @Test
  public void localTextAndTheServer() throws Exception {
    // The parent directories a/b do not exist yet, so writeLocalText is expected to create them.
    File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a/b/clip.mp4");
    Js written = new Js();
    lan.writeLocalText(target.getPath(), "0123456789", written);
    assertEquals(true, written.await().value);
    assertEquals("0123456789", Files.readString(target.toPath()));

    Js started = new Js();
    lan.startServer(started);
    String base = (String) started.await().value;
    assertTrue(base.startsWith("http://127.0.0.1:"));
    // "/file" followed by an absolute path serves that file, with the mime type taken from the
    // .mp4 extension.
    HttpURLConnection whole = get(base + "/file" + target.getPath(), null);
    assertEquals(200, whole.getResponseCode());
    assertEquals("video/mp4", whole.getContentType());
    // The suffix range "bytes=-3" on a 10-byte file selects the last three bytes, 7 to 9, so the
    // header reads "bytes 7-9/10".
    HttpURLConnection tail = get(base + "/file" + target.getPath(), "bytes=-3");
    assertEquals("bytes 7-9/10", tail.getHeaderField("Content-Range"));
    // An unknown route and a missing file both answer 404.
    assertEquals(404, get(base + "/nothing/here", null).getResponseCode());
    assertEquals(404, get(base + "/file/no/such/file.mp4", null).getResponseCode());
  }
}
