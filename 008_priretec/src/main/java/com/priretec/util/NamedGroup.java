/*
 * Holds a name and a mutable list of objects; toString yields the name, so a group shows as its
 * name wherever it is printed.
 */
package com.priretec.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс для группы именованных объектов. 
 */
public class NamedGroup {
	private String name;
	private List<Object> v;
	
	/**
	 * The given list is kept, not copied, so later add calls change the caller's list.
	 */
	public NamedGroup(String _name, List<Object> v) {
		name = _name; this.v = v;
	}

	public NamedGroup(String _name) {
		name = _name;
		v = new ArrayList<Object>();
	}

	public void setName(String newName) {
		name = newName;
	}

	public String getName() {
		return name;
	}

	public void add(Object obj) {
		v.add(obj);
	}
	
	public void setGroup(List<Object> newGroup) {
		v = newGroup;
	}

	public List<Object> getGroup() {
		return v;
	}

	public String toString() {
		return name;
	}
}
