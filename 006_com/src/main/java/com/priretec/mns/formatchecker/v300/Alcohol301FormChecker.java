/*
 * Checks documents of the alcohol form. It takes the form code and version from the container
 * header instead of from the document. After the base period checks, it cross-checks fixed
 * character positions of ИдДок against the period type, period number and correction number. Each
 * mismatch is reported through logError rather than stopping the check.
 */
package com.priretec.mns.formatchecker.v300;

import com.priretec.mns.formatchecker.intf.IMNSFormatChecker;
import com.priretec.mns.formatchecker.util.CaseInsensitiveHashMap;
import com.priretec.mns.formatchecker.util.MNSDocByteArrayReader;

public class Alcohol301FormChecker extends MNSForm300Checker {
	public Alcohol301FormChecker(IMNSFormatChecker checker,
			MNSDocByteArrayReader reader, CaseInsensitiveHashMap<String> fileHeaderInfo){
		super(checker, reader, fileHeaderInfo);
	}
	@Override
	protected void readKndAndVersion(){
		// Both keys are written into the map by Alcohol301FileChecker.readMainHeader. The map is
		// case-insensitive, so key case does not have to match.
		knd = fileHeaderInfo.get("ТипИнф");
		version = fileHeaderInfo.get("ВерсФорм");
	}
	
	@Override
	protected void checkFormPeriodExt( String idDoc, String varOtch, int numCorr, int perType, int perNum, int perYear){
		super.checkFormPeriodExt(idDoc, varOtch, numCorr, perType, perNum, perYear);
		// The indices are zero-based, so index 25 is character 26 as the messages say. idDoc must
		// be at least 33 characters long, or substring throws. kk must be digits, or parseInt
		// throws.
		String p = idDoc.substring(25, 26);
		String mm = idDoc.substring(26, 28);
		String n = idDoc.substring(28, 29);
		String kk = idDoc.substring(31, 33);
		int kkn = Integer.parseInt(kk);
		// Only two pairs are accepted: p "1" with perType 1, and p "2" with perType 3. Any other
		// pair is logged.
		if(p.equals("1") && perType == 1){
		}
		else{
			if(p.equals("2") && perType == 3){ // квартал
			}
			else{
				logError("Некорректное сочетание ПризПериодОтч " + perType +" и фрагмента (символ 26) ИдДок " + p);
			}			
		}
		// Characters 32-33 hold the correction number plus one. numCorr 0 needs "01".
		if(kkn != numCorr + 1)
			logError("Некорректное сочетание НомерКорр " + numCorr + " и фрагмента (символы 32-33) ИдДок " + kk);

		if(!n.equals("1") && !n.equals("2"))
			logError("Некорректное значение ИдДок, символ 29 должен быть 1 или 2 (при наличии/отсутствии лицензии), найден " + n);
		if(p.equals("1")){ // ежемес
			// Pads to two digits, so perNum 5 must match mm "05".
			String perNumS = "" + perNum;
			if(perNumS.length() < 2) perNumS = "0" + perNumS;
			if(!mm.equals(perNumS))
				logError("Некорректное сочетание НомерПериодОтч " + perNum + " и фрагмента (символы 27-28) ИдДок " + mm);
		}
		else{
			if(p.equals("2")){ //кварт
				// Quarters map to month codes: 1→"03", 2→"06", 3→"09", 4→"00".
				if(!((perNum == 1 && mm.equals("03")) || (perNum == 2 && mm.equals("06")) ||
					 (perNum == 3 && mm.equals("09")) || (perNum == 4 && mm.equals("00")))){
					logError("Некорректное сочетание НомерПериодОтч " + perNum + " и фрагмента (символы 27-28) ИдДок " + mm);
				}
			}
		}
	}
}
