package com.priretec.courier.sml.j2ee.jms;

import java.io.Serializable;

/**
 * Упакованное сообщение об окончании обмена информацией между рабочими станциями
 */
public class FinishOperationMessage implements Serializable {
	/**
	 * Kept fixed for serialization compatibility between workstations.
	 */
	private static final long serialVersionUID = 1410627900778251333L;
	private final int operationID;

	/**
	 * Конструктор
	 * @param operationID идентификатор операции
	 */
	public FinishOperationMessage(int operationID) {
		// Pairs with a StartOperationMessage carrying the same id.
		this.operationID = operationID;
	}

	/**
	 * Возвращает идентификатор операции
	 * @return int
	 */
    public int getOperation() {
        return operationID;
    }
}
