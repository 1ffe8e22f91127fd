/*
 * Builds a Project from an XML update script by streaming it through SAX and swapping content
 * handlers as elements nest. Each nested handler makes itself the parser's content handler when it
 * is created, and gives control back to its parent at the end of its element, so the active
 * handler always matches the open element. Full mode requires an upgrade root and fills in project
 * attributes, targets with their tasks, top-level taskdef and property tasks, and the description.
 * Info mode only picks up description elements. Task attributes pass through property substitution
 * before introspection sets them, and SAX, I/O and format errors leave parse as
 * UpdateFormatException.
 */
package com.priretec.rupdate.pd.project;

import com.priretec.reflect.map.MapIntrospection;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.rupdate.pd.task.TaskAdapter;
import com.priretec.rupdate.pd.task.TaskDefinition;
import com.priretec.util.KeywordSubst;
import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ProjectLoader {

	/**
	 * Shared by all handlers: each one installs itself here as the content handler while its
	 * element is open.
	 */
	XMLReader parser;

	Project project;

	File updateFile;

	/**
	 * Set by RootHandler.setDocumentLocator and read by every handler to locate errors and tasks.
	 */
	Locator locator;

	/**
	 * Maps element names to task classes; RootHandler initializes it when the root element starts,
	 * before any task is created.
	 */
	TaskDefinition taskClassDefinitions = new TaskDefinition();

	/**
	 * Extra task definitions handed to taskClassDefinitions; null adds none.
	 */
	String additionalTasks;

	/**
	 * Full load, which throws UpdateFormatException on any format, parse or read error.
	 */
	public static void configureProject(Project project,
			String additionalTasks, File updateFile)
			throws UpdateFormatException {
		new ProjectLoader(project, additionalTasks, updateFile).parse(true);
	}

	/**
	 * Reads only the description: task definitions are never set up and no tasks are created.
	 */
	public static void configureProjectInfo(Project project,
			File updateFile) {
		new ProjectLoader(project, null, updateFile).parse(false);
	}

	private ProjectLoader(Project p, String at, File file) {
		project = p;
		additionalTasks = at;
		updateFile = file;
	}

	private void parse(boolean full) throws UpdateFormatException {
		try {
			parser = SAXTools.createReader(false);

			// Namespaces are on and prefixes off, so handlers receive the local name as tag.
			// Namespace declarations are also left out of the attributes, so they never trip the
			// unknown-attribute checks.
			parser.setFeature(
					"http://xml.org/sax/features/namespace-prefixes", false);
			parser.setFeature("http://xml.org/sax/features/namespaces", true);
			parser.setContentHandler((full) ? (new RootHandler())
					: (new RootInfoHandler()));
			parser.parse(new InputSource(updateFile.toURI().toString()));
		} catch (ParserConfigurationException pce) {
			throw new UpdateFormatException(
					"Неправильная конфигурация анализатора XML ", pce);
		} catch (SAXParseException pxe) {
			// An UpdateFormatException embedded in a parse error keeps its own location, unless it
			// still has the default one; in that case it takes the parser's position.
			Location location = new Location(updateFile.toString(),
					pxe.getLineNumber(), pxe.getColumnNumber());
			Throwable t = pxe.getException();
			if (t instanceof UpdateFormatException) {
				UpdateFormatException ue = (UpdateFormatException) t;
				if (ue.getLocation() == Location.UNKNOWN_LOCATION) {
					ue.setLocation(location);
				}
				throw ue;
			}
			throw new UpdateFormatException(pxe.getMessage(), t, location);
		} catch (SAXException sxe) {
			Throwable t = sxe.getException();
			if (t instanceof UpdateFormatException) {
				throw (UpdateFormatException) t;
			}
			throw new UpdateFormatException(sxe.getMessage(), t);
		} catch (FileNotFoundException fne) {
			throw new UpdateFormatException("Файл \"" + updateFile.toString()
					+ "\" не найден.");
		} catch (IOException ioe) {
			throw new UpdateFormatException(
					"Ошибка чтения сценария обновления. ", ioe);
		}
	}

	/**
	 * Base for nested handlers. The constructor makes it the active handler, and any child element
	 * or non-blank text is rejected unless a subclass overrides that. The end of its own element
	 * restores the parent.
	 */
	private class AbstractHandler extends DefaultHandler {

		protected ContentHandler parentHandler;

		public AbstractHandler(ContentHandler parentHandler) {
			this.parentHandler = parentHandler;
			parser.setContentHandler(this);
		}

		public void startElement(String uri, String tag, String qname,
				Attributes attrs) throws SAXException {

			throw new SAXParseException("Не соответствующий элемент\"" + tag //$NON-NLS-1$
					+ "\"", locator); //$NON-NLS-1$
		}

		public void characters(char[] buf, int start, int end)
				throws SAXException {
			String s = new String(buf, start, end).trim();
			// Whitespace between elements is allowed; any other text fails.
			if (s.length() > 0) {
				throw new SAXParseException("Не соответствующий текст \"" + s //$NON-NLS-1$
						+ "\"", locator); //$NON-NLS-1$
			}
		}

		public void endElement(String uri, String tag, String qname)
				throws SAXException {
			// Nested elements either fail or install their own handler, so the first end event
			// seen here belongs to this handler's own element.
			parser.setContentHandler(parentHandler);
		}
	}

	/**
	 * Active only for the root element: it requires the root to be upgrade and hands the rest of
	 * the document to a ProjectHandler.
	 */
	class RootHandler extends DefaultHandler {

		public void startElement(String uri, String tag, String qname,
				Attributes attrs) throws SAXException {

			if (additionalTasks != null) {
				taskClassDefinitions.setAdditionalTasks(additionalTasks);
			}

				// This handler sees only the root element, so task definitions are set up once per
				// full parse, before any child creates a task.
				taskClassDefinitions.init();

			if (tag.equals("upgrade")) {
				(new ProjectHandler(this)).init(attrs);
			} else {
				throw new SAXParseException(
						"Конфигурационный файл имеет неправильную структуру",
						locator);
			}
		}

		public void setDocumentLocator(Locator _locator) {
			locator = _locator;
		}
	}

	/**
	 * Ignores every element except description. Because it stays active until a description
	 * starts, one is picked up at any depth. It inherits setDocumentLocator, so locator is still
	 * set.
	 */
	class RootInfoHandler extends RootHandler {

		public void startElement(String uri, String tag, String qname,
				Attributes attrs) throws SAXException {
			if (tag.equals("description")) {
				(new DescriptionHandler(this)).init(attrs);
			}

		}
	}

	class ProjectHandler extends AbstractHandler {

		ProjectHandler(ContentHandler parent) {
			super(parent);
		}

		void init(Attributes attrs) throws SAXParseException {
			try {
			for (int i = 0; i < attrs.getLength(); i++) {
				String key = attrs.getQName(i);
				String value = attrs.getValue(i);

				if (key.equals("default")) {
					project.setDefaultTarget(value);
				} else if (key.equals("name")) {
					project.setName(value);
					// A non-empty name also registers the project as a reference, as id does.
					if(value != null && value.length() != 0) {
                          project.addReference(value, project);
					}
				} else if (key.equals("id")) {
					if(value != null && value.length() != 0) {
						project.addReference(value, project);
                    }
				} else if (key.equals("basedir")) {
					// An empty or "." basedir is skipped, so the fallback below can apply.
					if(value == null || value.length() == 0 || value.equals("."))
					continue;
                    project.setBasedir(value); 
				} else if(key.equals("restart")) {
					// Boolean.valueOf gives true only for "true" in any letter case; any other
					// value is false.
					project.setRestart(Boolean.valueOf(value));
				}
					else {
					throw new SAXParseException(
							"Не соответствующий атрибут \"" + attrs.getQName(i)
									+ "\"", locator);
				}
			}
			// Fallback is the directory that holds the update file, e.g. /opt/upd for
			// /opt/upd/update.xml.
			if (project.getProperty("basedir") == null) {
				project.setBasedir((new File(updateFile.getAbsolutePath().toString())).getParent());
			}
			} catch (UpdateException uex) {
				throw new UpdateFormatException(uex.getMessage(), uex.getLocation());
			}
		}

		public void startElement(String uri, String tag, String qname,
				Attributes attrs) throws SAXException {

			// taskdef and property run as top-level tasks: they are configured and initialized at
			// once and belong to no target.
			if (tag.equals("taskdef")) {
				(new TaskHandler(this)).init(tag, attrs);
			} else if (tag.equals("property")) {
				(new TaskHandler(this)).init(tag, attrs);
			} else if (tag.equals("target")) {
				(new TargetHandler(this)).init(attrs);
			} else if (tag.equals("description")) {
				(new DescriptionHandler(this)).init(attrs);
			} else {
				throw new SAXParseException("Не соответствующий элемент \""
						+ tag + "\"", locator);
			}
		}
	}

	class DescriptionHandler extends AbstractHandler {

		DescriptionHandler(ContentHandler parent) {
			super(parent);
		}

		void init(Attributes attrs) throws SAXParseException {
			for (int i = 0; i < attrs.getLength(); i++) {
				String key = attrs.getQName(i);
				String value = attrs.getValue(i);
				if (key.equals("value")) {
					project.setDescription(value);
				} else {
					throw new SAXParseException("Не известный атрибут\"" + key
							+ "\"", locator);
				}
			}
		}
	}

	private class TargetHandler extends AbstractHandler {

		private Target target;

		TargetHandler(ContentHandler parent) {
			super(parent);
		}

		void init(Attributes attrs) throws SAXParseException {
			Target _target = new Target();

			for (int i = 0; i < attrs.getLength(); i++) {
				String key = attrs.getQName(i);
				String value = attrs.getValue(i);

				// The target is registered under its name as soon as that attribute is read;
				// attributes that follow still reach the same object.
				if (key.equals("name")) {
					_target.setName(value);
					project.addTarget(_target.getName(), _target);
				} else if (key.equals("depends")) {
					_target.setDepends(value);
				} else if (key.equals("if")) {
					_target.setIf(value);
				} else if (key.equals("unless")) {
					_target.setUnless(value);
				} else if (key.equals("id")) {
					if(value != null && value.length() != 0) {
                        project.addReference(value, _target);
					}
				} else {
					throw new SAXParseException("Не известный атрибут\"" + key
							+ "\"", locator);
				}
			}

			if (_target.getName() == null) {
				throw new SAXParseException(
						"Элемент 'target' должент иметь уникальное имя",
						locator);
			}

			target = _target;
		}

		/**
		 * Every child element becomes a task of this target, added in document order.
		 */
		public void startElement(String uri, String tag, String qname,
				Attributes attrs) throws SAXException {
			(new TaskHandler(this)).init(target, tag, attrs);
		}
	}

	private class TaskHandler extends AbstractHandler {

		TaskHandler(ContentHandler parent) {
			super(parent);
		}

		/**
		 * Creates, configures, locates and initializes a task. Its location is the parser's
		 * position when the start tag is reported.
		 */
		Task init(String tag, Attributes attrs) throws SAXParseException {

            Task task = null;
			try {
				task = createTask(tag);
				configure(task, attrs);
				task.setLocation(new Location(updateFile.toString(), locator
						.getLineNumber(), locator.getColumnNumber()));
				task.init();
			} catch (UpdateException une) {
				throw new UpdateFormatException(une.getMessage(), une.getLocation());
				
			}
			return task;
		}

		Task createTask(String tag) throws UpdateException {
			Task task = taskClassDefinitions.createTask(tag);
			task.setProject(project);
			task.setTaskType(tag);
			task.setTaskName(tag);
			return task;
		}

		void init(Target target, String tag, Attributes attrs)
				throws SAXParseException {
			
			Task task = init(tag, attrs);
			task.setOwningTarget(target);
			target.addTask(task);
		}

		/**
		 * Text inside a task element is ignored rather than rejected.
		 */
		public void characters(char[] buf, int start, int end)
				throws SAXParseException {
		}

		/**
		 * Counts nested elements inside the task, which are skipped. For <exec><arg/></exec>, arg
		 * raises it to 1 and its end brings it back to 0 without leaving. Only the end of exec,
		 * seen at 0, restores the parent.
		 */
		private int depth;

		public void startElement(String uri, String tag, String qname,
				Attributes attrs) throws SAXException {
			depth++;
		}

		public void endElement(String uri, String tag, String qname)
				throws SAXException {
			if (depth-- == 0) {
				super.endElement(uri, tag, qname);
			}
		}
	};

	/**
	 * System properties go in first and project properties overwrite them, so a key defined in
	 * both resolves to the project's value. The map is rebuilt on each configure call, so it sees
	 * properties as they stand at that element.
	 */
	private KeywordSubst createPropertyResolver() {
		Map<String,Object> keywords = new HashMap<String,Object>();
		fillMap(keywords, System.getProperties());
		keywords.putAll(project.getProperties());
		return new KeywordSubst(keywords);
	}
	
	private void fillMap(Map<String, Object> keywords, Properties properties) {
		Iterator<Entry<Object, Object>> iter = properties.entrySet().iterator();
		while(iter.hasNext()) {
			Entry<Object, Object> item = iter.next();
			keywords.put((String)item.getKey(), item.getValue());
		}
	}

	/**
	 * Sets each attribute on the target, or on the proxy of a TaskAdapter, by introspection.
	 * Keywords in the value are resolved and the name is lower-cased first.
	 */
	void configure(Object target, Attributes attrs) throws UpdateException {
		// Declared outside the try so the catch knows which attribute failed.
		int i = 0;
		Object targetObject = (target instanceof TaskAdapter) ? ((TaskAdapter)target).getProxy() : target;
		try {
			MapIntrospection introspector = MapIntrospection.getIntrospection(targetObject.getClass());
			
			KeywordSubst substitutor = createPropertyResolver();
			for (i = 0; i < attrs.getLength(); i++) {
				String s = substitutor.resolve(attrs.getValue(i));
				introspector.setAttribute(targetObject, attrs.getQName(i).toLowerCase(), s);
			}
		} catch (UpdateException uxe) {
			// an "id" attribute the target cannot take registers it as a reference
			if (attrs.getQName(i).equals("id")) {
				project.addReference(attrs.getValue(i), targetObject);
			} else {	
				uxe
						.setLocation(new Location(updateFile.toString(), locator
								.getLineNumber(), locator.getColumnNumber()));
				throw uxe;
			}
		} catch (Exception ex) {
			// Any other failure becomes an UpdateException at the parser's current position.
			throw new UpdateException(ex.toString(), ex,  new Location(updateFile.toString(), locator
					.getLineNumber(), locator.getColumnNumber()));
		}
	}

	public void setAdditionalTasks(String additionalTasks) {
		this.additionalTasks = additionalTasks;
	}
}
