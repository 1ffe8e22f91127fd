/*
 * Extends CharFilter with a start and end position that can be set, read, or shifted together.
 */
package com.priretec.courier.view.docview.comp.table;

public class MapFilter extends CharFilter
{
	int startPos=0;
	int endPos=0;
	
	public MapFilter(char start,char end,int len)
	{
		super(start,end,len);
	}
	public MapFilter(char[] arr,int len)
	{
		super(arr,len);
	}
	public MapFilter(String arr,int len)
	{
		super(arr,len);
	}

	public void setStart(int start)
	{
		startPos=start;
	}
	
	public int getStart()
	{
		return startPos;
	}
	
	public void setEnd(int end)
	{
		endPos=end;
	}
	
	public int getEnd()
	{
		return endPos;
	}
	
	/**
	 * Shifts both positions by rel so their distance stays the same; for example, start 3 and end
	 * 7 with move(-2) become 1 and 5.
	 */
	public void move(int rel)
	{
		startPos+=rel;
		endPos+=rel;
	}
}
