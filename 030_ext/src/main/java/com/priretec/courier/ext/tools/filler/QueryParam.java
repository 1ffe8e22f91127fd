package com.priretec.courier.ext.tools.filler;

import ru.priretec.clf.Importance;

/**
 * QueryParam - параметр запроса
 */
class QueryParam extends FillerElement implements Comparable{

/**
 * Set by the enclosing Query.open. It is the 1-based parameter position.
 */
private int index;

// API ----------------------------------------
void setIndex(int index){ this.index = index; }

// INPLEMENTS METHODS ---------------------------
public int compareTo(Object o){ 
	// Null sorts after every parameter.
	if(o == null) return -1;
	if(o == this) return 0;
	// Orders parameters by position. Example: 1 comes before 2.
	return index - ((QueryParam)o).index;
}

// OVERRIDE METHODS ---------------------------
/** установить значение параметра запроса из дочернего фильтра */
public void fill() throws Exception{
	if(logger.isLoggable(Importance.FINE))
		logger.fine("fill " + this + " from " + getChild());
	// Needs a value child. The value may be null or empty, which binds NULL.
	String value = getChild().getValue();
	if(logger.isLoggable(Importance.FINE))
		logger.fine("fill " + this + " set value \"" + value + '"');
	// Bound on the nearest enclosing query's statement.
	getQuery().setParamValue(index, value);
}

public String toString(){ return "queryParam (" + index + ')'; }

/** поиск ссылки на предка типа Query */
private Query getQuery(){
	return (Query)getOwner(Query.class);
}

}
