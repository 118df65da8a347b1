/*
 * Holds one list entry as a map of string keys to values, with the display name and its index
 * letter stored under fixed keys. toString returns the name, so anything that renders items with
 * toString shows the name.
 */
package com.gv.djc.sortlist;

import java.util.HashMap;

public class SortItem{
	private static final String KEY_NAME = "name";
    private static final String KEY_LETTERS = "letters";
    
    private HashMap<String, String> values;
	
	public SortItem(){
		values = new HashMap<String, String>();
	}
	
	public String getName(){
        return getValue(KEY_NAME);
    }
	public void setName(String name){
        setValue(KEY_NAME, name);
    }

	public String getLetters(){
		return getValue(KEY_LETTERS);
	}
	public void setLetters(String letters){
		setValue(KEY_LETTERS, letters);
	}
	
	public String getValue( String key ) {
	    return values.get(key);
	}
	public void setValue( String key, String value ) {
	    values.put(key, value);
	}
	
	@Override
	public String toString(){
		return getName();
	}

}
