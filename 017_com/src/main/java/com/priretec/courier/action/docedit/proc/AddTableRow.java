/*
 * Inserts an empty row into a document table view just after the selected row, using the table
 * view named by the source attribute of the action's XML element.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.util.Msg;

import javax.swing.JTable;

import org.w3c.dom.Element;

/**
*В табличном представлении документа добавить пустую строку после текущей.
*
*/
public class AddTableRow extends AbstractEditProc{

	public AddTableRow(){
		super("Добавить строку в таблицу");
	}
	/** Идентификатор табличного представления */
   private String source = "";


    /**
     * Reads the table view identifier from the "source" attribute.
     */
    public void init(Element xnode){
        super.init(xnode);
	    source = xnode.getAttribute("source");
     }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
	  try{
		IDocTableView table = acc.getTableView(source);
		if (table!=null){
		    // With no selection getSelectedRow returns -1 and the new row goes to index 0; with
		    // row 2 selected it goes to index 3.
		    int rowIndex=((JTable)table.getComponent()).getSelectedRow();
	   	    DocTableModel dm=(DocTableModel)((JTable)table.getComponent()).getModel();
		    dm.addRow(rowIndex==-1?0:rowIndex+1);
		}
	}catch(Exception ex){
		// Any failure, such as a component that is not a JTable or a model that is not a
		// DocTableModel, is only logged at DEBUG level and the action ends quietly.
		Msg.message(Msg.DEBUG, "Error add row to table " + source + "\n\t" + ex);
	}
    }

    public String getSource(){
	return source;
    }

    public void setSource(String source){
	this.source = source;
    }
 }
