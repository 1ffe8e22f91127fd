/*
 * Validates an XML document, read from a file or a byte array, against an XSD schema that xsdCache
 * looks up by schemaFileName. The SAX reader feeds a schema ValidatorHandler, which passes both
 * content events and validation errors back to this object. While elements open and close, the
 * code keeps a stack of local tag names and collects element text, then hands selected tags to the
 * script checker and to the processStartElement/processEndElement hooks. Callers must set
 * schemaFileName, xsdCache and errorLogger before parse. Parse closes the input stream and drops
 * it, so a second call only logs a missing-data error.
 */
package com.priretec.mns.xmlchecker;

import com.priretec.mns.formatchecker.GenericMNSFormChecker;
import com.priretec.mns.formatchecker.MNSFormatCache;
import com.priretec.mns.formatchecker.intf.IMNSDocSchema;
import com.priretec.mns.formatchecker.util.MNSPeriodHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.ValidatorHandler;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.Locator2;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Класс XML файла 
 *
 */
public class MNSXMLFile extends DefaultHandler {
	
	//XSD-схема файла
	protected Schema schema=null;
	//Имя файла XSD-схемы
	protected String schemaFileName=null;
	
	/**
	 * Per-instance parser, while defaultSAXParser below is created once in the static initializer
	 * and shared by all instances; it stays null if creation failed.
	 */
	protected SAXParser saxParser=null;
	protected static SAXParser defaultSAXParser=null;
	
	/**
	 * Set in parse from xsdCache; null means no script checks run.
	 */
	protected MNSXMLScriptChecker scriptChecker=null;
	
	/**
	 * Supplied by the parser; the string forms of warning/error/fatalError take their position
	 * from it, and the root encoding check casts it to Locator2.
	 */
	protected Locator docLocator=null;
	protected String filename=null;
	protected InputStream is=null;
	protected String currentTag="";
	/**
	 * Reset to null on every closing tag.
	 */
	protected String currentElementType="";

	/**
	 * Stack of local names from the root to the current element; it is recreated at each parse and
	 * is null before the first one.
	 */
	protected List<String> tagChain;
	
	//Место предыдущей ошибки
	protected int prevErrorCol=-1,prevErrorRow=-1;
	
	//Содержимое атрибута или элемента
	protected StringBuilder valueBuilder=new StringBuilder();
	
	//Хендлер для валидатора
	protected ValidatorHandler vh=null;
	
	//Число повторных ошибок в той же позиции (более 100 считается критичным)
	protected int errorCount=0;
	
	// Логгер, куда выводятся все ошибки
	protected MNSXMLCheckerLoggerIntf errorLogger=null;

	//XSD-схемы декларации
	protected XSDSchemaCache xsdCache=null;
	
	//Флаг выведения статистики работы
	public static boolean showStatsMode=false;
   

    //Используемые пространства имён
    protected Map<String,String> namespaces=new HashMap<String,String>();
    
    //Версия формата XML
    protected String version="";
    
    //Кеш XSD-схем отчетности
    protected MNSFormatCache mnsFormatCache=null;
    
    //Множество важных в отношении реквизитов тэгов
    protected Set<String> importantRequisites;
    
    
    /**Создание файла из XML-файла с указанным именем*/
    public MNSXMLFile(String  filename, MNSFormatCache mnsFormatCache) {
    	File f=new File(filename);
    	// Only the short file name is kept; if opening fails the exception is swallowed and is
    	// stays null, which parse reports as missing data.
    	this.filename=f.getName();
    	importantRequisites=new HashSet<String>();
    	this.mnsFormatCache=mnsFormatCache;
    	try {
    		is = new FileInputStream(f);
    	}catch(Exception ex) {
    	}
    }
    
    /**Создание файла из определённого набора байт. */
    public MNSXMLFile(byte[] content,  MNSFormatCache mnsFormatCache) {
    	// filename stays null for byte content.
    	importantRequisites=new HashSet<String>(); 
       	this.mnsFormatCache=mnsFormatCache;
    	is = new ByteArrayInputStream(content);
    }
   
    
    static {
        SAXParserFactory spf=SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        disableExternalEntities(spf);
        try {
            // A failure is only printed, leaving defaultSAXParser null so that parse builds its
            // own parser.
            defaultSAXParser=spf.newSAXParser();
        } catch (Exception ex) {
            System.err.println("Не удалось создать SAX-парсер: "+ex.getMessage());
        }
    }

