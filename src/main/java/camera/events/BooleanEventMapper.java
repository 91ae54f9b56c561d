/*
 * Binds one boolean to a video player or event-map callback: the constructor stores flag and kind,
 * and invoke casts its argument and passes it with flag to the static method kind selects, returning
 * that method's result.
 */
package camera.events;

import com.brentvatne.common.react.VideoEventEmitter;
import com.brentvatne.exoplayer.ReactExoplayerView;
import com.brentvatne.react.VideoManagerModule;
import com.facebook.react.bridge.WritableMap;

import kotlin.jvm.functions.Function1;

// Player and event callbacks that carry one captured boolean; kind selects the body.
public final class BooleanEventMapper implements Function1 {
    public final int kind;
    /**
     * Passed unchanged to every branch; kinds 1 to 3 and the default differ only in which
     * VideoEventEmitter method receives it with the WritableMap.
     */
    public final boolean flag;

    public BooleanEventMapper(boolean flag, int kind) {
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public Object invoke(Object input) {
        switch (kind) {
            case 0:
                boolean flagValue = flag;
                ReactExoplayerView view = (ReactExoplayerView) input;
                return VideoManagerModule.e(view, flagValue);
            case 1:
                return VideoEventEmitter.r(flag, (WritableMap) input);
            case 2:
                return VideoEventEmitter.n(flag, (WritableMap) input);
            case 3:
                return VideoEventEmitter.E(flag, (WritableMap) input);
            default:
                return VideoEventEmitter.F(flag, (WritableMap) input);
        }
    }
}
