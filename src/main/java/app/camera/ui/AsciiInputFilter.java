/*
 * Keeps only the characters the given encoder can encode, so an edit field using it drops the rest
 * as text is typed or set. If the incoming text is styled (a Spanned), its spans are copied onto
 * the kept text; plain input comes back as a plain StringBuilder.
 */
package app.camera.ui;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.nio.charset.CharsetEncoder;

public class AsciiInputFilter implements InputFilter {
    /**
     * Decides which characters pass; ContactFragment builds each one from the US-ASCII charset.
     */
    public CharsetEncoder encoder;

    public AsciiInputFilter(CharsetEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Holds the kept characters in their original order; if none pass, the inserted text
        // becomes empty.
        StringBuilder sbr = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (encoder.canEncode(c)) {
                sbr.append(c);
            }
        }

        // keep the spans of styled input
        if (source instanceof Spanned) {
            SpannableString sp = new SpannableString(sbr);
            // Spans are copied from the start of the source range for as many characters as were
            // kept.
            TextUtils.copySpansFrom((Spanned) source, start, start + sbr.length(), null, sp, 0);
            return sp;
        }
        return sbr;
    }
}
