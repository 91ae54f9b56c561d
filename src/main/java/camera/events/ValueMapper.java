/*
 * Provides ten unrelated Function1 bodies behind one class: a caller picks the body by passing
 * kind to the constructor, and invoke casts its argument to whatever that body expects, so a mismatched
 * input throws ClassCastException. Bodies cover video player calls, formatting entries and pairs
 * as text, rethrowing exceptions, unwrapping failures, filtering by type and producing a random
 * number. The class holds no state beyond kind.
 */
package camera.events;

import A.q0_2;

import B0.i;

import Q7.g_2;

import com.brentvatne.exoplayer.ReactExoplayerView;
import com.brentvatne.react.VideoManagerModule;
import com.facebook.react.common.mapbuffer.ReadableMapBuffer;
import com.calvino.lan.SmbPool;

import j8.m_2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import y7.C_2;

// One-argument callbacks grouped in one class; kind selects the body.
public final class ValueMapper implements Function1 {
    /**
     * Chosen once in the constructor; values above 8 or below 0 all reach the last branch.
     */
    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object input) {
        switch (kind) {
            case 0:
                ReactExoplayerView player = (ReactExoplayerView) input;
                return VideoManagerModule.f(player);
            case 1:
                ReactExoplayerView playerView = (ReactExoplayerView) input;
                return VideoManagerModule.d(playerView);
            case 2:
                // Builds key=value text and returns the StringBuilder itself, not a String; the
                // type ordinal picks the accessor, and only ordinal 3 is wrapped in double quotes,
                // so key k with an ordinal-3 value v gives k="v".
                try {
                    S3.c_2 entry = (S3.c_2) input;
                    int bufferConstant = ReadableMapBuffer.d;
                    Intrinsics.checkNotNullParameter(entry, "entry");
                    StringBuilder sb = new StringBuilder();
                    sb.append(entry.getKey());
                    sb.append('=');
                    switch (entry.getType().ordinal()) {
                        case 0:
                            sb.append(entry.f());
                            break;
                        case 1:
                            sb.append(entry.d());
                            break;
                        case 2:
                            sb.append(entry.b());
                            break;
                        case 3:
                            sb.append('\"');
                            sb.append(entry.c());
                            sb.append('\"');
                            break;
                        case 4:
                            sb.append(entry.e().toString());
                            break;
                        case 5:
                            sb.append(entry.a());
                            break;
                        default:
                            // Any ordinal beyond 5 fails instead of returning partial text.
                            throw new i();
                    }
                    return sb;
                } catch (Throwable th) {
                    // Whatever the body throws leaves c unchanged through rethrow$, checked
                    // exceptions included.
                    throw rethrow$(th);
                }
            // Throws the given exception as is; this branch never returns normally.
            case 3:
                try {
                    Exception exception = (Exception) input;
                    Intrinsics.checkNotNullParameter(exception, "it");
                    throw exception;
                } catch (Throwable th) {
                    throw rethrow$(th);
                }
            case 4:
                Throwable failure = (Throwable) input;
                return SmbPool.unwrapCause(failure);
            case 5:
                q0_2 pair = (q0_2) input;
                return "(" + pair.a + ", " + pair.b + ")";
            case 6:
                Intrinsics.checkNotNullParameter(input, "it");
                d8.d_2.a.getClass();
                // If nextInt(n) yields 0 to n-1, the sum runs from 65536 up to 2147418111 + 65536
                // = 2147483647, which is Integer.MAX_VALUE, so it never overflows and never falls
                // below 65536.
                return d8.d_2.b.a().nextInt(2147418112) + 65536;
            case 7:
                g_2 element = (g_2) input;
                // Acts as a type filter: elements that are not m_2 map to null rather than failing
                // a cast.
                return element instanceof m_2 ? (m_2) element : null;
            case 8:
                C_2 it = (C_2) input;
                Intrinsics.checkNotNullParameter(it, "it");
                return it.a();
            // Returns 0.0f for every input; the Number cast still throws for a non-Number
            // argument.
            default:
                Number number = (Number) input;
                return Float.valueOf(0.0f);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable th) throws T {
        // The RuntimeException return type exists only so callers can write throw rethrow$(th) and
        // satisfy the compiler's flow checks; the method itself never returns.
        throw (T) th;
    }
}
