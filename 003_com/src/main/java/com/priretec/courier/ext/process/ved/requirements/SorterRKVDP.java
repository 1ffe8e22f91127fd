/*
 * Sorts an РКВДП requirement table and then walks the sorted rows to close nested groups with
 * per-group end calls. setDocumentType picks client mode, which adds client and receiver levels,
 * or detail mode, which turns on the level-2 name and sum handling. Below the economic level there
 * are two РКВДП code levels, level 1 holding level 2. sortTable calls copyName row by row, sorts
 * with SortTable, and then makes one pass comparing each row with the first row of every open
 * group. Each end method closes all inner levels before its own and then moves its start row to
 * the boundary.
 */
package com.priretec.courier.ext.process.ved.requirements;

import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.ext.tools.SortTable;

import java.math.BigDecimal;

/**
 * Sorter for the requirement by RKVDP documents and their assembly. Поправки и ф-ция
 * {@link #copyName} позволяют применить сортировку к детализованым таблицам,
 * в которых есть несколько имён, привязанных к одному коду. Имена переносятся
 * к кодам на последней (по необходимости) строке таблицы. Если в исходной таблице были
 * расхождения по именам при одинаковом незаполненом коде, расхождение исчезнет.
 * Сортировка идет подряд в кучу, что крайне опасно для таблиц без кодов.
 *
 */
class SorterRKVDP extends AbstractSorter
{
	/**
	 * These names feed both the sort key string and the group comparisons, so renaming one changes
	 * both the order and the grouping.
	 */
	private static final String columnClientCode = "T_ClCode_RKVDP";
	private static final String columnClientName = "T_Cl_RKVDP";
	private static final String columnReceiverCode = "T_RecCode_RKVDP";
	private static final String columnReceiverName = "T_Rec_RKVDP";
	private static final String columnTargetCode = "T_TargetCode_RKVDP";
	private static final String columnTargetName = "T_TargetName_RKVDP";
	private static final String columnTargetSum = "T_Limit_RKVDP";
	private static final String columnEconomicCode = "T_EconomCode_RKVDP";
	private static final String columnEconomicName = "T_EconomName_RKVDP";
	private static final String columnEconomicSum = "T_EcFinancing_RKVDP";
	private static final String columnRkvdp1Code = "T_PRID_RKVDP";
	private static final String columnRkvdp1Name = "T_PR_RKVDP";
	private static final String columnRkvdp2Code = "T_OKDPIDNew_RKVDP";
	private static final String columnRkvdp2Name = "T_OKDPNew_RKVDP";
	private static final String columnRkvdpSum = "T_FinValue_RKVDP";
	private static final String columnPreciseSum = "T_PreciseSum_RKVDP";
	
	/**
	 * Start row of the group now open at each level; a closed group always spans from this row to
	 * the row before the new boundary.
	 */
	private int upClient;
	private int upReceiver;
	private int upTarget;
	private int upEconomic;
	private int upRkvdp1;
	private int upRkvdp2;
	
	private boolean presentClient = false;
	private boolean presentDetails = false;
	
	@Override
	public void setDocumentType(String docTypeID)
	{
		// Only a case-insensitive match selects client mode; any other ID selects detail mode, and
		// a null ID throws NullPointerException.
		presentClient = docTypeID.equalsIgnoreCase("REQVEDRKVDP");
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
				copyName(i, columnRkvdp1Name, columnRkvdp1Code);
				copyName(i, columnRkvdp2Name, columnRkvdp2Code);
			}
		}
		// Сортировка
		SortTable sorter = new SortTable(table);
		// In client mode the key is
		// "T_ClCode_RKVDP,T_Cl_RKVDP,T_RecCode_RKVDP,T_Rec_RKVDP,T_TargetCode_RKVDP,T_EconomCode_RKVDP,T_PRID_RKVDP,T_OKDPIDNew_RKVDP,T_RawNumber_RKVDP";
		// detail mode drops the first four. The raw-number column comes last and orders rows whose
		// level keys are all equal.
		sorter.sort(
				(presentClient? columnClientCode + ',' + columnClientName + ',' + columnReceiverCode
						+ ',' + columnReceiverName + ',' : "") + columnTargetCode + ','
						+ columnEconomicCode + ',' + columnRkvdp1Code + ',' + columnRkvdp2Code
						+ ",T_RawNumber_RKVDP");
		
		// Расставляем итоги
		upRkvdp2 = upRkvdp1 = upEconomic = upTarget = upReceiver = upClient = 0;
		
		// The outermost level is tested first, so a client change closes all six levels at once.
		// Example: with economic codes E, E, F in rows 0 to 2 under one target, row 2 calls
		// endEconomic(2), which closes both РКВДП levels and the economic group over rows 0 to 1.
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
								if (equalsRkvdp1(upRkvdp1, i))
								{
									// equalsRkvdp2 compares codes in both modes, so in client mode
									// endRkvdp2 still runs only when the code changes, and then it
									// only moves upRkvdp2.
									if (!equalsRkvdp2(upRkvdp2, i)) endRkvdp2(i);
								}
								else endRkvdp1(i);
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
						if (equalsRkvdp1(upRkvdp1, i))
						{
							if (!equalsRkvdp2(upRkvdp2, i)) endRkvdp2(i);
						}
						else endRkvdp1(i);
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
		// Client groups need both an equal code and an equal name, while the other levels compare
		// the code only.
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
	
	/**
	 * There is no mode check here, so both РКВДП levels split groups in client mode too.
	 */
	private boolean equalsRkvdp1(int i_, int j_)
	{
		return equalsValues(columnRkvdp1Code, i_, j_);
	}
	
	private boolean equalsRkvdp2(int i_, int j_)
	{
		return equalsValues(columnRkvdp2Code, i_, j_);
	}
	
	private void endRkvdp2(int upper_)
	{
		if (presentDetails)
		{
			// Last row of the closing group, inclusive.
			int j_ = upper_ - 1;
			textToUp(columnRkvdp2Name, upRkvdp2, j_);
			BigDecimal rkvdpSum = sumToUp(columnRkvdpSum, upRkvdp2, j_);
			BigDecimal rkvdpBig = calcItogSum(columnPreciseSum, upRkvdp2, j_);
			// addMessageSum runs only when the sumToUp result is strictly below the calcItogSum
			// result.
			if (rkvdpSum.compareTo(rkvdpBig) < 0)
			addMessageSum(upRkvdp2, j_, columnRkvdp2Code, rkvdpSum, rkvdpBig,
				"статьи РКВДП 2", "расшифровок");
		}
		upRkvdp2 = upper_;
	}
	
	private void endRkvdp1(int upper_)
	{
		endRkvdp2(upper_);
		// This has no presentDetails guard, so this textToUp runs in both modes, after level 2 has
		// closed over the same rows.
		textToUp(columnRkvdp1Name, upRkvdp1, upper_ - 1);
		upRkvdp1 = upper_;
	}
	
	private void endEconomic(int upper_)
	{
		// Both РКВДП levels close first, so sumToUp on columnRkvdpSum has run over these rows
		// before endItog is given that column.
		endRkvdp1(upper_);
		endItog(upEconomic, upper_ - 1, columnEconomicCode, columnEconomicName, columnEconomicSum,
			columnRkvdpSum, "экономической статьи", "статей ОКДП");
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
