/*
 * Sends the stored track selection parameters to a Y0.Z_2 listener; every kind, including 0, makes
 * the same onTrackSelectionParametersChanged call.
 */
package playback.events;

import Y0.q0_2;

public final class TrackSelectionParametersForwarder
    implements b1.i
{
    public final int kind;
    public final q0_2 parameters;

    public TrackSelectionParametersForwarder(q0_2 parameters, int kind)
    {
        this.kind = kind;
        this.parameters = parameters;
    }

    @Override
    public final void c(Object obj)
    {
        switch (kind)
        {
        default:
            ((Y0.Z_2)obj).onTrackSelectionParametersChanged(parameters);
            break;

        case 0:
            ((Y0.Z_2)obj).onTrackSelectionParametersChanged(parameters);
            break;
        }
    }
}
