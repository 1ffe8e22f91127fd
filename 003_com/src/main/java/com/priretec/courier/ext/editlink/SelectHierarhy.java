/*
 * Fills document fields from a hierarchical dictionary chosen in a modal search dialog. init reads
 * the XML setup: a "depth" attribute limiting how deep the dialog shows entries, and "field"
 * elements that map each document field to a dictionary property and an optional maximum length.
 * Both invoke variants lead to find. find builds the dialog through the subclass's createDialog
 * and, after the user confirms, copies each mapped property into the document, trimming it to its
 * length. Subclasses supply the dialog and the mapping from a depth type name to a number.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.IExtEditLink;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.ext.okdp.DlgFind;
import com.priretec.ui.UITools;
import com.priretec.util.DBMS;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

abstract class SelectHierarhy extends AbstractEditProc implements IExtEditLink {
    /** состояние справочника */
    protected Properties 		state;
    /** имя состояния справочника */
    protected String			stateName;
    /** карта соответствий между полями документа и полей справочника */
    private Hashtable	fields = new Hashtable();
    /** карта соответствий между полями документа и максимальной длиной поля справочника */
    private Hashtable	lengths = new Hashtable();
    
    /** ограничение на глубину выдачи */
    private int				webDepth;
    
	public SelectHierarhy(String name) {
		super(name);
	}

	public void init(Element xnode) {
		super.init(xnode);

		// The depth attribute goes through getWebDepth: "3" gives 3, a non-numeric text is
		// resolved by the subclass, and an empty attribute gives 0.
		webDepth = getWebDepth(xnode.getAttribute("depth"));
		NodeList		xlist = xnode.getElementsByTagName("field");
		for(int i = 0, n = xlist.getLength(); i < n; i++) {
			Element			xfield = (Element)xlist.item(i);
			String			fieldName = xfield.getAttribute("name");
			String			dictName = xfield.getAttribute("dict");
			String			textLen = xfield.getAttribute("length");
			Integer			len;
			try {
				// A missing or non-numeric length becomes -1; find only trims when the length is
				// above 0, so -1 means no limit.
				len = new Integer(textLen);
			} catch (NumberFormatException exc) {
				len = new Integer(-1);
			}
			// Both maps are keyed by the document field name, so a repeated name keeps only the
			// last field element's settings.
			fields.put(fieldName, dictName);
			lengths.put(fieldName, len);
		}
	}

	public void invoke(IEditActionAccess acc, DocContent dc, EditPosition pos) {
		find(acc, dc, pos.getIndex());
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		// Row -1 sends every value to a header field, even for names that contain a dot.
		find(acc, dc, -1);
	}
	
	private void find(IEditActionAccess acc, DocContent dc, int row) {
    	// These are set before createDialog because subclasses pass state and stateName into the
    	// dialog constructor; with an empty stateName the key becomes, for example, ".FindKVD".
    	state = acc.getStateHolder();
        stateName = "";

    	// получить DBMS
    	DBMS 			db = acc.getCurrentDoc().getDBMS();
    	if (db == null) {
    		db = Session.getCoreManager().getDBMS();
    	}
    	
        DlgFind 		dlg = createDialog(UITools.getComponentOwner(acc.getParentComponent()), db);

        // A depth of 0 means full output, so the dialog keeps its own setting.
        if (webDepth > 0)	dlg.setWebDepth(webDepth);
        
        // 0 - выбор подтвержден
        if (dlg.showModal() != 0)
            return;

        for(Enumeration e = fields.keys(); e.hasMoreElements(); ) {
            String field = (String)e.nextElement();
            String part = (String)fields.get(field);
            Integer length = (Integer)lengths.get(field);
            String value = dlg.getPropertyApproximate(part);
            if(length != null) {
                int size = length.intValue();
                // With length 5, the value "ABCDEFG" is stored as "ABCDE".
                if(size > 0 && value.length() > size)
                    value = value.substring(0, size);
            }
            if(row >= 0) {
                // A name such as "LOTS.NAME" with row 2 writes to column NAME of table LOTS in row
                // 2. A name without a dot is a header field.
                int point = field.indexOf('.');
                if(point >= 0) {
                    IDocTable table = dc.getTable(field.substring(0, point));
                    table.setValue(value, row, field.substring(point + 1));
                }
                else {
                    dc.getField(field).setValue(value);
                }
            }
            else {
                dc.getField(field).setValue(value);
            }
        }
    }
	
	protected abstract DlgFind createDialog(Component owner, DBMS db);
	
	/**
	 * Возвращает ограничение на глубину выдачи для группы с задданным типом.
	 * 
	 * @param type	тип группы
	 * @return		глубина выдачи, <code>0</code> - полная выдача
	 */
	protected abstract int getWebDepthByType(String type);
	
	/**
	 * Возвращает ограничение на глубину выдачи по строке.
	 * 
	 * @param type	строка, может содержать тип или число
	 * @return		глубина выдачи, <code>0</code> - полная выдача
	 */
	private int getWebDepth(String type) {
		int 		ret = 0;
		
		if (type != null && type.length() != 0) {
			try {
				// строка-число
				ret = Integer.parseInt(type); 
			} catch (Exception e) {
				// строка-тип
				ret = getWebDepthByType(type);
			}
		}
		
		return ret;
	}
}
