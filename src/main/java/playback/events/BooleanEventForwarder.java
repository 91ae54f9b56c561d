/*
 * Carries one boolean either to a Z0_2 through accept or to a Y0.Z_2 listener through c, with kind
 * choosing the method called.
 */
package playback.events;

import playback.events.D_2;

import p2.Z0_2;

public final class BooleanEventForwarder
    implements b1.i, b1.d_2
{
    public final int kind;
    public final boolean value;

    public BooleanEventForwarder(boolean value, int kind)
    {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void accept(Object obj)
    {
        Z0_2 player = (Z0_2)obj;
        switch (kind)
        {
        // Kind 3 calls G0 before passing the value to f1 on the object's a field, which must be a
        // D_2 or the cast fails.
        case 3:
        {
            boolean value = this.value;
            player.G0();
            ((D_2)player.a).f1(value);
            return;
        }

        case 4:
            player.B0(value);
            return;

        default:
            player.o(value);
            return;
        }
    }

    @Override
    public void c(Object obj)
    {
        Y0.Z_2 listener = (Y0.Z_2)obj;
        switch (kind)
        {
        case 0:
            listener.onShuffleModeEnabledChanged(value);
            return;

        // Only kind 1 reports skip silence; kind 0 and every other kind report shuffle mode.
        case 1:
            listener.onSkipSilenceEnabledChanged(value);
            return;

        default:
            listener.onShuffleModeEnabledChanged(value);
            return;
        }
    }
}
