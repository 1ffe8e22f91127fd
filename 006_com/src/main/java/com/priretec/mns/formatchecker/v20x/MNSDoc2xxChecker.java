/*
 * Validates one payer document of a 2.00 or 2.01 format file: a header block of requisites, then
 * payer-specific requisite blocks, then a run of report forms ending at ===. checkFormat drives
 * the flow. readPayerInfo takes the version from the file header, reads the common header block,
 * then reads the UL, FL or IO payer requisites depending on the next line. checkDokPredst leaves
 * dokPr behind for the later payer-type checks. Each report form starting with ПризФОтч is handed
 * to MNSForm2xxChecker on the same reader, and its header, KBK and OKATO lists are gathered here.
 * Problems are appended as MNSFormatError entries to log lists, not thrown; in 2.00 the header and
 * payer requisites share one block passed along through currentBlockHelper and currentPos.
 */
package com.priretec.mns.formatchecker.v20x;

import com.priretec.mns.formatchecker.GenericMNSFormChecker;
import com.priretec.mns.formatchecker.MNSFormBlockHelper;
import com.priretec.mns.formatchecker.MNSFormatError;
import com.priretec.mns.formatchecker.doc.SimpleMNSPayer;
import com.priretec.mns.formatchecker.intf.IMNSDocSchema;
import com.priretec.mns.formatchecker.intf.IMNSFormChecker;
import com.priretec.mns.formatchecker.intf.IMNSFormatChecker;
import com.priretec.mns.formatchecker.intf.IMNSFormatError;
import com.priretec.mns.formatchecker.util.CaseInsensitiveHashMap;
import com.priretec.mns.formatchecker.util.MNSDocByteArrayReader;

import java.util.ArrayList;
import java.util.List;

public class MNSDoc2xxChecker extends GenericMNSFormChecker implements IMNSFormChecker {
	/**
	 * One header map per report form checked in checkFormat, in file order; returned by
	 * getFormHeaders and added to the payer by getPayerInfo.
	 */
	protected List<CaseInsensitiveHashMap<String>> formHeaders = new ArrayList<CaseInsensitiveHashMap<String>>(1);
	/**
	 * Taken from the ВерсФорм file header entry in readPayerInfo. Exactly "2.00" selects the 2.00
	 * readers and any other value the 2.01 path, while the FL and IO readers test for exactly
	 * "2.01".
	 */
	protected String majorFormatVersion;
	/**
	 * Payer requisites, filled through the map handed to each block helper; getReqValue consults
	 * it second.
	 */
	protected CaseInsensitiveHashMap<String> payerInfo = new CaseInsensitiveHashMap<String>();
	/**
	 * Form count declared in КолФОтч, or 1 when that value is not a number; compared with
	 * formNumCnt at the end of checkFormat.
	 */
	protected int formNumClaimed = 0;
	protected int formNumCnt = 0;
	/**
	 * Single-character ДокПредст value left by checkDokPredst: '0' until then, and '1' when the
	 * value is absent or longer than one character. The UL and IO readers check it against the
	 * values allowed for their payer type.
	 */
	protected char dokPr = '0';
	protected String idDoc = "";
	
	/**
	 * Address requisite pattern shared by every address field read below.
	 */
	protected static final String ADDR_PATTERN = "K(3),N(6),K(2),T1(40),T1(40),T1(40),T1(40),T1(7),T1(7),T1(7)";
	
	/**
	 * Start line and helper of the 2.00 header block, kept by readGenericPayerInfo200 so the 2.00
	 * payer readers continue the same block after the header requisites.
	 */
	protected int currentPos = 0;  //номер текущей строки при чтении реквизитов
	protected MNSFormBlockHelper currentBlockHelper = null; 
	
	public MNSDoc2xxChecker(
			IMNSFormatChecker checker,
			MNSDocByteArrayReader reader, 
			CaseInsensitiveHashMap<String> fileHeaderInfo){
		super(checker, reader, fileHeaderInfo);
	}
	
	/**
	 * Only exactly "2.00" selects the 2.00 readers; any other ВерсФорм value goes through the 2.01
	 * readers. Errors are returned in a fresh list that checkFormat merges into its own.
	 */
	protected List<IMNSFormatError> readPayerInfo() {
		List<IMNSFormatError> log = new ArrayList<IMNSFormatError>();
		majorFormatVersion = fileHeaderInfo.get("ВерсФорм");
		if(majorFormatVersion.equals("2.00")) {
			payerInfo = readPayerInfo200(log);
		} else {
			payerInfo = readPayerInfo201(log);
		}
		return log;
	}
	
	/**
	 * A missing or empty КатНП is accepted. Otherwise only the exact strings 01, 02 and 03 pass,
	 * so "1" or "04" is logged at the helper's previous line number.
	 */
	protected void checkKatNP(String val, MNSFormBlockHelper fbh, List<IMNSFormatError> log) {
		if(val == null) return;
		if(val.length() == 0) return;
		if(val.equals("01") || val.equals("02") || val.equals("03")) return;
		log.add(new MNSFormatError("КатНП", 
				"WRONG_VALUE", 
				"Значение КатНП должно находиться в диапазоне от 01 до 03 (найдено " + val + ")",
				fbh.getPreviousLineNum()));
	}

