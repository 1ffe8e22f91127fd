/*
 * Builds and saves the editable list of payments for one procedure of a plan document. getListData
 * lazily merges the plan's PP_PAYMENT rows with PaymentStage rows of contract documents found
 * through a repository search. Rows are keyed by the view's non-summarized plan columns, and the
 * summarized columns are added together. saveListData writes that list back into the plan's
 * payment sub-table, matching rows by the same key. The view, repository, plan and procedure must
 * all be set before loading; setView also caches the ViewType that every other method reads.
 */
package com.priretec.courier.ext.model.plan;

import com.priretec.courier.ext.model.plan.xml.ColumnType;
import com.priretec.courier.ext.model.plan.xml.View;
import com.priretec.courier.ext.model.plan.xml.ViewType;
import com.priretec.courier.ext.oapi.Cell;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.search.FactoryFilter;
import com.priretec.courier.ext.oapi.search.SearchCondition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The class the data model.
 */
 class ModelFactory {
	
	private static final String TABLE_PAY = "PP_PAYMENT";
	private static final String TABLE_PROC = "PP_PROC";
	private static final String FIELD_PROC = "PROCNUMBERSYSTEM";
	
	private View view;
	private ViewType viewType;
	private Repository repository;
	private Document plan;
	private String procedure;
	/**
	 * Null until getListData first runs; saveListData uses this to skip saving when nothing was
	 * loaded.
	 */
	private List<Map<String,Object>> listData;
	
	public ModelFactory(){
	}
	
	public View getView() {
		return view;
	}
	
	public void setView(View view) {
		this.view = view;
		this.viewType = view.getView();
	}

	public Repository getRepository() {
		return repository;
	}

	public void setRepository(Repository repository) {
		this.repository = repository;
	}

	public Document getPlan() {
		return plan;
	}

	public void setPlan(Document plan) {
		this.plan = plan;
	}

	public String getProcedure() {
		return procedure;
	}

	public void setProcedure(String procedure) {
		this.procedure = procedure;
	}
	
	/**
	 * Save data.
	 * @throws Exception
	 */
	public void saveListData() throws Exception{
		if(listData != null){
			saveData(getListData());
		}
	}
	
	/**
	 * Returns the model data. If the data was not loaded,
	 * loads the data.
	 * @return The list of elements.
	 * @throws Exception
	 */
	public List<Map<String,Object>> getListData() throws Exception{
		if(listData == null){
			listData = loadData();
		}
		return listData;
	}

	private List<Map<String,Object>> loadData() throws Exception{
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		// Plan rows are added first, so later contract rows with the same key columns add their
		// sums into those existing maps.
		loadPayFromPlan(list,getPlan(),getProcedure());
		Collection<Document> contracts = findContract(getRepository(),getProcedure());
		for(Iterator<Document> it=contracts.iterator();it.hasNext();){
			Document contract = it.next();
			loadPayFromContract(list,contract,getProcedure());
		}
		// Gives every summarized column that has a plan name a BigDecimal value, so rendering and
		// saving see 0 rather than a missing entry.
		replaseEmptySummarizedColumnToZero(list);
		return list;
	}
	
	private void replaseEmptySummarizedColumnToZero(List<Map<String,Object>> list){
		for(Iterator<Map<String,Object>> it=list.iterator();it.hasNext();){
			Map<String,Object> data = it.next();
			for(int i=0;i<viewType.getColumn().length;i++){
				ColumnType columnType = viewType.getColumn()[i];
				if(columnType.isSummarize() && !isEmptyPlan(columnType) && data.get(columnType.getPlan()) == null){
					data.put(columnType.getPlan(), BigDecimal.ZERO);
				}
			}
		}
	}
	
	/**
	 * Looks up the single PP_PROC row for the procedure; if there are none or several, nothing is
	 * saved.
	 */
	private void saveData(List<Map<String,Object>> list) throws Exception{
		Table tableProc = getPlan().getTable(TABLE_PROC);
		Map<String,Object> filterProc = new HashMap<String,Object>(1,1f);
		filterProc.put(FIELD_PROC,getProcedure());
		int[] rows = tableProc.getTools().filterRows(filterProc);
		if(rows == null || rows.length != 1){
			return;
		}
		
		Table tablePay = getPlan().getTable(TABLE_PAY);
		Table subPay = tablePay.getSubTable(tableProc, rows[0]);
		
		// Clearing first means calculated sums are rebuilt only from the list, and rows with no
		// nonzero non-calculated sum are dropped before matching.
		clearCalculateColumns(subPay);
		
		for(Iterator<Map<String,Object>> it=list.iterator();it.hasNext();){
			Map<String,Object> data = it.next();
			Map<String,Object> filterPay = createFilter(data);
			// Key columns are the non-summarized ones; the first matching existing row is reused,
			// and otherwise a new row is appended at the end.
			int[] rowsPay = subPay.getTools().filterRows(filterPay);
			int index;
			if(rowsPay == null || rowsPay.length == 0){
				index = subPay.getCountRows();
				subPay.addRow(index);
			}else{
				index = rowsPay[0];
			}
			for(int i=0;i<viewType.getColumn().length;i++){
				ColumnType columnType = viewType.getColumn()[i];
				if(isEmptyPlan(columnType)) continue;
				String name = columnType.getPlan();
				// Summarized columns that are not calculated keep their stored values; only key
				// columns and calculated sums are written, as strings, with null written as empty
				// text.
				if(columnType.isSummarize() && !columnType.isCalculate()) continue;
				Object value = data.get(name);
				String text = value == null ? "" : value.toString();  
				subPay.getCell(name,index).setStringValue(text);
			}
		}
	}
	
	private Map<String,Object> createFilter(Map<String,Object> data){
		Map<String,Object> filterPay = new HashMap<String,Object>();
		for(int i=0;i<viewType.getColumn().length;i++){
			ColumnType columnType = viewType.getColumn()[i];
			if(columnType.isSummarize() || isEmptyPlan(columnType)) continue;
			String name = columnType.getPlan();
			filterPay.put(name,data.get(name));
		}
		return filterPay;
	}
	
	/**
	 * For each row, zeroes the calculated summarized columns and removes the row when every
	 * non-calculated summarized column equals zero. When the view has no such column, removeRows
	 * stays true and every row is removed.
	 */
	private void clearCalculateColumns(Table table) throws Exception{
		BigDecimal zero = new BigDecimal(0);
		for(int i=0;i<table.getCountRows();i++){
			boolean removeRows = true;
			for(int j=0;j<viewType.getColumn().length;j++){
				ColumnType columnType = viewType.getColumn()[j];
				if(isEmptyPlan(columnType)) continue;
				if(columnType.isSummarize()){
					if(columnType.isCalculate()){
						table.getCell(columnType.getPlan(), i).setNumValue(0.);
					}else{
						BigDecimal value = table.getCell(columnType.getPlan(), i).getNumValue(0.);
						removeRows &= zero.compareTo(value) == 0;
					}
				}
			}
			if(removeRows){
				// Decrementing i after removal makes the loop revisit the index the next row has
				// shifted into; getCountRows is re-read on each pass.
				table.removeRow(i--);
			}
		}
	}
	
	private void loadPayFromPlan(List<Map<String,Object>> list,Document plan,String proc) throws Exception{
		Table tableProc = plan.getTable(TABLE_PROC);
		Map<String,Object> filter = new HashMap<String,Object>();
		filter.put(FIELD_PROC, proc);
		int[] rows = tableProc.getTools().filterRows(filter);
		if(rows == null || rows.length != 1){
			return;
		}
		
		Table tablePay = plan.getTable(TABLE_PAY);
		Table subPay = tablePay.getSubTable(tableProc, rows[0]);
		
		int size = subPay.getCountRows();
		for(int i=0;i<size;i++){
			Map<String,Object> data = new HashMap<String,Object>(viewType.getColumn().length,1);
			for(int j=0;j<viewType.getColumn().length;j++){
				ColumnType columnType = viewType.getColumn()[j];
				if(isEmptyPlan(columnType)) continue;
				String name = columnType.getPlan();
				// Calculated columns are not read from the plan, so their values come only from
				// contract rows during the merge.
				if(columnType.isCalculate()) continue;
				Cell cell = subPay.getCell(name, i);
				addValue(columnType,data, cell);
			}
			addData(list,data);
		}
	}
	
	private boolean isEmpty(String name){
		return name == null || name.length() == 0;
	}
	
	private boolean isEmptyPlan(ColumnType columnType){
		return isEmpty(columnType.getPlan());
	}
	
	private boolean isEmptyContract(ColumnType columnType){
		return isEmpty(columnType.getContract());
	}
	
	private void loadPayFromContract(List<Map<String,Object>> list,Document contract,String proc) throws Exception{
		Table tablePay = contract.getTable("PaymentStage");
		Map<String,Object> filter = new HashMap<String,Object>();
		filter.put(FIELD_PROC, proc);
		int[] rows = tablePay.getTools().filterRows(filter);
		// A contract with no PaymentStage row for the procedure contributes nothing.
		if(rows == null || rows.length == 0){
			return;
		}
		for(int i=0;i<rows.length;i++){
			Map<String,Object> data = new HashMap<String,Object>(viewType.getColumn().length,1);
			for(int j=0;j<viewType.getColumn().length;j++){
				ColumnType columnType = viewType.getColumn()[j];
				// Values are read by contract column name but stored by addValue under the plan
				// column name, so plan and contract rows share one key space.
				if(isEmptyContract(columnType)) continue;
				String name = columnType.getContract();
				Cell cell = tablePay.getCell(name,rows[i]);
				addValue(columnType,data,cell);
			}
			// Contract rows are kept only when their BUDGETYEAR entry equals the plan's Year field
			// as text; a missing value on either side rejects the row.
			if(isCurrentYear(data)){
				addData(list,data);
			}
		}
	}

	/**
	 * Checks whether the payment's budget year matches the plan's year.
	 * @param data
	 * @return true or false
	 * @throws Exception
	 */
	private boolean isCurrentYear(Map<String,Object> data) throws Exception {
		boolean result = false;
		String currentYear = plan.field("Year").getStringValue();
		final String checkYear = (String)data.get("BUDGETYEAR");
		if(currentYear != null && checkYear != null && currentYear.equals(checkYear)){
			result = true;
		}
		return result;
	}
	
	/**
	 * Summarized columns are stored as BigDecimal numbers, which addData later casts, and all
	 * other columns as strings; columns without a plan name are skipped.
	 */
	private void addValue(ColumnType columnType,Map<String,Object> data,Cell cell) throws Exception{
		if(isEmptyPlan(columnType)) return;
		Object value;
		if(columnType.isSummarize()){
			value = cell.getNumValue(0.);
		}else{
			value = cell.getStringValue();
		}
		data.put(columnType.getPlan(),value);
	}
	
	/**
	 * Merges by key; for example, two contract rows with equal key columns and sums of 100 and 50
	 * become one map holding 150. A null sum on either side counts as 0.
	 */
	private void addData(List<Map<String,Object>> list,Map<String,Object> data){
		Map<String,Object> old = findEquals(list,data);
		if(old == null){
			list.add(data);
		}else{
			for(int j=0;j<viewType.getColumn().length;j++){
				ColumnType columnType = viewType.getColumn()[j];
				if(!columnType.isSummarize()) continue;
				if(isEmptyPlan(columnType)) continue;
				String name = columnType.getPlan();
				BigDecimal dataSum = (BigDecimal)data.get(name);
				BigDecimal oldSum = (BigDecimal)old.get(name);
				BigDecimal sum  = oldSum == null ? new BigDecimal(0) : oldSum;
				if(dataSum != null){
					sum = sum.add(dataSum);
				}
				old.put(name, sum);
			}
		}
	}
	
	/**
	 * Returns the first map whose non-summarized plan columns all match; if the view has no such
	 * column, the first map in the list matches.
	 */
	private Map<String,Object> findEquals(List<Map<String,Object>> list,Map<String,Object> data){
		for(Iterator<Map<String,Object>> it=list.iterator();it.hasNext();){
			Map<String,Object> listData = it.next();
			boolean equals = true;
			for(int i=0;equals && i<viewType.getColumn().length;i++){
				ColumnType columnType = viewType.getColumn()[i];
				if(columnType.isSummarize() || isEmptyPlan(columnType)) continue;
				String name = columnType.getPlan();
				Object listValue = listData.get(name);
				Object dataValue = data.get(name);
				equals = isEqualsValue(listValue, dataValue);
			}
			if(equals){
				return listData;
			}
		}
		return null;
	}
	
	private boolean isEqualsValue(Object a,Object b){
		// The same reference, including both null, counts as equal; otherwise values are compared
		// by toString, so a number and a string with the same text match.
		return a == b ? true : (a == null || b == null ? false : a.toString().equals(b.toString()));
	}
	
	/**
	 * All conditions go into one SearchCondition: attribute filters on type, folder and state
	 * first, then, after setDocumentType, a field filter on the procedure number.
	 */
	private Collection<Document> findContract(Repository repository,String proc) throws Exception{
		final SearchCondition search = repository.getSearch();
		Collection<Folder> folders = findFoldersBySystemNames(repository,new String[]{"Archive","Sended"});
		FactoryFilter ff = search.getAttributes();
		search.add(ff.make("type", "=", "REGKKON"));
		search.add(ff.make("folder", "in", folders));
		search.add(ff.make("state", "<>", 48));
		ff = search.getFields();
		search.setDocumentType("REGKKON");
		search.add(ff.make(FIELD_PROC, "=", proc));
		return search.getDocs();
	}
	
	private Collection<Folder> findFoldersBySystemNames(Repository repository,String[] types) throws Exception{
		final Folder root = repository.getFolders().getRootFolder();
		Collection<Folder> folders = new ArrayList<Folder>(); 
		List<String> listType = Arrays.asList(types);
		findFoldersBySystemNames(root,folders,listType);
		return folders;
	}
	
	/**
	 * Depth-first walk from the root that collects every folder whose type is in the list,
	 * including matches nested under a folder that already matched.
	 */
	private void findFoldersBySystemNames(Folder folder,Collection<Folder> folders,List<String> types){
		final String type = folder.getType();
		if(types.contains(type)){
			folders.add(folder);
		}
		for(Iterator<Folder> it=folder.getSubfolders().iterator();it.hasNext();){
			Folder subFolder = it.next();
			findFoldersBySystemNames(subFolder,folders,types);
		}
	}
}