    /**Отключает загрузку внешних сущностей и DTD, если парсер это поддерживает*/
    private static void disableExternalEntities(SAXParserFactory spf) {
        try {
            // All three features sit in one try, so if one is unsupported the ones after it are
            // skipped.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (Exception ex) {
        }
    }

	protected String getParentTag() {
		// Returns the entry before the top of the stack, e.g. [Файл, Документ, СвНП] gives
		// "Документ"; with zero or one entries it returns "".
		int n=tagChain.size();
		if(n>1)
			return tagChain.get((n-1)-1);
		return "";
	}

	/**Безопасное получение атрибута (если нет - возвращает пустую строку)*/
	public static String getAttrValueSafe(Attributes attrs,String key) {
		// A missing attribute and any exception (for example null attrs) both give "".
		try {
			String res =attrs.getValue(key);
			if(res==null)
				res="";
			return res;
		}catch(Exception ex) {
			return "";
		}
	}

	/**Безопасное получение целочисленного атрибута (если нет - возвращает 0)*/
	public static int getAttrIntValueSafe(Attributes attrs,String key) {
		try {
			String res =attrs.getValue(key);
			if(res==null)
				return 0;
			// A non-numeric value such as "12a" also yields 0, so it can't be told apart from a
			// real 0.
			return Integer.parseInt(res);
		}catch(Exception ex) {
			return 0;
		}
	}

	/**Безопасное получение целочисленного атрибута (если нет - возвращает defaultValue)*/
	public static int getAttrIntValueSafe(Attributes attrs,String key,int defaultValue) {
		try {
			String res =attrs.getValue(key);
			if(res==null)
				return defaultValue;
			// Missing or unparsable values both give defaultValue.
			return Integer.parseInt(res);
		}catch(Exception ex) {
			return defaultValue;
		}
	}



	public void startElement(String namespaceURI, String sName, // simple name
	             String qName, // qualified name
	             Attributes attrs) 
	throws SAXException 
	{
		
		currentTag=sName;
		// The script checker sees the chain before the opening tag is pushed, so it ends at the
		// parent.
		if(scriptChecker!=null && scriptChecker.getImportantTags().contains(sName)) {
			scriptChecker.onOpenTag(sName, tagChain, attrs);
		}
			
			tagChain.add(sName);
			// Clearing on every start and end means a leaf element's value is its whole text,
			// while mixed content keeps only the text after the last child.
			valueBuilder.setLength(0);

			if(importantRequisites.contains(sName)) {
				processStartElement(sName, attrs);
			}
			
			// A chain of size one means the root element was just opened.
			if (tagChain.size()<=1) {//Обработка корневого тэга
				
				  String enc = ((Locator2)docLocator).getEncoding();
				  // A wrong encoding is logged as fatal at row 1, column 1 but not thrown, so
				  // parsing goes on.
				  if(!enc.equalsIgnoreCase("windows-1251")) {
					  errorLogger.logFatalError(1, 1, "Обнаружена кодировка "+enc+", для XML-документов допускается согласно формату только windows-1251!");
				  }
				
			}
			
	}
	
    @Override
    public void startPrefixMapping  (String prefix,String uri) throws SAXException {
        // A prefix declared again later overwrites the earlier URI; entries are never removed when
        // their scope ends.
        namespaces.put(prefix, uri);
    }

	
	/**Функция вызывается после анализа открывающего тэга ИМПОРТАНТНОГО РЕКВИЗИТА файла, после обновления стека тэгов*/
	protected void processStartElement(String sName, Attributes attrs) {
 	}

