package com.priretec.net.cscp.server.reflector;

import com.priretec.net.cscp.server.CSClient;

/**
 * Интерфейс для фиксации событий и действий клиентов.
 */
public interface ICSCPReflector {
	/**
	 * CLIENT_SERVICE, START and TORN are also passed as serviceID; the other codes are operation
	 * IDs.
	 */
	public static final short CLIENT_SERVICE = -1;
	public static final short START = 1;
	public static final short TORN = 2;
	public static final short ERROR = 3;
	public static final short TERMINATE = 4;
	public static final short BURIED = 5;
	public static final short FILE_TRANSMITS = 6;
	public static final short FILE_TRANSMITED = 7;
	public static final short FILE_RECEIVES = 8;
	public static final short FILE_RECEIVED = 9;
	
	/**
	 * Регистрация события
	 * @param operationID - код операции
	 * @param rezult - результат выполнения операции
	 * @param fname - имя файла
	 */	
	public void reflectOperation(CSClient c, int serviceID, int operationID, boolean rezult, String fname);
	/**
	 * Same event with extra info text added to the record.
	 */
	public void reflectOperation(CSClient c, int serviceID, int operationID, boolean rezult, String fname, String info);
}
