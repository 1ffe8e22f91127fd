package com.priretec.courier.action.multiaction;

/**
 * Проверка подписей документов ЕГРЮЛ вне пользовательского действия.
 */
public class DocSignCheckTaskEGRUL extends DocSignCheckTask {

	public DocSignCheckTaskEGRUL() {
		super(null);
	}
}
