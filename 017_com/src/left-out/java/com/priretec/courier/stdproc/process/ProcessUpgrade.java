package com.priretec.courier.stdproc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.DBUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
   Обработка вложений: раскладывает файлы по каталогам в соответствии заданным
   шаблоном расположения файлов.<br>
   Требуется настройка в конфиге Config(.xml)
   <br>
   <code><pre>
   &lt;Entry>
        &lt;Key>Upgrade.dir&lt;/Key>
        &lt;Value>путь к каталогу установки файлов&lt;/Value>
    &lt;/Entry>
    &lt;Entry>
        &lt;Key>Upgrate.pathDateFormat&lt;/Key>
        &lt;Value>Формат для {6}. По умолчанию: dd-MM-yyyy&lt;/Value>
    &lt;/Entry></pre></code>
    <br/>
    
    Для каждого вложения для нового файла формируется новый элемент массива аргументов:<br/>
    {0} - Дата обработки<br/>
	{1} - порядковый номер вложения в документе - от 0<br/>
	{2} - имя вложения безмаски<br/>
	{3} - номер документа(из поля ND)<br/>
	{4} - дата документа (DD)<br/>
	{5} - версия (VERSION)<br/>
	{6} - дата для каталога (DE)
	@see MessageFormat
 */
public class ProcessUpgrade extends AbstractProcessProc
{
	/**
	   Возвращает формат даты для каталога по умолчанию: dd-MM-yyyy
	 */
	public static String getPathDatePattern()
	{
		// Used when there is no default config or it lacks the key. The key is read as spelled,
		// "Upgrate.pathDateFormat".
		final String UPGRADE_DIR_DATE_FORMAT = "dd-MM-yyyy";
		ConfigProp config = ConfigProp.getDefaultConfig();
		String s = config == null ? UPGRADE_DIR_DATE_FORMAT :
			config.getProperty("Upgrate.pathDateFormat", UPGRADE_DIR_DATE_FORMAT);
		return s;
	}

//	{0} - Дата обработки
//	{1} - порядковый номер вложения в документе - от 0
//	{2} - имя вложения безмаски
//	{3} - номер документа(из поля ND)
//	{4} - дата документа (DD)
//	{5} - версия (VERSION)
//	{6} - дата для каталога (DE)
	private MessageFormat dirFormat = new MessageFormat("");
	//{0} - Дата обработки
	//{1} - порядковый номер вложения в документе - от 0
	//{2} - исходное имя файла из вложения
	//{3} - номер документа (ND)
	//{4} - дата документа (DD)
	//{5} - версия (VERSION)
	//{6} - дата для каталога (DE)
	private MessageFormat fnameFormat = new MessageFormat("");
	private File upgradeDir;
	private Object[] args;
	private SimpleDateFormat sdf;
	private DBUtils dbUtils;
		
	public ProcessUpgrade()
	{
		super("Обработка обновлений");
		// One array is shared by every document, and slots 0 to 6 match placeholders {0} to {6}.
		// Slot 0 is set only here, so {0} is the creation time of this processor.
		args = new Object[7];
		sdf = new SimpleDateFormat("dd.MM.yy");
		upgradeDir = new File(ConfigProp.getDefaultConfig().getProperty("Upgrade.dir", "Upgrade"));
		args[0] = new Date();
		dbUtils = new DBUtils(DBMS.getSystemDBMS());
	}

	public void init(Element xnode)
	{
		super.init(xnode);
		// This replaces any pattern given through setDirFormat. For example, ND 7 gives the suffix
		// ".007" after the DE date.
		dirFormat = new MessageFormat("{6,date," + getPathDatePattern() + "}.{3,number,000}");
		fnameFormat = new MessageFormat(xnode.getAttribute("fnamePattern"));
	}

	public void processDoc(Doc doc)throws Exception
	{
		try
		{
			String numDoc = doc.getField("ND").getValue();
			// Integer.decode also accepts hex and octal, so "0x1A" gives 26 and "010" gives 8. Any
			// non-number becomes 0.
			args[3] = Integer.decode(numDoc);
		}
		catch(NumberFormatException nfe)
		{
			args[3] = new Integer(0);
		}
		try
		{
			args[4] = sdf.parse(doc.getField("DD").getValue());
		}catch(ParseException pe)
		{
			// Unparsable DD falls back to the processing date; DE below falls back to DD.
			args[4] = args[0];
		}

		try
		{
			args[6] = sdf.parse(doc.getField("DE").getValue());
		}catch(ParseException pe)
		{
			args[6] = args[4];
		}

		args[5] = doc.getField("VERSION").getValue();
		boolean versioning = !"".equals(args[5]);
		// This is checked before any directory is created, so a document without attachments
		// leaves nothing on disk.
		if(!doc.hasAttach())
		{
			String msg = "Документ {0} номер {1} от {2} версия {3} пришел без вложеных документов.";
			MessageFormat format = new MessageFormat(msg);
			msg = format.format(new Object[] {doc.getType(), args[3], args[4], args[5]});
			throw new Exception(msg);
		}

		File dir = new File(upgradeDir, dirFormat.format(args));
		dir.mkdirs();
		int i = 0;
		for(Iterator it=doc.getContent().getAttaches().iterator(); it.hasNext();)
		{
			DocAttach docAttach = (DocAttach)it.next();
			args[1] = new Integer(i++);
			args[2] = docAttach.getTextFromParam("FileName");
			File to = new File(dir, fnameFormat.format(args));
			// Names that resolve outside dir, for example via "..", are rejected. Attachments
			// copied before the rejected one stay in place.
			if(!isInsideDir(dir, to))
				throw new Exception("Недопустимое имя файла вложения: " + args[2]);
			CFile.copyFile(docAttach.getDataFile(), to);
		}
		if(versioning)
		{
			String dbVersion = getVersionString(dbUtils.getLastUpgrade());
			// This is a plain string comparison, so "10" sorts before "9". An equal version also
			// updates the record.
			if(args[5].toString().compareTo(dbVersion) >= 0)
				dbUtils.setLastUpgrade(dir.getName(), new Timestamp(System.currentTimeMillis()));
		}
	}
	
	private static boolean isInsideDir(File base, File file) throws IOException
	{
		String basePath = base.getCanonicalPath();
		// The trailing separator stops "/up/a" from accepting "/up/ab/file". A path equal to base
		// itself is rejected.
		if(!basePath.endsWith(File.separator))
			basePath += File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	private String getVersionString(String version)
	{
		if(version == null || version.length() == 0)
			return "0.0";
		// Everything up to the second dot is dropped, so "1.2.3" gives "3". With fewer than two
		// dots the whole string is returned.
		int i = version.indexOf('.') + 1;
		return version.substring(version.indexOf('.', i) + 1);
	}
	
	public String getDateFormat()
	{
		return sdf.toPattern();
	}
	
	public void setDateFormat(String format)
	{
		sdf = new SimpleDateFormat(format);
	}
	
	public String getDirFormat()
	{
		return dirFormat.toPattern();
	}
	
	public void setDirFormat(String pattern)
	{
		dirFormat = new MessageFormat(pattern);
	}
	
	public String getFileNameFormat()
	{
		return fnameFormat.toPattern();
	}
	
	public void setFileNameFormat(String pattern)
	{
		fnameFormat = new MessageFormat(pattern);
	}
}
