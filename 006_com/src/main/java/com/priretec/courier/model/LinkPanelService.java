/*
 * Maps each main document type system name to the list of document type names linked to it. The
 * map is built once from linkDocsPanelConfig.xml in the GlobalConfigDir directory, which defaults
 * to Config. Every public method loads it lazily while config is null.
 */
package com.priretec.courier.model;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.model.config.DocConfig;
import com.priretec.courier.model.config.LinkPanelConfig;
import com.priretec.util.ConfigFactory;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class LinkPanelService {
	private static LinkPanelConfig config;
	private static Map<String, List<String>> allLinkList;

	private static void init() {
		File configFile = new File(ConfigFactory.getDefaultConfig().getProperty("GlobalConfigDir", "Config"), "linkDocsPanelConfig.xml");
		// The map is created before parsing, so after a load failure it is still non-null and
		// holds whatever entries were added.
		allLinkList = new HashMap(1);
		try {
			config = XMLPersistence.load(LinkPanelConfig.class, configFile.getAbsolutePath());
			for (DocConfig docConfig : config.getDocConfigList()) {
				StringTokenizer main_st = new StringTokenizer(docConfig.getMainDocTypeSystemName(), ";");
				StringTokenizer link_st = new StringTokenizer(docConfig.getLinkDocTypeSystemName(), ";");
				List<String> linkDocs = new ArrayList(1);
				while (link_st.hasMoreTokens()) {
					linkDocs.add(link_st.nextToken());
				}
				while (main_st.hasMoreTokens()) {
					// All main types of one entry share the same list instance. A later entry for
					// the same main type replaces an earlier one. Example: main "A;B" with links
					// "X;Y" gives A and B both mapped to [X, Y].
					allLinkList.put(main_st.nextToken(), linkDocs);
				}
			}
		} catch (Exception e) {
			// A non-null empty config stops init from running again after a failure.
			config = new LinkPanelConfig();
		}
	}

	public static Map<String, List<String>> getAllProtocolsList() {
		if (config == null) init();
		return allLinkList;
	}

	public static List<String> getLinkListByMainDocSystemName(String mainDocSystemName) {
		if (config == null) init();
		return allLinkList.get(mainDocSystemName);
	}

	public static List<String> getLinkListByMainDoc(Doc mainDoc) {
		return getLinkListByMainDoc(mainDoc.getType().getSystemName());
	}

	public static List<String> getLinkListByMainDoc(String docType) {
		if (config == null) init();
		// A null type gives a new empty list, while an unknown type gives null.
		if (docType == null) {
			return new ArrayList(1);
		}
		return allLinkList.get(docType);
	}

	public static boolean isHeadDoc(Doc mainDoc) {
		if (config == null) init();
		// True for any configured main type, even one whose link list is empty.
		return allLinkList.get(mainDoc.getType().getSystemName()) != null;
	}
}
