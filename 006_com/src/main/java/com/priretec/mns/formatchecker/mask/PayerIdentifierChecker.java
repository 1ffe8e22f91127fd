/*
 * Splits a 21-character identifier by the character at index 10: if it is not '*', the first 12
 * characters must be a valid INN followed by nine asterisks; otherwise the first 10 must be a
 * valid INN, then two asterisks, then a valid 9-character KPP. A non-null text from a nested
 * checkValue counts as failure and is stored, prefixed, in errorMsg.
 */
package com.priretec.mns.formatchecker.mask;

/*
 * 21 chars: INN 12 + ********* if FL,
 * INN 10 + ** + KPP if UL
 */
public class PayerIdentifierChecker extends AbstractMaskChecker
{
	/**
	 * Length 0 with checkLength accepts either 10 or 12 digits, so one instance serves both
	 * branches.
	 */
	protected INNChecker innChecker = new INNChecker(0,true);
	protected KPPChecker kppChecker = new KPPChecker();
	public PayerIdentifierChecker()
	{
		this.mask = "ИНН**КПП";
		this.maskDescription = "Идентификатор отправителя/налогоплательщика";
	}

	public boolean check(String val)
	{
		errorMsg = "";
		if (val.length()!=21)
		{
			errorMsg = "Неверная длина идентификатора";
			return false;
		}
		if (val.charAt(10)!='*')
		{
			if (!val.endsWith("*********"))
			{
				errorMsg = "Для ФЛ префикс должен выглядеть как ИНН*********";
				return false;
			}
			String inn = val.substring(0,12);
			String err = innChecker.checkValue(inn);
			if (err!=null)
			{
				errorMsg = "Ошибка в префиксе, часть, определяемая ИНН: "+err;
				return false;
			}
		}
		else
		{
			if (!val.substring(10,12).equals("**"))
			{
				errorMsg = "Для ЮЛ префикс должен выглядеть как ИНН**КПП";
				return false;
			}
			String inn = val.substring(0,10);
			{
				String err = innChecker.checkValue(inn);
				if (err!=null)
				{
					errorMsg = "Ошибка в префиксе, часть, определяемая ИНН: "+err;
					return false;
				}
			}
			String kpp = val.substring(12);
			{
				String err = kppChecker.checkValue(kpp);
				if (err!=null)
				{
					errorMsg = "Ошибка в префиксе, часть, определяемая КПП: "+err;
					return false;
				}
			}
		}
		return true;
	}
}
