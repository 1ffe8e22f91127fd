package com.priretec.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.SwingConstants;

/**
 * The set of routings for the text processing.
 *
 */
public class TextTools {
    /**
     * Any of these characters ends a date field in parseDate; a letter right after digits is also
     * rewritten to '-' there.
     */
    private static String divisors = ".,:- =/\\"; // divisors for check date

    /**
     * The index of the type - the word.
     */
    public static final int WORD = 0;

    /**
     * The index of the type - the symbol.
     */
    public static final int CHAR = 1;

    /**
     * <br>
     * Checks text and separates it into symbols and words calculating width. A
     * parameters: the whole string, the width to compare, fonts and the default
     * separator tokens.</br>
     * @param text the text that will be separated.
     * @param width the maximum possible width of a word.
     * @param fontMetrics the font metrics.
     * @return the list of text segments; the first segment corresponds to the
     *         words, the second, to the symbols.
     */
    public static TextSegment[] checkText(String text, int width,
            FontMetrics fontMetrics) {
        // A single space is the only word separator in this overload.
        return checkText(text, width, fontMetrics, " ");
    }

    /**
     * <br>
     * Checks text and separates it into symbols and words calculating width. A
     * parameters: the whole string, the width to compare, fonts and the default
     * separator tokens.</br>
     * @param text the text that will be separated.
     * @param columns the number of columns per line; if positive, it is used
     *            instead of the width.
     * @param width the maximum possible width of a word.
     * @param fontMetrics the font metrics.
     * @param tokens the tokens to separate a text into words.
     * @return the list of text segments; the first segment corresponds to the
     *         words, the second, to the symbols.
     */
    public static TextSegment[] formatText(String text,
                                           int columns,
                                           int width,
                                           FontMetrics fontMetrics,
                                           String tokens) {

        // Two modes: with columns > 0 breaks are counted in characters, otherwise in pixel widths
        // from fontMetrics. The word list breaks at the last separator before the limit, and the
        // character list breaks at the limit itself.
        char[] chars = text.toCharArray();

        TextSegment words = new TextSegment(chars);
        TextSegment chars2 = new TextSegment(chars);

        TextSegment currWord = words;
        TextSegment currChar = chars2;
        int wordLen = 0, charLen = 0, tmpLen = 0, wordCount = 0, charCount = 0;
        int lastWord = -1;

        int w;

        // main cycle of checking text
        for (int i = 0; i < chars.length; i++) {

            // lastWord is the latest separator position since the last word break; it is reset to
            // -1 after each break.
            int index = tokens.indexOf(chars[i]);
            if (index != -1)
                lastWord = i;

            // A line break closes both current segments and zeroes every counter, so the next line
            // is measured from scratch.
            if (chars[i] == '\n' || chars[i] == '\r') {
                currWord = currWord.setEnd(i);
                currChar = currChar.setEnd(i);
                charLen = 0;
                wordLen = 0;
                wordCount = 0;
                charCount = 0;
            } else {
                if (columns > 0) {
                    charCount++;
                    wordCount++;

                    // With columns = 10, the character break falls on the tenth character counted
                    // since the previous break.
                    if (charCount >= columns) {
                        if (currChar != null)
                            currChar = currChar.setEnd(i);
                        charCount = 0;
                    }
                    // If there is no separator since the last break, the word breaks at the limit.
                    // Otherwise it breaks at the separator, and the characters after it count
                    // toward the next line: limit at i = 9 with a separator at 6 leaves wordCount
                    // = 3.
                    if (wordCount == columns) {
                        if (lastWord < 0) {
                            currWord = currWord.setEnd(i);
                            wordCount = 0;
                        } else {
                            currWord = currWord.setEnd(lastWord);
                            wordCount = i - lastWord;
                        }
                        lastWord = -1;
                    }
                } else {
                    w = fontMetrics.charWidth(chars[i]);
                    wordLen += w;
                    charLen += w;

                    // tmpLen is the width up to and including the latest separator, so wordLen -
                    // tmpLen is what lies after it.
                    if (index != -1)
                        tmpLen = wordLen;

                    // With no separator, the word breaks before the current character, which opens
                    // the next segment with width w. Otherwise the width carried over is derived
                    // from the part past the separator.
                    if (wordLen >= width) {
                        if (lastWord < 0) {
                            currWord = currWord.setEnd(i - 1);
                            wordLen = w;
                        } else {
                            currWord = currWord.setEnd(lastWord);
                            wordLen -= tmpLen;
                        }
                        lastWord = -1;
                    }
                    // Character segments always break before the current character, whatever it
                    // is.
                    if (charLen >= width) {
                        currChar = currChar.setEnd(i - 1);
                        charLen = w;
                    }
                }
            }
        }

        return new TextSegment[] { words, chars2 };
    }

