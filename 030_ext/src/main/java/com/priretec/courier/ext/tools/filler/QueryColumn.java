package com.priretec.courier.ext.tools.filler;

/**
 * QueryColumn - колонка результата запроса (по номеру или по имени)
 */
class QueryColumn extends Filler implements IFillerValue{

private int index;

//API ----------------------------------------
void setIndex(int index){ this.index = index; }

// OVERRIDE METHODS ---------------------------
/** значение колонки в текущей записи запроса */
public String getValue() throws Exception{
	// Read from the current record of the nearest enclosing query.
	return getQuery().getColumnValue(index, getName());
}

/** поиск ссылки на предка типа Query */
private Query getQuery(){
	return (Query)getOwner(Query.class);
}

public String toString(){ return "queryColumn " + super.toString(); }



}
