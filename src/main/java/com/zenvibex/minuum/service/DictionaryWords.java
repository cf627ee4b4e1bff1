package com.zenvibex.minuum.service;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.UserDictionary;

import java.util.Vector;

/**
 * Returns every user dictionary word from all locales, since no selection is passed. Null words
 * are skipped.
 */
public class DictionaryWords {
	ContentResolver resolver;
	public DictionaryWords(ContentResolver resolver) {
		this.resolver = resolver;
	}
	
	public String[] getDictionaryWords() {
		String[] projection =
	    {
	        UserDictionary.Words._ID,    // Contract class constant for the _ID column name
	        UserDictionary.Words.WORD,   // Contract class constant for the word column name
	        UserDictionary.Words.LOCALE  // Contract class constant for the locale column name
	    };

		@SuppressWarnings("deprecation")
		Cursor cursor =
	    resolver.query(
	        UserDictionary.Words.CONTENT_URI,  // The content URI of the words table
	        projection,
	        
	        null,
	                        null,
	        null);   // The sort order for the returned rows
		// The locale column is requested, but only the word is read.
		int columnIdx = cursor.getColumnIndex(UserDictionary.Words.WORD);
		Vector<String> words = new Vector<String>();
		
		while(cursor.moveToNext()) {
			String s = cursor.getString(columnIdx);
			if(s != null) {
				words.add(s);
			}
		}
		cursor.close();
		return words.toArray(new String[] {});
	}
}
