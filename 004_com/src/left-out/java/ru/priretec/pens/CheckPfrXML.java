/*
 * Wraps a native library that validates a file against rules from a base directory and returns the
 * result with a log file name. getInstance creates one shared instance, and its constructor loads
 * JPfrLib and initialises it with the given DLL name. Each check call initialises the checker for
 * the base directory, validates the file, fetches the log name, and then frees the checker in
 * cancelWork. When closeDll is set, cancelWork also frees the DLL and clears the instance, so the
 * next getInstance call loads and initialises it again.
 */
package ru.priretec.pens;

import java.io.File;

public class CheckPfrXML {
	private String baseDir;
	private boolean closeDll;
	private static CheckPfrXML instance = null ;

/**
 * The arguments matter only when no instance exists; otherwise the existing one is returned with
 * its original settings.
 */
public static CheckPfrXML getInstance( String dllFileName, String baseDir, boolean closeDll ) throws Exception
{
	if( instance == null ){ instance = new CheckPfrXML( dllFileName, baseDir, closeDll ); }
	return instance;
}
	
	private CheckPfrXML( String dllFileName, String baseDir, boolean closeDll )
	throws Exception
	{
		this.baseDir = baseDir;
		this.closeDll = closeDll;
		// baseDir must be non-null, since isEmpty on null throws before the library is loaded.
		if( baseDir.isEmpty() )
		throw new Exception( "Ошибка: Не указан базовый каталог для проверки !" );

		System.loadLibrary("JPfrLib"); // Загружаем библиотеку
        
        // Must run after loadLibrary and before any other native call.
        initIDs(); // Требуемая процедура
        
		Result res = ( Result )cpsnInitDll( dllFileName ); // Передаем в dll имя dll-файла   
		if( res.getReturnValue() != 0 ) throw new Exception( "Ошибка при инициализации библиотеки ПФР ! Номер ошибки " + res.getReturnValue() );
	}
	
	public CheckPFRXMLParam check( String fileName )
	throws Exception
	{
		if( fileName.length() == 0 )
		throw new Exception( "Ошибка: Имя проверяемого файла не установлено !" );
			
			// Turns a relative base directory into an absolute path against the working directory
			// before passing it to the native side.
			File f = new File( baseDir );File ff = f.getAbsoluteFile();
			
			Result res = ( Result )cpsnInitLib( ff.getPath() );
			if( res.getReturnValue() != 0 )
			throw new Exception( "Ошибка: Инициализации библиотеки проверки не прошла !" );
			ResultIntArray resInt = (ResultIntArray) cpsnValidate( fileName );
			// Asks for the full log path of at most 255 characters, keyed by the bare file name.
			ResultString resStr = (ResultString) cpsnGetLogFileName( new File( fileName ).getName(), 255, true );
			if(resStr.getReturnValue() == 0)
			{
				cancelWork( resInt, fileName, null );
				throw new Exception( "Ошибка: При получении имени ЛОГ-файла, произошла ошибка " + resStr.getReturnValue() );
			}
			return cancelWork( resInt, fileName, resStr.getValue() );
	}

	/**
	 * Frees the checker's protocols on every path, including the error path in check, so resources
	 * are released even when no log name is returned.
	 */
	public CheckPFRXMLParam cancelWork( ResultIntArray resInt, String fileName, String logFileName )
	{
		cpsnFreeLib(); // Освобождение  созданных протоколов
		if( closeDll ) { cpsnFreeDll(); instance = null; } // освобождаем DLL, если нужно
		// Only the file's name, without its directory, goes into the result.
		return new CheckPFRXMLParam(  resInt.getValue(), logFileName, ( new File( fileName ) ).getName() );
	}
	
	private native Object cpsnInitDll( String dllFileName );
	private native Object cpsnInitLib( String baseDir );
	private native Object cpsnValidate( String fileName );
	private native Object cpsnGetLogFileName( String fileName, int maxLength, boolean fullPath );
	private native Object cpsnFreeLib();
	private native void cpsnFreeDll();
	private native void initIDs();
    
}
