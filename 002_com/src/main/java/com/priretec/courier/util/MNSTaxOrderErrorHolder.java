package com.priretec.courier.util;

/**
 * Результат проверки электронного заказа (MNSTaxOrderConfirmDocChecker): код ошибки и ее описание;
 * без них - проверка пройдена.
 */
public class MNSTaxOrderErrorHolder {
	private String description;
	private String code;

	public MNSTaxOrderErrorHolder() {
	}

	public MNSTaxOrderErrorHolder(String description, String code) {
		this.description = description;
		this.code = code;
	}
}
