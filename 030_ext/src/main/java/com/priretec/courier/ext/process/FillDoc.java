package com.priretec.courier.ext.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.ext.tools.RuleXML;
import com.priretec.courier.ext.tools.filler.FillerContent;
import com.priretec.courier.process.DocProcess;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;
import com.priretec.util.xml.DOMTools;

import org.w3c.dom.Element;

/**
 * <b>Процесс {@link #execute(Doc) заполнения документа}.</b>
 * Обрабатывается текущий документ процесса маршрута, источником данных служит он же.
 */
public class FillDoc extends DocProcess implements IRuleProcess {
    
    private static String ATTR_AUTOSAVE = "autoSave";

    private FillerContent filler;
    /** Исходные правила не найдены - требуется найти правила основываясь на текущем {@link Doc}. */
    private boolean initialised = false;
    private boolean autoSave;
    
    @Override
    public void init(RouteScript script) throws Exception {
        if (script.isFileExists()) {
            Element xRule = DOMTools.createDocument(false, script.getFile()).getDocumentElement();
            filler = new FillerContent();
            init(xRule);
            // With a script file the filler is built once and shared by all documents.
            initialised = true;
        }
    }

    @Override
    public boolean execute(Doc doc) throws Exception {
        // Without a script, initialised stays false, so the rule, filler and autoSave are rebuilt
        // for every document.
        if (!initialised) {
        	init(doc);
        }
    	// The document fills itself: target and source are the same content.
    	filler.setDocument(doc.getContent());
    	filler.setSource(doc.getContent());
        filler.fill();
		if (autoSave) {
		    // Saved only when the rule sets autoSave to true. Otherwise the filled content is not
		    // saved here.
		    DocumentFactory.getInstance().saveDocument(doc, false);
		}
        return true;
	}

    /**
     * Близнец {@link #init(Element)} - только получает исходное правило индивидуально для каждого документа.
     * 
     * @param doc проверяемый {@link Doc документ}
     * @throws Exception при неудачной инициализации
     */
    private void init(Doc doc) throws Exception {
        Element xRule = new RuleXML().getRuleNode(getRule(), doc);
        filler = new FillerContent();
        init(xRule);
    }

    /**
     * Инициализирует заполнение по правилу.
     * 
     * @param xRule {@link Element тэг правил заполнения документа}
     * @throws Exception - неудачная инициализация
     */
    private void init(Element xRule) throws Exception {
        String value = xRule.getAttribute(ATTR_AUTOSAVE);
        // Only "true", case ignored, enables saving. An absent attribute gives false.
        autoSave = value.equalsIgnoreCase("true");
        filler.init(xRule);
    }
}
