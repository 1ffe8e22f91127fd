/*
 * Adds three server directory names to the base CSCP settings: incoming, outgoing and log. Their
 * defaults are I:, O: and I:\LOG.
 */
package com.priretec.courier.si.transport.cscp;

/**
 * Параметры доступа к серверу CSCP с каталогами входящих и исходящих файлов
 * и каталогом журнала на сервере.
 */
public class CSCPCompAccessContext extends CSCPBaseAccessContext {
	final static long serialVersionUID = 3353988717355278171L;

	String serverIncomeDir;
	String serverOutgoneDir;
	String serverLogDir;

	public String toString() {
		// Shows the incoming and outgoing directories in brackets, for example ...:2000\[I:,O:];
		// the log directory is left out.
		return super.toString() + '[' + serverIncomeDir + ',' + serverOutgoneDir + ']';
	}

	public void setDefaults() {
		super.setDefaults();
		serverIncomeDir = "I:";
		serverOutgoneDir = "O:";
		// The default log directory sits under the incoming drive, joined with a backslash, which
		// is also the default sep.
		serverLogDir = "I:\\LOG";
	}

	public String getServerIncomeDir() {
		return serverIncomeDir;
	}

	public void setServerIncomeDir(String dir) {
		this.serverIncomeDir = dir;
	}

	public String getServerOutgoneDir() {
		return serverOutgoneDir;
	}

	public void setServerOutgoneDir(String dir) {
		this.serverOutgoneDir = dir;
	}

	public String getServerLogDir() {
		return serverLogDir;
	}

	public void setServerLogDir(String dir) {
		this.serverLogDir = dir;
	}
}
