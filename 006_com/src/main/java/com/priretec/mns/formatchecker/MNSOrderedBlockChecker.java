package com.priretec.mns.formatchecker;

import com.priretec.mns.formatchecker.intf.IMNSConditionScript;
import com.priretec.mns.formatchecker.intf.IMNSFormChecker;
import com.priretec.mns.formatchecker.intf.IMNSFormatError;
import com.priretec.mns.formatchecker.intf.IMNSRequisiteBlockChecker;
import com.priretec.mns.formatchecker.intf.IRequisite;
import com.priretec.mns.formatchecker.intf.IRequisiteBlock;
import com.priretec.mns.formatchecker.util.CaseInsensitiveHashMap;
import com.priretec.mns.formatchecker.util.MNSReqAndValue;

import java.util.List;
import java.util.Map;

/**
 * Класс проверяет текст блока, в котором реквизиты идут строго в определенно порядке.
 * Обычно (но не всегда) собственно на заголовке блока (####Документ) такое требование не лежит.
 * 
 * Здесь проверка ведется полностью в идеологии рекурсивного спуска.
 *
 */
public class MNSOrderedBlockChecker implements IMNSRequisiteBlockChecker
{
	protected IMNSFormChecker formChecker;
	protected List<IMNSFormatError> log;

	/**
	 * Per-block state. checkBlock resets it, so one instance handles one block at a time.
	 */
	protected IRequisiteBlock block; //сам блок, который проверяем
	/**
	 * Index in requisites of the first entry not yet matched. Matching only scans forward from
	 * here.
	 */
	protected int currentReqPos=0;
	protected List<IRequisite> requisites; //его реквизиты, для ускорения

	/**
	 * Exception message used as a signal to stop scanning for the current line. It is not a real
	 * error.
	 */
	protected static final String BREAK="BREAK";

	/**
	 * стандартный конструктор
	 * @param formChecker обычно, тотже MNSDocChecker - используется для проверки условий (Conditions), проверки условий наличия реквизитов и т.п. 
	 * @param log лог, в который пишутся ошибки
	 */
	public MNSOrderedBlockChecker(IMNSFormChecker formChecker, List<IMNSFormatError> log)
	{
		this.formChecker=formChecker;
		this.log=log;
	}

	/**
	 * Ядро проверки корневого блока. Просто добавлет разделитель блока по умолчанию (###) 
	 */
	public void checkBlock(List<String> lines, int startLineNum, IRequisiteBlock block)
	{
		this.checkBlock(lines, "###", startLineNum, null, block);
	}

	/**
	 * Ядро проверки любого блока 
	 * @param lines строки документа, в котором рассматривается блок (может быть истолько вложенным блоком, а может быть и корневым)
	 * @param blockEndMark метка окончания блока
	 * @param startLineNum номер строки, с которой начинается блок
	 * @param reqValues ссылка на хеш, в который складываются значения прочитанных реквизитов блока (может быть null)
	 * @param block ссылка на блок
	 */
	public void checkBlock(List<String> lines, String blockEndMark, int startLineNum, CaseInsensitiveHashMap<String> reqValues, IRequisiteBlock block)
	{
		currentReqPos=0;
		this.block=block;
		this.requisites=block.getRequisites();

		// The last element of lines must be the end marker, so lines needs at least one element.
		int len=lines.size(); //общее число строк
		
		IMNSConditionScript script=block.getBlockStartScript();
		runBlockScript(script, startLineNum);


		for (int i=0; i<len-1; i++) //цикл по строкам блока, кроме строки разделителя - маркера конца блока
		{
			String s=lines.get(i);

			if (s.length()==0)
			{
				log.add(new MNSFormatError("",MNSFormatError.EMPTY_LINE,"Обнаружена пустая строка (недопустима внутри документа)",startLineNum+i+1));
				continue;
			}

			MNSReqAndValue rv=new MNSReqAndValue(s);

			// A repeated name overwrites its earlier value.
			if (reqValues!=null) reqValues.put(rv.getName(), rv.getValue());
			// Requisite lines are numbered from startLineNum+1. For example, startLineNum 10 and
			// i=0 give line 11.
			checkRequisite(rv,startLineNum+i+1);
		} //цикл по строкам блока, кроме строки разделителя - маркера конца блока

		//осталось проверить - что остались не пройденные реквизиты
		lookForMissedRequisites(currentReqPos, len+startLineNum+1);

		//проверяем маркер конца блока
		if (!lines.get(len-1).equals(blockEndMark))
			log.add(new MNSFormatError("","NO_MARKER","Не обнаружен маркер конца блока "+blockEndMark,len+startLineNum));

		// The end script runs even when the end marker is missing.
		script=block.getBlockEndScript();
		runBlockScript(script, startLineNum+len);
		

	} //проверка блока


	/**
	 * Запуск скрипта, привязанного к блоку. Если скрипт вернул непустое сообщение об ошибке, 
	 * пишем его в лог.
	 * @param script - скрипт
	 * @param lineNum - строка, к которой привязываем сообщение
	 */
	protected void runBlockScript(IMNSConditionScript script, int lineNum)
	{
		if (script!=null)
		{
			// doCheck must not return null. An empty string means the script passed.
			String res=formChecker.doCheck(script);
			if (res.length()>0)
				log.add(new MNSFormatError("", MNSFormatError.SCRIPT_ERROR, res, lineNum));
		}
	}


