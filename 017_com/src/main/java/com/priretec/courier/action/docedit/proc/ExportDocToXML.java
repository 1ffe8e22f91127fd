/*
 * Writes the edited document to a file in a named exchange format and marks it as exported. init
 * resolves a relative output path against the working directory and keeps the format name. invoke
 * expands an optional {field} placeholder in the path from the document and removes any file
 * already at that path. It then picks the exchange format whose name equals the configured one,
 * writes a one-document list through that format's file writer, and sets the exported flag under a
 * document lock. Errors are shown through MsgBox.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.courier.format.EUnknownDocFormat;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.sml.SMLManager;
import com.priretec.sml.interfaces.DocLockedException;
import com.priretec.ui.MsgBox;
import com.priretec.util.EDBException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Обработчик, выполняющий экспорт текущего документа в файл
 * в заданном формате обмена с пометкой документа как выгруженного.
 */
public class ExportDocToXML extends AbstractEditProc {
    
    /**
     * May contain one {field} placeholder, which is filled from the document in getFullPath.
     */
    private String path; //файл экспорта
    /**
     * Compared with each exchange format's name in invoke.
     */
    private String formats;
    private SMLManager smlManager;
    /**
     * Конструктор
     */
    public ExportDocToXML() {
        super("Экспорт документа в XML");
    }

    public void init(Element xnode) {
        super.init(xnode);
        // Kept for the lock and unlock calls in setExported.
        smlManager = SMLManager.getInstance();
        path = xnode.getAttribute("path");
        formats = xnode.getAttribute("format");
        // A path that is not absolute and has no ':' is treated as relative to the working
        // directory. For example, "out/doc.xml" becomes user.dir + "/out/doc.xml".
        if (path.indexOf(":") == - 1 && !new File(path).isAbsolute())
            path = System.getProperty("user.dir") + File.separator + path;
    }    
    /** 
     * Определяет действие, вызываемое при вызове обработчика
     * @param acc Доступ к документу
     * @param dc Содержимое документа
     * @param fieldName Поле вызвавшее обработчик
     */
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        
        Doc doc = dc.getOwnedDoc();
        List docList = new ArrayList();
        docList.add(doc);
        
        // Called before the format list is read, so a file already at the path is deleted even
        // when the export then stops on a database error.
        File fullPath = getFullPath(path,dc) ; 
        
        Vector format = null;
        DBExchangeFormat dbef = null;
        try {
           format = DBExchangeFormat.getDBExchangeFormatList();
        }
        catch (EDBException e) {
            MsgBox.showErrorMessage("",e);
            return;
        }
        Iterator iterator = format.iterator();
        // The loop does not stop at the first match, so when two formats share the name the later
        // one is used.
        while (iterator.hasNext()) {
            DBExchangeFormat dbe = (DBExchangeFormat)iterator.next();
            if (dbe.getName().equals(formats)) {
                dbef = dbe;
            }
        }
        
        OutputStream os = null;
        try {
            try {
                os = new FileOutputStream(fullPath);
                IDocFileFormat writer = dbef.getExchangeFormat().getFileFormat();
                writer.write(os,docList,doc.getOrg());
                // Reached only after write returns without an exception.
                setExported(doc, true);
            } 
            catch (EUnknownDocFormat e) {
                MsgBox.showErrorMessage("",e);
                return;
            }
            catch (Exception e) {
                MsgBox.showErrorMessage("",e);
                e.printStackTrace();
                return;
            }
            finally {
                // close can throw IOException, which the outer catch shows.
                if(os!=null)os.close();
            }
        } catch (IOException e) {
            MsgBox.showErrorMessage("",e);
        }
    }
    
    /**
     * Only the first "{" and the first "}" are used. For example, "C:/out/{NUM}.xml" with field
     * NUM = "17" gives "C:/out/17.xml". A file already at the resulting path is deleted before the
     * File is returned.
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
            if (new File(patchNew).exists()) new File(patchNew).delete(); 
            return new File(patchNew);
        }
    }
    
    /**
     * The document is locked, the flag is set, and the document is unlocked with true even if
     * setting the flag throws. A DocLockedException from lockDocument is swallowed, while other
     * exceptions reach the catch in invoke.
     */
    private void setExported(Doc doc, boolean value) throws Exception {
        try {
            smlManager.lockDocument(doc);
            try {
                doc.setExported(value);
            } finally {
                smlManager.unlockDocument(doc, true);
            }
        } catch (DocLockedException e) {
            //заблокированный документ остается без пометки о выгрузке
        }
    }

}
