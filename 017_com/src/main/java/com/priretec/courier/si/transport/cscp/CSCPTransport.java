/*
 * A CSCP transport that keeps one server directory per sender-receiver pair under the exchange
 * point and delivers each file through a tmp subdirectory. A file is written to tmp, then moved to
 * its final name just before the source is deleted, so it reaches the pair directory in one step.
 * Event registration is a no-op.
 */
package com.priretec.courier.si.transport.cscp;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.si.transport.AccessContext;

import java.io.File;

/** Протокол сетевого обмена по протоколу CSCP. */
public class CSCPTransport extends AbstractCSCPTransport {

    public AccessContext getDefaultContext() {
        AccessContext ac = new CSCPAccessContext();
        ac.setDefaults();
        return ac;
    }


    private String getDir(Org from, Org to) {
        // For example, exchangePoint "EX", sep "/", sender "A" and receiver "B" give "EX/A/B";
        // both directions use from-then-to order.
        return ((CSCPAccessContext)context).exchangePoint + context.sep + from.getSystemName() + context.sep + to.getSystemName();
    }


    protected String getTargetDir(LocalOrg from, Org to) {
        return getDir(from, to);
    }


    protected String getSourceDir(Org from, LocalOrg to) {
        return getDir(from, to);
    }

    
    // файл передаётся во временный подкаталог и переносится на место перед удалением источника
    protected void deleteSourceFile(String targetDir, String fname, String targetFile, File sourceFile) throws Exception {
        // Calling super.getTargetFile bypasses the tmp override and yields the final path in the
        // pair directory.
        String realTargetFile = super.getTargetFile(targetDir, fname);
        // The move happens before the superclass deletes the source, so the source is removed only
        // after the file is in place.
        fsys.move(targetFile, realTargetFile);
        super.deleteSourceFile(targetDir, fname, targetFile, sourceFile);
    }

    
    protected String getTargetFile(String targetDir, String fname) {
        // For example, "EX/A/B" and "doc.xml" give "EX/A/B/tmp/doc.xml".
        return targetDir + context.sep + "tmp" + context.sep + fname;
    }


    protected void register(String msg, String fileName) {
        // ничего не делаем...
    }
}
