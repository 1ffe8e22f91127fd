/*
 * Checks that a configured document table has at least one row and that each row holds a non-blank
 * value in every listed column, by default the three crypto-key columns. init reads the table name
 * from the docTableName attribute. Any tableValue child of a checkMap element whose typeOperation
 * is EmptyField then overrides the name and column list through setInData. checkDoc relies on
 * these fields, so init must run first.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.newclient.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckEmptyCryptoKeyInTable extends AbstractCheckProc{


	private String docTableName = "";

	private String[] colNotNullName = {"CryptoKey", "CryptoKeyName", "CryptoAlg"};

	/**
	 * Separates the names in notEmptyColumns; split treats it as a regex in which ~ is literal, so
	 * "A~B" gives {"A","B"}.
	 */
	private static final String REGEX = "~";

	public CheckEmptyCryptoKeyInTable() {
		super("Проверка на наличие ключей хотя бы одного ключа в таблице");
	}

	public void init(Element xnode){
		super.init(xnode);

		docTableName = xnode.getAttribute("docTableName");

        String _mainTegNm = "checkMap";
        String _mainTegAttNm = "typeOperation";
        String _requiredTegAttNm = "EmptyField";
        String _tableTegNm = "tableValue";

        // getElementsByTagName matches checkMap elements at any depth; when several tableValue
        // elements qualify, later ones override earlier ones.
        NodeList _nodelist = xnode.getElementsByTagName(_mainTegNm);
        for (int i = 0; i < _nodelist.getLength(); i++) {
            Element element = (Element) _nodelist.item(i);
            NodeList _nod = element.getChildNodes();
            String _flgOperation = element.getAttribute(_mainTegAttNm);
            if(_requiredTegAttNm.equals(_flgOperation)){
            	for (int j = 0; j < _nod.getLength(); j++) {
                    Node elem = _nod.item(j);
                    if(_tableTegNm.equals(elem.getNodeName())) setInData((Element) elem);
                }
            }
        }
	}

	/**
	 * A missing name keeps the current table name, and an empty notEmptyColumns keeps the current
	 * column list.
	 */
	private void setInData(Element xnode) {
		docTableName =  Utils.setDefaultValue(xnode, "name", docTableName);
		String notEmptyColumns =  Utils.setDefaultValue(xnode, "notEmptyColumns", "");
		if(!"".equals(notEmptyColumns)) {
	    	colNotNullName = notEmptyColumns.split(REGEX);
	    }
	}

	public void checkDoc(DocContent dc) throws ECheckFailed {

		if (null == dc) return;

		IDocTable iDocTable = dc.getTable(this.docTableName);

		if(0 == iDocTable.getRowCount()){
			fail(dc, "Таблица ключей шифрования должна содержать хотя бы одну запись!");
		}else{

			for (String strColNm : this.colNotNullName) {
				for (int i=0; i<iDocTable.getRowCount(); i++){
					String cell = (String)iDocTable.getValue(i, strColNm);
					// A cell holding the literal text "null" is treated as empty, just like a null
					// or empty cell.
					if (null == cell || "".equals(cell) || "null".equals(cell))
						fail(dc, "Неверно заполнена таблица ключей шифрования!");
				}
			}
		}



	}

}
