/*
 * Checks a tax-format document by reading its main header, choosing a version-specific checker
 * from the ВерсФорм and ТипИнф values, and running that checker inside a Rhino JavaScript context.
 * The string, file-path, byte-array and reader entry points each set the inherited reader field
 * and then call checkDocument(). Problems in the header come back as a one-element error list
 * instead of an exception. The reader, context and scope fields are shared instance state that
 * each run overwrites, and the getters expose the context and scope of the latest run.
 */
package com.priretec.mns.formatchecker;

import com.priretec.mns.formatchecker.intf.IMNSFormatChecker;
import com.priretec.mns.formatchecker.intf.IMNSFormatError;
import com.priretec.mns.formatchecker.script.MNSConditionJSHelper;
import com.priretec.mns.formatchecker.util.CaseInsensitiveHashMap;
import com.priretec.mns.formatchecker.util.MNSDocByteArrayReader;
import com.priretec.mns.formatchecker.v20x.MNSFile2xxChecker;
import com.priretec.mns.formatchecker.v300.Alcohol301FileChecker;
import com.priretec.mns.formatchecker.v300.MNSFile300Checker;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class MNSFormatChecker extends BasicMNSFileChecker implements IMNSFormatChecker
{
	protected String xDescFolder;

	protected MNSFormatCache schemaCache;

	/**
	 * Set by each checkDocument() run that reaches a supported version; the last values remain
	 * after the context has been exited.
	 */
	protected Context context=null;
	protected Scriptable scope=null;

	public MNSFormatChecker(MNSFormatCache schemaCache)
	{
		this.schemaCache=schemaCache;
		this.xDescFolder=schemaCache.getXsdFolder();
	}

	/**
	 * The cache loads lifespan data right away, and any failure there propagates from the
	 * constructor.
	 */
	public MNSFormatChecker (String xDescFolder) throws Exception
	{
		this.xDescFolder=xDescFolder;

		schemaCache=new MNSFormatCache(xDescFolder);
		schemaCache.loadLifespan();
	}

	public MNSFormatChecker(String xDescFolder, boolean useLovs, boolean useOrder, boolean useLifeSpan)
	{
		this.xDescFolder=xDescFolder;

		// Unlike the single-argument constructor, this one builds the cache without calling
		// loadLifespan().
		schemaCache=new MNSFormatCache(xDescFolder);
	}

	public List<IMNSFormatError> checkDocument(String docstr) throws Exception
	{
		// The text is encoded to CP866 bytes for the byte reader; characters with no CP866 mapping
		// become the replacement byte that String.getBytes uses.
		reader=new MNSDocByteArrayReader(docstr.getBytes("CP866"));
		return checkDocument();
	}

	@Override
	public MNSFormatCache getSchemaCache()
	{
		return schemaCache;
	}

	/**
	 * Определяем версию формата по заголовку файла и запускаем проверку соответствующим проверяльщиком
	 */
	@Override
	public List<IMNSFormatError> checkDocument()
	{
		CaseInsensitiveHashMap<String> header=reader.sniffMainHeader();
		if (header.size()==0)  return MNSFormatError.scalarError("","", "Предположительно, файл пуст",0); //fatal error!
		if (header.get("ИдФайл")==null) return MNSFormatError.scalarError("","", "Файл не начинается с реквизита ИдФайл - предположительно, он не является файлом формата ФНС.",1); //fatal error!

		String verform=header.get("ВерсФорм");
		BasicMNSFileChecker fc=null;

		if (verform==null) return MNSFormatError.scalarError("","", "В заголовке файла отсутствует реквизит ВерсФорм, версию формата определить не удалось.",1); //fatal error!

		String infoType = header.get("ТипИнф");
		if (infoType==null) infoType=""; 

		// Example: ТипИнф "1152…" with ВерсФорм "3.02" goes to Alcohol301FileChecker; with no such
		// prefix, "2.01" goes to MNSFile2xxChecker and "3.01" is rejected as unsupported.
		if (infoType.startsWith("1152"))
		{
			if (verform.equals("3.01") || verform.equals("3.02"))
				fc=new Alcohol301FileChecker(reader, this, verform);
			else
			{
				return MNSFormatError.scalarError("","", "Версия формата (реквизит ВерсФорм) '" + verform +"' для акцизов на алкоголь не поддерживается. В настоящий момент принимается только отчетность по алкоголю версии 3.01",2); //warning error!
			}
		}
		else
			if (verform.equals("2.00") || verform.equals("2.01"))
				fc=new MNSFile2xxChecker(reader, this, verform);
			else if (verform.equals("3.00"))
				fc=new MNSFile300Checker(reader, this, verform);
			else
				return MNSFormatError.scalarError("","", "Версия формата (реквизит ВерсФорм) '" + verform +"' не поддерживается (возможно, версия формата указана с ошибками).", 1); //fatal error!

		// Rhino binds the context to the current thread, so every enter must be matched by
		// Context.exit() on both the failure path and the success path.
		context=Context.enter();
		try
		{
			scope = context.initStandardObjects();
			// регистрируем вспомогательный класс для скриптов условий
			ScriptableObject.defineClass(scope, MNSConditionJSHelper.class);
			log=fc.checkDocument();
		}
		catch (Exception e)
		{
			// Exits before returning so the thread is not left inside the context; the exception
			// message becomes the single error.
			Context.exit();
			e.printStackTrace();
			return MNSFormatError.scalarError("","", "Фатальная ошибка: "+e.getMessage(), 1);
		}
		try 
		{
			if (context!=null) Context.exit();
		}
		catch (Exception e)
		{
			System.err.println("Ошибка выхода из контекста: " + e.getMessage());
		}

		// The digest is taken only when the delegate finished without an exception.
		digest=fc.getFileDigest();
		return log;
	}
	
	public List<IMNSFormatError> checkDocFile(String docfile) throws Exception
	{
		File f = new File(docfile);
		FileInputStream fis = new FileInputStream(f);

		int size = (int)  f.length();

		byte[] bb=new byte[size];

		int pos=0;
		// read() may return fewer bytes than requested, so the loop continues until the buffer is
		// full or the stream ends; if the file shrank, for example to 80 of 100 bytes, the buffer
		// is trimmed to 80.
		while (pos<size)
		{
			int len=fis.read(bb, pos, size-pos);
			if (len<0) break;
			pos+=len;
		}
		if (pos<size) bb=Arrays.copyOf(bb, pos);
		// Close failures are ignored because the bytes have already been read.
		try{fis.close();} catch(Exception e){}
		
		reader = new MNSDocByteArrayReader(bb);
		return checkDocument();
	}

	public List<IMNSFormatError> checkDocFile(byte content[]) throws Exception
	{
		reader = new MNSDocByteArrayReader(content);
		return checkDocument();
	}

	public void updateFormatDescriptions() throws Exception
	{
		 schemaCache.reset();
	}

	public void fetchFormatDescription(String knd, String version)
	{
		//TODO implement method IMNSFormatChecker.fetchFormatDescription(knd, version) !
	}

	@Override
	protected GenericMNSFormChecker getDocChecker()
	{
		return null;
	}

	@Override
	protected CaseInsensitiveHashMap<String> readMainHeader(List log)
	{
		return null;
	}

	public Scriptable getJsScope()
	{
		return scope;
	}

	public Context getJsContext()
	{
		return context;
	}

	public String getxDescFolder()
	{
		return xDescFolder;
	}

	public List<IMNSFormatError> checkDocument(MNSDocByteArrayReader reader)
	{
		this.reader=reader;
		return checkDocument();
	}

}
