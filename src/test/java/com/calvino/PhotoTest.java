/*
 * Tests the photo module, built from PhotoPackage on a fresh React context, against a 20x10 PNG
 * with known pixels that start() writes. render is called with the source, an edits map, a size of
 * 1024, an output kind of "stats", "file" or "base64", and two false flags. The tests check
 * luminance percentiles and saturation, rotation and crop sizes, base64 output, saving through
 * MediaProvider, and the refusal of a file that is not an image. Native graphics mode makes Bitmap
 * encoding, decoding and pixel reads real.
 */
package com.calvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.android.providers.media.MediaProvider;
import com.calvino.photo.PhotoModule;
import com.calvino.photo.PhotoPackage;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
  private PhotoModule photo;
  private String src;

  /** A 20x10 PNG: the left half pure red, the right half white. */
  @Before
  public void start() throws Exception {
    // A new ReactApplicationContext is used here rather than the one from the app's React host.
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    photo = (PhotoModule) new PhotoPackage().createNativeModules(context).get(0);
    Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.WHITE);
    // Paints the left 10x10 block red over the white fill, giving the known half-red, half-white
    // pixels.
    for (int x = 0; x < 10; x++) for (int y = 0; y < 10; y++) bitmap.setPixel(x, y, Color.RED);
    File file = new File(context.getCacheDir(), "photo.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    src = "file://" + file.getPath();
  }

  /**
   * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException.
   */
  private static JavaOnlyMap map(Object... pairs) {
    JavaOnlyMap map = new JavaOnlyMap();
    for (int i = 0; i < pairs.length; i += 2) map.values.put((String) pairs[i], pairs[i + 1]);
    return map;
  }

  private Js render(JavaOnlyMap edits, String out) throws Exception {
    Js js = new Js();
    photo.render(src, edits, 1024, out, false, false, js);
    return js.await();
  }

  @Test
  public void statsOfKnownPixels() throws Exception {
    // Red's luminance with Rec. 709 weights is 0.2126×1 + 0.7152×0 + 0.0722×0 = 0.2126, and
    // white's is 1.0. With half the pixels each, p03 and p50 fall on red and p97 on white. A
    // saturation of 0.5 sits midway between red's full saturation and white's none.
    Map<String, Object> stats = ((JavaOnlyMap) render(map(), "stats").value).values;
    assertEquals(0.2126, (double) stats.get("p03"), 0.001);
    assertEquals(0.2126, (double) stats.get("p50"), 0.001);
    assertEquals(1.0, (double) stats.get("p97"), 0.001);
    assertEquals(0.5, (double) stats.get("saturation"), 0.001);
    JavaOnlyArray steps = new JavaOnlyArray();
    // A brightness step with v 0 is expected to darken every pixel to luminance 0, so even p97 is
    // 0.
    steps.pushMap(map("fn", "brightness", "v", 0.0));
    Map<String, Object> dark = ((JavaOnlyMap) render(map("steps", steps), "stats").value).values;
    assertEquals(0.0, (double) dark.get("p97"), 0.001);
  }

  @Test
  public void previewsAndBase64() throws Exception {
    // "rot" 1 is expected to swap the sides, turning 20x10 into 10x20, and the preview file
    // written is 10 pixels wide.
    Map<String, Object> turned = ((JavaOnlyMap) render(map("rot", 1), "file").value).values;
    assertEquals(10, turned.get("width"));
    assertEquals(20, turned.get("height"));
    Bitmap preview = BitmapFactory.decodeFile(Uri.parse((String) turned.get("uri")).getPath());
    assertEquals(10, preview.getWidth());
    // The crop is given as fractions: x 0.5 and w 0.5 of 20 pixels leave 10, while fullWidth still
    // reports the uncropped 20.
    Map<String, Object> cropped = ((JavaOnlyMap) render(map("crop", map("x", 0.5, "y", 0.0, "w", 0.5, "h", 1.0)), "file").value).values;
    assertEquals(10, cropped.get("width"));
    assertEquals(20, cropped.get("fullWidth"));
    // The base64 output must decode to an image of the full 20-pixel width.
    byte[] jpeg = Base64.decode((String) render(map(), "base64").value, Base64.DEFAULT);
    assertEquals(20, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
  }

  @Test
  public void savesThroughTheMediaProvider() throws Exception {
    // Registers the platform MediaProvider under authority "media" so that inserts into MediaStore
    // succeed.
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    for (String format : new String[] {"png", "jpg"}) {
      Js saved = new Js();
      // The name " Trip " is expected back trimmed, with " (edited)" and the format's extension
      // added, in a fixed Pictures subfolder.
      photo.save(src, map(), format, " Trip ", saved);
      Map<String, Object> result = ((JavaOnlyMap) saved.await().value).values;
      assertEquals("Trip (edited)." + format, result.get("name"));
      assertEquals("Pictures/Webfaring", result.get("folder"));
    }
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    try (Cursor items = resolver.query(images, null, null, null, null)) {
      // The two saves give two image rows, and none is left pending.
      assertEquals(2, items.getCount());
      while (items.moveToNext()) {
        assertEquals(0, items.getInt(items.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_PENDING)));
        // The item URI is built from the value in the cursor's first column.
        Uri item = Uri.withAppendedPath(images, items.getString(0));
        try (InputStream in = resolver.openInputStream(item)) {
          Bitmap saved = BitmapFactory.decodeStream(in);
          assertEquals(20, saved.getWidth());
          // Pixel (2,2) lies in the red half. The loose thresholds allow for lossy colour changes
          // in the jpg save.
          int pixel = saved.getPixel(2, 2);
          assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
        }
      }
    }
  }

  @Test
  public void aFileThatIsNotAPhotoIsRefused() throws Exception {
    File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
    java.nio.file.Files.writeString(text.toPath(), "not a photo");
    Js js = new Js();
    // A text file with a plain path is expected to reject with E_PHOTO and a non-empty message.
    photo.render(text.getPath(), map(), 100, "base64", false, false, js);
    assertEquals("E_PHOTO", js.await().code);
    assertTrue(js.message.length() > 0);
  }
}
