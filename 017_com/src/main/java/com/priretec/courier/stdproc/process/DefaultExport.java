/*
 * Process procedure that exports each processed document through an export system looked up by
 * name. The name comes from the system attribute in init or from the bean setter.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.ExportSystem;
import com.priretec.courier.proc.process.AbstractProcessProc;

import org.w3c.dom.Element;

public class DefaultExport extends AbstractProcessProc {

    public DefaultExport() {
        super("Экспорт документа");
    }

    private String system = "";

    public void init(Element xnode) {
        super.init(xnode);
        // DOM getAttribute returns an empty string for an absent attribute, so system stays
        // non-null after init.
        system = xnode.getAttribute("system");
    }

    public void processDoc(Doc doc) throws Exception {
        ExportSystem.getExportSystem(system).exportDoc(doc);
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

}