	/**
	 * Просто проходится по не пройденным реквизитам из списка requisites, которые начиная с currentReqPos
	 * и если какой-то из них обтятелен для проверки, тснулчаетм лог
	 * @param currentReqPos - начиная с какого реквизита
	 * @param lineNum - номер строки в логе, которую пришить к сообщениям
	 */
	private void lookForMissedRequisites(int currentReqPos, int lineNum)
	{
		for (int i=currentReqPos; i < requisites.size(); i++)
		{
			IRequisite req=requisites.get(i);
			// Only an evaluated type of 0 or 1 is reported. The wording comes from the static
			// type, where 3 means required by a condition. Any other static type leaves the word
			// empty.
			int mnd = req.evalMandatoryType(formChecker);

			// 0 - обязательный, 1 - предписанный
			if (mnd==MNSRequisite.TYPE_O || mnd==MNSRequisite.TYPE_P)
			{
				String s="";

				int mnd2=req.getMandatoryType();
				switch (mnd2)
				{
					case MNSRequisite.TYPE_O: 	s="обязательный"; break;
					case MNSRequisite.TYPE_P: 	s="предписанный"; break;
					case MNSRequisite.TYPE_U: 	s="условный (обязательный по условию ["+formChecker.getCondition(req.getName())+"])"; break;
				}
				log.add(new MNSFormatError(req.getName(),MNSFormatError.NO_REQ,"Не обнаружен "+s+" реквизит "+req.getName(),lineNum));
			}
		}

	}

	/**
	 * метод проверки одного реквизита.
	 * Проверяются скорее бизнес-правила, нежели структура
	 * @param rv
	 */
	private void checkRequisite(MNSReqAndValue rv, int lineNum)
	{
		// A match advances the position past that entry. Each non-matching entry passed over goes
		// through skipNonmandatoryReqs, which may stop the scan.
		String name = rv.getName();
		String value = rv.getValue();

		//здесь поступаем несколько неадекватно и, вместо того, чтобы пробежаться по хешу реквизитов, 
		//мы бежим по списку.

		if (currentReqPos>=requisites.size())
		{
			log.add(new MNSFormatError(name,MNSFormatError.WRONG_REQ,"Лишний или неизвестный реквизит '"+name+"' (все реквизиты блока уже пройдены)",lineNum));
			return;
		}

		for (int i=currentReqPos; i < requisites.size(); i++)
		{
			IRequisite req=requisites.get(i);
			if (req.getName().equalsIgnoreCase(name))
			{
				try
				{
					// The value is stored under the name as written in the document, before
					// checkValue, so scripts see it even when it is invalid.
					if (req.isNeededInScript()) formChecker.getImportantRequisites().put(name, value);
					req.checkValue(value, formChecker, lineNum);
				}
				catch (Exception e)
				{
					// A value error still advances the position, so the requisite is not reported
					// as missing.
					log.add(new MNSFormatError(req.getName(),"WRONG_VALUE", e.getMessage(), lineNum));
				}

				currentReqPos=i+1;
				break; //мы его нашли, теперь выходим
			}
			else
			{
				try
				{
					skipNonmandatoryReqs(name, lineNum, req);
				}
				catch (Exception e)
				{
					if (e.getMessage().equals(BREAK)) break; //ничего более искать не имеет смысла
					else //если наткнулись на что-то похожее
						log.add(new MNSFormatError(name,MNSFormatError.ERROR,"Общая ошибка:"+e.getMessage(), lineNum));
				}
			}
		} //цикл по списку ненайденных реквизитов



	}

	/**
	 * В случае, когда на попавшийся реквизит наткнулись, а нам его.. не надо, бряцаем бряцалкой
	 * @param name - имя запрошенного реквизита
	 * @param lineNum - номер строки, к кторой пришить сообщение
	 * @param req - просматриваемый в данный момент реквизит списка
	 * @throws Exception
	 */
	private void skipNonmandatoryReqs(String name, int lineNum, IRequisite req) throws Exception
	{
		//проверить, что запрошенный и пропускаемые реквизиты не относятся к другому блоку
		int mt=req.evalMandatoryType(formChecker);


		// The map tells which block a name belongs to, so the scan can stop early.
		Map<String, IRequisiteBlock> map=block.getChapter().getSchema().getReqBlockMap();
		IRequisiteBlock b=map.get(name);

		// For an unknown name, later entries cannot match, so the scan stops.
		if (b==null)
		{
			log.add(new MNSFormatError(name,MNSFormatError.WRONG_REQ,"Неизвестный реквизит '"+name+"' (проверьте регистр букв, наличие пробелов и т.д.)",lineNum));
			throw new Exception(BREAK);
		}
		else if (b!=block)
		{
			// A name listed under another block but also present in this block's list lets the
			// scan continue. The comparison here is case-sensitive.
			boolean rrFound=false;
			for (IRequisite rr: block.getRequisites())
				if (rr.getName().equals(name)) 
				{
					rrFound=true;
					break;
				}

			if (!rrFound)
			{
				log.add(new MNSFormatError(name,MNSFormatError.WRONG_REQ,"Реквизит "+name+" принадлежит другому блоку (возможно, отсутствует разделитель ###)",lineNum));
				throw new Exception(BREAK);
			}
		} //if (b!=block)
		else if (mt!=MNSRequisite.TYPE_N) //реквизит найден, он в этом блоке, но ему нельзя разместиться в выбранном нами месте
		{
			log.add(new MNSFormatError(name,MNSFormatError.WRONG_REQ,"Реквизит "+name+" должен располагаться в другом месте данного блока (проверьте порядок реквизитов, он важен).",lineNum));

			// Searches from index 0, so the position may move backward. Entries jumped over
			// forward are never reported as missing.
			for (int k=0; k<requisites.size(); k++)
				if (requisites.get(k).getName().equalsIgnoreCase(name))
				{
					currentReqPos=k+1; //"принимаем как есть" и не пользуемся пройденностью в дальнейшем
					throw new Exception(BREAK);
				}

		}
	}



}
