package com.priretec.courier.ext.tools.filler;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.ui.action.IActionAccess;

import ru.priretec.clf.Log;

/**
 * базовый фильтр заполнения элемента данными
 */
abstract class Filler implements IFiller {

/**
 * Shared by every filler class in this package.
 */
static Log logger = Log.getLogger(Filler.class.getName());

// FIELDS -----------------------------------------------------

// связанный фильтр
private IFiller parent;

// имя - имя параметра / класса / операции / свойства, ...
private String name;

// PUBLIC ---------------------------------------------------------
// API IFILLER
public IFiller getParent(){ return parent; }

/**
 * Parent set to null, as close does, breaks every delegating getter below.
 */
public void setParent(IFiller filler){ parent = filler; }

/**
 * Resolved by walking up to the root MyFiller. Called before open or after close, the null parent
 * throws NullPointerException.
 */
public DocContent getSrcDoc() {
	return getParent().getSrcDoc();
}

public DocContent getDestDoc() {
	return getParent().getDestDoc();
}

/**
 * Delegates up the chain like the document getters, so it needs a parent.
 */
public IActionAccess getActionAccess(){ return getParent().getActionAccess(); }

/**
 * Выполнить действие - заполнение текущей ветки фильтра (узла)
 * @throws Exception
 *			генерировать исключения если заполнить невозможно
 */
public void fill() throws Exception{
	// Text and QueryColumn do not override fill, so a group filling them directly fails here.
	// Their parent element reads them through getValue instead.
	throw new Exception(MessagesExtUtil.getString("tools.filler.Filler.notSupportInfillData"));
}

/** должен быть впределен в потомках для инициализации фильтра на уровне ветки. Вызывается после setParent*/
public void open() {}

/** должен быть впределен в дочерных классах чтобы освободить всю цепочку фильтров вначиная с текущего.
*/
public void close(){
	// Dropping the parent link lets the whole chain be released. Subclasses call this first and
	// then close their children.
	setParent(null);
}

// OVERRIDED
/** printable viev */
public String toString(){ return getName(); }

// PACKAGE --------------------------------------------------------
// потомки для реализации
String getName() { return name; }

void setName(String name) { this.name = name; }

/**
 * получить родительский фильтр соответствующего класса
 * @param ownerClass - класс<code>Class</code> объекта который надо найти
 * @return <code>IFiller</code> или <code>null</code>
 */
protected IFiller getOwner(Class ownerClass){
	// Returns the nearest matching ancestor, or null at the root. Example: for a column under a
	// param under a query, the query is found.
	for(IFiller parent = getParent(); parent != null; parent = parent.getParent())
		if(ownerClass.isInstance(parent)) return parent;
	return null;
}

}
