package ru.priretec.gz.tools.beans;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

import javax.swing.table.TableModel;

/**
 * Модель таблицы, каждая строка в которой представляет отдельный бин.
 * По умолчанию, каждое значение ячейки представляет собой значение свойства бина с данным индексом строки, и данным столбцом.
 * Набор свойств бина и их порядок определяются возможностями интроспекции бина, и помощи соответствующей дополнительной информации в классе бина.
 * 
 * @param <T> тип бина
 */
public interface BeanTableModel<T extends Bean> extends TableModel {
	/**
	 * Текущая бин-информация
	 * 
	 * @return текущая бин-информация
	 */
	public BeanInfo getBeanInfo();

	/**
	 * Дескрипторы текущих представляемый свойств
	 * 
	 * @return дескрипторы текущих представляемый свойств
	 */
	public PropertyDescriptor[] getPropertyDescriptors();
}
