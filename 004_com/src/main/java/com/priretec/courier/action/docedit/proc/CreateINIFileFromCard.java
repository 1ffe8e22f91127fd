/*
 * Writes a listing file for a client directory, but only for cards whose TYPEREG marks an insurer
 * registration. The directory is PATCH followed by the card's system-name field. The listing file
 * is FILE_NAME inside that directory, with one plain-file name per line, encoded in Windows-1251.
 * The path, file name and system-name field can be overridden through init attributes.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.w3c.dom.Element;

public class CreateINIFileFromCard extends AbstractEditProc {

    /**
     * Joined to the system name by plain concatenation, so the separator must be part of this
     * value: "Clients\\" plus "ABC" gives "Clients\ABC".
     */
    private String PATCH = "Clients\\";
    private String FILE_NAME = "pfr.ini";
    private String SYSTEMNAME_FIELD = "SYSTEMNAME_S";

    public CreateINIFileFromCard() {
        super("Формирование ini файла");
    }

    /**
     * An absent attribute keeps the default.
     */
    @Override
    public void init(Element xnode) {
        super.init(xnode);
        if (xnode.hasAttribute("PATCH")) PATCH = xnode.getAttribute("PATCH");
        if (xnode.hasAttribute("FILE_NAME")) FILE_NAME = xnode.getAttribute("FILE_NAME");
        if (xnode.hasAttribute("SYSTEMNAME_FIELD")) SYSTEMNAME_FIELD = xnode.getAttribute("SYSTEMNAME_FIELD");
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        createINIFile(dc);
    }

    public void createINIFile(DocContent dc) {
        // Any other TYPEREG value, including null, leaves the method doing nothing.
        if (dc.getField("TYPEREG").getValue() != null && dc.getField("TYPEREG").getValue().equals("Регистрация Страхователя")) {

            String fullPach = (PATCH + dc.getField(SYSTEMNAME_FIELD).getValue());
            File iniFile = new File(fullPach, FILE_NAME);
            // The old listing file is deleted before the directory is read. The writer creates it
            // only after the listing is taken, so the file never lists itself.
            if (iniFile.exists()) {
                iniFile.delete();
            }
            File files[] = new File(fullPach).listFiles();
            BufferedWriter bw = null;

            try {
                try {
                    bw = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(iniFile), "Windows-1251"));

                    for (int i = 0; i
                            < files.length; i++) {
                        File file = files[i];
                        // Subdirectories are skipped. Each name ends with "\n" whatever the
                        // platform.
                        if (file.isFile()) {
                            bw.write((file.getName() + "\n"));
                        }
                    }
                } finally {
                    // The writer is closed in finally. An IOException from writing or closing is
                    // printed and not propagated.
                    if (bw != null) {
                        bw.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
