/*
 * Decides head-document types: MNS_QUERY_ANSWER and MNS_NOTICE_REFUSE always qualify, and any
 * other type qualifies when its MNSDocumentProperty marks a main file and it is not one of the
 * listed exclusions.
 */
package com.priretec.courier.util;

import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.util.IHeadDocUtils;

import java.sql.SQLException;

public class HeadDocUtilsMNS implements IHeadDocUtils
{

	/**
	 * Names compare ignoring case; any exception, such as a null name or a failed property lookup,
	 * yields false.
	 */
	public boolean isHeadDoc(String docTypeName) throws SQLException
	{
		boolean retVal=false;
		try
		{
			if(docTypeName.equalsIgnoreCase("MNS_QUERY_ANSWER") || docTypeName.equalsIgnoreCase("MNS_NOTICE_REFUSE"))
				return true;
			MNSDocumentProperty docProp =  MNSDocumentProperty.getInstanceByJEDocType(docTypeName);
			if (docProp.isMainFile() &&
					!docTypeName.equalsIgnoreCase("DESCRIPTION_DOC") && !docTypeName.equalsIgnoreCase("MNS_DOV") && 
					!docTypeName.equalsIgnoreCase("MNS_TEXTENCLOSURE") && !docTypeName.equalsIgnoreCase("MNS_ENCLOSURE501") &&
					!docTypeName.equalsIgnoreCase("DESCRIPTION_DOC_ANSWER_READER") && !docTypeName.equalsIgnoreCase("MNS_FREEFORMATDOC_ANSWER_READER") &&
					!docTypeName.equalsIgnoreCase("MNS_DOCENCLOSURE") && !docTypeName.equalsIgnoreCase("MNS_DOCCONFIRMATION")
					&& !docTypeName.equalsIgnoreCase("MNS_CONFIRMATION"))
			{
				return true;
			}
		}
		catch (Exception e)
		{
			return retVal;
		}				
		return false;
	}

}
