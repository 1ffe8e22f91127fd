/*
 * Gives the sub-folders to build under a base folder, chosen by folder type and by the module of a
 * local organization. The folder configuration is read from Config/folderGroupConfig.xml on first
 * use and kept in a static field. For orgs with system name UDC or Belinfonalog and the Error
 * folder type, the sub-folders are built from an error-property file instead.
 */
package com.priretec.courier.model;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.model.config.BaseFolder;
import com.priretec.courier.model.config.FolderGroupConfig;
import com.priretec.courier.model.config.SubFolder;
import com.priretec.courier.model.config.SubFolderConfig;
import com.priretec.courier.xml.jaxb.errorproperty.ErrorProperty;
import com.priretec.courier.xml.jaxb.errorproperty.ErrorPropertys;
import com.priretec.ui.MsgBox;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.core.Log;

public class FolderGroupService {
	private static FolderGroupConfig config;

	private static void init() {
		File configFile = new File("Config", "folderGroupConfig.xml");
		try {
			config = XMLPersistence.load(FolderGroupConfig.class, configFile.getAbsolutePath());
		} catch (Exception e) {
			// On failure config stays null, so the next call runs init again and shows the message
			// again.
			MsgBox.showErrorMessage("Ошибка построения папок", e);
			Log.error("Ошибка построения папок", e);
		}
	}

	public static List<SubFolder> getSubFolderByBaseFolderTypeAndOrg(String folderSystemName, LocalOrg localOrg) {
		if (config == null) init();
		// The result is null when the configuration could not be loaded.
		if (config == null) return null;

		String moduleName = OrgLoaderService.getInstance().getModuleName(localOrg);
		try {
			// Any exception in this branch is swallowed, including a missing file, a parse error
			// or an empty base-folder list. The method then falls back to the normal configuration
			// lookup.
			if (localOrg.getSystemName().equals("UDC") || localOrg.getSystemName().equals("Belinfonalog")) {
				if (folderSystemName.equals("Error")) {
					List<SubFolder> sfList = new ArrayList();
					// The property's default is its own key text, so when it is unset a file of
					// that name is opened relative to the working directory.
					FileInputStream stream = new FileInputStream(new File(Session.getSession().getConfig().getProperty("ErrorProperty.config.file", "ErrorProperty.config.file")));

					ErrorPropertys errorProps;
					try {
						errorProps = XMLPersistence.load(ErrorPropertys.class, stream);
					} finally {
						// The stream is closed in finally, even when parsing throws.
						stream.close();
					}
					// Each error property gives one sub-folder of ERRORDOC documents, filtered by
					// the ERRORTYPE field equal to its short message.
					for (ErrorProperty errorproperty : errorProps.getErrorProperty()) {
						SubFolder sf = new SubFolder();
						sf.setName(errorproperty.getShortErrorMessage());
						sf.setIcon(errorproperty.getIcon());
						sf.setDocField("ERRORTYPE");
						sf.setDocFieldValue(errorproperty.getShortErrorMessage());
						sf.setSubGroupTreeNodeClass(errorproperty.getClazz());
						
						SubFolderConfig sfCfg = new SubFolderConfig();
						sfCfg.setDocType("ERRORDOC");
						sfCfg.setState("");
						List<SubFolderConfig> sgCfgList = new ArrayList();
						sgCfgList.add(sfCfg);
						sf.setSubFolderConfig(sgCfgList);
						sfList.add(sf);
					}
					
					// A last catch-all sub-folder takes the first base folder's default icon. With
					// no base folders, get(0) throws and the fallback path is used.
					SubFolder sf = new SubFolder();
					sf.setName("Ошибка не определена");
					sf.setIcon(config.getBaseFolder().get(0).getDefaultIcon());
					sf.setDocField("ERRORTYPE");
					sf.setDocFieldValue("Ошибка не определена");
					sf.setSubGroupTreeNodeClass("com.priretec.courier.view.browsetree.DocTypeAndStateExSubGroupTreeNode");
					SubFolderConfig sfCfg = new SubFolderConfig();
					sfCfg.setDocType("ERRORDOC");
					sfCfg.setState("");
					List<SubFolderConfig> sgCfgList = new ArrayList();
					sgCfgList.add(sfCfg);
					sf.setSubFolderConfig(sgCfgList);
					sfList.add(sf);
					return sfList;
				}
			}
		} catch (Exception e) {
		}

		// Type is matched case-insensitively and module name exactly. The result is null when
		// nothing matches, also for an organization of no module.
		for (BaseFolder baseFolder : config.getBaseFolder()) {
			if ((baseFolder.getType().equalsIgnoreCase(folderSystemName)) && (baseFolder.getModuleName().equals(moduleName))) {
				return baseFolder.getSubFolder();
			}
		}
		return null;
	}

}
