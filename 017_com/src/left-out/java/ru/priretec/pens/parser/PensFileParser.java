/*
 * Reads a Cp866 text file line by line and pulls out header, insurer and pack columns. parse first
 * reopens the file twice to look at its fourth line, which gives the pack flag and the type. It
 * then reads lines one to three in order from a single reader. Each line is split into fields by
 * StringParser. Values are stored raw, still in quotes. The getters strip one pair of surrounding
 * quotes through delQuote unless the isWithQuote overload asks for the raw value. Because all
 * state lives in instance fields, the getters reflect the last parse call.
 */
package ru.priretec.pens.parser;

import com.priretec.util.StringTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 *  Парсер текстового файла пенсионного фонда российской федерации в кодировке Cp866. <br>
 *  Читает строки заголовка, страхователя и пачки и выделяет из них отдельные колонки.
 */
public class PensFileParser implements IPensFileParser {

	private File file;
	/**
	 * Scratch list holding the fields of the line read last; each read step overwrites it, so it
	 * carries no meaning after parse.
	 */
	private List fields;

	/**
	 * Reset to true at the start of each parse and set to false when a line is missing.
	 */
	private boolean isParse = true;

	private static final String ATTR_CP_FILE = "Cp866";
	/**
	 * The quotes belong to the constant because it is compared against an unstripped field.
	 */
	private static final String ATTR_HEADER_PACK = "\"ВУПЛ\"";

	private String version = "";
	private String regNumber = "";
	private String inn = "";
	private String kpp = "";
	private String name = "";
	private String typePack = "";
	private String typeOpis = "";
	private String dateOpis = "";
	private String period = "";
	private boolean isPack;
	private String typeSved = "";
	private String numberPack = "";
	private String typeSZV = "";
	private String type12 = "";

	public PensFileParser(File _file) {
		file = _file;
	}

	public PensFileParser() {
	}

	public void setFile(File _file) {
		file = _file;
	}

