/*
 * Sorts a requirement table and then walks the sorted rows to close nested groups with per-group
 * end calls. setDocumentType picks one of two exclusive modes: client mode adds client and
 * receiver levels above the target, economic and ОКДП levels, and detail mode turns on the ОКДП
 * name and sum handling. sortTable calls copyName row by row, sorts with SortTable by the level
 * codes, and then makes one pass comparing each row with the first row of every open group. A
 * mismatch calls that level's end method, which closes every inner level first and moves the
 * level's start row to the current row.
 */
package com.priretec.courier.ext.process.ved.requirements;

import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.ext.tools.SortTable;

import java.math.BigDecimal;

/**
 * Sorter for the requirement documents and their assembly. Поправки и ф-ция
 * {@link #copyName} позволяют применить сортировку к детализованым таблицам,
 * в которых есть несколько имён, привязанных к одному коду. Имена переносятся
 * к кодам на последней (по необходимости) строке таблицы. Если в исходной таблице были
 * расхождения по именам при одинаковом незаполненом коде, расхождение исчезнет.
 * Сортировка идет подряд в кучу, что крайне опасно для таблиц без кодов.
 *
 */
class SorterOKDP extends AbstractSorter
{
	/**
	 * These names feed both the sort key string and the group comparisons, so renaming one changes
	 * both the order and the grouping.
	 */
	private static final String columnClientCode = "T_ClientCode";
	private static final String columnClientName = "T_Client";
	private static final String columnReceiverCode = "T_ReceiverCode";
	private static final String columnReceiverName = "T_Receiver";
	private static final String columnTargetCode = "T_TargetItemCode";
	private static final String columnTargetName = "T_TargetItemName";
	private static final String columnTargetSum = "T_Limits";
	private static final String columnEconomicCode = "T_EconomicItemCode";
	private static final String columnEconomicName = "T_EconomicItemName";
	private static final String columnEconomicSum = "T_EcItemFinancing";
	private static final String columnOkdpCode = "T_OKDPCode";
	private static final String columnOkdpSum = "T_FinancialValue";
	private static final String columnOkdpKindName = "T_OKDPKindName";
	private static final String columnOkdpClassName = "T_OKDPClassName";
	private static final String columnPreciseSum = "T_PreciseSum_Req";
	
	/**
	 * Start row of the group now open at each level; a closed group always spans from this row to
	 * the row before the new boundary.
	 */
	private int upClient;
	private int upReceiver;
	private int upTarget;
	private int upEconomic;
	private int upOkdp;
	
	private boolean presentClient = false;
	private boolean presentDetails = false;
	
	@Override
	public void setDocumentType(String docTypeID)
	{
		// Only a case-insensitive match selects client mode; any other ID selects detail mode, and
		// a null ID throws NullPointerException.
		presentClient = docTypeID.equalsIgnoreCase("REQUIREMENTSVED");
		presentDetails = !presentClient;
	}
	
	/** Sorts records and puts group totals */
	@Override
	public void sortTable(IDocTable table_)
	{
		// The helper calls take no table argument and read these inherited fields, so they are set
		// before anything else.
		table = table_;
		rows = table.getRowCount();
		
		// Снос по кодам названий
		for (int i = 1; i < rows; i ++)
		{
			// Row 0 is never passed to copyName, and the copying runs on the table before
			// SortTable reorders it.
			if (presentClient)
			{
				copyName(i, columnClientName, columnClientCode);
				copyName(i, columnReceiverName, columnReceiverCode);
			}
			copyName(i, columnTargetName, columnTargetCode);
			copyName(i, columnEconomicName, columnEconomicCode);
			if (presentDetails)
			{
				copyName(i, columnOkdpClassName, columnOkdpCode);
				copyName(i, columnOkdpKindName, columnOkdpCode);
			}
		}
		// Сортировка
		SortTable sorter = new SortTable(table);
		// In client mode the key is
		// "T_ClientCode,T_Client,T_ReceiverCode,T_Receiver,T_TargetItemCode,T_EconomicItemCode,T_OKDPCode,T_RawNumber";
		// detail mode drops the first four. T_RawNumber comes last and orders rows whose level
		// keys are all equal.
		sorter.sort(
				(presentClient? columnClientCode + ',' + columnClientName + ',' + columnReceiverCode
						+ ',' + columnReceiverName + ',' : "") + columnTargetCode + ','
						+ columnEconomicCode + ',' + columnOkdpCode + ",T_RawNumber");
		
		// Расставляем итоги
		upOkdp = upEconomic = upTarget = upReceiver = upClient = 0;
		
		// The outermost level is tested first, so a client change closes all five levels at once
		// even when the inner codes match. Example: with target codes A, A, B in rows 0 to 2, row
		// 2 calls endTarget(2), which closes rows 0 to 1 and sets upTarget to 2.
		if (presentClient)
		{
			for (int i = 0; i < rows; i ++)
			{
				if (equalsClient(upClient, i))
				{
					if (equalsReceiver(upReceiver, i))
					{
						if (equalsTarget(upTarget, i))
						{
							if (equalsEconomic(upEconomic, i))
							{
								// In client mode equalsOkdp is always false, so endOkdp runs on
								// every row and only advances upOkdp.
								if (!equalsOkdp(upOkdp, i)) endOkdp(i);
							}
							else endEconomic(i);
						}
						else endTarget(i);
					}
					else endReceiver(i);
				}
				else endClient(i);
			}
			// Closes the groups still open after the last row; it is skipped for an empty table,
			// where upper_ - 1 would be -1.
			if (rows > 0) endClient(rows);
		}
		else
		{
			for (int i = 0; i < rows; i ++)
			{
				if (equalsTarget(upTarget, i))
				{
					if (equalsEconomic(upEconomic, i))
					{
						if (!equalsOkdp(upOkdp, i)) endOkdp(i);
					}
					else endEconomic(i);
				}
				else endTarget(i);
			}
			if (rows > 0) endTarget(rows);
		}
	}
	
