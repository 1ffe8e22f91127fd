/*
 * A combo-box model whose whole contents are replaced from a list by setData.
 */
package com.priretec.courier.view.model;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class OrgComboBoxModel<T> extends DefaultComboBoxModel
{

    private static final long serialVersionUID = 7271932671161088588L;

    public void setData(final List<T> newList)
    {
        // Clears the old entries first, so a null list throws only after the model is emptied.
        removeAllElements();

        // With the selection cleared, DefaultComboBoxModel selects the first added element.
        for (T orgData : newList) {
            addElement(orgData);
        }

    }
}