	/**
	 * dokPr is reset to '1' first, so a missing or empty value leaves '1' with no error. A
	 * one-character value becomes dokPr whatever it is and is valid only from '1' to '7': "5"
	 * passes, "8" sets dokPr to '8' and is logged, and "12" keeps '1' and is logged.
	 */
	protected void checkDokPredst(String val, MNSFormBlockHelper fbh, List<IMNSFormatError> log) {
		dokPr = '1';
		if(val == null) return;
		if(val.length() == 0) return;
		if(val.length() == 1) {
			dokPr = val.charAt(0);
		}
		if(!(val.length() == 1 && dokPr >= '1' && dokPr <= '7')) {
			log.add(new MNSFormatError("ДокПредст", 
					"WRONG_VALUE", 
					"Значение ДокПредст должно находиться в диапазоне от 01 до 03 (найдено " + val + ")",
					fbh.getPreviousLineNum()));
		}
	}
	
	/**
	 * Accepts a missing or empty value and the exact strings 1 and 2. req names the requisite in
	 * the error, which is reported at the helper's current line.
	 */
	protected void checkGender(String val, String req, MNSFormBlockHelper fbh, List<IMNSFormatError> log) {
		if(val == null) return;
		if(val.length() == 0) return;
		if(val.equals("1") || val.equals("2")) return;
		log.add(new MNSFormatError(req, 
				"WRONG_VALUE", 
				"Значение реквизита " + req + " должно быть 1 или 2 (найдено " + val + ")",
				fbh.getCurrentLineNum()));
	}
	
	/**
	 * The 2.00 layout keeps the header and payer requisites in one block, so the payer type is
	 * chosen by peeking the next line of the helper left by readGenericPayerInfo200. НаимОИОПол:
	 * selects IO, ФИО: selects FL, and anything else UL; the returned map becomes payerInfo.
	 */
	protected CaseInsensitiveHashMap<String> readPayerInfo200(List<IMNSFormatError> log) {
		CaseInsensitiveHashMap<String> info = new CaseInsensitiveHashMap<String>();
		int cond = 0;
		
		readGenericPayerInfo200(info, log);
		
		String firstLine = currentBlockHelper.peekLine();
		if(MNSDocByteArrayReader.startsWithIgnoreCase(firstLine, "НаимОИОПол:")) {
			readIOPayerInfo20x(info, log);
		} else 
		if(MNSDocByteArrayReader.startsWithIgnoreCase(firstLine, "ФИО:")) {
			readFLPayerInfo20x(info, log);
		} else {
			readULPayerInfo200(info, log);	
		}
		
		return info;
	}

	/**
	 * Reads the next block and stores its start line and helper in currentPos and
	 * currentBlockHelper before reading any requisite, so later 2.00 readers continue from where
	 * this stops. No ### is expected here because the block goes on with payer requisites.
	 */
	protected void readGenericPayerInfo200(CaseInsensitiveHashMap<String> info, List<IMNSFormatError> log) {
		int pos = reader.getLineNum();
		List<String> block = reader.readNextBlock();
		currentPos = pos;
		MNSFormBlockHelper fbh = new MNSFormBlockHelper(
				block, pos, info, log, checker);
		currentBlockHelper = fbh;
		
		idDoc = fbh.readExpectedRequisite("ИдДок", 0, "I2(33)");
		fbh.readExpectedRequisite("ДатаДок", 0, "D(10)");
		
		String dokPredst= fbh.readExpectedRequisite("ДокПредст", 0, "K(1)");
		checkDokPredst(dokPredst, fbh, log);
		
		fbh.readExpectedRequisite("Свидетельство", 0, "T1(25)|E(0),D(10)|E(0),N(4)|E(0)");
		
		String katNP = fbh.readExpectedRequisite("КатНП", 3, "K(2)");
		if(katNP == null) katNP = "";
		checkKatNP(katNP, fbh, log);
		
		String kolForm = fbh.readExpectedRequisite("КолФОтч", 0, "N(3)");
		// Integer.parseInt rejects null, blanks and non-digits. In those cases formNumClaimed
		// falls back to 1 and an error is logged, so the final count check compares against one
		// form.
		try {
			formNumClaimed = Integer.parseInt(kolForm);
		} catch (Exception e) {
			formNumClaimed = 1;
			log.add(new MNSFormatError("КолФОтч", 
										"WRONG_VALUE", 
										"Показатель КолФОтч не содержит корректного числа.", 
										fbh.getPreviousLineNum()));
		}
	}
	
	/**
	 * Unlike 2.00, the header has its own block, so the payer type is chosen by peeking the
	 * reader's next line once readGenericPayerInfo201 has consumed the header or rolled back a
	 * payer line.
	 */
	protected CaseInsensitiveHashMap<String> readPayerInfo201(List<IMNSFormatError> log){
		CaseInsensitiveHashMap<String> info = new CaseInsensitiveHashMap<String>();
		int cond = 0;
		
		readGenericPayerInfo201(log, info);
		
		String firstLine = reader.peekLineCP866();
		if(MNSDocByteArrayReader.startsWithIgnoreCase(firstLine, "НаимОИОПол:")) {
			//читаем реквизиты ИО-плательщика
			readIOPayerInfo20x(info, log);
		} else 
		if(MNSDocByteArrayReader.startsWithIgnoreCase(firstLine, "ФИО:")) {
			//читаем реквизиты ФЛ-плательщика
			readFLPayerInfo20x(info, log);
		} else {
			//читаем реквизиты ЮЛ-плательщика
			readULPayerInfo201(info, log);	
		}
		
		
		
		return info;
	}
    
