/*
 * Checked exception thrown when a value is longer than its column allows; it carries the value's
 * actual length for the caller.
 */
package com.priretec.courier.doc.ftype.dao;

public class ECheckTypeFailed extends Exception
{
    private static final long serialVersionUID = -3521597986400879676L;
    private final int realValueLength;
    public ECheckTypeFailed(int realValueLength)
    {
        this.realValueLength = realValueLength;
    }
    public int getRealValueLength()
    {
        return realValueLength;
    }
}
