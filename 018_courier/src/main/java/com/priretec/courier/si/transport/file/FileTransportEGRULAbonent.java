/*
 * Moves files between local route directories and a shared exchange directory under exchangePoint,
 * on the abonent side of the exchange. Sending works like the EGRUL transport: each file in the
 * local outgoing route is moved to exchangePoint/<own system name>/<receiver system name>.
 * Receiving first reads its own INN and KPP from the database, then takes files from
 * exchangePoint/<sender system name>/<INN>_<KPP> into the local route for that sender. connect
 * must run first, because it sets the exchange root and file filter.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.AbstractTransport;
import com.priretec.courier.si.transport.TransportAdapter;
import com.priretec.util.CFile;
import com.priretec.util.DBMS;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;

public class FileTransportEGRULAbonent extends AbstractTransport < FileAccessContext > {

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
		// context is filled by super.connect, so these assignments must follow it.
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
		File dir = new File( new File( exchangePoint, from.getSystemName() ), to.getSystemName() );
		if ( !dir.exists() ) {
			dir.mkdirs();
		}
		return dir;
	  }

  /**
   * Получение каталога отправителем от получателя
   * @param from Отправитель
   * @param to Получатель
   * @return каталог ЭО
   */
  private File getRemoteRouteDir( Org from, String to ) {
    // Same layout as the Org overload, but the receiver part is a ready-made directory name, such
    // as an INN_KPP pair.
    File dir = new File( new File( exchangePoint, from.getSystemName() ), to );
    if ( !dir.exists() ) {
      dir.mkdirs();
    }
    return dir;
    }

	public void sendFiles( Org to ) throws Exception {
		File senddir = TransportAdapter.getLocalRouteDir( getLocalOrg(), to );
		File[] flist = senddir.listFiles( onlyFilesFilter );
		// A null array means the route is not a readable directory.
		if ( flist == null ) {
			throw new Exception( "Нет доступа к каталогу " + senddir );
		}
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
		fireFileSended( sourceFile, getLocalOrg(), to );
		File targetFile = new File( exDir, sourceFile.getName() );
		CFile.moveFile( sourceFile, targetFile );
		setProgress( i + 1 );
		fireFileDelivered( targetFile, getLocalOrg(), to );
	}

	public void receiveFiles( Org from ) throws Exception {
		//Определить инн и кпп, под которыми получаем файлы
		String inn = "";
		String kpp = "";
		DBMS db = Session.getCommonManager().getDBMS();
    // Only the first row is used; if the table is empty, inn and kpp stay empty.
    PreparedStatement stmt = db.prepareStatement( "SELECT * FROM EGRUL_ORG_PROPERTY" );
    ResultSet rs = null;
		try {
      rs = stmt.executeQuery();
			if ( rs.next() ) {
        inn = rs.getString( "INN" );
				kpp = rs.getString( "KPP" );
			}
		} finally {
			// rs stays null if executeQuery throws, so only a result set that was actually opened
			// is closed, while the statement is always closed.
			if ( rs != null ) {
				rs.close();
			}
			stmt.close();
		}
		// получаем папку, куда будем сохранять файлы, полученные от from
		File receivedir = TransportAdapter.getLocalRouteDir( from, getLocalOrg() );
		// With INN "1234" and KPP "5678" this is exchangePoint/<from system name>/1234_5678; with
		// no row found it becomes exchangePoint/<from system name>/_.
		File exDir = getRemoteRouteDir( from, inn + "_" + kpp );
		File[] flist = exDir.listFiles( onlyFilesFilter );
		if ( flist == null ) {
			throw new Exception( "Нет доступа к каталогу " + exDir );
		}
		if ( flist.length > 0 ) {
			setReceiveProgressInfo( from );
			setProgressSize( flist.length );
			for ( int i = 0; i < flist.length; i++ ) {
				File file = flist[ i ];
				// Every file goes to the same local route for from, with progress counted from 1.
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
