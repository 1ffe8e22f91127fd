/*
 * Reads and checks the main header of a 2xx-version file. readMainHeader takes the reader's next
 * block and walks it with a MNSFormBlockHelper, which gets a fresh fileHeaderInfo map, the error
 * log and the checker. It asks for the requisites in a fixed order and then reads a sender part
 * chosen from ИдФайл. getDocChecker passes that map on, so it belongs after readMainHeader.
 */
package com.priretec.mns.formatchecker.v20x;

import com.priretec.mns.formatchecker.BasicMNSFileChecker;
import com.priretec.mns.formatchecker.GenericMNSFormChecker;
import com.priretec.mns.formatchecker.MNSFormBlockHelper;
import com.priretec.mns.formatchecker.MNSFormatError;
import com.priretec.mns.formatchecker.intf.IMNSFormatChecker;
import com.priretec.mns.formatchecker.intf.IMNSFormatError;
import com.priretec.mns.formatchecker.util.CaseInsensitiveHashMap;
import com.priretec.mns.formatchecker.util.MNSDocByteArrayReader;

import java.util.List;

public class MNSFile2xxChecker extends BasicMNSFileChecker {
	
	public MNSFile2xxChecker(MNSDocByteArrayReader reader, IMNSFormatChecker checker, String majorVersion) {
		super(reader, checker, majorVersion);
	}

	@Override
	protected CaseInsensitiveHashMap<String> readMainHeader(List<IMNSFormatError> log) {
		fileHeaderInfo = new CaseInsensitiveHashMap<String>();		
		// Taken before readNextBlock moves the reader on, so the helper gets the block's first
		// line number.
		int startLine = reader.getLineNum();
		List<String> block = reader.readNextBlock();
		MNSFormBlockHelper rh = new MNSFormBlockHelper( block, startLine, fileHeaderInfo, log, checker );
		
		String idFile =		rh.readExpectedRequisite( "ИдФайл",	0, "I1(35)"  );
		rh.readExpectedReqValue ( "ТипИнф",	"ОТЧЕТНОСТЬНП", false );
		rh.readExpectedRequisite( "ВерсФорм", 0, "N(4.2)"  );
		rh.readExpectedRequisite( "ИдПол",	0, "K(4)"   	);
		rh.readExpectedRequisite( "ВерсПрог", 2, "T(40)"  );
		
		// Read before КолДок is taken, so a bad value is logged at the КолДок line.
		int lineNum = rh.getCurrentLineNum();
		String kolDok =		rh.readExpectedRequisite( "КолДок",	0, "N(3)"   	);
		// A null or non-numeric КолДок such as "3a" makes parseInt throw; the error is logged and
		// docNumClaimed is left unchanged.
		try {
			docNumClaimed = Integer.parseInt(kolDok);
		} catch( Exception e ){
			log.add( new MNSFormatError("КолДок", "WRONG_VALUE", "Значение КолДок '"+kolDok+"' должно быть целым числом >=1", lineNum ));
		} 
		
		//символ '*' сразу после первых 10 символов ИдФайл - отправитель юр. лицо
		if( idFile == null ) idFile = "";
		// The length test keeps charAt in range. A null ИдФайл (turned into "") or one of ten
		// characters or fewer goes to the individual part. "1234567890*X" has '*' at index 10 and
		// goes to the legal-entity part.
		if( idFile.length() > 10 && idFile.charAt(10)=='*' ){
			//параметры юр. лица-плательщика
			readHeaderULPart(rh);
		} else {
			//параметры физ. лица-плательщика
			readHeaderFLPart(rh);
		}
		
		
		
		return fileHeaderInfo;
	}
	
	protected void readHeaderFLPart( MNSFormBlockHelper rh ){
		rh.readExpectedRequisite( "ФИООтпрФЛ", 0, "T2(60), T2(60), T2(60)"  );
		rh.readExpectedRequisite( "ТелОтпр",	 1, "T(20)"  );
	}
	
	protected void readHeaderULPart( MNSFormBlockHelper rh ){
		rh.readExpectedRequisite( "НаимОтпрЮл", 0, "T(254)"  );
		rh.readExpectedRequisite( "ТелОтпр",	 1, "T(20)"  );
		rh.readExpectedRequisite( "ДолжнОтпр",	 2, "T(45)"  );
		rh.readExpectedRequisite( "ФИООтпр",	 2, "T2(25),T2(25),T2(25)"  );
	}
	
	@Override
	protected GenericMNSFormChecker getDocChecker() {
		return new MNSDoc2xxChecker(checker, reader, fileHeaderInfo);
	}
	

}
