package com.priretec.courier.si.transport.cscp;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.si.transport.TransportAdapter;
import com.priretec.net.cscp.client.CSCPDirIterator;
import com.priretec.net.cscp.client.CSCPFile;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigFactory;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

/**
 * Транспорт CSCP для обмена с ЕГРЮЛ.
 */

public class CSCPTransportEGRUL extends AbstractCSCPTransport<CSCPAccessContext> {
	
	//Количество по умолчанию для справочника EGRUL_COUNT (используется для вставки в справочник EGRUL_COUNT).
	int egrul_count_default;
	/**
	 * Выгружает на площадку все файлы из каталога абонента.
	 * Файлы помещаются в каталог организации EGRUL_ORG на площадке:
	 * сначала во временный подкаталог tmp, затем переносятся в сам каталог.
	 * Для определения полного пути к каталогу на площадке
	 * вызывается метод getTargetDir(..).
	 * После удачной выгрузки исходный файл удаляется.
	 *
	 * @param aTo корреспондент-получатель
	 * @see #getTargetFile(String, String)
	 * @see #deleteSourceFile(String, String, String, File)
	 */
		public void sendFiles(Org aTo) throws Exception {
			// Files are taken from the local route directory for aTo, but the destination below is
			// built for the EGRUL_ORG organization, not for aTo.
			File senddir= getLocalRouteDir(getLocalOrg(), aTo);
		    Org realTo = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("EGRUL_ORG");
		    
		    /* отобрали только файлы */
		    File[] flist= senddir.listFiles(new OnlyFilesFilter());
			// Total is used only for progress reporting; if every file is empty or there are none,
			// no progress header is shown.
			int totalSize = 0;
			for (int i=0; i<flist.length; i++) totalSize += flist[i].length();

			if (totalSize > 0) {
				/*
				 * сообщаем пользователю, что на площадку передается сообщение для определенного корреспондента
				 * уведомляем транспорт о том, что файлы начали передаваться
				 */
				setSendProgressInfo(aTo);
				setProgressSize(totalSize);
			}

			// Computed once, so every file in this run goes to the same remote directory.
			String targetDir = getTargetDir(getLocalOrg(), realTo);

			int uploadedSize = 0;
			for (int i = 0; i < flist.length; i++) {
				/* отразим, сколько мы сделали */
				setProgressInfo(
						"Передача файлов (" + (i + 1) + " из " + flist.length + ") для " + aTo);
				/* уведомляем транспорт о том, что файл начал передаваться */
				fireFileSended(flist[i], getLocalOrg(), aTo);
				/* скопируем на площадку */
				upload(flist[i], targetDir, uploadedSize);
				// Added only after the upload finishes, so the next file's progress starts where
				// this one ended.
				uploadedSize += flist[i].length();
				/* сформируем полное имя полученного корреспондентом файла и
				 * уведомляем транспорт о том, что файл был получен на площадке */
				File targetFile = new File(super.getTargetFile(targetDir, flist[i].getName()));
				fireFileDelivered(targetFile, getLocalOrg(), aTo);

				/* отразим в журнале */
				register("Передан файл", flist[i].getName());
			}
		}

