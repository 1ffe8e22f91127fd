/*
 * Saves and restores state into a Properties object under a key prefix.
 */
package com.priretec.ui;

import java.util.Properties;

public interface IStateable {
   public void saveState(Properties state, String prefix);
   public void restoreState(Properties state, String prefix);
}