	/**Обработка закрывающего тэга XML-документа*/
	public void endElement(String namespaceURI, String sName, // simple name
						 String qName) throws SAXException 
	{
		// The parent is read before the pop, so it is the parent of the element being closed.
		String parent=getParentTag();
		String s=valueBuilder.toString();
		valueBuilder.setLength(0);
		currentElementType=null;
		// After the pop, onCloseTag and processEndElement get a chain that ends at the parent.
		if(tagChain.size()>0)
			tagChain.remove(tagChain.size()-1);
		
		if(scriptChecker!=null && scriptChecker.getImportantTags().contains(sName)) {
			scriptChecker.onCloseTag(sName, tagChain, s);
		}

		if(importantRequisites.contains(sName)) {
			processEndElement(parent, sName, s);
		}
		
	}
	
	/**Функция вызывается после анализа закрывающего тэга ИМПОРТАНТНОГО РЕКВИЗИТА файла, после обновления стека тэгов*/
	protected void processEndElement(String parent, String sName, String value) {
	}

	public void characters(char buf[], int offset, int len)
			throws SAXException {
		// The parser may deliver one text node in several chunks, so they are appended.
		valueBuilder.append(buf, offset, len);
	}

	@Override
    public void warning(SAXParseException e) {
		// Validator warnings are logged with their own position and never stop parsing.
		int col=e.getColumnNumber();
		int row=e.getLineNumber();
		errorLogger.logWarning(row, col, e.getLocalizedMessage());
    }
	
	/**Вывод сообщения в журнал ошибок*/
	public void warning(String msg) {
		int col=docLocator.getColumnNumber();
		int row=docLocator.getLineNumber();
		errorLogger.logWarning(row, col, msg);
	}

    public void error(SAXParseException e) 
    	throws SAXParseException {
		int col=e.getColumnNumber();
		int row=e.getLineNumber();
		
		// Only repeats at the same position as the previous error count. For example, two errors
		// in a row at 5:10 log the second at 0:0 and raise errorCount to 1. The count never
		// resets, so the 101st repeat throws.
		if(col==prevErrorCol && row==prevErrorRow){
			//Повторная ошибка в той же позиции выводится без координат
			errorLogger.logError(0,0, e.getLocalizedMessage());
			errorCount++;
		}else{
			errorLogger.logError(row,col, e.getLocalizedMessage());
		} 
		if(errorCount>100) { //Более 100 ошибок - проверка прекращается
			// Throwing here ends reader.parse, and parse catches and logs the exception as a
			// system error.
			throw new SAXParseException("Слишком много ошибок! Проверка прекращена.", null);
		}
		
		// Updated after the limit check, so the next call compares against this error.
		prevErrorCol=col;
		prevErrorRow=row;
		
    }
    
	/**Вывод ошибки в журнал ошибок*/
    public void error(String msg) throws Exception  {
		// Shares the position and counter state with the SAX variant but never throws because of
		// the limit.
		int col=docLocator.getColumnNumber();
		int row=docLocator.getLineNumber();
		if(col==prevErrorCol && row==prevErrorRow){
			//Повторная ошибка в той же позиции выводится без координат
			errorLogger.logError(0,0, msg);
			errorCount++;
		}else{
			errorLogger.logError(row,col, msg);
		} 
		prevErrorCol=col;
		prevErrorRow=row;
    }

    public void fatalError  (SAXParseException e)
    throws SAXParseException {
		int col=e.getColumnNumber();
		int row=e.getLineNumber();
		errorLogger.logFatalError(row, col, e.getLocalizedMessage());
		// Rethrowing stops the parse after the error is logged.
		throw e;
    }

    /**Вывод фатальной ошибки в журнал ошибок*/
    public void fatalError  (String msg) throws Exception {
		int col=docLocator.getColumnNumber();
		int row=docLocator.getLineNumber();
		errorLogger.logFatalError(row, col, msg);
		// Logs at the current locator position, then throws a plain Exception that the caller must
		// handle.
		throw new Exception(msg);
    }


	public void setDocumentLocator(Locator loc) {
		docLocator = loc;
	}
	
