/*
 * Reads pack attributes from an XML file: PensXMLReader fills a map from element names to text,
 * and every getter looks its value up in that map by name. parse() replaces the map, then sets
 * isPack by comparing ТипДокумента with the configured document type and copies that type into
 * typeSved. Getters return null for names the file lacked, and before the first parse the map is
 * empty.
 */
package ru.priretec.pens.parser;

import com.priretec.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PensFileParserXML implements IPensFileParser {

  private File file;
  private boolean isPack;
  private String typeSved;
  private boolean isParse = true;

  /**
   * Тип документа пакета по умолчанию
   */
  public static final String TYPE_VEDUPL = "ВЕДОМОСТЬ_УПЛАТЫ";
  /**
   * Тип документа пакета для сводной ведомости
   */
  public static final String TYPE_SZV3SVOD = "СВОДНАЯ_ВЕДОМОСТЬ";

  /**
   * Type that isPack accepts, compared ignoring case; setSZV3SVODParser switches it to the summary
   * statement and must be called before parse to take effect.
   */
  private String attrSvedType = TYPE_VEDUPL;

  private Map propertyFile = new HashMap();

  public PensFileParserXML(File file) {
    this.file = file;
  }

  public void setSZV3SVODParser(){
    attrSvedType = TYPE_SZV3SVOD;
  }

  public PensFileParserXML() {
  }

  public void setFile(File file) {
    this.file = file;
  }

  public boolean parse() throws Exception {
    typeSved="";
    // The map is replaced even when reading fails, so values from an earlier file do not survive.
    isParse = readXML();
    if (!isParse) {
      isPack = false;
      return false;
    }
    isPack = isPackFile();
    typeSved = getTypeSvedFile();
    return isParse;
  }

  public String getPeriod() {
    // РасчетныйПериод is used when present; otherwise ОтчетныйПериод, or null if the file has
    // neither.
    String result = (String)propertyFile.get("РасчетныйПериод");
    if (result == null) {
      result = (String)propertyFile.get("ОтчетныйПериод");
    }
    return result;
  }

  protected boolean readXML() throws Exception {
    PensXMLReader reader = new PensXMLReader();
    boolean ok = reader.runParse(file);
    this.propertyFile = reader.getPropertyFile();
    return ok;
  }

  private String getTypeSvedFile() throws IOException {
    return (String)propertyFile.get("ТипДокумента");
  }

  private boolean isPackFile() throws IOException {
    String buff = (String)propertyFile.get("ТипДокумента");
    return buff != null && buff.equalsIgnoreCase(attrSvedType);
  }

  public boolean isParse() {
    return isParse;
  }

  /**
   * type 0 - дополнить номер нулями слева до 6 знаков, иначе без ведущих нулей
   */
  public String getRegNumber6(int type) {
    String regNumber = (String)propertyFile.get("РегистрационныйНомер");

    // No dash, or a part after it made only of zeros, gives null. For 075-012-003456, type 0
    // yields 003456 and any other type yields 3456.
    int index = regNumber.lastIndexOf("-");
    if (index < 0)
      return null;

    String regNum = regNumber.substring(index + 1);
    String sym;
    for (int i = 0; i < regNum.length(); i++) {
      sym = regNum.substring(i, i + 1);
      if (sym.equals("0"))
        continue;
      if (type == 0)
        return StringTools.padLeft(regNum.substring(i),6, '0');
      return regNum.substring(i);
    }
    return null;
  }

  public String getRegNumber6(boolean del0) {
    // del0 is ignored: this form always pads to six digits, while the two-argument form below
    // always drops the zeros.
    return getRegNumber6(0);
  }

  public String getRegNumber6(boolean del0, boolean sozv3) {
    return getRegNumber6(1);
  }

  public String getRegNumber() {
    return (String)propertyFile.get("РегистрационныйНомер");
  }

  public String getName() {
    return (String)propertyFile.get("НаименованиеОрганизации");
  }

  public boolean isPack() {
    return isPack;
  }

  public String getTypeSved() {
    return typeSved;
  }

  public String getNumberPack() {
    return (String)propertyFile.get("Основной");
  }

  public String getTypeSZV() {
    return (String)propertyFile.get("ТипСведений");
  }

  public String getKodRegion2(){
    String buff = (String)propertyFile.get("РегистрационныйНомер");
    // Takes the first three characters, drops leading zeros and pads to two, so 075 gives 75 and
    // 007 gives 07; getKodRain2 does the same with characters 4 to 6, giving 12 for
    // 075-012-003456.
    buff = buff.substring(0,3);
    buff = deleteFirstZero(buff);
    return StringTools.padLeft(buff ,2,'0');
  }

  public String getKodRain2(){
    String buff = (String)propertyFile.get("РегистрационныйНомер");
    buff = buff.substring(4,7);
    buff = deleteFirstZero(buff);
    return StringTools.padLeft(buff ,2,'0');
  }

  public String getFileNameTag(){
    return (String)propertyFile.get("ИмяФайла");
  }

  public String getDocCount(){
    return (String)propertyFile.get("Количество");
  }

  public String deleteFirstZero(String value) {
    String buff = value;
    // A value made only of zeros becomes empty.
    while (buff.length() > 0 && buff.substring(0, 1).equals("0"))
      buff = buff.substring(1);
    return buff;
  }


}
