/*
 * Pairs a name with an ArrayList that every method delegates to. getAll hands out that live list,
 * so changes made through it show up here.
 */
package com.gv.djc.model;

import java.util.ArrayList;
import java.util.List;

public class NamedList<T> {
	protected String name;
	protected List<T> items = new ArrayList<T>();

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void add(T t) {
		items.add(t);
	}

	public T removeAt(int index) {
		return items.remove(index);
	}

	public void clear() {
		items.clear();
	}

	public T get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	public List<T> getAll() {
		return items;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}
}
