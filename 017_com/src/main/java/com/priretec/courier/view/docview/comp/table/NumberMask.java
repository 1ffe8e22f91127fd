/*
 * Parses a mask string into integer length, fraction length, sign mode and flags for point,
 * leading zero, trailing zero and separators, and formats number strings to that shape.
 * formatNumber writes integer digits right to left into a scratch array, ending at a point slot.
 * It inserts the separator every threadLen digits when separators are both present in the mask and
 * enabled, then writes the fraction left to right and cuts out the used span. With showInput true,
 * as in format(s), leading and trailing zeros stay and the point appears only if typed. With
 * false, as in formatString, they are trimmed or padded according to the flags.
 */
package com.priretec.courier.view.docview.comp.table;

public class NumberMask implements IFormater {

    private static final int RESERVE = 4;

    public static final int MAXLEN = -1;
    public static final int NUMBER = 0;
    public static final int INT_PART = 1;
    public static final int FRACT_PART = 2;
    public static final int NOSIGN = 0;
    public static final int NEGATIVE_SIGN = 1;
    public static final int ALWAYS_SIGN = 2;

    public static final char THREAD_CHAR = '\'';
    public static final char POINT_CHAR = '.';


    public NumberMask(String maskStr) {
        mask = maskStr;
        updateMaskInfo();
    }

    public void enableThread(boolean b) {
        threadEnable = b;
    }

    public boolean isThreadEnable() {
        return threadEnable;
    }

    /**
     * NUMBER counts the digits plus the point. Any other part value, such as MAXLEN, also counts
     * the sign, the zero flags and intLen/3+1 separator slots when separators are present and
     * enabled: "-'10#.2#" with separators enabled gives 10+2+1+1+4=18.
     */
    public int getLength(int part) {
        switch (part) {
            case NUMBER:
                return intLen + fractLen + (withPoint ? 1 : 0);
            case INT_PART:
                return intLen;
            case FRACT_PART:
                return fractLen;
            default:
                return intLen + fractLen +
                        (signType == 0 ? 0 : 1) +
                        (withPoint ? 1 : 0) +
                        (withZeroAfter ? 1 : 0) +
                        (withZeroBefore ? 1 : 0) +
                        ((!threadEnable || !withThread) ? 0 : (intLen / 3 + 1));
        }
    }

    public int withSign() {
        return signType;
    }

    public boolean withThread() {
        return withThread;
    }

    public boolean withPoint() {
        return withPoint;
    }

    public boolean withZeroAfter() {
        return withZeroAfter;
    }

    public boolean withZeroBefore() {
        return withZeroBefore;
    }


    public char getThreadChar() {
        return threadChar;
    }

    public void setThreadChar(char c) {
        threadChar = c;
    }

    public char getPointChar() {
        return pointChar;
    }

    public void setPointChar(char c) {
        pointChar = c;
    }


    /**
     * Produces a mask that updateMaskInfo reads back to the same lengths and flags, apart from
     * separators, e.g. "-010#.2#0".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (signType == NEGATIVE_SIGN) sb.append('-');
        else if (signType == ALWAYS_SIGN) sb.append('+');
        if (withZeroBefore) sb.append('0');
        sb.append(intLen);
        sb.append('#');
        if (withPoint) {
            sb.append('.');
            sb.append(fractLen);
            sb.append('#');
            if (withZeroAfter) sb.append('0');
        }
        return sb.toString();
    }

    public String formatString(String s) {
        return format(s, false);
    }

    public String format(String s) {
        return format(s, true);
    }


    /**
     * Any exception while formatting yields "0".
     */
    public String format(String s, boolean showInput) {
        try {
            return formatNumber(s, showInput);
        } catch (Exception ef) {
            return "0";
        }
    }


