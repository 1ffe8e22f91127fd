/*
 * Rewrites the phone lists of every network access whose context is a dial-up (DUN) context, then
 * saves each such access. A list is changed only when one of its numbers ends with a number from
 * ifExists; the part before that match becomes the prefix for new numbers. With setPhones
 * non-empty the list is replaced by those numbers; otherwise numbers ending with any deletePhones
 * entry are removed and addPhones entries are appended. The lowercase-named setters forward to the
 * camel-case ones, so either spelling sets the same field.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.app.Session;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.DUNAccessContext;
import com.priretec.courier.si.transport.PhoneNumberList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class UpdateDUNPhonesTask extends AbstractDBUpdateTask{
	private String isExists;
	private boolean usePrefixFromFirstPhone;
	private String deletePhones;
	private String addPhones;
	private String setPhones;
	
	public String getIfExists() {
		return isExists;
	}
	public void setIfExists(String _isExists) {
		this.isExists = _isExists;
	}
	public boolean isUsePrefixFromFirstPhone() {
		return usePrefixFromFirstPhone;
	}
	public void setUsePrefixFromFirstPhone(boolean _usePrefixFromFirstPhone) {
		this.usePrefixFromFirstPhone = _usePrefixFromFirstPhone;
	}
	public String getDeletePhones() {
		return deletePhones;
	}
	public void setDeletePhones(String _deletePhones) {
		this.deletePhones = _deletePhones;
	}
	public String getAddPhones() {
		return addPhones;
	}
	public void setAddPhones(String _addPhones) {
		this.addPhones = _addPhones;
	}
	public String getSetPhones() {
		return setPhones;
	}
	public void setSetPhones(String _setPhones) {
		this.setPhones = _setPhones;
	}
	
	public void setIfexists(String _isExists) {
		setIfExists(_isExists);
	}
	public void setUseprefixfromfirstphone(boolean _usePrefixFromFirstPhone) {
		setUsePrefixFromFirstPhone(_usePrefixFromFirstPhone);
	}
	public void setDeletephones(String _deletePhones) {
		setDeletePhones(_deletePhones);
	}
	public void setAddphones(String _addPhones) {
		setAddPhones(_addPhones);
	}
	public void setSetphones(String _setPhones) {
		setSetPhones(_setPhones);
	}

	/**
	 * Tokens are not trimmed, and the prefix is prepended to each: "111,222" with prefix "8-"
	 * gives [8-111, 8-222].
	 */
	private List<String> splitPhones(String phones, String prefix){
		List<String> phoneList = new ArrayList<String>();
		for (StringTokenizer st = new StringTokenizer(phones, ","); st.hasMoreTokens();){
			phoneList.add(prefix + st.nextToken());
		}
		return phoneList;
	}
	
	/**
	 * Case-insensitive suffix match; the first phone, in list order, that matches any ifExists
	 * entry decides. Example: phone "8-495-1234567" with ifExists "1234567" gives prefix "8-495-".
	 * Returns null when nothing matches, and the list is then left as it is.
	 */
	private String getUpdatePrefix(List<String> phones){
		List<String> shouldExist = splitPhones(isExists, "");
		for (String phone : phones){
			for(String checkPhone : shouldExist){
				if (phone.toUpperCase().endsWith(checkPhone.toUpperCase())) return phone.substring(0, phone.length() - checkPhone.length());
			}
		}
		return null;
	}
	private List<String> processSet(List<String> phones, String prefix){
		return splitPhones(setPhones, prefix);
	}
	private List<String> processAdd(List<String> phones, String prefix){
		List<String> result = new ArrayList<String>(phones); 
		if (addPhones != null) result.addAll(splitPhones(addPhones, prefix));
		return result;
	}
	/**
	 * Works on a copy and removes through the iterator, which avoids
	 * ConcurrentModificationException; a phone is dropped when it ends with any delete entry,
	 * ignoring case.
	 */
	private List<String> processDelete(List<String> phones){
		List<String> result = new ArrayList<String>(phones); 
		List<String> phonesToDelete = deletePhones == null ? new ArrayList<String>() : splitPhones(deletePhones, "");
		for(Iterator<String> phoneIter = result.iterator(); phoneIter.hasNext();){
			String phone = phoneIter.next();
			for(Iterator<String> deleteIter = phonesToDelete.iterator(); deleteIter.hasNext();){
				String deletePhone = deleteIter.next();
				if (phone.toUpperCase().endsWith(deletePhone.toUpperCase())) {
					phoneIter.remove();
					break;
				}
			}
		}
		return result;
	}
	private PhoneNumberList updatePhoneList(PhoneNumberList phoneList){
		List<String> phones = phoneList.getList();
		String prefix = getUpdatePrefix(phones);
		if (prefix == null) return phoneList;
		// An empty setPhones string counts as absent and takes the delete-then-add branch.
		if (setPhones != null && setPhones.length() != 0){
			phones = processSet(phones, prefix);
		} else{
			phones = processDelete(phones);
			phones = processAdd(phones, prefix);
		}
		phoneList.setList(new Vector<String>(phones));
		return phoneList;
	}
	
	public void transactionExecute() throws Exception {
		List<NetworkAccess> list = Session.getCoreManager().getNetworkManager().getNetworkAccessList(); 
		for(NetworkAccess na : list){
			AccessContext ctx = na.getContext();
			// Only DUN contexts carry a phone list; other accesses are left untouched and not
			// saved.
			if (!(ctx instanceof DUNAccessContext)) continue;
			DUNAccessContext dctx = (DUNAccessContext) ctx;
			dctx.setPhoneList(updatePhoneList(dctx.getPhoneList()));
			na.setContext(ctx);
			Session.getCoreManager().save(na);
		}
	}

}
