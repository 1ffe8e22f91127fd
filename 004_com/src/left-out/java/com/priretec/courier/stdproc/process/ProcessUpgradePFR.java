/*
 * Handles incoming pension-exchange documents inside the list processing of AbstractProcessProc,
 * which calls processDoc for each one. processDocList clears the cached signing key and keeps the
 * progress indicator, so one key chosen in a dialog serves every document of a single run.
 * processDoc first re-signs the first sendable MAILANSWER main-file link that lacks the configured
 * sign level, then moves it to ToSend. It then branches on TEXTCATEGORY: retroconversion runs a
 * dialog, an update copies its files into a dated directory and archives the documents, and any
 * other document only gets its state set, in manual runs.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.util.AddSignToDoc;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.MoveDocUtils;

import java.awt.Dimension;
import java.io.File;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.w3c.dom.Element;

import ru.priretec.courier.deploy.pens.dialog.IncomeRetroconverceDialog;
import ru.priretec.pens.PensUtil;

public class ProcessUpgradePFR extends AbstractProcessProc
{
	private static final String UPGRADE_DIR_DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Reads Upgrate.pathDateFormat, key spelled as is, and falls back to yyyy-MM-dd also when
	 * there is no default config.
	 */
	public static String getPathDatePattern()
	{
		ConfigProp config = ConfigFactory.getDefaultConfig();
		String pattern = null;
		if (config == null)
			pattern = UPGRADE_DIR_DATE_FORMAT;
		else
			pattern = config.getProperty("Upgrate.pathDateFormat", UPGRADE_DIR_DATE_FORMAT);
		return pattern;
	}

	private IProgressIndicator indicator;
	private SignKey signKey;
	private MessageFormat dirFormat = new MessageFormat("");
	private File upgradeDir;
	/**
	 * Reused for each update: index 0 holds the date and index 1 the number, matching {0} and {1}
	 * of dirFormat.
	 */
	private Object[] args = new Object[2];
	/**
	 * Parses the DD field; a replacement pattern can be set through setDateFormat.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");

	public ProcessUpgradePFR()
	{
		super("Обработка обновлений");
		// The default "Upgrade" is a relative path, so it resolves against the working directory.
		upgradeDir = new File(ConfigFactory.getDefaultConfig().getProperty("Upgrade.dir", "Upgrade"));
	}

	@Override
	public void init(Element xnode)
	{
		super.init(xnode);
		// With the default pattern, ND 7 gives a directory name of the formatted DD date followed
		// by .007.
		dirFormat = new MessageFormat("{0,date," + getPathDatePattern() + "}.{1,number,000}");
	}

	@Override
	public void processDocList(List docList, List results, IProgressIndicator indicator) throws Exception
	{
		// Reset here so that a key picked in an earlier run is not reused.
		signKey = null;
		this.indicator = indicator;
		super.processDocList(docList, results, indicator);
	}

	/**
	 * Wraps text for the update message: a newline is inserted before the next token only once the
	 * current line has reached 100 characters, so lines can run longer. Runs of spaces collapse to
	 * one, each token keeps a trailing space, and an empty value gives "".
	 */
	protected String getParseString(String value)
	{
		String delim = " ";
		int lengthCut = 100;
		StringBuffer sb = new StringBuffer();
		StringBuffer buff = new StringBuffer();
		StringTokenizer st = new StringTokenizer(value, delim);
		while (st.hasMoreTokens())
		{
			String element = (String) st.nextToken();
			if (buff.length() >= lengthCut)
			{
				sb.append(buff).append("\n");
				buff = new StringBuffer();
			}
			buff.append(element).append(" ");
		}
		sb.append(buff);
		return sb.toString();
	}

	public void processDoc(Doc doc) throws Exception
	{
		boolean needExecutedUpgrade = ConfigFactory.getDefaultConfig().getProperty("Works_update", true);
		// Both attachments are searched in the linked documents, not in the document itself.
		DocAttach upgradeXML = getAttachFile("upgrade.xml", doc.getContent().getLinkList());
		DocAttach upgradeZIP = getAttachFile("upgrade.zip", doc.getContent().getLinkList());
		// Collected before any move, so setState still reaches these documents.
		List<Doc> linkDocs = MoveDocUtils.getLinkDocList(doc);
		for (Link link : Session.getCoreManager().getLinkManager().getLinks(doc))
		{
			if (link == null)
				continue;
			Doc linkDoc = link.getLinkDoc();
			if (linkDoc == null)
				continue;
			PFRDocumentProperty propLinkDoc = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
			if (propLinkDoc == null || !propLinkDoc.isMainFile() || !linkDoc.getType().canBeSended() || !linkDoc.getType().getSystemName().equalsIgnoreCase("MAILANSWER"))
				continue;
			if (!PensUtil.checkDocSignLevel(linkDoc, getSignLevel()))
			{
				// The dialog opens only for the first document that needs it in a run; later ones
				// reuse the key.
				signKey = (signKey == null) ? PensUtil.getChooseKeyDialogResult(linkDoc.getOrgOwned(), getSignLevel(), "ПисьмоКвитанция") : signKey;
				// A failed signing throws, which stops the handling of this document before its
				// category is checked.
				if (AddSignToDoc.addSignToDoc(linkDoc, signKey, indicator.getParentComponent(), false, false) == false)
				{
					throw new Exception("Документ ПисьмоКвитанция не переподписан подписью " + getSignLevel());
				}
				PensUtil.move2Folder(linkDoc, "ToSend");
				break;
			}
		}

		// Runs only when FlagExchangeField is absent or empty and the call comes through the
		// manual invoker.
		if (doc.getContent().getField("TEXTCATEGORY").getValue().equals("Ретроконверсия") && (!doc.getContent().getFields().have("FlagExchangeField") || doc.getContent().getField("FlagExchangeField").getValue().equals("")) && isManualProcess())
		{
			IncomeRetroconverceDialog dialog = new IncomeRetroconverceDialog(UITools.getComponentOwner(indicator.getParentComponent()), doc);
			// An empty result means success; any other text becomes the exception message.
			if (!"".equals(dialog.getResult()))
				throw new Exception(dialog.getResult());
			doc.getContent().getField("FlagExchangeField").setValue("");
			doc.getContent().save(true);
			setState(doc, linkDocs);
			return;
		}
		else if (doc.getContent().getField("TEXTCATEGORY").getValue().equals("Обновление") && needExecutedUpgrade)
		{
			// Пришло обновление - показываем сообщение и копируем файлы обновления
			StringBuffer sb = new StringBuffer();
			sb.append("Поступило обновление системы. \nНеобходимо перезапустить программу!").append("\n\nОбновление содержит:\n").append(getParseString(doc.getField("PRICH").getValue()));
			JTextArea txt = new JTextArea(sb.toString());
			txt.setEditable(false);
			JScrollPane sp = new JScrollPane(txt);
			sp.setPreferredSize(new Dimension(400, 300));
			JOptionPane.showMessageDialog(UITools.getActiveWindow(), sp, "Внимание", JOptionPane.WARNING_MESSAGE);
			try
			{
				// A non-numeric ND gives number 0.
				args[1] = Integer.valueOf(doc.getField("ND").getValue());
			}
			catch (NumberFormatException ex)
			{
				args[1] = 0;
			}
			try
			{
				// An unparsable DD falls back to the current date and time.
				args[0] = sdf.parse(doc.getField("DD").getValue());
			}
			catch (ParseException ex)
			{
				args[0] = new Date();
			}
			File dir = new File(upgradeDir, dirFormat.format(args));
			dir.mkdirs();
			File to = new File(dir, upgradeXML.getData().getTextParam(AttachParams.FileName));
			CFile.copyFile(CommonUtils.getAttachDataFile(upgradeXML), to);
			if (upgradeZIP != null)
			{
				to = new File(dir, upgradeZIP.getData().getTextParam(AttachParams.FileName));
				CFile.copyFile(CommonUtils.getAttachDataFile(upgradeZIP), to);
			}
			// Кидаем документ и связанные с ним документы в архив
			FolderType archiveFolderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive");
			Folder folder = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(archiveFolderType);
			MoveDoc mover = new MoveDoc(folder, false);
			// Only links in the document's own folder move, and they move before the document.
			mover.execute(getLinkDocList(doc));
			mover.execute(doc);
			return;
		}
		// Reached for other categories, and for updates when Works_update is false; only manual
		// runs set a state.
		if (isManualProcess())
			setState(doc, linkDocs);
		return;
	}

	private void setState(Doc doc, List<Doc> linkDocs) throws SQLException
	{
		DocState stateAccepted = Session.getCoreManager().getStateManager().getDocStateByID(5);
		for (Doc findDoc : linkDocs)
		{
			findDoc.setState(stateAccepted);
		}
		doc.setState(stateAccepted);
	}

	/**
	 * Detects a manual run by looking for the invoker's class name in any frame of the current
	 * call stack.
	 */
	private boolean isManualProcess()
	{
		StackTraceElement[] trace = new Exception().getStackTrace();
		for (StackTraceElement element : trace)
		{
			if (element.toString().lastIndexOf("CommonIncomeDocProcessManualInvoker") > 0)
				return true;
		}
		return false;
	}
	/**
	 * Returns linked documents from the same folder as doc, each once, in link order.
	 */
	public static List<Doc> getLinkDocList(Doc doc) throws Exception
	{
		List<Doc> docs = new ArrayList<Doc>(1);
		for (Link link : Session.getCoreManager().getLinkManager().getLinks(doc))
		{
			if (link == null)
				continue;
			Doc linkDoc = link.getLinkDoc();
			if (linkDoc == null)
				continue;
			if (!linkDoc.getFolder().equals(doc.getFolder()))
				continue;
			if (!docs.contains(linkDoc))
			{
				docs.add(linkDoc);
			}
		}
		return docs;
	}

	public String getDateFormat()
	{
		return sdf.toPattern();
	}

	public void setDateFormat(String pattern)
	{
		this.sdf = new SimpleDateFormat(pattern);
	}

	public String getDirFormat()
	{
		return dirFormat.toPattern();
	}

	/**
	 * The pattern is used with args, so {0} gets a Date and {1} a number.
	 */
	public void setDirFormat(String pattern)
	{
		this.dirFormat = new MessageFormat(pattern);
	}

	/**
	 * Returns the first attachment, in link order, whose file name matches ignoring case, or null.
	 */
	private DocAttach getAttachFile(String fileName, List<Link> linkDocs) throws Exception
	{
		for (Link link : linkDocs)
		{
			if (link == null)
				continue;
			Doc linkDoc = link.getLinkDoc();
			if (linkDoc == null)
				continue;
			for (Object attach : linkDoc.getContent().getAttachList())
			{
				DocAttach docAttach = (DocAttach) attach;
				if (docAttach.getData().getTextParam(AttachParams.FileName).equalsIgnoreCase(fileName))
					return docAttach;
			}
		}
		return null;
	}

	/**
	 * Sign.DefaultSignLevel from the config, else getDefaultSignLevel.
	 */
	private String getSignLevel()
	{
		ConfigProp cf = ConfigFactory.getDefaultConfig();
		return cf.getProperty("Sign.DefaultSignLevel", getDefaultSignLevel());
	}

	protected static String getDefaultSignLevel()
	{
		return "руководитель";
	}
}
