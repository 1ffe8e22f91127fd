/*
 * Extends IActionAccess with admin refresh callbacks: the folder tree for given organisations,
 * document types, the dictionary menu, and a menu reload that may throw.
 */
package com.priretec.courier.admin;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.action.IActionAccess;

import java.util.List;

public interface IAdminActionAccess extends IActionAccess {
  public void changeFolderTree(List<LocalOrg> orgList);

  public void changeDocTypes();

  public void setupDictionaryMenu();

  public void reloadMenu() throws Exception;
}
