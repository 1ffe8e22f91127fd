/*
 * JAXB root element holding the data source and table lists that QuickReferens reads when loading
 * its configuration and fills when saving it.
 */
package com.priretec.qref;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="quickreferens")
public class QuickReferensConfig {
	
	private Collection<DataSource> dataSourceList;
	private Collection<Dictionary> tableList;

	/**
	 * Package-private, so only this package and JAXB's reflection create instances.
	 */
	QuickReferensConfig() {
	}

	@XmlElement(name="datasource")
	public Collection<DataSource> getDataSourceList() {
		return dataSourceList;
	}

	public void setDataSourceList(Collection<DataSource> dataSourceList) {
		this.dataSourceList = dataSourceList;
	}

	@XmlElement(name="table")
	public Collection<Dictionary> getTableList() {
		return tableList;
	}

	public void setTableList(Collection<Dictionary> tableList) {
		this.tableList = tableList;
	}

}
