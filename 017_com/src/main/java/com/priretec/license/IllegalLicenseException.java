package com.priretec.license;

/**
 * Лицензия не найдена, не действительна, истекла или её ограничение превышено.
 */
public class IllegalLicenseException extends Exception {

	public IllegalLicenseException(String message) {
		super(message);
	}

	public IllegalLicenseException(String message, Throwable cause) {
		super(message, cause);
	}
}
