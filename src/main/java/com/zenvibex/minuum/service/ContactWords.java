/*
 * Reads the display name of every contact through the given content resolver and can split those
 * names into single words. getContactWords calls getContactNames, then breaks each name on spaces.
 * For example, the contacts "Ann Lee" and "Bo" give "Ann", "Lee" and "Bo". Results come back in
 * cursor order, and duplicates are kept.
 */
package com.zenvibex.minuum.service;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.Vector;

public class ContactWords {
	ContentResolver resolver;
	public ContactWords(ContentResolver resolver) {
		this.resolver = resolver;
	}
	
	public String[] getContactWords() {
		String[] names = getContactNames();
		Vector<String> namesv = new Vector<String>();
		
		for(String name : names) {
			// The split is on a single space, so "Ann  Lee" with two spaces gives an empty string
			// between the parts, and a leading space gives an empty first part.
			String[] splitname = name.split(" ");
			for(String part : splitname) {
				namesv.add(part);
			}
		}
		return namesv.toArray(new String[] {});
	}
	
	public String[] getContactNames() {
		String[] projection =
	    {
	        ContactsContract.Contacts._ID,
	        ContactsContract.Contacts.DISPLAY_NAME
	    };

		@SuppressWarnings("deprecation")
		Cursor cursor =
	    resolver.query(
	            ContactsContract.Contacts.CONTENT_URI,  // The content URI of the contacts table
	        projection,
	        
	        null,
	                        null,
	        null);   // The sort order for the returned rows
		// The column index is looked up once and reused for every row.
		int columnIdx = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		Vector<String> names = new Vector<String>();
		
		while(cursor.moveToNext()) {
			String s = cursor.getString(columnIdx);
			// Rows with no display name are skipped, so the array can be shorter than the number
			// of contacts.
			if(s != null) {
				names.add(s);
			}
		}
		cursor.close();
		return names.toArray(new String[] {});
	}
}
