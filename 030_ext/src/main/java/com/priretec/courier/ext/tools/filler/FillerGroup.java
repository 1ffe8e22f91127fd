package com.priretec.courier.ext.tools.filler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import ru.priretec.clf.Importance;

/**
 * группа <code>IFiller</code> как правило запрос данных
 */
class FillerGroup extends Filler implements IFillerGroup{

/**
 * Children are kept in document order. Fill, open and close follow that order.
 */
Collection child = new ArrayList();

/**
 * Записть в таблице назначения.<br>
 * Например номер строки в таблице
 */
int rowInDestTable = -1;

/** Номер записи в исходной таблице */
int rowInSrcTable = -1;

/** Список записей в исходной таблице */
int[] rowsInSrcTable = null;

// API ------------------------------------------------------
public void fill() throws Exception									{
	if(logger.isLoggable(Importance.FINE))
		logger.fine("Fill group " + this);
	// Each child fills once per call. Query overrides this to fill once per record.
	for(Iterator it = child.iterator(); it.hasNext(); )
		((IFiller)it.next()).fill();
}

void addChild(IFiller filler){
	if(logger.isLoggable(Importance.FINE))
		logger.fine(this + " addChild " + filler);
	child.add(filler);
}

public int getRowInDestTable(){ return rowInDestTable; }

public void setRowInDestTable(int row){ rowInDestTable = row; }

/** Получить запись в исходной таблице */
public int getRowInSrcTable(){ return rowInSrcTable; }

/** Задать запись в исходной таблице (листе, таблице) */
public void setRowInSrcTable(int row){ rowInSrcTable = row; }

/** Получить массив записей в исходной таблице (запрос - исполнение для каждой записи) <code>int[]</code>*/
public int[] getRowsInSrcTable(){ return rowsInSrcTable; }

/** Задать массив записей в исходной таблице (запрос - исполнение для каждой записи) <code>int[]</code>*/
public void setRowsInSrcTable(int[] list){ rowsInSrcTable = list; }

// OVERRIDED --------------------------------------------
public void open(){
	for(Iterator it = child.iterator(); it.hasNext(); )
	{
		IFiller filler = (IFiller)it.next();
		// The parent is set before open, so a child's own open already sees a valid chain.
		filler.setParent(this);    
		filler.open();
	} 
}
    
public void close(){
	// Clears this group's parent, then every child's.
	super.close();
	for(Iterator it = child.iterator(); it.hasNext(); )
		((IFiller)it.next()).close();
}

public String toString(){
	String nameClass = getClass().getName();
	int index = nameClass.lastIndexOf('.');
	nameClass = nameClass.substring(index + 1);
	// Example: an unnamed root gives FillerContent$MyFiller"null" with 2 childs.
	return nameClass + '"' + getName() + "\" with " + child.size() + " childs.";
}

}
