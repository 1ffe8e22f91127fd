/*
 * Checks whether inserting text into a numeric string keeps it within the shape a NumberMask
 * allows. The mask is turned into up to four MapFilter stages in order: a sign stage if the mask
 * has one, integer digits, then point and fraction digits when the mask has a point. checkString
 * walks the characters through those stages and moves to the next stage when the current one
 * refuses a character or has used up its length.
 */
package com.priretec.courier.view.docview.comp.table;

import javax.swing.text.Document;

public class NumberFilter implements Filter {
    NumberMask mask = null;

    public NumberFilter(NumberMask mi) {
        mask = mi;
        createMask();
    }

    public void update(Document doc) {
    }

    /**
     * Characters are visited in the order the result would read: source before offs, then the
     * added text, then the rest of the source. offs is set to -1 after the first switch so the
     * switch fires once, and offs 0 starts straight in the added text. Reaching an empty stage
     * slot rejects, so with a single digit stage of length 3 a fourth digit returns false. A null
     * or empty addition is always accepted.
     */
    public boolean checkString(String _src, int offs, String _add) {
        if (_add == null || _add.equals("")) return true;
        char[] src = _src.toCharArray();
        char[] add = _add.toCharArray();

        char[] arr = src;

        int pos = 0;
        int oldPos = -1;

        int filterNo = 0;
        int len = filterMask[filterNo].getLength();
        boolean isLastArray = false;

        // check the source up to offs, then the added text, then the rest of the source
        while (true) {
            if ((pos != arr.length) && (pos != offs)) {
                if (filterMask[filterNo].checkChar(arr[pos]) && len > 0) {
                    len--;
                    pos++;
                    continue;
                }

                filterNo++;

                if (filterNo == filterMask.length) return false;
                if (filterMask[filterNo] == null) return false;
                len = filterMask[filterNo].getLength();
                continue;
            }

            if (isLastArray) return true;

            offs = -1;

            if (oldPos < 0) {
                arr = add;
                oldPos = pos;
                pos = 0;
            } else {
                arr = src;
                pos = oldPos;
                isLastArray = true;
            }
        }
    }


    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < filterMask.length; i++) {
            sb.append("\n\t");
            sb.append(i);
            sb.append(" : ");
            if (filterMask[i] == null)
                sb.append("null");
            else
                sb.append(filterMask[i].toString());
        }
        return sb.toString();
    }


    /**
     * Stages are packed from slot 0 and the unused slots are nulled; a null slot ends the walk in
     * checkString.
     */
    private void createMask() {
        int n = 0;
        if (mask.withSign() != 0)
            filterMask[n++] = new SignFilter();
        filterMask[n++] = new DigitFilter(mask.getLength(NumberMask.INT_PART));
        if (mask.withPoint()) {
            char[] ptc = new char[]{mask.getPointChar()};
            filterMask[n++] = new PointFilter();
            filterMask[n++] = new DigitFilter(mask.getLength(NumberMask.FRACT_PART));
        }

        for (; n < filterMask.length; n++) filterMask[n] = null;
    }

    MapFilter[] filterMask = new MapFilter[4];
}
