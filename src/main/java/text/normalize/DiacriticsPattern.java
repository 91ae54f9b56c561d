/*
 * Static-only holder whose class initialization sets zero to 0 and runs one Pattern.compile call.
 */
package text.normalize;

import java.util.regex.Pattern;

public abstract class DiacriticsPattern {
    public static final int zero;

    // Compiles the combining-diacritics pattern when the class is loaded; the result is not kept.
    static {
        zero = 0;
        Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
    }
}