	/**
	 * Парсинг файла. Использует файл, указанный в конструкторе или в setFile.
	 * @return		true - файл прочитан
	 * 				false - ошибка чтения файла
	 * @exception IOException
	 * @exception IndexOutOfBoundsException
	 */
	public boolean parse() throws IOException, IndexOutOfBoundsException {
		// Reset so that a failure from an earlier parse on this instance does not carry over.
		isParse = true;
		// Both helpers open their own reader and scan up to the fourth line before the main reader
		// starts, so the file is opened three times per parse.
		isPack = isPackFile(file);
		typeSved = getTypeSvedFile(file);

		BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), ATTR_CP_FILE));

		try {
			readPackHeader(bufferReader);
			readPackBoss(bufferReader);
			readPack(bufferReader);
		} finally {
			//конец чтения файла
			bufferReader.close();
		}

		// A missing line clears the pack flag even if the fourth line matched the pack marker.
		if (!isParse)
			isPack = false;

		return isParse;
	}

	private String getTypeSvedFile(File file) throws IOException {
		String buff = "";
		BufferedReader bufferReader =
			new BufferedReader(new InputStreamReader(new FileInputStream(file),ATTR_CP_FILE));

		// Stops after four lines or when nothing more is ready, so for a shorter file buff holds
		// its last line, and for an empty file it stays empty.
		for (int i=0; i<4 && bufferReader.ready(); i++) {
			buff = bufferReader.readLine();
		}
		fields = StringParser.parse(buff);
		bufferReader.close();

		// Field 1 is returned without its quotes, e.g. "\"X\"" gives X; a line with fewer than two
		// fields gives an empty type.
		if (fields.size()>1) {
			return delQuote((String)fields.get(1));
		}
		else {
			return "";
		}
	}

	private boolean isPackFile(File file) throws IOException {
		String buff = "";
		boolean retValue = false;
		BufferedReader bufferReader =
			new BufferedReader(new InputStreamReader(new FileInputStream(file),ATTR_CP_FILE));

		for (int i=0; i<4 && bufferReader.ready(); i++) {
			buff = bufferReader.readLine();
		}
		fields = StringParser.parse(buff);

		// Compares the raw field, quotes included, against ATTR_HEADER_PACK.
		if ( (fields.size()>1) && ((fields.get(1)).equals(ATTR_HEADER_PACK)) )
			retValue = true;

		bufferReader.close();
		return retValue;
	}

	private void readPack (BufferedReader bufferReader) throws IOException {
		String buff = bufferReader.readLine();
		if (buff == null) {
			isParse = false;
			return;
		}

		fields = StringParser.parse(buff);
		// A line with at most one field is skipped without touching isParse, so earlier values
		// remain and parse still reports success.
		if (fields.size() <= 1)
			return;

		// Reading index 11 needs at least twelve fields; a shorter line throws
		// IndexOutOfBoundsException out of parse, after the reader is closed.
		numberPack = (String)fields.get(1);
		typePack = (String)fields.get(2);
		typeOpis = (String)fields.get(3);
		dateOpis = (String)fields.get(4);
		period = (String)fields.get(6);
		typeSZV = (String)fields.get(10);
		type12 = (String)fields.get(11);
	}

	private void readPackBoss(BufferedReader bufferReader) throws IOException {
		String buff = bufferReader.readLine();
		if (buff == null) {
			isParse = false;
			return;
		}

		fields = StringParser.parse(buff);
		if (fields.size() <= 1)
			return;

		// Field 1 of the insurer line is not used; a line with two to five fields throws
		// IndexOutOfBoundsException.
		regNumber = (String)fields.get(2);
		inn = (String)fields.get(3);
		kpp = (String)fields.get(4);
		name = (String)fields.get(5);
	}

	private void readPackHeader(BufferedReader bufferReader) throws IOException {
		String buff = bufferReader.readLine();
		if (buff == null) {
			isParse = false;
			return;
		}
		fields = StringParser.parse(buff);
		if (fields.size() <= 1)
			return;

		version =  (String)fields.get(1);
	}

	/**
	 * Strips a trailing quote only when a leading one was removed: "\"abc\"" gives abc, "\"abc"
	 * gives abc, and "abc\"" is returned unchanged.
	 */
	private String delQuote(String text) {
		String buff = text;
		if (buff != null) {
			if ( (buff.length() > 0) && (buff.substring(0,1).equals("\"")) ) {
				buff = buff.substring(1);
				if (buff.substring(buff.length() - 1).equals("\"")) {
					buff = buff.substring(0, buff.length() - 1);
				}
			}
		}
		return buff;
	}

	public boolean isParse() {
		return isParse;
	}

	public String getVersion() {
		return delQuote(version);
	}

	/**
	 * With isWithQuote true the raw stored value is returned; otherwise the quoted form is
	 * stripped, and the other paired getters follow the same pattern.
	 */
	public String getVersion(boolean isWithQuote) {
		return (isWithQuote ?  version :  getVersion() );
	}

	/**
	 * Defaults to keeping leading zeros.
	 */
	public String getRegNumber6() {
		return getRegNumber6(true);
	}

	public String getKodRegion2() {
		// Uses the unquoted number: for "087-012-000123", characters 1–2 give "87" and characters
		// 5–6 give "12". A number shorter than seven characters throws
		// StringIndexOutOfBoundsException.
		String buff = getRegNumber(false);
		return StringTools.padLeft(buff.substring(1,3),2,'0');
	}

	public String getKodRain2() {
		String buff = getRegNumber(false);
		return StringTools.padLeft(buff.substring(5,7),2,'0');
	}


	/**
	 * The text format has no file-name tag, so this is always empty.
	 */
	public String getFileNameTag() {
		return "";
	}

	/**
	 * anAllTest is ignored here.
	 */
	public String getRegNumber6(boolean withZero, boolean anAllTest) {
		return getRegNumber6(withZero);
	}

	public String getRegNumber6(boolean withZero) {
		// Takes the part after the last dash: for "087-012-000123" that is "000123" when withZero
		// is true, and "123" otherwise. It returns null if there is no dash, or if withZero is
		// false and the part is all zeros.
		int index = delQuote(regNumber).lastIndexOf("-");
		if (index < 0)
			return null;
		String regNum = delQuote(regNumber).substring(index + 1);

		if (withZero)
			return regNum;

		// удаляем ведущие нули
		for (int i=0; i<regNum.length(); i++) {
			String sym = regNum.substring(i,i + 1);
			if (!sym.equals("0"))
				return regNum.substring(i);
		}

		return null;
	}

	public String getRegNumber() {
		return delQuote(regNumber);
	}

	public String getRegNumber(boolean isWithQuote) {
		return (isWithQuote ?  regNumber :  getRegNumber() );
	}

	public String getInn() {
		return delQuote(inn);
	}

	public String getInn(boolean isWithQuote) {
		return (isWithQuote ?  inn :  getInn() );
	}

	public String getKpp() {
		return delQuote(kpp);
	}

	public String getKpp(boolean isWithQuote) {
		return (isWithQuote ?  kpp :  getKpp() );
	}

	public String getName() {
		return delQuote(name);
	}

	public String getName(boolean isWithQuote) {
		return (isWithQuote ? name : getName() );
	}

	public String getTypePack() {
		return delQuote(typePack);
	}

	public String getTypePack(boolean isWithQuote) {
		return (isWithQuote ?  typePack :  getTypePack() );
	}

	public String getTypeOpis() {
		return delQuote(typeOpis);
	}

	public String getTypeOpis(boolean isWithQuote) {
		return (isWithQuote ?  typeOpis :  getTypeOpis() );
	}

	public String getDateOpis() {
		return delQuote(dateOpis);
	}

	public String getDateOpis(boolean isWithQuote) {
		return (isWithQuote ?  dateOpis :  getDateOpis() );
	}



	public String getPeriod() {
		return delQuote(period);
	}

	public String getPeriod(boolean isWithQuote) {
		return (isWithQuote ?  period :  getPeriod() );
	}




	public boolean isPack() {
		return isPack;
	}

	public String getTypeSved() {
		// Already unquoted when it was computed in parse, so no delQuote is needed.
		return typeSved;
	}

	public String getNumberPack() {
		return delQuote(numberPack);
	}

	public String getTypeSZV(boolean isWithQuote) {
		return (isWithQuote ?  typeSZV :  getTypeSZV() );
	}

	public String getTypeSZV() {
		return delQuote(typeSZV);
	}

	public String getType12(boolean isWithQuote) {
		return (isWithQuote ?  type12 :  getType12() );
	}

	public String getType12() {
		return delQuote(type12);
	}
}
