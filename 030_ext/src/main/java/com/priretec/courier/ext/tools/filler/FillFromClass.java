/*
 * Produces a value by calling a virtual-field handler class named in the settings, applied to the
 * destination or the source document as the dest flag chooses.
 */
package com.priretec.courier.ext.tools.filler;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;

import org.w3c.dom.Element;

import ru.priretec.clf.Importance;

/**
 * Получение значения из класса-обработчика виртуального поля
 */
class FillFromClass extends Filler implements IFillerValue {
	
    private static final String ATTR_PACKAGE = "package";

    private static final String ATTR_PROC = "proc";

	private AbstractVFieldProc proc;

	private boolean dest;

    /**
     * Создать обработчик по атрибутам package и proc
     */
    void init(Element xNode) throws Exception {
    	// Example: package="a.b" with proc="C" loads a.b.C, and an empty package loads C alone.
    	// The class needs a no-argument constructor and must be an AbstractVFieldProc, or the cast
    	// throws.
    	String packageName = xNode.getAttribute(ATTR_PACKAGE);
    	String className = xNode.getAttribute(ATTR_PROC);
    	String executor = packageName.length() > 0
    			? (packageName + '.' + className)
    					: className;
    	setName(executor);
    	if (logger.isLoggable(Importance.FINE))
    		logger.fine("Fill from class \"" + executor + "\"");
    	proc = (AbstractVFieldProc) Class.forName(executor)
    			.newInstance();
    	proc.init(xNode);
    }

	void setDest(boolean dest) {
		this.dest = dest;
	}
	
    public String getValue() throws Exception {
    	DocContent content = dest ? getDestDoc() : getSrcDoc();
        Object text = proc.getFieldValue(content.getOwnedDoc(), content);
    	if (logger.isLoggable(Importance.FINE))
    		logger.fine("Class return value " + text);
        // A null result becomes an empty string.
        return text != null ? text.toString() : "";
    }

	
}
