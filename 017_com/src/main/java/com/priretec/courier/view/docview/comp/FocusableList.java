/*
 * List that selects its first row when it gains focus, provided the model has rows, and clears the
 * selection when focus leaves. canGoAway relies on this: with no selection, focus may leave in any
 * direction. Otherwise directions 3 and 4 are allowed only at the first and last row. setHotKey
 * stores the character that getHotKey reports.
 */
package com.priretec.courier.view.docview.comp;

import com.priretec.ui.IFocusable;
import com.priretec.ui.IHotFocusComponent;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * Компонента списка, реагирующего
 * на получение и потерю фокуса
 */
public class FocusableList
extends JList
implements IFocusable, IHotFocusComponent
{
    /**
     * "Горячая" клавиша
     */
    private char hotKey = 0;

    public FocusableList()
    {
        super();
        init();
    }

    public FocusableList(final ListModel dataModel)
    {
        super(dataModel);
        init();
    }

    public FocusableList(final Object[] listData)
    {
        super(listData);
        init();
    }

    public FocusableList(final Vector listData)
    {
        super(listData);
        init();
    }

    public void setHotKey(char hotKey)
    {
        this.hotKey = hotKey;
    }

    /* (non-Javadoc)
     * @see com.priretec.ui.IHotFocusComponent#getHotKey()
     */
    public char getHotKey()
    {
        return hotKey;
    }

    protected void init()
    {
        this.addFocusListener
        (
            new FocusListener()
            {
                public void focusGained(FocusEvent e)
                {
                    if(getModel().getSize() > 0)
                    {
                        setSelectedIndex(0);
                    }
                }

                public void focusLost(FocusEvent e)
                {
                    clearSelection();
                }
            }
        );
    }

    /**
     * @see com.priretec.ui.IFocusable#canGoAway(int)
     */
    public boolean canGoAway(int direction)
    {
        // Directions 1 and 2 always allow leaving. Direction 3 allows it only at index 0 and
        // direction 4 only at the last index, and any other value refuses. With 5 rows and row 4
        // selected, direction 4 returns true.
        int current = getSelectedIndex();

        if(current == -1)
        {
            return true;
        }

        switch(direction)
        {
            case 3:
            {
                if(current == 0)
                {
                    return true;
                }

                break;
            }

            case 4:
            {
                if(current == (getModel().getSize() - 1))
                {
                    return true;
                }

                break;
            }

            case 1:
            case 2:
            {
                return true;
            }
        }

        return false;
    }

    public String toString()
    {
        // Gives the runtime class followed by the selected value, which reads null when nothing is
        // selected.
        return getClass() + " " + getSelectedValue();
    }
}