		/**
		 * Посылает один файл из исходного каталога на площадку. По окончании
		 * передачи файл удаляется.
		 */
		private void upload(File aSourceFile, String aTargetDir, int uploadedSize) throws Exception {
			// The upload writes into the tmp subdirectory, e.g. "X/A/B/tmp/f.xml". The file
			// reaches its final place only after deleteSourceFile moves it.
			String targetFile = getTargetFile(aTargetDir, aSourceFile.getName());

			RandomAccessFile in = new RandomAccessFile(aSourceFile, "r");
			try {
				int mode = 545;

				/*
				 * контролируем состояние грузимого файла и дописываемой части в файле
				 * получателя
				 */
				CSCPFile out = new CSCPFile(con, targetFile, mode);
				try {
					long size = in.length();/* размер грузимого файла */
					// A non-empty file already in tmp means an earlier upload stopped part way.
					// The transfer resumes from that length instead of starting again.
					long copied = out.length();/* уже скопировали */
					long to_copy = size - copied;/* доскопировать */

					// Each write sends at most one packet of the context's configured size.
					byte[] buf = new byte[context.packetSize];

					// Seek only when resuming; a new file starts at offset zero on both sides.
					if (copied > 0) {
						/* установим начальные позиции чтения/записи */
						in.seek(copied);
						out.seek(copied);
					}

					// If the remote file is already as long as the source, to_copy is zero or
					// below and nothing is sent.
					while (to_copy > 0) {
						int i = in.read(buf);
						out.write(buf, 0, i);

						to_copy -= i;
						copied += i;

						/* Latest progress info goes up */
						setProgress(uploadedSize + (int) copied);
						/* проверяем, не прервал ли пользователь передачу */
						checkIfCancelled();
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}

			// Runs only after both streams are closed, so only a complete file is moved out of tmp
			// and the source removed.
			deleteSourceFile(aTargetDir, aSourceFile.getName(), targetFile, aSourceFile);
		}

		/**
		 * Загружает с площадки все найденные файлы отправителя.
		 * Корреспондент, которому принадлежит файл, определяется по имени файла
		 * (тип_ИНН_КПП_уникальный номер); при отсутствии такого корреспондента
		 * он создается и добавляется в группу "Абоненты".
		 * Файл загружается в локальный каталог этого корреспондента.
		 * Для определения полного пути к каталогу отправителя на площадке
		 * вызывается метод getSourceDir(..).
		 *
		 * @param aFrom корреспондент-отправитель
		 * @see #getTargetFile(String, String)
		 */
		public void receiveFiles(Org aFrom) throws Exception {
			// Re-read on every receive. Defaults to 10 when the property is missing; a non-numeric
			// value throws before any transfer.
			egrul_count_default = Integer.valueOf(
					ConfigFactory.getDefaultConfig().getProperty("EGRUL.COUNT.DEFAULT", "10"));//Взяли из конфигурационного файла значение для справочника EGRUL_COUNT

	    	/* Полный путь к каталогу отправителя на площадке */
			String sourceDir = getSourceDir(aFrom, getLocalOrg());
			setReceiveProgressInfo(aFrom);

	    	/* Составим список файлов, которые присутствуют на плащадке.
	    	 * Одновременно подсчитаем размер подлежащей приему информации.
			 */
			int totalSize = 0;
			List<String> flist = new ArrayList<String>();
			CSCPDirIterator iter;
	    	try {
		    	iter = new CSCPDirIterator(con, sourceDir + context.sep + "*.*");
			} catch (FileNotFoundException ephemeral) {
                // A listing failure counts as an error only when the directory itself is absent;
                // otherwise there is simply nothing to receive yet.
                if(!fsys.access(sourceDir, 0))//Если нет каталога на площадке
                    throw ephemeral; //считаем это ошибкой
				return;//в противном случае просто вернем управление. Значит нет информации от отправителя на данный момент
			}
	    	try {
		    	CSCPDirIterator.Entry entry;
				while ((entry = iter.nextEntry()) != null) {
					// Only plain, visible files are queued; subdirectories such as tmp are
					// skipped.
					if (!entry.isDirectory() && !entry.isHidden()) {
						/* файл не каталог и не скрытый */
							flist.add(entry.getName());
							totalSize += entry.length();
							checkIfCancelled();
					}
				}
			} finally {
				iter.close();
			}

	    	/* Подкинем транспорту инфу о предстоящей работе */
			setProgressSize(totalSize);
			int downloadedSize = 0;
			int i=0;
			StringBuffer msg = new StringBuffer("\nВнимание! В систему добавлены корреспонденты:\n");
			boolean haveNewOrgs = false;
	    	for(String fileName:flist) {
	    		setProgressInfo("Прием файлов ("+(++i)+" из "+flist.size()+") от "+aFrom);
				String inn =""; String kpp = "";String uid = "";//Выделили данные о корреспонденте из названия файла
				// Name pattern type_INN_KPP_uid. "EGRUL_123_456_789.xml" gives inn "123", kpp
				// "456", uid "789.xml", because only "_" separates fields.
				StringTokenizer token = new StringTokenizer(fileName,"_");
				try {
					// The first field is always consumed, whatever its value, so INN is always the
					// second field.
					String docType = token.nextToken();
					if(!docType.equalsIgnoreCase("EGRUL") && !docType.equalsIgnoreCase("EGRIP"))
					   docType = "";
					inn = token.nextToken();
					kpp = token.nextToken();
					uid = token.nextToken();
				}
				catch (NoSuchElementException nsee) {
					//Имя файла короче шаблона, недостающие поля остаются пустыми
				}
				String innEgrulProp = "";	String kppEgrulProp = ""; int idEgrulProp = -1;	boolean isExist = false;
                DBMS db = Session.getCommonManager().getDBMS();
                // The correspondent is matched by uid alone. A name with too few fields looks up
                // an empty uid.
                String query = "SELECT * FROM EGRUL_ORG_PROPERTY WHERE UID=?";
     		    PreparedStatement stmt = db.prepareStatement(query);
                ResultSet rs = null;
                try {
                    stmt.setString(1, uid);
                    rs = stmt.executeQuery();
                    // Only the first matching row is used.
                    if (rs.next()) {//искали созданного корреспондента
               			isExist = true;
               			innEgrulProp = rs.getString("INN");
               	    	kppEgrulProp = rs.getString("KPP");
               	    	idEgrulProp = rs.getInt("ID");
                    }
                } finally {
                    if ( rs != null ) rs.close();
                    stmt.close();
                }
				     ExternalOrg extOrg;
				     // E.g. inn "123" and kpp "456" give "123_456".
				     String extOrgSystemName = inn +"_"+kpp;
				     if(!isExist){//если не нашли запись в таблице
				    	 try {
								// An organization that already has this system name is reused
								// without group or EGRUL_COUNT setup, but still gets an
								// EGRUL_ORG_PROPERTY row below.
								extOrg = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(extOrgSystemName);
							} catch (EDBObjectNotFound e) {
								//Если не нашли, создаем нового корреспондента
								ExchangeAgreement ea = Session.getSession().getCurrentOrg().getExchangeAgreement();
					    	     extOrg = new ExternalOrg();
					    	     extOrg.setSystemName(extOrgSystemName);
					    	     extOrg.setName(extOrgSystemName);
					    		 extOrg.setUsesThickClient(true);
					    		 extOrg.setExchangeAgreement(ea);
					    		 extOrg.setSendDocLog(true);
					    	     // Must be saved before getDBID is used in the inserts below.
					    	     Session.getCoreManager().save(extOrg);
					    	     //Выводим информацию о создании нового корреспондента
					    	     haveNewOrgs = true;
					    	     msg.append("\nСистемное имя: "+extOrg.getSystemName());
					    	     //Добавляем вновь созданного корреспондента в группу 'Абоненты', таким образом включая в процесс документооборота
					    	     AbonentGroup abonentGroup = Session.getCoreManager().getOrgManager().getAbonentGroup("Абоненты");
					    	     List<ExternalOrg> abonentsList = Session.getCoreManager().getOrgManager().getExternalOrgs(abonentGroup);
					    	     abonentsList.add(extOrg);
					    	     // Replaces the group's member list with the existing members plus
					    	     // the new one.
					    	     Session.getCoreManager().getOrgManager().setAbonents(abonentGroup,abonentsList);
					    	     try {
										// A failure here is only logged; the file is still
										// received.
										Session.getCoreManager().executeQuery("INSERT INTO EGRUL_COUNT (ID, FIELD_COUNT) VALUES (" + extOrg.getDBID() + ", " + egrul_count_default + ");");
									}
				  				catch (Exception e2) {
				  					Log.error("Ошибка при обновлении справочника EGRUL_COUNT", e2);
				  				}
							}
				    	    //Сохраняем информацию о корреспонденте в таблице (кавычки в значениях экранируются)
							try {
								// Doubling single quotes keeps name fields inside the SQL string
								// literals.
								Session.getCoreManager().executeQuery("INSERT INTO EGRUL_ORG_PROPERTY (ID, INN, KPP, UID) VALUES ("+ extOrg.getDBID() + ", '" + inn.replace("'", "''")+"', '"+kpp.replace("'", "''")+"', '" + uid.replace("'", "''") + "');");
							}
							catch (Exception e) {
								Log.error("Ошибка при обновлении справочника EGRUL_ORG_PROPERTY", e);
								// Ends the whole receive. The remaining files stay on the server
								// and the new-correspondent dialog is not shown.
								return;
							}
				    }//Если запись ранее присутствовала в таблице	
					else
						extOrg = Session.getCoreManager().getOrgManager().getExternalOrg(idEgrulProp);
					// The file goes to the matched correspondent's directory, not to aFrom's.
					File receiveDir = getLocalRouteDir(extOrg, getLocalOrg());//каталог, соответствующий корреспонденту
					/* Переносим файл из каталога отправителя на площадке
					 * в каталог получателя
					 */
					download(sourceDir, fileName, receiveDir, downloadedSize);
				    /* Считаем общее кол-во загружено для подкидывания в лоток */
				    File f = new File(receiveDir, fileName);
					// Progress uses the size of the local copy after download.
					downloadedSize += f.length();
					// The event names aFrom as sender, not the matched correspondent.
					fireFileReceived(f, aFrom, getLocalOrg());
					/* отразим, кто нам это прислал, в журнале */
					register("Принят файл", fileName);
	    	}
	    	// Shown once after all files, and only when at least one correspondent was created in
	    	// this run.
	    	if(haveNewOrgs) { // и выводим в случае созданного нового корреспондента
	    		msg.append("\n\nДля получения документов от данных корреспондентов \nнеобходимо повторно запустить Обмен!");
	    		JOptionPane.showMessageDialog(UITools.getActiveWindow(), msg.toString(), "Внимание!", JOptionPane.INFORMATION_MESSAGE);
	    	}
		}

    /** Возвращает контекст доступа по-умолчанию. */
    @Override
    public CSCPAccessContext getDefaultContext() {
        CSCPAccessContext ac =  new CSCPAccessContextEGRUL();
        ac.setDefaults();
        return ac;
    }
    /**
     * exchangePoint, sep, sender, sep, recipient, e.g. "X/A/B". Both directions use the same
     * layout.
     */
    private String getDir(Org from, Org to) {
        StringBuffer stringBuffer = new StringBuffer(context.exchangePoint);
        stringBuffer.append(context.sep).append(from.getSystemName());
        stringBuffer.append(context.sep).append(to.getSystemName());
        return stringBuffer.toString();
    }

    protected String getTargetDir(LocalOrg from, Org to) {
        return getDir(from, to);
    }

    protected String getSourceDir(Org from, LocalOrg to) {
        return getDir(from, to);
    }

  @Override
  protected void deleteSourceFile(String targetDir, String fname, String targetFile, File sourceFile) throws Exception {
  	String realTargetFile = super.getTargetFile(targetDir,fname);
    // Move from tmp to the inherited target path first. If the move throws, the local source is
    // not deleted.
    fsys.move(targetFile, realTargetFile);
    super.deleteSourceFile(targetDir, fname, targetFile, sourceFile);
  }

  @Override
  protected String getTargetFile(String targetDir, String fname) {
  	// Overridden so uploads land in a tmp subdirectory of the target directory.
  	return targetDir + context.sep + "tmp" + context.sep + fname;
  }

    /* Запись в журнал пока не выполняется. */
 	protected void register(String aMsg, String aFileName) {
	}
}
