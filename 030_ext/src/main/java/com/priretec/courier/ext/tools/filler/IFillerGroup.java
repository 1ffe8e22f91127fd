package com.priretec.courier.ext.tools.filler;

/**
 * группа фильтров, предоставляющая номера записей в исходной таблице и таблице назначения
 */
interface IFillerGroup extends IFiller{

/**
 * -1 until set. Query sets it to the current record number during fill.
 */
public int getRowInDestTable(); 

public int getRowInSrcTable();

/**
 * Null unless set.
 */
public int[] getRowsInSrcTable();

/**
 * Must run after the group's parent is set.
 */
public void open();

}
