package com.priretec.courier.dictview;

/**
 * <p>Интерфейс визитора для обработки исключений, возникших при проверках</p>
 */
public interface CheckVisitor {
	/**
	 * Receives any failure raised while running checks; the implementation decides how to report
	 * it.
	 */
	void accept(Throwable ex);
}
