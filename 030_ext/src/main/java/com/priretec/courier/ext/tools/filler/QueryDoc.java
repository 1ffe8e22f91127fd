package com.priretec.courier.ext.tools.filler;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIdSelectCondition;
import com.priretec.courier.grouping.DocIterator;

/**
 * QueryDoc - запрос, каждая запись которого задает исходный документ
 */
class QueryDoc extends Query{

private DocContent loadContent;

// OVERRIDE METHODS ---------------------------
/** заполнение дочерних фильтров из документа текущей записи */
void fillValues() throws Exception{
	// The first column of each record must hold a document id.
	Doc doc;
	int id;
	// в первой колке должен быть номер = индекс документа.
	id = getResultSet().getInt(1);
	// Tries the document factory first, then a database search by id.
	doc = DocumentFactory.getInstance().getDocument(id);
	if (doc == null){
		// Поиск документа в субд
		DefaultSelectCriteria crit;
		DocIterator docIter;
		crit = new DefaultSelectCriteria();
		crit.addSelectCondition(new DocIdSelectCondition(id));
		docIter = crit.getDocIDIterator();
		// Only the first match is taken.
		if (docIter.size() > 0) doc = docIter.next();
	}
	// A record whose document is not found fills nothing, but it still counts toward rows and
	// advances the destination row.
	if (doc != null){
		loadContent = doc.getContent();
		try{
			// While children fill, getSrcDoc returns this record's document.
			super.fillValues();
		}finally{
			// Reset even on failure, so later calls fall back to the parent's source.
			loadContent = null;
		}
	}
}

public String toString(){					return "queryDoc " + getName(); }

public DocContent getSrcDoc(){
	return loadContent != null? loadContent : super.getSrcDoc();
}

}
