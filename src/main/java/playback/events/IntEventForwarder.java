/*
 * Carries one int value to the object passed in. accept casts that object to Z0_2 and picks the
 * method by kind. c reports the value to a Y0.Z_2 listener as a repeat mode for every kind. a
 * hands the value, together with a new future, to a B4.c_2 callback.
 */
package playback.events;

import X5.F0_2;

import android.os.Bundle;
import android.os.Looper;

import p2.Z0_2;
import p2.b1_2;
import p2.f1_2;

public final class IntEventForwarder
    implements b1.i, p2.J_2, b1.d_2
{
    public final int kind;
    public final int value;

    /**
     * Arguments come in (value, kind) order, the reverse of the field order.
     */
    public IntEventForwarder(int value, int kind)
    {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Always uses kind 2, which accept routes to C0, as it does any kind other than 3, 4 or 5.
     */
    public IntEventForwarder(int value, b1_2 command, Bundle args)
    {
        kind = 2;
        this.value = value;
    }

    @Override
    public void a(p2.G_2 impl)
    {
        if (!impl.l())
        {
            return;
        }
        p2.q_2 controller = impl.a;
        b1.b_2.j(Looper.myLooper() == controller.e.getLooper());
        I6.v_2 future = F0_2.b(new f1_2(-6));
        future.a(new B4.c_2(impl, future, value, 8), I6.r_2.INSTANCE);
    }

    @Override
    public void accept(Object obj)
    {
        switch (kind)
        {
        default:
            ((Z0_2)obj).C0(value);
            return;

        case 3:
            ((Z0_2)obj).Q(value);
            return;

        case 4:
            ((Z0_2)obj).s0(value);
            return;

        case 5:
            ((Z0_2)obj).g(value);
            break;
        }
    }

    @Override
    public void c(Object obj)
    {
        switch (kind)
        {
        default:
            ((Y0.Z_2)obj).onRepeatModeChanged(value);
            return;

        case 0:
            break;
        }
        ((Y0.Z_2)obj).onRepeatModeChanged(value);
    }
}
