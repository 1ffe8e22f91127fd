/*
 * Turns each selected request document into a response document. For each request it checks the
 * organisation's paid-request counter and asks the user to accept or reject. It then creates a
 * response of the matching type and fills it from the request. On accept it attaches a file the
 * user picks; on reject it attaches a generated HTML notice. Both documents are linked, the
 * request's state is set, the request is moved to the Archive folder and the counter is
 * decremented. The batch method stores the progress indicator and the dialogs read it, while the
 * accept/reject choice travels through the isPositive field.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.egrul.attachxml.jaxb.DenyExtract;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLPersistence;

import java.awt.Label;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import ru.priretec.core.Log;

/**
 * The batch execute must run before the per-document methods, because getRequestName, editOtkaz
 * and getFile all take their dialog parent from pi, which only the batch method assigns.
 */
public class CreateResponse extends DocListProcess
{
	/**
	 * This is the text area of the current rejection dialog. editOtkaz replaces it on each call,
	 * and InputTextAction reads it to enforce the length limit.
	 */
	private JTextArea txt;
	private static final String FIELD_ORG_NAME        = "OrgName";
	private static final String FIELD_FILE_NAME       = "FileName";
	private static final String DOC_TYPE_EGRIPRESPONSE_SYSTEMNAME = "EGRIP_RESPONSE";
	private static final String FIELD_INNPERSON       = "INNPERSON";
	private static final String FIELD_INN             = "INN";
	private static final String FIELD_OGRN            = "OGRN";

	private static final String DENY_ATTACH_FILENAME  = "error.html";

	private static final String DOC_TYPE_EGRUL_NAME   = "ЕГРЮЛ";
	private static final String DOC_TYPE_EGRIP_NAME   = "ЕГРИП";

	/**
	 * This list is rebuilt on every batch run and receives only failed documents; a successful
	 * document adds nothing.
	 */
	public  List<ProcessResult> docsProcessResult;

	/**
	 * getRequestName sets this to true when the accept label was chosen; createDoc writes it into
	 * the response's ISPOSITIVE field.
	 */
	public  boolean isPositive;
	/**
	 * JE_DATE_TIME stamps the response's CREATEDATE, and the two formats below split the request's
	 * creation date into the date and time shown in the rejection notice.
	 */
	public  static final SimpleDateFormat JE_DATE_TIME   = new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss");
	public  static final SimpleDateFormat DENY_ATTACH_DATE = new SimpleDateFormat( "dd.MM.yyyy");
	public  static final SimpleDateFormat DENY_ATTACH_TIME = new SimpleDateFormat( "HH:mm");
	/**
	 * These two labels are both the combo box items and the values createDoc compares against, so
	 * changing one string keeps the dialog and the branching consistent.
	 */
	public  String accept = "Положительный ответ (прикрепить выписку)";
	public  String reject = "Отвергнуть запрос";
	/**
	 * Both the accept branch and the reject branch look up the attachment type by this name.
	 */
	public  String attachType = "EGRULRequestВыписка";
	private IProgressIndicator pi;

	/**
	 * Walks the iterator, processing each document in turn and advancing the progress bar. It
	 * returns only the failures, each paired with its exception.
	 */
	public List<ProcessResult> execute(IProgressIndicator iProgressIndicator, DocIterator docIterator) throws Exception
	{
		pi = iProgressIndicator;
		docsProcessResult = new ArrayList<ProcessResult>();
		pi.setSize(docIterator.size());
		int count=0;
		// The folder manager is kept in adjusting mode for the whole loop, and the finally block
		// clears the flag even on cancellation or an unexpected error.
		Session.getCoreManager().getFolderManager().setValueIsAdjusting(true);
		try
		{
			// Cancellation is checked before each document; documents already processed keep their
			// responses.
			while(docIterator.hasNext() && !pi.isCancelled())
			{
				Doc doc=docIterator.next();
				try
				{
					execute(doc);
				}
				catch(Exception ex)
				{
					// A failure is recorded and the loop goes on. For example, if the 2nd of 3
					// documents fails, the list holds one entry and progress still reaches 3.
					docsProcessResult.add( new ProcessResult(doc, ex)) ;
				}
				pi.setProgress( ++count );
			}
		}
		finally
		{
			Session.getCoreManager().getFolderManager().setValueIsAdjusting(false);
		}
		return docsProcessResult;
	}

