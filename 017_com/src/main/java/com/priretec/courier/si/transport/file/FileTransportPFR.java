/*
 * Moves document files between the local route directories and external exchange folders whose
 * paths are looked up in the database through the qref_OrgRecipient and qref_RecipientFolder
 * tables. send and receive walk the external organizations, call sendFiles or receiveFiles for
 * each, and keep going past failures, collecting distinct exceptions that are shown together in
 * one dialog at the end. sendFiles moves every file from the outgoing route directory into the
 * FolderOUT folder, and receiveFiles moves matching zip packets from FolderIN into the incoming
 * route directory. connect must run first, because it creates the filter that both methods pass to
 * listFiles.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.AbstractTransport;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.TransportAdapter;
import com.priretec.ui.UITools;
import com.priretec.util.CFile;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.awt.Dimension;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class FileTransportPFR extends AbstractTransport {

	private TransportAdapter.OnlyFilesFilter onlyFilesFilter;
	private DBMS db = DBMS.getSystemDBMS();

	/**
	 * Matches names with two underscores that end in "zip" in any letter case after at least one
	 * more character, for example "ABC_DEF1234_01.ZIP".
	 */
	private static String patternFileName = ".*_.*_.*.(z|Z)(i|I)(p|P)";
	private ArrayList errorPackets;

	public AccessContext getDefaultContext() {
		AccessContext ac = new FileAccessContext();
		ac.setDefaults();
		return ac;
	}

	public void connect(TransportNetwork network, LocalOrg org, Collection abonents, AccessContext context, String password) throws Exception {
		super.connect(network, org, abonents, context, password);
		this.onlyFilesFilter = this.new OnlyFilesFilter();
	}

	protected void send(List externalOrgList) throws Exception {

		List errorList = new ArrayList();
		for (Iterator it = externalOrgList.iterator(); it.hasNext();) {
			ExternalOrg extOrg = (ExternalOrg) it.next();
			setProgressInfo("Отправка документов для " + extOrg);

			try {
				sendFiles(extOrg);
			} catch (Exception ex) {
				// Failures are de-duplicated by their toString text, so an identical class and
				// message is reported only once however many organizations raise it.
				boolean eq = false;
				for (Iterator iter = errorList.iterator(); iter.hasNext();) {
					Exception exs = (Exception) iter.next();
					if (exs.toString().equals(ex.toString())) {
						eq = true;
						break;
					}
				}
				if (!eq)
					errorList.add(ex);
			}

			// Cancellation is checked only after an organization's failure has been recorded, so a
			// failure never skips the check.
			checkIfCancelled();
		}

		if (errorList.size() > 0) {
			showError(errorList);
		}
	}

	private void showError(List errorList) {
		StringBuffer errorBuffer = new StringBuffer();
		for (Iterator it = errorList.iterator(); it.hasNext();) {
			Exception ex = (Exception) it.next();
			if (ex.getMessage() != null) {
				Msg.logMessage(ex.getMessage());
			}
			Msg.logStackTrace(ex);

			// An exception without a message still adds a line, reading "null".
			errorBuffer.append(ex.getMessage()).append("\n");
		}
		JTextArea text = new JTextArea(errorBuffer.toString());
		text.setEditable(false);
		JScrollPane sp = new JScrollPane(text);
		sp.setPreferredSize(new Dimension(500, 500));

		// The collected messages sit in a read-only 500x500 scrollable text area, so a long list
		// does not stretch the dialog.
		JOptionPane.showMessageDialog(UITools.getActiveWindow().getParent(), sp, "Ошибки при обмене", JOptionPane.ERROR_MESSAGE);
	}

	public void sendFiles(Org to) throws Exception {

		File senddir = TransportAdapter.getLocalRouteDir(getLocalOrg(), to);
		File[] flist = senddir.listFiles(onlyFilesFilter);

		// listFiles returns null when the directory is missing or cannot be read, while an empty
		// directory gives an empty array and just sends nothing.
		if (flist == null) {
			throw new Exception("Нет доступа к каталогу " + senddir);
		}
		
		// A result of -1 means no row exists for this system name.
		int recipient = getRecipient("SELECT RecipientID FROM qref_OrgRecipient WHERE SystemName=?", to.getSystemName());

		if (recipient == -1) {
			throw new Exception("Для корреспондента "+to.getSystemName()+" не установлен каталог обмена в ПО \"Деловая почта\"");
		}

		// The recipient is an int, so joining it into the query text yields a plain number such as
		// "WHERE ID=42".
		String dpFolder = getDPFolder("SELECT FolderOUT FROM qref_RecipientFolder WHERE ID="+recipient);

		if (dpFolder == null || dpFolder.trim().equals("")) {
			throw new Exception("Для корреспондента "+to.getSystemName()+" не установлен каталог обмена в ПО \"Деловая почта\"");
		}

		File exDir = new File(dpFolder);

		if (!exDir.exists()) {
			throw new Exception("Отсутствует каталог обмена ПО \"Деловая почта\": " + exDir.getPath());
		}

		// Progress is set up only when there is something to move, so an empty directory leaves
		// the progress display unchanged.
		if (flist.length > 0) {
			setSendProgressInfo(to);
			setProgressSize(flist.length);
		}

		for (int i = 0; i < flist.length; i++) {

			// The sent event fires with the source file before the move, and the delivered event
			// fires with the new path after it.
			fireFileSended(flist[i], getLocalOrg(), to);

			File targetFile = new File(exDir, flist[i].getName());
			CFile.moveFile(flist[i], targetFile);

			// Progress is zero-based: three files report 0, 1 and 2 against a size of 3.
			setProgress(i);

			fireFileDelivered(targetFile, getLocalOrg(), to);
		}
	}

	protected void receive(List externalOrgList) throws Exception {
		List errorList = new ArrayList();
		for (Iterator it = externalOrgList.iterator(); it.hasNext();) {
			ExternalOrg extOrg = (ExternalOrg) it.next();
			setProgressInfo("Прием документов от " + extOrg);
			
			try {
				receiveFiles(extOrg);
			} catch (Exception ex) {
				boolean eq = false;
				for (Iterator iter = errorList.iterator(); iter.hasNext();) {
					Exception exs = (Exception) iter.next();
					if (exs.toString().equals(ex.toString())) {
						eq = true;
						break;
					}
				}
				if (!eq)
					errorList.add(ex);
			}
			checkIfCancelled();
		}
		
		if (errorList.size() > 0) {
			showError(errorList);
		}
	}

	public void receiveFiles(Org from) throws Exception {

		File receivedir = TransportAdapter.getLocalRouteDir(from, getLocalOrg());
		
		int recipient = getRecipient("SELECT RecipientID FROM qref_OrgRecipient WHERE SystemName=?", from.getSystemName());
		
		if (recipient == -1) {
			throw new Exception("Для корреспондента "+from.getSystemName()+" не установлен каталог обмена в ПО \"Деловая почта\"");
		}

		String dpFolder = getDPFolder("SELECT FolderIN FROM qref_RecipientFolder WHERE ID="+recipient);

		if (dpFolder == null || dpFolder.trim().equals("")) {
			throw new Exception("Для корреспондента "+from.getSystemName()+" не установлен каталог обмена в ПО \"Деловая почта\"");
		}

		File exDir = new File(dpFolder);

		if (!exDir.exists()) {
			throw new Exception("Отсутствует каталог обмена ПО \"Деловая почта\": " + exDir.getPath());
		}

		// The shared incoming folder can hold packets for several correspondents, so each file's
		// name is checked below before it is taken.
		File[] flist = exDir.listFiles(onlyFilesFilter);

		if (flist == null) {
			throw new Exception("Нет доступа к каталогу ПО \"Деловая почта\": " + exDir);
		}

		if (flist.length > 0) {
			setReceiveProgressInfo(from);
			setProgressSize(flist.length);
		}

		Exception unknownSender = null;
		for (int i = 0; i < flist.length; i++) {
			File remoteFile = flist[i];
			if(!remoteFile.isDirectory() && remoteFile.getName().matches(patternFileName)){
				// The sender is the text before the first underscore, so "ABC_DEF1234_01.zip"
				// gives "ABC".
				String systemNameFrom = remoteFile.getName().substring(0, remoteFile.getName().indexOf("_"));
				
				List abonents = getLocalOrg().getAbonents();
				boolean find = false;
				for (Iterator iter = abonents.iterator(); iter.hasNext();) {
					if(((ExternalOrg)iter.next()).getSystemName().equalsIgnoreCase(systemNameFrom)) {
						find = true;
						break;
					}
				}

				// A packet from an unknown sender stays in dpFolder and is reported once the remaining
				// files have been processed.
				if(!find){
					StringBuffer sb = new StringBuffer("Поступил пакет "); 
					sb.append(dpFolder).append("\\").append(remoteFile.getName())
					.append(" от неизвестной организации: ").append(systemNameFrom);
					if (unknownSender == null) unknownSender = new Exception(sb.toString());
					continue;
				}

				// A packet from another known abonent is left in place, to be moved when that
				// abonent's turn comes in the loop.
				if(from.getSystemName().equalsIgnoreCase(systemNameFrom)) {

					// The addressee is the text between the first and last underscore, so
					// "ABC_DEF1234_01.zip" gives "DEF1234", which is compared with the first seven
					// characters of the local system name.
					String systemNameTo = remoteFile.getName().substring(remoteFile.getName().indexOf("_") + 1, remoteFile.getName().lastIndexOf("_"));

					if (!getLocalOrg().getSystemName().substring(0, 7).equals(systemNameTo)) {
						StringBuffer sb = new StringBuffer("Поступил пакет "); 
						sb.append(dpFolder).append("\\").append(remoteFile.getName())
						.append(" не для текущей локальной организации: ").append(getLocalOrg().getSystemName().substring(0, 7));
						// This throw stops the loop, so later files stay where they are and any
						// pending unknown-sender error is not raised.
						throw new Exception(sb.toString());
					}
					File file = new File(receivedir, remoteFile.getName());
					CFile.moveFile(remoteFile, file);
					// The index counts every listed file, so skipped packets leave gaps in the
					// progress sequence.
					setProgress(i);
					fireFileReceived(file, from, getLocalOrg());
				}
			}
		}
		// Only the first unknown sender is reported, and only after all other files have been
		// handled.
		if (unknownSender != null) throw unknownSender;
	}

	/**
	 * Returns RecipientID from the first row, or -1 when there is none; any failure becomes an
	 * SQLException keeping the original cause, and the statement is closed in every case.
	 */
	private int getRecipient(String query, String systemName) throws SQLException{

		int id = -1;

		java.sql.PreparedStatement stmt = db.prepareStatement(query);
		java.sql.ResultSet rs = null;
		try {
			stmt.setString(1, systemName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				id = rs.getInt(1);
			}
		} catch (Exception e) {
			throw (java.sql.SQLException) new java.sql.SQLException(e.toString()).initCause(e);
		} finally {
			if (rs != null)
				rs.close();
			stmt.close();
		}
		return id;
	}

	/**
	 * Returns "" when no row exists, or null when the column is SQL NULL, and callers treat both
	 * as an unset folder.
	 */
	private String getDPFolder(String query) throws SQLException{

		String folder = "";

		java.sql.PreparedStatement stmt = db.prepareStatement(query);
		java.sql.ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (rs.next()) {
				folder = rs.getString(1);
			}
		} catch (Exception e) {
			throw (java.sql.SQLException) new java.sql.SQLException(e.toString()).initCause(e);
		} finally {
			if (rs != null)
				rs.close();
			stmt.close();
		}
		return folder;
	}
}
