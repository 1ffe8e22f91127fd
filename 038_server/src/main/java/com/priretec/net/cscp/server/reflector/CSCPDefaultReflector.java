/*
 * Both reflectOperation overloads have empty bodies and the constructor ignores prop, so reporting
 * any client operation, with or without extra info, has no effect.
 */
package com.priretec.net.cscp.server.reflector;

import com.priretec.net.cscp.server.CSClient;
import com.priretec.util.ConfigProp;

/**
 * Базовый регистратор событий клиентов: ничего не записывает.
 */
public class CSCPDefaultReflector implements ICSCPReflector {

	public CSCPDefaultReflector(ConfigProp prop) {
	}

	public void reflectOperation(CSClient c, int serviceID, int operationID, boolean rezult, String fname) {
	}

	public void reflectOperation(CSClient c, int serviceID, int operationID, boolean rezult, String fname, String info) {
	}
}
