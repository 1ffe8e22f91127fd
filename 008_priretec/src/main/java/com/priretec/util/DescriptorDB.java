/*
 * Declares one accessor that returns an object's integer database identifier.
 */
package com.priretec.util;

public interface DescriptorDB {

    public abstract int getDBID ();
}
