package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Класс CheckSignKeyForCryptoKey является в Courier'е процедурой для 
 * проверки соответствия выбранного ключа шифрования ключу подписи. 
 */

public class CheckSignKeyForCryptoKey extends AbstractCheckProc {

	/**
	 * Конструктор для установки обязательных имени и описания 
	 */
	public CheckSignKeyForCryptoKey() {
		super("Проверка на существование ключа подписи, соответствующего выбранному ключу шифрования");
	}
	
	public void init(Element xnode) {
		super.init(xnode);
		// Table and field names come from the stable, ctable, sstamp, cstamp and slevel attributes
		// of the configuration element.
		sTableName =xnode.getAttribute("stable");
		cTableName =xnode.getAttribute("ctable");
		sStampField =xnode.getAttribute("sstamp");
		cStampField =xnode.getAttribute("cstamp");
		sLevelField =xnode.getAttribute("slevel");
	
	}

	/**
	 * Every row of the encryption-key table must have a stamp that is a key in the map of
	 * signature-key stamps with a non-empty level. A missing encryption table passes, and a
	 * missing or empty signature table fails once per encryption row.
	 */
	public void checkDoc(DocContent dc) throws ECheckFailed {
		Map signKeyLevelMap = new HashMap();
		boolean findKey = false;
		IDocTable sTable = dc.getTable(sTableName);
		IDocTable cTable = dc.getTable(cTableName);
		if (cTable != null ){
			Iterator cRows = cTable.getRows();
			while (cRows.hasNext()) {
				ITableRow cTableRows = (ITableRow)cRows.next();
				if (cTableRows!= null){
					Object cStampValue = cTableRows.getValue(cStampField);
					String cStamp = cStampValue == null ? null : cStampValue.toString();
					if (sTable != null && sTable.getRowCount() > 0){
						Iterator sRows = sTable.getRows();
						while (sRows.hasNext()) {
							ITableRow sTableRows = (ITableRow)sRows.next();
							if (sTableRows.getValue(sLevelField) !=null && !sTableRows.getValue(sLevelField).toString().equals("")){
								// The map is filled again for each encryption row and never
								// cleared. The same rows give the same keys, so the result does
								// not change.
								signKeyLevelMap.put(sTableRows.getValue(sStampField).toString(), sTableRows.getValue(sLevelField).toString());
							}
						}
						if	(!signKeyLevelMap.containsKey(cStamp)) {
							fail(dc,"Выбранный ключ шифрования не соответствует ни одному ключу подписи;");	
						}
					} else {
						fail(dc,"Выбранный ключ шифрования не соответствует ни одному ключу подписи;");	
					}
				}
			}
		}

	}
	
	/**
	 *  Наименование таблицы, содержащей информацию о ключах подписи.
	 */
	private String sTableName;
	
	/**
	 *  Наименование таблицы, содержащей информацию о ключах шифрования.
	 */
	private String cTableName;

	/**
	 * Имя поля таблицы, содержащее настоящий номер на сертификат ключа подписи.
	 */
	private String sStampField;
	
	/**
	 * Имя поля таблицы, содержащее настоящий номер сертификата ключа шифрования.
	 */
	private String cStampField;
	
	/**
	 * Имя поля таблицы, содержащее уровень на сертификат ключа подписи.
	 */
	private String sLevelField;
}
