/*
 * Processes documents whose ORG field equals "KS", ignoring case. For each such document, every
 * attachment is written into the configured source directory and the exchange is run once after
 * each file is written. The document is then moved to the target folder, if one was set. The
 * exchange can be injected through setKSExchange. If it was not, it is built from a properties
 * file on the first KS document and kept for later calls.
 */
package ru.priretec.gz.tools.exchange.ks.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.process.DocProcess;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.exchange.ks.KSConfig;
import ru.priretec.gz.tools.exchange.ks.KSExchange;

public class KSExchangeProcess extends DocProcess
{
	private static final Log LOG = Log.getLogger(KSExchangeProcess.class.getName());
	private KSExchange exchange;
	private Folder targetFolder;

	public void setKSExchange(KSExchange exchange)
	{
		this.exchange = exchange;
	}

	public void setTargetFolder(Folder targetFolder)
	{
		this.targetFolder = targetFolder;
	}

	/**
	 * Returns true when the document was handled and false for any other ORG value. A false result
	 * leaves the document untouched. An I/O failure or an exchange failure propagates, and the
	 * document is then not moved.
	 */
	public boolean execute(Doc doc) throws Exception
	{
		String subject = doc.getField("ORG").getValue();
		LOG.finest("subject='" + subject + "'");
		if ("KS".equalsIgnoreCase(subject))
		{
			if (exchange == null)
				exchange = new KSExchange(new ConfigProp("budget/ks/ksexchange.properties"));

			String sourceDirectory = KSConfig.getConfig().getProperty("source.directory");
			Iterator<DocAttach> iterator = doc.getContent().getAttaches().iterator();
			while (iterator.hasNext())
			{
				DocAttach attach = iterator.next();
				String filename = attach.getData().getTextParam(AttachParams.FileName);
				attach.getData().exportToFile();
				// The name comes from the attachment itself, so it is resolved against the source
				// directory and rejected if it leads outside it, for example "../x.txt".
				File attachFile = resolveInDirectory(sourceDirectory, filename);
				LOG.finest("copying attachment file to '" + attachFile + "'");
				FileOutputStream outputStream = new FileOutputStream(attachFile);
				// The stream is closed even if readData fails. In that case the exception skips
				// doExchange for this attachment.
				try
				{
					attach.getData().readData(outputStream);
				}
				finally
				{
					outputStream.close();
				}
				// Runs per attachment, so three attachments give three exchanges. With no
				// attachments no exchange runs, but the document is still moved.
				exchange.doExchange();
			}
			if (targetFolder != null)
				doc.setFolder(targetFolder);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved before the check. The
	 * separator is appended so that a base of "/data/in" does not accept "/data/inbox/a.txt". The
	 * unresolved File is returned, not the canonical one.
	 */
	private static File resolveInDirectory(String directory, String filename) throws IOException
	{
		File file = new File(directory, filename);
		String basePath = new File(directory, ".").getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!file.getCanonicalPath().startsWith(prefix))
			throw new IOException("Attachment file name '" + filename + "' points outside of '" + basePath + "'");
		return file;
	}
}
