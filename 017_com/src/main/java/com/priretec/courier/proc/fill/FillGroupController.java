/*
 * Gives the setup table a fixed list holding only the customizable fills of a group. The list is
 * taken once, in the constructor, so fills added to the group later do not appear. A null group
 * yields zero rows and a null document type.
 */
package com.priretec.courier.proc.fill;

import com.priretec.courier.doc.DocType;

import java.util.ArrayList;

public class FillGroupController {

    private ArrayList cachedFillItems;
    private FillGroup fillGroup;

    public FillGroupController(FillGroup fillGroup) {
        this.fillGroup = fillGroup;
        cacheFillGroupItems(fillGroup);
    }

    private void cacheFillGroupItems(FillGroup fillGroup) {
        cachedFillItems = new ArrayList();
        if (fillGroup != null) {
            // Keeps the group's order, so row n here is the n-th customizable fill and not the
            // n-th fill of the group.
            for (int i = 0; i < fillGroup.getFillCount(); i++) {
                Fill nextFill = fillGroup.getFillAt(i);
                cacheFill(nextFill);
            }
        }
    }

    private void cacheFill(Fill nextFill) {
        if (nextFill.isCustomizable()) {
            cachedFillItems.add(nextFill);
        }
    }

    public DocType getDocType() {
        DocType result = null;
        if (fillGroup != null) {
            result = fillGroup.getDocType();
        }
        return result;
    }

    public int getFillCount() {
        return cachedFillItems.size();
    }

    public Fill getFillAt(int row) {
        // The range check runs only when assertions are enabled. Otherwise an index out of range
        // fails in ArrayList.get.
        assert row >= 0 && row < getFillCount();
        return (Fill)cachedFillItems.get(row);
    }

}
