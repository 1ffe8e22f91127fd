/*
 * Runs a TableManipulator action on one editor table, with both the table name and the action type
 * taken from the element's table and type attributes in init.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.ui.TableManipulator;

import org.w3c.dom.Element;

/**
 * Выполняет действие <code>TableManipulator</code> заданного типа в таблице редактирования. 
 */
public class DefaultTableButton extends AbstractEditProc{
	private final static String ATTR_TABLE="table";
	private final static String ATTR_TYPE="type";
	
	private String typeName;
	private String tableName;
	
	/**Создаёт экземпляр класса */
	public DefaultTableButton(){
		// The label stays fixed whatever action type is configured.
		super("Добавить строку");
	}

	public void init(Element xnode) {
		super.init(xnode);
		// DOM getAttribute returns empty strings for absent attributes.
		tableName=xnode.getAttribute(ATTR_TABLE);
		typeName=xnode.getAttribute(ATTR_TYPE);
	}


	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		// A new manipulator is made for each call, so no state is kept between invokes.
		TableManipulator manipulator=new TableManipulator();
		manipulator.execute(acc, tableName, typeName);
	}
}