    /**
     * Example with mask "5#.2#" and showInput false: "12.50" becomes "12.5" because the end is cut
     * after the last non-zero fraction digit, and ".5" becomes "0.5". A null or blank input gives
     * an empty string.
     */
    public String formatNumber(String numStr, boolean showInput) {
        if (numStr == null || numStr.trim().length() == 0) return "";

        // pointPos and len size the array for the mask's integer and fraction widths plus
        // separators and RESERVE slack; shift then widens it for inputs longer than the mask.
        int pointPos = 1 + intLen + ((!threadEnable || !withThread) ? 0 : (intLen / 3 + 1)) + RESERVE;
        int len = pointPos + fractLen + 1;
        char[] numArr = numStr.toCharArray();
        // Extra slots on the left for integer digits and separators beyond intLen.
        int shift = numArr.length + numArr.length / threadLen + 1;
        char[] formatArr = new char[len * 2 + shift];
        pointPos += shift;

        int startIndex = 0;
        int endIndex = 0;
        int signIndex = -1;
        int signPos = RESERVE + shift;

        // The decimal position is the first pointChar, else '.', else ','. Without one, the whole
        // string is integer part and findPoint records that none was typed.
        int pointIndex = numStr.indexOf(pointChar);
        if (pointIndex < 0) pointIndex = numStr.indexOf('.');
        if (pointIndex < 0) pointIndex = numStr.indexOf(',');
        boolean findPoint = pointIndex >= 0;
        if (pointIndex < 0) pointIndex = numArr.length;
        endIndex = pointPos;

        // Skips leading non-digits up to the first digit and keeps the last '+' or '-' seen among
        // them as the sign.
        for (startIndex = 0; startIndex < numArr.length; startIndex++) {
            if (!Character.isDigit(numArr[startIndex])) {
                if (numArr[startIndex] == '-' || numArr[startIndex] == '+')
                    signIndex = startIndex;
                continue;
            }
            break;
        }


        int index = pointPos - 1;
        int threadCount = 0;
        int noZeroCount = 0;
        int noZero = index;

        // Walks integer digits leftwards from the point. noZero tracks the slot of the leftmost
        // non-zero digit so leading zeros can be dropped later, e.g. "0012" with mask "5#" formats
        // as "12".
        for (int i = pointIndex - 1; i >= startIndex; i--) {
            if (Character.isDigit(numArr[i])) {
                formatArr[index] = numArr[i];
                if (numArr[i] != '0') {
                    noZero = index;
                    noZeroCount = threadCount;
                }
                threadCount++;
                if (threadCount == threadLen && withThread && threadEnable) {
                    threadCount = 0;
                    --index;
                    if (index == signIndex) break;
                    formatArr[index] = threadChar;
                }
                --index;
                if (index == signIndex) break;
            }
        }
        // When separators are on and the last group was full, a separator sits left of the first
        // digit. Stepping onto it lets the sign write overwrite it, so "123" never shows a leading
        // separator.
        if (threadEnable && withThread && threadCount == 0 && index != pointPos - 1) index++;
        int oldp=index;
        // In input mode leading zeros stay. Otherwise, without separators, index moves to just
        // left of the first non-zero digit.
        if (showInput) noZeroCount = threadCount;
        else if (!withThread || !threadEnable) index = noZero - 1;

        if ((withZeroBefore || !threadEnable)  &&  !showInput) {
            if (threadEnable && withThread) {
                int nn = pointPos - index -1;
                if (nn < 3) noZeroCount = nn-1;
                if (noZeroCount != 0 || nn < 3)
                    for (; noZeroCount<2 && index > signPos; index--, noZeroCount++) formatArr[index] = '0';
            } else
            if (!threadEnable) {
            // This holds only when no integer digit was written, so a value like ".5" gets a
            // single 0 before the point.
            if (noZero==oldp) formatArr[index+1]='0';

            } else   //without thread
            for (; index > signPos; index--) formatArr[index] = '0';

        }

        char sign = '+';
        if (signIndex != -1) sign = numArr[signIndex];
        // The sign is always written at index. index moves left past it only for '-' with a signed
        // mask, or for '+' under ALWAYS_SIGN outside input mode; otherwise startIndex skips it and
        // no sign shows.
        formatArr[index] = sign;
        if (signType != NOSIGN)
            if (sign == '-') index--;
            else if (signType == ALWAYS_SIGN &&  !showInput)
                 index--;
        startIndex = index + 1;
 if (withPoint) {


     // The point is written when formatting for display, or in input mode only if the user typed
     // one.
     if (!showInput || findPoint) {
      formatArr[endIndex++] = pointChar;
    }
   noZero =endIndex;


  len=endIndex+fractLen;
  if (pointIndex >= 0)
   for (int i=pointIndex; i< numArr.length; i++) {
    if (!Character.isDigit(numArr[i])) continue;
    if (endIndex >= formatArr.length) break;
    formatArr[endIndex++] = numArr[i];
    if (numArr[i] != '0') noZero = endIndex;
   }
  // Trailing zeros are padded up to fractLen when the mask ends in 0; otherwise display mode cuts
  // the text after the last non-zero fraction digit.
  if (withZeroAfter && !showInput) {
      for (; endIndex < len; endIndex++) formatArr[endIndex] = '0';
  } else if (!showInput) {
      endIndex=noZero;
  }
 }

  //nothing to show
  if (endIndex - startIndex <= 0 || startIndex < 0) return " ";

  //return not empty string
  return new String(formatArr, startIndex, endIndex-startIndex);
   }

