/*
 * A processing step that copies every attachment of a document into a directory and file name
 * built from two MessageFormat patterns. init reads the patterns and the clearSign flag from the
 * step's XML element, and the bean setters can replace the patterns later. processDoc formats both
 * patterns per attachment, creates the directory, checks that the target stays inside it, and then
 * copies the attachment's data file there.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.util.CFile;

import java.io.File;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;

import org.w3c.dom.Element;

public class SaveAttachTo extends AbstractProcessProc {
    public SaveAttachTo() {
        super("Сохранить поступившие вложения в указаный каталог");
    }
    /**
     * Both patterns start empty, so an instance that is neither initialised nor configured builds
     * empty paths.
     */
    private MessageFormat dirFormat = new MessageFormat("");
    private MessageFormat fnameFormat = new MessageFormat("");
    private boolean clearSign;

    /**
     * DOM getAttribute returns an empty string for a missing attribute, so an absent pattern gives
     * an empty MessageFormat rather than an error.
     */
    public void init(Element xnode) {
        super.init(xnode);
        dirFormat = new MessageFormat(xnode.getAttribute("dirPattern"));
        fnameFormat = new MessageFormat(xnode.getAttribute("fnamePattern"));
        clearSign = "true".equalsIgnoreCase(xnode.getAttribute("clearSign"));
    }

    public void processDoc(Doc doc) throws Exception {
        // Pattern arguments are {0} the time processing started, shared by all attachments, {1}
        // the attachment's zero-based index and {2} its bare file name; for example "{1}_{2}" for
        // the second attachment "a.xml" gives "1_a.xml".
        Object[] args = {new Date(), null, null};
        int i = 0;
        for(Iterator it = doc.getContent().getAttaches().iterator(); it.hasNext(); ) {
            DocAttach docAttach = (DocAttach) it.next();
            args[1] = new Integer(i++);
            args[2] = baseName(docAttach.getTextFromParam("FileName"));
            File toDir = new File(dirFormat.format(args));
            toDir.mkdirs();
            File to = new File(toDir, fnameFormat.format(args));
            // The separator is added so that a directory "/out/a" does not accept a target under
            // "/out/ab"; canonical paths also resolve ".." segments that a pattern might produce.
            String dirPath = toDir.getCanonicalPath();
            if(!dirPath.endsWith(File.separator)) {
                dirPath += File.separator;
            }
            if(!to.getCanonicalPath().startsWith(dirPath)) {
                throw new Exception("Недопустимое имя файла вложения: " + args[2]);
            }
            // With clearSign set, the copy also receives the SIGN_START_CHAR marker character.
            if(clearSign) {
                CFile.copyFile(docAttach.getDataFile(), to, SIGN_START_CHAR);
            } else {
                CFile.copyFile(docAttach.getDataFile(), to);
            }
        }
    }

    public String getDirFormat() {
        return dirFormat.toPattern();
    }
    public void setDirFormat(String pattern) {
        dirFormat = new MessageFormat(pattern);
    }
    public String getFileNameFormat() {
        return fnameFormat.toPattern();
    }
    public void setFileNameFormat(String pattern) {
        fnameFormat = new MessageFormat(pattern);
    }
    private static char SIGN_START_CHAR = 0x1a;

    private static String baseName(String name) {
        if(name == null) {
            return null;
        }
        // Cuts at the last forward or back slash, so "C:\in/doc.txt" becomes "doc.txt"; with no
        // slash, pos is -1 and the whole name is kept.
        int pos = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(pos + 1);
    }
}
