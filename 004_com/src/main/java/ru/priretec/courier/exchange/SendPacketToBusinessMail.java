/*
 * Moves outgoing packet files from a CSCP route tree into the exchange folders of the "business
 * mail" software, archiving each file and logging it in a database. init reads paths, folder-name
 * patterns and an optional blocking XML file, and must run before importDoc. importDoc walks
 * client folders, then destination subfolders. For an allowed route it creates a transport receipt
 * and copies the file to the exchange folder; for a blocked route it instead puts an error packet
 * into two CSCP folders. The blocking lists are reloaded whenever the blocking file's modification
 * time changes.
 */
package ru.priretec.courier.exchange;

import com.priretec.courier.format.legacy.exchange.UUIDString;
import com.priretec.courier.util.CreateErrorPacket;
import com.priretec.courier.util.udc.UDCSystemName;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Files;
import ru.priretec.core.Log;
import ru.priretec.core.xml.Jaxb;
import ru.priretec.pfr.jaxb.blocking.Blocking;

public class SendPacketToBusinessMail {
	
	private String out_routeCSCPDir;
	private String out_routeCSCPFolderPattern;
	private String out_routeCSCPSubFolderPattern;
	private String out_routeDP;
	private String out_prefix;
	private File blockingFile;
	/**
	 * Modification time of the blocking file when the lists were last loaded; checkBlockingFile
	 * and getMessage compare against it to decide whether to reload.
	 */
	private long currentLastModified;
	private String blockingFileName;

	/**
	 * Maps a client folder name to the destination names blocked for that client only, while
	 * upfrBlockingList holds destinations blocked for every client.
	 */
	private Map<String, List<String>> clientBlockingList;
	private List<String> upfrBlockingList;
	
	private static final String PACKAGE_DECS_REGEXP = "((\\d{3}-\\d{3}-\\d{6}_\\d{3}-\\d{3})(_)(.{32})(\\.)((z|Z)(i|I)(p|P)))";
	
	private String sos_systemName;
	
	/**
	 * Each path or pattern falls back to its default when missing or blank. If a blocking file is
	 * named but does not exist, only an error is logged and blockingFile stays null, so no route
	 * is ever blocked.
	 */
	public void init(Map prop) throws Exception {
		sos_systemName = (String) prop.get("sos.systemname");
		if (sos_systemName == null || sos_systemName.trim().equals(""))
			sos_systemName = UDCSystemName.UDC.toString();

		out_routeCSCPDir = (String) prop.get("out.routeCSCPDir");
		if (out_routeCSCPDir == null || out_routeCSCPDir.trim().equals(""))
			out_routeCSCPDir = "C:\\cscppfr\\route";

		out_routeCSCPFolderPattern = (String) prop.get("out.routeCSCPFolderPattern");
		if (out_routeCSCPFolderPattern == null || out_routeCSCPFolderPattern.trim().equals(""))
			out_routeCSCPFolderPattern = "\\d{3}-\\d{3}-\\d{6}";

		out_routeCSCPSubFolderPattern = (String) prop.get("out.routeCSCPSubFolderPattern");
		if (out_routeCSCPSubFolderPattern == null || out_routeCSCPSubFolderPattern.trim().equals(""))
			out_routeCSCPSubFolderPattern = "\\d{3}-\\d{3}-\\d{2}";

		out_routeDP = (String) prop.get("out.routeDP");
		if (out_routeDP == null || out_routeDP.trim().equals(""))
			out_routeDP = "C:\\DPROUTE\\OUT";

		out_prefix = (String) prop.get("out.prefix");
		if (out_prefix == null || out_prefix.trim().equals(""))
			out_prefix = "-OUT";
		
		blockingFileName = (String) prop.get("blockingFileName");
		if( blockingFileName != null && blockingFileName.trim().length() > 0 ) {
			blockingFile = new File(blockingFileName);
			if(! blockingFile.exists() ) {
				blockingFile = null;
				Log.error("Не найден файл с настройками: " + blockingFileName);
			} else {
				currentLastModified = blockingFile.lastModified();
				initBlockingProperty();
			}
		}else {
			blockingFile = null;
		}
	}
	
