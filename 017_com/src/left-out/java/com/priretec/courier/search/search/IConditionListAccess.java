package com.priretec.courier.search.search;

import com.priretec.courier.filter.IFilter;

import java.awt.Window;
import java.util.List;
import java.util.Properties;

/**
 * Интерфейс, описывающий действия, которые должна выполнить условная панель для
 * корректной работы.
 * 
 * 
 */
public interface IConditionListAccess {

/**
 * Возвращает родительское окно.
 * 
 * @return Window
 */
public Window getParentWindow();

/**
 * Возвращает holder для сохранения настроек.
 * 
 * @return Properties
 */
public Properties getStateHolder();

/**
 * Возвращает действительно выбранный список типов документов.
 * 
 * @return List
 */
public List getDocTypes();

public void setCondition(
	SearchCondition c);

/**
 * Удаялет выбранное условие, если есть таковое.
 */
void deleteCondition();

/**
 * Удаляет все условия.
 */
void deleteAllConditions();

/**
 * Редактировать выбранное условие, если таковое имеется.
 */
void editCondition();

/**
 * Возвращает текущий объект фильтра.
 */
public IFilter getFilter();

/**
 * Возвращает текущий объект фильтра.
 * 
 * @param create
 *            Если фильтра нет, то false не создавать, true - создать.
 * @return IFilter или null.
 */
public IFilter getFilter(
	boolean create);

/**
 * Устанавливает набор условий по умолчанию.
 * 
 * @param list
 */
public void setData(
	List list);

public String getPath();

/**
 * Возвращает имя фильра.
 * 
 * @return String
 */
public String getFilterName();

/**
 * Устанавливает имя фильтра.
 * 
 * @param name
 */
public void setFilterName(
	String name);

/**
 * Возвращает список условий.
 * 
 * @return List list of SearchCondition-s.
 */
List getData();
}
