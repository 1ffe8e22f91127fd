/*
 * Rejects documents of the listed types unless the configured field names an existing local
 * organization. init reads a comma-separated list of document type system names and the field to
 * check. checkDoc tests the field only when the document's type matches an entry, and a database
 * error also fails the check.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.Msg;

import java.sql.SQLException;

/**
 * Для документов типов из docTypes проверяет, что поле systemName заполнено
 * системным именем существующей локальной организации
 * <br>Например:
 * <procedures>
 * 		<procedure class="com.priretec.courier.stdproc.check.CheckTunningPackageOnly">
 * 			<properties docTypes="SPKLOADRF,SPK_ROADCH_OUTER" systemName="ROUTE_SYSTEMNAME"/>
 * 		</procedure>
 * 	</procedures>
 */
public class CheckTunningPackageOnly extends AbstractCheckProc
{
    String docTypes;
    String systemName;

	
	public CheckTunningPackageOnly()
	{
		super("Возможно добавить только настроечным пакетом");
	}
	public CheckTunningPackageOnly(String nameProc)
	{
		super(nameProc);
	}


	@Override
	public void init(org.w3c.dom.Element xnode)
	{ 
		// Both attributes are read before the base class init; a missing attribute yields an empty
		// string.
		docTypes = xnode.getAttribute("docTypes");
		systemName = xnode.getAttribute("systemName");
		super.init(xnode);
		
	}
	@Override
	public void checkDoc(DocContent docContent) throws ECheckFailed
	{
		try
		{
	        // Entries are trimmed, so "SPKLOADRF, SPK_ROADCH_OUTER" matches a document of type
	        // SPK_ROADCH_OUTER.
	        for (String str:docTypes.split( "," ))
	        	if (docContent.getType().getSystemName().equals(str.trim()))
	        		if ( docContent.getField(systemName).getValue() == null || docContent.getField(systemName).getValue().isEmpty() || Session.getCoreManager().getOrgManager().getLocalOrgBySystemName( docContent.getField(systemName).getValue()) == null)
	        			fail ( docContent, systemName );
		} catch (SQLException ex)
		{
			Msg.logMessage(ex.toString());
			// A lookup error is logged and reported against an empty field name rather than
			// systemName.
			fail( docContent, "" );
		}
	}
	
}
