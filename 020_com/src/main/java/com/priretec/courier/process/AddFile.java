/*
 * Lets the user pick files and turns each file into a new document linked to the current one.
 * execute stops if the current document has no destinations. Otherwise it shows a multi-select
 * chooser and queues one task per file on the Swing event thread. Each task creates a document of
 * getDocType, attaches the file with type getAttachType, saves and caches the document, links it
 * to the parent, copies the parent's destinations and calls afterSave. Subclasses change the
 * document type, the attachment type and the afterSave step.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.format.legacy.exchange.UUIDString;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.util.Msg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ru.priretec.pens.PensUtil;

public class AddFile extends DocProcess {
	private static final String attachType = "PFRписьмоПриложение";
	private static final String docType    = "TEXTENCLOSURE";

    public boolean execute( Doc doc ) throws Exception{
        // With no destinations, a message is shown and false is returned, and no file is asked
        // for.
        if( doc.getDestinations().size() == 0 ){
            JOptionPane.showMessageDialog(
                    null,
                    "Не назначены адресаты у Письма.\nНазначьте адресатов и повторите попытку." );
            return false; 
        }
        File[] flist = getFileList();
        // A cancelled chooser gives null, which still counts as success.
        if( flist == null ) return true;
        for( int i = 0; i < flist.length; i++ )
        	SwingUtilities.invokeLater( new MYRunnable( flist[ i ],doc) );
        return true;
    }
    
    private void createDoc( File file,Doc doc )
    throws Exception{

    	DocType docTypeProtocolDT = DocType.getDocTypeBySystemName( getDocType() );
        Doc newDoc = DocumentFactory.getInstance().createDocument( docTypeProtocolDT );
        addAttach2Doc( file, newDoc, false, getAttachType() );
        
        newDoc.save();
        
        DocumentFactory.getInstance().registerDocumentInCache( newDoc );

        // The link is made only after the new document has been saved and registered.
        PensUtil.createLink(doc, newDoc);

        
        doc.save();
        // The destinations are set after doc.save(), once the parent already has them.
        newDoc.setDestinations( doc.getDestinations() );
        afterSave( doc );
    }

    protected DocAttach addAttach2Doc( File file, Doc newDoc, boolean removeSourceFile, String attachName )
    throws Exception{
        // The attachment's FileName is the file's bare name and its Comment is the attachment
        // type's name. A fresh ID_FILE is generated on each call. The list is created with room
        // for one if the content had none.
        DocAttach docAttach = DocAttach.createDocAttach( attachName );
        docAttach.setRemoveSource( removeSourceFile );
        docAttach.setDataFile( file );
        docAttach.setParamFromText( "FileName", file.getName() );
        docAttach.setParamFromText( "Comment", docAttach.getAttachType().getName() );
        docAttach.setParamFromText( "ID_FILE", UUIDString.getID() );

        List docAttachList = newDoc.getContent().getAttachList();
        if( docAttachList == null )
          docAttachList = new ArrayList( 1 );

        docAttachList.add( docAttach );
        newDoc.getContent().setAttachList( docAttachList );
        return docAttach;
    }

    protected void afterSave( Doc doc )
    throws Exception{
        // Действия после сохранения Дока в наследниках
    }

    public File[] getFileList() throws Exception{
    	// The last used folder is remembered separately for each current local organization, in
    	// the user's preferences.
    	String keyPref = "AddFile.getFileList." + LocalOrg.getCurrentOrg().getSystemName();
        Preferences pref = Preferences.userRoot();
        String currenDir = pref.get(keyPref, null);
        // When no folder is stored, or the stored one no longer exists, the chooser starts in the
        // working directory.
        if (currenDir == null || !new File(currenDir).exists())
            currenDir = System.getProperty("user.dir");
        AdvancedFileChooser chooser = new AdvancedFileChooser(currenDir);
        chooser.setMultiSelectionEnabled(true);
        chooser.setAcceptAllFileFilterUsed(false);
        File[] flist = null;
        if (chooser.showOpenDialog(getRule().getActionAccess().getParentComponent()) == JFileChooser.APPROVE_OPTION) {
            flist = chooser.getSelectedFiles();
            // The parent folder of the first selected file is what gets stored.
            if (flist != null)
                pref.put(keyPref, flist[0].getParent());
        }
        return flist;
    }
    
    public String getDocType(){
    	return docType;
    }
    
    public String getAttachType(){
    	return attachType;
    }

    /**
     * Any exception from createDoc is logged with its stack trace, and an error dialog names the
     * file.
     */
    class MYRunnable implements Runnable {
        private File file;
        private Doc doc;

        MYRunnable(File file,Doc doc) {
            this.file = file;
            this.doc = doc;
        }

        public void run() {
            try {
                createDoc( file,doc );
            }
            catch( Exception e ) {
                Msg.logMessage( "Произошла ошибка при добавлении файла" );
                Msg.logStackTrace( e );
                JOptionPane.showMessageDialog(
                        null,
                        "Произошла ошибка при добавлении файла\n" + file.getName(),
                        null,
                        JOptionPane.ERROR_MESSAGE );
            }
        }
    }
}
