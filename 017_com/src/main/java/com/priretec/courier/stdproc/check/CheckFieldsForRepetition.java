/*
 * Flags a document as a repeat when another stored document of the same organization and type has
 * the same values in all configured check fields. init collects the text of each "checkfield"
 * element. The first check field is the key for an SQL query that finds candidate documents; each
 * candidate's stored fields are then compared with the document's content. The system database
 * connection is locked for the whole lookup and released in a finally block.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.DBMS;
import com.priretec.util.xml.XMLTools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckFieldsForRepetition extends AbstractCheckProc
{
	
	public CheckFieldsForRepetition()
	{
		super("Проверка документа на повтор");
	}

	public void init(Element xnode)
	{
		super.init(xnode);
		// Descendants come back in document order, and the first one found becomes the search key
		// and the field reported on failure.
		NodeList xlist = xnode.getElementsByTagName("checkfield");
		int n = xlist.getLength();
		checkfields = new ArrayList();
		for(int i = 0; i < n; i++)
		{
			Element xf = (Element)xlist.item(i);
			// With no checkfield elements the list stays empty, and the later get(0) throws
			// IndexOutOfBoundsException.
			checkfields.add(XMLTools.getNodeText(xf));
		}
	}

	public void checkDoc(DocContent doc)
		throws ECheckFailed
	{
		try
		{
			if(isRepeated(doc.getOwnedDoc()))
				fail(doc,(String)checkfields.get(0));
			return;
		}
		catch(Exception ex)
		{
			// Any exception, including SQL errors, reaches the caller as ECheckFailed carrying
			// only its message.
			throw new ECheckFailed(ex.getMessage());
		}
	}

	public boolean isRepeated(Doc doc) throws Exception{
		DBMS db = DBMS.getSystemDBMS();
		// The lock is taken before any statement is prepared, and the outer finally releases it
		// even when a query throws.
		db.lockConnection();
		try {
			// candidates: other documents of the same org and type sharing the first check field value
			PreparedStatement stmt = db.prepareStatement(allIDQuery);
			List listID = new ArrayList();
			try {				
				stmt.setInt(1, doc.getOrg().getDBID());
				stmt.setInt(2, doc.getType().getDBID());
	            String fName = (String)checkfields.get(0);
				stmt.setString(3, fName);
				stmt.setString(4, doc.getContent().getField(fName).getValue());
				// Excludes the document's own database row, so a saved document never counts as a
				// repeat of itself.
				stmt.setInt(5, doc.getDBID());
				ResultSet rs = null;
				try {
					rs = stmt.executeQuery();
					while (rs.next())
						listID.add(new Integer(rs.getInt(1)));
				}
				finally {
					if(rs != null)rs.close();
				}
				
			}
			finally {
				stmt.close();
			}
			// Without candidates the second query is never prepared.
			if (listID.size()==0) return false;
			stmt = db.prepareStatement(allQuery);
			try {
				// Starts false; each candidate is compared on its check fields, and one candidate
				// matching on all of them makes the result true.
				boolean repeated = false;
				ResultSet rs = null;
				for (Iterator it = listID.iterator(); it.hasNext();) {
					Integer integer = (Integer) it.next();
					// The single prepared statement is reused, with its parameter reset for each
					// candidate.
					stmt.setInt(1, integer.intValue());
					boolean match = true;
					try {
						rs = stmt.executeQuery();
						while(rs.next()) {
							String nameField = rs.getString("Name");
							String valueDataField = rs.getString("ValueData");
							// A check field missing from the candidate's rows leaves match
							// unchanged, so only fields present on both sides are compared.
							if (!checkfields.contains(nameField))
								continue;
							String docFieldValue = doc.getContent().getField(nameField).getValue();
	
							// Example: with check fields NUM and DATE, a candidate with NUM=5,
							// DATE=01 against a document with NUM=5, DATE=02 gives false; a
							// candidate equal on both gives true.
							match &= (docFieldValue.equals(valueDataField));
						}
					}
					finally {
						if(rs != null)rs.close();
					}
					// The loop keeps querying the remaining candidates even after a match has been
					// found.
					repeated |= match;
				}
				return repeated;
			}
			finally {
				stmt.close();
			}
		}
		finally {
			db.releaseConnection();
		}
	}

	/**
	 * Its five parameters are organization id, document type id, field name, field value and the
	 * id to exclude.
	 */
	private static String allIDQuery =
		"SELECT Doc.ID FROM Doc, DocField WHERE Doc.Org=? AND Doc.DocType=? AND Doc.ID=DocField.Doc AND DocField.Name=? AND DocField.ValueData=? AND Doc.ID <>?";

	/**
	 * Returns every stored field name and value of one document.
	 */
	private static String allQuery =
		"SELECT DocField.Name,DocField.ValueData FROM Doc, DocField WHERE Doc.ID=DocField.Doc AND Doc.ID=?";

	private ArrayList checkfields;
}
