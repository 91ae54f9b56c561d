/*
 * Turns a photo source into an edited JPEG preview, a set of brightness and saturation stats, or a
 * saved export in JPEG, PNG, WebP or PDF form, for calls coming from JS. Every source is first
 * turned into a local file by localFile and decoded by decode, which limits the size and applies
 * EXIF rotation. apply then runs the geometry, the single color matrix and the caption, in that
 * order. render works on a downscaled base that is cached while the source string stays the same;
 * save decodes at full size and drops that cache first. All bridge work is queued on one worker
 * thread, so the cache, the preview counter and the preview files are only touched from that
 * thread.
 */
package com.calvino.photo

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.media.ExifInterface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.concurrent.Executors
import kotlin.math.roundToInt
import media.bridge.MediaTask

// Photo renderer exposed to JS as "WfPhoto": previews, image stats and
// export (Pictures/Webfaring for photos, Download/Webfaring for PDFs).
class PhotoModule(private val ctx: ReactApplicationContext) :
  ReactContextBaseJavaModule(ctx) {

  /**
   * One thread runs every queued call in the order it was submitted, which is why the cached
   * bitmap and previewSeq have no locking.
   */
  private val worker = Executors.newSingleThreadExecutor()
  /**
   * Counter behind the preview file names p1.jpg, p2.jpg and so on; it also decides which old
   * previews get deleted.
   */
  private var previewSeq = 0
  /**
   * Longest side, in pixels, of the cached preview base.
   */
  private val PREVIEW_MAX = 2048
  // Decoded preview source and the source it came from. Cleared by
  // release() and save().
  private var cached: Bitmap? = null
  /**
   * Source string that cached was decoded from; an empty string means nothing is cached.
   */
  private var cachedKey = ""

  override fun getName() = "WfPhoto"

  // The React instance is torn down (a reload makes a new module): the worker thread ends.
  override fun invalidate() = worker.shutdown()

  // Runs the work on the worker thread and settles the promise with its result.
  private fun run(promise: Promise, block: () -> Any?) {
    worker.execute(MediaTask(promise, block, 0))
  }

  // --- pixel pipeline (rot → flip → crop → adjust matrix → warmth → text) ---
  private fun apply(
    bmp: Bitmap, p: ReadableMap,
    skipCrop: Boolean = false, skipAdjust: Boolean = false
  ): Bitmap {
    // w always holds the latest intermediate bitmap; the bitmap passed in is never drawn on.
    var w = bmp
    val rot = if (p.hasKey("rot")) p.getInt("rot") else 0
    val flip = p.hasKey("flip") && p.getBoolean("flip")
    // rot counts quarter turns (1 gives 90°, -1 gives -90°). Because postScale comes before
    // postRotate, the mirror is applied first and the rotation second.
    if (rot != 0 || flip) {
      val m = Matrix().apply {
        if (flip) postScale(-1f, 1f)
        postRotate(90f * rot)
      }
      // With a matrix, createBitmap sizes the result to the rotated bounds, so a 400x300 image
      // turned once becomes 300x400.
      w = Bitmap.createBitmap(w, 0, 0, w.width, w.height, m, true)
    }
    // Crop values are fractions of the image after rotation and flip.
    if (!skipCrop && p.hasKey("crop") && !p.isNull("crop")) {
      val c = p.getMap("crop")!!
      // Example: for a width of 1000, x=0.25 and w=0.5 give l=250 and cw=500. The clamps keep the
      // rectangle inside the image and at least 1x1; with x=1.2, l becomes 999 and cw clamps to 1.
      val l = (c.getDouble("x") * w.width).roundToInt().coerceIn(0, w.width - 1)
      val t = (c.getDouble("y") * w.height).roundToInt().coerceIn(0, w.height - 1)
      val cw = (c.getDouble("w") * w.width).roundToInt().coerceIn(1, w.width - l)
      val ch = (c.getDouble("h") * w.height).roundToInt().coerceIn(1, w.height - t)
      w = Bitmap.createBitmap(w, l, t, cw, ch)
    }
    // A fresh ARGB_8888 bitmap is always mutable, so text can be drawn on it, and drawing into it
    // bakes the color filter into the pixels.
    val out = Bitmap.createBitmap(w.width, w.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(out)
    // All adjustments are folded into one color filter applied while drawing.
    val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    if (!skipAdjust) {
      val cm = ColorMatrix()
      // Steps are concatenated in array order, so each one acts on the output of the ones before
      // it. A missing fn becomes "", which gives the identity matrix.
      p.getArray("steps")?.let { a ->
        for (i in 0 until a.size()) {
          val st = a.getMap(i) ?: continue
          cm.postConcat(stepMatrix(st.getString("fn") ?: "", st.getDouble("v").toFloat()))
        }
      }
      val warmth = if (p.hasKey("warmth")) p.getDouble("warmth").toFloat() else 0f
      // Warmth is applied after all steps. For example, warmth=1 scales R by 1.14, G by 1.03 and B
      // by 0.86; negative values cool the image instead.
      if (warmth != 0f) cm.postConcat(ColorMatrix().apply {
        setScale(1f + warmth * 0.14f, 1f + warmth * 0.03f, 1f - warmth * 0.14f, 1f)
      })
      // When skipAdjust is set, the paint has no filter and the pixels are copied unchanged.
      paint.colorFilter = ColorMatrixColorFilter(cm)
    }
    canvas.drawBitmap(w, 0f, 0f, paint)
    // The caption is drawn after the filtered image, so the adjustments never tint it.
    if (p.hasKey("text") && !p.isNull("text")) {
      val t = p.getMap("text")!!
      val value = t.getString("value") ?: ""
      if (value.isNotEmpty()) {
        // Caption in the chosen color with a contrasting shadow.
        val colorInt = Color.parseColor(t.getString("color") ?: "#ffffff")
        val tp = Paint(Paint.ANTI_ALIAS_FLAG).apply {
          color = colorInt
          // size is a fraction of the output height with a floor of 8px; a height of 1000 and size
          // 0.05 give 50px text.
          textSize = maxOf(8f, (t.getDouble("size") * out.height).toFloat())
          typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
          textAlign = Paint.Align.CENTER
          // The shadow radius is 12% of the text size. Only #111111 gets a translucent white
          // shadow; every other color gets a translucent black one.
          setShadowLayer(
            textSize * 0.12f, 0f, 0f,
            if (colorInt == Color.parseColor("#111111")) 0x80FFFFFF.toInt() else 0x8C000000.toInt()
          )
        }
        // x and y mark the center of the text. ascent is negative, so subtracting
        // (descent+ascent)/2 centers the glyphs vertically on y.
        val y = (t.getDouble("y") * out.height).toFloat() -
          (tp.descent() + tp.ascent()) / 2f
        canvas.drawText(value, (t.getDouble("x") * out.width).toFloat(), y, tp)
      }
    }
    return out
  }

  // Bounds-first decode with automatic power-of-two downsampling (export
  // decodes at full resolution unless memory pressure forces a retry at 4096px).
  private fun decode(file: File, maxSide: Int): Bitmap {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // This first pass reads only the header. A width of zero or less means the file could not be
    // decoded as an image.
    BitmapFactory.decodeFile(file.path, bounds)
    if (bounds.outWidth <= 0) throw Exception("That file isn't a photo Webfaring can open.")
    var sample = 1
    if (maxSide > 0) {
      // sample doubles only while the halved size still reaches maxSide, so the decode never drops
      // below maxSide. Example: a 6000px side with maxSide 2048 stops at sample 2 and decodes at
      // 3000px. A maxSide of 0 keeps full resolution.
      while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
    }
    val opts = BitmapFactory.Options().apply { inSampleSize = sample }
    var b = BitmapFactory.decodeFile(file.path, opts)
      ?: throw Exception("That photo couldn't be opened.")
    // Unreadable EXIF counts as 0°. Any orientation value other than the three rotations leaves
    // the pixels as decoded.
    val deg = try {
      when (ExifInterface(file.path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
        ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90f
        ExifInterface.ORIENTATION_ROTATE_180 -> 180f
        ExifInterface.ORIENTATION_ROTATE_270 -> 270f
        else -> 0f
      }
    } catch (e: Exception) { 0f }
    if (deg != 0f) {
      b = Bitmap.createBitmap(b, 0, 0, b.width, b.height, Matrix().apply { postRotate(deg) }, true)
    }
    // Final exact scale, done after rotation. Example: 3000x2000 with maxSide 2048 gives s≈0.683
    // and a result of 2048x1365.
    if (maxSide > 0 && maxOf(b.width, b.height) > maxSide) {
      val s = maxSide.toFloat() / maxOf(b.width, b.height)
      b = Bitmap.createScaledBitmap(
        b, maxOf(1, (b.width * s).roundToInt()), maxOf(1, (b.height * s).roundToInt()), true)
    }
    return b
  }

  /**
   * Encodes to an in-memory JPEG at quality q (0 to 100) and returns the bytes.
   */
  private fun jpeg(b: Bitmap, q: Int): ByteArray {
    val os = ByteArrayOutputStream()
    b.compress(Bitmap.CompressFormat.JPEG, q, os)
    return os.toByteArray()
  }

  // Resolves a source to a local file: http(s) and content:// sources are
  // copied into the cache once, file:// and plain paths are used directly.
  private fun localFile(src: String): File {
    if (src.startsWith("http://") || src.startsWith("https://")) {
      // The cache name comes from the hex of String.hashCode, so the same URL maps to the same
      // file on every call.
      val cache = File(ctx.cacheDir, "wfphoto-src-${Integer.toHexString(src.hashCode())}")
      // A zero-length cache file is treated as missing and downloaded again.
      if (!cache.exists() || cache.length() == 0L) {
        // The download goes to a .part file and is renamed at the end, so the cache name only
        // appears after the copy has finished.
        val tmp = File(cache.path + ".part")
        java.net.URL(src).openStream().use { input ->
          FileOutputStream(tmp).use { out -> input.copyTo(out) }
        }
        tmp.renameTo(cache)
      }
      return cache
    }
    if (src.startsWith("content://")) {
      val cache = File(ctx.cacheDir, "wfphoto-src-${Integer.toHexString(src.hashCode())}")
      if (!cache.exists()) {
        // Copied to a .part file and renamed, as for downloads, so a broken copy is never reused.
        val tmp = File(cache.path + ".part")
        ctx.contentResolver.openInputStream(Uri.parse(src))!!.use { input ->
          FileOutputStream(tmp).use { out -> input.copyTo(out) }
        }
        tmp.renameTo(cache)
      }
      return cache
    }
    val path = if (src.startsWith("file://")) Uri.parse(src).path!! else src
    return File(path)
  }

  // Decoded preview source, reused while the source stays the same.
  private fun previewBase(src: String): Bitmap {
    // Only one bitmap is kept; a different src replaces it.
    cached?.let { if (cachedKey == src) return it }
    val b = decode(localFile(src), PREVIEW_MAX)
    cached = b
    cachedKey = src
    return b
  }

  /**
   * Expects a sorted, non-empty array. The index is floor(p*(n-1)); for example n=101 and p=0.03
   * give index 3.
   */
  private fun percentile(a: FloatArray, p: Double): Double {
    val idx = (p * (a.size - 1)).toInt()
    return a[idx].toDouble()
  }

  // --- filter steps (CSS filter names) as color matrices ---
  private fun stepMatrix(fn: String, v: Float): ColorMatrix = when (fn) {
    "brightness" -> ColorMatrix().apply { setScale(v, v, v, 1f) }
    "contrast" -> { val t = (0.5f - 0.5f * v) * 255f; ColorMatrix(floatArrayOf(
      v, 0f, 0f, 0f, t, 0f, v, 0f, 0f, t, 0f, 0f, v, 0f, t, 0f, 0f, 0f, 1f, 0f)) }
    "saturate" -> sat(v)
    "grayscale" -> sat(1f - minOf(1f, v))
    "sepia" -> { val t = 1f - minOf(1f, v); ColorMatrix(floatArrayOf(
      0.393f + 0.607f * t, 0.769f - 0.769f * t, 0.189f - 0.189f * t, 0f, 0f,
      0.349f - 0.349f * t, 0.686f + 0.314f * t, 0.168f - 0.168f * t, 0f, 0f,
      0.272f - 0.272f * t, 0.534f - 0.534f * t, 0.131f + 0.869f * t, 0f, 0f,
      0f, 0f, 0f, 1f, 0f)) }
    "hue-rotate" -> { val a = Math.toRadians(v.toDouble())
      // v is in degrees and rotates the hue around the luminance axis with weights
      // 0.213/0.715/0.072. v=0 gives c=1 and s=0, which makes the identity matrix.
      val c = Math.cos(a).toFloat(); val s = Math.sin(a).toFloat()
      ColorMatrix(floatArrayOf(
        0.213f + c * 0.787f - s * 0.213f, 0.715f - c * 0.715f - s * 0.715f, 0.072f - c * 0.072f + s * 0.928f, 0f, 0f,
        0.213f - c * 0.213f + s * 0.143f, 0.715f + c * 0.285f + s * 0.140f, 0.072f - c * 0.072f - s * 0.283f, 0f, 0f,
        0.213f - c * 0.213f - s * 0.787f, 0.715f - c * 0.715f + s * 0.715f, 0.072f + c * 0.928f + s * 0.072f, 0f, 0f,
        0f, 0f, 0f, 1f, 0f)) }
    else -> ColorMatrix()
  }

  /**
   * v=1 gives the identity. v=0 makes every row the same luminance weights, which is full gray;
   * grayscale passes 1-min(1,v), so grayscale 1 maps here to 0.
   */
  private fun sat(v: Float): ColorMatrix {
    val r = 0.213f - v * 0.213f; val g = 0.715f - v * 0.715f; val b = 0.072f - v * 0.072f
    return ColorMatrix(floatArrayOf(
      0.787f * v + 0.213f, g, b, 0f, 0f,
      r, 0.285f * v + 0.715f, b, 0f, 0f,
      r, g, 0.928f * v + 0.072f, 0f, 0f,
      0f, 0f, 0f, 1f, 0f))
  }

  @ReactMethod
  fun render(src: String, edits: ReadableMap, maxSide: Int, out: String,
             skipCrop: Boolean, skipAdjust: Boolean, promise: Promise) {
    // The cached base is never changed. scaled only becomes a new bitmap when the base's longer
    // side is above maxSide, for example 2048x1536 with maxSide 1024 gives 1024x768.
    run(promise) {
      val b = previewBase(src)
      var scaled = b
      if (maxOf(scaled.width, scaled.height) > maxSide) {
        val s = maxSide.toFloat() / maxOf(scaled.width, scaled.height)
        scaled = Bitmap.createScaledBitmap(
          scaled, maxOf(1, (scaled.width * s).roundToInt()),
          maxOf(1, (scaled.height * s).roundToInt()), true)
      }
      val edited = apply(scaled, edits, skipCrop, skipAdjust)
      // Returns a quality-85 JPEG as base64 without line breaks and writes no file.
      if (out == "base64") return@run Base64.encodeToString(jpeg(edited, 85), Base64.NO_WRAP)
      if (out == "stats") {
        val n = edited.width * edited.height
        val px = IntArray(n)
        edited.getPixels(px, 0, edited.width, 0, 0, edited.width, edited.height)
        val lum = FloatArray(n)
        var sumSat = 0.0
        for (i in 0 until n) {
          val c = px[i]
          val r = (c shr 16) and 0xff; val g = (c shr 8) and 0xff; val bl = c and 0xff
          // Luminance uses Rec. 709 weights and is normalized to 0..1.
          lum[i] = (0.2126f * r + 0.7152f * g + 0.0722f * bl) / 255f
          val mx = maxOf(r, g, bl); val mn = minOf(r, g, bl)
          // This is HSV-style saturation, (max-min)/max; pure black counts as 0.
          sumSat += if (mx <= 0) 0.0 else (mx - mn).toDouble() / mx
        }
        if (n > 1) lum.sort()
        return@run Arguments.createMap().apply {
          // The 3rd, 50th and 97th percentiles of the sorted luminance give the dark point, the
          // median and the bright point.
          putDouble("p03", percentile(lum, 0.03))
          putDouble("p50", percentile(lum, 0.50))
          putDouble("p97", percentile(lum, 0.97))
          // Mean saturation across all pixels, in 0..1.
          putDouble("saturation", sumSat / n)
        }
      }
      val dir = File(ctx.cacheDir, "wfphoto-preview").apply { mkdirs() }
      val name = "p${++previewSeq}.jpg"
      // Deletes previews more than 12 numbers behind the newest. With previewSeq=20, p7 and lower
      // go and p8 to p20 stay. A name without a number parses as 0.
      dir.listFiles()?.forEach { f ->
        if (f.name != name) {
          val n = f.name.substring(1).substringBefore('.').toIntOrNull() ?: 0
          if (previewSeq - n > 12) f.delete()
        }
      }
      val file = File(dir, name)
      // Preview files are written as JPEG at quality 88.
      FileOutputStream(file).use { it.write(jpeg(edited, 88)) }
      // uri points to the new preview file; width and height are the size after crop and
      // adjustments.
      Arguments.createMap().apply {
        putString("uri", "file://${file.path}")
        putInt("width", edited.width); putInt("height", edited.height)
        // Dimensions of the base before crop and adjustments.
        putInt("fullWidth", scaled.width); putInt("fullHeight", scaled.height)
      }
    }
  }

  // Frees the cached preview source and the on-disk preview files.
  @ReactMethod
  fun release() {
    // Queued on the worker thread, so it runs after any render or save already waiting there.
    worker.execute {
      cached = null; cachedKey = ""
      File(ctx.cacheDir, "wfphoto-preview").listFiles()?.forEach { it.delete() }
    }
  }

  /**
   * Writes out to os in the requested format; any unrecognized format is written as JPEG at
   * quality 92.
   */
  private fun writeImage(format: String, out: Bitmap, os: OutputStream) {
    when (format) {
      "png" -> out.compress(Bitmap.CompressFormat.PNG, 100, os)
      "webp" -> {
        // API 30 added WEBP_LOSSY; older versions only have the deprecated WEBP constant.
        @Suppress("DEPRECATION")
        val kind = if (Build.VERSION.SDK_INT >= 30) Bitmap.CompressFormat.WEBP_LOSSY
        else Bitmap.CompressFormat.WEBP
        out.compress(kind, 92, os)
      }
      "pdf" -> {
        val doc = PdfDocument()
        // The page size is 0.75 of the pixel size (72 points per 96 pixels), so 4000x3000 becomes
        // a 3000x2250-point page with the bitmap scaled to fill it.
        val pw = maxOf(1, (out.width * 0.75).roundToInt())
        val ph = maxOf(1, (out.height * 0.75).roundToInt())
        val page = doc.startPage(
          PdfDocument.PageInfo.Builder(pw, ph, 1).create())
        page.canvas.drawBitmap(
          out, null, Rect(0, 0, pw, ph),
          Paint(Paint.FILTER_BITMAP_FLAG))
        doc.finishPage(page)
        // The document is written before close, because close releases it; close runs even when
        // the write fails.
        try { doc.writeTo(os) } finally { doc.close() }
      }
      else -> out.compress(Bitmap.CompressFormat.JPEG, 92, os)
    }
  }

  // Full-resolution export: decode full (one retry at 4096px under memory
  // pressure), then write into the public Pictures or Download folder.
  @ReactMethod
  fun save(src: String, edits: ReadableMap, format: String,
           baseName: String, promise: Promise) {
    run(promise) {
      // Dropping the preview base frees memory for the full decode; the next render decodes the
      // base again.
      cached = null; cachedKey = ""
      // An OutOfMemoryError gets one retry at 4096px. A second one reaches run and becomes
      // E_MEMORY.
      val out = try {
        apply(decode(localFile(src), 0), edits)
      } catch (oom: OutOfMemoryError) {
        System.gc()
        apply(decode(localFile(src), 4096), edits)
      }
      val ext = when (format) { "png" -> "png"; "webp" -> "webp"; "pdf" -> "pdf"; else -> "jpg" }
      val mime = when (format) { "png" -> "image/png"; "webp" -> "image/webp"
                                 "pdf" -> "application/pdf"; else -> "image/jpeg" }
      // A blank baseName becomes "Photo"; "Trip" saved as jpg becomes "Trip (edited).jpg".
      val cleanName = baseName.trim().ifEmpty { "Photo" }
      var name = "$cleanName (edited).$ext"
      val isPdf = format == "pdf"
      // PDFs go to public Downloads, photos to public Pictures.
      val relDir = if (isPdf) "Download/Webfaring" else "Pictures/Webfaring"
      // On API 29 and later the item is inserted through MediaStore with IS_PENDING=1, which keeps
      // it hidden while the bytes are written. Setting it back to 0 afterwards publishes it.
      if (Build.VERSION.SDK_INT >= 29) {
        val values = ContentValues().apply {
          put(MediaStore.MediaColumns.DISPLAY_NAME, name)
          put(MediaStore.MediaColumns.MIME_TYPE, mime)
          put(MediaStore.MediaColumns.RELATIVE_PATH, relDir)
          put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val collection = if (isPdf) MediaStore.Downloads.EXTERNAL_CONTENT_URI
          else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val uri = ctx.contentResolver.insert(collection, values)
          ?: throw Exception("The photo couldn't be saved.")
        // A failed write deletes the pending item, so no hidden empty entry stays behind.
        try {
          ctx.contentResolver.openOutputStream(uri)!!.use { writeImage(format, out, it) }
        } catch (e: Throwable) {
          ctx.contentResolver.delete(uri, null, null); throw e
        }
        values.clear(); values.put(MediaStore.MediaColumns.IS_PENDING, 0)
        ctx.contentResolver.update(uri, values, null, null)
      } else {
        // If the public folder can't be created or isn't a directory, the app's own external files
        // directory is used.
        val dirType = if (isPdf) Environment.DIRECTORY_DOWNLOADS
          else Environment.DIRECTORY_PICTURES
        val target = File(File(Environment.getExternalStoragePublicDirectory(dirType),
          "Webfaring").let { d ->
            if (d.mkdirs() || d.isDirectory) d else ctx.getExternalFilesDir(null)!!
          }, name)
        // On a name clash a number is added before the extension, starting at 2, for example
        // "Trip (edited) 2.jpg", until the name is free.
        val file = if (!target.exists()) target else {
          var i = 2
          var f = File(target.parentFile, "$cleanName (edited) $i.$ext")
          while (f.exists()) { i++; f = File(target.parentFile, "$cleanName (edited) $i.$ext") }
          f
        }
        name = file.name
        FileOutputStream(file).use { writeImage(format, out, it) }
        // The scan adds the new file to the media index so gallery and file apps can see it.
        MediaScannerConnection.scanFile(ctx, arrayOf(file.path), arrayOf(mime), null)
      }
      // folder is the relative folder name, reported the same way on every API level.
      Arguments.createMap().apply {
        putString("name", name)
        putString("folder", relDir)
      }
    }
  }

  companion object {
    @JvmStatic
    fun runTask(promise: Promise, block: () -> Any?) {
      try {
        // Whatever block returns (a base64 string or a map) becomes the resolved value.
        promise.resolve(block())
      } catch (e: OutOfMemoryError) {
        // OutOfMemoryError is an Error and not an Exception, so it needs its own clause; the
        // Exception clause below would not catch it.
        promise.reject("E_MEMORY", "This photo is too large to edit on this device.")
      } catch (e: Exception) {
        promise.reject("E_PHOTO", e.message ?: "That photo couldn't be opened.")
      }
    }
  }
}
