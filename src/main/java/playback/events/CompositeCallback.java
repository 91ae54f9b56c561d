/*
 * Implements many unrelated callback interfaces on one object, and each interface method casts
 * target to the type it needs. The methods a, c, d, e and k also switch on kind to pick a branch.
 * Callers must therefore build it with a kind and target that agree with the method that will be
 * invoked, since a mismatched target fails on the cast.
 */
package playback.events;

import C.m0_2;
import C.n0_2;

import Y0.v0_2;

import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Surface;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import playback.events.A_2;
import playback.events.D_2;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import n.T0_2;

import p2.C0_2;
import p2.M0_2;
import p2.O0_2;
import p2.P0_2;
import p2.S0_2;
import p2.Z0_2;
import p2.e1_2;
import p2.f1_2;
import p2.g1_2;
import p2.h1_2;

import t.A0;

public final class CompositeCallback
    implements b1.i, k4.j, p2.J_2, b1.d_2, O0_2, M0_2, s1.x_2, l0.i, H.a_2, m0_2, Q2.g_2, T0_2,
        com.facebook.react.uimanager.c0_2
{

    public final int kind;
    public final Object target;

    public CompositeCallback(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    public CompositeCallback(t.J_2 request, C.Q_2 captureTarget)
    {
        kind = 17;
        target = captureTarget;
    }

    @Override
    public void a(p2.G_2 impl)
    {
        switch (kind)
        {
        // Kind 6 applies a connection result held in target, a p2.h_2. It may run only once per
        // impl, and a repeat is detected by impl.y already being set.
        case 6:
        {
            p2.m_2 session = impl.y;
            p2.q_2 controller = impl.a;
            if (session != null)
            {
                b1.b_2.p("MCImplBase", "Cannot be notified about the connection result many times. Probably a bug or malicious app.");
                controller.a();
            } else
            {
                p2.h_2 result = (p2.h_2)target;
                impl.y = result.c;
                impl.q = result.e;
                // q is assigned first because p is derived from o, q and the just-computed t,
                // which itself comes from r and s.
                Y0.X_2 commands = impl.t = p2.G_2.c(impl.r = result.f, impl.s = result.g);
                impl.p = p2.a_2.a(impl.o = result.k, impl.q, commands);
                impl.n = result.j;
                try
                {
                    IBinder binder = result.c.asBinder();
                    // linkToDeath throws RemoteException when the remote binder has already died;
                    // the connection is then abandoned through controller.a() before any connected
                    // state is set.
                    binder.linkToDeath(impl.g, 0);
                }
                catch (RemoteException e)
                {
                    controller.a();
                    return;
                }
                h1_2 tokenInfo = impl.e.a;
                impl.l = new g1_2(tokenInfo.a, result.a, result.b, tokenInfo.d, result.c, result.h);
                b1.b_2.j(Looper.myLooper() == controller.e.getLooper());
                // controller.g is checked to be false and then set, so the flag flips from false
                // to true only here.
                b1.b_2.j(!controller.g);
                controller.g = true;
                p2.s_2 holder = controller.h;
                holder.j = true;
                p2.q_2 pendingController = holder.i;
                // A controller left waiting in holder.i is passed to holder.l now that holder.j is
                // true.
                if (pendingController != null)
                {
                    holder.l(pendingController);
                }
            }
            return;
        }

        default:
            // Other kinds apply an e1_2 update only while impl.l() holds and impl.k is empty, and
            // only if its c is strictly larger and S0_2.d accepts it. For example, current 100 and
            // update 150 is applied, while 100 against 100 is not.
            if (impl.l() && impl.k.isEmpty())
            {
                e1_2 current = impl.n.c;
                long currentTime = current.c;
                e1_2 update = (e1_2)target;
                if (currentTime < update.c && S0_2.d(update, current))
                {
                    impl.n = impl.n.g(update);
                }
            }
            return;
        }
    }

    @Override
    public void accept(Object obj)
    {
        Z0_2 player = (Z0_2)obj;
        // target must be a Surface or null.
        Surface surface = (Surface)target;
        player.G0();
        D_2 playerImpl = (D_2)player.a;
        playerImpl.o1();
        playerImpl.Z0();
        playerImpl.g1(surface);
        int size;
        // A null surface passes 0 for both sizes and any other surface passes -1; o1 and Z0 run
        // before g1 attaches the surface.
        if (surface == null)
        {
            size = 0;
        } else
        {
            size = -1;
        }
        playerImpl.U0(size, size);
    }

    @Override
    public boolean apply_3(Object obj)
    {
        L2.a_2 key = (L2.a_2)obj;
        Uri uri = (Uri)target;
        return key.a(uri);
    }

    @Override
    public void c(Object obj)
    {
        Y0.Z_2 listener = (Y0.Z_2)obj;
        switch (kind)
        {
        // Kind 0 reads metadata from field V of the A_2's a, kind 1 passes target as Y0.P_2, and
        // every other kind treats target as a video size.
        case 0:
            listener.onMediaMetadataChanged(((A_2)target).a.V);
            return;

        case 1:
            listener.onMetadata((Y0.P_2)target);
            return;

        default:
            listener.onVideoSizeChanged((v0_2)target);
            return;
        }
    }

    @Override
    public Object d(p2.e0_2 session, p2.U_2 controllerInfo, int sequence)
    {
        switch (kind)
        {
        // Kind 9 always returns the same I6.v_2.b. Only when session.h() is false does it run
        // target's f with the session's player and report f1_2(0) for sequence.
        case 9:
        {
            I6.v_2 result = I6.v_2.b;
            if (!session.h())
            {
                Z0_2 player = session.s;
                ((M0_2)target).f(player, controllerInfo);
                P0_2.R0(controllerInfo, sequence, new f1_2(0));
            }
            return result;
        }

        default:
        {
            p2.W_2 sessionImpl = session.k;
            // The rating goes to the session callback with the controller info resolved by
            // session.r; the message given to b1.b_2.h states that the callback must return a
            // non-null future.
            p2.U_2 resolvedController = session.r(controllerInfo);
            Y0.c0_2 rating = (Y0.c0_2)target;
            I6.z_2 future = session.e.onSetRating(sessionImpl, resolvedController, rating);
            b1.b_2.h(future, "Callback.onSetRating must return non-null future");
            return future;
        }
        }
    }

    @Override
    public boolean e()
    {
        switch (kind)
        {
        // Kind 25 returns owner.k1's answer, or false if there is none. It also removes the
        // subscription in m1 when its flag a is set, clearing the flag so remove runs once per
        // registration.
        case 25:
        {
            y7.a_2 owner = (y7.a_2)target;
            T0_2 listener = owner.k1;
            boolean handled = listener != null ? listener.e() : false;
            n.e1_2 subscription = owner.m1;
            if (subscription.a)
            {
                ((M3.i)subscription.d).remove();
                subscription.a = false;
            }
            return handled;
        }

        default:
            y7.i0_2.k((y7.i0_2)target);
            return false;
        }
    }

    /**
     * Ignores controllerInfo and passes the player on to target's accept.
     */
    @Override
    public void f(Z0_2 player, p2.U_2 controllerInfo)
    {
        ((b1.d_2)target).accept(player);
    }

    @Override
    public void g(n0_2 imageReader)
    {
        A0 zslControl = (A0)target;
        // A null image is skipped, and an IllegalStateException while acquiring is logged and
        // swallowed, so no image reaches zslControl.b in either case.
        try
        {
            A.l0_2 image = imageReader.c();
            if (image != null)
            {
                zslControl.b.h(image);
                return;
            }
        }
        catch (IllegalStateException e)
        {
            C2.b_2.b("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e.getMessage());
        }
    }

    @Override
    public void h(com.facebook.react.uimanager.s_2 manager)
    {
        // Only a non-null manager is used; the view resolved from target's a gets g() only when it
        // is a y7.r_2.
        if (manager != null)
        {
            View view = manager.resolveView(((y7.a0_2)target).a);
            if (view instanceof y7.r_2)
            {
                ((y7.r_2)view).g();
            }
        }
    }

    @Override
    public int b(Object obj)
    {
        s1.l_2 codecInfo = (s1.l_2)obj;
        Y0.r_2 format = (Y0.r_2)target;
        String mimeType = format.m;
        String codecMimeType = codecInfo.b;
        // A codec scores 1 only when its mime type b equals format.m or s1.y.b(format) and
        // c(format, false) passes. A codec matching m whose c returns false scores 0.
        boolean mimeTypeMatches = codecMimeType.equals(mimeType) || codecMimeType.equals(s1.y.b(format));
        if (mimeTypeMatches && codecInfo.c(format, false))
        {
            return 1;
        }
        return 0;
    }

    /**
     * Walks permissions and grantResults in parallel, so both arrays must be the same length; an
     * entry counts as granted when its result is 0, which is PackageManager.PERMISSION_GRANTED.
     */
    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        o7.f_2 client = (o7.f_2)target;
        client.h = false;
        boolean answerRequest = false;
        for (int index = 0; index < permissions.length; index++)
        {
            String permission = permissions[index];
            boolean granted = grantResults[index] == 0;
            if (permission.equals("android.permission.ACCESS_FINE_LOCATION"))
            {
                GeolocationPermissions.Callback callback = client.f;
                if (callback != null)
                {
                    String origin = client.g;
                    if (origin != null)
                    {
                        // The geolocation callback is answered with the grant result and retain
                        // false, then f and g are cleared so it is answered only once.
                        if (granted)
                        {
                            callback.invoke(origin, true, false);
                        } else
                        {
                            callback.invoke(origin, false, false);
                        }
                        client.f = null;
                        client.g = null;
                    }
                }
            }
            if (permission.equals("android.permission.RECORD_AUDIO"))
            {
                if (granted)
                {
                    ArrayList resources = client.e;
                    if (resources != null)
                    {
                        resources.add("android.webkit.resource.AUDIO_CAPTURE");
                    }
                }
                // Set even when denied, so the pending request is still answered with whatever
                // resources were granted.
                answerRequest = true;
            }
            if (permission.equals("android.permission.CAMERA"))
            {
                if (granted)
                {
                    ArrayList resources = client.e;
                    if (resources != null)
                    {
                        resources.add("android.webkit.resource.VIDEO_CAPTURE");
                    }
                }
                answerRequest = true;
            }
            if (permission.equals("android.webkit.resource.PROTECTED_MEDIA_ID"))
            {
                if (granted)
                {
                    ArrayList resources = client.e;
                    if (resources != null)
                    {
                        resources.add("android.webkit.resource.PROTECTED_MEDIA_ID");
                    }
                }
                answerRequest = true;
            }
        }
        // The web PermissionRequest receives the collected resource list, possibly empty, and then
        // d and e are cleared; without a request or a list, nothing is granted.
        if (answerRequest)
        {
            PermissionRequest request = client.d;
            if (request != null)
            {
                ArrayList resources = client.e;
                if (resources != null)
                {
                    request.grant((String[])resources.toArray(new String[0]));
                    client.d = null;
                    client.e = null;
                }
            }
        }
        ArrayList pending = client.i;
        // When client.i still holds entries they go to client.a and false is returned; true means
        // none remain.
        if (!pending.isEmpty())
        {
            client.a(pending);
            return false;
        }
        return true;
    }

    @Override
    public Object k(l0.h_2 completer)
    {
        // Each kind hands the completer to one camera step and returns a fixed tag string naming
        // that step.
        switch (kind)
        {
        case 13:
        {
            t.l_2 cameraControl = (t.l_2)target;
            r2.y task = new r2.y(cameraControl, 2, completer);
            cameraControl.c.execute(task);
            return "updateSessionConfigAsync";
        }

        case 15:
        {
            t.E_2 aePreCapture = (t.E_2)target;
            aePreCapture.a.h.f(completer);
            aePreCapture.b.b = true;
            return "AePreCapture";
        }

        case 16:
            ((t.G_2)target).b.i.c();
            completer.b(null);
            return "invokePostCaptureFuture";

        case 17:
        {
            t.I_2 captureCallback = new t.I_2(0, completer);
            ((C.Q_2)target).b(captureCallback);
            return "submitStillCapture";
        }

        case 19:
            ((t.L_2)target).a = completer;
            return "waitFor3AResult";

        case 20:
        {
            t.j0_2 focusControl = (t.j0_2)target;
            r2.y task = new r2.y(focusControl, 9, completer);
            focusControl.b.execute(task);
            return "triggerAePrecapture";
        }

        // Other kinds store the completer in the listener's c and put the listener's string form
        // in the tag.
        default:
        {
            t.j listener = (t.j)target;
            listener.c = completer;
            return "RequestCompleteListener[" + listener + "]";
        }
        }
    }

    @Override
    public I6.z_2 apply(Object obj)
    {
        // Only Boolean.TRUE starts the wait; FALSE and null both return H.n_2.c.
        Boolean needsWait = (Boolean)obj;
        t.J_2 request = (t.J_2)target;
        if (Boolean.TRUE.equals(needsWait))
        {
            long timeoutNanos = request.g;
            C0_2 resultChecker = new C0_2(8);
            // The timeout in request.g is in nanoseconds, so 1,500,000,000 ns becomes 1500 ms,
            // which is passed to H.g_2 with request.c.
            long timeoutMillis = TimeUnit.NANOSECONDS.toMillis(timeoutNanos);
            t.L_2 resultWaiter = new t.L_2(resultChecker);
            t.l_2 cameraControl = request.d;
            cameraControl.p(resultWaiter);
            r2.y removeTask = new r2.y(cameraControl, 8, resultWaiter);
            l0.k_2 resultFuture = resultWaiter.b;
            // Detach the waiter once its result future completes.
            resultFuture.b.a(removeTask, cameraControl.c);
            return Y5.o_2.a(new H.g_2(resultFuture, request.c, timeoutMillis, 0));
        }
        return H.n_2.c;
    }
}
