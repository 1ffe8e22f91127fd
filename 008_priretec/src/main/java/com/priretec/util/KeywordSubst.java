package com.priretec.util;

import java.util.Map;

/**
 * Keyword substitutor
 *
 * Answer "kukareku" for "ku${ku}ku" text if variable ku has "kare" value.
 */
public class KeywordSubst {

    private Map keywords;
    private String start, end;
    private int startLen, endLen;

    public KeywordSubst (Map _keywords) {
        this (_keywords, "${", "}");
    }

    public KeywordSubst (Map _keywords, String _start, String _end) {
        keywords = _keywords;
        start = _start;
        end = _end;
        startLen = start.length ();
        endLen = end.length ();
    }

    /**
     * Finds all keywords in text and replaces them with values
     *
     * @param str text
     * @return rezult text with values
     */
    public String resolve (String str) {
        // A single pass: values that contain keywords are not expanded again.
        return resolve (str, 1);
    }

    /**
     * Finds all keywords in text and replaces them with values
     *
     * @param str       text
     * @param countStep maximum count to substitute keywords with keywords. -1 if no limits.
     * @return rezult text with values
     */
    public String resolve (String str, int countStep) {
        // Passes repeat while the last pass substituted something and the limit is not reached.
        // step counts substitutions across all passes, so countStep 3 allows further passes until
        // 3 values in total have been inserted.
        StringBuffer result = new StringBuffer (str);
        int step = 0;
        for (boolean change = false; ; change = false) {
            int prevIndex = 0;
            char[] buf = result.toString ().toCharArray ();
            str = new String (result);
            result.setLength (0);
            int index, keywordEnd;
            while ((index = str.indexOf (start, prevIndex)) >= 0) {
                if (prevIndex < index) {
                    result.append (buf, prevIndex, index - prevIndex);
                }
                int keywordStart = index + startLen;
                keywordEnd = str.indexOf (end, keywordStart);
                if (keywordEnd < 0) {
                    prevIndex = index;
                    break;
                }
                String keyword = new String (buf, keywordStart, keywordEnd - keywordStart);
                // Values are appended through their toString(); a null value means "unknown
                // keyword".
                Object value = keywords.get (keyword);
                if (value != null) {
                    result.append (value);
                    if (countStep < 0 || countStep > ++step) {
                    	change = true;
                    }
                }
                else {
                    // An unknown keyword is kept verbatim, delimiters included.
                    result.append (buf, index, keywordEnd + endLen - index);
                }
                prevIndex = keywordEnd + endLen;
            }
            if (prevIndex < buf.length) {
                result.append (buf, prevIndex, buf.length - prevIndex);
            }
            if (! change)
            	break;
        }
        return result.toString ();
    }

}
