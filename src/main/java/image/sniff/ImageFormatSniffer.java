/*
 * Wraps a C_2 built for the chosen MIME type and forwards every n_2 call to it, adding only its
 * own header check in g. The constructor picks the MIME type from kind, with 0 and any unknown
 * kind both getting AVIF. Every later method reaches the same format field whatever kind is, so
 * the branches in a, f, h and i behave identically. g compares two four-byte words read through
 * the shared buffer and accepts the input only when both match.
 */
package image.sniff;

import G1.C_2;
import G1.j;
import G1.n_2;
import G1.o_2;
import G1.r_2;

import b1.p_2;

// Image extractor for AVIF (kind 0), HEIF (kind 1) or WebP (kind 2); reading is delegated to a single-sample extractor.
public final class ImageFormatSniffer implements n_2 {
    public final int kind;
    /**
     * Scratch buffer reused by every g call: D(4) is called before each read, the read fills its
     * array a, and w() gives the number that is compared.
     */
    public final p_2 buffer;
    /**
     * Delegate that receives output, input, seeks and the read loop; it is built with -1, -1 and
     * the MIME type picked by kind.
     */
    public final C_2 format;

    public ImageFormatSniffer(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.buffer = new p_2(4);
                this.format = new C_2(-1, -1, "image/heif");
                return;
            case 2:
                this.buffer = new p_2(4);
                this.format = new C_2(-1, -1, "image/webp");
                return;
            default:
                this.buffer = new p_2(4);
                this.format = new C_2(-1, -1, "image/avif");
                return;
        }
    }

    /**
     * Does nothing for any kind; the delegate's own a() is not called from here.
     */
    @Override
    public void a() {
        switch (kind) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }

    @Override
    public void f(G1.p_2 output) {
        switch (kind) {
            case 0:
                this.format.f(output);
                return;
            case 1:
                this.format.f(output);
                return;
            default:
                this.format.f(output);
                return;
        }
    }

    @Override
    public boolean g(o_2 input) {
        switch (kind) {
            case 0:
                // 'ftyp' box followed by the 'avif' brand
                boolean avifMatch = false;
                ((j) input).c(4, false);
                // The AVIF and HEIF checks call c(4, false) before their first read, while the
                // WebP check calls it only after its first word matches.
                p_2 avifBuffer = this.buffer;
                avifBuffer.D(4);
                j avifInput = (j) input;
                avifInput.d(avifBuffer.a, 0, 4, false);
                // Both words must match in order; a mismatch on the first returns false without
                // the second read.
                if (avifBuffer.w() == 1718909296) {
                    avifBuffer.D(4);
                    avifInput.d(avifBuffer.a, 0, 4, false);
                    if (avifBuffer.w() == 1635150182) {
                        avifMatch = true;
                    }
                }
                return avifMatch;
            case 1:
                // 'ftyp' box followed by the 'heic' brand
                boolean heifMatch = false;
                ((j) input).c(4, false);
                // Same steps as the AVIF branch; only the expected second word differs.
                p_2 heifBuffer = this.buffer;
                heifBuffer.D(4);
                j heifInput = (j) input;
                heifInput.d(heifBuffer.a, 0, 4, false);
                if (heifBuffer.w() == 1718909296) {
                    heifBuffer.D(4);
                    heifInput.d(heifBuffer.a, 0, 4, false);
                    if (heifBuffer.w() == 1751476579) {
                        heifMatch = true;
                    }
                }
                return heifMatch;
            default:
                // 'RIFF' header followed by 'WEBP'
                p_2 webpBuffer = this.buffer;
                webpBuffer.D(4);
                boolean webpMatch = false;
                ((j) input).d(webpBuffer.a, 0, 4, false);
                // A first word that does not match returns false without calling c or reading
                // again.
                if (webpBuffer.w() == 1380533830) {
                    ((j) input).c(4, false);
                    webpBuffer.D(4);
                    ((j) input).d(webpBuffer.a, 0, 4, false);
                    if (webpBuffer.w() == 1464156752) {
                        webpMatch = true;
                    }
                }
                return webpMatch;
        }
    }

    @Override
    public int h(o_2 input, r_2 position) {
        // Each kind hands input and position to the delegate and returns its result code
        // unchanged.
        switch (kind) {
            case 0:
                return this.format.h(input, position);
            case 1:
                return this.format.h(input, position);
            default:
                return this.format.h(input, position);
        }
    }

    @Override
    public void i(long position, long timeUs) {
        switch (kind) {
            case 0:
                this.format.i(position, timeUs);
                return;
            case 1:
                this.format.i(position, timeUs);
                return;
            default:
                this.format.i(position, timeUs);
                return;
        }
    }
}
