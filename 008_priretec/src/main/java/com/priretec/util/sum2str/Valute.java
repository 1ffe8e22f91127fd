/*
 * Holds a currency's unit and fraction naming, parsed from one comma-separated description.
 */
package com.priretec.util.sum2str;

import com.priretec.util.StringTools;

import java.util.StringTokenizer;

public class Valute {
	private Cardinal cunit;
	private int fractSize = 100;
	private Cardinal cfract;
	
	/**
	 * Tokens are used in order: the unit Cardinal reads its share, then an optional fraction size
	 * (default 100), then an optional fraction Cardinal reads the rest.
	 */
	public Valute (Class cardClass, String valDesc) throws IllegalAccessException, InstantiationException {
		StringTokenizer st = new StringTokenizer(valDesc, ",");
		cunit = (Cardinal)cardClass.newInstance();
		cunit.init(st);
		if (!st.hasMoreTokens())
			return;
		fractSize = Integer.parseInt(st.nextToken());
		if (!st.hasMoreTokens())
			return;
		cfract = (Cardinal)cardClass.newInstance();
		cfract.init(st);
	}
	
	public Cardinal getUnitCardinal () {
		return cunit;
	}
	
	public String getUnitName (int unit) {
		return cunit.getName(unit);
	}
	
	public int getFractionSize () {
		return fractSize;
	}
	
	/**
	 * The fraction is left-padded with '0' to width 2, then followed by the fraction Cardinal's
	 * name, or else "/" and fractSize, e.g. 5 of 100 gives 05/100.
	 */
	public String getFractionName (int fraction) {
		if (fractSize == 0 && fraction == 0)
			return "";
		String p = StringTools.padLeft("" + fraction, 2, '0');
		if (cfract != null)
			return p + " " + cfract.getName(fraction);
		else
			return p + "/" + fractSize;
	}
}
