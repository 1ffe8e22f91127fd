/*
 * Writes key properties of two organisations to a text file, one line per key. invoke looks up the
 * local organisation and the correspondent by system names read from configured document fields.
 * It opens the output path, which may hold a {field} placeholder, as UTF-8 and writes crypto keys
 * and then signature keys, first for the local organisation and then for the correspondent. Each
 * line holds the public key reference and the getTime() values of the begin and end dates,
 * separated by "|".
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.util.EDBObjectNotFound;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class ExportKeyInfo extends AbstractEditProc {
    private String path;
    /**
     * Names of the document fields that hold the correspondent's and the local organisation's
     * system names.
     */
    private String systemName;
    private String systemNameOrg;
    
    public ExportKeyInfo() {
        super("Экспорт свойств ключей");
    }

    public void init(Element xnode) {
        super.init(xnode);
        path = xnode.getAttribute("path");
        systemName = xnode.getAttribute("systemName");
        systemNameOrg=xnode.getAttribute("systemNameOrg");
    }    
    
    public void invoke(IEditActionAccess acc,DocContent dc,String fieldName) {
        Org localOrg = null;
        Org korr = null;
        try {
            // If the local organisation is not found, the correspondent is never looked up and
            // both stay null. If only the correspondent is missing, localOrg is already set.
            localOrg = Org.getOrgBySystemName(dc.getField(systemNameOrg).getValue());
            korr = Org.getOrgBySystemName(dc.getField(systemName).getValue());
        } catch (EDBObjectNotFound e) {
            // A system name not registered yet (a new client's card) still gives the file, with
            // the keys of the organisations found before it.
            e.printStackTrace();
        } catch (SQLException e) {
            // A database error ends the call before any file is touched.
            e.printStackTrace();
            return;
        }
        // Called outside the try below, so an IllegalArgumentException from getFullPath reaches
        // the caller of invoke instead of being printed.
        File fullPath= getFullPath(path,dc);
        BufferedWriter bw = null;
        try {
            try {
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fullPath), "UTF-8"));
                // The order of these calls fixes the file layout. If an organisation was not
                // found, the call on it throws: writing stops there, the finally closes the file
                // with the lines written so far, and the exception is printed.
                writeCK(localOrg.getCryptoKeyList(),bw);
                writeSK(localOrg.getSignKeyLevelList(),bw);
                writeCK(korr.getCryptoKeyList(),bw);
                writeSK(korr.getSignKeyLevelList(),bw);
            } finally {
                if (bw != null) bw.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void writeSK(List signKeyLevelList,BufferedWriter bw) throws IOException {
        Iterator iterator = signKeyLevelList.iterator();
        while (iterator.hasNext()) {
            // Each SignKeyLevel contributes only its key.
            AbstractKey key = ((SignKeyLevel)iterator.next()).getKey();
            writeKey(key,bw);
        }
    }
    
    private void writeCK(List CryptoKeyList,BufferedWriter bw) throws IOException {
        Iterator iterator = CryptoKeyList.iterator();
        while (iterator.hasNext()) {
            AbstractKey key = (AbstractKey)iterator.next();
            writeKey(key,bw);
        }
    }
    
    /**
     * For example, a key with reference R, begin time 1000 and end time 2000 gives the line
     * "R|1000|2000".
     */
    private void writeKey(AbstractKey key,BufferedWriter bw) throws IOException {
        StringBuffer sb = new StringBuffer();
        sb.append(key.getPublicKeyRef())
        .append("|")
        .append(key.getInfo().getBeginDate().getTime())
        .append("|")
        .append(key.getInfo().getEndDate().getTime())
        .append("\n");
        bw.write(sb.toString());
    }
    
    /**
     * Same template rule as in ExportDocToXML, but a relative path is used as given rather than
     * joined to user.dir, and a path that leaves the part before "{" is refused.
     */
    private File getFullPath(String pathTemplate,DocContent dc) {
        if (pathTemplate.indexOf("{")== -1) {
            if (new File(pathTemplate).exists()) new File(pathTemplate).delete(); 
            return new File(pathTemplate);
        }
        else {
           String patchNew = pathTemplate.substring(0,pathTemplate.indexOf("{"))+
                             dc.getField(pathTemplate.substring(pathTemplate.indexOf("{")+1,pathTemplate.indexOf("}"))).getValue()+
                             pathTemplate.substring(pathTemplate.indexOf("}")+1);
           // This check runs before the deletion below, so a refused path removes no file.
           if (!ExportNewClient.isInside(pathTemplate.substring(0,pathTemplate.indexOf("{")), patchNew)) {
               throw new IllegalArgumentException("Invalid path in document field: " + patchNew);
           }
            if (new File(patchNew).exists()) new File(patchNew).delete(); 
            return new File(patchNew);
        }
    }
    
}
