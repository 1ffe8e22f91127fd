/*
 * Reads and checks the main header block of an alcohol-report container and sets up the checker
 * for its documents. readMainHeader fills fileHeaderInfo, a case-insensitive map, with the header
 * requisites, each checked against its format pattern. It also turns КолДок into docNumClaimed.
 * getDocChecker hands that same map to an Alcohol301FormChecker, so readMainHeader has to run
 * before it.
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

public class Alcohol301FileChecker extends BasicMNSFileChecker {
	public Alcohol301FileChecker(MNSDocByteArrayReader reader, IMNSFormatChecker checker,
                                 String majorVersion) {
		super(reader, checker, majorVersion);
	}
	@Override
	protected GenericMNSFormChecker getDocChecker() {
		return new Alcohol301FormChecker(checker, reader, fileHeaderInfo);
	}
// разобрать основной заголовок контейнера
	@Override
	protected CaseInsensitiveHashMap<String> readMainHeader(List<IMNSFormatError> log ) {
		fileHeaderInfo = new CaseInsensitiveHashMap<String>();
		// The reader's position is taken before the block is read, so the helper numbers its error
		// lines from where the header really starts.
		int pos = reader.getLineNum();
		List<String> block = reader.readNextBlock();
		MNSFormBlockHelper fbh = new MNSFormBlockHelper(block, pos, fileHeaderInfo, log, checker);

		String idFile = fbh.readExpectedRequisite("ИдФайл", 0, "I1(35)");
		if(idFile == null) idFile = "";
		
		fbh.readExpectedRequisite("ТипИнф", 0, "K(7)");
		fbh.readExpectedRequisite("ВерсФорм", 0, "N(4.2)");
		fbh.readExpectedRequisite("ИдПол", 0, "K(4)");
		fbh.readExpectedRequisite("ВерсПрог", 2, "T(40)");
		String kolDok = fbh.readExpectedRequisite("КолДок", 0, "N(3)");
		try{
			// parseInt throws on a null or non-numeric value, for example "abc". The error is then
			// logged at the КолДок line and docNumClaimed keeps its earlier value. "12" gives 12.
			docNumClaimed = Integer.parseInt(kolDok);
		}
		catch(Exception e){
			log.add( new MNSFormatError("КолДок", "WRONG_VALUE", 
					"Значение КолДок '" + kolDok + "' должно быть целым числом >=1", fbh.getPreviousLineNum()));
		}
		
		fbh.readExpectedRequisite("НаимОтпрЮЛ", 0, "T(1000)");
		fbh.readExpectedRequisite("ТелОтпр", 1, "T(20)");
		fbh.readExpectedRequisite("EmailОтпр", 2, "T(45)");
		fbh.readExpectedRequisite("ДолжнОтпр", 2, "T(45)");
		fbh.readExpectedRequisite("ФИООтпр", 2, "T2(60),T2(60),T2(60)");
		
		return fileHeaderInfo;
	}
}
