package com.priretec.courier.view.docview.ditable.column;

import com.priretec.courier.doc.Doc;
import com.priretec.util.Msg;

import java.lang.reflect.Method;

import javax.swing.Icon;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Управление колонками DocInfoTable
 *
 */
public class DocAttributeTableColumn extends AbstractDocTableColumn {

	private String methodName;   // - метод, задающий значение ячейки
	private Method method;
	private boolean methodInit;

	public DocAttributeTableColumn() {
	}

	/**
	 * @param columnName
	 * @param methodName
	 * @param columnToolTip
	 */
	public DocAttributeTableColumn(final String columnName, final String methodName,
			final String columnToolTip) {
		super(columnName, columnToolTip, null);
		this.methodName = methodName;
	}

	/**
	 * @param columnName
	 * @param methodName
	 * @param columnToolTip
	 * @param icon
	 */
	public DocAttributeTableColumn(final String columnName, final String methodName,
			final String columnToolTip, final Icon icon) {
		super(columnName, columnToolTip, icon);
		this.methodName = methodName;
	}

	/**
	 * @return the methodName
	 */
	@XmlAttribute(name="attrib")
	public String getMethodName() {
		return methodName;
	}

	/**
	 * @param methodName the methodName to set
	 */
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	@Override
	public Class<?> getColumnClass() {
		// The lookup runs at most once; if it failed, the column reports Object.class.
		if( !methodInit && method == null )
			initMethod();
		Class<?> result = Object.class;
		if( method != null )
			result = method.getReturnType();
		return result;
	}

	@Override
	public Object getValue(Doc doc) {
		Object result = null;
		if( !methodInit && method == null )
			initMethod();
		if( method != null ) {
			try {
				Object value = method.invoke(doc);
				// Нужно вытащить иконку из boolean-аттрибута
				if( value instanceof Boolean ) {
					// A Boolean result shows the column icon when true and an empty cell when
					// false.
					result = (Boolean)value ? getIcon() : null;
				} else
					result = value;
			} catch (Exception ex) {
				Msg.message(Msg.ALERT, ex.toString());
				Msg.logStackTrace(ex);
			}
		}
		return result;
	}

	/**
	 * Пытаемся найти в классе Doc метод по его имени для дальнейшего определения значения ячейки
	 */
	private void initMethod() {
		// Set before the lookup so that a missing method is logged once, not for every cell.
		methodInit = true;
		try {
			// Only a public no-argument method of Doc, inherited ones included, can be named in
			// attrib.
			method = Doc.class.getMethod(getMethodName());
		} catch (NoSuchMethodException ex) {
			Msg.message(Msg.ALERT, ex.toString());
			Msg.logStackTrace(ex);
		}
	}

}