	private boolean equalsClient(int i_, int j_)
	{
		// Client groups need both an equal code and an equal name, while target and economic
		// groups compare the code only.
		return equalsValues(columnClientCode, i_, j_) && equalsValues(columnClientName, i_, j_);
	}
	
	private boolean equalsReceiver(int i_, int j_)
	{
		return equalsValues(columnReceiverCode, i_, j_) && equalsValues(columnReceiverName, i_, j_);
	}
	
	private boolean equalsTarget(int i_, int j_)
	{
		return equalsValues(columnTargetCode, i_, j_);
	}
	
	private boolean equalsEconomic(int i_, int j_)
	{
		return equalsValues(columnEconomicCode, i_, j_);
	}
	
	private boolean equalsOkdp(int i_, int j_)
	{
		if (!presentDetails) return false;
		return equalsValues(columnOkdpCode, i_, j_);
	}
	
	private void endOkdp(int upper_)
	{
		if (presentDetails)
		{
			// Last row of the closing group, inclusive.
			int j_ = upper_ - 1;
			textToUp(columnOkdpKindName, upOkdp, j_);
			textToUp(columnOkdpClassName, upOkdp, j_);
			BigDecimal okdpSum = sumToUp(columnOkdpSum, upOkdp, j_);
			BigDecimal okdpBig = calcItogSum(columnPreciseSum, upOkdp, j_);
			// addMessageSum runs only when the sumToUp result is strictly below the calcItogSum
			// result; an equal or greater sum passes without a call.
			if (okdpSum.compareTo(okdpBig) < 0)
			addMessageSum(upOkdp, j_, columnOkdpCode, okdpSum, okdpBig,
				"статьи ОКДП", "расшифровок");
		}
		// This runs in both modes, so the next ОКДП group always starts at the boundary row.
		upOkdp = upper_;
	}
	
	private void endEconomic(int upper_)
	{
		// The inner level closes first, so its sumToUp on columnOkdpSum has run over these rows
		// before endItog is given that column.
		endOkdp(upper_);
		endItog(upEconomic, upper_ - 1, columnEconomicCode, columnEconomicName, columnEconomicSum,
			columnOkdpSum, "экономической статьи", "статей ОКДП");
		upEconomic = upper_;
	}
	
	private void endTarget(int upper_)
	{
		endEconomic(upper_);
		endItog(upTarget, upper_ - 1, columnTargetCode, columnTargetName, columnTargetSum,
			columnEconomicSum, "целевой статьи", "экономических статей");
		upTarget = upper_;
	}
	
	private void endReceiver(int upper_)
	{
		endTarget(upper_);
		// The receiver and client levels have no sum or message columns, so endItog gets null for
		// all four.
		endItog(upReceiver, upper_ - 1, columnReceiverCode, columnReceiverName, null, null, null, null);
		upReceiver = upper_;
	}
	
	private void endClient(int upper_)
	{
		endReceiver(upper_);
		endItog(upClient, upper_ - 1, columnClientCode, columnClientName, null, null, null, null);
		upClient = upper_;
	}
}
