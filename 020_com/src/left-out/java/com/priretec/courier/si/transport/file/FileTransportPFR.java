/*
 * Moves document files between each external organization's local route directory and the exchange
 * folders that database tables assign to that organization. connect must run first, since it
 * builds the file filter used by every listing. send calls sendFiles once per organization.
 * sendFiles empties the local-to-organization route directory into the organization's outgoing
 * exchange folder. receive calls receiveFiles once per organization. receiveFiles picks matching
 * packets out of the incoming exchange folder and moves them into the organization-to-local route
 * directory. Per-organization exceptions, and the receive warnings kept in a shared field, are
 * collected and shown in one dialog after the loop.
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

import ru.priretec.pens.PensUtil;

public class FileTransportPFR extends AbstractTransport {

	/**
	 * Built in connect; null until connect has run.
	 */
	private TransportAdapter.OnlyFilesFilter onlyFilesFilter;

	private DBMS db = DBMS.getSystemDBMS();

	/**
	 * Warning texts from receiveFiles; recreated at the start of each receive call and shown after
	 * every organization has been processed.
	 */
	private ArrayList errorListReceive;

	public AccessContext getDefaultContext() {
		AccessContext ac = new FileAccessContext();
		ac.setDefaults();
		return ac;
	}

	public void connect(TransportNetwork network, LocalOrg org, Collection abonents, AccessContext context, String password) throws Exception {
		// The superclass is connected first, then the filter is built around this transport.
		super.connect(network, org, abonents, context, password);
		onlyFilesFilter = new TransportAdapter.OnlyFilesFilter(this);
	}

	protected void send(List externalOrgList) throws Exception {
		List errorList = new ArrayList();
		Iterator it = externalOrgList.iterator();
		while(it.hasNext()) {
			ExternalOrg extOrg = (ExternalOrg) it.next();
			setProgressInfo(new StringBuffer("Отправка документов для ").append(extOrg).toString());
			try {
				// A failure for one organization does not stop the loop; the next organization is
				// still tried.
				sendFiles(extOrg);
			} catch (Exception ex) {
				// Exceptions are deduplicated by toString, so the same failure from several
				// organizations is shown once.
				boolean eq = false;
				for(Iterator iter = errorList.iterator(); iter.hasNext();)
					if(((Object)iter.next()).toString().equals(ex.toString())) {
						eq = true;
						break;
					}
				if(!eq)
					errorList.add(ex);
			}
			checkIfCancelled();
		}
		if(errorList.size() > 0) {
			showError(errorList);
		}
	}

	private void showErrorReceive(List errorList) {
		StringBuffer errorBuffer = new StringBuffer();
		for(Iterator it = errorList.iterator(); it.hasNext();) {
			String ex = (String)it.next();
			// Empty texts are not logged but still add a blank line to the dialog.
			if(ex.length() != 0) {
				Msg.logMessage(ex);
			}
			errorBuffer.append(ex).append("\n");
		}

		JTextArea text = new JTextArea(errorBuffer.toString());
		text.setEditable(false);

		JScrollPane sp = new JScrollPane(text);
		sp.setPreferredSize(new Dimension(500,500));

		JOptionPane.showMessageDialog(UITools.getActiveWindow().getParent(), sp, "Ошибки при обмене", JOptionPane.ERROR_MESSAGE);
	}

	private void showError(List errorList) {
		StringBuffer errorBuffer = new StringBuffer();
		for(Iterator it = errorList.iterator(); it.hasNext();) {
			Exception ex = (Exception)it.next();
			if(ex.getMessage() != null) {
				Msg.logMessage(ex.getMessage());
			}
			Msg.logStackTrace(ex);
			// A null message is appended as the text "null", though it is not logged as a message.
			errorBuffer.append(ex.getMessage()).append("\n");
		}

		JTextArea text = new JTextArea(errorBuffer.toString());
		text.setEditable(false);

		JScrollPane sp = new JScrollPane(text);
		sp.setPreferredSize(new Dimension(500,500));

		JOptionPane.showMessageDialog(UITools.getActiveWindow().getParent(), sp, "Ошибки при обмене", JOptionPane.ERROR_MESSAGE);
	}

	public void sendFiles(Org to) throws Exception {
		File senddir = TransportAdapter.getLocalRouteDir(getLocalOrg(), to);
		// A null result means the directory could not be listed, so the send is stopped before any
		// database lookup.
		File[] flist = senddir.listFiles(onlyFilesFilter);
		if(flist == null) {
			throw new Exception(new StringBuffer("Нет доступа к каталогу ").append(senddir).toString());
		}

		int recipient = getRecipient( "SELECT RecipientID FROM qref_OrgRecipient WHERE SystemName=?",to.getSystemName());
		// -1 means no row maps this system name to a recipient.
		if (recipient == -1) {
			throw new Exception(new StringBuffer(new StringBuffer().append("Отправка документов: ").append("Для корреспондента ").append(to.getSystemName()).
					append(" не установлен каталог обмена в ПО \"Деловая почта\"").toString()).toString());
		}

		// The recipient ID is an int, so it is appended into the query text rather than bound as a
		// parameter.
		String dpFolder = getDPFolder("SELECT FolderOUT FROM qref_RecipientFolder WHERE ID="  + recipient);
		if (dpFolder == null || dpFolder.trim().equals("")) {
			throw new Exception(new StringBuffer(new StringBuffer().
					append("Отправка документов: ").
					append("Для корреспондента ").append(to.getSystemName()).
					append(" не установлен каталог обмена в ПО \"Деловая почта\"").toString()).toString());
		}

		File exDir = new File(dpFolder);
		if (!exDir.exists()) {
			throw new Exception(new StringBuffer(new StringBuffer().
					append("Отправка документов: ").
					append("Отсутствует каталог обмена ПО \"Деловая почта\": ").
					append(exDir.getPath()).toString()).toString());
		}

		// Progress is reset only when there is something to move.
		if(flist.length > 0) {
			setSendProgressInfo(to);
			setProgressSize(flist.length);
		}

		File targetFile;
		for(int i = 0; i < flist.length; i++) {
			// The sent event sees the source file before the move, and the delivered event sees
			// the target inside the exchange folder.
			fireFileSended(flist[i], getLocalOrg(), to);
			targetFile = new File(exDir, flist[i].getName());
			CFile.moveFile(flist[i], targetFile);
			// Progress is zero-based, so the last file reports length-1.
			setProgress(i);
			fireFileDelivered(targetFile, getLocalOrg(), to);
		}
	}

	protected void receive(List externalOrgList) throws Exception {
		errorListReceive = new ArrayList();
		List errorList = new ArrayList();
		Iterator it = externalOrgList.iterator();
		while(it.hasNext()) {
			ExternalOrg extOrg = (ExternalOrg) it.next();
			setProgressInfo(new StringBuffer("Прием документов от ").append(extOrg).toString());
			try {
				receiveFiles(extOrg);
			} catch (Exception ex) {
				boolean eq = false;
				for(Iterator iter = errorList.iterator(); iter.hasNext();)
					if(((Object)iter.next()).toString().equals(ex.toString())) {
						eq = true;
						break;
					}
				if(!eq)
					errorList.add(ex);
			}
			checkIfCancelled();
		}
		if(errorList.size() > 0) {
			showError(errorList);
		}
		if(errorListReceive.size() > 0) {
			showErrorReceive(errorListReceive);
		}
	}

	public void receiveFiles(Org from) throws Exception {
		// Incoming files are taken from the exchange folder, the reverse direction of sendFiles.
		File receivedir = TransportAdapter.getLocalRouteDir(from, getLocalOrg());

		int recipient = getRecipient("SELECT RecipientID FROM qref_OrgRecipient WHERE SystemName=?"
								     ,from.getSystemName());
		if (recipient == -1) {
			throw new Exception(new StringBuffer(new StringBuffer().
					append("Прием документов: ").
					append("Для корреспондента ").append(from.getSystemName()).
					append(" не установлен каталог обмена в ПО \"Деловая почта\"").toString()).toString());
		}
		String dpFolder = getDPFolder("SELECT FolderIN FROM qref_RecipientFolder WHERE ID="
									   + recipient);
		if (dpFolder == null || dpFolder.trim().equals("")) {
			throw new Exception(new StringBuffer(new StringBuffer().
					append("Прием документов: ").
					append("Для корреспондента ").append(from.getSystemName()).
					append(" не установлен каталог обмена в ПО \"Деловая почта\"").toString()).toString());
		}

		File exDir = new File(dpFolder);

		if (!exDir.exists()) {
			throw new Exception(new StringBuffer(new StringBuffer().
					append("Прием документов: ").
					append("Отсутствует каталог обмена ПО \"Деловая почта\": ").
					append(exDir.getPath()).toString()).toString());
		}

		// The incoming folder is shared by all organizations, so every call lists every file in
		// it.
		File[] flist = exDir.listFiles(onlyFilesFilter);

		if(flist == null) {
			throw new Exception(new StringBuffer("Прием документов: Нет доступа к каталогу ПО \"Деловая почта\": ").append(exDir).toString());
		}

		if(flist.length > 0) {
			setReceiveProgressInfo(from);
			setProgressSize(flist.length);
		}

		File file;
		for(int i = 0; i < flist.length; i++) {
			File remoteFile = flist[i];
			if (!remoteFile.isDirectory() && remoteFile.getName().matches(PensUtil.ATTR_PATTERN_PACKET_FILE_NAME)) {
				// The sender is the text before the first underscore; for a name "A_B_C" this
				// gives "A", and the recipient taken below is "B".
				String systemNameFrom = remoteFile.getName().substring(0,remoteFile.getName().indexOf("_"));
				List abonents = getLocalOrg().getAbonents();
				boolean find = false;
				for (Iterator iter = abonents.iterator(); iter.hasNext(); ) {

					// Sender names are compared with abonent names ignoring case.
					if (((ExternalOrg)iter.next()).getSystemName().equalsIgnoreCase(systemNameFrom)) {
						find = true;
						break;
					}
				}
				if (!find) {
					StringBuffer sb = new StringBuffer("Прием документов: ");
					sb.append("Поступил пакет ").append(dpFolder).append("\\").append(remoteFile.getName());
					sb.append(" от неизвестной организации: ").append(systemNameFrom);
					// The same file is seen again in later organizations' passes, so the contains
					// check keeps its warning from repeating.
					if (!errorListReceive.contains(sb.toString()))
						errorListReceive.add(sb.toString());
					continue;
				}

				// Packets from another known abonent are left in place for that abonent's own
				// pass.
				if (!from.getSystemName().equalsIgnoreCase(systemNameFrom)) continue;

// отправитель/получатель в имени файла и их код

				String systemNameTo = remoteFile.getName().substring(remoteFile.getName().indexOf("_") + 1, remoteFile.getName().lastIndexOf("_"));

// проверка адресов из названия пакета накладной
				if (!getLocalOrg().getSystemName().substring(0,7).equals(systemNameTo)) {
					// The recipient segment must equal the first seven characters of the local
					// system name, so a local name shorter than seven characters throws here.
					StringBuffer sb = new StringBuffer("Прием документов: ");
					sb.append("Поступил пакет ").append(dpFolder).append("\\").append(remoteFile.getName());
					sb.append(" не для текущей локальной организации: ").append(getLocalOrg().getSystemName().substring(0,7));
					if (!errorListReceive.contains(sb.toString()))
						errorListReceive.add(sb.toString());
					continue;
				}

				file = new File(receivedir, remoteFile.getName());
				CFile.moveFile(remoteFile, file);
				// i also counts skipped files, so progress can jump past them.
				setProgress(i);
				fireFileReceived(file, from, getLocalOrg());
			}
		}
	}

	private int getRecipient(String query, String systemName) throws SQLException {
		// Only the first row is read; -1 is returned when there is none.
		int id = -1;
		PreparedStatement stmt = db.prepareStatement(query);
		ResultSet rs = null;
		try {
			stmt.setString(1, systemName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				id = rs.getInt(1);
			}
		} catch (Exception e) {
			// Any failure, including from setString or executeQuery, surfaces as a SQLException
			// carrying the original message and cause. The result set and statement are still
			// closed in finally.
			throw (SQLException) new SQLException(e.toString()).initCause(e);
		} finally {
			if (rs != null)
				rs.close();
			stmt.close();
		}
		return id;
	}

	private String getDPFolder(String query) throws SQLException {
		// Stays empty when no row exists and is null when the column is NULL; callers treat both
		// as an unset folder.
		String folder = "";
		PreparedStatement stmt = db.prepareStatement(query);
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (rs.next()) {
				folder = rs.getString(1);
			}
		} catch (Exception e) {
			throw (SQLException) new SQLException(e.toString()).initCause(e);
		} finally {
			if (rs != null)
				rs.close();
			stmt.close();
		}
		return folder;
	}
}
