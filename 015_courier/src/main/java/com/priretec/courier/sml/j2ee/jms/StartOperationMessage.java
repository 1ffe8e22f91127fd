package com.priretec.courier.sml.j2ee.jms;

import java.io.Serializable;

/**
 * Упакованное сообщение о начале обмена информацией между рабочими станциями
 */
public class StartOperationMessage implements Serializable {
    private static final long serialVersionUID = 8632977538276040333L;
    private int operationID;

    /**
     * Конструктор
     * @param operationID идентификатор операции
     */
    public StartOperationMessage(int operationID) {
        // Pairs with a FinishOperationMessage carrying the same id.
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