	/**Возвращает SAX-парсер для каждого файла*/
	public SAXParser getSAXParser(Schema schema) {
	        SAXParserFactory spf=SAXParserFactory.newInstance();
	        spf.setNamespaceAware(true);
	        disableExternalEntities(spf);
          
	        // Each call builds a new parser that validates through the factory schema; it is
	        // stored in saxParser and null comes back on failure.
	        spf.setSchema(schema);
	        try {
				saxParser = spf.newSAXParser();
			} catch (Exception ex) {
				ex.printStackTrace();return null;
			}
		return saxParser;
	}
	
	
	
	public boolean  checkDocPeriod(MNSXML40DocHeader dh ) {
		try {
			//Получаем данные по формату
			IMNSDocSchema mnsDocSchema = mnsFormatCache.getSchema(dh.getKND(), version);  
			if (mnsDocSchema==null) { 
				// fatalError logs and throws, so the return after it is not reached; the catch
				// below logs the message again at 0,0 and returns false.
				fatalError("Не удалось найти в справочнике период действия формата КНД "+dh.getKND()+" версии "+version);
				return false;
			}
			
			SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yyyy");

			int perYear = 0;
			try{ 
				// A non-integer year becomes a RuntimeException with a readable message, caught
				// below.
				perYear=Integer.parseInt(dh.periodYear);
			}catch(Exception ex) { throw new RuntimeException("Ошибка в году отчетного периода ["+dh.periodYear+"] (должен быть целым числом)");}
			
			String code=dh.periodCodeFormatXML;
			// An empty or null code is treated as "34".
			if(code==null || code.length()==0) 
				code="34";
			
			// Code "50" skips only the validity-period check; the allowed-code check below still
			// runs.
			if(!code.equals("50")) //для кода 50 период действия формата не проверяется
				GenericMNSFormChecker.checkFormatPeriodCommon(
						MNSPeriodHelper.getPeriodStart(dh.getPeriodNum(),  dh.getPeriodType(), perYear),
						MNSPeriodHelper.getPeriodEnd(dh.getPeriodNum(),  dh.getPeriodType(), perYear), 
						
						mnsDocSchema, mnsFormatCache);

			if (!mnsDocSchema.isPeriodAllowed(code)) {
				String s="";
				Set<String> pers = mnsDocSchema.getAllowedPeriods(); 
				Iterator<String> it=pers.iterator();
				// Joins the allowed codes with commas in set iteration order, e.g. {21,31} gives
				// "21,31".
				while(it.hasNext()) 
					s=s+it.next()+(it.hasNext()?",":"");
				throw new Exception ("Код периода ["+dh.periodCodeFormatXML+"] не является допустимым для данной формы отчетности. Допустимые коды: "+s);
			}
			
			return true;
		}catch(Exception e) {
			try {
				errorLogger.logFatalError(0, 0, e.getMessage());
			}catch(Exception ex) {
				System.err.println("Не удалось вывести текст ошибки "+e.getMessage()+": "+ex.getMessage());
			}
			return false;
		}
	}
	
	
    /**
     * synchronized only serializes parse calls on the same instance.
     */
    public synchronized void parse() {
    	long time1=System.currentTimeMillis();
    	// A fresh stack for each parse, so depth starts at zero.
    	tagChain= new ArrayList<String>();
    	
        InputSource isrc=null;
        try {
        	// Both the name and the loaded schema must exist before any reading starts.
        	if(schemaFileName==null || schemaFileName.isEmpty()) { 
        		throw new Exception ("Не удалось определить XSD-схему для проверки данного файла. Возможно, имя файла и содержимое корневых тэгов не позволяют определить его тип, либо период отчетности не входит в диапазоны действия доступных версий XML-форматов.");
        	}
    			
        	//Получение XSD-схемы
        	schema = xsdCache.getSchema(schemaFileName);
			if(schema==null) {
				throw new Exception ("Не удалось загрузить XSD-схему. Возможно, имя файла и содержимое корневых тэгов не позволяют определить его тип.");
			}
        	

        	saxParser=defaultSAXParser;
        	if(saxParser==null) {
		        SAXParserFactory spf=SAXParserFactory.newInstance();
		        spf.setNamespaceAware(true);
		        disableExternalEntities(spf);
		        saxParser=spf.newSAXParser();
        	}
        	
        	
        	
        	//Получение скрипт-чекера
			scriptChecker=xsdCache.getScriptChecker(schemaFileName);
			if(is==null) { 
				throw new Exception ("Не обнаружен файл с данными!");
			}
			
        	// Events flow reader → vh → this; validation errors come to this object, while the
        	// reader's own errors go to MNSXMLErrorHandler.
        	vh=schema.newValidatorHandler();
			vh.setErrorHandler(this);
			vh.setContentHandler(this);
			
			XMLReader reader=saxParser.getXMLReader();
			reader.setContentHandler(vh);
			MNSXMLErrorHandler eh=new MNSXMLErrorHandler();
			reader.setErrorHandler(eh);
			
			isrc=new InputSource(is);
			// The checker is wired up and started before reading, and onFinishChecking runs only
			// if parsing completes without an exception.
			if(scriptChecker!=null) {
				scriptChecker.setLogger(errorLogger);
				scriptChecker.setXmlFile(this);
				scriptChecker.enterContext();
				scriptChecker.onStartChecking();
			}
			reader.parse(isrc);
			if(scriptChecker!=null) {
				scriptChecker.onFinishChecking();
			}
		} catch (Exception  ex) {
			// Every failure is logged here rather than rethrown, so callers learn of problems only
			// through the logger.
			errorLogger.logSystemError("Фатальная ошибка разбора XML-файла :"+ex.getMessage());
		}
		
		// exitContext runs whether parsing succeeded or not.
		if(scriptChecker!=null) {
			scriptChecker.exitContext();
		}
        try {
        	if(is!=null)
        		is.close();
        }catch(Exception ex) {
        }
        // Dropping the stream means a later parse on this instance fails with "Не обнаружен файл с
        // данными!".
        isrc=null;is=null;

    	// The elapsed time includes schema loading and parser setup, not just reading.
    	long time2=System.currentTimeMillis();
		if(showStatsMode)
			System.out.println("[PERFORMANCE]Отработка валидирующего парсера: "+(time2-time1)+"мс");
    }



