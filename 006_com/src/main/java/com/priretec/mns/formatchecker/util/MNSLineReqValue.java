/*
 * Holds a requisite name, its value and the line number it came from; all three are set in the
 * constructor and read back through getters.
 */
package com.priretec.mns.formatchecker.util;

/**
 * Аналог MNSReqAndValue, но хранит еще и номер строки
 *
 */
public class MNSLineReqValue 
{
	protected int lineNum = 0;
	protected String name = "";
	protected String value = "";
	
	public MNSLineReqValue(int lineNum, String req, String val)
	{
		this.lineNum = lineNum;
		this.name = req;
		this.value = val;
	}
	
	public int getLineNum()
	{
		return this.lineNum;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public String getValue()
	{
		return this.value;
	}
}
