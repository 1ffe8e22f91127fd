/*
 * Contract for the per-document-type handlers of the exchange format. Each method receives the
 * StatDocumentProperty that the caller has already resolved for the document. StatAttachFileName
 * creates an implementation by reflection from the class name in that property, so an
 * implementation needs a public no-argument constructor, and a new instance is made for each call.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.fomat.StatDocumentIn;
import com.priretec.courier.format.legacy.fomat.StatPacketIn;
import com.priretec.courier.format.legacy.xml.stat.jaxb.OpisPacket;
import com.priretec.util.exception.ExceptionNoDocExeption;

import java.io.File;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipFile;

interface IStatFileFormat {
    public void writeDoc(OutputStream os, Doc doc, Org correspondent, StatDocumentProperty docProperty) throws Exception;
    /**
     * StatAttachFileName passes the file and document straight through along with the resolved
     * property, and returns this method's result unchanged.
     */
    public File createFileName(File file, Doc doc, StatDocumentProperty docProperty) throws Exception;
    public String getUUIDFileName(File file, Doc mailDoc, String fileName, String suffix, StatDocumentProperty docProperty) throws Exception;
    public void createAnswerDoc(ZipFile zipFile, OpisPacket opisAttachXml, Doc doc, List<Doc> listArchiveAnswerDoc, StatPacketIn packetIn, StatDocumentProperty docProperty) throws Exception;
    /**
     * Declares the project's ExceptionNoDocExeption alongside Exception, so implementations may
     * throw it when the expected document is absent.
     */
    void setMainDocState(Doc mailDoc, StatDocumentProperty docProperty) throws Exception, ExceptionNoDocExeption;
    public void linkDocs(Doc doc, StatDocumentProperty docProperty) throws Exception;
    String  getAttachType(Doc doc, StatDocumentIn docIn, StatDocumentProperty docProperty) throws Exception;
    void setDefaultAttachName(Doc doc) throws Exception;
    public void setMailDocField(Doc doc, StatPacketIn packetIn) throws Exception;
}
