/*
 * Reads the patterns file named by regioncertexport.patterns.file into Pattern objects and a list
 * of personal organizations, and hands both to the task when PATTERNS closes. All character data
 * inside a PATTERN element becomes that pattern's content. ORGANIZATION elements are resolved
 * against the task's available organizations, so this must run after those are loaded, and
 * unmatched entries are dropped. A missing file leaves the task unchanged, although the parser is
 * built first.
 */
package ru.priretec.gz.tools.updates.regioncertexport;

import com.priretec.util.startup.AbstractStint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.priretec.gz.tools.updates.XMLConstants;
import ru.priretec.gz.tools.updates.beans.Organization;
import ru.priretec.gz.tools.util.Messages;

class PatternsLoaderStint extends AbstractStint {

	private RegionCertExportTask task;

	public PatternsLoaderStint(RegionCertExportTask task) {
		this.task = task;
	}

	@Override
	public void execute() throws Exception {
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.regioncertexport.PatternsLoaderStint"), 0);

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();

		File patternsFile = new File(task.getConfig().getProperty("regioncertexport.patterns.file"));
		if(!patternsFile.exists()) {
			return;
		}
		parser.parse(patternsFile, new PatternsHandler());
	}

	@Override
	public int totalStages() {
		return 1;
	}

	private class PatternsHandler extends DefaultHandler implements XMLConstants {

		private List<Pattern> patterns;
		private List<Organization> personalOrganizations;
        private Pattern    pattern;
		/**
		 * One buffer serves every pattern; it is cleared after each PATTERN closes.
		 */
		private StringBuffer contentBuffer;
		/**
		 * True only between the start and end of a PATTERN element, so text outside patterns is
		 * ignored.
		 */
		private boolean readContent;

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			qName = qName.toUpperCase();
            if("PATTERNS".equals(qName)) {
                patterns = new ArrayList<Pattern>();
                contentBuffer = new StringBuffer();

            } else if("PATTERN".equals(qName)) {
				readContent = true;

				String type = "";
				// -1 marks an absent level; it reaches the Pattern constructor, which rejects it
				// with IllegalArgumentException, and a non-numeric value throws
				// NumberFormatException from parseInt.
				int ownerLevel = -1;
				int correspondentLevel = -1;
				String file = "";

                for(int i = 0; i < attributes.getLength(); i++) {
					String attributeName = attributes.getQName(i).toUpperCase();
					// Each attribute keeps its first usable value: for strings the first non-empty
					// one, for levels the first that is not -1.
					if("TYPE".equals(attributeName) && type.length() == 0) {
						type = attributes.getValue(i);
					} else if("OWNER-LEVEL".equals(attributeName) && ownerLevel == -1) {
						ownerLevel = Integer.parseInt(attributes.getValue(i));
					} else if("CORRESPONDENT-LEVEL".equals(attributeName) && correspondentLevel == -1) {
						correspondentLevel = Integer.parseInt(attributes.getValue(i));
					} else if("FILE".equals(attributeName) && file.length() == 0) {
						file = attributes.getValue(i);
					}
				}

                // An empty type with valid file and levels fails in Pattern.parseType with
                // RuntimeException.
                pattern = new Pattern(type, ownerLevel, correspondentLevel, file);
                patterns.add(pattern);

			} else if("ORGANIZATION".equals(qName)) {
				// Created lazily, so a file without ORGANIZATION elements leaves the task's
				// personal organizations null.
				if(personalOrganizations == null) {
					personalOrganizations = new ArrayList<Organization>();
				}

				String systemName = "";
				String kod = "";

				for(int i = 0; i < attributes.getLength(); i++) {
					String attributeName = attributes.getQName(i).toUpperCase();
					if("SYSTEM-NAME".equals(attributeName) && systemName.length() == 0) {
						systemName = attributes.getValue(i);
					} else if("KOD".equals(attributeName) && kod.length() == 0) {
						kod = attributes.getValue(i);
					}
				}

				// Matching ignores where the element sits, so an ORGANIZATION anywhere in the
				// document is collected.
				Organization o = task.findAvailableOrganization(systemName, kod);
				if(o != null) {
					personalOrganizations.add(o);
				}
			}
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
			qName = qName.toUpperCase();
            if("PATTERNS".equals(qName)) {
                task.setPatterns(patterns);
				task.setPersonalOrganizations(personalOrganizations);

            } else if("PATTERN".equals(qName)) {
                readContent = false;
                // The content includes whitespace and the text of any nested elements, because
                // readContent stays true until PATTERN closes.
                pattern.setContent(contentBuffer.toString());
                // Cleared so the next pattern's content starts empty.
                contentBuffer.setLength(0);
                pattern = null;
            }
        }

        public void characters(char ch[], int start, int length) throws SAXException {
        	if(readContent) {
	            // SAX may split one text run over several calls, so each piece is appended rather
	            // than assigned.
	            contentBuffer.append(new String(ch, start, length));
			}
        }
    }
}
