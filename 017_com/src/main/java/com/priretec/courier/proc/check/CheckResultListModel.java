/*
 * Exposes errors followed by warnings as one Swing list model. It keeps references to both lists,
 * so size and elements reflect their current contents.
 */
package com.priretec.courier.proc.check;

import java.util.List;

import javax.swing.AbstractListModel;

public class CheckResultListModel extends AbstractListModel
{
    private List errorList;
    private List warningList;

    private CheckResultListModel()
    {
    }

    /**
     * Neither list may be null, because getSize and getElementAt read both.
     */
    public CheckResultListModel(List errors, List warnings)
    {
        this.errorList = errors;
        this.warningList = warnings;
    }

    public CheckResultListModel(CheckResultList list)
    {
        this.errorList = list;
        this.warningList = list.getWarnings();
    }
    
    public int getSize()
    {
        return errorList.size() + warningList.size();
    }

    public Object getElementAt(int index)
    {
        // Indices past the error count map into warnings. With 2 errors and 3 warnings, index 1 is
        // error 1 and index 4 is warning 2.
        int count = errorList.size();
        if (index < count) {
            return errorList.get(index);
        }
        return warningList.get(index - count);
    }
}
