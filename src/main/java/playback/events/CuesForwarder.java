/*
 * Forwards a cue list to a Y0.Z_2 listener through onCues. The collector constructor sets kind 1,
 * whose c sends nothing, and it does not keep the collector.
 */
package playback.events;

import java.util.List;

public final class CuesForwarder
    implements b1.i
{
    public final int kind;
    public final List cues;

    public CuesForwarder(j1.a_2 collector, List cues)
    {
        kind = 1;
        this.cues = cues;
    }

    public CuesForwarder(List cues)
    {
        kind = 0;
        this.cues = cues;
    }

    @Override
    public final void c(Object obj)
    {
        switch (kind)
        {
        case 0:
            ((Y0.Z_2)obj).onCues(cues);
            return;

        default:
            // This listener type receives no callback for cues.
            return;
        }
    }
}
