/*
 * Decides which documents pass a text condition made of a search string and an operation code.
 * isShow tests one document, and getFilteredList builds a new list of the documents that match.
 * Both first check whether the condition is empty or is handled in SQL; in either case every
 * document passes. Otherwise searchInDoc walks the document type's regular and virtual field
 * descriptors and stops at the first field whose value compareString accepts under the operation
 * code.
 */
package com.priretec.courier.search.tools;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocType;

import java.util.ArrayList;
import java.util.List;

/**
 * Фильтрация документов по тексту
 */
public class SimpleSearchDocFilter extends SearchDocFilter {

    private String searchText;

    private int oper;

    public SimpleSearchDocFilter(final String searchText, final int oper) {
        this.searchText = searchText;
        this.oper = oper;
    }

    public boolean isShow(final Doc doc) {
        boolean result = true;
        // A document is tested only when the condition is neither empty nor handled in SQL. Code 5
        // therefore always shows the document, and code 0 with empty text shows it too.
        if (!isEmptyCondition() && !isSQLConditions()) {
            result = searchInDoc(doc, searchText);
        }
        return result;
    }

    public List<Doc> getFilteredList(final List<Doc> docList) {
        List<Doc> results = new ArrayList<Doc>();
        // Returns a new list. It holds every document when the condition is empty or the operation
        // runs in SQL, and is empty when the input is null or empty.
        if (!isEmptyCondition() && (docList != null) && !docList.isEmpty() && !isSQLConditions()) {
            for (Doc doc : docList) {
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
        // Empty text counts as no condition except under code 5, and isSQLConditions lets code 5
        // through anyway.
        return (searchText.length() == 0) && (oper != 5);
    }

    // операции 3, 4 и 5 выполняются на стороне SQL
    private boolean isSQLConditions() {
        return (oper == 5) 
        	|| (oper == 4) 
        	|| (oper == 3);
    }

    private boolean searchInDoc(final Doc doc, final String searchText) {
        boolean result = false;
        DocType type = doc.getType();
        // The regular descriptors go into a new list before the virtual ones are appended, so the
        // type's own list is left unchanged.
        List<DocFieldInfo> fInfoList = new ArrayList<DocFieldInfo>(type.getFieldsInfo());
        fInfoList.addAll(type.getVFieldsInfo());
        DocFieldContent fContent = doc.getContent().getFields();
        for (DocFieldInfo finfo : fInfoList) {
            DocField field = fContent.getField(finfo.getName());
            // One matching field is enough. Regular fields are checked before virtual ones.
            if (compareString(field.getValue(), searchText)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean compareString(final String value, final String searchText) {
        boolean result = false;
        // Only codes 0 and 2 can match. For value "abc" and text "b", code 0 gives false and code
        // 2 gives true. Any other code returns false.
        switch (oper) {
        case 0:
            result = value.equals(searchText);
            break;
        case 2:
            result = value.indexOf(searchText) >= 0;
            break;
        }
        return result;
    }
    
    public Object clone() {
        return new SimpleSearchDocFilter(searchText, oper);
    }

}
