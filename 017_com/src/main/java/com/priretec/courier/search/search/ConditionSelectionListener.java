package com.priretec.courier.search.search;

import java.util.EventListener;

/**
 * Выбор типа условия из списка всех типов.
 */
public interface ConditionSelectionListener extends EventListener {

	/**
	 * Вызывается при изменении состояния выбора условия
	 * @param b разрешить поиск
	 */
	public void conditionChanged(boolean b);
}