    /**
     * Reads two blocks for a UL payer in 2.01: the first holds НаимЮЛПол through ТелОП, the second
     * the Рук, Бух and УпПред requisites, and each must end with ###. The ДокПредст error is
     * reported at the line where the first block starts.
     */
    protected void readULPayerInfo201(
            CaseInsensitiveHashMap<String> info,
            List<IMNSFormatError> log) {
    	int pos = reader.getLineNum();
    	MNSFormBlockHelper fbh = null;
    	List<String> block = null;

    	//для ЮЛ ДокПредст должен быть 1, 2 или 4
    	if(dokPr != '1' && dokPr != '2' && dokPr != '4') {
    	log.add(new MNSFormatError("ДокПредст", 
    			"WRONG_VALUE", 
    			"Для плательщика - ЮЛ реквизит ДокПредст должен быть равен 1, 2 или 4",
    			pos));
    	}
    	block = reader.readNextBlock();
    	// cond comes from whether dokPr is '2' or '4' and governs НаимОППол and КППОП.
    	int cond = getCondType((dokPr == '2' || dokPr == '4')); 
    	fbh = new MNSFormBlockHelper(
    			block, pos, info, log, checker);
    	fbh.readExpectedRequisite("НаимЮЛПол", 0, "T(254)");
    	fbh.readExpectedRequisite("НаимОППол", cond, "T(254)|E(0)");
    	fbh.readExpectedRequisite("ИННЮЛ", 1, "I3(10)");
    	fbh.readExpectedRequisite("КППЮЛ", 1, "I4(9)");
    	fbh.readExpectedRequisite("КППОП", cond, "I4(9)|E(0)");
    	fbh.readExpectedRequisite("КППИном", 2, "I4(9)|E(0)");
    	fbh.readExpectedRequisite("ОГРН", 1, "I6(13)");
    	
    	String prizAddr = fbh.readExpectedRequisite("ПризАдр", 0, "K(1)");
    	if(prizAddr == null) prizAddr = "";
    	// A missing ПризАдр becomes "" and is logged like any value other than 1 or 2. The address
    	// conditions below test only for "2".
    	if(!prizAddr.equals("1") && !prizAddr.equals("2")) {
    	log.add(new MNSFormatError("ПризАдр", 
			"WRONG_VALUE", 
			"Неверное значение ПризАдр: должно быть 1 или 2",
			fbh.getPreviousLineNum()));
    	}
    	
    	String addr1 = fbh.readExpectedRequisite("АдрЮр", 0, ADDR_PATTERN);
    	String addr2 = fbh.readExpectedRequisite("АдрИсОрг", getCondType(prizAddr.equals("2")), ADDR_PATTERN);
    	// With ПризАдр=1, АдрИсОрг may be absent, but if present it must equal АдрЮр as an exact
    	// string, so any difference in spacing or case is reported.
    	if(addr2 != null && prizAddr.equals("1") && !addr2.equals(addr1)) {
    		log.add(new MNSFormatError("АдрИсОрг", 
    				"WRONG_VALUE", 
    				"Неверное значение АдрИсОрг: при значении ПризАдр=1 должно отсутствовать или совпадать с АдрЮр",
    				fbh.getPreviousLineNum()));
    	}
    	
    	fbh.readExpectedRequisite("АдрОП", getCondType(prizAddr.equals("2")), ADDR_PATTERN);
    	fbh.readExpectedRequisite("ТелОП", getCondType(prizAddr.equals("2")), "T(20)|E(0)");
    	
    	fbh.readExpectedLine("###", true); //проверяет наличие маркера ### в конце блока
    	
    	// The second block starts at the reader's current line and gets a new helper built with
    	// that start line.
    	pos = reader.getLineNum();
    	block = reader.readNextBlock();
    	fbh = new MNSFormBlockHelper(
    			block, pos, info, log, checker);
    	
		//ФИОРук
		String fio = fbh.readExpectedRequisite("ФИОРук", 0, "T2(25),T2(25),T2(25)");
		// Three empty name parts read as ",," and are rejected for ФИОРук; a missing value (null)
		// is not reported by this check.
		if(fio != null && fio.equals(",,")) {
			log.add(new MNSFormatError("ФИОРук", 
					"WRONG_VALUE", 
					"Неверное значение ФИОРук: значение ',,' запрещено",
					fbh.getPreviousLineNum()));
		}
		
		String inn = fbh.readExpectedRequisite("ИННРук", 1, "I5(12)");
		if(inn == null) inn = "";
		// An empty or missing ИННРук drives cond, which governs the identity document and address
		// requisites that follow.
		cond = getCondType(inn.length() == 0);
		
    	fbh.readExpectedRequisite("ТелРук", 1, "T(20)");
    	fbh.readExpectedRequisite("УдЛичнРук", cond, "K(2),T1(25)");
    	fbh.readExpectedRequisite("ДатаУдЛичнРук", cond, "D(10)");
    	
    	String addr = fbh.readExpectedRequisite("АдрМЖРукРФ", cond, ADDR_PATTERN);
    	if(addr == null) addr = "";
    	
    	// This condition holds only when ИННРук is empty and АдрМЖРукРФ does not start with 643.
    	// An absent АдрМЖРукРФ becomes "", so with no INN and no such address the condition is
    	// true.
    	fbh.readExpectedRequisite("АдрМЖРукРез", getCondType((inn.length() == 0) && (!addr.startsWith("643"))), "T(128)");
		
		fio = fbh.readExpectedRequisite("ФИОБух", 0, "T2(25),T2(25),T2(25)");
		// Бух requisites are read only when ФИОБух is present and not ",,". Otherwise none of
		// their lines are requested, and reading moves on to ФИОУпПред.
		if(fio != null && !fio.equals(",,")) {
			inn = fbh.readExpectedRequisite("ИННБух", 1, "I5(12)");
			if(inn == null) inn = "";
			cond = getCondType(inn.length() == 0);
			
			fbh.readExpectedRequisite("ТелБух", 1, "T(20)");
			fbh.readExpectedRequisite("УдЛичнБух", cond, "K(2),T1(25)");
			fbh.readExpectedRequisite("ДатаУдЛичнБух", cond, "D(10)");
			addr = fbh.readExpectedRequisite("АдрМЖБухРФ", cond, ADDR_PATTERN);
	    	if(addr == null) addr = "";
	    	fbh.readExpectedRequisite("АдрМЖБухРез", getCondType((inn.length() == 0) && (!addr.startsWith("643"))), "T(128)");
		}
		
		fio = fbh.readExpectedRequisite("ФИОУпПред", 0, "T2(25),T2(25),T2(25)");
		// Same rule as for Бух: without a usable ФИОУпПред, the block goes straight to its closing
		// ###.
		if(fio != null && !fio.equals(",,")) {
			inn = fbh.readExpectedRequisite("ИННУпПред", 1, "I5(12)");
			if(inn == null) inn = "";
			cond = getCondType(inn.length() == 0);
			
			fbh.readExpectedRequisite("ТелУпПред", 1, "T(20)");
			fbh.readExpectedRequisite("УдЛичнУпПред", cond, "K(2),T1(25)");
			fbh.readExpectedRequisite("ДатаУдЛичнУпПред", cond, "D(10)");
			addr = fbh.readExpectedRequisite("АдрМЖУпПредРФ", cond, ADDR_PATTERN);
	    	if(addr == null) addr = "";
	    	fbh.readExpectedRequisite("АдрМЖУпПредРез", getCondType((inn.length() == 0) && (!addr.startsWith("643"))), "T(128)");
		}
    	
		
		fbh.readExpectedLine("###", true); //проверяет наличие маркера ### в конце блока
    }

