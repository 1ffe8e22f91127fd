/*
 * Evaluates three groups of comparison rules (good, ignore and error), read from child elements of
 * one XML element, against a document content at a chosen row. init fills the three lists and
 * setDocContent and setVariables pass shared state to every comparator; compare then re-applies
 * the stored content and row before each evaluation. isGood combines the groups in a fixed order
 * and turns an error or a failed good check into an ECheckFailed that carries the matching rule
 * text.
 */
package com.priretec.courier.ext.tools;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.tools.script.Comparator;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckConditions {
	/**
	 * Each list holds one Comparator per matching child element, in document order.
	 */
	private List<Comparator> goodInfo = new ArrayList<>(), ignoreInfo = new ArrayList<>(), errorInfo = new ArrayList<>();
	/**
	 * Each buffer is overwritten on every comparator evaluated, so after compare it holds the text
	 * of the last comparator tried in that group.
	 */
	private StringBuffer msgGood = new StringBuffer(), msgIgnore = new StringBuffer(), msgError = new StringBuffer();
	private DocContent dc;
	private int indexRow = 0;
	/**
	 * Возвращает описание правила при не выполнении условий
	 *
	 * @return the messageGood
	 */
	public String getMessageGood() {
		return msgGood.toString();
	}
	/**
	 * Возвращает описание правила при игнорировании
	 *
	 * @return the msgIgnore
	 */
	public String getMessageIgnore() {
		return msgIgnore.toString();
	}
	/**
	 * Возвращает описание правила при ошибке
	 *
	 * @return the msgError
	 */
	public String getMessageError() {
		return msgError.toString();
	}
	public void init(Element xnode) {
		try {
			// The three groups are read in sequence inside one try. An exception stops the
			// remaining groups, so a bad good rule leaves the ignore and error lists empty.
			init(goodInfo, xnode, "good");
			init(ignoreInfo, xnode, "ignore");
			init(errorInfo, xnode, "error");
		} catch (Exception exc) {
			Msg.logStackTrace(exc);
			MsgBox.showErrorMessage(MessagesExtUtil.getString("tools.CheckConditions.errorReadRuleComparison"), exc);
		}
	}
	private void init(List<Comparator> info, Element xElement, String tagName) throws Exception {
		Node xChild;
		NodeList xList = xElement.getChildNodes();
		int i;
		Comparator c;
		int size = xList.getLength();
		for (i = 0; i < size; i++) {
			xChild = xList.item(i);
			// Tag names match without regard to case, so Good and GOOD are also read.
			if (xChild.getNodeType() == Node.ELEMENT_NODE && xChild.getNodeName().equalsIgnoreCase(tagName)) {
				c = new Comparator();
				c.init((Element) xChild);
				info.add(c);
			}
		}
	}
	public void setDocContent(DocContent dc) {
		this.dc = dc;
		setDocContent(goodInfo, dc);
		setDocContent(ignoreInfo, dc);
		setDocContent(errorInfo, dc);
	}
	private void setDocContent(List<Comparator> list, DocContent dc) {
		for (Comparator c : list)
			c.setDocContent(dc);
	}
	public void setVariables(Map<String, Object> variables) {
		setVariables(goodInfo, variables);
		setVariables(ignoreInfo, variables);
		setVariables(errorInfo, variables);
	}
	public void setVariables(List<Comparator> list, Map<String, Object> variables) {
		for (Comparator c : list)
			c.setVariables(variables);
	}
	public boolean isGood() throws ECheckFailed {
		// Ignore wins over error and error over good. An empty group yields null, which matches
		// neither TRUE nor FALSE, so an empty good list still passes.
		if (Boolean.TRUE.equals(getIgnore()))
			return false;
		else if (Boolean.TRUE.equals(getError()))
			throw new ECheckFailed(getMessageError());
		else if (Boolean.FALSE.equals(getGood()))
			throw new ECheckFailed(getMessageGood());
		return true;
	}
	/**
	 * Проверяет условие игнорирование
	 *
	 * @return the ignore
	 */
	public Boolean getIgnore() {
		return compare(ignoreInfo, msgIgnore);
	}
	/**
	 * Проверяет условие ошибки
	 *
	 * @return the error
	 */
	public Boolean getError() {
		return compare(errorInfo, msgError);
	}
	/**
	 * Проверяет условие сопоставления
	 */
	public Boolean getGood() {
		return compare(goodInfo, msgGood);
	}
	/**
	 * Возвращает TRUE при первом выполненном условии, FALSE если ни одно не
	 * выполнено, null для пустого списка или при ошибке
	 */
	private Boolean compare(List<Comparator> list, StringBuffer msg) {
		// With an empty list, or when a comparator throws (logged and shown to the user), the
		// result is null rather than FALSE.
		if (list.size() > 0)
			try {
				for (Comparator c : list) {
					c.setDocContent(dc);
					// A row outside a comparator's own range falls back to 0. For example,
					// indexRow 3 with a comparator of 2 rows evaluates row 0.
					int index = (indexRow >= 0 && indexRow < c.getRowCount()) ? indexRow : 0;
					c.setRow(index);
					msg.setLength(0);
					msg.append(c.getText());
					if (c.isGood())
						return Boolean.TRUE;
				}
				return Boolean.FALSE;
			} catch (Exception exc) {
				Msg.logStackTrace(exc);
				MsgBox.showErrorMessage(MessagesExtUtil.getString("tools.CheckConditions.errorComparison"), exc);
			}
		return null;
	}
	public void setRow(int row) {
		indexRow = row;
	}
	public int getRow() {
		return indexRow;
	}
	/**
	 * Возвращает максимальное количество строк
	 */
	public int getRowCount() {
		// The result is never below 1, because each list's count starts at 1 even when the list is
		// empty.
		int i, size = getRowCount(ignoreInfo);
		if ((i = getRowCount(errorInfo)) > size)
			size = i;
		if ((i = getRowCount(goodInfo)) > size)
			size = i;
		return size;
	}
	/**
	 * Возвращает число строк для диапазона структур
	 */
	private int getRowCount(List<Comparator> list) {
		int rows, size = 1;
		for (Comparator c : list) {
			rows = c.getRowCount();
			if (size < rows)
				size = rows;
		}
		return size;
	}
}
