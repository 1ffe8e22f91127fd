/*
 * Creates documents from a list of Creator objects, one per newdoc element. The list is built
 * either from the route script file or, on first execute, from the rule instructions for the
 * document's type and folder. Creators are built once and reused: for each document, every creator
 * is reset, given the document's content as source, filled and saved, in the order of the newdoc
 * elements.
 */
package com.priretec.courier.ext.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.ext.tools.Creator;
import com.priretec.courier.ext.tools.RuleXML;
import com.priretec.courier.process.DocProcess;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;
import com.priretec.util.xml.DOMTools;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <b>Процесс {@link #execute(Doc)}  создания подчинённого документа.</b>
 */
public class CreateDoc extends DocProcess implements IRuleProcess {

    private static final String TAG_NEWDOC = "newdoc";
    private List<Creator> creators = new ArrayList<Creator>();
    private boolean initialized = false;

    @Override
    public void init(RouteScript script) throws Exception {
        if (script.isFileExists()) {
            init(DOMTools.createDocument(false, script.getFile()).getDocumentElement());
        }
    }

    @Override
    public boolean execute(Doc doc) throws Exception {
    	if (!initialized) {
    		Element xRootNode = new RuleXML().getInstructions(getRule(), doc.getType(), doc.getFolder());
    		if (xRootNode != null) {
    			init(xRootNode);
    		}
    	}
    	// Still uninitialized means neither the script nor the instructions yielded any newdoc
    	// element; the lookup is retried on the next call.
    	if (!initialized) {
    		throw new Exception("Нет правил создания подчиненного документа для текущей операции.");
    	}
    	for (Creator creator : creators) {
    		// Creators are shared across calls, so their target is reset before each document.
    		creator.setDocument(null);
    		creator.setSource(doc.getContent());
    		creator.fill();
    		creator.save();
    	}
    	return true;
    }

    /**
     * Производится чтение параметров вызова и настройка основных параметров для метода {@link #execute(Doc)}.<br />
     * Создаётся список создателей документов {@link #creators}, которые создаются по указаниям шаблона для каждого процесса.
     * 
     * @param xRootNode - правила создания подчинённого документа
     * @throws Exception при ошибке настройки системы
     */
    private void init(Element xRootNode) throws Exception {
        NodeList xList = xRootNode.getElementsByTagName(TAG_NEWDOC);
        int count = xList.getLength();
        for (int i=0; i<count; i++) {
            Element xNode = (Element)xList.item(i);
            Creator creator = new Creator();
            creator.init(xNode);
            creator.setActionAccess(getRule().getActionAccess());
            creators.add(creator);
        }
        // An empty list leaves the process uninitialized, so execute refuses to run.
        initialized = !creators.isEmpty();
    }
}
