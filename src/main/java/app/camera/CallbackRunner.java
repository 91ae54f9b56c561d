/*
 * Runnable that passes its capture request to the request processor when run; both branches make
 * the same call, so kind does not change behaviour.
 */
package app.camera;

public final class CallbackRunner implements Runnable {
    public final int kind;
    public final RequestProcessor target;
    public final CaptureRequest argument;

    public CallbackRunner(RequestProcessor processor, CaptureRequest request, int kind) {
        this.kind = kind;
        this.target = processor;
        this.argument = request;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.process(this.argument);
                break;
            default:
                this.target.process(this.argument);
                break;
        }
    }
}