    /**
     * The 2.00 counterpart of readULPayerInfo201. It continues the header block through
     * currentBlockHelper instead of reading a new one and has no ОГРН. For each person it also
     * reads the ДатаРожд, МестоРожд, Пол and Гражд requisites under the same INN-based cond.
     */
    protected void readULPayerInfo200(
            CaseInsensitiveHashMap<String> info,
            List<IMNSFormatError> log) {
    	// The ДокПредст error is reported at currentPos, the first line of the shared header
    	// block.
    	int pos = this.currentPos;
    	MNSFormBlockHelper fbh = this.currentBlockHelper;

    	//для ЮЛ ДокПредст должен быть 1, 2 или 4
    	if(dokPr != '1' && dokPr != '2' && dokPr != '4') {
    	log.add(new MNSFormatError("ДокПредст", 
    			"WRONG_VALUE", 
    			"Для плательщика - ЮЛ реквизит ДокПредст должен быть равен 1, 2 или 4",
    			pos));
    	}
    	int cond = getCondType((dokPr == '2' || dokPr == '4')); 

    	fbh.readExpectedRequisite("НаимЮЛПол", 0, "T(254)");
    	fbh.readExpectedRequisite("НаимОППол", cond, "T(254)|E(0)");
    	fbh.readExpectedRequisite("ИННЮЛ", 1, "I3(10)");
    	fbh.readExpectedRequisite("КППЮЛ", 1, "I4(9)");
    	fbh.readExpectedRequisite("КППОП", cond, "I4(9)|E(0)");
    	fbh.readExpectedRequisite("КППИном", 2, "I4(9)|E(0)");
    	
    	String prizAddr = fbh.readExpectedRequisite("ПризАдр", 0, "K(1)");
    	if(prizAddr == null) prizAddr = "";
    	if(!prizAddr.equals("1") && !prizAddr.equals("2")) {
    	log.add(new MNSFormatError("ПризАдр", 
			"WRONG_VALUE", 
			"Неверное значение ПризАдр: должно быть 1 или 2",
			fbh.getPreviousLineNum()));
    	}
    	
    	String addr1 = fbh.readExpectedRequisite("АдрЮр", 0, ADDR_PATTERN);
    	String addr2 = fbh.readExpectedRequisite("АдрИсОрг", getCondType(prizAddr.equals("2")), ADDR_PATTERN);
    	if(addr2 != null && prizAddr.equals("1") && !addr2.equals(addr1)) {
    		log.add(new MNSFormatError("АдрИсОрг", 
    				"WRONG_VALUE", 
    				"Неверное значение АдрИсОрг: при значении ПризАдр=1 должно отсутствовать или совпадать с АдрЮр",
    				fbh.getPreviousLineNum()));
    	}
    	
    	fbh.readExpectedRequisite("АдрОП", getCondType(prizAddr.equals("2")), ADDR_PATTERN);
    	fbh.readExpectedRequisite("ТелОП", getCondType(prizAddr.equals("2")), "T(20)|E(0)");
    	
    	// This ### closes the shared header-and-payer block; the persons block follows.
    	fbh.readExpectedLine("###", true); //проверяет наличие маркера ### в конце блока

    	//Вновь блок
    	pos = reader.getLineNum();
    	List<String> block = reader.readNextBlock();
    	fbh = new MNSFormBlockHelper(
    			block, pos, info, log, checker);

    	String fio = fbh.readExpectedRequisite("ФИОРук", 0, "T2(25),T2(25),T2(25)");
		if(fio != null && fio.equals(",,")) {
			log.add(new MNSFormatError("ФИОРук", 
					"WRONG_VALUE", 
					"Неверное значение ФИОРук: значение ',,' запрещено",
					fbh.getPreviousLineNum()));
		}
		
    	String inn = fbh.readExpectedRequisite("ИННРук", 1, "I5(12)");
    	if(inn == null) inn = "";
    	cond = getCondType(inn.length() == 0);
    	
    	fbh.readExpectedRequisite("ТелРук", 1, "T(20)");
    	fbh.readExpectedRequisite("ДатаРождРук", cond, "D(10)");
    	fbh.readExpectedRequisite("МестоРождРук", cond, "T(128)");
    	String pol = fbh.readExpectedRequisite("ПолРук", cond, "K(1)");
    	// checkGender only validates the value; whether ПолРук may be absent is left to cond.
    	checkGender(pol, "ПолРук", fbh, log);
    	fbh.readExpectedRequisite("ГраждРук", cond, "K(3)");
    	fbh.readExpectedRequisite("УдЛичнРук", cond, "K(2),T1(25)");
    	fbh.readExpectedRequisite("ДатаУдЛичнРук", cond, "D(10)");
    	
		String addr = fbh.readExpectedRequisite("АдрМЖРукРФ", cond, ADDR_PATTERN);
		if(addr == null) addr = "";
		fbh.readExpectedRequisite("АдрМЖРукРез", getCondType((inn.length() == 0) && (!addr.startsWith("643"))), "T(128)");
		
		fio = fbh.readExpectedRequisite("ФИОБух", 0, "T2(25),T2(25),T2(25)");
		if(fio != null && !fio.equals(",,")) {
			inn = fbh.readExpectedRequisite("ИННБух", 1, "I5(12)");
			if(inn == null) inn = "";
			cond = getCondType(inn.length() == 0);
			
	    	fbh.readExpectedRequisite("ТелБух", 1, "T(20)");
	    	fbh.readExpectedRequisite("ДатаРождБух", cond, "D(10)");
	    	fbh.readExpectedRequisite("МестоРождБух", cond, "T(128)");
	    	pol = fbh.readExpectedRequisite("ПолБух", cond, "K(1)");
	    	checkGender(pol, "ПолБух", fbh, log);
	    	
	    	fbh.readExpectedRequisite("ГраждБух", cond, "K(3)");
	    	fbh.readExpectedRequisite("УдЛичнБух", cond, "K(2),T1(25)");
	    	fbh.readExpectedRequisite("ДатаУдЛичнБух", cond, "D(10)");
	    	addr = fbh.readExpectedRequisite("АдрМЖБухРФ", cond, ADDR_PATTERN);
	    	if(addr == null) addr = "";
			fbh.readExpectedRequisite("АдрМЖБухРез", getCondType((inn.length() == 0) && (!addr.startsWith("643"))), "T(128)");
		}

		fio = fbh.readExpectedRequisite("ФИОУпПред", 0, "T2(25),T2(25),T2(25)");
		if(fio != null && !fio.equals(",,")) {
			inn = fbh.readExpectedRequisite("ИННУпПред", 1, "I5(12)");
			if(inn == null) inn = "";
			cond = getCondType(inn.length() == 0);

	    	fbh.readExpectedRequisite("ТелУпПред", 1, "T(20)");
	    	fbh.readExpectedRequisite("ДатаРождУпПред", cond, "D(10)");
	    	fbh.readExpectedRequisite("МестоРождУпПред", cond, "T(128)");
	    	pol = fbh.readExpectedRequisite("ПолУпПред", cond, "K(1)");
	    	checkGender(pol, "ПолУпПред", fbh, log);
	    	
	    	fbh.readExpectedRequisite("ГраждУпПред", cond, "K(3)");
	    	fbh.readExpectedRequisite("УдЛичнУпПред", cond, "K(2),T1(25)");
	    	fbh.readExpectedRequisite("ДатаУдЛичнУпПред", cond, "D(10)");
	    	addr = fbh.readExpectedRequisite("АдрМЖУпПредРФ", cond, ADDR_PATTERN);
	    	if(addr == null) addr = "";
			fbh.readExpectedRequisite("АдрМЖУпПредРез", getCondType((inn.length() == 0) && (!addr.startsWith("643"))), "T(128)");
		}
		
		fbh.readExpectedLine("###", true); //проверяет наличие маркера ### в конце блока
    }
	