    /**
     * Reads the mask left to right. A leading '+' or '-' sets the sign mode, the quote character
     * turns on separators and '.' closes the integer count. Each 'i', 'I' or '#' adds one
     * position, and a run of digits adds its value. The loop increment skips the character right
     * after a digit run, so "10#" counts 10, not 11. A '0' that starts a run is not counted: at
     * index 0 or 1 it sets zero-before, and as the last character after a point it sets
     * zero-after. The mask needs at least one character, since str[0] is read.
     */
    private void updateMaskInfo() {
        char[] str = mask.toCharArray();
        int len = 0;

        int i = 1;

        boolean count = false;

        if (str[0] == '+') signType = ALWAYS_SIGN;
        else if (str[0] == '-') signType = NEGATIVE_SIGN;
        else i = 0;
        for (; i < str.length; i++) {
            if (str[i] == '0') {
                // Separator and point are recognised by the constants here, not by the settable
                // threadChar and pointChar.
                if (i + 1 == str.length && withPoint) {
                    withZeroAfter = true;
                }
                if (i < 2) {
                    withZeroBefore = true;
                }
            } else if (Character.isDigit(str[i])) {
                int l = getLastDigit(str, i);
                String s = new String(str, i, l - i);
                len += Integer.parseInt(new String(str, i, l - i));
                i = l;
                count = false;

            } else if (str[i] == THREAD_CHAR) withThread = true;
            else if (str[i] == POINT_CHAR) {
                withPoint = true;
                if (len > 0) intLen = len;
                len = 0;
            } else if (str[i] == 'i' || str[i] == 'I' || str[i] == '#') {
                if (!count) len++;
                else count = false;
            }
        }
        if (len != 0)
            if (withPoint) fractLen = len;
            else intLen = len;
    }

    private int getLastDigit(char[] str, int start) {
        for (int i = start; i < str.length; i++) {
            if (Character.isDigit(str[i])) continue;
            return i;
        }
        return str.length;
    }

    private String mask = null;
    private int intLen = 0;
    private int fractLen = 0;
    /**
     * Digits per separator group in formatNumber.
     */
    private int threadLen=3;
    private int signType=0;
    private boolean withPoint = false;
    private boolean withZeroBefore =false;
    private boolean withZeroAfter=false;
    private boolean withThread=false;

    /**
     * Separators are inserted only when this and withThread are both true, and it starts false.
     */
    private boolean threadEnable=false;
    private char threadChar=THREAD_CHAR;
    private char pointChar=POINT_CHAR;
}
