package com.priretec.util;

/**
 * Genereal interface for item that has system name (its internal name or identifier in code)
 */
public interface ISystemNamed {

    /**
     * Get code of item
     * @return system name
     */
    public String getSystemName ();

}