	/**
	 * Returns true whenever createDoc returns, including when the user cancels a dialog and no
	 * response is made. Any exception is logged and rethrown as ECheckFailed with a prefixed
	 * message.
	 */
	public boolean execute(Doc doc) throws Exception
	{
		try
		{
			createDoc(doc);
			return true;
		}
		catch(Exception ex)
		{
			String msg ="Ошибка при формировании выписки";
			Log.error(msg, ex);
			throw new ECheckFailed(msg + "!\n" + ex.getMessage() ,ex) ;
		}
	}

	public void createDoc(Doc doc) throws Exception
	{
		// Only the system name EGRIP takes the EGRIP branches; every other request type is treated
		// as EGRUL throughout.
		String docType = doc.getType().getSystemName();
		String docTypeName = docType.equals("EGRIP")
				? DOC_TYPE_EGRIP_NAME
						: DOC_TYPE_EGRUL_NAME
						;
				String stateReason = "";
				int count = 0;
				DBMS db = Session.getCommonManager().getDBMS();  	
				// Reads the organisation's remaining paid-request count. If there is no row, count
				// stays 0 and the over-limit prompt follows.
				PreparedStatement stmt = db.prepareStatement("SELECT * FROM EGRUL_COUNT WHERE ID="+doc.getOrgID());
				ResultSet rs = null;
				try {
					rs = stmt.executeQuery();
					if(rs.next())
					{
						count = rs.getInt("FIELD_COUNT");         
					}
				}
				finally
				{
					// The result set and statement are closed even when the query throws.
					if (rs != null) { rs.close(); }
					stmt.close();
				}
				// At zero or below the user must confirm. The default button is the second one,
				// and any answer other than index 0, including closing the dialog (-1), sets state
				// 6006 and stops without creating a response.
				if (count <=0){
					Object[] options = { "Да", "Нет" };
					int selection = JOptionPane.showOptionDialog(UITools.getComponentOwner(pi.getParentComponent())
							, new Label("Внимание! У организации "+ doc.getOrg().getName() + " превышен лимит оплаченных запросов! Сформировать выписку?")
							, "Внимание!",JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE
							, null, options, options[1]);

					if (selection != 0)
					{
						doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(6006)
								, "Превышен лимит оплаченных запросов");
						return;
					}
				}
				String result = getRequestName();	
				// A null result means the user cancelled; the request is left unchanged.
				if( result == null) return;
				try
				{
					// The response type mirrors the request: EGRIP_RESPONSE for EGRIP, otherwise
					// EGRUL_RESPONSE.
					String newDocTypeSysName = docType.equals("EGRIP")
							? DOC_TYPE_EGRIPRESPONSE_SYSTEMNAME
							: "EGRUL_RESPONSE"
							;
					DocType newDocType = Session.getCoreManager().getDocTypeManager().getDocTypeBySystemName( newDocTypeSysName);
					Doc newDoc = new Doc(newDocType);

					Msg.logMessage("\nЗаполнение полей ...");

					newDoc.getContent().getField("ISPOSITIVE").setValue(isPositive ? "true" : "false");//Положительный ответ
					newDoc.getContent().getField("RESPONSENUMBER").setValue( doc.getContent().getField( "REQUESTNUMBER").getValue() );
					newDoc.getContent().getField("CREATEDATE").setValue( JE_DATE_TIME.format( new java.util.Date() ));
					if (result.equals(accept))
					{
						newDoc.getContent().getField("DESCRIPTION").setValue("Выписка из " + docTypeName + " находится во вложениях документа!");
					}
					else
					{
						// The response has not been saved yet, so returning on a cancelled reason
						// leaves nothing behind.
						stateReason = editOtkaz(pi);
						if( stateReason == null) return;

						newDoc.getContent().getField("DESCRIPTION").setValue(stateReason);
					}

					// EGRIP requests supply LASTNAME and INNPERSON; the others supply FULLNAME and
					// INN.
					if (docType.equals("EGRIP"))
					{
						newDoc.getContent().getField("NAME").setValue(doc.getContent().getField("LASTNAME").getValue());
					}
					else
					{
						newDoc.getContent().getField("NAME").setValue(doc.getContent().getField("FULLNAME").getValue());
					}
					newDoc.getContent().getField("OGRN").setValue(doc.getContent().getField("OGRN").getValue());
					if (docType.equals("EGRIP"))
					{
						newDoc.getContent().getField(FIELD_INNPERSON).setValue(doc.getContent().getField("INNPERSON").getValue());
					}
					else
					{
						newDoc.getContent().getField(FIELD_INN).setValue(doc.getContent().getField("INN").getValue());
					}
					newDoc.getContent().getField(FIELD_ORG_NAME).setValue(doc.getContent().getField(FIELD_ORG_NAME).getValue());

					// This is the file name of the receive batch the request arrived in.
					newDoc.getContent().getField(FIELD_FILE_NAME).setValue(Session.getCoreManager().getReceiveBatchManager().getReceiveBatchByDoc(doc).getFileName());
					Msg.logMessage("\nПоля заполнены ...");

					// The first save happens before the file is chosen, so cancelling the chooser
					// below must delete this saved response.
					DocumentFactory.getInstance().saveDocument(newDoc);

					if (result.equals(accept))
					{
						Msg.logMessage("\nДобавление вложения ...");

						File attachFile = getFile();
						if (attachFile == null)
						{
							DocumentFactory.getInstance().deleteDocument(newDoc, false);
							return;
						}
						AttachType attType = AttachBuilder.getInstance().findAttachType(attachType);
						DocAttach docAttach= attType.createAttach(attType.createData());
						docAttach.setDataFile(attachFile);
						docAttach.getData().setTextParam(AttachParams.FileName, attachFile.getName());
						docAttach.getData().setTextParam(AttachParams.Comment, docAttach.getAttachType().getName());		
						List<DocAttach> docAttachList = new ArrayList<DocAttach>(1);
						docAttachList.add(docAttach);
						newDoc.getContent().setAttachList(docAttachList);

						Msg.logMessage("\nВложение добавлено");
					}
					else
					{
						// A null return means the notice could not be written; the response is
						// then saved without any attachment.
						File denyAttachFile = getDenyHTMLAttachFile(newDoc, doc, stateReason);
						if (denyAttachFile != null)
						{
							AttachType attType = AttachBuilder.getInstance().findAttachType(attachType);
							DocAttach docAttach= attType.createAttach(attType.createData());
							docAttach.setDataFile(denyAttachFile);
							docAttach.getData().setTextParam(AttachParams.FileName, DENY_ATTACH_FILENAME);
							docAttach.getData().setTextParam(AttachParams.Comment, docAttach.getAttachType().getName());		
							List<DocAttach> docAttachList = new ArrayList<DocAttach>(1);
							docAttachList.add(docAttach);
							newDoc.getContent().setAttachList(docAttachList);
						}
					}
					// This second save stores the attachment list set above.
					DocumentFactory.getInstance().saveDocument(newDoc);

					Msg.logMessage("\nДобавление связи ...");

					// The same Link object is added to both documents. The source content is reset
					// first so its links are reloaded before the addition.
					Link link = new Link(doc, newDoc, newDoc.getType().getSystemName(), newDoc.getType().getName());
					LinkContent linkContent = newDoc.getContent().getLinks();
					linkContent.addLink(link);
					linkContent.save();

					doc.getContent().resetContent();
					LinkContent sourceDocLinkContent = doc.getContent().getLinks();
					sourceDocLinkContent.addLink(link);
					sourceDocLinkContent.save();

					Msg.logMessage("\nСвязь добавлена");

					// This third save follows the link changes.
					DocumentFactory.getInstance().saveDocument(newDoc);
					// Установка адресата
					List<DocDestination> destination = new ArrayList<DocDestination>(1);
					// The request's organisation becomes the sole addressee and must be an
					// ExternalOrg; otherwise the cast fails and the outer catch wraps the error.
					destination.add(new DocDestination((ExternalOrg) doc.getOrg()));
					try
					{
						Session.getCoreManager().getDocDestinationManager().setDestinations(newDoc, destination);
					}
					catch (SQLException ex)
					{
						throw new Exception("Ошибка при установке корреспондентов!", ex);
					}

					// Accepted requests get state 5 and rejected ones get state 6; stateReason is
					// empty on accept and holds the typed reason on reject.
					if (result.equals(accept))
					{
						doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(5), stateReason);
					}
					else
					{
						doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(6), stateReason);
					}

					// Перемещение doc в перечень Архив  
					Folder folderOut = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive"));
					// The request is moved into the Archive subfolder of the current
					// organisation's root folder.
					MoveDoc mv = new MoveDoc(folderOut,false);
					mv.execute(doc);
					// The counter is decremented only while it is positive, so a response the user
					// confirmed over the limit leaves it unchanged. For example, a count of 3 is
					// written back as 2.
					if (count > 0){
						count--;
						Session.getCoreManager().executeUpdateQuery("UPDATE EGRUL_COUNT SET FIELD_COUNT ="+count+" WHERE ID="+doc.getOrgID()+";");
					}
				}
				catch(Exception e)
				{
					// Every failure is wrapped once more here, and execute(Doc) then wraps it in
					// ECheckFailed.
					throw new Exception(e);
				}
	}


	/**
	 * Fills the HTML rejection template with six values and writes it to a temporary file. Every
	 * failure along the way is logged instead of thrown, and a failed write yields null.
	 */
	private File getDenyHTMLAttachFile(Doc newDoc, Doc doc, String stateReason)
	{
		// The organisation name is read from the response, which copied it from the request.
		String orgName = newDoc.getField(FIELD_ORG_NAME).getValue();

		String iNN = null;
		String kPP = null;
		try
		{
			ExternalOrg externalOrg = Session.getCoreManager().getOrgManager().getExternalOrgByName(orgName);
			if (externalOrg != null)
			{
				// The system name is split at its first underscore into INN and KPP. For example,
				// "A_B_C" gives "A" and "B_C". If there is no underscore, the error is logged and
				// both values end up empty.
				String systemName = externalOrg.getSystemName();
				if (systemName.indexOf('_') == -1)
				{
					throw new Exception("Невозможно распарсить системное имя " + systemName);
				}
				iNN = systemName.substring(0, systemName.indexOf('_'));
				kPP = systemName.substring(systemName.indexOf('_') + 1);
			}
		}
		catch (Exception e)
		{
			Log.error(e.toString());
		}

		if (iNN == null)
		{
			iNN = "";
		}

		if (kPP == null)
		{
			kPP = "";
		}

		// The date and time in the notice come from the request's creation, not from now.
		Date docDate = doc.getCreateDate();
		String date = DENY_ATTACH_DATE.format(docDate);
		String time = DENY_ATTACH_TIME.format(docDate);

		String fileName = null;
		try
		{
			fileName = Session.getCoreManager().getReceiveBatchManager().getReceiveBatchByDoc(doc).getFileName();
		}
		catch (SQLException e)
		{
			Log.error(e.toString());
		}

		if(fileName == null)
		{
			fileName = "";
		}

		// The label is chosen by whether the response type's display name contains the EGRUL name;
		// otherwise EGRIP is used.
		String type = newDoc.getType().getName().indexOf(DOC_TYPE_EGRUL_NAME) != -1
				? DOC_TYPE_EGRUL_NAME
						: DOC_TYPE_EGRIP_NAME
						;

				// The order must match the placeholders: {0} organisation with INN/KPP, {1} type,
				// {2} date, {3} time, {4} batch file name, {5} reason.
				List<String> params = new ArrayList<String>();
				params.add(orgName + ", " + iNN + " / " + kPP);
				params.add(type);
				params.add(date);
				params.add(time);
				params.add(fileName);
				params.add(stateReason);
				try
				{
					// The file is deleted when the JVM exits, so it only needs to live until the
					// response is saved.
					File tempFile = File.createTempFile("tempFile", ".xml");
					tempFile.deleteOnExit();
					String DENY_ATTACH_TEXT =
							"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">"+
									"<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=Windows-1251\">"+
									"<title></title></head><body style=\"margin-left=0.6in; margin-right=0.6in; margin-top=0.79in; margin-bottom=0.79in\">"+
									"<table style=\"border:none; \" border=\"1\" width=\"640\"><tbody><tr><td style=\"border:none; vertical-align:top; width:55%; \"><br></td>"+
									"<td style=\"border-bottom-style:none; border-left-style:none; border-right-style:none; border-top-style:none; font-size:medium; text-align:right; vertical-align:bottom; width:45%; \">"+
									"<span style=\"text-decoration:underline; \">&nbsp; </span><span style=\"text-decoration:underline; \">{0}</span><br></td></tr>"+
									"<tr><td style=\"border:none; width:55%; \">&nbsp;</td>"+
									"<td style=\"border-bottom-style:none; border-left-style:none; border-right-style:none; border-top-style:none; font-size:small; text-align:left; vertical-align:bottom; width:45%; \">"+
									"<span>(реквизиты налогоплательщика (представителя):</span><br>"+
									"<span>- полное наименование организации, ИНН/КПП; </span><br>"+
									"<span>- Ф.И.О. индивидуального предпринимателя (физического лица), ИНН (при наличии)) </span><br></td></tr>"+
									"<tr style=\"height:51px; \"><td colspan=\"2\" style=\"border:none; font-weight:bold; text-align:center; vertical-align:bottom; width:55%; \">"+
									"<span>Уведомление об отказе в формировании выписки {1}</span></td></tr>"+
									"<tr style=\"height:36px; \"><td colspan=\"2\" style=\"border:none; vertical-align:bottom; width:55%; \">"+
									"<span>&nbsp; Оператор обработки запросов уведомляет, что</span></td></tr>"+
									"<tr style=\"height:28px; \"><td colspan=\"2\" style=\"border-bottom-color:black; border-left-style:none; border-right-style:none; border-top-style:none; text-align:left; vertical-align:bottom; width:55%; \">"+
									"<span>&nbsp; </span><span>{0}</span><span>&nbsp;</span></td></tr>"+
									"<tr style=\"height:33px; \"><td colspan=\"2\" style=\"border:none; font-size:small; text-align:center; vertical-align:top; width:55%; \">"+
									"<span> (полное наименование организации, ИНН/КПП; ФИО индивидуального предпринимателя (физического лица), ИНН (при наличии))</span></td></tr>"+
									"<tr style=\"height:28px; \"><td colspan=\"2\" style=\"border:none; text-align:left; vertical-align:bottom; width:55%; \">"+
									"<span>&nbsp; </span><span style=\"font-weight:bold; \">{2}</span><span> в </span><span style=\"font-weight:bold; \">{3}</span>"+
									"<span> направлен файл&nbsp; </span><span style=\"text-decoration:underline; \">&nbsp; </span><span style=\"text-decoration:underline; \">{4}</span>"+
									"<span style=\"text-decoration:underline; \">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; </span></td></tr>"+
									"<tr><td colspan=\"2\" style=\"border:none; font-size:small; line-height:0.8; text-align:center; vertical-align:top; width:55%; \">"+
									"<span>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; (наименование файла) </span></td></tr>"+
									"<tr><td colspan=\"2\" style=\"border-bottom-style:none; border-left-style:none; border-right-style:none; border-top-style:none; text-align:left; vertical-align:bottom; width:55%; \">"+
									"<span>&nbsp; Поступивший запрос {1} не принят к обработке по причине:</span></td></tr>"+
									"<tr><td colspan=\"2\" style=\"border-bottom-style:none; border-left-style:none; border-right-style:none; border-top-style:none; text-align:left; vertical-align:top; width:55%; \">{5}</td></tr>"+
									"</tbody></table></body></html>";

					// The Windows-1251 encoding matches the charset declared in the template's
					// meta tag.
					PrintStream ps = new PrintStream(new FileOutputStream(tempFile), true, "Windows-1251");
					ps.println(MessageFormat.format(DENY_ATTACH_TEXT, params.toArray()));
					ps.close();
					return tempFile;
				}
				catch(Exception e)
				{
					Log.error(e.toString());
				}
				return null;
	}

	private File getDenyXMLAttachFile(Doc doc, String stateReason)
	{
		DenyExtract denyExtract = new DenyExtract();
		denyExtract.setOrgName(doc.getField(FIELD_ORG_NAME).getValue());
		denyExtract.setINN(doc.getType().getSystemName().equalsIgnoreCase(DOC_TYPE_EGRIPRESPONSE_SYSTEMNAME)
				? doc.getField(FIELD_INNPERSON).getValue()
						: doc.getField(FIELD_INN).getValue()
						);
		denyExtract.setKPP(doc.getField(FIELD_OGRN).getValue());
		denyExtract.setDate(JE_DATE_TIME.format(doc.getCreateDate()));
		denyExtract.setFileName(DENY_ATTACH_FILENAME);
		denyExtract.setStateReason(stateReason);
		denyExtract.setType(doc.getType().getName().indexOf(DOC_TYPE_EGRUL_NAME) != -1 ? DOC_TYPE_EGRUL_NAME : DOC_TYPE_EGRIP_NAME);
		try
		{
			File tempFile = File.createTempFile("tempFile", ".xml");
			tempFile.deleteOnExit();
			XMLPersistence.save(denyExtract, tempFile.getAbsolutePath(), "Windows-1251");
			return tempFile;
		}
		catch(Exception e)
		{
			Log.error(e.toString());
		}
		return null;
	}
	/**
	 * Shows the accept/reject combo. Only the first button, index 0, which equals YES_OPTION,
	 * proceeds. As a side effect it sets isPositive before returning the chosen label.
	 */
	private String getRequestName()
	{
		JComboBox jComboBox = new JComboBox();
		jComboBox.addItem(accept);
		jComboBox.addItem(reject);
		Object[] options = { "ОК", "Отмена" };
		int selection = JOptionPane.showOptionDialog(UITools.getComponentOwner(pi.getParentComponent()), jComboBox, "", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[1]);
		if( selection != JOptionPane.YES_OPTION ) return null;
		isPositive = jComboBox.getSelectedItem().equals(accept);
		return (String)jComboBox.getSelectedItem();		
	}
	/**
	 * Asks for the rejection reason in a fresh text area limited to 255 characters. Cancelling or
	 * closing the dialog shows a message and returns null.
	 */
	protected String editOtkaz(IProgressIndicator pi)
	{
		Object[] buttons = {"ОК", "Отмена"};
		txt = new JTextArea(5, 51);
		txt.setLineWrap(true);
		txt.setEditable(true);
		txt.setText("");
		txt.addKeyListener(new InputTextAction());

		int i = JOptionPane.showOptionDialog(pi.getParentComponent(), txt, "Укажите причину отказа", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, buttons, buttons[0]);
		if(i != JOptionPane.YES_OPTION)
		{
			JOptionPane.showMessageDialog(pi.getParentComponent(),"Формирование ответа отменено пользователем!");
			return null;
		}
		return txt.getText();
	}

	/**
	 * Lets the user pick a single file. A cancelled dialog or a zero-length file shows a message
	 * and returns null, which makes createDoc delete the already saved response.
	 */
	public File getFile() throws Exception
	{
		AdvancedFileChooser chooser = new AdvancedFileChooser(".");
		chooser.setMultiSelectionEnabled(false);
		chooser.setAcceptAllFileFilterUsed(false);
		int returnVal = chooser.showOpenDialog(pi.getParentComponent());
		if( returnVal == JFileChooser.APPROVE_OPTION)
		{
			if (chooser.getSelectedFile().length() != 0)
			{
				return chooser.getSelectedFile();
			}
			else
			{
				JOptionPane.showMessageDialog(pi.getParentComponent(),"Ошибка формирования выписки! Прикладываемый файл не может быть нулевой длины!");			              
			}
		}
		else
		{
			JOptionPane.showMessageDialog(pi.getParentComponent(),"Формирование ответа отменено пользователем!");			
		}
		return null;
	}
	// Ограничивает длину причины отказа 255 символами
	private class InputTextAction implements KeyListener
	{
		/**
		 * All three key handlers apply the same truncation, so text past 255 characters is cut
		 * back on whichever key event comes next. For example, a 260-character text keeps its
		 * first 255 characters.
		 */
		public void keyTyped(KeyEvent e){
			String text = txt.getText();
			if (text.length() > 255){
				text = text.substring(0,255);
				txt.setText(text);
				return;
			} 
		}
		public void keyPressed(KeyEvent e)
		{
			String text = txt.getText();
			if (text.length()>255){
				text = text.substring(0,255);
				txt.setText(text);
				return;
			}
		}
		public void keyReleased(KeyEvent e) 
		{
			String text = txt.getText();
			if (text.length()>255)
			{
				text = text.substring(0,255);
				txt.setText(text);
				return;
			}
		}
	}
}
