/*
 * Russian unit name with its gender and three forms: after one, after two to four, and after five
 * or more. getName ignores attr and chooses by the last digit, but 11 to 19 take the five form, so
 * 21 gives one, 3 gives two and 12 gives five.
 */
package com.priretec.util.sum2str;

import java.util.StringTokenizer;

public class CardinalRu extends Cardinal
{
	private int gender;
	private String one;
	private String two;
	private String five;
	public CardinalRu() { }
	public CardinalRu(int gender, String one, String two, String five)
	{
		this.gender = gender;
		this.one = one;
		this.two = two;
		this.five = five;
	}
	public void init(StringTokenizer st)
	{
		// The gender token is one-based and is shifted to match the zero-based Gender constants.
		gender = Integer.parseInt(st.nextToken())-1;
		one = st.nextToken();
		two = st.nextToken();
		five = st.nextToken();
	}
	public int getGender() { return gender; }
	public String getName(int unit, CardinalAttr attr)
	{
		int n = unit % 10;
		if (unit > 10 && unit < 20)
			n += 10;
			
		switch (n)
		{
		case 1: return one;
		case 2: case 3: case 4: return two;
		default: return five;
		}
	}
}
