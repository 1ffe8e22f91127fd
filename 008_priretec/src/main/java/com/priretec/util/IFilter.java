package com.priretec.util;

/**
 *  Filter interface
 */
public interface IFilter {

    /**
     *  Filter
     *
     *@param  o             object
     *@return               true if object is accepted by filter
     */
    public boolean accept (Object o);
}
