/*
 * Keeps a table's sort order in two forms, synchronized lazily. orderNameList holds column names
 * and directions and is the XML form; orderList holds resolved OrderByColumn objects and needs the
 * owning table. Setting one form clears the other, and each getter rebuilds its list from the
 * other when its own list is null. assignTable binds the table and prunes entries whose column the
 * table does not have. Both getters can modify the stored lists.
 */
package com.priretec.dictionary.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Класс, содержащий информацию о критерии сортировки.<br>
 * 
 * <hr>
 * Смотри так же{@link Table}
 */
public class SortingOrder {
	/**
	 * Serialized as repeated "order" elements through getOrderNameList.
	 */
	private List<OrderByColumnName> orderNameList;

	private transient List<OrderByColumn> orderList;
	
	private transient Table table;
	
	public SortingOrder() {
		
	}
	
	public SortingOrder(List<OrderByColumn> orderList) {
		this.orderList = orderList; 
	}
	
	/**
	 * Pruning both lists here keeps them consistent with the table's current columns; passing null
	 * only clears the table reference.
	 */
	void assignTable(Table newTable) {
		table = newTable;
		// Проверим, что все нужные поля присутствуют в таблице.
		if (table != null) {
			ColumnList columns = table.getAllColumns();
			assignOrderNameList(columns);
			assignOrderList(columns);
		}
	}
	
	private void assignOrderList(ColumnList columns) {
		if (orderList != null) {
			for (Iterator<OrderByColumn> i = orderList.iterator(); i.hasNext();) {
				OrderByColumn o = i.next();
				// Matching is by system column name, and entries whose column the table lacks are
				// removed in place.
				TableColumn column = columns.getColumnByName(o.getColumn().getSystemColumnName());
				if (column == null) {
					i.remove();
				}
			}
		}
	}
	
	private void assignOrderNameList(ColumnList columns) {
		if (orderNameList != null) {
			for (Iterator<OrderByColumnName> i = orderNameList.iterator(); i.hasNext();) {
				OrderByColumnName o = i.next();
				TableColumn column = columns.getColumnByName(o.getColumnName());
				if (column == null) {
					i.remove();
				}
			}
		}
	}
	/**
	 * Возвращает признак того, что порядок сортировки прочитан и пуст
	 */
	public boolean isEmpty() {
		// Returns false when the order cannot be resolved yet (no table or no names), so false can
		// mean unknown; true only for a resolved, empty list.
		List<OrderByColumn> localOrderList = getOrderList();
		boolean result = false;
		if (localOrderList != null) {
			result = orderList.isEmpty();
		}
		return result;
	}

	@XmlElement(name="order")
	public List<OrderByColumnName> getOrderNameList() {
		// Rebuilt only while no name list exists, such as after setOrderList; later edits to
		// orderList are not reflected, because the cached name list is returned.
		if (orderNameList == null && this.orderList != null) {
			orderNameList = new ArrayList<OrderByColumnName>();
			for (Iterator<OrderByColumn> i = orderList.iterator(); i.hasNext();) {
				OrderByColumn o = i.next();
				OrderByColumnName on = new OrderByColumnName(o.getColumn().getSystemColumnName(), o.isAscending());
				orderNameList.add(on);
			}
		}
		return orderNameList;
	}
	
	public void setOrderNameList(List<OrderByColumnName> orderNameList) {
		this.orderNameList = orderNameList;
		// Clearing orderList makes the next getOrderList resolve the new names against the table.
		orderList = null;
	}
	
	@XmlTransient
	public List<OrderByColumn> getOrderList() {
		// Needs a table, so before assignTable this returns null even when names are present;
		// names not found among the table's columns are removed from orderNameList as a side
		// effect.
		if (orderList == null && this.orderNameList != null && table != null) {
			orderList = new ArrayList<OrderByColumn>();
			ColumnList columns = table.getAllColumns();
			for (Iterator<OrderByColumnName> i = orderNameList.iterator(); i.hasNext();) {
				OrderByColumnName o = i.next();
				TableColumn column = columns.getColumnByName(o.getColumnName());

				if (column != null) {
					OrderByColumn onew = new OrderByColumn(column, o.isAscending());
					orderList.add(onew);
				} else {
					i.remove();
				}
					
			}
		}
		return orderList;
	}
	
	public void setOrderList(List<OrderByColumn> orderList) {
		this.orderList = orderList;
		// Clearing the names makes getOrderNameList regenerate them from this list on its next
		// read, for example when marshalling.
		orderNameList = null;
	}
}
