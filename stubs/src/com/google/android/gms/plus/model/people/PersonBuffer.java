// Stand-in for old Google Play services (not served in the form the app calls): only the members the app calls.
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public class PersonBuffer {

	private final List<Person> people = new ArrayList<Person>();

	public int getCount() {
		return people.size();
	}

	public Person get(int position) {
		return people.get(position);
	}

	public void close() {
	}
}
