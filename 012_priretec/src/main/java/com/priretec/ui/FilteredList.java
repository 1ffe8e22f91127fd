package com.priretec.ui;

/**
 * Implemented by panels that can narrow a list through a FilterConditionInputPanel. FilterAction
 * calls applyFilter.
 */
public interface FilteredList {

	/**
	 * Функция вернет true, если панель умеет фильтровать.
	 */
	public boolean isFilterAble();

	/**
	 * Возвращает панель, для того чтобы можно было ее заюзать в любом другом месте.
	 */
	public FilterConditionInputPanel getFilterPanel();

	/**
	 * Накладывает фильтр.
	 */
	public void applyFilter();

}
