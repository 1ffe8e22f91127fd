/*
 * Holds one arc between two integer node indexes plus an exclusive flag, set in the constructor
 * and read through getters without setters.
 */
package com.priretec.mns.formatchecker;

public class MNSGraphArc
{
	protected int node1;
	protected int node2;
	protected boolean exclusive;

	public MNSGraphArc(int node1, int node2, boolean exclusive)
	{
		this.node1=node1;
		this.node2=node2;
		this.exclusive=exclusive;
	}

	public int getNode1()
	{
		return node1;
	}

	public int getNode2()
	{
		return node2;
	}

	public boolean isExclusive()
	{
		return exclusive;
	}

}