	/**
	 * For 2.01 the FL requisites have their own block, read here. For any other version the 2.00
	 * block held in currentBlockHelper is continued, so readGenericPayerInfo200 must have run
	 * first.
	 */
	private void readFLPayerInfo20x(CaseInsensitiveHashMap<String> info,
			List<IMNSFormatError> log) {
		int pos = this.currentPos;
		MNSFormBlockHelper fbh = null;
		
		if(majorFormatVersion.equals("2.01")) {
			pos = reader.getLineNum();
			List<String> block = reader.readNextBlock();
			fbh = new MNSFormBlockHelper(
					block, pos, info, log, checker);
		} else {
			fbh = this.currentBlockHelper;
		}

		//ФИО
		String fio = fbh.readExpectedRequisite("ФИО", 0, "T2(25),T2(25),T2(25)");
		// A missing ФИО becomes "", so only the explicit ",," form is reported here.
		if(fio == null) fio = "";
		if(fio.equals(",,")) {
			log.add(new MNSFormatError("ФИО", 
					"WRONG_VALUE", 
					"Показатель ФИО не должен иметь вид ',,'",
					fbh.getPreviousLineNum()));
		}
		
		//ИННФЛ
		String inn = fbh.readExpectedRequisite("ИННФЛ", 1, "I5(12)");
		if(inn == null) inn = "";
		
		String dnej = fbh.readExpectedRequisite("КолДнейРФ", 1, "N(3)");
		// A present КолДнейРФ must parse to a positive int. "0" throws the local exception and
		// "abc" a NumberFormatException, and both lead to the same logged error; a missing value
		// is skipped.
		if(dnej != null) {
			try {
				int d = Integer.parseInt(dnej);
				if(d <= 0) throw new Exception("Должно быть положительным числом");
			}catch(Exception e) {
				log.add(new MNSFormatError("КолДнейРФ", 
						"WRONG_VALUE", 
						"Ошибка в показателе КолДнейРФ (должен быть целым положительным числом)",
						fbh.getPreviousLineNum()));
			}
		}
		
		String ts = fbh.readExpectedRequisite("ТелСлуж", 1, "T(20)");
		if(ts == null) ts = "";
		
		// The ТелДом condition depends on whether ТелСлуж was empty or missing.
		fbh.readExpectedRequisite("ТелДом", getCondType(ts.length() == 0), "T(20)|E(0)");
		
		//дата рождения
		fbh.readExpectedRequisite("ДатаРожд", getCondType(inn.length() == 0), "D(10)");
		fbh.readExpectedRequisite("МестоРожд", getCondType(inn.length() == 0), "T(128)");
		
		String pol = fbh.readExpectedRequisite("Пол", getCondType(inn.length() == 0), "K(1)");
		checkGender(pol, "Пол", fbh, log);
		
		fbh.readExpectedRequisite("Гражд", getCondType(inn.length() == 0), "K(3)");
		fbh.readExpectedRequisite("УдЛичн", getCondType(inn.length() == 0), "K(2),T1(25)");
		fbh.readExpectedRequisite("ДатаУдЛичн", getCondType(inn.length() == 0), "D(10)");
		fbh.readExpectedRequisite("АдрМЖ", getCondType(inn.length() == 0), ADDR_PATTERN);
		fbh.readExpectedRequisite("АдрМЖРез", getCondType(inn.length() == 0), "T(128)");		
		fbh.readExpectedLine("###", true); //проверяет наличие маркера ### в конце блока
	}

