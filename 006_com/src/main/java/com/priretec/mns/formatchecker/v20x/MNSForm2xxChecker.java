/*
 * Checks one form of a 2xx file. A form is recognised by a first line beginning with "ПризФОтч:",
 * and its reporting period is validated from the form header. Requisite values are looked up
 * across the form's own maps and the payer and file header maps given by the caller. Payer data is
 * not served through getPayerInfo here.
 */
package com.priretec.mns.formatchecker.v20x;

import com.priretec.mns.formatchecker.GenericMNSFormChecker;
import com.priretec.mns.formatchecker.doc.SimpleMNSPayer;
import com.priretec.mns.formatchecker.intf.IMNSDocSchema;
import com.priretec.mns.formatchecker.intf.IMNSFormChecker;
import com.priretec.mns.formatchecker.intf.IMNSFormatChecker;
import com.priretec.mns.formatchecker.util.CaseInsensitiveHashMap;
import com.priretec.mns.formatchecker.util.MNSDocByteArrayReader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MNSForm2xxChecker extends GenericMNSFormChecker implements IMNSFormChecker {
	
	protected CaseInsensitiveHashMap<String> payerInfo;
	
	public MNSForm2xxChecker(IMNSFormatChecker checker, MNSDocByteArrayReader reader, CaseInsensitiveHashMap<String> fileHeaderInfo, CaseInsensitiveHashMap<String> payerInfo ){
		super( checker, reader, fileHeaderInfo );
		this.payerInfo = payerInfo;
	}
	
	@Override
	protected boolean prizFOtchFound( String firstLine ){
		return MNSDocByteArrayReader.startsWithIgnoreCase( firstLine, "ПризФОтч:");
	}

	
	
	/**
	 * Parses both dates as dd.MM.yyyy and turns any parse failure, including a missing value, into
	 * one Exception. After the shared checkFormatPeriodCommon, the period must run from a month's
	 * first day to a month's last day and span 1, 3, 6, 9 or 12 months.
	 */
	@Override
	protected void checkFormPeriod( IMNSDocSchema docSchema ) throws Exception {	
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		String perStart 	 = formHeaderInfo.get(  "НачПериодОтч" );
		String perStop  	 = formHeaderInfo.get(  "КонПериодОтч" );
		Date startDate = null;
		Date stopDate  = null;		
		try {
			startDate = sdf.parse(perStart);
			stopDate = sdf.parse(perStop);
		} catch( Exception e ){
			throw new Exception("Общая ошибка определения периода отчетности (НачПериодОтч/КонПериодОтч): "+e.getMessage());
		}
		
		checkFormatPeriodCommon(startDate, stopDate, docSchema, checker.getSchemaCache() );
		
		//теперь, получив значения мы должны определить, в чем ошибка  
		GregorianCalendar startDateGC = new GregorianCalendar();
		startDateGC.setTime( startDate );
		GregorianCalendar stopDateGC  = new GregorianCalendar();  
		stopDateGC.setTime( stopDate );
		
		if( startDateGC.get( Calendar.DAY_OF_MONTH ) != 1 ){
			throw new Exception("Отчетный период '"+perStart+".."+perStop+"' должен начинаться с первого числа месяца" );
		}
		
		//месяц +1 день должен дать число 1 - получим первое число месяца в конечной дате stopDate
		stopDateGC.add(Calendar.DAY_OF_MONTH, 1);		
		// 30.06.2024 plus one day is 01.07, so it passes; 29.06.2024 gives 30.06 and is rejected.
		if( stopDateGC.get( Calendar.DAY_OF_MONTH ) != 1 ){
			throw new Exception("Отчетный период '"+perStart+".."+perStop+"' должен заканчиваться последним числом месяца" );
		}
		// Undoes the added day; otherwise a valid end such as 31.03 would read below as April.
		stopDateGC.add(Calendar.DAY_OF_MONTH,-1);
		
		
		//////////////////////////////////////
		//  Определяем месяц             		//
		/////////////////////////////////////
		int start = startDateGC.get( Calendar.MONTH ) + 1;
		int stop  = stopDateGC.get( Calendar.MONTH ) + 1;  
		// Only months count, not years: 01.04..30.06 gives 6-4+1=3, while 01.10..31.03 of the next
		// year gives 3-10+1=-6 and is rejected.
		int diff  = stop - start + 1;
		if( diff != 1 && diff != 3 && diff != 6 && diff != 9 && diff != 12 ){
			throw new Exception("Отчетный период '"+perStart+".."+perStop+"' не является ни месяцом, ни кварталом, ни иным допустимым промежутком" );
		}
		
		
		if( diff == 3 && start != 1 && start != 4 && start != 7 && start != 10 ){
		    throw new Exception("Отчетный период '"+perStart+".."+perStop+"' имеет некорректное начало для квартала" );
		}			
		// 01.01..30.09 (diff 9) passes; 01.04..31.12 (diff 9, start 4) is rejected.
		if( diff >= 6 && start != 1 ){
			throw new Exception("Отчетный период '"+perStart+".."+perStop+"' этого типа должен начинатся с первого января" );
		}
		
		
		
		
	}
	
	@Override
	protected boolean checkFIOReqs(){
		return true;
	}
	
	
	@Override
	public String getReqValue( String reqName ){
		// The first non-null value wins, in the order important requisites, form header, payer
		// info, file header. So a name in the form hides the same name in the file header, and the
		// result is null if none has it.
		String value = importantRequisites.get( reqName );
		if( value != null ) return value;
		value = formHeaderInfo.get( reqName );
		if( value != null ) return value;
		value = payerInfo.get( reqName );
		if( value != null ) return value;
		value = fileHeaderInfo.get( reqName );
		return value;
	}
	
	
	@Override
	public SimpleMNSPayer getPayerInfo(){
		System.err.println("Метод getPayerInfo() в этом классе не должен вызываться!"); 
		return null;
	}
	

	
	

	
	

	
}
