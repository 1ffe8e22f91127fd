/*
 * Parses a report XML file into two string maps: report-level attributes and item name/value
 * pairs. getInstance builds a fresh object, stores it in the static instance field, then parses.
 * During parsing the ReportsSAXReader handler calls back into that stored instance to fill the
 * maps. The maps are created on first write, so a file with no matching elements leaves them null.
 */
package com.priretec.courier.util.xml;

import com.priretec.util.xml.SAXTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class ReportsXMLProperty  {
		
	private Map reportInfo;
	private Map itemInfo;
	
	/**
	 * Replaced on every getInstance call; parse hands this field, not this, to the handler, so it
	 * must be assigned before parse runs.
	 */
	private static ReportsXMLProperty instance;
	
	public static  String REPORT_ATTR_CODE="code";
	public static  String REPORT_ATTR_FORM="form";
	 public static  String REPORT_ATTR_SHIFR="shifr";
	 public static  String REPORT_ATTR_YEAR="year";
	public static  String REPORT_ATTR_PERIOD="period";
	public static  String TITLT_ATTR_OKPO="okpo";
	public static  String TITLT_ATTR_ORGNAME="name";
	public static  String TITLT_ATTR_LEADER_FIO= "leader_fio";
	public static  String TITLT_ATTR_REPONSIBLE_POST="responsible_post";
	public static  String TITLT_ATTR_REPONSIBLE_FIO="responsible_fio";
	public static  String TITLT_ATTR_PHONE="phone";
	private  void parse(File xmlFile)throws Exception{
		ReportsSAXReader reportsSAXReader=new ReportsSAXReader(instance);
	BufferedInputStream xmlStream = new BufferedInputStream (new FileInputStream(xmlFile));
	try {
		XMLReader reader = SAXTools.createReader(false,"xml");
		reader.setContentHandler(reportsSAXReader);
		try {
			SAXTools.parse(reader, xmlStream);
		} finally {
			// The stream is closed even when parsing throws.
			xmlStream.close();
		}
	} catch (SAXParseException e) {
		// Only SAXParseException is rewrapped with its line and system id; every other exception
		// reaches the caller unchanged.
		throw new Exception("** Parsing error"
				+ ", line " + e.getLineNumber()
				+ ", uri " + e.getSystemId()
				+ "   " + e.getMessage(), e);		
	}
	
}

	public static ReportsXMLProperty getInstance(File xmlFile) throws Exception{	
		instance = new ReportsXMLProperty();
		instance.parse(xmlFile);
		return instance;
		}

	public void setReportInfo(String code,String value){
		if(reportInfo==null)reportInfo=new HashMap();
		reportInfo.put(code,value);		
	}	
	public void setItemInfo(String name,String value){
		if(itemInfo==null)itemInfo=new HashMap();	
		itemInfo.put(name,value);		
	}
	
	/**
	 * Null if the file had no report, draft or metaForm attributes.
	 */
	public Map getReportInfo() {
		return reportInfo;
	}
	public String getReportInfo(String parameter) {
		// Missing keys and null values give "". If no report attribute was ever stored, the map is
		// null and this throws NullPointerException.
		return (String)(reportInfo.get(parameter)==null?"":reportInfo.get(parameter));
	}
	public Map getItemInfo() {
		return itemInfo;
	}
	public String getItemInfo(String parameter) {
		// Same rule as getReportInfo(String): "" for a missing key, NullPointerException when no
		// item was read.
		return (String)(itemInfo.get(parameter)==null?"":itemInfo.get(parameter));
	}	
}
