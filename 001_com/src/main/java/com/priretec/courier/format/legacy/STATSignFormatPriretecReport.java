/*
 * Supplies the bytes to be signed for a document. It walks the document's attachments in order and
 * looks each one up in the old-format property table by attachment type, file name and document
 * type. The full contents of the first attachment whose row marks it as needing a signature are
 * returned. The firstLine overload ignores its argument and delegates, and getFirstLine always
 * returns an empty string, so there is no separate first line to sign.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.format.sign.IDocSignFormat;
import com.priretec.courier.util.StatUtils;
import com.priretec.util.StreamPump;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class STATSignFormatPriretecReport implements IDocSignFormat, ILegacyDocSignFormat {

    public byte[] getDocContent(Doc doc) throws Exception {
        boolean isOtherSign = false;
        DocAttachContent attaches = doc.getContent().getAttaches();
        // A document with no attachments fails here, before any table lookup is made.
        if (attaches.size() == 0)
            throw new Exception("Документ "+doc.getType().getSystemName()+" ("+doc.getDBID()+") должен содержать вложение!");

        ByteArrayOutputStream baosResult = new ByteArrayOutputStream();
        DocAttach docAttach = null;
        for(Object o: attaches){
            DocAttach tmpDocAttach = (DocAttach)o;
            String attachType = tmpDocAttach.getAttachType().getSystemName();
            String fileName = tmpDocAttach.getData().getTextParam(AttachParams.FileName);
            Object a[] = STATDocPropertyOldFormat.getPropertyByAttachTypeFileNameDocType(attachType,fileName,doc.getType().getSystemName());
            // The length check keeps the SIGN_NEEDED index from being read on an empty row. The
            // break means only the first matching attachment is signed, and any later attachment
            // that also needs a signature is ignored.
            if(a.length > 0 && a[STATDocPropertyOldFormat.SIGN_NEEDED].equals(STATDocPropertyOldFormat.IS_SIGN_YES)){
                docAttach = tmpDocAttach;
                break;
            }
        }
        try {
            // The missing-attachment exception is thrown inside the try, so the finally block
            // still closes the buffer.
            if(docAttach == null)
                throw new Exception("У документа "+doc.getType().getSystemName()+" ("+doc.getDBID()+") нет ни одного вложения для подписи !");
            else  
                getContentFromAttach(docAttach, baosResult);
            baosResult.flush();
            return baosResult.toByteArray();
        } finally {
            baosResult.close();
        }
    }
    
    private void getContentFromAttach(DocAttach docAttach, ByteArrayOutputStream baos) throws Exception{
        // The data file is resolved through StatUtils and read whole, 10240 bytes at a time, into
        // the shared buffer. The input stream is closed even if pumping fails.
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(StatUtils.getAttachDataFile(docAttach)));
        try {
            StreamPump pump = new StreamPump(10240);
            pump.pump(is, baos);
        } finally {
            is.close();
        }
    }

    public byte[] getDocContent(Doc doc, String firstLine) throws Exception {
        return getDocContent(doc);
    }

    public String getFirstLine(Doc doc) throws Exception {
        return "";
    }
}
