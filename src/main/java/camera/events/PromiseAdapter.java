/*
 * Binds one captured object to a one-argument callback: kind, set once, picks which cast and which
 * static method invoke applies, and arg is the only state. Bodies forward to the video module or the
 * media server, print collection elements, read a view height or pass an item to an i0_2.
 */
package camera.events;

import M7.j;

import com.brentvatne.exoplayer.ReactExoplayerView;
import com.brentvatne.react.VideoManagerModule;
import com.facebook.react.bridge.Promise;
import com.calvino.lan.MediaServer;

import kotlin.jvm.functions.Function1;

import y7.L_2;
import y7.i0_2;

// Callbacks that carry one captured object; kind selects the body.
public final class PromiseAdapter implements Function1 {
    public final int kind;
    /**
     * Its type depends on kind, in branch order: a Promise, a Boolean, an N7.c_2, a MediaServer,
     * an L_2 or an i0_2.
     */
    public final Object arg;

    public PromiseAdapter(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public Object invoke(Object input) {
        switch (kind) {
            case 0:
                ReactExoplayerView view = (ReactExoplayerView) input;
                return VideoManagerModule.g((Promise) arg, view);
            case 1:
                ReactExoplayerView playerView = (ReactExoplayerView) input;
                return VideoManagerModule.a((Boolean) arg, playerView);
            case 2:
                // Compared by identity, not equals, so only the captured object itself prints as
                // (this Collection); an equal but distinct element goes through String.valueOf,
                // and a null element prints as null.
                if (input == ((N7.c_2) arg)) {
                    return "(this Collection)";
                }
                return String.valueOf(input);
            case 3:
                String path = (String) input;
                return MediaServer.handlePath((MediaServer) arg, path);
            case 4:
                Number number = (Number) input;
                // The Number is ignored; the result is always the height of arg's R() as a Float,
                // read at call time.
                return Float.valueOf(((L_2) arg).R().getHeight());
            default:
                y7.a_2 item = (y7.a_2) input;
                // Hands the item to i0_2.j together with arg and returns j.a regardless of what
                // that call did.
                i0_2.j((i0_2) arg, item);
                return j.a;
        }
    }
}