    /**
     * Reads the IO payer requisites, from a new block in 2.01 or from the current 2.00 header
     * block otherwise. Logs an error when dokPr is neither '5' nor '6'.
     */
    protected void readIOPayerInfo20x(
            CaseInsensitiveHashMap<String> info,
            List<IMNSFormatError> log) {
    	int pos = this.currentPos;
    	MNSFormBlockHelper fbh = null;
    	
    	if(majorFormatVersion.equals("2.01")) {
    		pos = reader.getLineNum();
    		List<String> block = reader.readNextBlock();
    		fbh = new MNSFormBlockHelper(
    				block, pos, info, log, checker);
    	} else {
    		fbh = this.currentBlockHelper;
    	}
    	
    	if(dokPr != '5' && dokPr != '6') {
    		log.add(new MNSFormatError("ДокПредст", 
    			"WRONG_VALUE", 
    			"Для плательщика - ИО реквизит ДокПредст должен быть равен 5 или 6",
    			pos));
    	}

    	fbh.readExpectedRequisite("НаимОИОПол", 0, "T(254)");
    	// ИННИО is read only for 2.01; in 2.00 the next expected requisite is КППИО.
    	if(majorFormatVersion.equals("2.01")) {
    		fbh.readExpectedRequisite("ИННИО", 1, "I3(10)");
    	}
    	fbh.readExpectedRequisite("КППИО", 1, "I4(9)");
    	fbh.readExpectedRequisite("КППИмИО", 1, "I4(9)");
    	// The АдрОтдИОРФ condition depends on ДокПредст being 5.
    	fbh.readExpectedRequisite("АдрОтдИОРФ", getCondType(dokPr == '5'), ADDR_PATTERN);
    	fbh.readExpectedRequisite("КодИОСтрРег", 1, "T(50)");
    	fbh.readExpectedRequisite("СтрИО", 1, "T(120)");
    	fbh.readExpectedRequisite("КодСтрИО", 0, "K(2)");
    	fbh.readExpectedRequisite("АдрИО", 0, "T(128)");
    	fbh.readExpectedLine("###", true); //проверяет наличие маркера ### в конце блока
    }
    
