/*
 * Places each component at a fixed offset inside its container, like absolute positioning, while
 * still reporting container sizes to Swing. Two parallel vectors hold each registered component
 * and its rectangle at the same index, and the add and remove methods keep them in step. The size
 * queries and layoutContainer walk both vectors together. Wherever a stored rectangle has zero
 * width or height, they use the component's own minimum or preferred size instead, and they shift
 * everything by the container's insets.
 */
package com.priretec.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * * Layout - это менеджер размещения для компонентов
 * компонента используется при добавлении контрола в контейнер,
 * например
 *      JPanel panel = new JPanel( new XYLayout() );
 *      panel.add( new JLabel("left top!"), new Point(0, 0) );
 *      panel.add( new JLabel("center"), new Rectangle(100, 100, 50,30) );
 **/
public class XYLayout implements LayoutManager2
{
    /**
     * Registered components, in the order they were added; the rectangle at index i of elemPlace
     * belongs to the component at index i here.
     */
    protected Vector elem;
    /**
     * Stored rectangles, measured from the inner corner left by the container's insets.
     */
    protected Vector elemPlace;

    public XYLayout()
    {
        elem = new Vector();
        elemPlace = new Vector();
    }

    /**
     * Добавляется для конкретного компонента
     **/
    public void addLayoutComponent(Component comp, Object constraints)
    {
        // Changes are made under the AWT tree lock, the same lock that the size and layout methods
        // take.
        synchronized (comp.getTreeLock())
        {
            // Only Point and Rectangle constraints are accepted; anything else, null included,
            // throws and registers nothing. A component added twice gets two entries.
            if (constraints!=null &&
                (constraints instanceof Point || constraints instanceof Rectangle))
            {
                elem.addElement(comp);
                if (constraints instanceof Point)
                    elemPlace.addElement( new Rectangle((Point)constraints) );
                else
                    elemPlace.addElement( constraints );
            }
            else throw new IllegalArgumentException("cannot add to layout: wrong constraint");
        }
    }

    public void addLayoutComponent(String name, Component comp)
    {
        // String constraints are never accepted, so adding a component by name fails.
        throw new IllegalArgumentException("cannot add to layout: wrong constraint");
    }

    /**
     * Удаляется для конкретного компонента
     **/
    public void removeLayoutComponent(Component comp)
    {
        synchronized (comp.getTreeLock())
        {
            // indexOf finds only the first entry of a component added twice; removing the same
            // index from both vectors keeps them aligned, and unknown components are ignored.
            int i = elem.indexOf(comp);
            if (i==-1) return;
            elem.remove(i);
            elemPlace.remove(i);
        }
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        Dimension dim;
        synchronized (parent.getTreeLock())
        {
            dim = new Dimension(0, 0);
            int n = elem.size();
            for (int i=0; i<n; i++)
            {
                Component c = (Component)elem.elementAt(i);
                Rectangle r = (Rectangle)elemPlace.elementAt(i);
                Dimension d = r.getSize();
                // A zero width or height falls back to the component's minimum size, so a Point
                // constraint contributes that size.
                if (d.width==0 || d.height==0)
                    d = c.getMinimumSize();
                // Each component contributes its right and bottom edge, e.g.
                // Rectangle(100,100,50,30) gives 150 by 130; with insets of 5 on every side the
                // result is 160 by 140.
                dim.width = Math.max(dim.width, d.width+r.x);
                dim.height = Math.max(dim.height, d.height+r.y);
            }
            Insets insets = parent.getInsets();
            dim.width += insets.left + insets.right;
            dim.height += insets.top + insets.bottom;
        }
        return dim;
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        Dimension dim;
        synchronized (parent.getTreeLock())
        {
            dim = new Dimension(0, 0);
            int n = elem.size();
            for (int i=0; i<n; i++)
            {
                Component c = (Component)elem.elementAt(i);
                Rectangle r = (Rectangle)elemPlace.elementAt(i);
                Dimension d = r.getSize();
                // Same calculation as minimumLayoutSize, but with preferred sizes; layoutContainer
                // uses preferred sizes too, so this matches what is actually drawn.
                if (d.width==0 || d.height==0)
                    d = c.getPreferredSize();
                dim.width = Math.max(dim.width, d.width+r.x);
                dim.height = Math.max(dim.height, d.height+r.y);
            }
            Insets insets = parent.getInsets();
            dim.width += insets.left + insets.right;
            dim.height += insets.top + insets.bottom;
        }
        return dim;
    }

    public Dimension maximumLayoutSize(Container parent)
    {
        // No upper bound is imposed on the container.
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent)
    {
        synchronized (parent.getTreeLock())
        {
            Insets insets = parent.getInsets();
            int top = insets.top;
            int left = insets.left;
            int n = elem.size();
            for (int i=0; i<n; i++)
            {
                Component c = (Component)elem.elementAt(i);
                Rectangle r = (Rectangle)elemPlace.elementAt(i);
                Dimension d = r.getSize();
                if (d.width==0 || d.height==0)
                    d = c.getPreferredSize();
                // Offsets are shifted by the insets, e.g. insets left 5 and top 10 place
                // Rectangle(100,100,50,30) at bounds (105,110,50,30).
                c.setBounds(left+r.x, top+r.y, d.width, d.height);
            }
        }
    }

    public float getLayoutAlignmentX(Container target)
    {
        // Zero aligns to the left edge; the Y variant likewise aligns to the top.
        return 0f;
    }

    public float getLayoutAlignmentY(Container target)
    {
        return 0f;
    }

    /**
     * Nothing is cached, so there is nothing to clear; each query recomputes from the vectors.
     */
    public void invalidateLayout(Container target)
    {
    }
}
