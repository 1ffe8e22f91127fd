/*
 * Runs a document process class named in the settings against the destination document, rather
 * than producing a value.
 */
package com.priretec.courier.ext.tools.filler;

import com.priretec.courier.process.DocProcess;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;

import org.w3c.dom.Element;

import ru.priretec.clf.Importance;

class FillFromProcess extends Filler {
	
    private static final String ATTR_PACKAGE = "package";

    private static final String ATTR_PROC = "proc";

    private static final String ATTR_SCRIPT = "script";

    private DocProcess proc;

    /**
     * Создать процесс по атрибутам package и proc
     */
    void init(Element xNode) throws Exception {
    	// The class name is package.proc, or proc alone when package is empty. The script
    	// attribute is read and passed to the instance only when it is an IRuleProcess.
    	String packageName = xNode.getAttribute(ATTR_PACKAGE);
    	String className = xNode.getAttribute(ATTR_PROC);
    	String executor = packageName.length() > 0
    			? (packageName + '.' + className)
    					: className;
    	setName(executor);
    	if (logger.isLoggable(Importance.FINE))
    		logger.fine("Fill from class \"" + executor + "\"");
    	proc = (DocProcess) Class.forName(executor)
    			.newInstance();
    	if (proc instanceof IRuleProcess) {
    		String script = xNode.getAttribute(ATTR_SCRIPT);
    		((IRuleProcess) proc).init(new RouteScript(script));
    	}
    }
	
    public void fill() throws Exception {
        proc.execute(getDestDoc().getOwnedDoc());
    }

	
}
