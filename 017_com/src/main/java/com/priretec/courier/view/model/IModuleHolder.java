/*
 * Describes a module by title and icon, plus the local-org holders it groups.
 */
package com.priretec.courier.view.model;

import java.util.List;

import javax.swing.Icon;

public interface IModuleHolder {

    String getTitle();

    Icon getIcon();

    List<ILocalOrgHolder> getLocalOrgHolders();
}
