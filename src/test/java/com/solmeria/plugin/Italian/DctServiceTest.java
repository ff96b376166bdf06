/*
 * Drives DctService through its IDctService binder under Robolectric and checks what CandidateList
 * returns after each typed prefix: the order of completions, learned words, next-word prediction,
 * the doubled-letter keys, split words, correction, and the result when nothing matches. bind()
 * must run first in every test, because it sets the dct field that type() and the direct calls
 * use, and it sends the key layout. The databases are opened through the service's database path,
 * so the tests read and seed the same directory the service uses.
 */
package com.solmeria.plugin.Italian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmeria.plugin.IDctService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Each test binds DctService as Android does and types as the keyboard does.
@RunWith(RobolectricTestRunner.class)
public class DctServiceTest {

	// 16 keys of two characters: key 10 (':') stands for a space, key 11 ('-') too in vh mode,
	// and the second character of the 'c', 'l' and 'r' keys ('*', '$', '+') is that letter doubled.
	static final String KEYS = "q!w?e&r+t(y)u[i]o{p}:<->c*l$s#d=";
	/**
	 * Passed unchanged as the fourth argument of every CandidateList call.
	 */
	static final int RCOUNT = 10;

	/**
	 * JUnit makes a new instance for each test method, so every test builds and creates its own
	 * service.
	 */
	private final DctService service = Robolectric.buildService(DctService.class).create().get();
	/**
	 * Stays null until bind() runs.
	 */
	private IDctService dct;

	/**
	 * Binds with an empty Intent and wraps the returned binder for in-process calls. Later tests
	 * resend the keys with a trailing "1" to switch to vh mode.
	 */
	private IDctService bind() throws Exception {
		dct = IDctService.Stub.asInterface(service.onBind(new Intent()));
		dct.sendKeys(KEYS);
		return dct;
	}

	// The list after typing the word letter by letter behind the text.
	private List<String> type(String text, String word) throws Exception {
		// The first call has an empty typed word, as at the start of a word, and its next-word
		// list is discarded.
		dct.CandidateList(text, "", "", RCOUNT, false);
		List<String> list = null;
		// Each call sends the text plus the prefix so far and the prefix alone. For "cas" the
		// calls are c, ca, then cas, and only the last list is returned. An empty word returns
		// null.
		for (int i = 1; i <= word.length(); i++) {
			list = dct.CandidateList(text + word.substring(0, i), "", word.substring(0, i), RCOUNT, false);
		}
		return list;
	}

	/**
	 * A missing file is created empty, which lets the last test seed its dictionaries before
	 * bind().
	 */
	private SQLiteDatabase open(String name) {
		return SQLiteDatabase.openOrCreateDatabase(service.getDatabasePath(name), null);
	}

	/**
	 * Reads the first column of the first row, so it suits only single-value queries such as
	 * count(*). The cursor is closed before the value is returned.
	 */
	private int count(SQLiteDatabase db, String sql) {
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		int n = cursor.getInt(0);
		cursor.close();
		return n;
	}