    /**
     * <br>
     * Checks text and separates it into symbols and words calculating width. A
     * parameters: the whole string, the width to compare, fonts and the default
     * separator tokens.</br>
     * @param text the text that will be separated.
     * @param viewWidth the maximum possible width of a word.
     * @param fontMetrics the font metrics.
     * @param tokens the tokens to separate a text into words.
     * @return the list of text segments; the first segment corresponds to the
     *         words, the second, to the symbols.
     */
    public static TextSegment[] checkText(String text, int viewWidth,
            FontMetrics fontMetrics, String tokens) {

        // Unlike formatText, segments here are chained with createNext, and each segment's index
        // is moved forward with setIndex.
        char[] chars = text.toCharArray(); // The source text

        // The new structures
        TextSegment words = new TextSegment(0, chars);
        TextSegment currWord = words;
        TextSegment chars2 = new TextSegment(0, chars);
        TextSegment currChar = chars2;

        int width = viewWidth, wordWidth = 0, charWidth = 0, wordCount = 0,
            wordIndex = 0;

        // main cycle of checking text
        for (int i = 0; i < chars.length; i++) {
            int w = fontMetrics.charWidth(chars[i]);
            wordWidth += w;
            charWidth += w;
            currChar.setIndex(i);

            // A character break happens on reaching the width or at a newline, but never on a
            // separator character. Width 50 with 48 used and w = 7 gives 55, so a new segment
            // starts at i with charWidth 7.
            if ((charWidth >= width || chars[i] == '\n')
                    && tokens.indexOf(chars[i]) < 0) {
                /* char is not a word token */
                charWidth = w;
                currChar = currChar.createNext(i);
            }

            boolean wordToken = tokens.indexOf(chars[i]) >= 0;
            // While under the width and not at a newline, each separator stores its index and the
            // width so far in currWord. wordCount counts the separators seen on this line.
            if (wordWidth < width && chars[i] != '\n') {
                if (wordToken) {
                    wordIndex = i;
                    currWord.setIndex(wordIndex);
                    currWord.setWidth(wordWidth);
                    wordCount++;
                }
            } else {
                // If the current character is not a separator, only the width after the last
                // separator is kept: 105 - 60 = 45. If it is a separator, the break is right here
                // and the new width is w.
                if (wordCount > 0) {
                    if (!wordToken)
                        wordWidth -= currWord.getWidth();
                    else {
                        wordWidth = w;
                        wordIndex = i;
                        currWord.setIndex(wordIndex);
                    }

                    currWord = currWord.createNext(wordIndex);
                    wordCount = 0;
                } else {
                    currWord.setWidth(wordWidth);
                    currWord.setIndex(i);
                    wordWidth = w;
                    currWord = currWord.createNext(i);
                }
            }
        }

        // Both chains are closed at the text end so their last segments cover the remaining
        // characters.
        currChar.setIndex(chars.length);
        currWord.setIndex(chars.length);
        return new TextSegment[] { words, chars2 };
    }

    /**
     * Returns the bounds of the text segment for the given font.
     * @param segment the segment.
     * @param fontMetrics the fonts.
     * @return the dimension.
     */
    public static Dimension segmentBounds(TextSegment segment,
            FontMetrics fontMetrics) {
        // w first holds the index from maxLengthIndex, then that segment's pixel width. Height is
        // one font line per segment: 3 segments at 15 px give 45.
        int w = segment.maxLengthIndex();
        int h = segment.count();
        w = fontMetrics.stringWidth(segment.getText(w));
        h = fontMetrics.getHeight() * h;

        return new Dimension(w, h);
    }