	/**Схема, по которой проверяется XML-документ*/
	public Schema getSchema() {
		return schema;
	}



	/**Схема, по которой проверяется XML-документ*/
	public void setSchema(Schema schema) {
		this.schema = schema;
	}



	
	/**
	 * Возвращает имя файла XSD-схемы
	 */
	public String getSchemaFileName() {
		return schemaFileName;
	}



	/**Устанавливает имя файла XSD-схемы*/
	public void setSchemaFileName(String schemaFileName) {
		this.schemaFileName = schemaFileName;
	}

	/**
	 * Объект, отвечающий за локацию XML-документа при проверке
	 */
	public Locator getDocLocator() {
		return docLocator;
	}

	/**Возвращает логгер, куда выводятся все ошибки*/
	public MNSXMLCheckerLoggerIntf getErrorLogger() {
		return errorLogger;
	}

	/**Устанавливает логгер, куда выводятся все ошибки*/
	public void setErrorLogger(MNSXMLCheckerLoggerIntf errorLogger) {
		this.errorLogger = errorLogger;
	}

	/**Возвращает кеш XSD-схем*/
	public XSDSchemaCache getXsdCache() {
		return xsdCache;
	}

	/**Устанавливает кеш XSD-схем*/
	public void setXsdCache(XSDSchemaCache xsdCache) {
		this.xsdCache = xsdCache;
	}

	/**Возвращает текущую цепочку тэгов при парсинге XML-файла*/
	public List<String> getTagChain() {
		// Returns the live list that parse mutates, not a copy.
		return tagChain;
	}

	public Map<String, String> getNamespaces() {
		return namespaces;
	}

	/**Возвращает кеш форматов отчетности*/
	public MNSFormatCache getMnsFormatCache() {
		return mnsFormatCache;
	}
	
	/**Устанавливает  кеш форматов отчетности*/
	public void setMnsFormatCache(MNSFormatCache mnsFormatCache) {
		this.mnsFormatCache = mnsFormatCache;
	}
	
}
