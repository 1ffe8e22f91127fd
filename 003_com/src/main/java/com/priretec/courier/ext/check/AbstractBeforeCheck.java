/*
 * Base for row-by-row document checks that run only on rows passing the configured conditions. All
 * row failures are gathered into one message. init sets up the conditions and the info fields used
 * in error text. checkDoc binds the content, moves the condition checker and the content fields to
 * each row, and calls the subclass's checkRow. msg is created only in init, so init must run
 * before checkDoc.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.IFieldInfo;
import com.priretec.courier.ext.tools.Message;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Перекрывает стандартный просмотр контента, используя проперти проверки
 * и доп. поля для информации об ошибке
 */

public abstract class AbstractBeforeCheck extends AbstractCheckProc {

	protected static String TAG_INFO = "info";

	protected CheckConditions checker;
	protected Message msg;

	private ContentFieldInfo infoFields;
	private ContentFieldInfo allContents;

	AbstractBeforeCheck(String name) {
		super(name);
		checker = new CheckConditions();
		infoFields = new ContentFieldInfo();
		allContents = new ContentFieldInfo();
	}

	public void init(Element xnode) {
		super.init(xnode);
		checker.init(xnode);

		// infoFields is registered in allContents so that setRow and setDocContent also move it to
		// the current row and document.
		addContent(infoFields);
		msg = new Message(infoFields);

		// Only direct child elements named info, in any case, are read, not deeper ones.
		NodeList xlist = xnode.getChildNodes();
		int count = xlist.getLength();
		for (int i = 0; i < count; i++) {
			Node xitem = xlist.item(i);
			if (xitem.getNodeType() == Node.ELEMENT_NODE) {
				String nodename = xitem.getNodeName();
				if (TAG_INFO.equalsIgnoreCase(nodename)) {
					infoFields.addField((Element) xitem);
				}
			}
		}
	}

	/**
	 * Выполняет проверку.
	 */
	public void checkDoc(DocContent doc) throws ECheckFailed {
		setDocContent(doc);
		// The row count is asked for after the content is bound, so getRowCount may depend on the
		// document.
		int count = getRowCount();
		for (int i = 0; i < count; i++) {
			setRow(i);
			// Сначала идет общая проверка
			try {
				if (checker.isGood()) {
					checkRow(doc, i);
				}
			} catch (ECheckFailed exc) {
				// A failing row does not stop the loop; its message is added and the next row is
				// checked.
				msg.fail(exc.getMessage());
			}
		}

		// All collected failures are thrown together as one exception after every row has been
		// checked.
		if (msg.getMessage().length() > 0) {
			throw new ECheckFailed(msg.getMessage().toString());
		}
	}

	abstract public int getRowCount();
	abstract public void checkRow(DocContent doc, int row) throws ECheckFailed;

	protected void setRow(int row) {
		checker.setRow(row);
		// Only entries that report content info are moved to the row; other entries keep their
		// values.
		for (IFieldInfo fld : allContents) {
			if (fld.isContentInfo()) {
				((ContentFieldInfo)fld).setRow(row);
			}
		}
	}

	protected void setDocContent(DocContent doc) {
		checker.setDocContent(doc);
		allContents.setDocContent(doc);
		msg.clear();
	}

	protected void addContent(ContentFieldInfo fields) {
		allContents.add(fields);
	}
}
