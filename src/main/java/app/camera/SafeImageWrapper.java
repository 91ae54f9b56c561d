/*
 * Serves two unrelated uses, chosen by the constructor. The first wraps an image reader: it guards
 * every delegated call with one lock, counts each image it hands out, wraps each image with a
 * shared close listener, and sends availability notices through a DispatchAdapter so listeners see
 * this wrapper. The second reuses the same fields to hold a browser service, connection, parent
 * id, options and debug tag for one children result, which sendResult2 delivers at most once.
 */
package app.camera;

import android.os.Bundle;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import java.util.concurrent.Executor;

/**
 * Either wraps an image reader so that handed-out images are counted, or, through the second
 * constructor, carries the state of one pending children result of a browser connection.
 */
public final class SafeImageWrapper implements core.ImageReaderProxy {
    /**
     * In the reader form, the delegate's surface captured at construction. In the browser form,
     * the parent media id.
     */
    public final Object surface;
    /**
     * In the reader form, the monitor for all delegated calls. In the browser form, the debug tag
     * used in the error message.
     */
    public final Object lock;
    public final Object delegate;
    /**
     * Raised under lock each time an image is handed out. finishAndClose closes the reader only
     * while this is zero.
     */
    public int refCount;
    /**
     * Set by finishAndClose. In the browser form it is set by sendResult2 so that a second send is
     * rejected.
     */
    public boolean closed;
    /**
     * In the reader form, the close listener attached to every wrapped image. In the browser form,
     * the service that owns the connections map.
     */
    public final Object listener;
    public Object options;

    public SafeImageWrapper(core.ImageReaderProxy imageProxy) {
        lock = new Object();
        refCount = 0;
        closed = false;
        listener = new CloseListener(1, this);
        delegate = imageProxy;
        surface = imageProxy.getSurface();
    }

    @Override
    public int getMaxImages() {
        synchronized (lock) {
            return ((core.ImageReaderProxy) delegate).getMaxImages();
        }
    }

    @Override
    public int getImageFormat() {
        synchronized (lock) {
            return ((core.ImageReaderProxy) delegate).getImageFormat();
        }
    }

    /**
     * A null from the delegate is returned unchanged and leaves refCount alone. Otherwise the
     * count rises and the image is wrapped with the shared close listener, all under lock so
     * concurrent acquires cannot interleave.
     */
    @Override
    public CameraImage acquireNextImage() {
        synchronized (lock) {
            ForwardingImage result = null;
            CameraImage obj = ((core.ImageReaderProxy) delegate).acquireNextImage();
            if (obj != null) {
                refCount++;
                result = new WrappedImage(obj);
                result.addCloseListener((CloseListener) listener);
            }

            return result;
        }
    }

    @Override
    public Surface getSurface() {
        synchronized (lock) {
            return ((core.ImageReaderProxy) delegate).getSurface();
        }
    }

    /**
     * Counts and wraps the newest image the same way acquireNextImage does.
     */
    @Override
    public CameraImage acquireLatestImage() {
        synchronized (lock) {
            ForwardingImage result = null;
            CameraImage obj = ((core.ImageReaderProxy) delegate).acquireLatestImage();
            if (obj != null) {
                refCount++;
                result = new WrappedImage(obj);
                result.addCloseListener((CloseListener) listener);
            }

            return result;
        }
    }

    /**
     * Releases the surface captured at construction before closing the delegate, both under the
     * lock.
     */
    @Override
    public void close() {
        synchronized (lock) {
            Surface current = (Surface) surface;
            if (current != null) {
                current.release();
            }

            ((core.ImageReaderProxy) delegate).close();
        }
    }

    /**
     * Wraps the listener in a kind 1 adapter, so onImageAvailable receives this wrapper instead of
     * the raw delegate.
     */
    @Override
    public void setOnImageAvailableListener(core.ImageAvailableListener imageListener, Executor executor) {
        synchronized (lock) {
            ((core.ImageReaderProxy) delegate).setOnImageAvailableListener(
                    new DispatchAdapter(this, 1, imageListener), executor);
        }
    }

    @Override
    public int getWidth() {
        synchronized (lock) {
            return ((core.ImageReaderProxy) delegate).getWidth();
        }
    }

    @Override
    public int getHeight() {
        synchronized (lock) {
            return ((core.ImageReaderProxy) delegate).getHeight();
        }
    }

    @Override
    public void clearOnImageAvailableListener() {
        synchronized (lock) {
            ((core.ImageReaderProxy) delegate).clearOnImageAvailableListener();
        }
    }

    /**
     * Browser form: the service, the connection, the parent id and the options are kept for
     * sendResult2, and debugTag is used only in its error message.
     */
    public SafeImageWrapper(browser.BrowserService service, Object debugTag, browser.ConnectionRecord connection,
            String parentId, Bundle events) {
        listener = service;
        delegate = connection;
        surface = parentId;
        options = events;
        lock = debugTag;
    }

    /**
     * Sends the stored parent id and options to the client, once only. A second call throws
     * IllegalStateException. A connection no longer registered for its callback binder receives
     * nothing, and the skip is logged when debug is on. A RemoteException from the client is
     * logged, not thrown.
     */
    public void sendResult2() {
        if (this.closed) {
            throw new IllegalStateException("sendResult() called when either sendResult() or sendError() had already been called for: "
                    + this.lock);
        }
        this.closed = true;
        collection.SimpleMap connections = ((browser.BrowserService) this.listener).connections;
        browser.ConnectionRecord connection = (browser.ConnectionRecord) this.delegate;
        androidx.core.view.D_2 callbacks = connection.callbacks;
        // This is an identity check: only the exact connection object still mapped for this binder
        // receives the result.
        Object current = connections.get(((Messenger) callbacks.b).getBinder());
        String packageName = connection.packageName;
        String parentId = (String) this.surface;
        if (current != connection) {
            if (browser.BrowserService.DEBUG) {
                Log.d("MBServiceCompat",
                        "Not sending onLoadChildren result for connection that has been disconnected. pkg=" + packageName
                        + " id=" + parentId);
            }
        } else {
            int flag = 1 & this.refCount;
            Bundle resultOptions = (Bundle) this.options;
            if (flag != 0) {
                boolean debug = browser.BrowserService.DEBUG;
            }
            try {
                Bundle bundle = new Bundle();
                bundle.putString("data_media_item_id", parentId);
                bundle.putBundle("data_options", resultOptions);
                bundle.putBundle("data_notify_children_changed_options", null);
                callbacks.M(3, bundle);
            } catch (RemoteException e) {
                Log.w("MBServiceCompat", "Calling onLoadChildren() failed for id=" + parentId + " package=" + packageName);
            }
        }
    }

    /**
     * Marks the wrapper closed and stops further availability notices. The reader is closed right
     * away only if refCount is zero; otherwise it stays open.
     */
    public void finishAndClose() {
        synchronized (lock) {
            closed = true;
            ((core.ImageReaderProxy) delegate).clearOnImageAvailableListener();
            if (refCount == 0) {
                close();
            }
        }
    }
}
