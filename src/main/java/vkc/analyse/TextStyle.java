/*
 * Holds the style of a text run from PDF extraction: position, height, a word-break count and a
 * packed style code. Font size is clamped to 1–64 and ORed with bold, italic and underline flag
 * bits. Equality of two styles depends only on that code.
 */
package vkc.analyse;

import java.text.BreakIterator;
import java.util.Locale;

import vkc.converter.TdfElement;

/**
 * Ist das Stylemodel für das PDF Extraktionsformat
 */
public final class TextStyle extends TdfElement {

    public int x;

    public int y;

    public int height;

    public int fontSize;

    int count = 0;

    public int style;

    public TextStyle(int fontSize, boolean bold, boolean italic, boolean underlined, String text,
            boolean newLine, boolean separated) {
        super(text, 0, newLine, separated);
        this.fontSize = fontSize;
        init(this, bold, italic, underlined, text);
    }

    public TextStyle(int fontSize, boolean bold, boolean italic, boolean underlined, String text,
            int x, int y, int height, boolean newLine, boolean separated) {
        super(text, 0, newLine, separated);
        this.x = x;
        this.y = y;
        this.height = height;
        this.fontSize = fontSize;
        init(this, bold, italic, underlined, text);
    }

    private static void init(TextStyle style, boolean bold, boolean italic, boolean underlined,
            String text) {
        // count the words with a WordIterator
        BreakIterator wb = BreakIterator.getWordInstance(Locale.ENGLISH);
        wb.setText(text);
        // Counts the segments between word boundaries, including spaces and punctuation. "Hello
        // world" gives boundaries 5, 6 and 11, so count is 3, and empty text gives 0.
        int count = 0;
        int end = wb.next();
        for (; end != BreakIterator.DONE; end = wb.next()) {
            count++;
        }
        style.count = count;
        // Schriftgrößen auf den Bereich 1 bis 64 begrenzen
        if (style.fontSize > 64) {
            style.fontSize = 64;
        }
        if (style.fontSize < 1) {
            style.fontSize = 1;
        }
        if (bold) {
            style.style |= 64;
        }
        if (italic) {
            style.style |= 128;
        }
        if (underlined) {
            style.style |= 256;
        }
        // Example: size 12, bold and underlined gives 64|256|12 = 332.
        style.style |= style.fontSize;
    }

    /**
     * Compares only the packed style, ignoring position, height and text.
     */
    public boolean equals(TextStyle test) {
        if (this.style == test.style) {
            return true;
        }
        return false;
    }

    public int getWeight() {
        return weight;
    }

    public int length() {
        return count;
    }
}
