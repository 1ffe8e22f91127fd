/*
 * Contract for the per-document-type handlers of 1.9.0R tax packets. MNSFileFormat190R creates a
 * fresh instance by reflection from the class name in a property row, and passes that row into
 * every call. On writing it delegates the document body and the file name to the handler. On
 * reading it calls createAnswerDoc, setMainDocState, linkDocs and setDefaultAttachName, in that
 * order, on the chosen main document.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.format190R.MNSDocumentIn;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;

import java.io.File;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Обработка пакета налогового формата 1.9.0R для одного типа документа: класс из колонки ClassName
 * таблицы MNSDocProperty, создается по имени (нужен открытый конструктор без параметров).
 */
public interface IMNSFileFormat190R {

    /**
     * When the property row marks the type as crypted, encryption is already set up before this is
     * called.
     */
    void writeDoc(OutputStream os, Doc doc, Org correspondent, MNSDocumentProperty prop) throws Exception;

    File createFileName(File dir, Doc doc, MNSDocumentProperty prop) throws Exception;

    String getUUIDFileName(File dir, Doc doc) throws Exception;

    void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, Doc doc, List<Doc> jeDocuments,
                         MNSPacketIn packet, MNSDocumentProperty prop) throws Exception;

    void setMainDocState(Doc doc, MNSDocumentProperty prop, List<Doc> docList) throws Exception;

    void linkDocs(Doc mainDoc, MNSDocumentProperty prop) throws Exception;

    String getAttachType(Doc doc, MNSDocumentIn mnsDocument, MNSDocumentProperty prop) throws Exception;

    void setDefaultAttachName(Doc doc) throws Exception;
}
