/*
 * Runs the script text held in its name against the chain's access rights and documents; a null
 * result becomes an empty string.
 */
package com.priretec.courier.ext.tools.filler;

import com.priretec.courier.ext.tools.ToolsScript;

/**
 * Выполнение скрипта, результат которого и будет заполнением 
 */
class ScriptOAPI extends Filler implements IFillerValue{

// INPLEMENTS METHODS ---------------------------
/** выполнить скрипт*/
public String getValue() throws Exception{
	ToolsScript tools;
	tools = new ToolsScript();
	tools.setScriptBody(getName());
	tools.setActionAccess(getActionAccess());
	tools.setDestDoc(getDestDoc());
	tools.setSrcDoc(getSrcDoc());
	Object obj = tools.getValue();
	return obj != null? obj.toString() : "";
}

/**
 * Filling just runs the script, discarding its value.
 */
public void fill() throws Exception{ getValue(); }

}
