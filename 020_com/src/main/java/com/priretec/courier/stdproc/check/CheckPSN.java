/*
 * Validates each attachment of a document by running an external checker program on a copy of it,
 * then turning the exit code and log files into a failure message. For every attachment checkDoc
 * first clears old logs from the pathCmd folder. It then copies the data file there under its
 * FileName and runs cmd through runCmd. The exit code and the viewForWarning setting decide
 * whether the check fails. The message text comes from the per-file log via LogParser or, when
 * that log is absent, from LOG.LOG via LogErrorParser. errMessage and viewErr are reset for each
 * attachment and stay set after the call, so a subclass can read them through getErrMessage and
 * isViewErr. init must run first, since it builds the exit-code table and reads the settings.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.CFile;
import com.priretec.util.Executor;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

import ru.priretec.bk.io.FileFilterLog;
import ru.priretec.bk.parser.log.LogErrorParser;
import ru.priretec.bk.parser.log.LogParser;

// Класс проверки приложения PSN
public class CheckPSN extends AbstractCheckProc
{
	/**
	 * Fallback log read when the program leaves no per-file log for the attachment.
	 */
	private static final String ATTR_LOG_FILE_CHECK_PSN_ERR = "LOG.LOG";
	
	//параметры 
	private String				pathCmd;
	private String				cmd;
	private String				cmdParam;
	
	//		формирование сообщения об ошибках
	private StringBuffer	errMessage;
	private boolean				viewForWarning;
	private boolean				debug;
    /**
     * Name of the per-file log for the current attachment, derived from its file name by
     * getFileNameLog.
     */
    private String				logFileCheckPSN;
    
    // признак вывода ошибок
    private boolean				viewErr;
    
    // массив ошибок
    private Map errors;
	
	public CheckPSN()
	{
		super( "Проверка информации с помощью CheckPSN.EXE" );
	}
    
    public CheckPSN( String value)
    {
        super(value);
    }

	
	public void init( Element xnode )
	{
		super.init( xnode );
		 
		errors = new HashMap();
		 
		// DOM getAttribute returns an empty string for a missing attribute, so an absent flag
		// reads as false.
		viewForWarning = xnode.getAttribute( "viewForWarning" ).equalsIgnoreCase( "true" );
		debug = xnode.getAttribute( "debug" ).equalsIgnoreCase( "true" );
		 
		pathCmd = xnode.getAttribute( "pathCmd" );
		cmd = xnode.getAttribute( "cmd" );
		 
		cmdParam = xnode.getAttribute( "cmdParam" );
		if ( cmdParam == null ) cmdParam = "";
		 
		setErors();
	}
	
    // Коды состояния ошибок программы CheckPSN.EXE
	protected void setErors()
	{
		// Exit codes of the external program mapped to messages; any code not listed, including
		// runCmd's -111111, makes getError return null.
		errors.put( new Integer( 0 ), new String( "Ошибок и предупреждений нет" ) );
		errors.put( new Integer( 1 ), new String( "Ошибок нет. Есть предупреждения" ) );
		errors.put( new Integer( 9 ), new String( "Обнаружены ошибки" ) );
		errors.put( new Integer( 10 ), new String( "Ошибка открытия проверяемого файла" ) );
		errors.put( new Integer( 11 ), new String( "Ошибка чтения из проверяемого файла" ) );
		errors.put( new Integer( 12 ), new String( "Слишком длинная строка в проверяемом файле (более 1024 символов)" ) );
		errors.put( new Integer( 13 ), new String( "Неизвестная версия формата или версия формата, " +
				"не поддерживаемая в данной версии программы" ) );
		errors.put( new Integer( 14 ), new String( "Проверяемый файл нулевой длины" ) );
		errors.put( new Integer( 100 ), new String( "Ошибка параметра. Недействительный путь" ) );
		errors.put( new Integer( 101 ), new String( "Ошибка параметра. Не найден проверяемый файл" ) );
		errors.put( new Integer( 102 ), new String( "Ошибка в имени проверяемого файла. " +
				"Имя файла не соответствует \"Правилам подготовки...\"" ) );
		errors.put( new Integer( 200 ), new String( "Проверка прервана пользователем" ) );
		errors.put( new Integer( 255 ), new String( "Программа запущена с дискеты" ) );
	}
	
	// Получить сформированное сообщение об ошибках
	protected String getErrMessage()
	{
		return errMessage.toString();
	}
	
	protected boolean isViewErr()
	{
		return viewErr;
	}
	
	
	protected String getError( int err )
	{
        // The int is boxed because the map keys are Integer objects, which match by value.
        return getError( new Integer( err ) );
	}
    
	protected String getError( Integer err )
	{
        return (String)errors.get( err );
	}
	
	public void checkDoc( DocContent dc ) throws ECheckFailed
	{
        int err = -1;
        
        // задаем параметры
        File logErr = new File( pathCmd, ATTR_LOG_FILE_CHECK_PSN_ERR );
        // One array is reused for every attachment, and all four slots are overwritten before each
        // run.
        String[] paramCmd = new String[4];
        
        LogErrorParser logErorrParser = new LogErrorParser( logErr );
        // цикл по вложенным файлам
        Iterator iter = dc.getAttaches().iterator();
        while ( iter.hasNext() )
        {
            DocAttach da = (DocAttach)iter.next();
            
            File from = da.getDataFile();
            
            String attachFile = (String)da.getParams().get( AttachParam.getParam( "FileName" ) );
            // A name with directory parts, or "." or "..", is rejected before being joined with
            // pathCmd, so the copy and its log are placed directly in that folder.
            if ( !isPlainFileName( attachFile ) )
            	fail( dc, "Недопустимое имя файла " + attachFile );
            File to = new File( pathCmd, attachFile );
            
            logFileCheckPSN = getFileNameLog( attachFile );
            if ( !isPlainFileName( logFileCheckPSN ) )
            	fail( dc, "Недопустимое имя файла " + logFileCheckPSN );
            File log = new File( pathCmd, logFileCheckPSN );
            
            viewErr = false;
    		errMessage = new StringBuffer();
            
    		// перед запуском CheckPSN.exe удаляем все предыдущие log файлы
            deleteAllLog( new File( pathCmd ) );
    		// и файл с недопустимым именем
            new File( pathCmd, "!!!!!!!!.!!!" ).delete();
    		// удаляем конкретный файл log
    		if ( log.exists() && !log.delete() )
    			fail( dc, "Ошибка удаления файла " + log.getPath() );
    		
            try
            {
                CFile.copyFile( from, to );
            }
            catch ( java.io.IOException ex )
            {
               	fail( dc, "Ошибка при копировании файла " + from.getPath() + " в " + to.getPath() + " !\n" + 
               			"Ошибка:" + ex.getMessage() );
            }
            
            // Запускаем файл CheckPSN.exe
            paramCmd[0] = cmd;
            paramCmd[1] = pathCmd;
            paramCmd[2] = to.getPath();
            paramCmd[3] = cmdParam;
            
            // runCmd returns -111111 when the launch throws.
            err = runCmd( paramCmd );
            if ( err == -111111 )
            { viewErr = true; }
            
            // Формирование сообщения об ошибках
            // если разрешено выводить сообщения с предупреждением
            if ( viewForWarning && err >= 1 )
            { viewErr = true; }
            
            // если НЕ разрешено выводить сообщения с предупреждением
            if ( !viewForWarning && err > 1 )
            { viewErr = true; }
            
            // The per-file log is preferred; LOG.LOG is consulted only when no per-file log was
            // written.
            if ( !log.exists() )
            { 
        	    if ( !logErr.exists() )
        		    errMessage.append( " файл " ).append( logErr.getPath() ).append( " не найден !" );
        	    else
        	    {
        		    // Read errors are swallowed here; isParse alone decides whether any log text
        		    // is added.
        		    try { logErorrParser.parse(); } catch ( IOException ex ) {};
        		    if ( logErorrParser.isParse() )
        		    	errMessage.append( "\n" ).append( logErorrParser.getError() );
        	    }
            }
            else
            {
        	    errMessage.append( " Файл " ).append( to.getName() );
        	    errMessage.append( " -  " ).append( getError( err ) ).append( ". " );
       	        
                LogParser logParser = new LogParser( log, debug );
        	    try { logParser.parse(); } catch ( IOException ex ) {};
        	    if ( logParser.isParse() )
        	    	errMessage.append( "\n" ).append( logParser.getBody() );
            }
            
            // The copy is removed before a possible failure, so each attachment leaves only its
            // logs behind in the folder.
            to.delete();
    		if ( viewErr ) fail( dc, errMessage.toString() );
    		if ( debug ) System.out.println( "errMessage:  " + errMessage.toString() );
        }
	}
	
	// имя файла без каталогов
	private static boolean isPlainFileName( String name )
	{
		// Example: "a/b.xml" gives getName "b.xml", which differs from the input, so it is
		// rejected.
		return name != null && name.length() > 0 && !name.equals( "." ) && !name.equals( ".." )
				&& new File( name ).getName().equals( name );
	}
	
	protected String getFileNameLog( String attachFile )
	{
		String retValue = "";
		int i;
		
		// Example: "abcde12.xml" has its first dot at index 7, giving "12" + "xml" + ".log" =
		// "12xml.log"; a name with no dot uses 00000.log.
		if ( ( i = attachFile.indexOf(".") ) >= 0 )
			retValue = attachFile.substring( i-2, i ) + attachFile.substring( i+1 ) + ".log";
		else
            // нет точки в имени файла
			retValue = "00000.log";
		
		return retValue;
	}
		
    // удаляем все log файлы
    protected void deleteAllLog( File path )
    {
        // Every file in the folder that the FileFilterLog accepts is deleted; failed deletions are
        // ignored.
        FileFilter fileFilter = new FileFilterLog( "log" );
        
        // цикл по файлам в папке
        File[] listFiles = path.listFiles( fileFilter );
        for( int i = 0; i < listFiles.length ; i++ )
        {
        	listFiles[i].delete();
        }
    }
	
	// Запуск задачи и возврат результирующего кода
	protected int runCmd( String[] cmdExec )
	{
		Executor exe = new Executor( System.out, System.err );
		// -111111 remains when exec throws; otherwise the value exec returned is passed back
		// unchanged.
		int err = -111111;
        try
        {
			err = exe.exec( cmdExec );
		}
        catch ( Exception ex ) {}
		
		return err;
	}
}
