/*
 * Module-specific test of whether a document type system name marks a head document.
 */
package com.priretec.util;

import java.sql.SQLException;

public interface IHeadDocUtils
{
    public boolean isHeadDoc(String systemName) throws SQLException;
}
