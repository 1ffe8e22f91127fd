/*
 * A file-system transport that passes files between organizations through a shared directory tree.
 * connect must run first, because it takes the exchange root from the FileAccessContext and
 * creates the filter that both transfer methods use. sendFiles moves each file from the local
 * route directory for the recipient into exchangePoint/<sender>/<recipient>. receiveFiles reads
 * the same layout with the roles swapped and moves each file into the local incoming route
 * directory. Events are fired for each file and progress is reported by file index.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.AbstractTransport;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.TransportAdapter;
import com.priretec.util.CFile;

import java.io.File;
import java.util.Collection;

public class FileTransport extends AbstractTransport 
{
    /**
     * Root of the shared tree; it is set only in connect, so sending or receiving before connect
     * has no root to work from.
     */
    private File exchangePoint;
    private TransportAdapter.OnlyFilesFilter onlyFilesFilter;

    public AccessContext getDefaultContext() 
    {
        AccessContext ac = new FileAccessContext();
        ac.setDefaults();
        return ac;
    }

    public void connect
    (
        TransportNetwork network, 
        LocalOrg org, 
        Collection abonents,
        AccessContext context, 
        String password
    )
        throws Exception 
    {
        super.connect( network, org, abonents, context, password);
        // The cast requires a FileAccessContext, such as the one getDefaultContext builds; any
        // other context type throws ClassCastException here.
        exchangePoint = ((FileAccessContext) context).exchangePoint;
	    onlyFilesFilter = new TransportAdapter.OnlyFilesFilter();
    }

    private File getRemoteRouteDir(Org from, Org to) 
    {
        // For example, sending from system name A to B gives exchangePoint/A/B, and missing levels
        // are created on demand.
        File dir = new File( new File( exchangePoint, from.getSystemName()) , to.getSystemName());
            
        if( !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public void sendFiles(Org to)
        throws Exception 
    {
        File senddir = TransportAdapter.getLocalRouteDir( getLocalOrg(), to); 
        File[] flist = senddir.listFiles( onlyFilesFilter );

	    // listFiles returns null when the directory can't be read or isn't a directory, so this
	    // stops before anything is moved.
	    if( flist == null ) {
            throw new Exception( "Нет доступа к каталогу " + senddir);
	    }

        File exDir = getRemoteRouteDir( getLocalOrg(), to);

        // With no files, no progress info is set up and the loop below does nothing.
        if( flist.length > 0) {
            setSendProgressInfo( to); 
            setProgressSize( flist.length);
        }

        for( int i = 0; i < flist.length; i++) 
        {
            // The sent event sees the local file before the move; the delivered event gets the
            // file at its exchange location.
            fireFileSended( flist[ i], getLocalOrg(), to);

            File targetFile = new File( exDir, flist[ i].getName());  

            CFile.moveFile( flist[ i], targetFile);
            // Progress gets the index, so 3 files report 0, 1 and 2 against a size of 3.
            setProgress(i);
            fireFileDelivered( targetFile, getLocalOrg(), to);
        }
    }         
        

    public void receiveFiles( Org from) 
        throws Exception 
    {
        File receivedir = TransportAdapter.getLocalRouteDir( from, getLocalOrg());
        // This is the directory a peer's sendFiles fills when it addresses this organization.
        File exDir = getRemoteRouteDir( from, getLocalOrg());
        File[] flist = exDir.listFiles( onlyFilesFilter );

	    if( flist == null ) {
	        throw new Exception( "Нет доступа к каталогу " + exDir);
	    }

        if( flist.length > 0) {
            setReceiveProgressInfo( from); 
            setProgressSize( flist.length);
        }

        for( int i = 0; i < flist.length; i++) 
        {
            File remoteFile = flist[ i];
            File file = new File( receivedir, remoteFile.getName());  

            CFile.moveFile( remoteFile, file);

            setProgress(i);
            fireFileReceived( file, from, getLocalOrg());
        }
    }
    
}
