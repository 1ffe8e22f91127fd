package com.priretec.courier.view.docview.ditable.column;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.util.Msg;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.Icon;

public class DocTableColumn extends AbstractDocTableColumn {

	private Set<String> fieldNames;
	private Icon headerIcon;

	/**
	 * Создание колонка значений полей документов
	 * @param columnName
	 * @param columnToolTip
	 * @param icon
	 * @param headerIcon
	 */
	public DocTableColumn(String columnName, String columnToolTip,
			Icon icon, Icon headerIcon) {
		super(columnName, columnToolTip, icon);
		this.headerIcon = headerIcon;
		// Names are kept unique; getDocField tries them in set iteration order.
		fieldNames = new LinkedHashSet<String>();
	}

	public void addFieldName(String fieldName) {
		if( !fieldNames.contains(fieldName) ) {
			fieldNames.add(fieldName);
		}
	}

	@Override
	public Object getValue(Doc doc) {
		Object result = null;
		DocField docField = getDocField(doc);
		if( docField != null ) {
			try {
				if( docField.getType().getClass().isAssignableFrom(String.class) ) {
					String strResult = (String) docField.getBinValue();
					// Line breaks become spaces so the text stays on one table line; null and
					// empty values pass through unchanged.
					if( strResult != null && strResult.length() != 0 ) {
						strResult = strResult.replace('\r', ' ');
						strResult = strResult.replace('\n', ' ');
					}
					result = strResult;
				} else {
					result = docField.getTypedValue();
				}
			} catch (Exception ex) {
				String msg = new StringBuffer()
					.append("Ошибка получения значения поля [")
					.append(docField.getName())
					.append("] (документ: ")
					.append(doc)
					.append(')')
						.toString();
				Msg.message(Msg.ALERT, msg);
				Msg.logStackTrace(ex);
			}
		}
		return result;
	}

	private DocField getDocField(Doc doc) {
		DocField result = null;
		DocFieldContent fields = doc.getContent().getFields();
		// The first name the document has wins; names are tried in the order they were added
		// when several match.
		for (String fieldName : getFieldNames() ) {
			if( fields.have(fieldName) ) {
				result = fields.getField(fieldName);
				break;
			}
		}
		return result;
	}

	private Set<String> getFieldNames() {
		return this.fieldNames;
	}

	/**
	 * Если нужно, то возвращает иконку заголовка, иначе <code>null</code>
	 * @return
	 */
	@Override
	public Icon getHeaderIcon() {
		return headerIcon;
	}

	/**
	 * Возвращает <code>true</code> если для данной
	 * колонки выполняется сортировка.
	 * По умолчанию возвращается <code>true</code>.
	 *
	 * @return
	 *            , если для данной колонки выполняется сортировка.
	 */
	@Override
	public boolean isSorting() {
		// Field-value columns always sort.
		return true;
	}

}
