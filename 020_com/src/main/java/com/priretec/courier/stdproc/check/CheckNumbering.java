/*
 * Checks that the pack numbers of a document and of its linked pension documents form an unbroken
 * sequence. checkDoc parses the document's own attachment. It then reuses the same parser on each
 * attachment of every linked document whose type PensUtil recognizes as a subtype, collecting one
 * pack number per file. The numbers are sorted, and each must be exactly one more than the
 * previous one. An empty number or a gap is reported with an empty message.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;

public class CheckNumbering extends AbstractCheckProc
{
	public CheckNumbering()
	{
		super( "Проверка сквозной нумерации в посылке" );
	}
	
	public void init( Element xnode )
	{
		super.init( xnode );
	}
	
	public void checkDoc( DocContent dc ) throws ECheckFailed
	{
		IPensFileParser parser = null;
		try
		{
			Iterator it = dc.getAttachList().iterator();
			while ( it.hasNext() )
			{
				DocAttach da = (DocAttach)it.next();
				// PFRNotSignAttach attachments are skipped; when several others remain, only the
				// parser made for the last one is kept.
				if ( da instanceof PFRNotSignAttach )
					continue;
				parser = PensUtil.getParser( da.getDataFile() );
			}
			// Parsing happens once, after the loop, on the kept parser.
			parser.parse();
		}
		catch ( Exception e )
		{
			// The message names the FileName of the first attachment, or nothing when the document
			// has no attachments.
			fail( dc, "Ошибка при разборе файла " + (dc.getAttaches().size() == 0 ? "" : (String)dc.getAttaches().getAttach(0).getParam( AttachParam.getParam( "FileName" ) )) );
		}
		
		List packs = new ArrayList();
		
		packs.add( parser.getNumberPack() );
		
		Iterator it = dc.getLinkList().iterator();
		while ( it.hasNext() )
		{
			Link link = (Link)it.next();
			
			Doc doc = null;
			try
			{
				doc = link.getLinkDoc();
			}
			catch ( Exception e )
			{
				fail( dc, "Ошибка получения связанного документа !" );
			}
			
			// Links without a document, or whose document type is not a recognized subtype,
			// contribute no numbers.
			if ( doc == null ||
					!PensUtil.isExistSubTypeDoc( doc.getType().getSystemName() ) )
				continue;
			
			Iterator iter = doc.getContent().getAttaches().iterator();
			while ( iter.hasNext() )
			{
				DocAttach da = (DocAttach)iter.next();
				if ( da instanceof PFRNotSignAttach )
					continue;
				
				File file = da.getDataFile();
				
				// The one parser is repointed at each file, so getNumberPack after parse returns
				// that file's number.
				parser.setFile( file );
				try
				{
					parser.parse();
				}
				catch ( Exception e )
				{
					fail( dc, "Ошибка при разборе файла " + (String)da.getParam( AttachParam.getParam( "FileName" ) ) );
				}
				
				packs.add( parser.getNumberPack() );
			}
		}
		
		// проверка сквозной нумерации пакетов
		Object[] obj = packs.toArray();
		// Numbers are sorted by value; empty ones come first, so the check below fails on them.
		Arrays.sort( obj, new Comparator()
		{
			public int compare( Object a, Object b )
			{
				String s1 = (String)a;
				String s2 = (String)b;
				if ( s1 == null || s1.length()==0 )
					return ( s2 == null || s2.length()==0 ) ? 0 : -1;
				if ( s2 == null || s2.length()==0 )
					return 1;
				return Integer.compare( Integer.parseInt( s1 ), Integer.parseInt( s2 ) );
			}
		} );
		if ( obj == null || obj.length == 0 || obj[0] == null || ((String)obj[0]).length()==0 )
			fail( dc, "" );
		// Example: sorted numbers 5, 6, 7 start the expectation at 6, then match 6 and 7; with 5,
		// 7 the check fails at 7 because 6 is expected. A duplicate such as 5, 5 fails as well.
		int number = Integer.parseInt( (String)obj[0] ) + 1;
		for ( int i = 1; i < obj.length; i++ ) {
			if ( obj[i] == null || ((String)obj[i]).length()==0 ||
					number != Integer.parseInt( (String)obj[i] ) )
				fail( dc, "" );
			number++;
		}
	}
}
