package com.priretec.courier.view.docview.form.event;

import java.util.EventObject;

/**
 * Общее событие редактирования формы FormView. Порождается как быть событие 
 * смены компонента от клавиатуры/мыши, так и событие смены таблицы в таблице
 * ЧТО БЫ СИМ НЕ БЫЛО БУДЕТ ПРЕОБРАЗОВАНО В СОБЫТИЕ СОДЕРЖИТЕЛЯ ПОЛЯ
 * (Таблица, строка или колонка ) !!!
 */
public class FieldViewEvent extends EventObject {
	/**
	 * The source is whatever raised the edit; listeners get it back through getSource().
	 */
	public FieldViewEvent(Object source) {
		super(source);
	}

}
