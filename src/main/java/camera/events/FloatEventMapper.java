/*
 * Binds one float to a video player or event-map callback: invoke casts its argument and passes it with
 * value to the static method chosen by kind, returning that method's result.
 */
package camera.events;

import com.brentvatne.common.react.VideoEventEmitter;
import com.brentvatne.exoplayer.ReactExoplayerView;
import com.brentvatne.react.VideoManagerModule;
import com.facebook.react.bridge.WritableMap;

import kotlin.jvm.functions.Function1;

// Player and event callbacks that carry one captured float; kind selects the body.
public final class FloatEventMapper implements Function1 {
    public final int kind;
    /**
     * Kinds 0 and 1 pass it before the player view, kind 2 and the default before the WritableMap;
     * any kind above 2 uses M.
     */
    public final float value;

    public FloatEventMapper(float value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public Object invoke(Object input) {
        switch (kind) {
            case 0:
                ReactExoplayerView view = (ReactExoplayerView) input;
                return VideoManagerModule.c(value, view);
            case 1:
                ReactExoplayerView playerView = (ReactExoplayerView) input;
                return VideoManagerModule.i(value, playerView);
            case 2:
                return VideoEventEmitter.s(value, (WritableMap) input);
            default:
                return VideoEventEmitter.M(value, (WritableMap) input);
        }
    }
}
