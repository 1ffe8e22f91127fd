package com.priretec.courier.ext.fill.dict;

import com.priretec.courier.ext.okdp.DlgFind;
import com.priretec.courier.ext.okdp.DlgFindOkdp;
import com.priretec.courier.ext.okdp.ExtData;
import com.priretec.courier.ext.okdp.OkdpElement;
import com.priretec.util.DBMS;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

/**
 * Действие заполнения строки таблицы данными из ОКДП.
 * Действие требует указания XML тега, с которого начинается поиск значений
 * полей таблицы.
 *
 */
public class OkdpToTableRow extends HierarhyDictToTableRow {
	
	/**
	 * Unlike the KVD, OKVED and SPC variants, no mask is applied. owner must be a Frame or a
	 * Dialog, or the cast fails.
	 */
	protected DlgFind createDialog(Component owner, DBMS db) throws Exception {
		return owner instanceof Frame ?
						new DlgFindOkdp((Frame)owner, db, state, stateName + ".FindOKDP") :
						new DlgFindOkdp((Dialog)owner, db, state, stateName + ".FindOKDP");
	}
	
	/**
	 * The code is looked up without any filtering pattern.
	 */
	protected ExtData createData(DBMS db, String code) throws Exception {
		return OkdpElement.createByCode(db, code);
		
	}
}
