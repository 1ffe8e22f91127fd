/*
 * Fills a table row from the OKVED directory through the hierarchy-dictionary flow, filtered by an
 * optional mask. The mask element, if present, configures checkPattern in init. Before each
 * interactive search, findDict feeds it the owning document's content and the current row. The
 * parent's findDict then calls createDialog, which computes the pattern and passes it to the
 * dialog. createData reuses the same pattern, so lookups by code honour the mask.
 */
package com.priretec.courier.ext.fill.dict;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.ext.okdp.CheckPattern;
import com.priretec.courier.ext.okdp.DlgFind;
import com.priretec.courier.ext.okdp.DlgFindOkved;
import com.priretec.courier.ext.okdp.ExtData;
import com.priretec.courier.ext.okdp.OkvedElement;
import com.priretec.util.DBMS;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Действие заполнения строки таблицы данными из ОКВЭД.
 * Действие требует указания XML тега, с которого начинается поиск значений
 * полей таблицы.
 *
 */
public class OkvedToTableRow extends HierarhyDictToTableRow {
	private final static String TAG_MASK="mask";
	private CheckPattern checkPattern=new CheckPattern();
	
	public void init(Element xNode) {
		super.init(xNode);
		NodeList xList=xNode.getElementsByTagName(TAG_MASK);
		if (xList.getLength() > 0)
			checkPattern.init((Element)xList.item(0));
	}
	
	public void findDict() throws Exception {
		//Определение маски отбора данных//
		Component owner;
		// Stops at the first ancestor implementing IEditActionAccess; with no such ancestor, the
		// pattern gets no document parameters.
		for (owner=parent; owner != null; owner=owner.getParent()) {
			if (owner instanceof IEditActionAccess)
				break;
		}
		if (owner != null)
			checkPattern.initParam(((IEditActionAccess)owner).getDocContent());
		checkPattern.setRow(getRow());
		super.findDict();
	}
	
	protected DlgFind createDialog(Component owner, DBMS db) throws Exception {
		try {
			// A mask error aborts the search with a wrapped exception before any dialog appears.
			checkPattern.find();
		} catch (Exception exc) {
			throw new Exception("Ошибка определения маски отбора данных.", exc);
		}
		// A Frame owner is passed as a Frame; otherwise the owner must be a Dialog, or the cast
		// fails.
		DlgFindOkved dlg=
				owner instanceof Frame ?
						new DlgFindOkved((Frame)owner, db, state, stateName + ".FindOkved") :
						new DlgFindOkved((Dialog)owner, db, state, stateName + ".FindOkved");
		dlg.setPattern(checkPattern.getPattern());
	return dlg;
	}
	
	protected ExtData createData(DBMS db, String code) throws Exception {
		return OkvedElement.createByCode(db, code, checkPattern.getPattern());
	}
}
