package com.priretec.courier.ext.fill.dict;

import com.priretec.courier.app.Session;
import com.priretec.courier.ext.okdp.DlgFind;
import com.priretec.courier.ext.okdp.ExtData;
import com.priretec.ui.UITools;
import com.priretec.util.DBMS;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

/**
 * Абстрактное действие заполнения строки таблицы данными из справочника.
 * Действие требует указания XML тега, с которого начинается поиск значений
 * полей таблицы.
 *
 */
abstract class HierarhyDictToTableRow extends AbstractDictToTableRow {
	
	protected int webDepth;//Глубина загрузки структуры элемента справочника для web-версии
	private boolean selectAny;
		
	public int getWebDepth() {
		return webDepth;
	}
	
	public void setWebDepth(int webDepth) {
		this.webDepth = webDepth;
	}
	
	public boolean isSelectAny() {
		return selectAny;
	}
	
	public void setSelectAny(boolean selectAny) {
		this.selectAny = selectAny;
	}
	
	/**
	 * Reads selectAny and depth after the base configuration. Any selectAny value other than
	 * "true", ignoring case, means false.
	 */
	public void init(Element xNode) {
		super.init(xNode);
		setSelectAny(Boolean.valueOf(xNode.getAttribute("selectAny")));
		// A missing or non-numeric depth falls back to 0. Only a positive depth is passed on, so
		// the dialog's own depth is otherwise left alone.
		try {
			setWebDepth(Integer.parseInt(xNode.getAttribute("depth")));
		} catch (Exception exc) {
			webDepth=0;//Глубина по умолчанию
		}
	}
	
	public void findDict() throws Exception {
		DBMS db=Session.getCoreManager().getDBMS();
		Component owner=UITools.getComponentOwner(parent);
		
		//*** Выбор справочной записи БД ***//
		DlgFind dlg=createDialog(owner, db);
		if (webDepth > 0)
			dlg.setWebDepth(webDepth);
		dlg.setSelectAny(selectAny);
		// Cancelling the dialog leaves every field as it was.
		if (dlg.showModal() != JOptionPane.OK_OPTION)
			return;
		
		// Заполнение полей значениями из справочника.
		//
		for (Map.Entry<String, FieldInfo> entry : fields.entrySet()) {
			// Each field key names a part of the chosen record, and that part's value is matched
			// approximately.
			String part=entry.getKey();
			FieldInfo info=entry.getValue();
			info.putValue(dlg.getPropertyApproximate(part));
		}
	}
	
	/**
	 * The record is looked up by the value of the first key field only. With no key fields nothing
	 * changes, and a code not found in the dictionary clears the fields.
	 */
	public void findDictByKey() throws Exception {
		Iterator<FieldInfo> itKey=keyFields.values().iterator();
		if (!itKey.hasNext())
			return;//Нет ключевых полей
		String code=itKey.next().getValue();
		ExtData data=createData(getDBMS(), code);
		if (data != null) {//В справочнике имеется заданная запись
			// The tree is loaded once and shared by all fields.
			List<ExtData> tree=data.loadTree(getDBMS());
			for (Map.Entry<String, FieldInfo> entry : fields.entrySet()) {
				String name=entry.getKey();
				FieldInfo info=entry.getValue();
				info.putValue(data.getPropertyApproximate(name, tree));
			}
		} else//Заданного значения нет в справочнике
			clearFields();
	}
	
	protected abstract DlgFind createDialog(Component owner, DBMS db) throws Exception;
	protected abstract ExtData createData(DBMS db, String code) throws Exception;
	
	protected DBMS getDBMS() {
		return Session.getCoreManager().getDBMS();
	}
}
