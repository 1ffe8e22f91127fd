/*
 * Loads JavaScript tag checks from an XML script file into an MNSXMLScriptChecker by acting as its
 * own SAX handler. The constructor enters a Rhino Context and parses the file, then exits the
 * Context. During the parse, startElement, characters and endElement share valueBuilder,
 * currentTagScript and currentRefName. These callbacks register tag scripts, compile their open
 * and close scripts, and fill named value lists. A Context must stay entered while the handler
 * compiles scripts, so the callbacks are only meant to run from inside the constructor's parse.
 * getScriptChecker returns the result, or null when the file is missing or parsing failed.
 */
package com.priretec.mns.xmlchecker;

import com.priretec.mns.formatchecker.MNSXMLChecker;

import java.io.File;
import java.util.HashSet;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Читает скрипты для проверки тегов из XML-файла
 */
public class MNSXMLScriptReader extends DefaultHandler
{
	/**
	 * Filled by the SAX callbacks during construction; null if the script file does not exist or
	 * parsing threw.
	 */
	protected MNSXMLScriptChecker scriptChecker = null;
	/**Логгер ошибок, исключений*/
    protected MNSXMLCheckerLoggerIntf logger = null;
	/**
	 * Cleared on every start and end tag, so an element's text is only what follows the last tag
	 * inside it; script and QRef bodies must be plain text without child elements.
	 */
	protected StringBuilder valueBuilder = null;
	/**
	 * Set when a Tag starts and cleared when any element other than the two script elements ends,
	 * so scripts attach only to the Tag that directly encloses them.
	 */
	protected MNSXMLTagScript currentTagScript = null;
	protected Context context = null;
	/**
	 * Name of the open QRef element; null outside one, in which case its text is ignored.
	 */
	protected String currentRefName = null;
	/**Путь к папке, в которой лежит файл скриптов*/
	protected String xDescPath = "";
	
	/**
	 * Static, so one setting applies to every reader in the JVM and decides which RunOn entries
	 * are skipped.
	 */
	public static boolean isRunningOnServer = true;

    public static final String ROOT_TAG = "MNSXMLScriptedCheck";
    public static final String TAG_TAG = "Tag";
    public static final String QREF_TAG = "QRef";
    public static final String GREF_TAG = "GlobalRef";
    public static final String ON_OPEN_SCRIPT_TAG = "OnTagOpenScript";
    public static final String ON_CLOSE_SCRIPT_TAG = "OnTagCloseScript";
    public static final String LOOKUP_MORE = "LookUpMoreScripts";
    public static final String RUN_ON = "RunOn";
    
    public static final String SERVER = "SERVER";
    public static final String CLIENT = "CLIENT";

    
    public MNSXMLScriptReader(String scriptFileName, MNSXMLCheckerLoggerIntf logger)
	{
		File sf = new File(scriptFileName);
    	xDescPath = sf.getAbsolutePath();
    	// Strips the file name but keeps the trailing separator, e.g. "/x/y/a.script" gives
    	// "/x/y/".
    	xDescPath = xDescPath.substring(0, xDescPath.length() - sf.getName().length()); 
    	scriptChecker = null;
    	// Returns before the Context is entered and before logger is stored, leaving scriptChecker
    	// null.
    	if (!sf.exists()) return;
		// compileString in endElement needs an entered Context; it is exited below after the
		// parse, whether or not an exception was caught.
		context = Context.enter(); //enter JS
		context.setOptimizationLevel(MNSXMLChecker.jsOptimizationLevel);	
		this.logger = logger;
    	try 
		{
		   // создаем парсер документа 
		   SAXParserFactory spf = SAXParserFactory.newInstance();
		   spf.setNamespaceAware(true);
		   // получаем парсер документа SAXParser       	
		   SAXParser saxParser = spf.newSAXParser();
		   scriptChecker = new MNSXMLScriptChecker();
		   scriptChecker.setLogger(logger);
		   valueBuilder = new StringBuilder();
		   // Drives startElement, characters and endElement on this object, which fill
		   // scriptChecker.
		   saxParser.parse(sf, this);
		} 
		catch (Exception e) 
		{
			logger.logSystemError("Не удалось создать парсер описания JavaScript-проверок: " + e.getMessage());
			// Any partly filled checker is discarded.
			scriptChecker = null;
		}
		Context.exit();        
	}
    
