/*
 * Ordered collection of change facts to report, filled by the XML reader or by callers and written
 * out by the SAX driver. Facts keep insertion order, duplicates included. getFactsGroupedByDoc
 * builds a fresh map from document ID to that document's facts.
 */
package com.priretec.courier.doc.results;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Множество состояний всех документов, которые нужно сообщить системе.
 * Одно состояние - это только один конкретный документ.
 */
public class DocChangesList {
    private final List docChangeList = new ArrayList();

    /**
     * Returns the live list, so changes made through it affect this object.
     */
    public List getDocChangesList(){
        return docChangeList;
    }
    
    public void addDocChange(AbstractChangeFact docChangeFact){
        docChangeList.add(docChangeFact);
    }

    /**
     * Two lists are equal when they hold equal facts in the same order, as decided by the facts'
     * own equals.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DocChangesList)) return false;

        final DocChangesList docChangesList = (DocChangesList) o;

        if (docChangeList != null ?
                !docChangeList.equals(docChangesList.docChangeList) :
                docChangesList.docChangeList != null) return false;

        return true;
    }

    public int hashCode() {
        return docChangeList != null ? docChangeList.hashCode() : 0;
    }

    public int size() {
        return docChangeList.size();
    }

    /**
     * Appends newList's facts after the existing ones and leaves newList unchanged.
     */
    public void addAll(DocChangesList newList) {
        docChangeList.addAll(newList.docChangeList);
    }

    public Map getFactsGroupedByDoc() {
        Map result = new HashMap();
        Iterator factsListIterator = getDocChangesList().iterator();
        while(factsListIterator.hasNext()){
            AbstractChangeFact changeFact = (AbstractChangeFact)factsListIterator.next();
            // The map is rebuilt on each call. getDocID runs once per fact and its result is boxed
            // as the Integer key.
            Integer key = new Integer(changeFact.getDocID());
            List list = (List)result.get(key);
            if (list==null){
                list = new ArrayList();
                result.put(key,list);
            }
            list.add(changeFact);
        }

        return result;
    }

    
}
