/*
 * Contract for reading and writing named document values at a current row, used by dictionary
 * fillers.
 */
package com.priretec.courier.ext.fill.dict;

import com.priretec.courier.doc.DocContent;

public interface FillVisitor
{
    void setDocContent(DocContent dc);
    void setRow(int row);
    void putValue(String fieldName, String value) throws Exception;
    String getValue(String fieldName) throws Exception;
}
