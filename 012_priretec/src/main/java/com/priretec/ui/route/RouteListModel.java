/*
 * Backs a Swing list with an ArrayList and reports every change to the list's listeners through
 * AbstractListModel events. setList replaces the contents with a sorted copy, while add appends
 * new items at the end. The order therefore stays sorted only until the next add. add skips items
 * that are already present, but setList does not remove duplicates.
 */
package com.priretec.ui.route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * This class is list model concrete instance for RouteList
 * <!--  @stereotype [UI]  -->
 */
public class RouteListModel extends AbstractListModel
{
    private List delegate = new ArrayList();

    public RouteListModel()
    {
    }

    public RouteListModel(Collection _coll)
    {
        setList(_coll);
    }

    public void setList(Collection newList)
    {
        delegate.clear();

        // Arrays.sort uses natural order, so the elements must be mutually comparable, e.g.
        // "b","a","c" become "a","b","c"; otherwise it throws after the old contents were already
        // cleared.
        Object[] arr = newList.toArray();
        Arrays.sort(arr);
        newList = Arrays.asList(arr);

        Iterator it = newList.iterator();
        while (it.hasNext())
            delegate.add(it.next());

        fireContentsChanged(this, 0, delegate.size());
    }

    public void add(Object o)
    {
        // Duplicates are judged by equals; a new item goes to the end, not its sorted place.
        if (!delegate.contains(o))
        {
            delegate.add(o);
            fireIntervalAdded(this, delegate.indexOf(o), delegate.indexOf(o));
        }
    }

    public void remove(Object o)
    {
        int index = delegate.indexOf(o);
        delegate.remove(o);
        fireIntervalRemoved(this, index, index);
    }

    public void remove(Collection c)
    {
        // The loop walks backwards so that removing index i does not shift indexes still to be
        // visited; each removed element fires its own event, e.g. indexes 4 then 1.
        for (int i = delegate.size() - 1; i >= 0; i--)
        {
            if (c.contains(delegate.get(i)))
            {
                delegate.remove(i);
                fireIntervalRemoved(this, i, i);
            }
        }
    }

    public void removeAll()
    {
        int size = delegate.size();
        delegate.clear();
        fireContentsChanged(this, 0, size);
    }

    public List getElements()
    {
        // Returns the backing list itself, so changes made through it reach the view without any
        // event being fired.
        return delegate;
    }

    public int getSize()
    {
        return delegate.size();
    }

    public Object getElementAt(int index)
    {
        // An index at or past the end yields null instead of an exception.
        if (index>=delegate.size())
            return null;
        else
            return delegate.get(index);
    }
}
