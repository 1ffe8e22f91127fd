/*
 * Models an organization node with contact and registration fields, a numeric level, and lists
 * that link it to its owner and lower organizations. Both constructors go through the setters,
 * which reject a null kod or systemname, so a constructed object has both set. Equality and
 * hashing use kod alone. Cloning copies the fields but starts with empty owner and lower lists.
 */
package ru.priretec.gz.tools.updates.beans;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.priretec.gz.tools.beans.Bean;

public class Organization extends Bean {

	protected String name;
	protected String kod;
	protected String systemname;
	protected String inn;
	protected String replicationcode;
	protected String phone;
	protected String postindex;
	protected String legaladdress;
	protected String email;
	protected String ls;
	protected Date closeorg;
	protected Number fourth;
	
	/**
	 * The no-argument constructor sets level to -1; isLocal treats level 1 as local.
	 */
	protected int level;

	protected List<Organization> owners;
	protected List<Organization> lowers;
	
	public Organization() {
		// Passes empty strings for kod and systemname because their setters reject null.
		this(null, "", "", null, null, null, null, null, null, null, null, null, -1);
	}
	
	public Organization(
		String name,
		String kod,
		String systemname,
		String inn,
		String replicationcode,
		String phone,
		String postindex,
		String legaladdress,
		String email,
		String ls,
		Date closeorg,
		Number fourth,
		int level) {
		
		setName(name);
		setKod(kod);
		setSystemname(systemname);
		setInn(inn);
		setReplicationcode(replicationcode);
		setPhone(phone);
		setPostindex(postindex);
		setLegaladdress(legaladdress);
		setEmail(email);
		setLs(ls);
		setCloseorg(closeorg);
		setFourth(fourth);
		setLevel(level);
		
		// Each instance gets its own mutable lists. getOwners and getLowers return them directly,
		// so callers can change them.
		owners = new ArrayList<>();
		lowers = new ArrayList<>();
		
	}
		
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKod() {
		return kod;
	}

	public void setKod(String kod) {
		if (kod == null) throw new IllegalArgumentException("kod is null");
		this.kod = kod;
	}

	public String getSystemname() {
		return systemname;
	}

	public void setSystemname(String systemname) {
		if (systemname == null) throw new IllegalArgumentException("systemname is null");
		this.systemname = systemname;
	}

	public String getInn() {
		return inn;
	}

	public void setInn(String inn) {
		this.inn = inn;
	}

	public String getReplicationcode() {
		return replicationcode;
	}

	public void setReplicationcode(String replicationcode) {
		this.replicationcode = replicationcode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPostindex() {
		return postindex;
	}

	public void setPostindex(String postindex) {
		this.postindex = postindex;
	}

	public String getLegaladdress() {
		return legaladdress;
	}

	public void setLegaladdress(String legaladdress) {
		this.legaladdress = legaladdress;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLs() {
		return ls;
	}

	public void setLs(String ls) {
		this.ls = ls;
	}

	public Date getCloseorg() {
		return closeorg;
	}

	public void setCloseorg(Date closeorg) {
		this.closeorg = closeorg;
	}
	
	public Number getFourth() {
		return fourth;
	}
	
	public void setFourth(Number fourth) {
		this.fourth = fourth;
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	/**
	 * Joins systemname and kod with an underscore and drops the suffix when kod is empty:
	 * systemname "abc" with kod "12" gives "abc_12", and with kod "" gives "abc".
	 */
	public String getDirectoryName() {
		return this.systemname+(this.kod == null || this.kod.length() == 0 ? "" : "_"+this.kod);
	}
	
	public List<Organization> getOwners() {
		return owners;
	}
	
	public List<Organization> getLowers() {
		return lowers;
	}
	
	/**
	 * Appends without checking for duplicates and without setting the reverse link on the other
	 * organization.
	 */
	public void addOwner(Organization owner) {
		this.owners.add(owner);
	}
	
	public void addLower(Organization lower) {
		this.lowers.add(lower);
	}
	
	public boolean isLocal() {
		return this.level == 1;
	}
	
	/**
	 * Relies on kod being non-null, which setKod enforces. Organizations with the same kod are
	 * equal whatever their other fields hold.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		final Organization that = (Organization) o;
		return kod.equals(that.kod);
	}
	
	public int hashCode() {
		return kod.hashCode();
	}
	
	public String toString() {
		return this.systemname+" ("+this.kod+") "+this.level;
	}
	
	/**
	 * Field values, including the mutable closeorg Date, are shared with the original. The links
	 * are reset to fresh empty lists, so the copy is not attached to any hierarchy. A
	 * CloneNotSupportedException is swallowed and null is returned.
	 */
	public Object clone() throws CloneNotSupportedException {
		Organization o = null;
		try {
			o = (Organization) super.clone();
			o.name = name;
			o.kod = kod;
			o.systemname = systemname;
			o.inn = inn;
			o.replicationcode = replicationcode;
			o.phone = phone;
			o.postindex = postindex;
			o.legaladdress = legaladdress;
			o.email = email;
			o.ls = ls;
			o.closeorg = closeorg;
			o.fourth = fourth;
			o.level = level;
			o.owners = new ArrayList<>();
			o.lowers = new ArrayList<>();
		} catch (CloneNotSupportedException e) {}
		return o;
	}
	
}
