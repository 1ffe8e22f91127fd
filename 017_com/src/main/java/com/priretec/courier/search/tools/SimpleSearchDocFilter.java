/*
 * Filters documents in memory by comparing a search text with every regular and virtual field
 * value of each document. isShow decides for one document and getFilteredList for a list. Both
 * skip the scan and accept everything when the text is empty or the operation is evaluated in SQL.
 * Only contains and equals are compared here; with any other operation every field fails and the
 * document is rejected.
 */
package com.priretec.courier.search.tools;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.filter.IComparator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Класс, осуществляющий поиск документов, атрибуты которых содержат заданное значение
 */
public class SimpleSearchDocFilter implements ISearchDocFilter {
    private String searchText;
    /**
     * Operation code from IComparator; it chooses the comparison in compareString and decides
     * whether filtering is skipped.
     */
    private int oper;

    public SimpleSearchDocFilter(String searchText, int oper) {
        this.searchText = searchText;
        this.oper = oper;

    }

    public boolean isShow(Doc doc) throws Exception {
        boolean result = true;
        // With no search text, or with an operation handled on the SQL side, every document
        // passes.
        if (!isEmptyCondition() && !isSQLConditions()) {
            result = searchInDoc(doc, searchText);
        }
        return result;
    }

    public List getFilteredList(List docList) {
        List results = new ArrayList();
        // In the same cases this method returns a copy of the whole input list.
        if (!isEmptyCondition() && docList != null && !docList.isEmpty() && !isSQLConditions()) {
            Iterator it = docList.iterator();
            while (it.hasNext()) {
                Doc doc = (Doc) it.next();
                if (searchInDoc(doc, searchText)) {
                    results.add(doc);
                }
            }
        } else if (docList != null) {
            results.addAll(docList);
        }
        return results;
    }


    private boolean isEmptyCondition() {
        // Empty text counts as no condition except for INCLUDE_ALL, which isSQLConditions then
        // accepts.
        return searchText.length() == 0 && oper != IComparator.INCLUDE_ALL;
    }

    // operations 3, 4 and 5 are evaluated on the database side
    private boolean isSQLConditions() {
        return oper == IComparator.INCLUDE_ALL || oper == IComparator.INCLUDE_IGNORE_CASE || oper == IComparator.EQUALS_IGNORE_CASE;
    }

    /**
     * Looks up each field named in the type's regular field infos, then in its virtual ones, and
     * returns true at the first value that matches. A type with no fields never matches.
     */
    private boolean searchInDoc(Doc doc, String searchText) {
        boolean result = false;
        DocType type = doc.getType();
        List fInfoList = new ArrayList(type.getFieldsInfo());
        fInfoList.addAll(type.getVFieldsInfo());
        DocFieldContent fContent = doc.getContent().getFields();
        Iterator it = fInfoList.iterator();
        while (it.hasNext()) {
            DocFieldInfo finfo = (DocFieldInfo) it.next();
            DocField field = fContent.getField(finfo.getName());
            if (compareString(field.getValue(), searchText)) {
                result = true;
                break;
            }
        }
        return result;

    }

    private boolean compareString(String value, String searchText) {
        boolean result = false;
        switch (oper) {
            // contains
            case IComparator.INCLUDE:
                // Case-sensitive substring test: the value 'Invoice 42' matches the text '42', but
                // not the text 'invoice'.
                result = value.indexOf(searchText) >= 0;
                break;
            // equals
            case IComparator.EQUALS:
                // The whole value must match exactly, so 'Invoice 42' does not equal '42'.
                result = value.equals(searchText);
                break;
        }
        return result;
    }
}