    public MNSXMLScriptChecker getScriptChecker()
    {
    	return scriptChecker;
    }
	
	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException 
	{ 
		valueBuilder.setLength(0);
		if (sName.equals(TAG_TAG))
		{
		    //JS-проверки обрабатываемого тега 
		    MNSXMLTagScript tagScript = new MNSXMLTagScript();
		    currentTagScript = tagScript;
		    String tagName = attrs.getValue("Name");
		    tagScript.setTagName(tagName);
		    String fullPath = attrs.getValue("FullPath");
		    tagScript.setFullPath(fullPath);
		    String lookUpMore = attrs.getValue(LOOKUP_MORE);
		    if (lookUpMore != null)
		    {
		    	// Any value other than TRUE, in any letter case, sets the flag to false.
		    	tagScript.setLookUpMoreScripts(lookUpMore.equalsIgnoreCase("TRUE"));
		    }
			String runOn = attrs.getValue(RUN_ON);
			if (runOn != null)
			{
				// Returning here skips registration, but currentTagScript stays set, so nested
				// scripts are still compiled into an object that is in no map.
				if (isRunningOnServer && runOn.equalsIgnoreCase(CLIENT)) return;
				if (!isRunningOnServer && runOn.equalsIgnoreCase(SERVER)) return;
			}		    
		    // Key is the plain Name, or FullPath plus "/" plus Name, e.g. "A/B" and "C" give
		    // "A/B/C".
		    scriptChecker.getImportantTags().add(tagName);
		    if (fullPath == null) scriptChecker.getTagScripts().put(tagName, tagScript);
		    else scriptChecker.getTagScripts().put(fullPath + "/" + tagName, tagScript);
		}
		else if (sName.equals(QREF_TAG))
		{
			currentRefName = attrs.getValue("Name");
		}
		else if (sName.equals(GREF_TAG))
		{
			String refName = attrs.getValue("Name");
			// The global list is loaded relative to the script file's folder.
			MNSXMLScriptChecker.loadGlobalLOV(refName, xDescPath, logger);
		}
		else if (sName.equals(ROOT_TAG))
		{
			
		}
	}
	
	public void characters(char[] buf, int offset, int len) throws SAXException 
	{
		valueBuilder.append(buf, offset, len);
	}
	
	public void endElement(String namespaceURI, String sName, String qName) throws SAXException 
	{	
	   String text = valueBuilder.toString();
	   valueBuilder.setLength(0);
	   if (sName.equals(QREF_TAG))
	   {
		   //закончился элемент со списком значений, разделенных "|" или пробельными символами
		   if (currentRefName == null) return;
		   // Splits only on "|", CR, LF and tab; each token is trimmed and empty ones are dropped,
		   // so "A | B\nC" gives A, B and C.
		   StringTokenizer stok = new StringTokenizer(text, "|\r\n\t");
		   HashSet lov = new HashSet();
		   while (stok.hasMoreTokens())
		   {
			  String val = stok.nextToken().trim();
			  if (val.length() > 0) lov.add(val);
		   }
		   scriptChecker.getLOVs().put(currentRefName, lov);
		   currentRefName = null;
		   return;
	   }
	   // Outside a Tag, closing script elements compile nothing.
	   if (currentTagScript == null) return;  
	   if (sName.equals(ON_OPEN_SCRIPT_TAG))
	   {
	   	  //скрипт, выполняемый при открытии тега
	      Script script = context.compileString(text, "OnOpen " + currentTagScript.getTagName(), 1, null);
	      currentTagScript.setOnTagBeginScript(script);
	   }
	   else if (sName.equals(ON_CLOSE_SCRIPT_TAG))
	   {
	   	  //скрипт, выполняемый при закрытии тега
	      Script script = context.compileString(text, "OnClose " + currentTagScript.getTagName(), 1, null);
	      currentTagScript.setOnTagEndScript(script);
	   }
	   else
	   {
		  // Ending the Tag itself, or any other element, detaches later scripts from this tag.
		  currentTagScript = null;
	   }
	   
	}
	
	
}
