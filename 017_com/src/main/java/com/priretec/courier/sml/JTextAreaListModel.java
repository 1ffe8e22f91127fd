/*
 * Supplies chat elements to the list from a synchronized ArrayList. Elements are only appended,
 * and each append fires added and changed events for its index so the view shows it.
 */
package com.priretec.courier.sml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

final class JTextAreaListModel extends AbstractListModel {

    private final List delegateData = Collections.synchronizedList(new ArrayList());

    public synchronized Collection getDataCopy() {
        // Returns a read-only view, not a copy, so messages added later are visible through it.
        return Collections.unmodifiableCollection(this.delegateData);
    }

    public JTextAreaListModel() {
        super();
    }

    /**
     * @param delegateData
     */
    public JTextAreaListModel(List delegateData) {
        super();
        synchronized (this.delegateData) {
            this.delegateData.clear();
        }
        addAll(delegateData);
    }

    /**
     * @param elem
     */
    public synchronized void add(JTextAreaListElement elem) {
        this.delegateData.add(elem);
        // The new element is last, so appending to a list of 4 fires events for index 4 alone.
        int index = this.delegateData.size() - 1;
        this.fireIntervalAdded(this, index, index);
        this.fireContentsChanged(this, index, index);
    }

    /**
     * @param list
     */
    private synchronized void addAll(List list) {
        this.delegateData.addAll(list);
        this.fireIntervalAdded(this, 0, this.delegateData.size());
        this.fireContentsChanged(this, 0, this.delegateData.size());
    }

    /* (non-Javadoc)
     * @see javax.swing.ListModel#getElementAt(int)
     */
    public synchronized Object getElementAt(int index) {
        // A negative index reads element 0; on an empty model get still throws
        // IndexOutOfBoundsException.
        if (index < 0) {
            index = 0;
        }
        return this.delegateData.get(index);
    }

    /* (non-Javadoc)
     * @see javax.swing.ListModel#getSize()
     */
    public synchronized int getSize() {
        return this.delegateData.size();
    }

    public synchronized boolean isEmpty() {
        return (0 == this.delegateData.size());
    }

}
