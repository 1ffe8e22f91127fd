/*
 * Validates a signature-key table configured by the same XML layout: init collects the table name
 * and the required columns, and checkDoc reports a failure when the table has no rows or when any
 * row leaves a required column blank. The defaults are SignKey, SignName and SignAlg, and a
 * notEmptyColumns list from a qualifying tableValue element replaces all three.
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

public class CheckEmptySignKeyInTable extends AbstractCheckProc{
//проверяем на заполненность поля SignKey, SignName, SignAlg 
	
	private String docTableName = "";

	private String[] colNotNullName = {"SignKey", "SignName", "SignAlg"};

	private static final String REGEX = "~";

	public CheckEmptySignKeyInTable() {
		super("Проверка на наличие ключей хотя бы одного ключа в таблице");
	}

	public void init(Element xnode){
		super.init(xnode);

		docTableName = xnode.getAttribute("docTableName");

        String _mainTegNm = "checkMap";
        String _mainTegAttNm = "typeOperation";
        String _requiredTegAttNm = "EmptyField";
        String _tableTegNm = "tableValue";

        // If several checkMap elements marked EmptyField carry tableValue children, each call to
        // setInData builds on the previous result, so the last non-empty value wins.
        NodeList _nodelist = xnode.getElementsByTagName(_mainTegNm);
        for (int i = 0; i < _nodelist.getLength(); i++) {
            Element element = (Element) _nodelist.item(i);
            NodeList _nod = element.getChildNodes();
            String _flgOperation = element.getAttribute(_mainTegAttNm);
            if(_requiredTegAttNm.equals(_flgOperation)){
            	// Only direct children are scanned; text and comment nodes have other node names,
            	// so the cast to Element is reached only for tableValue nodes.
            	for (int j = 0; j < _nod.getLength(); j++) {
                    Node elem = _nod.item(j);
                    if(_tableTegNm.equals(elem.getNodeName())) setInData((Element) elem);
                }
            }
        }
	}

	private void setInData(Element xnode) {
		docTableName =  Utils.setDefaultValue(xnode, "name", docTableName);
		String notEmptyColumns =  Utils.setDefaultValue(xnode, "notEmptyColumns", "");
		if(!"".equals(notEmptyColumns)) {
	    	// split drops trailing empty pieces, so "SignKey~SignName~" yields two columns.
	    	colNotNullName = notEmptyColumns.split(REGEX);
	    }
	}

	public void checkDoc(DocContent dc) throws ECheckFailed {

		if (null == dc) return;

		IDocTable iDocTable = dc.getTable(this.docTableName);

		if(0 == iDocTable.getRowCount()){
			fail(dc, "Таблица ключей подписи должна содержать хотя бы одну запись!");
		}else{

			// Columns form the outer loop, so every row is checked for the first column before the
			// next column is checked.
			for (String strColNm : this.colNotNullName) {
				for (int i=0; i<iDocTable.getRowCount(); i++){
					String cell = (String)iDocTable.getValue(i, strColNm);
					if (null == cell || "".equals(cell) || "null".equals(cell))
						fail(dc, "Неверно заполнена таблица ключей подписи!");
				}
			}
		}


	}

}
