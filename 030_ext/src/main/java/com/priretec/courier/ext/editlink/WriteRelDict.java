/*
 * Writes related records to a dictionary when configured conditions hold, either for one row or
 * for the whole content. Both invoke paths first set the row mode on the checker and the writer;
 * search then binds the document, evaluates the conditions and writes only if they pass.
 * Configuration and write failures are logged, and write failures are also shown to the user.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.IExtEditLink;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.ext.tools.dictionary.Writer;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import org.w3c.dom.Element;

/**
 * Ссылка для записи связанных записей в справочник.
 */
public class WriteRelDict extends AbstractEditProc implements IExtEditLink
{
	private CheckConditions checker = new CheckConditions();
	private Writer writer = new Writer();
	
	public WriteRelDict()
	{
		super( MessagesExtUtil.getString( "editlink.WriteRelDict.title" ) );
	}

	@Override
	public void init( Element xnode )
	{
		try
		{
			// If checker.init throws, writer.init is skipped; the error is only logged, and the
			// link is later invoked with whatever state init reached.
			checker.init( xnode );
			writer.init( xnode );
		}
		catch( Exception exc )
		{
			Msg.logStackTrace( exc );
		}
	}
	
	public void invoke( IEditActionAccess acc, DocContent dc, EditPosition pos )
	{
		int row = pos.getIndex();
		// A negative position index selects whole-content mode: index -1 gives multiline with row
		// -1, while index 3 works on row 3 only.
		initMultiLines( row < 0, row );
		search( acc, dc );
	}

	public void invoke( IEditActionAccess acc, DocContent dc, String fieldName )
	{
		// Calls made for a field always work on all lines.
		initMultiLines( true, -1 );
		search( acc, dc );
	}
	
	private void initMultiLines( boolean multiline, int row )
	{
		// In multiline mode the row is forced to -1 for both the checker and the writer.
		checker.setRow( multiline ? -1 : row );

		writer.setMultiLines( multiline );
		writer.setRowInContent(  multiline ? -1 : row  );
	}

	private void search( IEditActionAccess acc, DocContent dc )
	{
		checker.setDocContent( dc );
		writer.setDocContent( dc );
		
		try
		{
			// An exception from the check or from the write is logged and shown in an error dialog
			// parented to the form.
			if( checker.isGood() )
			{
				writer.write();
			}
		}
		catch( Exception exc )
		{
			Msg.logStackTrace( exc );
			MsgBox.showErrorMessage( acc.getParentComponent(), 
					MessagesExtUtil.getString( "editlink.WriteRelDict.incorrectWrite" ), exc );
		}
	}
}
