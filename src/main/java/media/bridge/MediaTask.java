/*
 * Defers a promise-based module call to whoever runs this Runnable: the constructor fixes the
 * promise, the Function0 payload and kind, and run() forwards promise and payload unchanged to one of
 * two static entry points.
 */
package media.bridge;

import kotlin.jvm.functions.Function0;

import com.facebook.react.bridge.Promise;
import com.calvino.lan.LanModule;
import com.calvino.photo.PhotoModule;

// Runs either the photo task (kind 0) or the LAN task (any other kind) for the given promise.
public final class MediaTask implements Runnable {
    /**
     * All fields are final, so every run() call on one instance goes to the same module with the
     * same promise and payload.
     */
    public final int kind;
    public final Promise promise;
    public final Function0 payload;

    public MediaTask(Promise promise, Function0 payload, int kind) {
        this.kind = kind;
        this.promise = promise;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                PhotoModule.runTask(promise, payload);
                break;
            default:
                LanModule.resolveTask(promise, payload);
                break;
        }
    }
}
