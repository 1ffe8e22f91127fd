package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.MsgBox;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * For each configured file, copies it from its outdir into its indir. The copy is skipped when any
 * key field has its blocking value.
 */
public class CopyFile  extends AbstractEditProc
{
    private Map keyFields;
    private Map files;

    public CopyFile() {
        super("Подсчет процента");
    }

    public void init(Element element) {
        super.init(element);
        keyFields = new HashMap();
        files = new HashMap();
        NodeList nodelist = element.getElementsByTagName("files");
        for (int i = 0; i < nodelist.getLength(); i++) {
            Element el = (Element) nodelist.item(i);
            // Index 0 holds indir and index 1 holds outdir. Entries are keyed by filename, so a
            // repeated filename keeps only the last element.
            ArrayList file = new ArrayList();
            file.add(el.getAttribute("indir"));
            file.add(el.getAttribute("outdir"));
            files.put(el.getAttribute("filename"), file);
        }
        nodelist = element.getElementsByTagName("keyfields");
        for (int i = 0; i < nodelist.getLength(); i++) {
            Element el = (Element) nodelist.item(i);
            // Maps a document field to a value that blocks the copy.
            keyFields.put(el.getAttribute("doc"), el.getAttribute("value") );
        }
    }

    public void invoke(IEditActionAccess editActionAccess, DocContent docContent, String fieldName) {
       if (!checkField(docContent)) {
           System.out.println("!checkField(doccontent) = RETURN");
           return;
       }
       Set setKey = files.keySet();
       Iterator iterator = setKey.iterator();
       while (iterator.hasNext()) {
           String currentFileName = (String) iterator.next();
           ArrayList file = (ArrayList) files.get(currentFileName);
           String currentInDir = (String) file.get(0);
           String currentOutDir = (String) file.get(1);
           try {
               // The target in indir is created or recreated empty before the copy.
               // FileOutputStream then truncates it in any case.
               File fileInDir = filePatch(docContent, currentInDir, currentFileName);
               if (!fileInDir.exists()) {
                   if (!fileInDir.createNewFile())
                       throw new Exception("Ошибка создания файла: " + fileInDir.getName());
               } else {
                   if (fileInDir.delete())
                       if (!fileInDir.createNewFile())
                           throw new Exception("Ошибка удаления старого файла: " + fileInDir.getName());
               }
               File fileOutDir = filePatch(docContent, currentOutDir, currentFileName);
               // The source in outdir must exist.
               if (!fileOutDir.exists())
                   throw new Exception("Файл с именем: " + fileOutDir + " не существует");
               copyFile(fileOutDir, fileInDir);
           } catch (Exception ex) {
               // The first failure stops the remaining files.
               MsgBox.showErrorMessage(editActionAccess.getParentComponent(), "", ex);
               return;
           }
       }
   }

    /**
     * The first argument is the source and the second the target. The copy runs byte by byte
     * through the buffers.
     */
    private void copyFile(File _fileOutDir, File _fileInDir) throws IOException {
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(_fileOutDir));
        try {
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(_fileInDir));
            try {
                int i;
                while ((i = is.read()) != -1)
                    os.write(i);
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

    /**
     * Only the first {FIELD} placeholder is replaced by that document field's value. For example,
     * C:\out\{REGNUM}\ with REGNUM 12 gives C:\out\12\. The file name is appended directly, so the
     * directory must end with a separator.
     */
    private File filePatch(DocContent _dc, String _currentInDir, String _currentFileName) {
        String path = getPatch(_currentInDir);
        if (path.indexOf("{") == -1) {
            if (!new File(path).exists())
                new File(path).mkdirs();
            return new File(path + _currentFileName);
         }
        String patchNew = path.substring(0, path.indexOf("{")) +
                _dc.getField(path.substring(path.indexOf("{") + 1, path.indexOf("}"))).getValue() +
                path.substring(path.indexOf("}") + 1);
        if (!new File(patchNew).exists())
            new File(patchNew).mkdirs();
        return new File(patchNew + _currentFileName);
    }

    private String getPatch(String _currentInDir) {
        // A path without ":" is taken as relative to user.dir and joined with a backslash. For
        // example, in\ becomes user.dir + "\in\".
        if (_currentInDir.indexOf(":") == -1)
            return System.getProperty("user.dir") + "\\" + _currentInDir;
        else
            return _currentInDir;
    }

    /**
     * False as soon as any key field equals its configured value.
     */
    private boolean checkField(DocContent _dc) {
        Set setKey = keyFields.keySet();
        Iterator iterator = setKey.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (keyFields.get(key).equals(_dc.getField(key).getValue()))
                return false;
        }
        return true;
    }
}