	@Test
	public void bindUnpacksTheDictionariesAndCreatesTheUserTables() throws Exception {
		bind();
		// dctz3.db's 66 matches the last test's 64 plain tables plus ITA990 and ITA991.
		int[] tables = {27, 177, 406, 66};
		String[] names = {"dctz.db", "dctz1.db", "dctz2.db", "dctz3.db"};
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], tables[i], count(open(names[i]), "select count(*) from sqlite_master where name like 'ITA%'"));
		}
		assertEquals(27, count(open("usdb.db"), "select count(*) from sqlite_master where name like 'usTB%'"));
		// Confirms that the unpacked data can actually be queried, not just counted.
		assertEquals("casa", type("", "cas").get(3));
	}

	@Test
	public void completionsGiveTheTypedWordAndTheMostFrequentWordsFirst() throws Exception {
		bind();
		List<String> list = type("", "cas");
		// Index 0 is empty, indexes 1 and 3 both hold the top completion, and index 2 echoes the
		// prefix. Every entry from index 3 on starts with "cas".
		assertEquals(Arrays.asList("", "casa", "cas", "casa", "caso", "casino"), list.subList(0, 6));
		for (String word : list.subList(3, list.size())) {
			assertTrue(word, word.startsWith("cas"));
		}
		// A capital first letter capitalizes every completion, but index 0 stays empty.
		list = type("", "Cas");
		assertEquals(Arrays.asList("", "Casa", "Cas", "Casa", "Caso", "Casino"), list.subList(0, 6));
	}

	@Test
	public void getDataGivesTheDisplayData() throws Exception {
		// Checks all ten GetData strings exactly, so any change to a single value fails this test.
		assertEquals(Arrays.asList("", "", "#395069", "#FFFFFF", "17", "3", "", "", "", ""), bind().GetData());
	}

	@Test
	public void learnedWordsComeFirstAndFtZeroLearnsNothing() throws Exception {
		bind();
		// With a third argument of 0 the word never appears in the list.
		dct.addUsDb("casale", "casale", 0, 0);
		assertFalse(type("", "cas").contains("casale"));
		dct.addUsDb("casale", "casale", 1, 0);
		// With a third argument of 1 the learned word takes indexes 1 and 3, ahead of casa.
		assertEquals(Arrays.asList("casale", "cas", "casale", "casa"), type("", "cas").subList(1, 5));
		// the most used of the learned words first
		dct.addUsDb("castoro", "castoro", 1, 0);
		// castoro, added twice, now ranks above casale, which was added once.
		dct.addUsDb("castoro", "castoro", 1, 0);
		assertEquals(Arrays.asList("castoro", "casale", "casa"), type("", "cas").subList(3, 6));
	}

	@Test
	public void nextWordPredictionGivesTheWordsLearnedAfterThePreviousWord() throws Exception {
		bind();
		// The second argument is the text ending in the word, so bella is learned after casa. An
		// empty typed word after "casa " returns it behind two "0" entries.
		dct.addUsDb("bella", "casa bella", 1, 0);
		assertEquals(Arrays.asList("0", "0", "bella"), dct.CandidateList("casa ", "", "", RCOUNT, false));
		dct.addUsDb("nuova", "casa nuova", 1, 0);
		// Only the word before the space matters, so "la casa " returns both followers, with nuova
		// ahead of bella.
		assertEquals(Arrays.asList("0", "0", "nuova", "bella"), dct.CandidateList("la casa ", "", "", RCOUNT, false));
		// at a sentence's start
		assertEquals(Arrays.asList("0", "0", "Nuova", "Bella"), dct.CandidateList("casa. ", "", "", RCOUNT, false));
		// A word with no learned followers leaves only the two "0" entries.
		assertEquals(Arrays.asList("0", "0"), dct.CandidateList("porta ", "", "", RCOUNT, false));
	}

	@Test
	public void theSecondCharacterOfTheLKeyIsADoubledL() throws Exception {
		bind();
		// "be$a" reads as "bella": "a" at index 0, bella at 1, and the typed text at 2.
		List<String> list = type("", "be$a");
		assertEquals("a", list.get(0));
		assertEquals("bella", list.get(1));
		assertEquals("be$a", list.get(2));
		// In vh mode, neither the "a" at index 0 nor bella at index 1 appears.
		dct.sendKeys(KEYS + "1");
		list = type("", "be$a");
		assertFalse(list.get(0).equals("a") || list.get(1).equals("bella"));
	}

	@Test
	public void twoWordsTypedWithoutASpaceAreSplit() throws Exception {
		bind();
		List<String> list = type("", "lacasa");
		// A split shows "2" at index 0 and the split words at indexes 1 and 3, with the typed text
		// at 2.
		assertEquals(Arrays.asList("2", "la casa", "lacasa", "la casa"), list.subList(0, 4));
		list = type("", "la:casa");
		// Key 10's ':' counts as the space, so the list is the same apart from the echoed text.
		assertEquals(Arrays.asList("2", "la casa", "la:casa", "la casa"), list.subList(0, 4));
		// "pin" is a rare word (f over 10000), and a rare word is no split's first word
		assertFalse(type("", "pincasa").contains("pin casa"));
		// key 11's character stands for a space in vh mode alone
		assertFalse(type("", "la-casa").contains("la casa"));
		dct.sendKeys(KEYS + "1");
		assertEquals("la casa", type("", "la-casa").get(1));
	}

	@Test
	public void aWordWithOneWrongLetterIsCorrected() throws Exception {
		bind();
		// ciao comes first, and the typed text stays at index 2.
		List<String> list = type("", "cisao");
		assertEquals("ciao", list.get(1));
		assertEquals("cisao", list.get(2));
	}

	@Test
	public void nothingFoundGivesTheMissesOrThePreviousList() throws Exception {
		bind();
		// A character found in no dictionary gives "1" followed by the typed text twice.
		assertEquals(Arrays.asList("1", "\u01c2", "\u01c2"), type("", "\u01c2"));
		List<String> before = type("", "cas");
		// This is a single direct call right after the "cas" lists. The miss still gives "1" and
		// echoes the text, but it keeps the earlier completions from index 3 on.
		List<String> list = dct.CandidateList("cas\u01c2", "", "cas\u01c2", RCOUNT, false);
		assertEquals("1", list.get(0));
		assertEquals("cas\u01c2", list.get(2));
		assertEquals(before.subList(3, before.size()), list.subList(3, list.size()));
	}

	@Test
	public void delUsDbForgetsAWordAndItsPlaceAfterOthers() throws Exception {
		bind();
		dct.addUsDb("casale", "la casale", 1, 0);
		// castoro was never learned, so 0 is returned. casale was learned, so 1.
		assertEquals(0, dct.delUsDb("", "castoro"));
		assertEquals(1, dct.delUsDb("", "casale"));
		assertFalse(type("", "cas").contains("casale"));
		// Deleting casale also removed it as a follower of "la".
		assertEquals(Arrays.asList("0", "0"), dct.CandidateList("la ", "", "", RCOUNT, false));
	}

	@Test
	public void aWordWithADoubleQuoteIsLookedUpAndLearned() throws Exception {
		bind();
		// A double quote inside a word or in front of it survives in the echoed text, and a
		// learned word containing one is found from a prefix ending in the quote.
		assertEquals("ca\"s", type("", "ca\"s").get(2));
		assertEquals("\"casa", type("", "\"casa").get(2));
		dct.addUsDb("ca\"sa", "ca\"sa", 1, 0);
		assertEquals("ca\"sa", type("", "ca\"").get(3));
	}

	// Small dictionaries of its own, laid before the bind, reach each table:
	// one word in every table of each database, and a rare word in the first.
	@Test
	public void completionsComeFromEachPrefixTableWithRareWordsLast() throws Exception {
		// The exact result below holds only if bind() keeps these seeded files rather than
		// unpacking the assets over them.
		String[][] words = {{"contea", "conteggio"}, {"contegno"}, {"contenere"}, {"contento"}};
		// 64 plain tables plus ITA990 and ITA991 give 66, the count the first test expects for
		// dctz3.db.
		int[] tables = {27, 177, 406, 64};
		for (int i = 0; i < 4; i++) {
			SQLiteDatabase db = open(i == 0 ? "dctz.db" : "dctz" + i + ".db");
			for (int t = 0; t < tables[i]; t++) {
				db.execSQL("create table ITA" + t + " (ita text, f integer)");
				for (int w = 0; w < words[i].length; w++) {
					// The first word of each list gets f 1 and the second gets f 30001. That is
					// over 10000, so conteggio is rare.
					db.execSQL("insert into ITA" + t + " values (?, ?)", new Object[] {words[i][w], 1 + w * 30000});
				}
			}
			if (i == 3) {
				db.execSQL("create table ITA990 (ita text, f integer)");
				db.execSQL("create table ITA991 (ita text, f integer)");
				// contesa sits in two tables, and each of the other words sits in every table of
				// its database, yet each word appears once in the result.
				db.execSQL("insert into ITA990 values ('contesa', 1)");
				db.execSQL("insert into ITA991 values ('contesa', 1)");
			}
			db.close();
		}
		bind();
		// From index 3: one word from each database in the order dctz, dctz1, dctz2, dctz3, then
		// contesa, and the rare conteggio last.
		assertEquals(Arrays.asList("contea", "contegno", "contenere", "contento", "contesa", "conteggio"),
				type("", "conte").subList(3, 9));
	}
}
