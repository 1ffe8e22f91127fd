/*
 * Reads a pension XML file through PensXMLReader, which yields a map of named properties; every
 * getter is a lookup in that map by key. parse replaces the map and then derives the pack flag and
 * document type from the "ТипДокумента" entry. For files whose name starts with "pzapiska", parse
 * also overwrites the period with a year taken from the name. setSZV3SVODParser changes which
 * document type counts as a pack, so it must be called before parse.
 */
package ru.priretec.pens.parser;

import com.priretec.util.Msg;
import com.priretec.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 *  PensFileParser для XML.<br>
 */
public class PensFileParserXML implements IPensFileParser {
	private File file;
	private boolean isPack;
	private String typeSved;
	private boolean isParse = true;

	//-- определение вида файла --------------------------------------------------------------
	public static final String TYPE_VEDUPL = "ВЕДОМОСТЬ_УПЛАТЫ";
	public static final String TYPE_SZV3SVOD = "СВОДНАЯ_ВЕДОМОСТЬ";

	/**
	 * isPackFile compares this value, ignoring case, with the document type read from the file.
	 */
	private String attrSvedType = TYPE_VEDUPL;	// по умолчанию TYPE_VEDUPL - в случае СЗВ-3свод присваиваем TYPE_SZV3SVOD

	// properties сведений из файла определяемые при парсинге
	private Map propertyFile = new HashMap();

	public PensFileParserXML(File _file) {
		file = _file;
	}


	public void setSZV3SVODParser(){
		attrSvedType = TYPE_SZV3SVOD;
	}

	public PensFileParserXML() {
	}

	public void setFile(File _file) {
		file = _file;
	}

	public boolean parse() throws Exception {
		typeSved = "";

		// The map is replaced even on failure, and the file-name step below runs before the
		// failure is checked.
		isParse = readXML();
		// для пояснительной записки расчетный период берется из имени файла
		if(file.getName().toLowerCase().startsWith("pzapiska")){
			// две цифры года перед расширением
			String temp = file.getName().substring
				( file.getName().indexOf(".") - 2, file.getName().indexOf(".") );
			int year;
			try{
				year = Integer.parseInt(temp);
				// Values below 97 map to the 2000s and 97–99 to the 1900s: "05" becomes 2005 and
				// "98" becomes 1998.
				year = (year < 97) ? (2000 + year) : (1900 + year);
				propertyFile.put("РасчетныйПериод", String.valueOf(year));
			}catch(NumberFormatException e){
				Msg.logMessage(new StringBuffer().append(
					"\nнеправильный формат имени файла с пояснительной запиской! ").
					append(file.getName()).toString());
				// Returns early, leaving isPack and typeSved as they were before this call, while
				// isParse keeps the reader's result.
				return false;
			}
		}
		if (!isParse) {
			isPack = false;
			return false;
		}

		isPack = isPackFile();
		typeSved = getTypeSvedFile();

		return isParse;
	}

	/**
	 * Prefers "РасчетныйПериод" and falls back to "ОтчетныйПериод"; it returns null when neither
	 * key is present.
	 */
	public String getPeriod() {
		String result = (String)propertyFile.get("РасчетныйПериод");
		if (result == null){
			result = (String)propertyFile.get("ОтчетныйПериод");
		}
		return result;
	}

	protected boolean readXML() throws Exception {
		PensXMLReader reader = new PensXMLReader();
		boolean ok = reader.runParse(file);
		propertyFile = reader.getPropertyFile();
		return ok;
	}

	private String getTypeSvedFile() throws IOException {
		return (String)propertyFile.get("ТипДокумента");
	}

	private boolean isPackFile() throws IOException {
		String buff = (String)propertyFile.get("ТипДокумента");
		return (buff != null) && buff.equalsIgnoreCase(this.attrSvedType);
	}

	public boolean isParse() {
		return isParse;
	}


	/**
	 * For "087-012-000123", type 0 gives "000123" (the stripped "123" padded to six digits) and
	 * any other type gives "123". It returns null when there is no dash or the part after it is
	 * all zeros.
	 */
	public String getRegNumber6(int type) {
		String regNumber = (String)propertyFile.get("РегистрационныйНомер");

		int index = regNumber.lastIndexOf("-");
		if (index < 0)
			return null;
		String regNum = regNumber.substring(index + 1);

		// удаляем ведущие нули
		for (int i=0; i<regNum.length(); i++) {
			String sym = regNum.substring(i,i + 1);
			if (!sym.equals("0")) {
				switch (type) {
				case 0:
					return StringTools.padLeft(regNum.substring(i),6,'0');	// дополняем нулями до 6 знаков
				default:
					return regNum.substring(i);
				}
			}
		}
		return null;
	}

	/**
	 * withZero is ignored; this always returns the six-digit padded form.
	 */
	public String getRegNumber6(boolean withZero) {
		return getRegNumber6(0);
	}

	/**
	 * Both flags are ignored; this always returns the unpadded form.
	 */
	public String getRegNumber6(boolean withZero, boolean anAllTest) {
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

	/**
	 * The first three characters lose their leading zeros and are padded to two: "087" gives "87"
	 * and "007" gives "07".
	 */
	public String getKodRegion2() {
		String buff = (String)propertyFile.get("РегистрационныйНомер");
		buff = buff.substring(0, 3);
		buff = deleteFirstZero(buff);
		return StringTools.padLeft(buff, 2, '0');
	}

	public String getKodRain2() {
		String buff = (String)propertyFile.get("РегистрационныйНомер");
		// Characters 4–6 are used, e.g. "012" from "087-012-000123" gives "12".
		buff = buff.substring(4, 7);
		buff = deleteFirstZero(buff);
		return StringTools.padLeft(buff, 2, '0');
	}

	public String getFileNameTag() {
		return (String)propertyFile.get("ИмяФайла");
	}

	/**
	 * Removes every leading zero, so "000" becomes an empty string.
	 */
	public String deleteFirstZero(String value){
		String buff = value;
		while (buff.length() > 0 && buff.substring(0, 1).equals("0"))
			buff = buff.substring(1);

		return buff;
	}
}
