/*
 * Renumbers one table column with consecutive integers, from the edited row down to the last row,
 * continuing from the value in the row above.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.IExtEditLink;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;

import org.w3c.dom.Element;

public class AutoNumeric extends AbstractEditProc implements IExtEditLink {

    protected String source;

    public AutoNumeric() {
        super("Автонумерация");
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        source = xnode.getAttribute("source");
    }

    /**
     * A call without a table position does nothing.
     */
    public void invoke(IEditActionAccess acc, DocContent dc, String idComponent) {
    }

    public void invoke(IEditActionAccess acc, DocContent dc, EditPosition pos) {
        String name = pos.getComponentName();
        // The column to renumber is taken from the text form of the edit position.
        String column = pos.toString();
        int index = pos.getIndex();
        IDocTable table = dc.getTable(name);
        if (table == null) {
            return;
        }
        int num;
        // Example: edited index 3 with "7" in row 2 gives 8, 9, … from row 3 on. If row 2 does not
        // parse as an integer, numbering starts at index+1, here 4. Row 0 always starts at 1.
        if (index > 0) {
            try {
                num = Integer.parseInt(table.getValue(index - 1, column).toString()) + 1;
            } catch(Exception exc) {
                num = index + 1;
            }
        } else {
            num = 1;
        }
        int rows = table.getRowCount();
        for (int i = index; i<rows;i++) {
            table.setValue(""+num,i,column);
            num++;
        }
    }
}
