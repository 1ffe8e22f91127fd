/*
 * Holds the settings for writing document data into dictionary tables and runs them. A dict
 * element becomes a WriterTable, and the first repository element becomes the repository. The
 * Writer is the root of the tuning tree, so each WriterTable adds its own ContentFieldInfo to the
 * one held here. setDocContent hands the document to that shared content. write clears the
 * repository and then writes each WriterTable in the order the tunings iterate.
 */
package com.priretec.courier.ext.tools.dictionary;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.XMLInclude;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Этот класс выполняет операции с актуальным словарем
 */
public class Writer extends AbstactTuning {

	/** Codename команды общего запуска (откуда можно запускать включения).*/
	private static String TAG_INCLUDE = "writeDict";	
	
	/** Признак того, что может быть множество значений полей */
	private boolean multiLines = true;
	
	private ContentFieldInfo content = new ContentFieldInfo();
	
	private Repository repository;
	
	public ContentFieldInfo getContent() {
		return content;
	}	   

	public Tuning getParent() {
		return null;
	}
	
	public void setParent(Tuning parent) {
		// нет родителей
	}

	/**
	 * Записывать множество строк?
	 */
	public void setMultiLines(boolean multiLines) {
		this.multiLines = multiLines;
	}
	
	public boolean isMultiLines() {
		return multiLines;
	}
	
	public Repository getRepository() {
		return repository;
	}

	public void setDocContent(DocContent dc) {
		getContent().setDocContent(dc);
	}
	
	/**
	 * Each dict element gets a new WriterTable. A repository element gets one only while addTuning
	 * has not yet stored a repository. Any other name yields null.
	 */
	public Tuning getChildTuning(String name) {
		Tuning tuning = null;
		if (name.equalsIgnoreCase("dict")) {
			tuning = new WriterTable();
		} else if (name.equalsIgnoreCase("repository")
				&& repository == null) {
			tuning = new RepositoryParameter();
		}
		return tuning;
	}

	/**
	 * A writeDict element is resolved through XMLInclude, and the loaded element is fed back into
	 * init; when nothing loads, the element is ignored.
	 */
	public void initOther(Element xElement) throws Exception {
		if (xElement.getNodeName().equalsIgnoreCase(TAG_INCLUDE)) {
			XMLInclude tools = new XMLInclude();
			Element xInclude = tools.loadInclude(xElement, TAG_INCLUDE);
			if (xInclude != null) {
				init(xInclude);
			}
		}
	}

	public void write() throws Exception {
		// Clearing happens once, before any table writes, so the tables never see repository
		// contents left from an earlier run.
		clear();
		Iterator it = getTunings();
		while (it.hasNext()) {
			Tuning tuning = (Tuning) it.next();
			if (tuning instanceof WriterTable) {
				WriterTable writer = (WriterTable) tuning;
				writer.write();
			}
		}
	}	

	protected void addTuning(Tuning tuning) {
		super.addTuning(tuning);
		String name = tuning.getTuningName();
		if (name.equalsIgnoreCase("repository")
				&& repository == null) {
			repository = (RepositoryParameter) tuning;
		}
	}

	private void clear() {
		if (repository != null) {
			repository.clear();
		}
	}	
}
