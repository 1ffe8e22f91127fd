/*
 * Lazily reads the protocols panel XML config and builds a static map from main document type
 * system name to a DocInfoConfig listing the linked document types. Each lookup method runs init
 * while config is still null.
 */
package com.priretec.courier.model;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.model.config.DocConfig;
import com.priretec.courier.model.config.DocInfoConfig;
import com.priretec.courier.model.config.ProtocolsPanelConfig;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import ru.priretec.core.Log;

public class ProtocolPanelService {

    private static ProtocolsPanelConfig config;
    private static Map<String,DocInfoConfig> allProtocolsList;

    private static void init(){
	File configFile = new File("Config\\protocolsPanelConfig.xml");
	// The map is replaced before loading, so a failure leaves it holding only the entries added
	// before the error.
	allProtocolsList = new HashMap<String, DocInfoConfig>(1);
	try{
	    config = XMLPersistence.load(ProtocolsPanelConfig.class,configFile.getAbsolutePath());
	    for(DocConfig docConfig:config.getDocConfigList()){
		// Both fields are ";"-separated lists. Example: main "A;B" with link "X;Y" gives entries A
		// and B, each built with the same [X, Y] list; a later entry for the same main type
		// overwrites an earlier one.
		StringTokenizer main_st = new StringTokenizer(docConfig.getMainDocTypeSystemName(),";");
		StringTokenizer link_st = new StringTokenizer(docConfig.getLinkDocTypeSystemName(),";");

		List<String> linkDocs = new ArrayList<String>(1);
		while(link_st.hasMoreTokens())
		    linkDocs.add(link_st.nextToken());

		while(main_st.hasMoreTokens()){
		    String mainDocType = main_st.nextToken();
		    DocInfoConfig docInfoConfig = new DocInfoConfig(mainDocType, linkDocs, docConfig.getLinkDirection(),docConfig.getDocTypeDirection());
		    allProtocolsList.put(mainDocType, docInfoConfig);
		}
	    }
	}catch (Exception ex) {
	    // A non-null fallback config keeps init from running again after a failure.
	    config = new ProtocolsPanelConfig();
	    Log.error("Ошибка чтения protocolsPanelConfig.xml", ex);
	}
    }

    public static Map<String, DocInfoConfig> getAllProtocolsList(){
	if(config == null)
	    init();
	return allProtocolsList;
    }

    public static DocInfoConfig getProtocolsListByMainDocSystemName(String mainDocSystemName){
	if(config==null)
	    init();
	return allProtocolsList.get(mainDocSystemName);
    }

    public static DocInfoConfig getProtocolsListByMainDoc(Doc mainDoc){
	if(config==null)
	    init();
	// A null document yields a fresh empty DocInfoConfig, while a type with no entry yields null.
	if(mainDoc == null)
	    return new DocInfoConfig();
	return allProtocolsList.get(mainDoc.getType().getSystemName());
    }
}
