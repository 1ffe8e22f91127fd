/*
 * Contract for the per-document-type handlers named in the ClassName column of PFRDocProperty. A
 * handler writes an outgoing document and names its file. For an incoming packet it creates answer
 * documents, sets the main document's state, links documents and picks attachment types. Each
 * method receives the PFRDocumentProperty row that selected the handler.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;

import java.io.File;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Classes named in ClassName are created with Class.newInstance and cast to this interface, so
 * each needs an accessible no-argument constructor and must implement it.
 */
interface IPFRFileFormat190R {

    void writeDoc(OutputStream out, Doc inDoc, Org recip,
                  PFRDocumentProperty docProperty) throws Exception;

    java.io.File createFileName(File outDir, Doc inDoc,
                                        PFRDocumentProperty docProperty)
            throws Exception;

    String getUUIDFileName(File outDir, Doc inDoc) throws Exception;

    void createAnswerDoc(Doc mainDoc, List jeDocuments, PFRPacketIn pfrPacket,
                         PFRDocumentProperty docProperty) throws Exception;

    List<Doc> createAnswerDocs(Doc mainDoc, List jeDocuments, PFRPacketIn pfrPacket,
                               PFRDocumentProperty docProperty, ZipFile zip) throws Exception;

    void setMainDocState(Doc mainDoc, PFRDocumentProperty docProperty) throws Exception;

    void linkDocs(Doc mainDoc, PFRDocumentProperty docProperty) throws Exception;

    String getAttachType(Doc mainDoc, PFRDocumentIn pfrDocument,
                         PFRDocumentProperty docProperty) throws Exception;

    void setDefaultAttachName(Doc mainDoc) throws Exception;
}
