package com.priretec.courier.ext.tools.filler;

import com.priretec.courier.doc.DocContent;
import com.priretec.ui.action.IActionAccess;

/**
 * интерфейс используется для автозаполнения создаваемого документа.
 * <p>
 * класс реализовывающий его последовательно создается в цепочку и на основании полученных данных заполняет документ данными.
 * <br>
 * Для создания цепочки используется метод setParent(). 
 */
interface IFiller{

// объект, с которого идем по цепочки с начала
// getSrcDoc(), поиск от начала иерархии в цепочке
public DocContent getSrcDoc();

// объект, из которого идем по цепочкам
public DocContent getDestDoc();

// предок в цепочке
public void setParent(IFiller filter);

/**
 * Null only at the root.
 */
public IFiller getParent();

// получить все необходимые атрибуты
public IActionAccess getActionAccess();

// выполнить заполнение
public void fill() throws Exception;

/**
 * Called after setParent. Links children and prepares per-branch state.
 */
public void open();

/**
 * Releases parent links for this filler and everything below it.
 */
public void close();

}
