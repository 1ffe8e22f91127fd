/*
 * Parses the configured XML patterns file with SAX and stores the resulting Pattern list on the
 * task when the PATTERNS element closes. Each PATTERN element takes its subscriber group and file
 * name from its attributes, and its text content becomes the body. Tag and attribute names are
 * upper-cased before comparison, so their case does not matter.
 */
package ru.priretec.gz.tools.updates.regionorgcreator;

import com.priretec.util.startup.AbstractStint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.priretec.gz.tools.util.Messages;

/**
 * Загружает шаблоны
 * 
 *
 */
class PatternLoaderStint extends AbstractStint {
	private RegionOrgCreatorTask task;
	
	/**
	 * Создает стинт, выполняющий загрузку шаблонов
	 * 
	 * @param task задача, в рамках которой происходит загрузка 
	 */
	public PatternLoaderStint(RegionOrgCreatorTask task) {
		this.task = task;
	}
	
	@Override
	public void execute() throws Exception {
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.regionorgcreator.PatternLoaderStint"), 0); //$NON-NLS-1$
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// внешние сущности в файле шаблонов не разрешаются
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		SAXParser parser  = factory.newSAXParser();
		
		// The property has no default, so it must be set; new File(null) throws
		// NullPointerException.
		File patternsFile = new File(task.getConfig().getProperty("regionorgcreator.patterns.file")); //$NON-NLS-1$
		// When the file is missing, the task's patterns are left unchanged.
		if (!patternsFile.exists()) return;
		
		// A fresh handler per parse starts with no list, pattern or buffer.
		parser.parse(patternsFile, new PatternsHandler());
	}
	
	@Override
	public int totalStages() {
		return 1;
	}
	
	private class PatternsHandler extends DefaultHandler {
		private static final String PATTERNS_TAG = "PATTERNS"; //$NON-NLS-1$
		private static final String PATTERN_TAG = "PATTERN"; //$NON-NLS-1$
		private static final String ABONENT_GROUP_ATTRIBUTE = "ABONENT-GROUP"; //$NON-NLS-1$
		private static final String FILE_ATTRIBUTE = "FILE"; //$NON-NLS-1$
		
		private List<Pattern> patterns;
		private Pattern pattern;
		/**
		 * Stays null until the first PATTERN, so text before it is ignored. It is not reset when a
		 * PATTERN ends, so text after a closed pattern goes into a buffer whose body was already
		 * taken.
		 */
		private StringBuffer bodyBuffer;
		
		@Override
		public void startElement(String uri, String localName, 
				String qName, Attributes attributes) throws SAXException {
			
			qName = qName.toUpperCase();
			if (PATTERNS_TAG.equals(qName)) {
				patterns = new ArrayList<Pattern>();
			}
			else if (PATTERN_TAG.equals(qName)) {
				String abonentGroup = ""; //$NON-NLS-1$
				String file = ""; //$NON-NLS-1$
				
				for (int i=0;i < attributes.getLength(); i++) {
					String attributeName = attributes.getQName(i).toUpperCase();
					
					// Requiring an empty current value keeps the first non-empty value. A missing
					// attribute leaves "".
					if (ABONENT_GROUP_ATTRIBUTE.equals(attributeName) && abonentGroup.length() == 0) {
						abonentGroup = attributes.getValue(i);
					}
					else if (FILE_ATTRIBUTE.equals(attributeName) && file.length() == 0) {
						file = attributes.getValue(i);
					}
				}
				
				pattern = new Pattern(abonentGroup, file, null);
				// PATTERN must appear inside PATTERNS, because the list is created only when
				// PATTERNS starts.
				patterns.add(pattern);
				// The body is collected verbatim, including surrounding whitespace and the text of
				// any nested elements.
				bodyBuffer = new StringBuffer();
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
		throws SAXException {
			
			qName = qName.toUpperCase();
			if (PATTERNS_TAG.equals(qName)) {
				// The task's list is replaced only here. With several PATTERNS elements, the last
				// one wins.
				task.setPatterns(patterns);
				patterns = null;
			}
			else if (PATTERN_TAG.equals(qName)) {
				pattern.setBody(bodyBuffer.toString());				
				pattern = null;
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
		throws SAXException {
			if (bodyBuffer != null) {
				// SAX may deliver one text node in several chunks, so each chunk is appended.
				bodyBuffer.append(ch, start, length);
			}
		}
	}
}