	/**
	 * Rebuilds both lists from the XML. Repeated client values share one list, so two Client
	 * entries for the same client with destinations A and B give that client [A, B].
	 */
	private void initBlockingProperty() throws Exception {
		Blocking blocking = Jaxb.read(Blocking.class, new File(blockingFileName));
		upfrBlockingList = blocking.getUpfr();
		clientBlockingList = new HashMap<String, List<String>>();
		for(Blocking.Client client : blocking.getClient()) {
			List<String>  upfrList;
			if(clientBlockingList.containsKey(client.getValue())) {
				upfrList = clientBlockingList.get(client.getValue());
			}else {
				upfrList = new ArrayList<String>();
			}
			upfrList.add(client.getUpfr());
			clientBlockingList.put(client.getValue(), upfrList);
			
		}
	}
	
	/**
	 * Returns the number of files processed, blocked ones included, or 0 when the CSCP directory
	 * is missing. An exception inside one client folder is logged and ends only that folder; the
	 * loop goes on with the next client.
	 */
	public int importDoc(IProgressIndicator iProgressIndicator) throws Exception {
		int packetCount = 0;
		
		File cscpDir = new File(out_routeCSCPDir);
		
		if( !cscpDir.exists()) {
			Log.warn("Отсутствует каталог CSCP: " + out_routeCSCPDir);
			return 0;
		}

		for (File dir : cscpDir.listFiles()) {
			try {
				// Folder names must match the whole pattern, since String.matches anchors the
				// regex at both ends.
				if (dir.getName().matches(out_routeCSCPFolderPattern)) {
					for (File subDir : dir.listFiles()) {
						if (subDir.getName().matches(out_routeCSCPSubFolderPattern)) {
							// With defaults, subfolder 123-456-78 maps to
							// C:\DPROUTE\OUT\123-456-78-OUT; a missing exchange folder skips the
							// whole subfolder.
							File dpDir = new File(out_routeDP + "\\" + subDir.getName() + out_prefix);
							
							if (!dpDir.exists()) {
								Log.warn("Отсутствует каталог обмена ПО \"Деловая почта\": " + out_routeDP + "\\" + subDir.getName() + out_prefix);
							} else {
								for (File file : subDir.listFiles()) {
									if (file.isDirectory()) {
										continue;
									}
										
									if(!Files.checkAccessRights(file) ) {
										Log.warn("Ошибка открытия файла: \" " + file.getName() + "\" (Файл имеет атрибут только для чтения)");
										continue;
									}
									
									// One timestamp is shared by the receipt, the archive month
									// folder and the database row, so all three record the same
									// moment.
									Date date = new Date();
									// Receipts are produced only for allowed routes, or for every
									// route when no blocking file is configured.
									if(blockingFile == null || checkBlockingFile(dir.getName(), subDir.getName())) {
										// квитанция
										if (CreateTransportReceipt.createDoc(file, date))
											CreateTransportReceipt.createPacket(file, date, sos_systemName);
									}

									// Archiving happens whether or not the route is blocked.
									copyToArch(file, date, dir.getName(), subDir.getName());
									
									
									// Checks again rather than reusing the earlier result, so a
									// reload in between can change the outcome.
									if(blockingFile != null && checkBlockingFile(dir.getName(), subDir.getName()) == false) {
										String message = getMessage(dir.getName(), subDir.getName(), file.getName());
										/* Протокол ошибок */
										CreateErrorPacket createErrorPacket = new CreateErrorPacket();
										File errorPacketFile = createErrorPacket.execute(file, message, dir.getName(), sos_systemName);
										
										// The same generated name is used for both copies, one
										// under sos/client and one under client/sos; the temporary
										// error packet is deleted afterwards.
										String outFileName = getOutFile(dir.getName());
										File  cscpClientDir = new File(cscpDir, sos_systemName + "\\" + dir.getName());
										cscpClientDir.mkdirs();
										copyToBusinessMail(errorPacketFile, cscpClientDir, outFileName);
										File  cscpUDCDir = new File(cscpDir, dir.getName() + "\\" + sos_systemName);
										cscpUDCDir.mkdirs();
										copyToBusinessMail(errorPacketFile, cscpUDCDir, outFileName);
										errorPacketFile.delete();
										Log.error(message);
									}else {
										copyToBusinessMail(file, dpDir);
									}

									// The source is deleted only after it is registered; if
									// registration throws, the file stays and the outer catch
									// skips the rest of this client folder.
									registerPacket(date, file.getName(), dir.getName(), subDir.getName());
									file.delete();
									packetCount++;
								}
							}
						}
					}
				}
			}catch(Exception ex){
				Log.error("Ошибка обмена", ex);
			}
		}
		
		return packetCount;
	}
	
	
	/**
	 * Builds a name of the form systemName_from_<generated id>.zip.
	 */
	private String getOutFile(String from){
		return new StringBuffer(sos_systemName)
		.append("_")
		.append(from)
		.append("_")
		.append(UUIDString.getID())
		.append(".zip")
		.toString();
	}
	
