package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.stat.ISTATFileFormatPriretecReport;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.SingleDocFileFormat;
import com.priretec.courier.util.StatUtils;
import com.priretec.util.CFile;

import java.io.File;
import java.io.OutputStream;

public class STATFileFormatPriretecReport extends SingleDocFileFormat {
    
    public final String SIGN_FILE_EXTENSION = ".sgn";
    
    /**
     * Picks the handler class by matching the incoming file name against the document property
     * table. The handler name is element 15 of the matched row. The class must implement
     * ISTATFileFormatPriretecReport and have a public no-arg constructor, since it is created anew
     * on each call.
     */
    public Doc readDoc(DocumentSource source) throws Exception {
        Doc doc = null;
        String zipFileName = source.getOriginalFileName();
        Object o[] = STATDocProperty.getPropertyByFileNamePattern(zipFileName, STATDocProperty.INPUT);
        // No matching pattern means the file type is unknown, so the file is rejected before any
        // handler is loaded.
        if (o == null || o.length == 0) {
            throw new Exception("Принят документ неизвестного типа! Имя файла: " + zipFileName);
        }

        String className = (String)o[STATDocProperty.FILEFORMAT_CLASSNAME];
        // In debug mode the incoming file is copied to a fixed path, so each new file overwrites
        // the previous copy.
        if(StatUtils.isDebug){
            CFile.copyFile(source.getFile(), new File("TMP//InFile.zip"));   
        }
        ISTATFileFormatPriretecReport cls = (ISTATFileFormatPriretecReport)Class.forName(className).newInstance();
        doc = cls.readDoc(source,o);
        //Создание документов-ответов
        cls.createAnswerDoc(doc, o, zipFileName, cls.getSignBlocData());
        return doc;
    }
    
    public void writeDoc(OutputStream os, Doc doc, Org correspondent) throws Exception {
        // The handler for writing is looked up from the document itself rather than from a file
        // name.
        Object signData[] = STATDocProperty.getPropertyIsSignByDoc(doc, STATDocProperty.OUTPUT);
        String className = (String)signData[STATDocProperty.FILEFORMAT_CLASSNAME];
        ISTATFileFormatPriretecReport cls = (ISTATFileFormatPriretecReport)Class.forName(className).newInstance();
        cls.writeDoc(os, doc, correspondent);
    }
}
