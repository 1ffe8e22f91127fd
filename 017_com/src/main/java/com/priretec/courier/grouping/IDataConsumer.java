package com.priretec.courier.grouping;

import java.util.List;

/**
 * Интерфейс для передачи информации о группировке.
 * 
 */
public interface IDataConsumer<T> {

	/**
	 * The data length is announced separately from the data list.
	 */
	void setDataLength(int length);

	void setData(List<T> data);

}
