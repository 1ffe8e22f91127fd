/*
 * Moves files between local route directories and a shared exchange directory laid out as
 * exchangePoint/<sender system name>/<receiver system name>. connect must run before sendFiles or
 * receiveFiles, because it sets the exchange root and file filter both of them use. Sending moves
 * each file of the local outgoing route into the matching remote directory. Receiving reads each
 * file name to find or create the external organisation it belongs to, then moves the file into
 * that organisation's local route, updating progress and firing events for each file.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.AbstractTransport;
import com.priretec.courier.si.transport.TransportAdapter;
import com.priretec.util.CFile;
import com.priretec.util.EDBObjectNotFound;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class FileTransportEGRUL extends AbstractTransport < FileAccessContext > {

	private File exchangePoint;

	private TransportAdapter.OnlyFilesFilter onlyFilesFilter;

	@Override
	public FileAccessContext getDefaultContext() {
		FileAccessContext ac = new FileAccessContext();
		ac.setDefaults();
		return ac;
	}

	@Override
	public void connect( TransportNetwork transportNetwork, LocalOrg org,
						 Collection < ExternalOrg > abonents,
						 FileAccessContext accessContext, String transportPpassword ) throws Exception {
		super.connect( transportNetwork, org, abonents, accessContext, transportPpassword );
		// context is filled by super.connect, so these assignments must come after that call.
		exchangePoint = context.exchangePoint;
		onlyFilesFilter = this.new OnlyFilesFilter();
	}

	/**
	 * Получение каталога отправителем от получателя
	 * @param from Отправитель
	 * @param to Получатель
	 * @return каталог ЭО
	 */
	private File getRemoteRouteDir( Org from, Org to ) {
		// For sender system name "A" and receiver "B" this gives exchangePoint/A/B.
		File dir = new File( new File( exchangePoint, from.getSystemName() ), to.getSystemName() );
		// Creating a missing route means listFiles on it returns an empty array instead of null,
		// so an absent route is not reported as an access error.
		if ( !dir.exists() ) {
			dir.mkdirs();
		}
		return dir;
	}

	public void sendFiles( Org to ) throws Exception {
		File senddir = TransportAdapter.getLocalRouteDir( getLocalOrg(), to );
		File[] flist = senddir.listFiles( onlyFilesFilter );
		// listFiles returns null when the path is not a readable directory.
		if ( flist == null ) {
			throw new Exception( "Нет доступа к каталогу " + senddir );
		}
		// With no files, no remote directory is created and no progress info is set.
		if ( flist.length > 0 ) {
			File exDir = getRemoteRouteDir( getLocalOrg(), to );
			setSendProgressInfo( to );
			setProgressSize( flist.length );
			for ( int i = 0; i < flist.length; i++ ) {
				sendFile( to, flist[ i ], exDir, i );
			}
		}
	}

	private void sendFile( Org to, File sourceFile, File exDir, int i ) throws Exception, IOException {
		// The sent event carries the source path before the move, and the delivered event carries
		// the target path after it; progress is 1-based, so the last file sets it to flist.length.
		fireFileSended( sourceFile, getLocalOrg(), to );
		File targetFile = new File( exDir, sourceFile.getName() );
		CFile.moveFile( sourceFile, targetFile );
		setProgress( i + 1 );
		fireFileDelivered( targetFile, getLocalOrg(), to );
	}

	public void receiveFiles( Org from ) throws Exception {
		File exDir = getRemoteRouteDir( from, getLocalOrg() );
		File[] flist = exDir.listFiles( onlyFilesFilter );
		if ( flist == null ) {
			throw new Exception( "Нет доступа к каталогу " + exDir );
		}
		if ( flist.length > 0 ) {
			setReceiveProgressInfo( from );

			setProgressSize( flist.length );
			for ( int i = 0; i < flist.length; i++ ) {
				File file = flist[ i ];
				String fileName = file.getName();
				String docType;
				// These empty defaults remain when the name has too few underscore-separated
				// tokens, since NoSuchElementException below is caught and ignored.
				String inn = "";
				String kpp = "";
				// For "EGRUL_1234_5678_x.xml" the tokens give inn "1234" and kpp "5678"; without
				// further underscores the kpp token keeps the extension, as in "5678.xml".
				StringTokenizer token = new StringTokenizer( fileName, "_" );
				try {
					docType = token.nextToken();
					if ( !docType.equalsIgnoreCase( "EGRUL" ) && !docType.equalsIgnoreCase( "EGRIP" ) ) {
						docType = "";
					}
					inn = token.nextToken();
					kpp = token.nextToken();
				} catch ( NoSuchElementException e ) {
				}
				// A name with no underscore, such as "report.xml", leaves both parts empty and
				// yields the system name "_".
				String extOrgSystemName = inn + "_" + kpp;
				ExternalOrg extOrg;
				// Only "not found" creates a new org; any other SQLException is passed on to the
				// caller.
				try {
					extOrg = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName( extOrgSystemName );
				} catch ( EDBObjectNotFound e ) {
					extOrg = null;
				}

				// The new organisation is saved before its route directory is looked up, and is
				// added to the default abonent group.
				if ( extOrg == null ) {
					ExchangeAgreement ea = Session.getSession().getCurrentOrg().getExchangeAgreement();
					extOrg = new ExternalOrg();
					extOrg.setSystemName( extOrgSystemName );
					extOrg.setName( extOrgSystemName );
					extOrg.setUsesThickClient( true );
					extOrg.setExchangeAgreement( ea );
					extOrg.setSendDocLog( true );

					//сохраняем справочник организаций
					Session.getCoreManager().save( extOrg );

					//добавляем организацию в группу абонентов по умолчанию
					AbonentGroup abonentGroup = Session.getCoreManager().getOrgManager().
							getAbonentGroup( "Абоненты" );
					// Group membership is updated by reading the current list, appending the new
					// organisation and writing the whole list back.
					List < ExternalOrg > abonentsList = Session.getCoreManager().getOrgManager().getExternalOrgs( abonentGroup );
					abonentsList.add( extOrg );
					Session.getCoreManager().getOrgManager().setAbonents( abonentGroup, abonentsList );
				}
				// The target directory is keyed by the organisation taken from the file name,
				// while the received event still reports from as sender.
				File receivedir = TransportAdapter.getLocalRouteDir( extOrg, getLocalOrg() );
				receiveFile( from, file, receivedir, i );
			}
		}
	}

	private void receiveFile( Org from, File remoteFile, File receivedir, int i ) throws IOException, Exception {
		File file = new File( receivedir, remoteFile.getName() );
		CFile.moveFile( remoteFile, file );
		setProgress( i + 1 );
		fireFileReceived( file, from, getLocalOrg() );
	}

}
