/*
 * Reports state read from a D_2 to a Y0.Z_2 listener. c sends available commands (T) for kind 2 or
 * playlist metadata (X) otherwise, and f forwards player.f with the given flags as onEvents
 * whatever the kind.
 */
package playback.events;

import playback.events.D_2;

public final class PlayerStateForwarder
    implements b1.j, b1.i
{
    public final int kind;
    public final D_2 player;

    public PlayerStateForwarder(D_2 player, int kind)
    {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public void c(Object obj)
    {
        switch (kind)
        {
        case 2:
            ((Y0.Z_2)obj).onAvailableCommandsChanged(player.T);
            break;

        default:
            ((Y0.Z_2)obj).onPlaylistMetadataChanged(player.X);
            break;
        }
    }

    @Override
    public void f(Object obj, Y0.p_2 flags)
    {
        Y0.Z_2 listener = (Y0.Z_2)obj;
        D_2 player = this.player;
        listener.onEvents(player.f, new Y0.Y_2(flags));
    }
}
