/*
 * Computes the tax included in an amount and formats it as text. Each call reads a percentage
 * field and an amount field from the document content and extracts the tax contained in the
 * amount. The rate, the whole part and the hundredths part are then fed into a MessageFormat
 * pattern assembled from the switch fields whose value is "1". Configuration comes from
 * init(ArrayList) or init(Element) and is written back by getParameters. A failure during
 * evaluation is stored and can be read with getLAstError.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.doc.vfield.Source;
import com.priretec.util.DBDefaults;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NDSEvalution extends AbstractVFieldProc
{
	private static BigDecimal ONE = BigDecimal.valueOf(1);
	private static BigInteger ONE_HUNDRED = BigInteger.valueOf(100);
	private String ndsvalue = "", src = "";
	/**
	 * Maps each switch field name to its stored text in insertion order. It stays null until
	 * setSwitches or an init method runs, and both getSwitches and evaluation need it to be set.
	 */
	private HashMap switches;
	private Exception err = null;

	/**
	 *  Constructor
	 */
	public NDSEvalution()
	{
		super("Вычисление НДС");
	}

	public String getNDSValue()
	{
		return ndsvalue;
	}
	
	public void setNDSValue(String name)
	{
		ndsvalue = name;
	}

	public String getSourceField()
	{
		return src;
	}
	
	public void setSourceField(String name)
	{
		src = name;
	}

	public ArrayList getSwitches()
	{
		ArrayList v = new ArrayList();

		// The map keeps insertion order, so the order entered in the editor is kept here and in
		// getParameters.
		for(Iterator e = switches.entrySet().iterator(); e.hasNext();)
		{
			Map.Entry entry = (Map.Entry)e.next();
			v.add(new Source((String)entry.getKey(), (String)entry.getValue()));
		}
		return v;
	}
	
	/**
	 * A repeated field name keeps the position of its first entry but takes the text of its last.
	 */
	public void setSwitches(ArrayList table)
	{
		switches = new LinkedHashMap();
		for(Iterator e = table.iterator(); e.hasNext();)
		{
			Source s = (Source)e.next();
			switches.put(s.getField(), s.getText());
		}
	}

	public void init(ArrayList params)
	{
		super.init(params);
		ArrayList list = Parameter.getParameters(params, "switch");
		setSwitches(createSwitches(list));
		Object obj = Parameter.getParameterFor(params, "source");
		setSourceField(obj != null ? obj.toString() : "");
		obj = Parameter.getParameterFor(params, "ndsvalue");
		setNDSValue(obj != null ? obj.toString() : "");
	}
	
	/**
	 * A missing "field" or "format" sub-parameter becomes an empty string.
	 */
	private ArrayList createSwitches(ArrayList list)
	{
		ArrayList s = new ArrayList();
		for(int i = 0; i < list.size(); i++)
		{
			Parameter par = (Parameter)list.get(i);
			Object fe = par.getParameter("field");
			Object te = par.getParameter("format");
			s.add(new Source(
					fe != null ? fe.toString() : "",
					te != null ? te.toString() : "")
					);
		}
		return s;
	}
	public ArrayList getParameters()
	{
		parameters = new ArrayList();
		ArrayList sw = getSwitches();
		for(int i = 0; i < sw.size(); i++)
		{
			Source switc = (Source)sw.get(i);
			Parameter src = new Parameter("switch", null);
			src.addParameter(new Parameter("field", switc.getField()));
			src.addParameter(new Parameter("format", switc.getText()));
			parameters.add(src);
		}
		// These are written after the switch entries, so the order is all "switch" entries, then
		// "source", then "ndsvalue".
		parameters.add(new Parameter("source", getSourceField()));
		parameters.add(new Parameter("ndsvalue", getNDSValue()));
		return parameters;
	}

	/**
	 *  Загрузка параметров из DOM-дерева
	 *
	 *@param  xnode           DOM-элемент
	 */
	public void init(Element xnode)
	{
		super.init(xnode);
		ndsvalue = xnode.getAttribute("ndsvalue");
		src = xnode.getAttribute("source");

		NodeList xlist = xnode.getElementsByTagName("switch");
		int n = xlist.getLength();
		
		// A new map replaces any earlier switches, unlike the attributes above, which simply
		// overwrite.
		switches = new LinkedHashMap();
		for (int i = 0; i < n; ++i)
		{
			Element xsw = (Element)xlist.item(i);
			switches.put(xsw.getAttribute("field"), xsw.getAttribute("format"));
		}
	}

	/**
	 * Concatenates, in map order, the text DBDefaults.getValue returns for each switch field whose
	 * current value is exactly "1". The try sits inside the loop, so a failing switch is reported
	 * and skipped while the others still contribute. With no active switch the pattern is empty.
	 */
	private String getCurrentFormat(DocContent dc)
	{
		DBMS db = DBMS.getSystemDBMS(); 
		String frm = "";
		for(Iterator e = switches.entrySet().iterator(); e.hasNext();)
		try
		{
			Map.Entry entry = (Map.Entry)e.next();
			String field = (String)entry.getKey();
			if(dc.getField(field).getValue().equals("1"))
				frm += DBDefaults.getValue(db, field, (String)entry.getValue());
		} catch (Exception ex)
		{
			Msg.message(Msg.ALERT, ex.toString());
			Msg.logStackTrace(ex);
		}
		return frm;
	}
	/**
	 *  Получение значения поля
	 *
	 *@param  doc             Документ
	 *@param  dc              Содержимое из которого формируется поле
	 *@return                 Вычисленное значение поля
	 */
	public String getFieldValue(Doc doc, DocContent dc)
    {
		try
		{
			err = null; // Сброс предыдущей ошибки
			String s = dc.getField(ndsvalue).getValue();
			// An empty rate counts as zero, which makes the computed tax zero.
			if(s.length() == 0)
				s = "0";
			// Turns the percentage into a fraction, so "18" becomes 0.18.
			BigDecimal nds = new BigDecimal(s).movePointLeft(2);
			s = dc.getField(src).getValue();
			if(s.length() == 0)
				return s;

			BigDecimal sum = new BigDecimal(s);
			// The tax included in the amount is sum*rate/(1+rate), kept at the scale of the
			// product. For example, 118.00 at 18 gives 21.2400 / 1.18 = 18.0000, which is reduced
			// to 18.00 below.
			sum = sum.multiply(nds).divide(ONE.add(nds), BigDecimal.ROUND_HALF_EVEN);
			sum = sum.setScale(2, BigDecimal.ROUND_HALF_EVEN);
			// The hundredths part comes from the unscaled value: 18.05 has an unscaled value of
			// 1805, giving 5, while 18.00 gives 0.
			BigInteger fraction = sum.unscaledValue().remainder(ONE_HUNDRED);

			String format = getCurrentFormat(dc);

			// The pattern arguments are {0} the rate as a fraction, {1} the whole units and {2}
			// the hundredths.
			Object[] args = new Object[] { nds, sum.toBigInteger(), fraction };

			return MessageFormat.format(format, args);
		} catch (Exception e)
		{
			// Any exception, such as one from a non-numeric value, is kept for getLAstError, and
			// the result is an empty string.
			err = e;
			Msg.message(Msg.DIAGNOSTIC, e.toString());
		}
		return "";
    }

	public Exception getLAstError()
	{
		return err;
	}
}
