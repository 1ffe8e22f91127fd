/*
 * Evaluates a parsed script against the destination or the source document and returns the result
 * as text, or null when the script yields null.
 */
package com.priretec.courier.ext.tools.filler;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.script.Script;

import ru.priretec.clf.Importance;

class FillFromScript extends Filler implements IFillerValue {
	
	private Script script = new Script();

	private boolean dest;

    /**
     * Разобрать текст скрипта
     */
	void init(String scriptText) throws Exception {
    	setName(scriptText);
    	script.parse(scriptText);
    }

	void setDest(boolean dest) {
		this.dest = dest;
	}
	
    public String getValue() throws Exception {
    	DocContent content = dest ? getDestDoc() : getSrcDoc();
    	script.setDocContent(content);
        Object value = script.getValue();
        if (logger.isLoggable(Importance.FINE))
        	logger.fine("Script return value " + value);  
        return value != null ? value.toString() : null;
    }
    
    /**
     * A destination script is evaluated only for its effect, and its value is discarded; a source
     * script fills through the base class.
     */
    public void fill() throws Exception {
    	if (dest)
    		getValue();
    	else
    		super.fill();
    }

	
}