    /**
     * Reads the 2.01 header block, which adds НаимНО, КодНО, НаимОИВ, ОКВЭД, ОКАТО and КБК to the
     * 2.00 header. It sets idDoc, dokPr and formNumClaimed the same way the 2.00 reader does.
     */
    protected void readGenericPayerInfo201(List<IMNSFormatError> log, CaseInsensitiveHashMap<String> info) {
    	int pos = reader.getLineNum();
    	List<String> block = reader.readNextBlock();
    	MNSFormBlockHelper fbh = new MNSFormBlockHelper(
    			block, pos, info, log, checker);

    	idDoc = fbh.readExpectedRequisite("ИдДок", 0, "I2(33)");
    	fbh.readExpectedRequisite("ДатаДок", 0, "D(10)");
    	fbh.readExpectedRequisite("НаимНО", 2, "T(254)");
    	fbh.readExpectedRequisite("КодНО", 0, "K(4)|E(0)");
    	fbh.readExpectedRequisite("НаимОИВ", 0, "T(254)|E(0)");
    	
    	String dokPredst = fbh.readExpectedRequisite("ДокПредст", 0, "K(1)");
		checkDokPredst(dokPredst, fbh, log);
    	
    	fbh.readExpectedRequisite("Свидетельство", 0, "T1(25)|E(0),D(10)|E(0),N(4)|E(0)");
    	fbh.readExpectedRequisite("ОКВЭД", 0, "K(8)|E(0)");
    	fbh.readExpectedRequisite("ОКАТО", 2, "K(11)");
    	fbh.readExpectedRequisite("КБК", 2, "K(7)");
    	String katNP = fbh.readExpectedRequisite("КатНП", 2, "K(2)");
    	if(katNP == null) katNP = "";
    	checkKatNP(katNP, fbh, log);
    	
    	String kolForm = fbh.readExpectedRequisite("КолФОтч", 0, "N(3)");
    	try {
    		formNumClaimed = Integer.parseInt(kolForm);
    	} catch(Exception e) {
    		formNumClaimed = 1;
    		log.add(new MNSFormatError("КолФОтч", 
    										"WRONG_VALUE", 
    										"Показатель КолФОтч не содержит корректного числа.", 
    										fbh.getPreviousLineNum()));
    	}

    	// When ### is missing, the reader's last line is checked. If it starts with НаимЮЛПол, ФИО
    	// or НаимОИОПол:, reader.rollBack() returns it so the peek in readPayerInfo201 sees it and
    	// picks the payer type.
    	if(!fbh.readExpectedLine("###", true)) { //проверяет наличие маркера ### в конце блока
    	String lastLine = reader.getLastLine();
    		if(MNSDocByteArrayReader.startsWithIgnoreCase(lastLine, "НаимЮЛПол") || 
                MNSDocByteArrayReader.startsWithIgnoreCase(lastLine, "ФИО") ||
    			MNSDocByteArrayReader.startsWithIgnoreCase(lastLine, "НаимОИОПол:")) {
    		//оставим последнюю строчку для дальнейшего чтения
    		reader.rollBack();
    		}
    	}
    }

