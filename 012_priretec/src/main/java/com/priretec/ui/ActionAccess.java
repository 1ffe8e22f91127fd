package com.priretec.ui;

/**
 *         Интерфейс формы, поддерживающий работу с экшенами
 *         <code>ActionEnh</code>
 */
public interface ActionAccess {
	/**
	 * Standard ids for actionAccess and ActionAccessEvent.getActionId: OK, CANCEL, NEXT and PREV
	 * are 0 to 3.
	 */
	static public final int OK = 0;
	static public final int CANCEL = 1;
	static public final int NEXT = 2;
	static public final int PREV = 3;

	/**
	 * Проверяет доступ к состоянию действия.
	 * 
	 * @param actionId идентификатор действия, которое надо выполнить
	 * @return true - если для данного действия форма предоставляет доступ,
	 *             false - в противоположном случае.
	 */
	boolean actionAccess(int actionId);

	/**
	 * Сообщает всем заинтересованным слушателям об изменении прав доступа к
	 * действиям.
	 */
	void fireActionAccessChange();

	void addActionAccessListener(ActionAccessListener listener);

	void removeActionAccessListener(ActionAccessListener listener);
}
