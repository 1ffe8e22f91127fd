/*
 * After the user confirms, runs ProcessAcceptProtocol in error mode over the selected documents.
 * The processor is configured from every group element of the process config file. State 5 is set
 * on each document only if the run recorded no results. The method returns null when the user
 * cancels or the config cannot be read; otherwise it returns the result list, which is empty on
 * full success.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.stdproc.process.ProcessAcceptProtocol;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;
import ru.priretec.core.xml.Dom;

public class AcceptErrorProtocol extends DocListProcess {

	/**
	 * OK_OPTION and YES_OPTION share the value 0, so pressing OK proceeds; Cancel or closing the
	 * dialog returns null.
	 */
	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) {
        
        //Получаем результат подтверждения пользователем
        if (JOptionPane.showConfirmDialog(
           null,
           "Вы хотите отправить ответный документ \"ПротоколКвитанция\" на протоколы обработки из ПФР?",
           "Внимание",
           JOptionPane.OK_CANCEL_OPTION
        ) != JOptionPane.YES_OPTION) {
            return null;
        }
        
        ProcessAcceptProtocol proc = new ProcessAcceptProtocol();
        ConfigProp prop = ConfigFactory.getDefaultConfig();
        // The config path falls back to config/process.xml when ProcessGroup.ConfigFileName is not
        // set.
        String fname = prop.getProperty("ProcessGroup.ConfigFileName", "config/process.xml");
        NodeList nlist;
        try {
            Document xdoc = Dom.read(new File(fname));
            Element xroot = xdoc.getDocumentElement();
            nlist = xroot.getElementsByTagName("group");
        } catch (Exception e) {
            Log.error("Ошибка чтения настроек из "+fname, e);
            JOptionPane.showMessageDialog(pi.getParentComponent(), e.getMessage());
            return null;
        }
        // Every group element in the file is passed to init in document order, not just one
        // matching this process.
        for (int i = 0; i < nlist.getLength(); i++) {
            proc.init((Element) nlist.item(i));
        }
        
        // Error mode makes every incoming enclosure be re-signed, including unsigned ones.
        proc.setErrorDoc(true);
        List<ProcessResult> docsProcessResult = new ArrayList<ProcessResult>();
        try {
            proc.processDocList(docList, docsProcessResult, pi);
        } catch (Exception ex) {
            // An exception escaping here is recorded for every document, so state 5 is not set below.
            Log.error("Ошибка обработки", ex);
            for (Doc doc: docList) {
                docsProcessResult.add(new DocProcessResult(doc, ex));
            }
        }
        
        // Any recorded result returns before state 5 is set, including per-document failures
        // recorded inside processDocList. For example, with three documents and one failure, none
        // of the three gets state 5 here.
        if (!docsProcessResult.isEmpty()) {
            return docsProcessResult;
        }
        
        // The state is looked up again for each document. A failed lookup or set is recorded for
        // that document, and the loop continues with the rest.
        for (Doc doc: docList) {
            try {
                doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(5));
            } catch(Exception e) {
                Log.error("Ошибка установки статуса 5", e);
                docsProcessResult.add(
                    new DocProcessResult(doc, e)        
                );
            }
        }
            
        return docsProcessResult;
	}

	public boolean execute(Doc doc) throws Exception {
		return true;
	}
        
}