    /**
     * Runs the whole document check: the payer part first, then one MNSForm2xxChecker per ПризФОтч
     * line until ===, a new ИдДок or the end of input. The KBK and OKATO lists are cleared before
     * the loop, so they hold only what the forms report. Afterwards the forms seen are compared
     * with КолФОтч, and checkFIOReqs runs last.
     */
    @SuppressWarnings("unchecked")
	@Override
    public List<IMNSFormatError> checkFormat() {
    	List<IMNSFormatError> log = new ArrayList<IMNSFormatError>();
    	
    	//начальное чтение
    	log.addAll(readPayerInfo());
    	
    	//очистим списки
    	kbkLists.clear();
        okatoLists.clear();
    	
    	//читаем отчеты и реквизиты до маркера === или нового ИдДок
    	while(true) {
    		// The line is only peeked, so each branch that continues the loop relies on the form
    		// checker or skipTillNextHeader to move the reader past it.
    		String marker = reader.peekLineCP866();
    		// Null means the input ended without ===; the error is reported at the reader's
    		// current line.
    		if(marker == null) {
    			log.add(new MNSFormatError("", 
						"WRONG_STRUCT", 
						"Неожиданный конец файла, файл должен заканчиваться маркером ===",
						reader.getLineNum()));
    			break;
    		}
    		//сигнал к окончанию
    		if(marker.equals("===")) {
    			break;
    		} else if(MNSDocByteArrayReader.startsWithIgnoreCase(marker, "ИдДок")) {
    			//опять начался новый комплект документов
    			break;
    		//читаем форму отчета
    		} else if(MNSDocByteArrayReader.startsWithIgnoreCase(marker, "ПризФОтч")) {
    			// The form checker shares this reader and receives the file header and payerInfo
    			// maps; its errors, header map, KBK and OKATO lists are collected and the form is
    			// counted.
    			MNSForm2xxChecker fc = new MNSForm2xxChecker(
    					checker, 
    					reader, fileHeaderInfo, payerInfo);
    			log.addAll(fc.checkFormat());
    			CaseInsensitiveHashMap<String> formInfo = fc.getFormHeaderInfo();
    			formHeaders.add(formInfo); //добавляем информацию по форме
    			kbkLists.addAll(fc.getKBKLists());
                okatoLists.addAll(fc.getOKATOLists());
    			formNumCnt++;
    		//произошла какая-то ошибка
    		} else {
    			// Any other line is logged as an unexpected marker, and the reader is wound
    			// forward to the next header before the loop peeks again.
    			log.add(new MNSFormatError(marker, 
    					"WRONG_MARKER", 
    					"Реквизит/маркер '" + marker + "' в данном месте не ожидался " +
    							"(ожидался ===, ИдДок или ПризФОтч)",
    					reader.getLineNum()));
    			reader.skipTillNextHeader(false); //перематываем до следующего заголовка
    		}
    	}
    	
    	// Example: КолФОтч=2 with one ПризФОтч form logs "(1) … (2)". An unreadable КолФОтч was
    	// replaced by 1, so one form with a bad КолФОтч logs only the parse error.
    	if(formNumCnt != formNumClaimed) {
    		log.add(new MNSFormatError("КолФОтч", 
    				"WRONG_VALUE", 
    				"Количество форм в документе (" + formNumCnt + ") не совпадает с объявленным в КолФОтч (" + formNumClaimed + ")",
					reader.getLineNum()));
    	}
    	
    	//ищем ФИО пользователей
    	checkFIOReqs();
    	
    	return log;
    }

	/**
	 * Looks the requisite up in importantRequisites, then payerInfo, then fileHeaderInfo, and the
	 * first non-null value wins. A payer value therefore hides a file header value of the same
	 * name, and null is returned when none has it.
	 */
	@Override
	public String getReqValue(String reqName) {
		String res = null;
		
		//сначала ищем среди ключевых реквизитов в соответствующей форме
		res = this.importantRequisites.get(reqName);
		if(res != null) return res;
		
		//затем ищем в информации о плательщике
		res = payerInfo.get(reqName);
		if(res != null) return res;
		
		//потом - в информации о файле
		res = fileHeaderInfo.get(reqName);
		
		return res;
	}

	/**
	 * Returns null; this document's per-form headers are in formHeaders, returned by
	 * getFormHeaders.
	 */
	@Override
	public CaseInsensitiveHashMap<String> getFormHeaderInfo() {
		return null;
	}

	@Override
	public List<CaseInsensitiveHashMap<String>> getFormHeaders() {
		return formHeaders;
	}

	public String getMajorFormatVersion() {
		return majorFormatVersion;
	}

	/**
	 * Accepts only "2.00" and "2.01" and throws otherwise. readPayerInfo later overwrites the
	 * field from ВерсФорм, so a value set here lasts only until checkFormat runs.
	 */
	public void setMajorFormatVersion(String majorFormatVersion) 
		throws Exception {
		if(!majorFormatVersion.equals("2.00") && 
				!majorFormatVersion.equals("2.01")) {
			throw new Exception("Значение ВерсФорм отлично от 2.00 или 2.01!");
		}
		this.majorFormatVersion = majorFormatVersion;
	}

	/**
	 * Always false in this document-level checker.
	 */
	@Override
	protected boolean prizFOtchFound(String firstLine) {
		return false;
	}

	/**
	 * Always throws; period checks are not done in this class.
	 */
	@Override
	protected void checkFormPeriod(IMNSDocSchema schema) throws Exception {
		throw new Exception("Этот метод в данном классе не должен вызываться!");
	}
	
	/**
	 * Builds a SimpleMNSPayer from payerInfo plus the form headers and KBK and OKATO lists
	 * gathered by checkFormat. Called before checkFormat, it gets only what those collections
	 * already hold.
	 */
	@Override
	public SimpleMNSPayer getPayerInfo() {
		SimpleMNSPayer payer = new SimpleMNSPayer(payerInfo);
		for (CaseInsensitiveHashMap<String> info : formHeaders) {
			payer.getFormHeaders().add(info);
		}
		payer.getKbkLists().addAll(kbkLists);
		payer.getOkatoLists().addAll(okatoLists);
		return payer;
	}
}
