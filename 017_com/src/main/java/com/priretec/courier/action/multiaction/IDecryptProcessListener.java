package com.priretec.courier.action.multiaction;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;

import java.io.File;
import java.util.List;

/**
 * Handle the progress of reading and decrypting the file.
 */

public interface IDecryptProcessListener {

/**
 * Fires when new document is created.
 * 
 * @param from Sending organization.
 * @param to Receiving organization.
 * @param fname File name containing document.
 * @param doc New document.
 */
    public void newDocFromFile(Org from, LocalOrg to, String fname, Doc doc);
    /**
     * Takes the sender as Org, while the error callbacks below take ExternalOrg.
     */
    public void fileProcessStarted(Org from, LocalOrg to, File file);
    /**
     * Receives the same sender, receiver and file arguments as fileProcessStarted.
     */
    public void fileProcessFinished(Org from, LocalOrg to, File file);
    /**
     * Identifies the file by name, like newDocFromFile, and adds the list of errors found in the
     * document.
     */
    public void badDocFromFile(Org from, LocalOrg to, String fname, Doc doc, List errors);

/**
 * Fires when file can not be decrypted.
 * 
 * @param from Sending organization.
 * @param to Receiving organization.
 * @param file File causing failure.
 * @param ex Exception.
 */
    public void fileDecryptError(ExternalOrg from, LocalOrg to, File file, Exception ex);

/**
 * Fires when processing of a file fails.
 * 
 * @param from Sending organization.
 * @param to Receiving organization.
 * @param file File from organization.
 * @param ex Exception.
 */
    public void fileProcessError(ExternalOrg from, LocalOrg to, File file, Exception ex);

/**
 * Fires when processing of a directory fails.
 * 
 * @param from Sending organization.
 * @param to Recieving organization.
 * @param file Directory from organization.
 * @param ex Exception.
 */
    public void directoryProcessError(ExternalOrg from, LocalOrg to, File file, Exception ex);
}
