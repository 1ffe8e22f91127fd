/*
 * Computes one arithmetic result from a numeric source field and either a fixed number or another
 * field's value, and writes it to a destination field. init reads the first symb, percent, source
 * and dest child elements, and it throws if any of them is absent. invoke formats the result with
 * two decimals and a '.' separator; on failure it writes an empty string instead.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class fieldcalculation extends AbstractEditProc
{
	private double percent=0;
	private String src;	
	private String dest;
	private String symb;
	private String fld_per;
	private java.text.DecimalFormat df;

	public fieldcalculation()
	{
		super("Вычисление значения полей");
	}

	public void init(Element element)
	{
		super.init(element);
		DecimalFormatSymbols decimalformatsymbols = new DecimalFormatSymbols();
		decimalformatsymbols.setDecimalSeparator('.');
		// The explicit '.' separator keeps the output independent of the default locale;
		// DecimalFormat rounds half-even by default.
		df = new DecimalFormat("0.00",decimalformatsymbols);
		NodeList nodelist=element.getElementsByTagName("symb");
		symb=((Element)nodelist.item(0)).getAttribute("value").trim();
		nodelist=element.getElementsByTagName("percent");
		percent=0;
		String s=((Element)nodelist.item(0)).getAttribute("value");
		// A non-empty value attribute sets a constant operand; only when it is empty does the
		// field attribute name the operand field, which leaves fld_per non-null.
		if(s.length()!=0)
			percent=Double.parseDouble(s);
		else
			fld_per=((Element)nodelist.item(0)).getAttribute("field");
		System.out.println(fld_per);
		nodelist=element.getElementsByTagName("source");
		src=((Element)nodelist.item(0)).getAttribute("field");
		nodelist=element.getElementsByTagName("dest");
		dest=((Element)nodelist.item(0)).getAttribute("field");
		
	}

	public void invoke(IEditActionAccess access,DocContent dc,String fieldName)
	{
		dc.getField(dest).setValue(getFieldValue(dc));
	}

	public String getFieldValue(DocContent dc)
	{
		try
		{
			String s=dc.getField(src).getValue();
			double summa=Double.parseDouble(s);
			// A null fld_per means constant mode; for example, source "200" with symb "*" and
			// percent "0.15" gives "30.00".
			if (fld_per==null)
			{
				double result=0;
				double res;
				// Only "/", "*", "+" and "-" are handled; any other symbol leaves result at 0 and
				// yields "0.00".
				if(symb.equals("/"))
					result=summa/percent;
				if(symb.equals("*"))
					result=summa*percent;
				if(symb.equals("+"))
					result=summa+percent;
				if(symb.equals("-"))
					result=summa-percent;
				res=result;
				System.out.println(symb+"\n"+df.format(res)+"\n"+df.format(summa)+"\n"+df.format(percent));
				return df.format(res);
			}
			else{
				double fieldPercent=Double.parseDouble(dc.getField(fld_per).getValue());
				double result=0;
				double res;
				if(symb.equals("/"))
					result=summa/fieldPercent;
				if(symb.equals("*"))
					result=summa*fieldPercent;
				if(symb.equals("+"))
					result=summa+fieldPercent;
				if(symb.equals("-"))
					result=summa-fieldPercent;
				res=result;
				System.out.println(symb+"\n"+df.format(res)+"\n"+df.format(summa)+"\n"+df.format(percent));
				return df.format(res);
			}
				
		}
		catch (Exception e)
		{
			// An empty or non-numeric source or operand field ends here, so invoke clears the
			// destination field.
			return "";
		}
	}
}
