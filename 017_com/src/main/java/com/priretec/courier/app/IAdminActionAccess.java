/*
 * Declares the administration operations a handler can call on its access object in addition to
 * IActionAccess; only reloadMenu declares a checked exception.
 */
package com.priretec.courier.app;

import com.priretec.ui.action.IActionAccess;

public interface IAdminActionAccess extends IActionAccess
{

void changeFolderTree();

void changeDocTypes();

void changeSignKeyList();

void setupDictionaryMenu();

void saveDictionaryState();

void saveRefState();

void reloadMenu() throws Exception;
}