	/**
	 * Returns true when the route is allowed. With a global list [X] and client map {C: [Y]}: (C,
	 * Z) is true, (C, Y) is false, (D, X) is false. Requires blockingFile to be non-null.
	 */
	private boolean  checkBlockingFile(String from, String to) throws Exception {
		if( blockingFile.lastModified() != currentLastModified ) {
			currentLastModified = blockingFile.lastModified();
			initBlockingProperty();
		}
		
		if(!upfrBlockingList.contains(to) && ( !clientBlockingList.containsKey(from) || !clientBlockingList.get(from).contains(to) ) ) {
			return true;
		} 
		
		return false;
	}

	/**
	 * Both reasons are appended when a destination is blocked globally and for this client as
	 * well.
	 */
	private String getMessage(String from, String to, String fileName) throws Exception {
		StringBuffer  mesage = new StringBuffer("Отправка пакета в УПФР ");
			mesage.append(to)
			.append(" запрещена.")
			.append("\n")
			.append("  Имя пакета: ")
			.append(fileName)
			.append("\n")
			.append("  Причина: ")
		;
			
			if( blockingFile.lastModified() != currentLastModified ) {
				currentLastModified = blockingFile.lastModified();
				initBlockingProperty();
			}

			if(upfrBlockingList.contains(to)) {
				mesage.append("Маршрут не существует.");
			}
				
			if(clientBlockingList.containsKey(from) && clientBlockingList.get(from).contains(to)) {
				mesage.append("Маршрут для Страхователя ")
				.append(from)
				.append(" заблокирован.");
			}
		
		return mesage.toString();
	}
	
	/**
	 * Default structure {0}/{2}/{1} with params archive dir, month string and from/to gives
	 * Archive/from/to/yyyyMM. Always returns true; failures surface as IOException.
	 */
	public  boolean copyToArch(File file, Date date, String systemNameExternalOrgFrom, String systemNameExternalOrgTo) throws IOException {
		ConfigProp cfg		     = ConfigFactory.getDefaultConfig();

		MessageFormat  dirStructure  = new MessageFormat(cfg.getProperty("ArchiveDirStructure", "{0}/{2}/{1}"));
		SimpleDateFormat dateFormat  = new SimpleDateFormat(cfg.getProperty("ArchiveDateFormat","yyyyMM"));
		
		File archiveDir   = new File(cfg.getProperty("ArchiveDir", "Archive"));

		Object[] params = {
				archiveDir.getPath(), 
				dateFormat.format(date), 
				systemNameExternalOrgFrom + File.separator + systemNameExternalOrgTo
		};

		File   destDir = new File(dirStructure.format(params));
		destDir.mkdirs();
		File f = new File(destDir, file.getName());
		ru.priretec.core.Files.copy(file, f);
		
		return true;
	}

	
	/**
	 * Keeps the source file's own name at the destination.
	 */
	public  boolean copyToBusinessMail(File from, File to) throws IOException {
		copyToBusinessMail(from, to, from.getName());
		return true;
	}
	
	public  boolean copyToBusinessMail(File from, File to, String fileName) throws IOException {
		File f = new File(to, fileName);
		ru.priretec.core.Files.copy(from, f);
		return true;
	}
	
	/**
	 * Writes one row per packet. The statement is closed in finally, but the shared system
	 * connection is left open.
	 */
	public void registerPacket(Date date, String name, String systemNameExternalOrgFrom, String systemNameExternalOrgTo) throws SQLException {
		final String QWERY_INSERT = "INSERT INTO STAT_SEND_PACKET_LOG (ORG_FROM, ORG_TO, SEND_DATE, PACKET) VALUES (?, ?, ?, ?);";
		
		DBMS db = DBMS.getSystemDBMS();
		PreparedStatement stmt = null;
		try{
			stmt = db.prepareStatement(QWERY_INSERT);
			stmt.setString(1, systemNameExternalOrgFrom);
			stmt.setString(2, systemNameExternalOrgTo);
			stmt.setTimestamp(3, new Timestamp(date.getTime()));
			stmt.setString(4, name);
			stmt.execute();
		}finally {
			if(stmt != null ){
				stmt .close();
			}
		}
	}

}