    /**
     * Returns the bounds of the given text for the given font.
     * @param s the text.
     * @param fontMetrics the fonts.
     * @return the dimension.
     */
    public static Dimension textBounds(String s, FontMetrics fontMetrics) {
        // A single line, so the height is one font line whatever the content.
        int w = fontMetrics.stringWidth(s);
        int h = fontMetrics.getHeight();

        return new Dimension(w, h);
    }

    /**
     * Replaces every combination "\n" with a line break.
     * @param s the source text.
     * @return the modified text.
     */
    public static String replaceEnter(String s) {
        int index = 0;
        StringBuffer sb = new StringBuffer();
        int current = 0;

        do {
            // This matches the two-character sequence backslash-n, not a real newline; current
            // skips both characters. The characters a, \, n, b become "a", newline, "b", and an
            // empty input gives "".
            index = s.indexOf("\\n", current);
            if (index >= 0) {
                sb.append(s.substring(current, index));
                sb.append('\n');
                current = index + 2;
            } else
                sb.append(s.substring(current));
        } while (index >= 0);

        return sb.toString();
    }

    /**
     * Converts the given string into the Date. The date string can contain a
     * separators such as "/\\." and missed significant characters.
     * @param date the string to parse.
     * @return the date.
     * @throws Exception - if the date is a incorrect format.
     */
    public static Date parseDate(String date) throws Exception {
        // The pattern grows in step with the digits, each taking d, M or y by field number n.
        // "1.2.2005" gives dString "01-02-2005" and pattern "dd-MM-yyyy".
        char[] c = new char[] { 'd', 'M', 'y' }; // correct date pattern
        // characters
        int n = 0; // number of currents chahracters of pattern (d, M или y)
        int len = 0; // length of number of chracters
        char cs;
        StringBuffer pattern = new StringBuffer();
        StringBuffer dString = new StringBuffer();

        // Starting as true means leading divisors are skipped without opening a field.
        boolean prevDivisor = true; // previous char was divisor
        boolean prevDigit = false; // last char was digit
        boolean curDigit;

        char[] datePattern = date.toCharArray();

        for (int i = 0; i < datePattern.length; i++) {
            cs = datePattern[i];
            if (divisors.indexOf(cs) != -1) {
                // Divisor
                if (!prevDivisor) {
                    // A one-digit field gets a leading zero inserted before its digit, and a
                    // matching letter in the pattern, so both strings stay aligned. A one-digit
                    // last field is not padded because padding happens only at a divisor.
                    if (len < 2 && prevDigit) {
                        dString.insert(dString.length() - 1, '0');
                        pattern.insert(pattern.length() - 1, c[n]);
                    } // if

                    n++;
                    if (n >= c.length)
                        break;

                    dString.append('-');
                    pattern.append('-');
                    prevDivisor = true;
                } // if
                len = 0;
            } else {
                curDigit = Character.isDigit(cs);
                // A letter right after digits is treated as a divisor,
                // so the current char is replaced with a divisor and rechecked
                if (!curDigit && prevDigit && !prevDivisor) {
                    datePattern[i] = '-';
                    i--;
                } else {
                    len++;
                    prevDigit = curDigit;
                    prevDivisor = false;

                    dString.append(cs);
                    pattern.append(c[n]);
                }
            } // if
        } // for

        SimpleDateFormat dateParser = new SimpleDateFormat(pattern.toString());
        // Non-lenient parsing makes out-of-range values such as day 32 or month 13 throw instead
        // of rolling over.
        dateParser.setLenient(false);

        return dateParser.parse(dString.toString());
    }

