/*
 * Finds and numbers contracts. Contracts are found by the ReestNumCon field with trashed ones
 * dropped. The owner of an agreement is its ADDAGREEMENT father, and the latest agreement is the
 * one with the highest ADDNumber. initRule combines these lookups to hand an XSLT builder the
 * first, last and same-procedure contracts plus the current and next agreement numbers. Numbering
 * is delegated to GeneratorContractNumber, configured with the stored parameters. findContracts
 * needs the repository set before it searches.
 */
package com.priretec.courier.ext.contract.xml;

import com.priretec.courier.ext.contract.GeneratorContractNumber;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.oapi.search.FactoryFilter;
import com.priretec.courier.ext.oapi.search.SearchCondition;
import com.priretec.courier.ext.oapi.xml.Builder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ToolsContract {
	private Repository repository;
	/**
	 * Passed to the number generator only when not null.
	 */
	private Map<String, ?> parameters;

	public Repository getRepository() {
		return repository;
	}

	public void setRepository(Repository repository) {
		this.repository = repository;
	}

	public Map<String, ?> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, ?> parameters) {
		this.parameters = parameters;
	}

	/**
	 * Any failure, such as a missing, empty or non-numeric ADDNumber, yields 0, so a contract
	 * without an agreement number ranks like agreement 0.
	 */
	public int getNumberAgreement(Document contract) {
		try {
			String value = contract.field(EnumContract.FIELD_AGREEMENT)
					.getStringValue();
			return Integer.parseInt(value);
		} catch (Exception e) {

		}
		return 0;
	}

	public String getNumberContract(Document contract) throws Exception {
		return contract.field(EnumContract.FIELD_RNK)
				.getStringValue();
	}

	public String getNumberFirstContract(Document contract) throws Exception {
		return contract.field(EnumContract.FIELD_RNK_FIRST)
				.getStringValue();
	}

	/**
	 * A null or empty number returns an empty list without touching the repository. Otherwise the
	 * search limits both the document type and the type attribute to REGKKON, matches ReestNumCon
	 * exactly, and removes trash documents from the returned collection in place.
	 */
	public Collection<Document> findContracts(String numberRNK)
			throws Exception {
		if (numberRNK == null || numberRNK.length() == 0)
			return new ArrayList<Document>(0);
		SearchCondition search = repository.getSearch();
		search.setDocumentType(EnumContract.DOC_TYPE_CONTRACT);
		FactoryFilter ff = search.getAttributes();
		search.add(ff.make("type", "=", EnumContract.DOC_TYPE_CONTRACT));
		ff = search.getFields();
		search.add(ff.make(EnumContract.FIELD_RNK, "=", numberRNK));
		Collection<Document> docs = search.getDocs();
		Iterator<Document> it = docs.iterator();
		while (it.hasNext()) {
			Document find = it.next();
			if (ToolsOAPI.isTrashDocument(find))
				it.remove();
		}
		return docs;
	}

	/**
	 * A null ADDNumber compares as empty text, so passing "" finds the contract with no agreement
	 * number, while a null numberAgreement matches nothing. The first match in search order wins.
	 */
	public Document findContract(String numberRNK, String numberAgreement)
			throws Exception {
		Collection<Document> docs = findContracts(numberRNK);
		Iterator<Document> it = docs.iterator();
		while (it.hasNext()) {
			Document find = it.next();
			String value = find.getField(EnumContract.FIELD_AGREEMENT)
					.getStringValue();
			if (value == null)
				value = "";
			if (value.equals(numberAgreement))
				return find;
		}
		return null;
	}

	/**
	 * Looks at the agreements hanging off the owner contract; with none, the contract passed in is
	 * returned.
	 */
	public Document findLastAgreement(Document contract)
			throws InternalErrorException {
		Document ownerContract = findOwnerContract(contract);
		List<Document> agreements = ToolsOAPI.getChilds(ownerContract,
				EnumContract.LINK_TYPE_ADDITION_CONTRACT,
				EnumContract.DOC_TYPE_CONTRACT);

		Document agreement = findLastAgreement(agreements);
		return agreement != null ? agreement : contract;
	}

	/**
	 * Starting from -1 lets an agreement numbered 0 still be picked, and the strict greater-than
	 * keeps the first of any tie. For numbers 0, 2, 2 the first document numbered 2 is returned;
	 * an empty collection gives null.
	 */
	public Document findLastAgreement(Collection<Document> contracts) {
		Document agreement = null;
		int lastNumberAgreement = -1;
		Iterator<Document> it = contracts.iterator();
		while (it.hasNext()) {
			Document document = it.next();
			int numberAgreement = getNumberAgreement(document);
			if (numberAgreement > lastNumberAgreement) {
				lastNumberAgreement = numberAgreement;
				agreement = document;
			}
		}
		return agreement;
	}

	public Document findOwnerContract(Document contract)
			throws InternalErrorException {
		Document father = findFatherForAgreement(contract);
		return father != null ? father : contract;
	}

	private Document findFatherForAgreement(Document contract)
			throws InternalErrorException {
		return ToolsOAPI.getFatherDocument(contract,
				EnumContract.LINK_TYPE_ADDITION_CONTRACT,
				EnumContract.DOC_TYPE_CONTRACT);
	}

	/**
	 * Candidates are contracts with no agreement father, or whose father has type REGKKONOLD. The
	 * first candidate whose folder type and state, as text, are both outside the ignore list is
	 * returned. With no candidates, or all of them filtered out, the result is null.
	 */
	public Document findOwnerContract(Collection<Document> contracts)
			throws InternalErrorException {
		List<Document> find = new ArrayList<Document>(1);
		Iterator<Document> it = contracts.iterator();
		while (it.hasNext()) {
			Document contract = it.next();
			Document father = findFatherForAgreement(contract);
			if (father == null
					|| father.getAttributes().getType()
							.equals(EnumContract.DOC_TYPE_CONTRACT_OLD)) {
				find.add(contract);
			}
		}
		if (find.isEmpty())
			return null;
		List<String> ignore = new ArrayList<String>();
		ignore.add("Trash");
		ignore.add("Template");
		ignore.add("4");
		ignore.add("6");
		ignore.add("11");
		for (Iterator itd = find.iterator(); itd.hasNext();) {
			Document document = (Document) itd.next();
			String folderType = document.getAttributes().getFolder().getType();
			String state = "" + document.getAttributes().getState();
			if (!ignore.contains(folderType) && !ignore.contains(state))
				return document;
		}
		return null;
	}

	public Document findOwnerContract(String numberRNK) throws Exception {
		Collection<Document> contracts = findContracts(numberRNK);
		return findOwnerContract(contracts);
	}

	/**
	 * currentValue goes to GeneratorContractNumber.getValue unchanged. The generator reads
	 * ManagerCode, ClientCode and DateInReestr and targets ReestNumCon.
	 */
	public String createContractNumber(Document contract, boolean currentValue)
			throws Exception {
		GeneratorContractNumber generator = new GeneratorContractNumber();
		if (getParameters() != null)
			generator.init(getParameters());
		generator.setFirstField("ManagerCode");
		generator.setSecondField("ClientCode");
		generator.setDateField("DateInReestr");
		generator.setTargetField(EnumContract.FIELD_RNK);
		generator.setDocument(contract);
		return generator.getValue(currentValue);
	}

	/**
	 * Same as passing true.
	 */
	public void generateContractNumber(Document contract) throws Exception {
		generateContractNumber(contract, true);
	}

	public void generateContractNumber(Document contract, boolean currentValue)
			throws Exception {
		String value = createContractNumber(contract, currentValue);
		contract.field(EnumContract.FIELD_RNK).setValue(value);
	}

	/**
	 * Adds the documents "first" (the owner), "last" (the highest agreement, or the contract
	 * itself) and "firstProcedure", and the parameters rnk from the owner, lastNumber and
	 * nextNumber. With last agreement number 3 these are 3 and 4. With no agreements the
	 * contract's own ADDNumber is used, so an unparsable one gives 0 and 1.
	 */
	void initRule(Builder builder, Document contract) throws Exception {
		Document firstContract = findOwnerContract(contract);// Исходный
		// контракт
		Document lastContract = findLastAgreement(contract);// Последнее
		// дополнительное
		// соглашение
		Document firstProcedure = findFirstContractByProcedure(lastContract);//
		// Контракт
		// по
		// процедуре

		if (lastContract == null)
			lastContract = firstContract;
		String numberContract = getNumberContract(firstContract);
		int numberAgreement = getNumberAgreement(lastContract);

		builder.addDocument("first", firstContract);
		builder.addDocument("last", lastContract);
		builder.addDocument("firstProcedure", firstProcedure);

		builder.addParameter("rnk", numberContract);
		builder.addParameter("lastNumber", Integer.toString(numberAgreement));
		builder
				.addParameter("nextNumber", Integer
						.toString(numberAgreement + 1));
	}

	void makeLinkSlave(Document contract, Document ownerContract)
			throws InternalErrorException {
		contract.getContent().getLinks().makeLink(ownerContract,
				EnumContract.LINK_TYPE_SLAVE_CONTRACT);
	}

	void makeLinkAddition(Document contract, Document ownerContract)
			throws InternalErrorException {
		contract.getContent().getLinks().makeLink(ownerContract,
				EnumContract.LINK_TYPE_ADDITION_CONTRACT);
	}

	public Document findFirstContractByProcedure(Document contract)
			throws Exception {
		// Надо найти исходный контракт.
		// Надо найти все дополнительные соглашения к нему.
		// Надо отсортировать из в порядке возрастания номера ДС.
		// Добавит перед первым исходный контракт
		// После чего надо посмотреть значение поля "номер процедуры" в
		// найденном ДС.
		// Надо сравнить значение поля "номер процедуры" в найденном ДС и в
		// контракте, у которого надо найти первичный контракт.
		// Если значения равны, то контракт относятся к одной процедуре.

		Document ownerContract = findOwnerContract(contract);
		List<Document> agreements = ToolsOAPI.getChilds(ownerContract,
				EnumContract.LINK_TYPE_ADDITION_CONTRACT,
				EnumContract.DOC_TYPE_CONTRACT);

		String procNumber = getProcNumber(contract);
		// Keyed by agreement number so iteration runs in ascending order; agreements sharing a
		// number keep only the last one put.
		TreeMap<Integer, Document> map = new TreeMap<Integer, Document>();
		for (Iterator<Document> it = agreements.iterator(); it.hasNext();) {
			Document document = it.next();
			int agreement = getNumberAgreement(document);
			map.put(new Integer(agreement), document);
		}

		ArrayList<Document> list = new ArrayList<Document>();
		// The owner goes first, so if it shares the procedure number it wins over every agreement.
		list.add(ownerContract);
		for (Iterator<Document> it = map.values().iterator(); it.hasNext();) {
			list.add(it.next());
		}
		// If no document in the chain has the same procedure number, the contract itself is
		// returned.
		Document result = contract; 
		for (Iterator<Document> it = list.iterator(); it.hasNext();) {
			Document document = it.next();
			String testProcNumber = getProcNumber(document);
			if (procNumber.equals(testProcNumber)) {
				result = document;
				break;
			}
		}

		return result;
	}

	private String getProcNumber(Document contract) throws Exception {
		return getFieldValue(contract, EnumContract.COLUMN_DF_PROCNUMBER);
	}

	/**
	 * Null text becomes empty, so in findFirstContractByProcedure a contract lacking the field
	 * matches the first document that also lacks it.
	 */
	private String getFieldValue(Document contract, String fieldName)
			throws Exception {
		String text = contract.getField(fieldName).getStringValue();
		return text != null ? text : "";
	}
}
