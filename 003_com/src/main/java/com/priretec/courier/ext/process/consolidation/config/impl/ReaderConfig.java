/*
 * Parses a configuration stream with a validating, namespace-aware SAX parser and feeds the
 * results into a Config through ReaderHandler. The namespace URI passed to the handler decides
 * which elements are read; it is the one set by setSchema, or else the built-in default.
 */
package com.priretec.courier.ext.process.consolidation.config.impl;

import com.priretec.courier.ext.process.consolidation.config.Config;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ReaderConfig {
	private String schema;

	public String getSchema() {
		return (schema != null) ? schema : getDefaultSchema();
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	private String getDefaultSchema() {
		return "http://www.priretec.ru/AISGZ/CCJE/Consolidation/Process";
	}

	public void readConfig(InputStream inputStream, Config config) throws Exception {
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setValidating(true);
		f.setNamespaceAware(true);
		// внешние сущности в конфигурации не разрешаются
		f.setFeature("http://xml.org/sax/features/external-general-entities", false);

		ReaderHandler readerHandler = new ReaderHandler(getSchema(), config);
		SAXParser p = f.newSAXParser();
		p.parse(inputStream, readerHandler);
	}

}