    /**
     * Prints the string with the given line alignment, specified by the given
     * coordinates and viewWidth.
     * @param gr the graphics.
     * @param text the text to print.
     * @param alignX the alignment of the text on the page (-1 - justified).
     * @param x a starting cordinate.
     * @param y a starting cordinate.
     * @param viewWidth the width of visible area.
     * @param fm the font metrics.
     */
    public static void paintTextLine(Graphics gr, String text, int alignX,
            int x, int y, int viewWidth, FontMetrics fm) {

        int w, dx, dw, n;
        int bw;
        w = fm.stringWidth(text);
        dx = viewWidth - w;

        // Justification applies only when alignX is -1 and the text is narrower than the view.
        if (alignX == -1 && dx > 0) {
            StringTokenizer st = new StringTokenizer(text, " ");

            bw = fm.charWidth(' ');
            dw = n = 0;

            /* Calculate word number */
            while (st.hasMoreTokens()) {
                // Each word is counted with one trailing space width.
                dw += fm.stringWidth(st.nextToken()) + bw;
                n++;
            }
            
            // No tokens means the text is empty or only spaces.
            if (n == 0) { // empty text
                gr.drawString(text, x, y);
                return;
            }

            // Leftover space is shared among the gaps. For viewWidth 200, words of 40, 50 and 30,
            // and a space of 5, dw is 135, leftover 65, 65 / 2 = 32, and each gap is 37.
            dw = viewWidth - dw;
            if (n > 1)
                dw /= n - 1;
            /* else: one word in the line */
            dw += bw;

            /* Draw justified text */
            st = new StringTokenizer(text, " ");
            String s = st.nextToken();
            gr.drawString(s, x, y);
            while (st.hasMoreTokens()) {
                x += dw + fm.stringWidth(s);
                s = st.nextToken();
                gr.drawString(s, x, y);
            }
        } else if (alignX == SwingConstants.RIGHT) {
            // The right edge here is viewWidth; x is not passed on.
            drawRightText(gr, fm, viewWidth, y, text);
        } else {
            // Text wider than the view starts at x. Any alignX other than LEFT or CENTER keeps the
            // full dx and so sits flush right.
            if (dx > 0) {
                if (alignX == SwingConstants.LEFT)
                    dx = 0;
                else if (alignX == SwingConstants.CENTER)
                    dx /= 2;
            } else
                dx = 0;
            gr.drawString(text, x + dx, y);
        }
    }

    /**
     * Prints the string right aligned to the given coordinate, character by
     * character from the end, skipping control characters.
     * @param gr the graphics.
     * @param fm the font metrics.
     * @param x starting coordinates.
     * @param y starting coordinates.
     * @param s a string to print.
     */
    public static void drawRightText(Graphics gr, FontMetrics fm, int x,
            int y, String s) {
        // Draws from the last character leftward, with x as the right edge. The test is on x
        // before the character's width is subtracted, so the last drawn character may start left
        // of zero. Skipped control characters take no width.
        char[] text = s.toCharArray();
        // A single one-character buffer is reused for every drawChars call.
        char[] c = new char[1];
        for (int i = text.length - 1; i >= 0; i--)
            if (!Character.isISOControl(text[i]) && x >= 0) {
                x -= fm.charWidth(text[i]);
                c[0] = text[i];
                gr.drawChars(c, 0, 1, x, y);
            }
    }

    /**
     * Converts float value specifying positioning into number: LEFT, CENTER,
     * RIGHT.
     * @param componentAlign the positioning.
     * @return the number
     */
    public static int getHTextAlign(float componentAlign) {
        // Exact float comparison against the Component constants; any other value falls back to
        // LEFT.
        if (componentAlign == Component.LEFT_ALIGNMENT)
            return SwingConstants.LEFT;
        else if (componentAlign == Component.CENTER_ALIGNMENT)
            return SwingConstants.CENTER;
        else if (componentAlign == Component.RIGHT_ALIGNMENT)
            return SwingConstants.RIGHT;
        else
            return SwingConstants.LEFT;
    }

    /**
     * Converts float value specifying positioning into number: TOP, CENTER,
     * BOTTOM.
     * @param componentAlign the positioning.
     * @return the number
     */
    public static int getVTextAlign(float componentAlign) {
        // Exact float comparison; values other than the three constants map to TOP.
        if (componentAlign == Component.TOP_ALIGNMENT)
            return SwingConstants.TOP;
        else if (componentAlign == Component.CENTER_ALIGNMENT)
            return SwingConstants.CENTER;
        else if (componentAlign == Component.BOTTOM_ALIGNMENT)
            return SwingConstants.BOTTOM;
        else
            return SwingConstants.TOP;
    }
}
