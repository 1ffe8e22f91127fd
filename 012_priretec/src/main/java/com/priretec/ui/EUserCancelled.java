package com.priretec.ui;

/**
 * Исключение - пользователь отказался от продолжения операции (кнопка
 * "Отмена"/"Прервать" в диалоге или индикаторе хода работы). Непроверяемое:
 * задания (Runnable) прерываются им из run().
 */
public class EUserCancelled extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public EUserCancelled() {
		super("Операция прервана пользователем");
	}

	public EUserCancelled(String message) {
		super(message);
	}
}
