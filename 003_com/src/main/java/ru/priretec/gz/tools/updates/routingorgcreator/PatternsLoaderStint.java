/*
 * Parses the configured patterns XML file and gives the task the list of patterns and, in the same
 * order, their abonent groups. Named BODY elements collect reusable text that later PATTERN
 * elements reference through HEADER-BODY and FOOTER-BODY. The text of each PATTERN becomes its
 * content. Collection switches on at the start of a BODY or PATTERN and off at its end, using one
 * shared buffer. Nothing is set on the task when the file is absent.
 */
package ru.priretec.gz.tools.updates.routingorgcreator;

import com.priretec.util.startup.AbstractStint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.priretec.gz.tools.updates.XMLConstants;
import ru.priretec.gz.tools.util.Messages;

class PatternsLoaderStint extends AbstractStint
{
	private RoutingTask task;

	public PatternsLoaderStint(RoutingTask task)
	{
		this.task = task;
	}

	@Override
	public void execute() throws Exception
	{
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.routingorgcreator.PatternsLoaderStint"), 0);

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();

		File patternsFile = new File(task.getConfig().getProperty("routingorgcreator.patterns.file"));
		if(!patternsFile.exists())
			return;

		parser.parse(patternsFile, new PatternsHandler());
	}

	@Override
	public int totalStages()
	{
		return 1;
	}

	private class PatternsHandler extends DefaultHandler implements XMLConstants
	{
		private List<Pattern> patterns;
		private List<String> abonentGroups;
		private Pattern pattern;
		/**
		 * Shared by BODY and PATTERN text, and emptied after each so the text of one element does
		 * not carry into the next.
		 */
		private StringBuffer contentBuffer;
		/**
		 * True only between the start and end of a named BODY or of a PATTERN.
		 */
		private boolean readContent;
		/**
		 * Body texts by name; a repeated name replaces the earlier text.
		 */
		private Map<String, String> bodies;
		private String currentBodyName;

		@SuppressWarnings("synthetic-access")
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			qName = qName.toUpperCase();

			if("BODY".equals(qName))
			{
				for(int i = 0; i < attributes.getLength(); i++)
				{
					String attributeName = attributes.getQName(i).toUpperCase();
					// The first NAME attribute wins. Without one, the text of the BODY is not
					// collected.
					if("NAME".equals(attributeName) && (currentBodyName == null))
						currentBodyName = attributes.getValue(i);
				}
				if(currentBodyName != null)
					readContent = true;
			}
			else
				if("PATTERNS".equals(qName))
				{
					// BODY and PATTERN elements are expected inside PATTERNS, because the
					// collections they use are created here.
					patterns = new ArrayList<Pattern>();
					abonentGroups = new ArrayList<String>();
					contentBuffer = new StringBuffer();
					bodies = new HashMap<String, String>();
				}
				else
					if("PATTERN".equals(qName))
					{
						readContent = true;

						String abonentGroup = "";
						String file = "";
						String headerBSH = "";
						String footerBSH = "";
						String headerBodyName = "";
						String footerBodyName = "";

						for(int i = 0; i < attributes.getLength(); i++)
						{
							String attributeName = attributes.getQName(i).toUpperCase();
							if("ABONENT-GROUP".equals(attributeName) && (abonentGroup.length() == 0))
								abonentGroup = attributes.getValue(i);
							else
								if("FILE".equals(attributeName) && (file.length() == 0))
									file = attributes.getValue(i);
								else
									if("HEADER-BSH".equals(attributeName) && (headerBSH.length() == 0))
										headerBSH = attributes.getValue(i);
									else
										if("FOOTER-BSH".equals(attributeName) && (footerBSH.length() == 0))
											footerBSH = attributes.getValue(i);
										else
											if("HEADER-BODY".equals(attributeName) && (headerBodyName.length() == 0))
												headerBodyName = attributes.getValue(i);
											else
												if("FOOTER-BODY".equals(attributeName) && (footerBodyName.length() == 0))
													footerBodyName = attributes.getValue(i);
						}

						// Bodies are looked up when the PATTERN starts, so a BODY must come
						// earlier in the file to be found. An unknown name, or one defined later,
						// gives null.
						String headerBody = (headerBodyName.length() == 0) ? null : bodies.get(headerBodyName);
						String footerBody = (footerBodyName.length() == 0) ? null : bodies.get(footerBodyName);

						// Content is left null here and filled in when the element ends.
						pattern = new Pattern(abonentGroup, file, headerBSH, footerBSH, null, headerBody, footerBody);
						patterns.add(pattern);
						// A group is recorded once per pattern, so a repeated group appears more
						// than once in this list.
						abonentGroups.add(abonentGroup);
					}
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			qName = qName.toUpperCase();

			if("BODY".equals(qName))
			{
				readContent = false;
				bodies.put(currentBodyName, contentBuffer.toString());
				contentBuffer.setLength(0);
				currentBodyName = null;
			}
			else
				if("PATTERNS".equals(qName))
				{
					task.setPatterns(patterns);
					task.setAbonentGroups(abonentGroups);
					patterns = null;
					abonentGroups = null;
				}
				else
					if("PATTERN".equals(qName))
					{
						readContent = false;
						// Example: a PATTERN whose text is abc gets content "abc". Text inside
						// nested elements is appended too, because only readContent controls
						// collection.
						pattern.setContent(contentBuffer.toString());
						contentBuffer.setLength(0);
						pattern = null;
					}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			// SAX may deliver one run of text in several calls, so text is appended rather than
			// stored.
			if(readContent)
				contentBuffer.append(ch, start, length);
		}
	}
}
