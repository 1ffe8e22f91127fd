/*
 * Checked exception with a fixed message reporting that document processing stops.
 */
package com.priretec.courier.process;

public class EProcessStop extends Exception {
	
	public EProcessStop() {
		super("Остановка процесса обработки документа");
	}
	
}
