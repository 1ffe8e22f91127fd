/*
 * Answers the head-document question for a system name by delegating to StatUtils.isMainDoc.
 */
package com.priretec.courier.util;

import com.priretec.util.IHeadDocUtils;

import java.sql.SQLException;

public class HeadDocUtilsSTAT implements IHeadDocUtils
{
  public boolean isHeadDoc(String systemName) throws SQLException
  {
    return StatUtils.isMainDoc(systemName);
  }
}
