/*
 * Moves packet files between this application's local route directories and exchange folders whose
 * paths are read from the qref_RecipientFolder table, as a transport that AbstractTransport drives
 * through send and receive. Sending looks up each org's recipient ID and FolderOUT path and moves
 * every file from the local route directory there. Receiving reads the FolderIN path of the
 * 'Priretec' row, keeps files whose names match the packet pattern and are addressed to the local
 * org, and moves them into the sender's route directory. Packets from unknown or unlisted senders
 * go to checkProvider, which either queues an error document for a provider or moves the archive
 * under ErrorPackets. Errors are gathered and shown in dialogs at the end, and connect must run
 * first because it builds the file filter that both directions use.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.exchange.EPFRDocumentPropertyUnknown;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.xml.pfr.PFRAnswerErrorSAXDriver;
import com.priretec.courier.format.legacy.xml.pfr.PFRPackageDescriptionReader;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.AbstractTransport;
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
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ru.priretec.core.Files;
import ru.priretec.core.Zip;
import ru.priretec.core.xml.Sax;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;
import ru.priretec.pfr.packet.PackageDescription;

public class FileTransportPFR extends AbstractTransport<FileAccessContext> {

	/**
	 * Created in connect; until then it is null, and File.listFiles with a null filter accepts
	 * every entry.
	 */
	private TransportAdapter.OnlyFilesFilter onlyFilesFilter;

	/**
	 * Shared by getRecipient and getDPFolder, which both hold its connection lock for the whole
	 * query.
	 */
	private DBMS db = DBMS.getSystemDBMS();

	/**
	 * Text messages for the receive dialog; receive creates a new list on each call, and
	 * checkProvider appends to whatever list is current.
	 */
	private ArrayList<String> errorListReceive;

	private static final String ATTR_ANSWER_FILE_NAME ="error.xml";
	private static final String ATTR_ATTACH_TYPE_PFR_NOT_SIGN = "PFRNotSignОписание транспортного контейнера";

	public FileAccessContext getDefaultContext() {
		FileAccessContext ac = new FileAccessContext();
		ac.setDefaults();
		return ac;
	}

	public void connect(TransportNetwork network, LocalOrg org, Collection abonents, FileAccessContext context, String password)
	throws Exception {
		super.connect(network, org, abonents, context, password);
		// The filter takes this transport, so it can only be built once the transport is
		// connected.
		onlyFilesFilter = new TransportAdapter.OnlyFilesFilter(this);
	}

	protected void send(List externalOrgList) throws Exception {
		List errorList = new ArrayList(1);
		for(Object externalOrg : externalOrgList) {
			ExternalOrg extOrg = (ExternalOrg)externalOrg;
			setProgressInfo(new StringBuffer("Отправка документов для ").append(extOrg).toString());

			try {
				sendFiles(extOrg);
			} catch (Exception ex) {
				// An exception counts as a duplicate when its toString equals one already
				// collected, so the same database failure hit for several orgs appears once in the
				// dialog.
				boolean eq = false;
				for(Object error : errorList) {
					Exception ex_ = (Exception)error;
					if(ex_.toString().equals(ex.toString())){
						eq = true;
						break;
					}
				}
				if(!eq)
					errorList.add(ex);
			}

			// Cancellation is checked between orgs, so the org in progress always finishes its
			// file moves first.
			checkIfCancelled();
		}
		if(errorList.size()>0)
			showError(errorList);
	}

	private static void showErrorReceive(List errorList) {
		StringBuffer errorBuffer = new StringBuffer();
		for (Object error : errorList) {
			String errorText = error.toString();
			// Empty texts are not logged but still add a blank line to the dialog.
			if(0!=errorText.length())
				Msg.logMessage(errorText);
			errorBuffer.append(errorText).append("\n");
		}
		JTextArea text = new JTextArea(errorBuffer.toString());
		text.setEditable(false);
		JScrollPane sp = new JScrollPane(text);
		sp.setPreferredSize(new Dimension(500, 500));
		JOptionPane.showMessageDialog(UITools.getActiveWindow().getParent(), sp,"Ошибки при обмене", JOptionPane.ERROR_MESSAGE);
	}

	private static void showError(List errorList) {
		StringBuffer errorBuffer = new StringBuffer();
		for (Object error : errorList) {
			Exception ex = (Exception) error;
			if (ex.getMessage() != null)
				Msg.logMessage(ex.getMessage());
			Msg.logStackTrace(ex);
			// A null message is appended as the text "null", although its stack trace is still
			// logged.
			errorBuffer.append(ex.getMessage()).append("\n");
		}
		JTextArea text = new JTextArea(errorBuffer.toString());
		text.setEditable(false);
		JScrollPane sp = new JScrollPane(text);
		sp.setPreferredSize(new Dimension(500, 500));
		JOptionPane.showMessageDialog(UITools.getActiveWindow().getParent(), sp, "Ошибки при обмене", JOptionPane.ERROR_MESSAGE);
	}

	public void sendFiles(Org to) throws Exception {
		File senddir = TransportAdapter.getLocalRouteDir(getLocalOrg(), to);
		File[] flist = senddir.listFiles(onlyFilesFilter);

		// listFiles returns null when the path is not a readable directory, which is different
		// from an empty array for an empty directory.
		if(flist == null)
			throw new Exception(new StringBuffer("Нет доступа к каталогу ").append(senddir).toString());

		//получим ID получателя из справочника
		int recipient = getRecipient("SELECT RecipientID FROM qref_OrgRecipient WHERE SystemName=?", to.getSystemName());
		// -1 means no row matched the system name; see getRecipient.
		if(recipient==-1)
			throw new Exception(
					new StringBuffer("Отправка документов: Для корреспондента ")
						.append(to.getSystemName())
						.append(" не установлен каталог обмена в ПО \"Деловая почта\"").toString());
		//получим папку, где лежат пакеты данного получателя
		String dpFolder = getDPFolder("SELECT FolderOUT FROM qref_RecipientFolder WHERE ID="+recipient);
		// getDPFolder returns an empty string when no row exists and null when the column is SQL
		// NULL, so both cases are checked.
		if(dpFolder == null || dpFolder.trim().equals("")) {
			throw new Exception(
					new StringBuffer("Отправка документов: Для корреспондента ")
						.append(to.getSystemName())
						.append(" не установлен каталог обмена в ПО \"Деловая почта\"").toString());
		}
		//получим ссылку на каталог
		File exDir = new File(dpFolder);
		if(!exDir.exists())
			throw new Exception(
					new StringBuffer("Отправка документов: Отсутствует каталог обмена ПО \"Деловая почта\": ")
						.append(exDir.getPath()).toString());

		// Progress is only set up when there is at least one file, so an empty directory leaves
		// the progress display untouched.
		if(flist.length>0) {
			setSendProgressInfo(to);
			setProgressSize(flist.length);
		}
		//и перебрасываем файлы в эту папку
		for(int i=0; i<flist.length; i++) {
			// Listeners see the source file before the move and the target file after it;
			// setProgress receives the zero-based index.
			fireFileSended(flist[i], getLocalOrg(), to);
			File targetFile = new File(exDir, flist[i].getName());
			CFile.moveFile(flist[i], targetFile);
			setProgress(i);
			fireFileDelivered(targetFile, getLocalOrg(), to);
		}
	}

	protected void receive(List externalOrgList) throws Exception {
		errorListReceive = new ArrayList(1);
		List errorList = new ArrayList(1);

		File exDir=null;
		String dpFolder = "";
		try {
			// Incoming packets for every sender share the single FolderIN path stored in the
			// 'Priretec' row.
			dpFolder = getDPFolder("SELECT FolderIN FROM qref_RecipientFolder WHERE SystemName='Priretec'");
			if(dpFolder == null || dpFolder.trim().equals("")) {
				throw new Exception(
						new StringBuffer("Прием документов: Не установлен каталог обмена в ПО \"Деловая почта\"").toString());
			}
			exDir = new File(dpFolder);
			if(!exDir.exists())
				throw new Exception(
						new StringBuffer("Прием документов: Отсутствует каталог обмена ПО \"Деловая почта\": ")
							.append(exDir.getPath()).toString());

			File[] flist = exDir.listFiles(onlyFilesFilter);

			if(flist == null)
				throw new Exception(
						new StringBuffer("Прием документов: Нет доступа к каталогу ПО \"Деловая почта\": ")
							.append(exDir).toString());

			if(flist.length>0)
				setProgressSize(flist.length);

			for(int i=0; i<flist.length; i++) {
					File remoteFile = flist[i];
					if(!remoteFile.isDirectory()) {
						String systemNameTo;
						//проверка на соответствие мешка
						if(remoteFile.getName().matches(PensUtil.ATTR_PATTERN_PACKET_FILE_NAME)) {
							// The recipient is the text between the first and the last underscore,
							// so a file named A1_1234567_C3 gives 1234567. This is compared with
							// the first seven characters of the local system name, and a local
							// name shorter than seven characters makes substring throw, which ends
							// the whole loop.
							systemNameTo = remoteFile.getName().substring(remoteFile.getName().indexOf("_")+1, remoteFile.getName().lastIndexOf("_"));
							if (!getLocalOrg().getSystemName().substring(0,7).equals(systemNameTo)) {
								StringBuffer sb = new StringBuffer("Прием документов: Поступил пакет ");
								sb.append(dpFolder).append("\\").append(remoteFile.getName())
								  .append(" не для текущей локальной организации: ")
								  .append(getLocalOrg().getSystemName().substring(0,7));
								errorListReceive.add(sb.toString());
								continue;
							}
						} else
							continue;
						// The sender is the text before the first underscore, so A1 in the example
						// above.
						String systemNameFrom = remoteFile.getName().substring(0, remoteFile.getName().indexOf("_"));
						boolean found = true;
						// An unknown system name makes the lookup throw, which here just marks the
						// sender as not found.
						try {
							Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(systemNameFrom);
						} catch (Exception ex) {
							found = false;
						}
						// The sender must also be one of the orgs this call was asked to receive
						// for; any other sender falls to the else branch.
						if(found && externalOrgList.contains(Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(systemNameFrom))) {
							setReceiveProgressInfo(Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(systemNameFrom));
							File receivedir = TransportAdapter.getLocalRouteDir(Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(systemNameFrom), getLocalOrg());
							File file = new File(receivedir, remoteFile.getName());
							// The packet leaves the exchange folder before listeners are told, so
							// they get the path inside the sender's route directory.
							CFile.moveFile(remoteFile, file);
							setProgress(i);
							fireFileReceived(file, Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(systemNameFrom), getLocalOrg());
						} else {
							StringBuffer sb = new StringBuffer("Прием документов: Поступил пакет ");
							sb.append(dpFolder).append("\\").append(remoteFile.getName())
							  .append(" с документами от незарегистрированной организации: ")
							  .append(systemNameFrom);
							errorListReceive.add(sb.toString());

						// Only senders that are unknown or not in the list are checked against
						// their provider.
						checkProvider(remoteFile,systemNameFrom,systemNameTo);
						}
					}
			}

			// Runs once after the whole loop, inside the try, so an Exception it throws is
			// collected like any other.
			checkIfCancelled();

		} catch (Exception ex) {
			errorList.add(ex);
		}

		// Exceptions and receive messages are shown in two separate dialogs, so one call can open
		// both.
		if(errorList.size()>0)
			showError(errorList);
		if(errorListReceive.size()>0)
			showErrorReceive(errorListReceive);
	}


	public void receiveFiles(Org from) throws Exception {

	}

	/**
	 * Returns the first column of the first row, or -1 when there is no row; a SQL NULL gives 0
	 * under JDBC getInt. The nested finally blocks close the result set, then the statement, and
	 * always release the connection lock, even after a failure.
	 */
	private int getRecipient(String query, String systemName) throws SQLException {
		int id=-1;
		db.lockConnection();
		try {
			PreparedStatement stmt = db.prepareStatement(query);
			try {
				stmt.setString(1, systemName);
				ResultSet rs = stmt.executeQuery();
				try {
					if(rs.next())
						id = rs.getInt(1);
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}
		return id;
	}
	/**
	 * Same locking and closing pattern as getRecipient, but the query takes no parameters and the
	 * result defaults to an empty string.
	 */
	private String getDPFolder(String query) throws SQLException {
		String folder="";
		db.lockConnection();
		try {
			PreparedStatement stmt = db.prepareStatement(query);
			try {
				ResultSet rs = stmt.executeQuery();
				try {
					if(rs.next())
						folder = rs.getString(1);
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}
		return folder;
	}

	/**
	 * Reads packageDescription.xml from a packet whose sender was not accepted. If the packet's
	 * SOS has a SystemNamePr row, an error document goes to that provider once per packet ID and
	 * the archive stays in the exchange folder. Otherwise a message is queued and the archive is
	 * moved under ErrorPackets. Any exception ends the check, is logged and queues a message.
	 */
	public void checkProvider(File file, String systemNameFrom, String systemNameTo) {
		try{
			// Closed in the finally block below on every path, including the early returns.
			ZipFile zip = new ZipFile(file);
			try {
				//считываем описание пакета
				byte[] packageDescriptionData = Zip.read(zip, "packageDescription.xml");
				// A null result is treated as a missing entry; the archive is left in the exchange
				// folder.
				if(packageDescriptionData==null){
					StringBuffer sb=new StringBuffer("Прием документов: Пакет ")
						.append(file.getAbsoluteFile().getName())
						.append("имеет неправильный формат! Отсутствует файл ")
						.append("packageDescription.xml").append("\n");
					errorListReceive.add(sb.toString());
					return;
				}

				// A file copy is needed because the description attach of the error document takes
				// a File; deleteOnExit keeps it until the JVM ends.
				File descTmpFile = CFile.createTempFileName("packageDescription.xml", null);
				Files.write(descTmpFile, packageDescriptionData);
				descTmpFile.deleteOnExit();

				//разбираем описание пакета
				PFRPacketIn packet = readPackageDescription(packageDescriptionData);
				String packetSOS = packet.getSOS().getSystemName();


				//проверяем таки провайдера-отправителя пакета или это левый тип
				String sql ="SELECT SystemNamePr FROM qref_RecipientFolder WHERE SystemName='"+String.valueOf(packetSOS).replace("'", "''")+"'";
				String prov = PensUtil.getRowValue(sql);

				if(prov.length()!=0){
					String msg = "В "+ Session.getSession().getCurrentOrg().getName() +" поступил пакет "+
						file.getAbsolutePath()+" от незарегистрированного корреспондента.\n";

					// This branch does not move the archive, so later receive runs see the same
					// packet again; searching existing description attaches for a matching
					// PACKET_ID means only one error document is created per packet.
					boolean isexistErrorDoc = false;
					List errorAttaches = PensUtil.getRowValues("SELECT Attach FROM AttachParams WHERE Name='Type' AND ValueData='Описание транспортного контейнера'");
					for (Object errorAttache : errorAttaches) {
						String packetID = PensUtil.getRowValue("SELECT ValueData FROM AttachParams WHERE Attach=" + errorAttache + " AND Name='PACKET_ID'");
						if (packetID.equals(packet.getPacketID())) {
							isexistErrorDoc = true;
							break;
						}
					}
					if (!isexistErrorDoc)
						createDocErrorPacket(Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(prov), file.getName(), descTmpFile, msg, packet.getPacketID());
					Msg.logMessage(msg);
					return;
				} else {
					StringBuffer sb=new StringBuffer("Пришел пакет ")
						.append(file.getAbsolutePath())
						.append(" с документами от корреспондента, зарегистрированного у провайдера ")
						.append(packetSOS)
						.append(" Данный провайдер не зарегистрирован в АРМе. Пакет отвергнут и переложен в папку \\Errorpackets.\n");
					errorListReceive.add(sb.toString());

					Msg.logMessage(sb.toString());
					// Closed before the move so the archive is not open while it is moved; the
					// finally block closes it again, and ZipFile.close has no effect the second
					// time.
					zip.close();
					movePacket( file, systemNameFrom, systemNameTo);
				}
			} finally {
				zip.close();
			}
		} catch (Exception ex){
			Msg.logStackTrace(ex);
			errorListReceive.add(new StringBuffer("Прием документов: Ошибка обработки пакета ")
				.append(file.getAbsolutePath()).append(": ").append(ex.getMessage()).toString());
		}
	}

	/**
	 * Builds a path relative to the working directory, for example
	 * ErrorPackets/A1/1234567/A1_1234567_C3, creates missing directories, moves the file there,
	 * and then deletes the source if it still exists.
	 */
	private static void movePacket(File fName, String systemNameFrom, String systemNameTo) throws Exception {
		File patternDir = new File(systemNameFrom,systemNameTo);
		File toDir = new File("ErrorPackets", patternDir.getPath());
		if(!toDir.exists()) {
			toDir.mkdirs();
		}
		File toFile = new File(toDir, fName.getName());
		CFile.moveFile(fName, toFile);
		fName.delete();
	}

	/**
	 * Parses the description, then stores the raw bytes and the packet ID read by the handler on
	 * the returned packet.
	 */
	protected static PFRPacketIn readPackageDescription(byte[] data) throws Exception {
		PFRPackageDescriptionReader saxEventHandler = PackageDescription.read(data);
		PFRPacketIn packet = saxEventHandler.getPacket();
		packet.setPacketData(data);
		packet.setPacketID(saxEventHandler.getPacketId());
		return packet;
	}

	/**
	 * The message names the packet file and the recipient org and ends with the error text. The
	 * document is created and saved by createDocError before it is moved to the ToSend folder and
	 * registered in the document cache.
	 */
	protected void createDocErrorPacket(Org to, String packetFileName, File descFile, String error, String packetID) throws Exception {
		StringBuffer msg = new StringBuffer();
		msg.append("\nОшибка обработки пакета: ")
			.append(packetFileName);
		msg.append("\nот: ").append(to.getName()).append(" (")
			.append(to.getSystemName()).append(")");
		msg.append("\nОшибки: \n").append(error);

		Doc errorDoc = createDocError(to, descFile, msg.toString(), packetID);
		PensUtil.move2Folder(errorDoc, "ToSend");
		DocumentFactory.getInstance().registerDocumentInCache(errorDoc);
	}

	/**
	 * The answer attach is added before the description attach, then the document is saved before
	 * its single destination is set. The cast requires an ExternalOrg. Any failure is logged and
	 * rethrown wrapped, with the original kept as the cause.
	 */
	protected Doc createDocError(Org to, File descFile, String error, String packetID) throws Exception {
		try {
			Msg.logMessage("\nСоздание документа с причиной ошибки ...");
			DocType docType = PfrDocType.fromSystemName("ERRORDOC");
			Doc outDoc = new Doc(docType);

			Msg.logMessage("\nДобавление вложения ...");
			addAttach(outDoc, error, packetID);
			addDescriptionAttach(outDoc, descFile, packetID);

			DocumentFactory.getInstance().saveDocument(outDoc);
			List<DocDestination> destList = new ArrayList<DocDestination>(1);
			DocDestination dest = new DocDestination((ExternalOrg)to);
			destList.add(dest);
			Session.getCoreManager().getDocDestinationManager().setDestinations(outDoc, destList);
			return outDoc;
		} catch (Exception ex) {
			Msg.logStackTrace(ex);
			throw new Exception(ex);
		}
	}

	protected static void addAttach(Doc doc, String str, String packetID) throws Exception {
		// The error text is written as XML by the SAX driver into a temp file that is named after
		// ATTR_ANSWER_FILE_NAME.
		File answerFile = Files.createTempFile(ATTR_ANSWER_FILE_NAME);
		Sax.write(new PFRAnswerErrorSAXDriver(str), answerFile);

		PFRDocumentProperty propAnswerDoc = PFRDocumentProperty.getInstanceByJEDocType("ERRORDOC");
		// The exception reports the system name of the document's type rather than the ERRORDOC
		// key that was looked up.
		if(propAnswerDoc == null)
			throw new EPFRDocumentPropertyUnknown(doc.getType().getSystemName());

		DocAttach docAttach = PensUtil.createDocAttach(propAnswerDoc.getAttachType());
		docAttach.setRemoveSource(true);
		docAttach.setDataFile(answerFile);
		PensUtil.setPFRAttachParams(docAttach, ATTR_ANSWER_FILE_NAME, docAttach.getAttachType().getName(), null, packetID);
		List<DocAttach> list = doc.getContent().getAttachList();
		// Appends to the existing attach list when there is one, so earlier attaches are kept.
		if(list == null)
			list = new ArrayList<DocAttach>(1);
		list.add(docAttach);
		doc.getContent().setAttachList(list);
	}

	protected static void addDescriptionAttach(Doc doc, File descFile, String packetID) throws Exception {
		// Добавим описание пакета во вложения документа.
		DocAttach docAttach = PensUtil.createDocAttach(ATTR_ATTACH_TYPE_PFR_NOT_SIGN);
		// Unlike addAttach, removeSource is false here for the temp copy made in checkProvider.
		docAttach.setRemoveSource(false);
		docAttach.setDataFile(descFile);
		PensUtil.setPFRAttachParams(docAttach, "packageDescription.xml", docAttach.getAttachType().getName(), null, packetID);

		List<DocAttach> list = doc.getContent().getAttachList();
		if(list == null)
			list = new ArrayList<DocAttach>(1);
		list.add(docAttach);
		doc.getContent().setAttachList(list);
	}

}
