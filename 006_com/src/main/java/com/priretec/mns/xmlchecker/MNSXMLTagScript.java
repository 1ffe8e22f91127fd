package com.priretec.mns.xmlchecker;

import org.mozilla.javascript.Script;

/**
 * Описание скриптовых проверок для одного XML-тега,
 * в которых можно использовать проверки тегов-потомков.
 */
public class MNSXMLTagScript
{
	/**Имя тега*/
	protected String tagName = null;
	
	/**Полный путь к тегу, разделитель /*/
	protected String fullPath = null;
	
	/**Скрипт для проверки до обработки тега и его дочек*/
	protected Script onTagBeginScript = null;
		
	/**Скрипт для проверки после обработки тега и его дочек*/
	protected Script onTagEndScript = null;
	
	/**
	 * Set from the LookUpMoreScripts attribute. It stays false unless the attribute is TRUE.
	 */
	protected boolean lookUpMoreScripts = false;

	public String getTagName()
	{
		return tagName;
	}

	public void setTagName(String tagName)
	{
		this.tagName = tagName;
	}

	/**
	 * A null path means the reader keys this tag by its name alone.
	 */
	public String getFullPath()
	{
		return fullPath;
	}

	public void setFullPath(String fullPath)
	{
		this.fullPath = fullPath;
	}

	public Script getOnTagBeginScript()
	{
		return onTagBeginScript;
	}

	public void setOnTagBeginScript(Script onTagBeginScript)
	{
		this.onTagBeginScript = onTagBeginScript;
	}

	public Script getOnTagEndScript()
	{
		return onTagEndScript;
	}

	public void setOnTagEndScript(Script onTagEndScript)
	{
		this.onTagEndScript = onTagEndScript;
	}

	public boolean isLookUpMoreScripts()
	{
		return lookUpMoreScripts;
	}

	public void setLookUpMoreScripts(boolean lookUpMoreScripts)
	{
		this.lookUpMoreScripts = lookUpMoreScripts;
	}
	
	
}
