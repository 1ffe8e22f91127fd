package com.priretec.courier.proc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.plugin.AbstractPluginProc;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.xml.XMLTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Базовый класс для процедур обработки документов
 */

abstract public class AbstractProcessProc extends AbstractPluginProc implements IProcessProc {

    private List docTypeList;

    protected AbstractProcessProc(String procSystemName) {
        super(procSystemName);
    }

    public boolean isApplicable(DocType type) {
        // Valid only after init has built docTypeList.
        return docTypeList.contains(type);
    }

    public void init(Element xnode) {
        super.init(xnode);

        docTypeList = new ArrayList();
        NodeList xlist = xnode.getElementsByTagName("doctype");
        int n = xlist.getLength();
        for (int i = 0; i < n; i++) {
            String type = XMLTools.getNodeText((Element) xlist.item(i));
            try {
                // A doctype name that DocType.getType rejects is skipped. init never fails on it,
                // and the procedure never applies to that type.
                docTypeList.add(DocType.getType(type));
            } catch (EUnknownDocType ignore) {
            }
        }
    }

    /**
     * Обработка списка документов
     *
     * @param docList  список документов
     * @param results  результаты обрботки
     * @param indicator индикатор хода обработки
     * @throws Exception
     */
    public void processDocList(List docList, List results, IProgressIndicator indicator) throws Exception {
        // The applicable subset is a separate list, so removals from docList during processing do
        // not disturb its iteration.
        List applicableDocList = getApplicableDocList(docList);
        processApplicableDocList(applicableDocList, docList, results, indicator);
    }

    /**
     * Обработка списка документов, к которым применима данная процедура
     *
     * @param applicableDocList  список документов
     * @param originalDocList    список всех документов
     * @param results            результаты обработки
     * @param indicator          индикатор хода обработки
     */
    protected void processApplicableDocList(List applicableDocList, List originalDocList,
      List results, IProgressIndicator indicator) {

        // An empty list leaves the indicator untouched.
        if (applicableDocList.size() > 0) {
            int count = 0;
            indicator.setSize(applicableDocList.size());
            indicator.setProcessedInfo(new StringBuffer("Выполнение: ").append(getDesc()).toString());

            Iterator it = applicableDocList.iterator();
            while (it.hasNext()) {
                Doc doc = (Doc) it.next();
                try {
                    processDoc(doc);
                } catch (Exception ex) {
                    // A failing document is recorded in results and dropped from both lists, so
                    // later procedures sharing originalDocList no longer get it. The loop then
                    // goes on with the next document.
                    results.add(new DocProcessResult(doc, ex));
                    // Removing through the iterator keeps the iteration valid.
                    it.remove();
                    originalDocList.remove(doc);
                }
                ++count;
                indicator.setProgress(count);
            }
        }
    }

    /**
     * Получить список документов, к которым применима данная процедура
     * @param docList список документов
     * @return список применимых документов
     */
    protected List getApplicableDocList(List docList) {
        // Keeps the input order; docList itself is not changed.
        List applicableDocList = new ArrayList();
        Iterator it = docList.iterator();
        while (it.hasNext()) {
            Doc doc = (Doc) it.next();
            if (isApplicable(doc.getType()))
                applicableDocList.add(doc);
        }
        return applicableDocList;
    }

}
