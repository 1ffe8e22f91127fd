/*
 * Produces a list of strings from the given properties; implementations may throw.
 */
package com.priretec.courier.admin;

import java.util.List;
import java.util.Properties;

public interface IAdminPanelFactoryFilter {
  public List<String> getFilterList(Properties prop) throws Exception;
}
