/*
 * Wraps a camera image and reports a fixed width and height, taken from the given size or, when
 * size is null, from the wrapped image. It also returns the frame info it was given, and the crop
 * rectangle set on it (until one is set, the wrapped image's).
 */
package app.camera;

import android.graphics.Rect;
import android.util.Size;

public final class SizedImage extends ForwardingImage {
    /**
     * Guards crop state and is taken by setCropRect and getCropRect.
     */
    public final Object lock = new Object();
    public final int width;
    public final int height;
    public final FrameInfo imageInfo;
    private Rect cropRect;

    public SizedImage(CameraImage cameraImage, Size size, FrameInfo imageInfo) {
        super(cameraImage);
        if (size == null) {
            this.width = image.getWidth();
            this.height = image.getHeight();
        } else {
            this.width = size.getWidth();
            this.height = size.getHeight();
        }
        this.imageInfo = imageInfo;
    }

    @Override
    public final int getWidth() {
        return this.width;
    }

    /**
     * The rectangle is copied and clipped to 0..width by 0..height; with no overlap it becomes
     * empty. For example, (-10,-10,-1,-1) on a 640x480 image becomes empty.
     */
    public final void setCropRect(Rect rect) {
        Rect cropRect = null;
        if (rect != null) {
            cropRect = new Rect(rect);
            if (!cropRect.intersect(0, 0, this.width, this.height)) {
                cropRect.setEmpty();
            }
        }
        synchronized (this.lock) {
            this.cropRect = cropRect;
        }
    }

    @Override
    public final Rect getCropRect() {
        synchronized (this.lock) {
            return this.cropRect == null ? super.getCropRect() : new Rect(this.cropRect);
        }
    }

    @Override
    public final int getHeight() {
        return this.height;
    }

    @Override
    public final FrameInfo getImageInfo() {
        return this.imageInfo;
    }
}
