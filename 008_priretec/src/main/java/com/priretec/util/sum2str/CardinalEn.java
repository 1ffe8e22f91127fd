/*
 * English unit name read from one token. The bare name is used only when the tally is ONE;
 * otherwise an s is appended, so zero also reads as plural.
 */
package com.priretec.util.sum2str;

import java.util.StringTokenizer;

public class CardinalEn extends Cardinal
{
	private String name;
	public void init(StringTokenizer st)
	{
		name = st.nextToken();
	}
	public String getName()
	{
		return name;
	}
	public String getName(int unit, CardinalAttr attr)
	{
		return attr.isOne() ? name : name+'s';
	}
}
