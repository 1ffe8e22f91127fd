package com.priretec.mns.formatchecker;

import com.priretec.mns.formatchecker.intf.IMNSFormatError;

import java.util.ArrayList;
import java.util.List;

/**
 * One found problem: requisite name, code, description, line, column and critical flag.
 */
public class MNSFormatError implements IMNSFormatError
{
	/** код для случая строки, которая по идее не должна быть пустой, а вот указали в документе пустую */
	public static final String EMPTY_LINE="EMPTY_LINE";
	/** код для случая отсутствия метки обязательного требуемого реквизита */
	public static final String NO_REQ="NO_REQ";
	/** код для случая ошибки в имени или структуре реквизита (например, пробелы в имени), а также в случае неправильной структуры блока (#Документ, #Версия, ###) */
	public static final String WRONG_REQ="WRONG_REQ";
	/** код для случая нарушения структуры документа НАПРИМЕР, если весь документ состоит ровно из комментарий или какой-либо другой фигни */
	public static final String WRONG_STRUCT="WRONG_STRUCT";
	/** код для случая неправильного состава реквизитов шапки документа, составленной по свойству MainHeader */
	public static final String WRONG_HEADER="WRONG_HEADER";
	/** код для случая неверной последовательности реквизитов документа */
	public static final String WRONG_ORDER="WRONG_ORDER";
	/** код для случая ошибочного значения реквизита (при условии, что сам реквизит - правилен согласно регулярным парвилам) */
	public  static final String WRONG_VALUE="WRONG_VALUE";
	/** код для случая ошибочного маркера блока */
	public  static final String WRONG_MARKER="WRONG_MARKER";
	/** Код для случая фаральной (внутренней) ошибки НПФ */
	public  static final String ERROR="ERROR";
	/** Код для случая какой-то ошибки в процессе выполнения скрипта */
	public  static final String SCRIPT_ERROR="SCRIPT_ERROR";



	protected String requisite;
	protected String errorCode;
	protected String errorDesc;
	protected int errorLine;
	protected int errorCol;
	protected boolean critical=false;

	/**
	 * Column defaults to 0 and critical to false.
	 */
	public MNSFormatError(String requisite, String errorCode, String errorDesc, int errorLine)
	{
		this.requisite=requisite;
		this.errorCode=errorCode;
		this.errorLine=errorLine;
		this.errorDesc=errorDesc;
		this.errorCol=0;
	}

	/**
	 * The same as the four-argument form, but it sets the critical flag.
	 */
	public MNSFormatError(String requisite, String errorCode,
			String errorDesc, int errorLine, boolean crytical)
	{
		this.requisite=requisite;
		this.errorCode=errorCode;
		this.errorLine=errorLine;
		this.errorDesc=errorDesc;
		this.errorCol=0;
		this.critical=crytical;
	}

	public MNSFormatError(String requisite, String errorCode,
			String errorDesc, int errorLine, int errorCol)
	{
		this.requisite=requisite;
		this.errorCode=errorCode;
		this.errorLine=errorLine;
		this.errorDesc=errorDesc;
		this.errorCol=errorCol;
	}

	public MNSFormatError(String requisite, String errorCode,
			String errorDesc, int errorLine, int errorCol, boolean crytical)
	{
		this.requisite=requisite;
		this.errorCode=errorCode;
		this.errorLine=errorLine;
		this.errorDesc=errorDesc;
		this.errorCol=errorCol;
		this.critical=crytical;
	}

	/* (non-Javadoc)
	 * @see com.priretec.mns.formatchecker.intf.IMNSFormatError#getRequisite()
	 */
	public String getRequisite()
	{
		return requisite;
	}

	/* (non-Javadoc)
	 * @see com.priretec.mns.formatchecker.intf.IMNSFormatError#getErrorCode()
	 */
	public String getErrorCode()
	{
		return errorCode;
	}

	/* (non-Javadoc)
	 * @see com.priretec.mns.formatchecker.intf.IMNSFormatError#getErrorDesc()
	 */
	public String getErrorDesc()
	{
		return errorDesc;
	}

	/* (non-Javadoc)
	 * @see com.priretec.mns.formatchecker.intf.IMNSFormatError#getErrorLine()
	 */
	public int getErrorLine()
	{
		return errorLine;
	}

	/* (non-Javadoc)
	 * @see com.priretec.mns.formatchecker.intf.IMNSFormatError#getErrorCol()
	 */
	public int getErrorCol()
	{
		return errorCol;
	}

	/**
	 * Wraps one non-critical error, column 0, in a one-element list. The early returns of the
	 * format checker use it.
	 */
	public static List<IMNSFormatError>  scalarError(String requisite, String errorCode, String errorDesc, int errorLine)
	{
		List<IMNSFormatError> log=new ArrayList<IMNSFormatError>(1);
		log.add(new MNSFormatError(requisite,errorCode,errorDesc,errorLine));
		return log;
	}

	/* (non-Javadoc)
	 * @see com.priretec.mns.formatchecker.intf.IMNSFormatError#isCrytical()
	 */
	public boolean isCrytical()
	{
		return critical;
	}

	/* (non-Javadoc)
	 * @see com.priretec.mns.formatchecker.intf.IMNSFormatError#setCritical(boolean)
	 */
	public void setCritical(boolean crytical)
	{
		this.critical=crytical;
	}



}
