/*
 * Checks a generic 3.00 reporting container. readMainHeader checks the common header requisites
 * and requires ТипИнф to be exactly ОТЧЕТНОСТЬНП. It parses КолДок into docNumClaimed. It then
 * reads one of two sender sets, for a legal entity or an individual, depending on ИдФайл. The
 * filled fileHeaderInfo map is returned and is also given to the MNSForm300Checker that
 * getDocChecker creates for each document.
 */
package com.priretec.mns.formatchecker.v300;

import com.priretec.mns.formatchecker.BasicMNSFileChecker;
import com.priretec.mns.formatchecker.GenericMNSFormChecker;
import com.priretec.mns.formatchecker.MNSFormBlockHelper;
import com.priretec.mns.formatchecker.MNSFormatError;
import com.priretec.mns.formatchecker.intf.IMNSFormatChecker;
import com.priretec.mns.formatchecker.intf.IMNSFormatError;
import com.priretec.mns.formatchecker.util.CaseInsensitiveHashMap;
import com.priretec.mns.formatchecker.util.MNSDocByteArrayReader;

import java.util.List;

public class MNSFile300Checker extends BasicMNSFileChecker {

	public MNSFile300Checker(MNSDocByteArrayReader reader, IMNSFormatChecker checker,
			                 String majorVersion){
		super(reader, checker, majorVersion);		
	}
	// разобрать основной заголовок контейнера
	@Override
	protected CaseInsensitiveHashMap<String> readMainHeader(List<IMNSFormatError> log) {
		fileHeaderInfo = new CaseInsensitiveHashMap<String>();
		List<String> block = reader.readNextBlock();
		// Header line numbers are counted from 1, whatever the reader's position.
		MNSFormBlockHelper fbh = new MNSFormBlockHelper(block, 1, fileHeaderInfo, log, checker);

		String idFile = fbh.readExpectedRequisite("ИдФайл", 0, "I1(35)");
		fbh.readExpectedReqValue("ТипИнф", "ОТЧЕТНОСТЬНП", false);
		fbh.readExpectedRequisite("ВерсФорм", 0, "N(4.2)");
		fbh.readExpectedRequisite("ИдПол", 0, "K(4)");
		fbh.readExpectedRequisite("ВерсПрог", 2, "T(40)");
		String kolDok = fbh.readExpectedRequisite("КолДок", 0, "N(3)");
		try{
			// A non-numeric or missing value is logged and leaves docNumClaimed unchanged.
			docNumClaimed = Integer.parseInt(kolDok);
		}
		catch(Exception e){
			log.add( new MNSFormatError("КолДок", "WRONG_VALUE", 
					"Значение КолДок '" + kolDok + "' должно быть целым числом >=1", fbh.getPreviousLineNum()));
		}
		
		// Setting a null id to "" lets the length check run without throwing. Empty or short ids
		// fall through to the individual branch.
		if(idFile == null) idFile = "";
		// Index 10 is the eleventh character of ИдФайл. A '*' there selects the legal-entity
		// sender requisites.
		if(idFile.length() > 10 && idFile.charAt(10) == '*'){ // ЮЛ
			readHeaderULPart(fbh);
		}
		else{	
			readHeaderFLPart(fbh);
		}
		return fileHeaderInfo;
	}
	/**
	 * Individual sender: full name, phone and email.
	 */
	protected void readHeaderFLPart(MNSFormBlockHelper fbh) {
		fbh.readExpectedRequisite("ФИООтпрФЛ", 0, "T2(60), T2(60), T2(60)");
		fbh.readExpectedRequisite("ТелОтпр", 1, "T(20)");
		fbh.readExpectedRequisite("EmailОтпр", 2, "T(45)");
	}

	/**
	 * Legal-entity sender: organisation name, phone, email, position and full name.
	 */
	protected void readHeaderULPart(MNSFormBlockHelper fbh) {
		fbh.readExpectedRequisite("НаимОтпрЮл", 0, "T(1000)");
		fbh.readExpectedRequisite("ТелОтпр", 1, "T(20)");
		fbh.readExpectedRequisite("EmailОтпр", 2, "T(45)");
		fbh.readExpectedRequisite("ДолжнОтпр", 2, "T(45)");
		fbh.readExpectedRequisite("ФИООтпр", 2, "T2(60),T2(60),T2(60)");
	} 
	@Override
	protected GenericMNSFormChecker getDocChecker() {
		return new MNSForm300Checker(checker,  reader, fileHeaderInfo);
	}
}
