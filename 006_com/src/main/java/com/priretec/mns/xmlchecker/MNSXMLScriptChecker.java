package com.priretec.mns.xmlchecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;

/**
 * Базовый класс для скриптовых проверок типов файлов.
 *
 */
public class MNSXMLScriptChecker
{
protected Set<String> importantTags = null; //важные тэги
protected Map<String, MNSXMLTagScript> tagScripts = null; //скрипты для тэгов
protected MNSXMLCheckerLoggerIntf logger=null; //логгер ошибок
protected Scriptable jsChecker = null; //Js-объект, который выставляется в качестве jsChecker в скрипты проверки элементов
protected Context cx=null; //RHINO контекст
protected ScriptableObject scope=null; //скоуп для скриптов на RHINO
protected Attributes attrs=null; //текущие атрибуты тэга (нижний уровень)
protected String tagValue=null; //текущее значение тэга (нижний уровень)
protected MNSXMLFile xmlFile=null; //Файл, на котором идет вызов
protected Map<String,Set> listsOfValues=new HashMap<String,Set>(); //Списки значений
/**
 * Static and shared by every checker instance. It is filled only through loadGlobalLOV, which
 * holds the class lock.
 */
protected static Map<String,Set<String>> globalLOVs= new HashMap<String,Set<String>>(); // Глобальные списки значений

public MNSXMLScriptChecker()
{
	importantTags = new HashSet<String>();
	tagScripts = new HashMap<String,MNSXMLTagScript>();
}

public Set getImportantTags(){
	return importantTags;
}

public void setImportantTags(Set importantTags){
	this.importantTags = importantTags;
}

public Map getTagScripts(){
	return tagScripts;
}

public void setTagScripts(Map tagScripts){
	this.tagScripts = tagScripts;
}

public MNSXMLCheckerLoggerIntf getLogger(){
	return logger;
}

public void setLogger(MNSXMLCheckerLoggerIntf logger){
	this.logger = logger;
}

public void reset()
{

}

protected void execute(Script script)
{
	script.exec(cx, scope);
}

/**
 * Вызывается один раз перед началом проверки
*/
public void onStartChecking()
{

}

/**
 * Создание контекста RHINO и объекта jsChecker
 * @throws Exception
 */
public void enterContext() throws Exception
{
	{
		// Rhino binds the context to the current thread, so exitContext must run on that same
		// thread.
		cx = Context.enter();
		scope = cx.initStandardObjects();
		// The class must be defined in this scope before newObject can create it by name. The
		// checker itself is the constructor argument.
		ScriptableObject.defineClass(scope, MNSJSChecker.class);
		Object[] arg = new Object[]{this};
		jsChecker = cx.newObject(scope, "MNSJSChecker", arg);
		scope.put("jsChecker", scope, jsChecker);
        }
}

/**
 * Выход из констекста
 */
public void exitContext()
{
    try
    {
        if(cx!=null)
        {
            Context.exit();
        }
    }
    catch(Exception e)
    {
        this.logger.logSystemError("Ошибка выхода из контекста: "+e.getMessage());
    }
}

/**
 * Вызывается по окончании проверки всех файлов
 */
public void onFinishChecking()
{
	
}

/**
 * Возвращает скрипт по имени тэга
 * @param sName
 * @param tagChain
 * @return
 */
public MNSXMLTagScript getTagScript(String sName, List<String> tagChain)
{
	// A script keyed by the bare tag name wins. The full-path key is tried only when there is
	// none.
	MNSXMLTagScript script = this.tagScripts.get(sName);
	if(script!=null)return script;
	//не нашли, построим полный путь
	StringBuilder path = new StringBuilder(50);
	for(String tag:tagChain)
	{
		path.append(tag);
		path.append("/");
	}
	// Keys look like "Файл/Документ/СвНП" for chain [Файл, Документ] and tag СвНП.
	path.append(sName);
	String s=path.toString();
	return this.tagScripts.get(s);
}

/**
 * Возвращает скрипт по полному имени тэга (с путем)
 * @param sName
 * @param tagChain
 * @return
 */
public MNSXMLTagScript getTagFullPathScript(String sName, List<String> tagChain)
{
	//построим полный путь
	StringBuilder path = new StringBuilder(50);
	for(String tag:tagChain)
	{
		path.append(tag);
		path.append("/");
	}
	path.append(sName);
	String s=path.toString();
	return this.tagScripts.get(s);
}


/**
 * Вызывается при открытии тэга
 * @param sName - имя тэга
 * @param tagChain - путь к тэгу
 * @param attrs - атрибуты тэга
 */
public void onOpenTag(String sName, List<String> tagChain, Attributes attrs)
{
	MNSXMLTagScript tagScript=this.getTagScript(sName, tagChain);
	if(tagScript==null)return;//не нашли
	Script script=tagScript.getOnTagBeginScript();
	if(script!=null)
	{
		// Stored before running so the script can read them through getAttrs and getAttrValue.
		this.attrs=attrs;
		this.execute(script);
	}
	// With isLookUpMoreScripts set, the full-path script also runs, after the bare-name one.
	if(tagScript.isLookUpMoreScripts())
	{
		tagScript=this.getTagFullPathScript(sName, tagChain);
		if(tagScript==null)return;//не нашли
		script=tagScript.getOnTagBeginScript();
		if(script!=null)
        {
        	this.attrs=attrs;
            this.execute(script);
        }
	}
}

/**
 * Вызывается при закрытии тэга
 * @param sName - имя тэга
 * @param tagChain - путь к тэгу
 * @param tagValue - значение тэга
 */
public void onCloseTag(String sName, List<String> tagChain, String tagValue)
{
	MNSXMLTagScript tagScript=this.getTagScript(sName, tagChain);
	if(tagScript==null)return;//не нашли
		
	Script script=tagScript.getOnTagEndScript();
	// The second script below sees the same tagValue, since it is set only once here.
	this.tagValue=tagValue;
	if(script!=null)
	{
		this.execute(script);
	}
	if(tagScript.isLookUpMoreScripts())
	{
		tagScript=this.getTagFullPathScript(sName, tagChain);
		if(tagScript==null)return;//не нашли
		script=tagScript.getOnTagEndScript();
		if(script!=null)this.execute(script);
	}
}


//ПОСЛЕДУЮЩИЕ МЕТОДЫ ПРЕДНАЗНАЧЕНЫ ДЛЯ ВЫЗОВА ИЗ СКРИПТОВ ПРОВЕРКИ
public Locator getLocator(){ return xmlFile.getDocLocator();}

public Attributes getAttrs(){ return attrs;}

public String getTagValue(){ return tagValue;}

public String getAttrValue(String name){ return attrs.getValue(name);}

public String getAttrValueSafe(String name)
{ 
	String val = attrs.getValue(name);
	// A missing attribute gives an empty string instead of null.
	return (val==null)?"":val;
}

public MNSXMLFile getXmlFile() { return xmlFile;}

public void setXmlFile(MNSXMLFile xmlFile) { this.xmlFile = xmlFile;}

public String getCurrentFullPath()
{
	StringBuilder path = new StringBuilder(50);
	List<String> tagChain = xmlFile.getTagChain();
	for(String tag:tagChain)
	{
		path.append(tag);
		path.append("/");
	}
	// The result ends with "/" unless the chain is empty, e.g. "Файл/Документ/".
	return path.toString();
};

/**
 * Возвращает универсальный список списков значений
 * @return
 */
public Map<String,Set> getLOVs() {
	return listsOfValues;
}

/**
 * Держит статические списки значений для всех потоков
 * @return
 */
public static Map<String,Set<String>> getGlobalLOVs() {
	return globalLOVs;
}

/**
 * Загружает из внешнего источника значения глобального списка отсутствующего в кеше 
 * @param refName
 * @return
 */
public static synchronized Set<String> loadGlobalLOV(String refName, String xDescPath, MNSXMLCheckerLoggerIntf logger)
{
	Map<String,Set<String>> glovs=getGlobalLOVs();
	Set<String> ref = glovs.get(refName);
	// Checked again under the class lock, so each list is read from disk only once.
	if(ref!=null) return ref; //другой поток по ходу уже сделал загрузку глобального справочника - верну результат.

	BufferedReader bufr=null;
	try {
		// xDescPath is joined without a separator, so it must end with one.
		File refFile = new File(xDescPath + refName + ".lov");
		ref = new HashSet<String>();
		// Read with the platform default charset.
		bufr = new BufferedReader(new InputStreamReader(new FileInputStream(refFile)));
		for (String s=bufr.readLine();(s!=null);s=bufr.readLine()) 
		{
			// Lines are trimmed, so a blank line adds an empty string to the set.
			s=s.trim();
			ref.add(s);
		} 						
		// внесем в кеш
		glovs.put(refName,ref);
		bufr.close(); 
		return ref;
	} catch (Exception e) {
		if(bufr!=null) try { bufr.close(); } catch (Exception ex) {}
		if(logger!=null) logger.logSystemError("Ошибка загрузки глобального LOV " + refName +": "+e.getMessage());
		// Nothing is cached on failure, so a later call tries the file again.
		return null;
	}
}

}
