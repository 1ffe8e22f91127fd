package com.priretec.courier.admin.keysimport;

/**
 * Интерфейс для обновление полей на каждой панели
 *
 */
public interface IFieldUpdater
{
	/**
	 * Считает поля с панели и сохраняет в соответствующие поля в диалоге
	 * @return true, если все прошло хорошо, иначе false
	 */
	boolean updateFields();
}
