/*
 * Holds one DocComparator, set at construction and returned as is; a null comparator is kept and
 * returned as null.
 */
package com.priretec.courier.filterui.editor.components;

import com.priretec.courier.filter.DocComparator;

public class DocCmpItem {
    private DocComparator cmp = null;

	public DocCmpItem(DocComparator cmp) {
		this.cmp = cmp;
	}
	public DocComparator getComparator() {
		return cmp;
	}
}
