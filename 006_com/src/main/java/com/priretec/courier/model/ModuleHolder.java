/*
 * Holds a module name, an optional icon and the organization holders shown under that module in
 * the tree. The title is built from module version information. Equality and hash use only the
 * icon and the module name, so two holders with different org lists are equal.
 */
package com.priretec.courier.model;

import com.priretec.courier.app.Session;
import com.priretec.courier.view.model.ILocalOrgHolder;
import com.priretec.courier.view.model.IModuleHolder;
import com.priretec.ui.UITools;

import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * «russian Класс для привязки модулей к дереву ЭО
 * 
 */
public class ModuleHolder implements IModuleHolder {
	private static final String MODULENAME_STAT_SOS = "STAT_SOS";
	private static final String MODULE_NAME_PFR = "PFR";

	private final ImageIcon icon;
	private final List<ILocalOrgHolder> localOrgHolders;
	private final String moduleName;

	public ModuleHolder(String moduleName, String iconName, List<ILocalOrgHolder> localOrgHolders) {
		this.moduleName = moduleName;
		this.localOrgHolders = localOrgHolders;
		if (iconName != null) this.icon = UITools.loadImageIcon(iconName);
		else
		this.icon = null;
	}

	public String getTitle() {
		// Version info is looked up for COMMON first, then PFR. If neither is found, the
		// configured Title property is used.
		ModuleInfo moduleInfo = OrgLoaderService.getVersionModuleBySystemName("COMMON");
		if (moduleInfo == null) moduleInfo = OrgLoaderService.getVersionModuleBySystemName("PFR");
		if (moduleInfo == null) return Session.getSession().getConfig().getProperty("Title");

		// When STAT_SOS is present, the title takes its name from the module found above but its
		// version and build from STAT_SOS.
		ModuleInfo sosModule = OrgLoaderService.getVersionModuleBySystemName(MODULENAME_STAT_SOS);
		if (sosModule != null) {
			return moduleInfo.getModName() + " версия " + sosModule.getModVersion() + " сборка " + sosModule.getModBuild();
		}
		return moduleInfo.getModName() + " версия " + moduleInfo.getModVersion() + " сборка " + moduleInfo.getModBuild();
	}

	public Icon getIcon() {
		return icon;
	}

	public List<ILocalOrgHolder> getLocalOrgHolders() {
		return localOrgHolders;
	}

	@Override
	public String toString() {
		return moduleName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same two fields as equals, so equal holders get the same hash.
		result = prime * result + ((icon == null) ? 0 : icon.hashCode());
		result = prime * result + ((moduleName == null) ? 0 : moduleName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		ModuleHolder other = (ModuleHolder) obj;
		if (icon == null) {
			if (other.icon != null) return false;
		} else if (!icon.equals(other.icon)) return false;
		if (moduleName == null) {
			if (other.moduleName != null) return false;
		} else if (!moduleName.equals(other.moduleName)) return false;
		return true;
	}
}
