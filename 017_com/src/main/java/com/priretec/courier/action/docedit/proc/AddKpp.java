/*
 * Looks up one row in a named dictionary using keys taken from document fields or fixed text, and
 * writes that row's chosen columns into a document field. init reads the destination field, the
 * dictionary name, the output columns and the key pairs from the XML element. invoke relies on the
 * arrays that init fills, so init must run first.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.QuickReferens;
import com.priretec.ui.MsgBox;

import java.awt.Component;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Заполнение справочника КПП в документе 
 * К сожалению в данной реализации нет возможности заполнить несколько Кпп
 */

public class AddKpp extends AbstractEditProc
{
	public AddKpp()
	{
		super("?????????? ???");
	}

	private String[] fields;
	private String dest;
	private String dataName;
	private String text_per;
	private String text_src;
	private String[] keyDocFields;
	private String[] keyDictFields;
	private String[] TextFields;

	@Override
	public void init(Element xnode)
	{
		super.init(xnode);
		dest = xnode.getAttribute("dest");
		dataName = xnode.getAttribute("qref");

		NodeList xlist = xnode.getElementsByTagName("fields");
		int n = xlist.getLength();
		fields = new String[n];
		for (int i = 0; i < n; i++)
		{
			Element xf = (Element) xlist.item(i);
			fields[i] = xf.getAttribute("name");
		}
		
		xlist = xnode.getElementsByTagName("keyfields");
		n = xlist.getLength();
		keyDictFields = new String[n];
		keyDocFields = new String[n];
		// Each keyfields entry supplies either a document field or literal text. An empty
		// keyDocFields entry is the marker that invoke uses to pick TextFields instead.
		TextFields = new String[n];
		for (int i = 0; i < n; i++)
		{
			Element xf = (Element) xlist.item(i);
			keyDocFields[i] = xf.getAttribute("doc");
			if ( ! keyDocFields[i].equals("") && keyDocFields[i] != null )
				TextFields[i]="";
			else
			{
				keyDocFields[i] ="";
				TextFields[i]= xf.getAttribute("txt");
			}

			keyDictFields[i] = xf.getAttribute("dict");
		}

	}

	@Override
	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName)
	{
		try
		{
			Dictionary dict = QuickReferens.getDictionary(dataName);
			if (dict == null)
			{
				JOptionPane.showMessageDialog(acc.getParentComponent(), "Iеизвестный спdавочник:" + dataName, "Ioибка", JOptionPane.ERROR_MESSAGE);
				return;
			}

			DictionaryTable table = null;

			table = new DictionaryTable(dict);

			int j = 0;
			String[] fieldval = new String[keyDocFields.length];
			for (int i = 0; i < keyDocFields.length; i++)
			{
				// An empty document field name means the key value is the literal text from the
				// configuration.
				if ( keyDocFields[i].equals("") )
					fieldval[i] = TextFields[i];
				else
					fieldval[i] = dc.getField(keyDocFields[i]).getValue();
			}
			ResultSet rs = table.select(keyDictFields, fieldval, false);
			String rez = "";
			try
			{
				// Only the first matching row is used. When no row matches, rez stays empty and
				// the destination field is cleared.
				if (rs.next())
				{
					for (int i = 0; i < fields.length; i++)
					{
						// Null columns are skipped, and no leading space is added until a
						// non-empty value appears. For example, columns A=null, B="x", C="y" give
						// "x y".
						if ( rez.equals("") )
						{
							rez = rs.getString(fields[i]);
							if ( rez == null )
								rez = "";
						}
						else
						{
							String ppp = rs.getString(fields[i]);
							if ( ppp != null )
								rez = rez + " " + ppp;
						}
					}
				}
				dc.getField(dest).setValue(rez);
			} catch (SQLException ex)
			{
				MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при заполнении справочника", ex);
				return;
			} finally
			{
				// The statement is closed on every path, including the SQLException path that
				// returns early.
				rs.getStatement().close();
			}

		} catch (Exception ex)
		{
			// Catches failures from the dictionary lookup, the document fields, the select, and
			// closing the statement.
			MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при заполнении справочника", ex);
		}
	}
}
