package com.priretec.courier.proc.fill;

/**
 * Интерфейс контролера параметра для процедуры
 */
public interface FillProcValueController {
	/**
	 * Выбрасывает исключение, когда значение контроллируемого параметра не 
	 * корректно. Вызыватель этого метода должен показать пользователю 
	 * информацию об ошибке
	 * @param value значение проверяемого параметра
	 * @throws BadValueException генерируется, если значение проверяемого 
	 * параметра не корректно
	 */
	public void checkValue(Object value) throws BadValueException;
}
