package com.priretec.courier.view.docview.ditable.column;

import javax.swing.Icon;
import javax.xml.bind.annotation.XmlAttribute;

public class DefaultDocAttributeTableColumn extends DocAttributeTableColumn {

	/**
	 * Stored only for the systemName XML attribute.
	 */
	private String systemName;
	private String visible;

	public DefaultDocAttributeTableColumn() {
	}

	/**
	 * @param columnName
	 * @param methodName
	 * @param columnToolTip
	 * @param icon
	 */
	public DefaultDocAttributeTableColumn(final String columnName, final String methodName,
									final String columnToolTip, final Icon icon) {
		super(columnName, methodName, columnToolTip, icon);
	}

	/**
	 * @return the systemName
	 */
	@XmlAttribute(name="systemName")
	public String getSystemName() {
		return systemName;
	}

	/**
	 * @param systemName the systemName to set
	 */
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	/**
	 * @return the visible
	 */
	@XmlAttribute(name="visible")
	public String getVisible() {
		// An absent visible attribute reads as "true"; any other text is returned unchanged, not
		// parsed.
		if( visible == null )
			return "true";
		return visible;
	}

	/**
	 * @param visible the visible to set
	 */
	public void setVisible(String visible) {
		this.visible = visible;
	}
}
