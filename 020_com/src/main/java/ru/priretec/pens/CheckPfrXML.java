/*
 * Wraps a native validation library reached through JNI and keeps one shared instance. The first
 * getInstance call loads JPfrLib and initialises the library with the given DLL name, and later
 * calls reuse that instance. check initialises the library against the base directory, validates
 * the current file, fetches the log file name, then calls cancelWork. cancelWork frees the library
 * and, when closeDll is set, also unloads the DLL and drops the shared instance, so the next
 * getInstance builds a fresh one.
 */
package ru.priretec.pens;

import java.io.File;

public class CheckPfrXML {
  /**
   *  Имя проверяемого файла
   */
  private String fileName;

  /**
   *  Имя лог-файла
   */
  private String logFileName;

  /**
   * Базовый каталог для проверки
   */
  private String baseDir;

  /**
   * Закрывать Dll после проверки
   */
  private boolean closeDll;

  private native Object cpsnInitDll(String pathDll);
  private native Object cpsnInitLib(String pathBase);
  private native Object cpsnValidate(String Pathfile);
  private native Object cpsnGetLogFileName(String fileName, int maxLength, boolean ivernNames);
  private native Object cpsnFreeLib();
  private native void cpsnFreeDll();
  private native void initIDs();

  /**
   * Shared by all getInstance callers and reset to null by cancelWork when closeDll is true.
   */
  private static CheckPfrXML instance = null;

  /**
   * When an instance already exists, only fileName is applied, and dllName, baseDir and closeDll
   * take effect only on first creation.
   */
  public static CheckPfrXML getInstance(String dllName, String fileName, String baseDir, boolean closeDll) throws Exception {
    if(instance != null) {
      instance.setFileName(fileName);
      return instance;
    }

    instance = new CheckPfrXML(dllName, fileName, baseDir, closeDll);
    return instance;
  }

  public static CheckPfrXML getInstance(String dllName, String fileName, String baseDir) throws Exception {
    if (instance != null) {
      instance.setFileName(fileName);
      return instance;
    }

    instance = new CheckPfrXML(dllName, fileName, baseDir, false);
    return instance;
  }

  /**
   * Overloads without a file name leave an existing instance's name unchanged, and a new instance
   * starts with an empty name, so setFileName must be called before check or check throws.
   */
  public static CheckPfrXML getInstance(String dllName, String baseDir) throws Exception  {
    if (instance != null)
      return instance;

    instance = new CheckPfrXML(dllName, baseDir, false);
    return instance;
  }

  public static CheckPfrXML getInstance(String dllName, String baseDir, boolean closeDll) throws Exception {
    if (instance != null)
      return instance;

    instance = new CheckPfrXML(dllName, baseDir, closeDll);
    return instance;
  }

  private CheckPfrXML(String dllName, String baseDir, boolean closeDll) throws Exception {
    this(dllName, "", baseDir, closeDll);
  }

  private CheckPfrXML(String dllName, String fileName, String baseDir, boolean closeDll) throws Exception {
    this.fileName = fileName;
    this.baseDir = baseDir;
    this.logFileName = "";
    this.closeDll = closeDll;

    // An empty base directory is rejected before any native library is loaded.
    if(baseDir.length()==0)
      throw new Exception("Ошибка: Не указан базовый каталог для проверки !");

    // The JNI bridge is loaded and initIDs runs before the first other native call.
    System.loadLibrary("JPfrLib");
    initIDs();

    // Native calls return Result subclasses, and a non-zero return value here means initialisation
    // failed, with that code placed in the message.
    Result res = (Result)cpsnInitDll(dllName);
    if(res.getReturnValue() != 0)
      throw new Exception("Ошибка при инициализации библиотеки ПФР ! Номер ошибки "+res.getReturnValue());
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getFileName() { return fileName; }
  public String getLogFileName() { return logFileName; }

  public CheckPFRXMLParam check() throws Exception {
    if(fileName.length()==0)
      throw new Exception("Ошибка: Имя библиотеки DLL не установлено !");

    // Проверка имени проверяемого файла
    if(fileName.length()==0)
      throw new Exception("Ошибка: Имя проверяемого файла не установлено !");

    // The base directory is passed as an absolute path, so a relative baseDir resolves against the
    // working directory.
    Result res = (Result)cpsnInitLib(new File(baseDir).getAbsoluteFile().getPath());
    if(res.getReturnValue() != 0)
      throw new Exception("Ошибка: Инициализации библиотеки проверки не прошла !");

    ResultIntArray resInt = (ResultIntArray)cpsnValidate(fileName);
    // Only the file's short name is passed, with a maximum length of 255, to look up the log
    // produced for it.
    ResultString resStr = (ResultString)cpsnGetLogFileName(new File(fileName).getName(), 255, true);

    // A zero return from the log-name call is treated as failure, and the library is still
    // released through cancelWork before the exception.
    if(resStr.getReturnValue() == 0) {
      cancelWork(resInt);
      throw new Exception("Ошибка: При получении имени ЛОГ-файла, произошла ошибка " + resStr.getReturnValue());
    }

    // The log name is stored before cancelWork because cancelWork builds the returned parameters
    // from this field.
    logFileName = resStr.getValue();
    return cancelWork(resInt);
  }

  public String getLogFile() {
    return logFileName;
  }

  /**
   * Frees the library on every call and builds the result from the validation counts, the current
   * log file name and the checked file's short name.
   */
  public CheckPFRXMLParam cancelWork(ResultIntArray resInt) {
    cpsnFreeLib();
    if(closeDll) {
      cpsnFreeDll();
      instance = null;
    }
    return new CheckPFRXMLParam(resInt.getValue(), logFileName, new File(fileName).getName());
  }
}
