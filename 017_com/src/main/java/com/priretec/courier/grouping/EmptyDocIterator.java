/*
 * A shared iterator over no documents: size is zero, hasNext is false, next yields null and close
 * does nothing.
 */
package com.priretec.courier.grouping;

import com.priretec.courier.doc.Doc;

public class EmptyDocIterator implements DocIterator
{
    private static EmptyDocIterator instance;

    public static EmptyDocIterator getInstance()
    {
	// The instance is created on the first request and reused afterwards.
	if(instance==null)
	    instance=new EmptyDocIterator();

	return instance;
    }

    private EmptyDocIterator()
    {
    }

    public int size()
    {
	return 0;
    }

    public Doc next() throws Exception
    {
	return null;
    }

    public boolean hasNext()
    {
	return false;
    }

    public void close()
    {
    }
}
