/*
 * Keeps a list of running threads so stopThreads can interrupt them all and wait for the list to
 * empty; after that call, threadStarted ignores new threads.
 */
package com.priretec.util;

import java.util.Vector;

public class ThreadCounter
{
	private Vector list = new Vector();
	private boolean termination = false;

	public ThreadCounter()
	{
	}

	public synchronized boolean isTermination()
	{
		return termination;
	}

	public synchronized void threadStarted(Thread t)
	{
		if(termination) return;
		list.addElement(t);
	}

	public synchronized void threadStopped(Thread t)
	{
		list.removeElement(t);
		if(list.size()==0) notifyAll();
	}

	public synchronized void stopThreads(long timeout) throws InterruptedException
	{
		if(!termination)
		{
			termination = true;
			int n = list.size();
			for(int i=0;i<n;i++) ((Thread)list.elementAt(i)).interrupt();
		}
		// wait also returns on timeout, so threads may still be listed afterwards.
		if(list.size()!=0)
			wait(timeout);
	}
}
