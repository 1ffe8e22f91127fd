/*
 * Narrows a document query to a single document type or to a set of types by appending a clause to
 * the given SQL text. The type IDs are written directly into the text, so no parameters are bound.
 */
package com.priretec.courier.grouping;

import com.priretec.courier.doc.DocType;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Определяет условие выборки документов по типу
 */
public class DocTypeSelectCondition implements IDocSelectCondition
{
    private DocType docType;
    private List types;

    /**
     * Создет условие по одному типу документа
     */
    public DocTypeSelectCondition(DocType _docType)
    {
	docType=_docType;
    }

    /**
     * Создет условие по списку типов документов
     */
    public DocTypeSelectCondition(List _types)
    {
	// An empty list is rejected. A one-element list is stored as docType, so getSelectQuery emits
	// "=" rather than a one-item IN list.
	if(_types.size()==0)
	    throw new IllegalArgumentException("types.size()==0");

	if(_types.size()>1)
	    types=_types;
	else
	    docType=(DocType)_types.get(0);
    }

    public String getSelectQuery(String query)
    {
	StringBuffer buf=new StringBuffer(query);

	buf.append(" AND Doc.DocType");

	// A set docType picks the equality form. Otherwise types holds at least two entries: IDs 3 and
	// 7 give " AND Doc.DocType IN (3,7) ".
	if(docType!=null)
	    buf.append('=').append(docType.getDBID());
	else
	{
	    buf.append(" IN (");

	    Iterator iter=types.iterator();

	    while(iter.hasNext())
	    {
		DocType type=(DocType)iter.next();

		buf.append(type.getDBID());

		if(iter.hasNext())
		    buf.append(',');
	    }

	    buf.append(") ");
	}

	return buf.toString();
    }

    /**
     * The IDs are already literal in the SQL, so index is returned unchanged.
     */
    public int setWhereValues(PreparedStatement stmt,int index)
    throws SQLException{return index;}
}
