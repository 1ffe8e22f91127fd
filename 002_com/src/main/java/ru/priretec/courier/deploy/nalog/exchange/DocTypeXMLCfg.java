/*
 * Holds the settings for one kind of imported file. Encodings and temp path are fixed by the
 * constructor; mask, types and flags change through setters. Four lists of procedures are read
 * from an import settings element. Each set*MapParameters call replaces its list with a new one
 * built from every matching descendant element of the given node, so calling it again discards the
 * earlier entries. Until then each list is empty rather than null, and the getters return the live
 * lists.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Настройка импорта одного вида файлов отчетности: кодировки, временная папка, маска и описание
 * файлов, типы документа и вложений, а из файла настройки импорта - проверки (check) и процедуры
 * заполнения полей (infillfield, infillinfo) и таблиц (infilltable).
 */
public class DocTypeXMLCfg {
	private final String coding;
	private final String infoCoding;
	private final String tmpPath;
	private String docTypeDescription;
	private String pattern;
	private String docType;
	private String realDocType;
	private String fileAttacheType;
	private String infoAttacheType;
	private boolean changeName;
	private boolean parseDoc;
	private boolean typeReport5x;
	/**
	 * Lists start empty with capacity zero, so a configuration without procedures gives empty
	 * lists, never null.
	 */
	private List<CheckHolder> checks = new ArrayList<CheckHolder>(0);
	private List<InFillDocHolder> infillDoc = new ArrayList<InFillDocHolder>(0);
	private List<InFillDocHolder> infillInfo = new ArrayList<InFillDocHolder>(0);
	private List<InFillDocTableHolder> infillTable = new ArrayList<InFillDocTableHolder>(0);

	public DocTypeXMLCfg(String coding, String infoCoding, String tmpPath, String docTypeDescription) {
		this.coding = coding;
		this.infoCoding = infoCoding;
		this.tmpPath = tmpPath;
		this.docTypeDescription = docTypeDescription;
	}

	public String getCoding() {
		return coding;
	}

	public String getTmpPath() {
		return tmpPath;
	}

	public String getDocTypeDescription() {
		return docTypeDescription;
	}

	public void setDocTypeDescription(String docTypeDescription) {
		this.docTypeDescription = docTypeDescription;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getRealDocType() {
		return realDocType;
	}

	public void setRealDocType(String realDocType) {
		this.realDocType = realDocType;
	}

	public String getFileAttacheType() {
		return fileAttacheType;
	}

	public void setFileAttacheType(String fileAttacheType) {
		this.fileAttacheType = fileAttacheType;
	}

	public String getInfoAttacheType() {
		return infoAttacheType;
	}

	public void setInfoAttacheType(String infoAttacheType) {
		this.infoAttacheType = infoAttacheType;
	}

	public boolean isChangeName() {
		return changeName;
	}

	public void setChangeName(boolean changeName) {
		this.changeName = changeName;
	}

	public void setParseDoc(boolean parseDoc) {
		this.parseDoc = parseDoc;
	}

	public boolean isTypeReport5x() {
		return typeReport5x;
	}

	public void setTypeReport5x(boolean typeReport5x) {
		this.typeReport5x = typeReport5x;
	}

	public List<CheckHolder> getChecks() {
		return checks;
	}

	public List<InFillDocHolder> getInfillDoc() {
		return infillDoc;
	}

	public List<InFillDocTableHolder> getInfillTable() {
		return infillTable;
	}

	/**
	 * Every check element under xnode, at any depth and in document order, becomes a CheckHolder;
	 * getAttribute returns an empty string for a missing attribute.
	 */
	public void setCheckMapParameters(Element xnode) {
		checks = new ArrayList<CheckHolder>(1);
		NodeList xlist = xnode.getElementsByTagName("check");
		for (int i = 0; i < xlist.getLength(); i++) {
			// getElementsByTagName returns only elements, so the cast to Element holds.
			Element xf = (Element) xlist.item(i);
			// The parameter list is the live NodeList of that element's descendant parameter
			// elements, so later DOM changes show through it.
			checks.add(new CheckHolder(xf.getAttribute("name"), xf.getAttribute("message"), xf.getAttribute("class"),
					xf.getElementsByTagName("parameter")));
		}
	}

	/**
	 * infillfield and infillinfo share the holders helper and differ only in the tag name.
	 */
	public void setInfillMapParameters(Element xnode) {
		infillDoc = holders(xnode, "infillfield");
	}

	public void setInfillInfoMapParameters(Element xnode) {
		infillInfo = holders(xnode, "infillinfo");
	}

	public void setInfillTableMapParameters(Element xnode) {
		infillTable = new ArrayList<InFillDocTableHolder>(1);
		NodeList xlist = xnode.getElementsByTagName("infilltable");
		for (int i = 0; i < xlist.getLength(); i++) {
			Element xf = (Element) xlist.item(i);
			// Like check, but also reads the table attribute into InFillDocTableHolder.
			infillTable.add(new InFillDocTableHolder(xf.getAttribute("name"), xf.getAttribute("table"), xf.getAttribute("class"),
					xf.getElementsByTagName("parameter")));
		}
	}

	/**
	 * Builds a new list with one InFillDocHolder per matching element in document order, each with
	 * its name, class and parameter descendants; with no matches the list is empty.
	 */
	private static List<InFillDocHolder> holders(Element xnode, String tag) {
		List<InFillDocHolder> list = new ArrayList<InFillDocHolder>(1);
		NodeList xlist = xnode.getElementsByTagName(tag);
		for (int i = 0; i < xlist.getLength(); i++) {
			Element xf = (Element) xlist.item(i);
			list.add(new InFillDocHolder(xf.getAttribute("name"), xf.getAttribute("class"), xf.getElementsByTagName("parameter")));
		}
		return list;
	}
}
