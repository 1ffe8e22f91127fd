/*
 * Writes a text file listing the names of the regular files in a directory taken from a document
 * field. The directory is the configured prefix joined directly to the field value. The old list
 * file is deleted first, and names are written one per line in Windows-1251.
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

public class CreateINIFile extends AbstractEditProc
{
    private String PATCH, FILE_NAME, SYSTEMNAME_FIELD;

    public CreateINIFile() {
        super("Формирование ini файла");
    }

    public void init(Element xnode) {
        super.init(xnode);
        PATCH = xnode.getAttribute("PATCH");
        FILE_NAME = xnode.getAttribute("FILE_NAME");
        SYSTEMNAME_FIELD = xnode.getAttribute("SYSTEMNAME_FIELD");
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        // Plain concatenation with no separator added: prefix "out/" and value "001-002-000003"
        // give "out/001-002-000003".
        String fullPach = PATCH + dc.getField(SYSTEMNAME_FIELD).getValue();
        File iniFile = new File(fullPach, FILE_NAME);
        // Deleting before listing keeps the previous list out of the new listing, and the new file
        // is created only after files has been read.
        if (iniFile.exists())
            iniFile.delete();
        File[] files = new File(fullPach).listFiles();
        BufferedWriter bw = null;
        try {
          try {
              bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(iniFile), "Windows-1251"));
              for (int i = 0; i < files.length; i++) {
                  File file = files[i];
                  if (file.isFile())
                      bw.write(file.getName() + "\n");
              }
          } finally {
              if (bw != null)
                  bw.close();
          }
        } catch (IOException e) {
            // Write failures are printed, not reported to the caller.
            e.printStackTrace();
        }
    }
}
