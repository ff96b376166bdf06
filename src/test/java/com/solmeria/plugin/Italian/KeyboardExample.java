/*
 * Prints the next-word list before each word of the text and the candidate list after its last
 * letter. It then learns each word together with the text up to it, so later words are predicted
 * from earlier ones. With a delete word given, it forgets that word and prints the final
 * prediction again.
 */
package com.solmeria.plugin.Italian;

import android.content.Intent;

import com.solmeria.plugin.IDctService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The example: a stand-in for the keyboard app, which is not here. It binds DctService as
// Android does, under Robolectric, and types -Dtext word by word as the keyboard does.
// -Dvh=true turns vh mode on; -Ddelete=WORD then forgets that word.
// mvn -q test -Dtest=KeyboardExample -Dtext="la casa bella"
@RunWith(RobolectricTestRunner.class)
public class KeyboardExample {

	// 16 keys of two characters. Key 10's first character (':') stands for a space, and so does
	// key 11's ('-') in vh mode; the second character of the 'c', 'l' and 'r' keys ('*', '$', '+')
	// marks that letter doubled, so "be$a" is read as "bella".
	static final String KEYS = "q!w?e&r+t(y)u[i]o{p}:<->c*l$s#d=";
	static final int RCOUNT = 10;

	@Test
	public void type() throws Exception {
		IDctService dct = IDctService.Stub.asInterface(
				Robolectric.buildService(DctService.class).create().get().onBind(new Intent()));
		System.out.println("GetData: " + dct.GetData());
		// Boolean.getBoolean reads a system property, so only -Dvh=true appends the "1".
		dct.sendKeys(KEYS + (Boolean.getBoolean("vh") ? "1" : ""));

		String text = "";
		// An empty -Dtext still splits into one empty word: its next-word list is printed, nothing
		// is typed, and an empty word is learned.
		for (String word : System.getProperty("text", "la casa bella").trim().split("\\s+")) {
			System.out.println("next words after \"" + text + "\": " + dct.CandidateList(text, "", "", RCOUNT, false));
			// Every prefix is sent, as when typing, but only the list for the whole word is
			// printed.
			for (int i = 1; i <= word.length(); i++) {
				String typed = word.substring(0, i);
				String list = dct.CandidateList(text + typed, "", typed, RCOUNT, false).toString();
				if (i == word.length()) {
					System.out.println("typed \"" + typed + "\": " + list);
				}
			}
			// The word goes in before addUsDb so the text passed ends with it, and the space after
			// it makes the next query a prediction.
			text += word;
			dct.addUsDb(word, text, 1, 0);
			text += " ";
		}

		// Runs after every word has been learned, so the second print shows what the deletion
		// removed.
		String delete = System.getProperty("delete", "");
		if (!delete.isEmpty()) {
			System.out.println("delUsDb(\"\", \"" + delete + "\"): " + dct.delUsDb("", delete));
			System.out.println("next words after \"" + text + "\": " + dct.CandidateList(text, "", "", RCOUNT, false));
		}
	}
}
