/*
 * Multiplies the integer in one document table cell by 100 when invoked with an edit position. The
 * table is found by the position's component name, the row by its index and the column by the
 * position's string form.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.IExtEditLink;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;

import java.util.Vector;

import org.w3c.dom.Element;

/**
*Автонумерация
*/
public class AutoNumeric extends AbstractEditProc implements IExtEditLink{

	public AutoNumeric(){
		super("Автонумерация");
	}

   /** Исходное поле документа */
   private String source="";

   /** Список полей назначения документа */
   private Vector destination=new Vector();

    public void init(Element xnode){
        super.init(xnode);

        source=xnode.getAttribute("source");
     }

    public void invoke(IEditActionAccess acc, DocContent dc, String compName) {
    }

    public void invoke(IEditActionAccess acc, DocContent dc, EditPosition pos){
    	String name = pos.getComponentName();
       	IDocTable table = dc.getTable(name);
       	// If the document has no table with that name, nothing happens.
       	if (table!=null){
	    	 try{
      		Object value = table.getValue(pos.getIndex(), pos.toString());                       
			// A null or empty cell counts as 0 and is written back as "0".
			if (value==null || value.equals(""))
			    value="0";
                    // For example, "7" becomes "700". Text that is not an integer, such as "7.5",
                    // throws NumberFormatException, which is printed to standard output and leaves
                    // the cell unchanged. Values above 21474836 overflow int and wrap around.
                    int i=Integer.parseInt(value.toString())*100;
                    table.setValue(""+i,pos.getIndex(),pos.toString());
	    	 }catch(Exception es){
			     System.out.println("Table link error: "+es);
		}
	}
    }

	public Vector getDestination(){
	   return destination;
	}
	
	public void setDestination(Vector destination){
	   this.destination=destination;
	}
	
    public String getSource(){
	return source;
    }

    public void setSource(String source){
	this.source = source;
    }
  }
