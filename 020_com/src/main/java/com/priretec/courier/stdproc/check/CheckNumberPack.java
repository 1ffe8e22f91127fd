/*
 * Checks that the pack number read from a document's first attachment lies within the range stored
 * for its reporting period in a database table. checkDoc parses the attachment and reads its
 * period. It then loads the PackIn/PackOut pairs for that period with getQrefPacks; when none
 * exist, createPacket inserts a new range. The first pair found gives the inclusive bounds. The
 * table name is set by init, so init must run before checkDoc.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;

public class CheckNumberPack extends AbstractCheckProc
{
	/**
	 * Table name spliced into both SQL statements; init sets it, falling back to qref_Packs when
	 * the attribute is empty.
	 */
	private String qref;
	
	/**
	 * One DBMS shared by every instance of this check.
	 */
	static final DBMS db = DBMS.getSystemDBMS();
	
	public CheckNumberPack()
	{
		super( "Проверка номера пачки по справочнику" );
	}
	
	public void init( Element xnode )
	{
		super.init( xnode );
		qref = xnode.getAttribute( "qref" );
		if ( qref == null || qref.equals("") ) qref = "qref_Packs";
	}
	
	public void checkDoc( DocContent dc ) throws ECheckFailed
	{
		// Если нет вложения возвращаем сразу
		DocAttachContent docAttachContent = dc.getAttaches();
		if (docAttachContent.size() <= 0)
			return;

		// Only the first attachment is examined; any further attachments are ignored.
		DocAttach docAtt = docAttachContent.getAttach(0);
		
		// Парсим файл с данными
		IPensFileParser pensFileParser = null;
		try
		{
			pensFileParser = PensUtil.getParser( docAtt.getDataFile() );
			// A false result from parse is reported the same way as an exception.
			if ( ! pensFileParser.parse() )
				fail( dc, "Ошибка при чтении файла с данными !" );
		}
		catch( Exception ex )
		{
			fail( dc, "Ошибка при чтении файла с данными !");
		}
		
		String year = pensFileParser.getPeriod();
		if (year == null || year.length() == 0)
			fail(dc, "Отсутствует отчетный период!");
		
		List packs = getQrefPacks(year);
		if (packs == null)
			fail(dc, "Ошибка при чтении справочника номеров пачек!");
		// Each row for the year yields two values. With no row a new range is inserted; with
		// several the first row is used.
		if (packs.size() < 2)
			packs = createPacket(year);
		if (packs.size() < 2)
			fail(dc, "Не удалось определить диапазон номеров пачек за " + year + " год!");
		
		String pack = pensFileParser.getNumberPack();
		// When the file has no pack number, -1 remains, which lies below any lower bound of zero
		// or more and so is reported as out of range.
		int _pack = -1;
		if ( pack != null && pack.length() > 0 )
			_pack = Integer.parseInt( pack );
		
		// Both bounds are inclusive: with 9000 and 9999, numbers 9000 and 9999 pass and 10000
		// fails.
		int perIn = Integer.parseInt((String)packs.get(0));
		int perOut = Integer.parseInt((String)packs.get(1));
		
		if (_pack < perIn || _pack > perOut)
			fail(dc, "Значение номера пачки (" + pack + ") выходит за диапозон разрешенных за " + year + " год");
	}
	
	private List createPacket(String year)
	{
		List retValue = new ArrayList();
		
		// The new row's ID is one more than the table's current maximum, computed inside the same
		// INSERT ... SELECT.
		String query = "INSERT INTO " + qref + " (ID, Year, PackIn, PackOut) " +
			"SELECT MAX(ID) + 1, ?, ?, ? FROM " + qref;
		
		PreparedStatement stmt = null;
		try
		{
			try
			{
				stmt = db.prepareStatement(query);
				stmt.setString(1, year);
				
				// Each year gets a block of 1000 numbers: for year 2005, packIn = (2005 - 1996) *
				// 1000 = 9000, so the range is 9000 to 9999.
				int packIn = (Integer.parseInt(year) - 1996) * 1000;
				stmt.setString(2, Integer.toString(packIn));
				stmt.setString(3, Integer.toString(packIn + 999));
				
				// The list is filled before executeUpdate, but any exception clears it in the
				// catch, so a range is returned only when the insert succeeded.
				retValue.add(Integer.toString(packIn));
				retValue.add(Integer.toString(packIn + 999));
				
				stmt.executeUpdate();
			}
			finally
			{
				if (stmt != null)
					stmt.close();
			}
		}
		catch (Exception ex)
		{
			// The error is printed and the caller gets an empty list, as with a non-numeric year.
			ex.printStackTrace(System.out);
			retValue.clear();
		}
		return retValue;
	}

	private List getQrefPacks(String year)
	{
		List retValue = new ArrayList();
		ResultSet rs = null;
		PreparedStatement stmt = null;
		// Every row for the year is read, each adding PackIn then PackOut, so the list holds twice
		// the row count and checkDoc uses the first pair.
		String query = "SELECT * FROM " + qref + " WHERE Year = ?";
		
		try
		{
			try
			{
				stmt = db.prepareStatement( query );
				stmt.setString( 1, year );
				rs = stmt.executeQuery();
				while ( rs.next() )
				{
					retValue.add(rs.getString("PackIn"));
					retValue.add(rs.getString("PackOut"));
				}
			}
			finally
			{
				if ( stmt != null ) stmt.close();
			}
		}
		catch ( Exception ex )
		{
			ex.printStackTrace( System.out );
			// null tells checkDoc that the query itself failed, as distinct from an empty list,
			// which means no row exists for the year.
			return null;
		}
		return retValue;
	}

}
