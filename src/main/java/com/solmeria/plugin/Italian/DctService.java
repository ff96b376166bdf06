/*
 * Serves word suggestions over a bound Android binder, drawing on four read-only dictionary
 * databases split into tables by word prefix and on a user SQLite store of learned words, their
 * use counts and the words typed after them. onBind unpacks the compressed dictionaries on first
 * run, creates the 27 user tables and opens one read handle per database before returning the
 * stub. The stub's CandidateList works through a fixed cascade of table lookups for every
 * keystroke and keeps counters, the last matched prefix, a doubled-letter word and the last result
 * between calls, so each answer depends on the calls before it. sendKeys must load the key table
 * before the letter-doubling and space-key corrections can match. addUsDb and delUsDb learn and
 * forget words by closing the shared read handle, writing through a writable one and reopening it.
 */
package com.solmeria.plugin.Italian;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.RemoteException;

import com.solmeria.plugin.IDctService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class DctService extends Service {
	
	/**
	 * The four dictionary handles are only read; userDb is reassigned after every write in addUsDb
	 * and delUsDb because those methods close it before opening a writable handle, so code must
	 * always read through the field and never keep its own copy. All five stay null until onBind
	 * has run.
	 */
	SQLiteDatabase readDb, readDb1, readDb2, readDb3, userDb;
	/**
	 * No database is opened here; the handles are only requested in onBind, after the service has
	 * been created.
	 */
	MySQLiteHelper dbHelper = new MySQLiteHelper(this);
	MySQLiteHelper1 dbHelper1 = new MySQLiteHelper1(this);
	MySQLiteHelper2 dbHelper2 = new MySQLiteHelper2(this);
	MySQLiteHelper3 dbHelper3 = new MySQLiteHelper3(this);
	MySQLiteHelperu userDbHelper = new MySQLiteHelperu(this);

    // Unpacks a gzip-compressed asset into the given database file.
    private void copyDB(File dbFile, String assetName) {
    	File dbDir = dbFile.getParentFile();
        // An existing target is never overwritten, so an unpacked file is reused on every later
        // bind.
        if (dbFile.exists()) {
            return;
        }

        // Something other than a directory at the parent path is removed so that mkdirs can create
        // the directory tree in its place.
        if (!dbDir.isDirectory()) {
            dbDir.delete();
        }

        if (!dbDir.exists()) {
            dbDir.mkdirs();
        }

        InputStream inFile = null;
        GZIPInputStream gzipinput = null;
        BufferedInputStream bufferinput = null;

        try {
            // The asset is read through a buffer and a gzip decoder, so the file written is the
            // decompressed content, not the stored asset bytes.
            inFile = getResources().getAssets().open(assetName);
            bufferinput = new BufferedInputStream(inFile);
            gzipinput = new GZIPInputStream(bufferinput);
        } catch (IOException e) {
        }

        try {
            OutputStream myOutput = new FileOutputStream(dbFile);

            byte[] buffer = new byte[1024];
            int length;
            try {
                // Copies in 1 KB chunks until read signals the end of the stream.
                while ((length = gzipinput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                // The output is flushed and closed before the input streams are released.
                myOutput.flush();
                myOutput.close();
                gzipinput.close();
                bufferinput.close();
                inFile.close();
            } catch (IOException e) {
                try {
                    myOutput.close();
                    gzipinput.close();
                } catch (IOException e1) {
                }
            }
        } catch (FileNotFoundException e) {
        }
    }
	
	/**
	 * The stub holds all lookup state; its fields persist between calls from the bound client, so
	 * one CandidateList result depends on the calls made before it.
	 */
	private final IDctService.Stub myBinder = new IDctService.Stub() {
		
        // Sixteen rows of two characters filled by sendKeys; until then every entry is the null
        // character. doubledLetterOf matches typed letters against column 1 and returns column 0,
        // and CandidateList compares the first letter after a split with key[10][0] and, when
        // vhEnabled is on, key[11][0].
        private char[][] key = new char[16][2];
        // The last list handed out by a direct hit or a no-match fallback. It is the same object
        // given to the client, and it is edited in place and returned again when a later keystroke
        // finds nothing; delUsDb sets it to null.
        List<String> prlist = null;
        // Calls in a row whose direct prefix search put no candidate into R; set back to 0 on a
        // direct hit and when beforeW is empty.
        int missCount = 0;
        // Calls in a row where neither R nor the held-back SR2 list got a candidate; its value is
        // written into slot 0 of fallback results.
        int noMatchCount = 0;
        // The escaped, lower-case-first input of the last call whose direct prefix search
        // succeeded; later calls use it to find where the typing went wrong.
        String com = "";
        // The letter-doubled word that last produced candidates; dblnum counts doubling hits since
        // the last reset. While dbl is set, following inputs are rewritten to begin with it.
        String dbl = "";
        int dblnum = 0;
        // Set by preWord when the cursor is at the start of a sentence or of the text; it makes
        // following-word suggestions capitalised and lets addUsDb store a capitalised word in
        // lower case.
        boolean autoup = false;
        // Set from the 33rd character in sendKeys; when on, letter doubling and the dbl rewrite
        // are skipped and key[11][0] also counts as a space key.
        boolean vhEnabled = false;
		
	// Builds the suggestion list for beforeW. Slot 0 is a status flag ("0", "a" after letter
	// doubling, "2" for a two-word split, or a miss count), slot 1 the preferred entry, slot 2 the
	// input as typed, and candidates start at index 3. Searches stop adding at rcount+2 entries,
	// so rcount 10 allows 9 candidates. Steps run in order and return at the first that yields a
	// candidate: plain prefix, doubled letter, two-word split, previous list, one-letter wildcard,
	// and finally the matched prefix alone.
	@Override
	public List<String> CandidateList(String wrd, String cText, String beforeW, int rcount, boolean showlog) {
			// cw keeps the input exactly as typed while beforeW is lower-cased, rewritten and
			// escaped below; slot 2 of every result gets cw.
			String cw = beforeW;
			// the word with a doubled letter, and the last dictionary table prefix used
			String doubledWord = "", tablePrefix;
			
			List<String> R = new ArrayList<String>();
			
			// An empty input means a new word is about to start: all per-word state is reset and
			// the list gets only two header slots, "0" and "0", followed by up to five stored
			// following words of the previous word.
			if (beforeW.equals("")) {
				noMatchCount = 0;
				missCount = 0;
				com = "";
				dbl = "";
				dblnum = 0;
				R.add("0");
				R.add("0");
				
				// Since beforeW is empty nothing is cut off the text, so preWord reads the
				// previous word straight from the end of wrd; it also sets autoup.
				String previousWord = preWord(beforeW, wrd);
				if (!previousWord.equals("")) {
					int n1 = firstLetterTable(previousWord.charAt(0));
					// Columns 2 to 6 of a usTB row are af1 to af5, the newest-first list of words
					// typed after this one that addUsDb maintains; empty slots are skipped and the
					// row is matched without regard to case.
					String sq = "select * from usTB" + n1 + " where upper(cr) = upper(?)";
					Cursor cur = userDb.rawQuery(sq, new String[] {previousWord});
					if (cur.getCount() > 0) {
						cur.moveToFirst();
						if (!cur.getString(2).equals("")) {
							if (autoup) {
								R.add(cap(cur.getString(2)));
							} else {
								R.add(cur.getString(2));
							}
						}
						if (!cur.getString(3).equals("")) {
							if (autoup) {
								R.add(cap(cur.getString(3)));
							} else {
								R.add(cur.getString(3));
							}
						}
						if (!cur.getString(4).equals("")) {
							if (autoup) {
								R.add(cap(cur.getString(4)));
							} else {
								R.add(cur.getString(4));
							}
						}
						if (!cur.getString(5).equals("")) {
							if (autoup) {
								R.add(cap(cur.getString(5)));
							} else {
								R.add(cur.getString(5));
							}
						}
						if (!cur.getString(6).equals("")) {
							if (autoup) {
								R.add(cap(cur.getString(6)));
							} else {
								R.add(cur.getString(6));
							}
						}
					}
					// The cursor is closed whether or not a row matched.
					cur.close();
				}
				
				return R;
			}
			
			// A capitalised input is searched in lower case and uc makes every candidate
			// capitalised again through cap, so "Cas" offers "Casa" for a stored "casa".
			boolean uc = false;
			if (Character.isUpperCase(beforeW.charAt(0))) {
				beforeW = decapitalize(beforeW);
				uc = true;
			}	
			
			// Three header slots; slot 0 stays empty unless a later step marks it.
			R.add("");
			R.add("");
			R.add("");
			// While a doubled word from an earlier call is active, the first dbl.length()-dblnum
			// characters of the input are replaced by dbl so the doubling carries over as typing
			// goes on; e.g. dbl "abbc", dblnum 1 and input "abcd" give "abbcd". An input shorter
			// than that count drops the doubled state, and slot 0 is marked "a".
			if (!vhEnabled && !dbl.equals("")) {
				if (beforeW.length() < dbl.length() - dblnum) {
					dbl = "";
					dblnum = 0;
					com = "";
				} else {
					beforeW = dbl + beforeW.substring(dbl.length() - dblnum);
					R.set(0, "a");
				}
			}
			String sq = "";
			boolean hasQuote = false;
			// Double quotes are doubled so the word can sit inside the double-quoted LIKE patterns
			// below; hasQuote later turns off letter doubling and the second wildcard pass.
			if (beforeW.contains("\"")) {
				beforeW = beforeW.replaceAll("\"","\"\"");
				hasQuote = true;
			}
			// n is the first-letter table index, 0 to 25 for letters A to Z in either case and 26
			// for anything else, shared by the usTB tables and the ITA tables of readDb.
			int n = firstLetterTable(beforeW.charAt(0));
			// User words come first: entries starting with the input in lower or capitalised form,
			// exact-length entries before longer ones, then by use count c from high to low.
			sq = "select cr from usTB" + n + " where cr like \"" + beforeW + "%\" or cr like \"" + cap(beforeW) + "%\" order by (case when length(cr)=" + beforeW.length() + " then 1 else 2 end), c desc limit " + rcount;
			Cursor cur = userDb.rawQuery(sq, null);
			String cr = "";
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				do {
					if (uc) {
						cr = cap(cur.getString(0));
					} else {
						cr = cur.getString(0);
					}
					// Duplicates are skipped and the loop ends as soon as the list is full.
					if (!R.contains(cr)) {
						if (R.size() < rcount+2) {
							R.add(cr);
						} else {
							break;
						}
					}
				} while (cur.moveToNext());
			}
			cur.close();
				
			// SR2 holds dictionary hits whose second column is 20001 or more; they are appended
			// only after every lower-valued hit has had its place, so they never push those out.
			List<String> SR2 = new ArrayList<String>();
			
			// Each further tier runs only while there is room: the first-letter table in readDb,
			// then the two-letter tables in readDb1, the three-letter tables in readDb2 and the
			// four- and five-letter tables in readDb3, each table named by the index its lookup
			// function returns.
			if (R.size() < rcount + 2) {
				sq = "select * from ITA" + n + " where ita like \"" + beforeW + "%\" or ita like \"" + cap(beforeW) + "%\" order by (case when length(ita)=" + beforeW.length() + " then 1 else 2 end)  limit " + rcount;
				cur = readDb.rawQuery(sq, null);
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					do {
						if (uc) {
							cr = cap(cur.getString(0));
						} else {
							cr = cur.getString(0);
						}
						// Column 1 of an ITA row decides the list: below 20001 goes straight into
						// R, anything else into SR2, while the room test counts both lists
						// together.
						int freq = cur.getInt(1);
						if (R.size() + SR2.size() < rcount+2) {
							if (freq < 20001) {
								if (!R.contains(cr)) {
									R.add(cr);
								}
							} else {
								if (!SR2.contains(cr)) {
									SR2.add(cr);
								}
							}
						} else {
							break;
						}
					} while (cur.moveToNext());
				}
				cur.close();
			}
			
			// The two-letter tier is skipped for one-letter inputs and for inputs starting with y
			// or Y.
			if (R.size() < rcount + 2 && beforeW.length() > 1 && isNotYLetter(beforeW.charAt(0))) {
				sq = "select * from ITA" + twoLetterTable(decapitalize(beforeW.substring(0, 2))) + " where ita like \"" + beforeW + "%\" or ita like \"" + cap(beforeW) +"%\" order by (case when length(ita)=" + beforeW.length() + " then 1 else 2 end)  limit " + rcount;
				cur = readDb1.rawQuery(sq, null);
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					do {
						if (uc) {
							cr = cap(cur.getString(0));
						} else {
							cr = cur.getString(0);
						}
						int freq = cur.getInt(1);
						if (R.size() + SR2.size() < rcount+2) {
							if (freq < 20001) {
								if (!R.contains(cr)) {
									R.add(cr);
								}
							} else {
								if (!SR2.contains(cr)) {
									SR2.add(cr);
								}
							}
						} else {
							break;
						}
					} while (cur.moveToNext());
				}
				cur.close();
			}
			
			// tablePrefix keeps the three-letter prefix, or "" when this tier is skipped, so the
			// four-letter gate below can only pass after this tier ran; the same chaining gates
			// the five-letter tier on the four-letter prefix.
			if (R.size() + SR2.size() < rcount + 2 && beforeW.length() > 2) {
				tablePrefix = decapitalize(beforeW.substring(0, 3));
				sq = "select * from ITA" + threeLetterTable(tablePrefix) + " where ita like \"" + beforeW + "%\" or ita like \"" + cap(beforeW) +"%\" order by (case when length(ita)=" + beforeW.length() + " then 1 else 2 end)  limit " + rcount;
				cur = readDb2.rawQuery(sq, null);
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					do {
						if (uc) {
							cr = cap(cur.getString(0));
						} else {
							cr = cur.getString(0);
						}
						int freq = cur.getInt(1);
						if (R.size() + SR2.size() < rcount+2) {
							if (freq < 20001) {
								if (!R.contains(cr)) {
									R.add(cr);
								}
							} else {
								if (!SR2.contains(cr)) {
									SR2.add(cr);
								}
							}
						} else {
							break;
						}
					} while (cur.moveToNext());
				}
				cur.close();
			} else {
				tablePrefix = "";
			}
			
			if (R.size() + SR2.size() < rcount + 2 && beforeW.length() > 3 && hasFourLetterTables(tablePrefix)) {
				tablePrefix = decapitalize(beforeW.substring(0, 4));
				sq = "select * from ITA" + fourLetterTable(tablePrefix) + " where ita like \"" + beforeW + "%\" or ita like \"" + cap(beforeW) +"%\" order by (case when length(ita)=" + beforeW.length() + " then 1 else 2 end)  limit " + rcount;
				cur = readDb3.rawQuery(sq, null);
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					do {
						if (uc) {
							cr = cap(cur.getString(0));
						} else {
							cr = cur.getString(0);
						}
						int freq = cur.getInt(1);
						if (R.size() + SR2.size() < rcount+2) {
							if (freq < 20001) {
								if (!R.contains(cr)) {
									R.add(cr);
								}
							} else {
								if (!SR2.contains(cr)) {
									SR2.add(cr);
								}
							}
						} else {
							break;
						}
					} while (cur.moveToNext());
				}
				cur.close();
			}
			
			if (R.size() + SR2.size() < rcount + 2 && beforeW.length() > 4 && hasFiveLetterTables(tablePrefix)) {
				tablePrefix = decapitalize(beforeW.substring(0, 5));
				// Five-letter tables share readDb3 with the four-letter ones and are told apart by
				// the ITA99 prefix, giving ITA990 or ITA991.
				sq = "select * from ITA99" + fiveLetterTable(tablePrefix) + " where ita like \"" + beforeW + "%\" or ita like \"" + cap(beforeW) +"%\" order by (case when length(ita)=" + beforeW.length() + " then 1 else 2 end)  limit " + rcount;
				cur = readDb3.rawQuery(sq, null);
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					do {
						if (uc) {
							cr = cap(cur.getString(0));
						} else {
							cr = cur.getString(0);
						}
						int freq = cur.getInt(1);
						if (R.size() + SR2.size() < rcount+2) {
							if (freq < 20001) {
								if (!R.contains(cr)) {
									R.add(cr);
								}
							} else {
								if (!SR2.contains(cr)) {
									SR2.add(cr);
								}
							}
						} else {
							break;
						}
					} while (cur.moveToNext());
				}
				cur.close();
			}

			// noMatchCount looks at R and SR2 together while missCount below looks at R alone, so
			// an input with only high-valued hits still counts as a miss for the later steps.
			if (R.size() + SR2.size() > 3) {
				noMatchCount = 0;
			} else {
				noMatchCount++;
			}
			
			// Direct hit: the input is remembered as com, the held-back SR2 entries fill the
			// remaining room, and the list is returned.
			if (R.size() > 3) {
				missCount = 0;
				com = beforeW;
				
				if (SR2.size() > 0) {
					for (int i = 0; i < SR2.size(); i++) {
						if (R.size() < rcount+2) {
							if (!R.contains(SR2.get(i))) {
								R.add(SR2.get(i));
							}
						} else {
							break;
						}
					}
				}
				if (uc) {
					beforeW = cap(beforeW);
				}
				// If the exact input is among the candidates it goes to slot 1 and to index 3;
				// e.g. ["","","","casale","casa"] for "casa" becomes
				// ["","casa","","casa","casale"] before slot 2 gets cw. Otherwise slot 1 takes the
				// first candidate.
				int ap = R.indexOf(beforeW);
				if (ap > 0) {
					if (R.get(1).equals("")) {
						R.set(1, beforeW);
						R.remove(ap);
						R.add(3, beforeW);
					}
				} else {
					if (R.get(1).equals("")) {
						R.set(1, R.get(3));
					}
				}
				R.set(2, cw);
				// The returned list is also kept in prlist so later misses can hand it back.
				prlist = R;
				return R;
			}
			
			missCount++;
			
			// preden is the miss figure reported in slot 0 of later fallbacks: the no-match count,
			// raised from 1 to 2 when the direct search has already missed more than once.
			int preden = noMatchCount;
			if (preden == 1) {
				if (missCount > 1) {
					preden = 2;
				}
			}
			
			// Letter doubling runs only when vhEnabled is off and the input has no quote;
			// otherwise only SR2 can rescue the direct search.
			if (!vhEnabled && !hasQuote) {
				boolean ddf = false;
				List<String> BR = new ArrayList<String>();
				// With a remembered com the doubling position is searched from the end of the
				// input back to index com.length()-1, the last matched letter, and failing that
				// from com.length()-2 down to 1 inside the matched part; without com it scans
				// forward from index 1. Index 0 is never doubled.
				if (com.length() > 0) {
					for (int i = beforeW.length()-1; i > com.length()-2; i--) {
						if (doubledLetterOf(beforeW.charAt(i)).equals("")) {
							continue;
						} else {
							// The first letter that doubledLetterOf maps is replaced by two copies
							// of the mapped letter; e.g. if some key row were ('l', 'x'), "paxa"
							// would become "palla".
							doubledWord = beforeW.substring(0, i) + doubledLetterOf(beforeW.charAt(i)) + doubledLetterOf(beforeW.charAt(i)) + beforeW.substring(i+1);
							ddf = true;
							break;
						}
					}
					if (!ddf && com.length() > 1) {
						for (int i = com.length()-2; i > 0; i--) {
							if (doubledLetterOf(beforeW.charAt(i)).equals("")) {
								continue;
							} else {
								doubledWord = beforeW.substring(0, i) + doubledLetterOf(beforeW.charAt(i)) + doubledLetterOf(beforeW.charAt(i)) + beforeW.substring(i+1);
								break;
							}
						}
					}
				} else {
					for (int i = 1; i < beforeW.length(); i++) {
						if (doubledLetterOf(beforeW.charAt(i)).equals("")) {
							continue;
						} else {
							doubledWord = beforeW.substring(0, i) + doubledLetterOf(beforeW.charAt(i)) + doubledLetterOf(beforeW.charAt(i)) + beforeW.substring(i+1);
							break;
						}
					}
				}
				// dblPrefix starts from the prefix left by the direct search and is replaced by
				// the doubled word's own prefixes as its tiers run; cwPrefix in turn starts from
				// dblPrefix.
				String dblPrefix = tablePrefix;
				if (!doubledWord.equals("")) {
					int n1 = firstLetterTable(doubledWord.charAt(0));
					// The doubled word goes through the same tiers as the direct search, with
					// high-valued dictionary hits collected in BR instead of SR2.
					sq = "select cr from usTB" + n1 + " where cr like \"" + doubledWord + "%\" or cr like \"" + cap(doubledWord) + "%\" order by (case when length(cr)=" + doubledWord.length() + " then 1 else 2 end), c desc limit " + rcount;
					cur = userDb.rawQuery(sq, null);
					if (cur.getCount() > 0) {
						cur.moveToFirst();
						do {
							if (uc) {
								cr = cap(cur.getString(0));
							} else {
								cr = cur.getString(0);
							}
							if (!R.contains(cr)) {
								if (R.size() < rcount+2) {
									R.add(cr);
								} else {
									break;
								}
							}
						} while (cur.moveToNext());
					}
					cur.close();

					if (R.size() + BR.size() < rcount + 2) {
						sq = "select * from ITA" + n1 + " where ita like \"" + doubledWord + "%\" or ita like \"" + cap(doubledWord) +"%\" order by (case when length(ita)=" + doubledWord.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cur.getString(0));
								} else {
									cr = cur.getString(0);
								}
								int freq = cur.getInt(1);
								if (R.size() + BR.size() < rcount+2) {
									if (freq < 20001) {
										if (!R.contains(cr)) {
											R.add(cr);
										}
									} else {
										if (!BR.contains(cr)) {
											BR.add(cr);
										}
									}
								} else {
									break;
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
					
					if (R.size() + BR.size() < rcount + 2 && doubledWord.length() > 1 && isNotYLetter(doubledWord.charAt(0))) {
						sq = "select * from ITA" + twoLetterTable(decapitalize(doubledWord.substring(0, 2))) + " where ita like \"" + doubledWord + "%\" or ita like \"" + cap(doubledWord) +"%\" order by (case when length(ita)=" + doubledWord.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb1.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cur.getString(0));
								} else {
									cr = cur.getString(0);
								}
								int freq = cur.getInt(1);
								if (R.size() + BR.size() < rcount+2) {
									if (freq < 20001) {
										if (!R.contains(cr)) {
											R.add(cr);
										}
									} else {
										if (!BR.contains(cr)) {
											BR.add(cr);
										}
									}
								} else {
									break;
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}

					if (R.size() + BR.size() < rcount + 2 && doubledWord.length() > 2) {
						tablePrefix = decapitalize(doubledWord.substring(0, 3));
						sq = "select * from ITA" + threeLetterTable(tablePrefix) + " where ita like \"" + doubledWord + "%\" or ita like \"" + cap(doubledWord) +"%\" order by (case when length(ita)=" + doubledWord.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb2.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cur.getString(0));
								} else {
									cr = cur.getString(0);
								}
								int freq = cur.getInt(1);
								if (R.size() + BR.size() < rcount+2) {
									if (freq < 20001) {
										if (!R.contains(cr)) {
											R.add(cr);
										}
									} else {
										if (!BR.contains(cr)) {
											BR.add(cr);
										}
									}
								} else {
									break;
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
					// Carries the three-letter prefix into the four-letter gate; if the
					// three-letter tier did not run this is still the prefix left from the direct
					// search.
					dblPrefix = tablePrefix;
					
					if (R.size() + BR.size() < rcount + 2 && doubledWord.length() > 3 && hasFourLetterTables(dblPrefix)) {
						dblPrefix = decapitalize(doubledWord.substring(0, 4));
						sq = "select * from ITA" + fourLetterTable(dblPrefix) + " where ita like \"" + doubledWord + "%\" or ita like \"" + cap(doubledWord) +"%\" order by (case when length(ita)=" + doubledWord.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb3.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cur.getString(0));
								} else {
									cr = cur.getString(0);
								}
								int freq = cur.getInt(1);
								if (R.size() + BR.size() < rcount+2) {
									if (freq < 20001) {
										if (!R.contains(cr)) {
											R.add(cr);
										}
									} else {
										if (!BR.contains(cr)) {
											BR.add(cr);
										}
									}
								} else {
									break;
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
					
					if (R.size() + BR.size() < rcount + 2 && doubledWord.length() > 4 && hasFiveLetterTables(dblPrefix)) {
						dblPrefix = decapitalize(doubledWord.substring(0, 5));
						sq = "select * from ITA99" + fiveLetterTable(dblPrefix) + " where ita like \"" + doubledWord + "%\" or ita like \"" + cap(doubledWord) +"%\" order by (case when length(ita)=" + doubledWord.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb3.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cur.getString(0));
								} else {
									cr = cur.getString(0);
								}
								int freq = cur.getInt(1);
								if (R.size() + BR.size() < rcount+2) {
									if (freq < 20001) {
										if (!R.contains(cr)) {
											R.add(cr);
										}
									} else {
										if (!BR.contains(cr)) {
											BR.add(cr);
										}
									}
								} else {
									break;
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
				}
				
				List<String> CR = new ArrayList<String>();
				String cwPrefix = dblPrefix;
				// cw is the unmodified input, so its quotes are doubled here on their own.
				String cwl = cw.replace("\"", "\"\"");
				// Quoted input never reaches this block, so beforeW can only differ from cw here
				// because of the dbl rewrite; the raw typed prefix is then searched too and its
				// matches, with no split by value, collect in CR.
				if (!beforeW.equals(decapitalize(cw))) {
					int nc = firstLetterTable(cw.charAt(0));
					sq = "select cr from usTB" + nc + " where cr like \"" + cwl + "%\" or cr like \"" + cap(cwl) + "%\" order by (case when length(cr)=" + cw.length() + " then 1 else 2 end), c desc limit " + rcount;
					cur = userDb.rawQuery(sq, null);
					if (cur.getCount() > 0) {
						cur.moveToFirst();
						do {
							if (uc) {
								cr = cap(cur.getString(0));
							} else {
								cr = cur.getString(0);
							}
							if (!CR.contains(cr)) {
								if (CR.size() < rcount+2) {
									CR.add(cr);
								} else {
									break;
								}
							}
						} while (cur.moveToNext());
					}
					cur.close();
					
					if (CR.size() < rcount + 2) {
						sq = "select * from ITA" + nc + " where ita like \"" + cwl + "%\" or ita like \"" + cap(cwl) +"%\" order by (case when length(ita)=" + cw.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cur.getString(0));
								} else {
									cr = cur.getString(0);
								}
								if (!CR.contains(cr)) {
									if (CR.size() < rcount+2) {
										CR.add(cr);
									} else {
										break;
									}
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
					
					if (CR.size() < rcount + 2 && cw.length() > 1 && isNotYLetter(cw.charAt(0))) {
						sq = "select * from ITA" + twoLetterTable(decapitalize(cw.substring(0, 2))) + " where ita like \"" + cwl + "%\" or ita like \"" + cap(cwl) +"%\" order by (case when length(ita)=" + cw.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb1.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cur.getString(0));
								} else {
									cr = cur.getString(0);
								}
								if (!CR.contains(cr)) {
									if (CR.size() < rcount + 2) {
										CR.add(cr);
									} else {
										break;
									}
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}

					if (CR.size() < rcount + 2 && cw.length() > 2) {
						cwPrefix = decapitalize(cw.substring(0, 3));
						sq = "select * from ITA" + threeLetterTable(cwPrefix) + " where ita like \"" + cwl + "%\" or ita like \"" + cap(cwl) +"%\" order by (case when length(ita)=" + cw.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb2.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cur.getString(0));
								} else {
									cr = cur.getString(0);
								}
								if (!CR.contains(cr)) {
									if (CR.size() < rcount + 2) {
										CR.add(cr);
									} else {
										break;
									}
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}

					if (CR.size() < rcount + 2 && cw.length() > 3 && hasFourLetterTables(cwPrefix)) {
						cwPrefix = decapitalize(cw.substring(0, 4));
						sq = "select * from ITA" + fourLetterTable(cwPrefix) + " where ita like \"" + cwl + "%\" or ita like \"" + cap(cwl) +"%\" order by (case when length(ita)=" + cw.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb3.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cur.getString(0));
								} else {
									cr = cur.getString(0);
								}
								if (!CR.contains(cr)) {
									if (CR.size() < rcount + 2) {
										CR.add(cr);
									} else {
										break;
									}
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
					
					if (CR.size() < rcount + 2 && cw.length() > 4 && hasFiveLetterTables(cwPrefix)) {
						cwPrefix = decapitalize(cw.substring(0, 5));
						sq = "select * from ITA99" + fiveLetterTable(cwPrefix) + " where ita like \"" + cwl + "%\" or ita like \"" + cap(cwl) +"%\" order by (case when length(ita)=" + cw.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb3.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cur.getString(0));
								} else {
									cr = cur.getString(0);
								}
								if (!CR.contains(cr)) {
									if (CR.size() < rcount + 2) {
										CR.add(cr);
									} else {
										break;
									}
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
				}
					
				// Doubling succeeded: the doubled word becomes dbl for the following calls and
				// dblnum grows, then BR, SR2 and CR fill the remaining room in that order.
				if (R.size() > 3) {
					dbl = doubledWord;
					dblnum++;
					if (BR.size() > 0) {
						for (int i = 0; i < BR.size(); i++) {
							if (R.size() < rcount+2) {
								if (!R.contains(BR.get(i))) {
									R.add(BR.get(i));
								}
							} else {
								break;
							}
						}
					}
					
					if (SR2.size() > 0) {
						for (int i = 0; i < SR2.size(); i++) {
							if (R.size() < rcount+2) {
								if (!R.contains(SR2.get(i))) {
									R.add(SR2.get(i));
								}
							} else {
								break;
							}
						}
					}
					
					if (CR.size() > 0) {
						for (int i = 0; i < CR.size(); i++) {
							if (R.size() < rcount+2) {
								if (!R.contains(CR.get(i))) {
									R.add(CR.get(i));
								}
							} else {
								break;
							}
						}
					}
					
					R.set(0, "a");
					// PRE is the first candidate cut to one letter more than the input, the
					// doubled word's length; e.g. input "paxa" with first candidate "pallavolo"
					// gives "palla". If that word is itself a candidate it is promoted to slot 1
					// and index 3.
					String PRE = R.get(3).substring(0, beforeW.length() + 1);
					int ap = R.indexOf(PRE);
					if (ap > 0) {
						if (R.get(1).equals("")) {
							R.set(1, PRE);
							R.remove(ap);
							R.add(3, PRE);
						}
					} else {
						if (R.get(1).equals("")) {
							R.set(1, R.get(3));
						}
					}
					R.set(2, cw);
					return R;
				}
				
				// tablePrefix takes the last prefix used, which the later exists-checks start
				// from. With no doubled-word hit, held-back entries are used: SR2 alone if it has
				// any, otherwise BR and then CR.
				tablePrefix = cwPrefix;
				if (SR2.size() + BR.size() + CR.size() > 0) {
					if (SR2.size() > 0) {
						for (int i = 0; i < SR2.size(); i++) {
							if (R.size() < rcount+2) {
								if (!R.contains(SR2.get(i))) {
									R.add(SR2.get(i));
								}
							} else {
								break;
							}
						}
					} else {
						if (BR.size() > 0) {
							// BR entries come from the doubled word, so this result is flagged "a"
							// like a doubling hit.
							R.set(0, "a");
							for (int i = 0; i < BR.size(); i++) {
								if (R.size() < rcount+2) {
									if (!R.contains(BR.get(i))) {
										R.add(BR.get(i));
									}
								} else {
									break;
								}
							}
						}
						if (CR.size() > 0) {
							for (int i = 0; i < CR.size(); i++) {
								if (R.size() < rcount+2) {
									if (!R.contains(CR.get(i))) {
										R.add(CR.get(i));
									}
								} else {
									break;
								}
							}
						}
					}
					// PRE is the typed input, capitalised to match the candidates when uc is set.
					String PRE = beforeW;
					if (uc) {
						PRE = cap(PRE);
					}
					int ap = R.indexOf(PRE);
					if (ap > 0) {
						if (R.get(1).equals("")) {
							R.set(1, PRE);
							R.remove(ap);
							R.add(3, PRE);
						}
					} else {
						if (R.get(1).equals("")) {
							R.set(1, R.get(3));
						}
					}
					R.set(2, cw);
					return R;
				}
			} else {
				if (SR2.size() > 0) {
					for (int i = 0; i < SR2.size(); i++) {
						if (R.size() < rcount+2) {
							if (!R.contains(SR2.get(i))) {
								R.add(SR2.get(i));
							}
						} else {
							break;
						}
					}
					String PRE = beforeW;
					if (uc) {
						PRE = cap(PRE);
					}
					int ap = R.indexOf(PRE);
					if (ap > 0) {
						if (R.get(1).equals("")) {
							R.set(1, PRE);
							R.remove(ap);
							R.add(3, PRE);
						}
					} else {
						if (R.get(1).equals("")) {
							R.set(1, R.get(3));
						}
					}
					R.set(2, cw);
					return R;
				}
			}
			
			// the part of the word that matched in an earlier call
			String cwC;
			// E.g. with com "casa": input "casax" keeps "casa", input "cas" gives "cas", and input
			// "cosax" gives "cas", com without its last letter. A com of one letter or none is
			// kept only when the input contains it, so an empty com gives "".
			if (com.length() > 1) {
				if (beforeW.contains(com)) {
					cwC = com;
				} else if (beforeW.length() < com.length()) {
					cwC = beforeW;
				} else {
					cwC = com.substring(0, com.length()-1);
				}
			} else {
				if (beforeW.contains(com)) {
					cwC = com;
				} else {
					cwC = "";
				}
			}
			// quoteLiteral leaves the quotes of com or beforeW that are already doubled as they
			// are, so they are not doubled a second time.
			cwC = quoteLiteral(cwC);
			
			// try to split the input into two words
			if (cwC.length() > 1 && com.length() < beforeW.length() && beforeW.length() - cwC.length() > 1) {
				// Reached only when the matched part has at least two letters, the input has grown
				// past com and at least two letters remain after the match; e.g. cwC "casa" with
				// input "casabel" leaves "bel".
				int n1 = firstLetterTable(cwC.charAt(0));
				sq = "select cr from usTB" + n1 + " where cr like \"" + cwC + "%\" or cr like \"" + cap(cwC) + "%\" limit " + rcount;
				cur = userDb.rawQuery(sq, null);
					
				int n2 = cur.getCount();
				boolean indb = false;
				cur.close();
					
				// The matched part must first be a known prefix: any user word, or a dictionary
				// word below 10001 in column f, tried tier by tier until one answers; indb records
				// the outcome.
				if (n2 > 0) {
					indb = true;
				} else {
					// rcount only caps the rows fetched; getCount just needs to be above zero.
					sq = "select ita from ITA" + n1 + " where (ita like \"" + cwC + "%\" or ita like \"" + cap(cwC) + "%\") and f <10001 limit " + rcount;
					cur = readDb.rawQuery(sq, null);
						
					n2 = cur.getCount();
					cur.close();
						
					if (n2 > 0) {
						indb = true;
					} else if (cwC.length() > 1 && isNotYLetter(cwC.charAt(0))) {
						sq = "select ita from ITA" + twoLetterTable(decapitalize(cwC.substring(0, 2))) + " where (ita like \"" + cwC + "%\" or ita like \"" + cap(cwC) + "%\") and f <10001 limit " + rcount;
						cur = readDb1.rawQuery(sq, null);
						
						n2 = cur.getCount();
						cur.close();
						
						if (n2 > 0) {
							indb = true;
						} else if (cwC.length() > 2) {
							tablePrefix = decapitalize(cwC.substring(0, 3));
							sq = "select ita from ITA" + threeLetterTable(tablePrefix) + " where (ita like \"" + cwC + "%\" or ita like \"" + cap(cwC) + "%\") and f <10001 limit " + rcount;
							cur = readDb2.rawQuery(sq, null);
							
							n2 = cur.getCount();
							cur.close();
							
							if (n2 > 0) {
								indb = true;
							} else if (cwC.length() > 3 && hasFourLetterTables(tablePrefix)) {
								tablePrefix = decapitalize(cwC.substring(0, 4));
								sq = "select ita from ITA" + fourLetterTable(tablePrefix) + " where (ita like \"" + cwC + "%\" or ita like \"" + cap(cwC) + "%\") and f <10001 limit " + rcount;
								cur = readDb3.rawQuery(sq, null);
								
								n2 = cur.getCount();
								cur.close();
								
								if (n2 > 0) {
									indb = true;
								} else if (cwC.length() > 4 && hasFiveLetterTables(tablePrefix)) {
									tablePrefix = decapitalize(cwC.substring(0, 5));
									sq = "select ita from ITA99" + fiveLetterTable(tablePrefix) + " where (ita like \"" + cwC + "%\" or ita like \"" + cap(cwC) + "%\") and f <10001 limit " + rcount;
									cur = readDb3.rawQuery(sq, null);
									
									n2 = cur.getCount();
									cur.close();
									
									if (n2 > 0) {
										indb = true;
									}
								}
							}
						}
					}
				}
				// The rest after the matched part becomes the second word; each candidate is cwC,
				// a space and a word starting with that rest, dictionary words limited to f below
				// 20001.
				String bWC3 = quoteLiteral(beforeW.substring(cwC.length()));
				if (indb && !bWC3.equals("")) {
					n1 = firstLetterTable(bWC3.charAt(0));
					sq = "select cr from usTB" + n1 + " where cr like \"" + bWC3 + "%\" or cr like \"" + cap(bWC3) + "%\" order by (case when length(cr)=" + bWC3.length() + " then 1 else 2 end), c desc limit " + rcount;
					cur = userDb.rawQuery(sq, null);
					
					if (cur.getCount() > 0) {
						cur.moveToFirst();
						do {
							if (uc) {
								// cap applies to the whole phrase, so only the first word's
								// initial is raised.
								cr = cap(cwC + " " + cur.getString(0));
							} else {
								cr = cwC + " " + cur.getString(0);
							}
							if (!R.contains(cr)) {
								if (R.size() < rcount+2) {
									R.add(cr);
								} else {
									break;
								}
							}
						} while (cur.moveToNext());
					}
					cur.close();
					
					if (R.size() < rcount + 2) {
						sq = "select ita from ITA" + n1 + " where (ita like \"" + bWC3 + "%\" or ita like \"" + cap(bWC3) +"%\") and f <20001 order by (case when length(ita)=" + bWC3.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cwC + " " + cur.getString(0));
								} else {
									cr = cwC + " " + cur.getString(0);
								}
								if (!R.contains(cr)) {
									if (R.size() < rcount + 2) {
										R.add(cr);
									} else {
										break;
									}
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
					
					if (R.size() < rcount + 2 && bWC3.length() > 1 && isNotYLetter(bWC3.charAt(0))) {
						sq = "select ita from ITA" + twoLetterTable(decapitalize(bWC3.substring(0, 2))) + " where (ita like \"" + bWC3 + "%\" or ita like \"" + cap(bWC3) +"%\") and f <20001 order by (case when length(ita)=" + bWC3.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb1.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cwC + " " + cur.getString(0));
								} else {
									cr = cwC + " " + cur.getString(0);
								}
								if (!R.contains(cr)) {
									if (R.size() < rcount + 2) {
										R.add(cr);
									} else {
										break;
									}
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
					
					if (R.size() < rcount + 2 && bWC3.length() > 2) {
						tablePrefix = decapitalize(bWC3.substring(0, 3));
						sq = "select ita from ITA" + threeLetterTable(tablePrefix) + " where (ita like \"" + bWC3 + "%\" or ita like \"" + cap(bWC3) +"%\") and f <20001 order by (case when length(ita)=" + bWC3.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb2.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cwC + " " + cur.getString(0));
								} else {
									cr = cwC + " " + cur.getString(0);
								}
								if (!R.contains(cr)) {
									if (R.size() < rcount + 2) {
										R.add(cr);
									} else {
										break;
									}
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
					
					if (R.size() < rcount + 2 && bWC3.length() > 3 && hasFourLetterTables(tablePrefix)) {
						tablePrefix = decapitalize(bWC3.substring(0, 4));
						sq = "select ita from ITA" + fourLetterTable(tablePrefix) + " where (ita like \"" + bWC3 + "%\" or ita like \"" + cap(bWC3) +"%\") and f <20001 order by (case when length(ita)=" + bWC3.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb3.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cwC + " " + cur.getString(0));
								} else {
									cr = cwC + " " + cur.getString(0);
								}
								if (!R.contains(cr)) {
									if (R.size() < rcount + 2) {
										R.add(cr);
									} else {
										break;
									}
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
					
					if (R.size() < rcount + 2 && bWC3.length() > 4 && hasFiveLetterTables(tablePrefix)) {
						tablePrefix = decapitalize(bWC3.substring(0, 5));
						sq = "select ita from ITA99" + fiveLetterTable(tablePrefix) + " where (ita like \"" + bWC3 + "%\" or ita like \"" + cap(bWC3) +"%\") and f <20001 order by (case when length(ita)=" + bWC3.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb3.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cwC + " " + cur.getString(0));
								} else {
									cr = cwC + " " + cur.getString(0);
								}
								if (!R.contains(cr)) {
									if (R.size() < rcount + 2) {
										R.add(cr);
									} else {
										break;
									}
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
				}
					
				// R[0] "2" flags a two-word result. PRE splits the input where the first
				// candidate's first word ends: candidate "casa bella" for input "casabel" gives
				// "casa bel". If that string is itself a candidate it is promoted, otherwise slot
				// 1 takes the first candidate.
				if (R.size() > 3) {
					R.set(0, "2");
					
					String[] vr = R.get(3).split(" ");
					int vl = vr[0].length();
					String PRE = beforeW.substring(0, vl) + " " + beforeW.substring(vl);
					if (uc) {
						PRE = cap(PRE);
					}
					int ap = R.indexOf(PRE);
					if (ap > 0) {
						if (R.get(1).equals("")) {
							R.set(1, PRE);
							R.remove(ap);
							R.add(3, PRE);
						}
					} else {
						if (R.get(1).equals("")) {
							R.set(1, R.get(3));
						}
					}
					R.set(2, cw);
					return R;
				}
					
				// the second word may start with the key typed in place of the space
				if (!bWC3.equals("")) {
					// Only the first character of the rest is compared; since the rest has at
					// least two letters here, bWC4 keeps at least one.
					if (bWC3.substring(0, 1).equals(Character.toString(key[10][0])) || (vhEnabled && bWC3.substring(0, 1).equals(Character.toString(key[11][0])))) {
						String bWC4 = quoteLiteral(bWC3.substring(1));
						// indb from the first split is reused, so nothing is tried when the
						// matched part was not a known prefix.
						if (indb) {
							n1 = firstLetterTable(bWC4.charAt(0));
							sq = "select cr from usTB" + n1 + " where cr like \"" + bWC4 + "%\" or cr like \"" + cap(bWC4) + "%\" order by (case when length(cr)=" + bWC4.length() + " then 1 else 2 end), c desc limit " + rcount;
							cur = userDb.rawQuery(sq, null);
							
							if (cur.getCount() > 0) {
								cur.moveToFirst();
								do {
									if (uc) {
										cr = cap(cwC + " " + cur.getString(0));
									} else {
										cr = cwC + " " + cur.getString(0);
									}
									if (!R.contains(cr)) {
										if (R.size() < rcount+2) {
											R.add(cr);
										} else {
											break;
										}
									}
								} while (cur.moveToNext());
							}
							cur.close();
							
							if (R.size() < rcount + 2) {
								sq = "select ita from ITA" + n1 + " where (ita like \"" + bWC4 + "%\" or ita like \"" + cap(bWC4) +"%\") and f <20001 order by (case when length(ita)=" + bWC4.length() + " then 1 else 2 end)  limit " + rcount;
								cur = readDb.rawQuery(sq, null);
								if (cur.getCount() > 0) {
									cur.moveToFirst();
									do {
										if (uc) {
											cr = cap(cwC + " " + cur.getString(0));
										} else {
											cr = cwC + " " + cur.getString(0);
										}
										if (!R.contains(cr)) {
											if (R.size() < rcount + 2) {
												R.add(cr);
											} else {
												break;
											}
										}
									} while (cur.moveToNext());
								}
								cur.close();
							}
							
							if (R.size() < rcount + 2 && bWC4.length() > 1 && isNotYLetter(bWC4.charAt(0))) {
								sq = "select ita from ITA" + twoLetterTable(decapitalize(bWC4.substring(0, 2))) + " where (ita like \"" + bWC4 + "%\" or ita like \"" + cap(bWC4) +"%\") and f <20001 order by (case when length(ita)=" + bWC4.length() + " then 1 else 2 end)  limit " + rcount;
								cur = readDb1.rawQuery(sq, null);
								if (cur.getCount() > 0) {
									cur.moveToFirst();
									do {
										if (uc) {
											cr = cap(cwC + " " + cur.getString(0));
										} else {
											cr = cwC + " " + cur.getString(0);
										}
										if (!R.contains(cr)) {
											if (R.size() < rcount + 2) {
												R.add(cr);
											} else {
												break;
											}
										}
									} while (cur.moveToNext());
								}
								cur.close();
							}
							
							if (R.size() < rcount + 2 && bWC4.length() > 2) {
								tablePrefix = decapitalize(bWC4.substring(0, 3));
								sq = "select ita from ITA" + threeLetterTable(tablePrefix) + " where (ita like \"" + bWC4 + "%\" or ita like \"" + cap(bWC4) +"%\") and f <20001 order by (case when length(ita)=" + bWC4.length() + " then 1 else 2 end)  limit " + rcount;
								cur = readDb2.rawQuery(sq, null);
								if (cur.getCount() > 0) {
									cur.moveToFirst();
									do {
										if (uc) {
											cr = cap(cwC + " " + cur.getString(0));
										} else {
											cr = cwC + " " + cur.getString(0);
										}
										if (!R.contains(cr)) {
											if (R.size() < rcount + 2) {
												R.add(cr);
											} else {
												break;
											}
										}
									} while (cur.moveToNext());
								}
								cur.close();
							}
							
							if (R.size() < rcount + 2 && bWC4.length() > 3 && hasFourLetterTables(tablePrefix)) {
								tablePrefix = decapitalize(bWC4.substring(0, 4));
								sq = "select ita from ITA" + fourLetterTable(tablePrefix) + " where (ita like \"" + bWC4 + "%\" or ita like \"" + cap(bWC4) +"%\") and f <20001 order by (case when length(ita)=" + bWC4.length() + " then 1 else 2 end)  limit " + rcount;
								cur = readDb3.rawQuery(sq, null);
								if (cur.getCount() > 0) {
									cur.moveToFirst();
									do {
										if (uc) {
											cr = cap(cwC + " " + cur.getString(0));
										} else {
											cr = cwC + " " + cur.getString(0);
										}
										if (!R.contains(cr)) {
											if (R.size() < rcount + 2) {
												R.add(cr);
											} else {
												break;
											}
										}
									} while (cur.moveToNext());
								}
								cur.close();
							}
							
							if (R.size() < rcount + 2 && bWC4.length() > 4 && hasFiveLetterTables(tablePrefix)) {
								tablePrefix = decapitalize(bWC4.substring(0, 5));
								sq = "select ita from ITA99" + fiveLetterTable(tablePrefix) + " where (ita like \"" + bWC4 + "%\" or ita like \"" + cap(bWC4) +"%\") and f <20001 order by (case when length(ita)=" + bWC4.length() + " then 1 else 2 end)  limit " + rcount;
								cur = readDb3.rawQuery(sq, null);
								if (cur.getCount() > 0) {
									cur.moveToFirst();
									do {
										if (uc) {
											cr = cap(cwC + " " + cur.getString(0));
										} else {
											cr = cwC + " " + cur.getString(0);
										}
										if (!R.contains(cr)) {
											if (R.size() < rcount + 2) {
												R.add(cr);
											} else {
												break;
											}
										}
									} while (cur.moveToNext());
								}
								cur.close();
							}
						}
					}
				}
					
				// Same promotion as after the first split, now counting the candidates from the
				// space-key retry.
				if (R.size() > 3) {
					R.set(0, "2");
					
					String[] vr = R.get(3).split(" ");
					int vl = vr[0].length();
					String PRE = beforeW.substring(0, vl) + " " + beforeW.substring(vl);
					if (uc) {
						PRE = cap(PRE);
					}
					int ap = R.indexOf(PRE);
					if (ap > 0) {
						if (R.get(1).equals("")) {
							R.set(1, PRE);
							R.remove(ap);
							R.add(3, PRE);
						}
					} else {
						if (R.get(1).equals("")) {
							R.set(1, R.get(3));
						}
					}
					R.set(2, cw);
					return R;
				}
				
				// retry the split with the matched part one letter shorter
				if (cwC.length() > 2) {
					// bWC2 drops the last letter of cwC and must pass a stricter test, f below
					// 5001; e.g. cwC "casa" with input "casabel" tries "cas" followed by "abel".
					String bWC2 = quoteLiteral(cwC.substring(0, cwC.length()-1));
				
					n1 = firstLetterTable(bWC2.charAt(0));
					sq = "select cr from usTB" + n1 + " where cr like \"" + bWC2 + "%\" or cr like \"" + cap(bWC2) + "%\" limit " + rcount;
					cur = userDb.rawQuery(sq, null);
					
					n2 = cur.getCount();
					indb = false;
					cur.close();
					
					if (n2 > 0) {
						indb = true;
					} else {
						sq = "select ita from ITA" + n1 + " where (ita like \"" + bWC2 + "%\" or ita like \"" + cap(bWC2) + "%\") and f <5001 limit " + rcount;
						cur = readDb.rawQuery(sq, null);
						
						n2 = cur.getCount();
						cur.close();
						
						if (n2 > 0) {
							indb = true;
						} else if (bWC2.length() > 1 && isNotYLetter(bWC2.charAt(0))) {
							sq = "select ita from ITA" + twoLetterTable(decapitalize(bWC2.substring(0, 2))) + " where (ita like \"" + bWC2 + "%\" or ita like \"" + cap(bWC2) + "%\") and f <5001 limit " + rcount;
							cur = readDb1.rawQuery(sq, null);
							
							n2 = cur.getCount();
							cur.close();
							
							if (n2 > 0) {
								indb = true;
							} else if (bWC2.length() > 2) {
								tablePrefix = decapitalize(bWC2.substring(0, 3));
								sq = "select ita from ITA" + threeLetterTable(tablePrefix) + " where (ita like \"" + bWC2 + "%\" or ita like \"" + cap(bWC2) + "%\") and f <5001 limit " + rcount;
								cur = readDb2.rawQuery(sq, null);
								
								n2 = cur.getCount();
								cur.close();
								
								if (n2 > 0) {
									indb = true;
								} else if (bWC2.length() > 3 && hasFourLetterTables(tablePrefix)) {
									tablePrefix = decapitalize(bWC2.substring(0, 4));
									sq = "select ita from ITA" + fourLetterTable(tablePrefix) + " where (ita like \"" + bWC2 + "%\" or ita like \"" + cap(bWC2) + "%\") and f <5001 limit " + rcount;
									cur = readDb3.rawQuery(sq, null);
									
									n2 = cur.getCount();
									cur.close();
									
									if (n2 > 0) {
										indb = true;
									} else if (bWC2.length() > 4 && hasFiveLetterTables(tablePrefix)) {
										tablePrefix = decapitalize(bWC2.substring(0, 5));
										sq = "select ita from ITA99" + fiveLetterTable(tablePrefix) + " where (ita like \"" + bWC2 + "%\" or ita like \"" + cap(bWC2) + "%\") and f <5001 limit " + rcount;
										cur = readDb3.rawQuery(sq, null);
										
										n2 = cur.getCount();
										cur.close();
										
										if (n2 > 0) {
											indb = true;
										}
									}
								}
							}
						}
					}
					// The rest is cut at bWC2's length, so it begins with the letter dropped from
					// cwC.
					String bWC5 = quoteLiteral(beforeW.substring(bWC2.length()));
					// As before, the rest is only searched when the shorter part is a known
					// prefix.
					if (indb) {
						n1 = firstLetterTable(bWC5.charAt(0));
						sq = "select cr from usTB" + n1 + " where cr like \"" + bWC5 + "%\" or cr like \"" + cap(bWC5) + "%\" order by (case when length(cr)=" + bWC5.length() + " then 1 else 2 end), c desc limit " + rcount;
						cur = userDb.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(bWC2 + " " + cur.getString(0));
								} else {
									cr = bWC2 + " " + cur.getString(0);
								}
								if (!R.contains(cr)) {
									if (R.size() < rcount+2) {
										R.add(cr);
									} else {
										break;
									}
								}
							} while (cur.moveToNext());
						}
						cur.close();
						
						if (R.size() < rcount + 2) {
							sq = "select ita from ITA" + n1 + " where (ita like \"" + bWC5 + "%\" or ita like \"" + cap(bWC5) + "%\") and f <20001 order by (case when length(ita)=" + bWC5.length() + " then 1 else 2 end)  limit " + rcount;
							cur = readDb.rawQuery(sq, null);
							if (cur.getCount() > 0) {
								cur.moveToFirst();
								do {
									if (uc) {
										cr = cap(bWC2 + " " + cur.getString(0));
									} else {
										cr = bWC2 + " " + cur.getString(0);
									}
									if (!R.contains(cr)) {
										if (R.size() < rcount + 2) {
											R.add(cr);
										} else {
											break;
										}
									}
								} while (cur.moveToNext());
							}
							cur.close();
						}
						
						if (R.size() < rcount + 2 && bWC5.length() > 1 && isNotYLetter(bWC5.charAt(0))) {
							sq = "select ita from ITA" + twoLetterTable(decapitalize(bWC5.substring(0, 2))) + " where (ita like \"" + bWC5 + "%\" or ita like \"" + cap(bWC5) + "%\") and f <20001 order by (case when length(ita)=" + bWC5.length() + " then 1 else 2 end)  limit " + rcount;
							cur = readDb1.rawQuery(sq, null);
							if (cur.getCount() > 0) {
								cur.moveToFirst();
								do {
									if (uc) {
										cr = cap(bWC2 + " " + cur.getString(0));
									} else {
										cr = bWC2 + " " + cur.getString(0);
									}
									if (!R.contains(cr)) {
										if (R.size() < rcount + 2) {
											R.add(cr);
										} else {
											break;
										}
									}
								} while (cur.moveToNext());
							}
							cur.close();
						}
						
						if (R.size() < rcount + 2 && bWC5.length() > 2) {
							tablePrefix = decapitalize(bWC5.substring(0, 3));
							sq = "select ita from ITA" + threeLetterTable(tablePrefix) + " where (ita like \"" + bWC5 + "%\" or ita like \"" + cap(bWC5) + "%\") and f <20001 order by (case when length(ita)=" + bWC5.length() + " then 1 else 2 end)  limit " + rcount;
							cur = readDb2.rawQuery(sq, null);
							if (cur.getCount() > 0) {
								cur.moveToFirst();
								do {
									if (uc) {
										cr = cap(bWC2 + " " + cur.getString(0));
									} else {
										cr = bWC2 + " " + cur.getString(0);
									}
									if (!R.contains(cr)) {
										if (R.size() < rcount + 2) {
											R.add(cr);
										} else {
											break;
										}
									}
								} while (cur.moveToNext());
							}
							cur.close();
						}
						
						if (R.size() < rcount + 2 && bWC5.length() > 3 && hasFourLetterTables(tablePrefix)) {
							tablePrefix = decapitalize(bWC5.substring(0, 4));
							sq = "select ita from ITA" + fourLetterTable(tablePrefix) + " where (ita like \"" + bWC5 + "%\" or ita like \"" + cap(bWC5) + "%\") and f <20001 order by (case when length(ita)=" + bWC5.length() + " then 1 else 2 end)  limit " + rcount;
							cur = readDb3.rawQuery(sq, null);
							if (cur.getCount() > 0) {
								cur.moveToFirst();
								do {
									if (uc) {
										cr = cap(bWC2 + " " + cur.getString(0));
									} else {
										cr = bWC2 + " " + cur.getString(0);
									}
									if (!R.contains(cr)) {
										if (R.size() < rcount + 2) {
											R.add(cr);
										} else {
											break;
										}
									}
								} while (cur.moveToNext());
							}
							cur.close();
						}
						
						if (R.size() < rcount + 2 && bWC5.length() > 4 && hasFiveLetterTables(tablePrefix)) {
							tablePrefix = decapitalize(bWC5.substring(0, 5));
							sq = "select ita from ITA99" + fiveLetterTable(tablePrefix) + " where (ita like \"" + bWC5 + "%\" or ita like \"" + cap(bWC5) + "%\") and f <20001 order by (case when length(ita)=" + bWC5.length() + " then 1 else 2 end)  limit " + rcount;
							cur = readDb3.rawQuery(sq, null);
							if (cur.getCount() > 0) {
								cur.moveToFirst();
								do {
									if (uc) {
										cr = cap(bWC2 + " " + cur.getString(0));
									} else {
										cr = bWC2 + " " + cur.getString(0);
									}
									if (!R.contains(cr)) {
										if (R.size() < rcount + 2) {
											R.add(cr);
										} else {
											break;
										}
									}
								} while (cur.moveToNext());
							}
							cur.close();
						}
					}
				}
					
				// Same promotion as for the other split results.
				if (R.size() > 3) {
					R.set(0, "2");
					
					String[] vr = R.get(3).split(" ");
					int vl = vr[0].length();
					String PRE = beforeW.substring(0, vl) + " " + beforeW.substring(vl);
					if (uc) {
						PRE = cap(PRE);
					}
					int ap = R.indexOf(PRE);
					if (ap > 0) {
						if (R.get(1).equals("")) {
							R.set(1, PRE);
							R.remove(ap);
							R.add(3, PRE);
						}
					} else {
						if (R.get(1).equals("")) {
							R.set(1, R.get(3));
						}
					}
					R.set(2, cw);
					return R;
				}
			}
			
			// The first miss after a run of hits, both counters at 1, hands back the previous list
			// instead of weaker guesses: slot 0 carries preden with "1" appended when this call's
			// slot 0 was "a" (preden 1 gives "11"), and slot 2 the new input. With no earlier list
			// the result is just [noMatchCount, cw, cw].
			if (noMatchCount == 1 && missCount == 1) {
				if (prlist != null) {
					if (prlist.size() > 0) {
						if (R.get(0).equals("a")) {
							prlist.set(0, preden+"1");
						} else {
							prlist.set(0, preden+"");
						}
					}
					R.clear();
					cr = beforeW;
					if (uc) {
						cr = cap(cr);
					}
					// The typed input is promoted inside the old list if that list contains it.
					int ap = prlist.indexOf(cr);
					if (ap > 0) {
						if (prlist.get(1).equals("")) {
							prlist.set(1, cr);
							prlist.remove(ap);
							prlist.add(3, cr);
						}
					} else {
						if (prlist.get(1).equals("")) {
							prlist.set(1, prlist.get(3));
						}
					}
					prlist.set(2, cw);
					return prlist;
				} else {
					R.clear();
					R.add(0, noMatchCount+"");
					R.add(1, cw);
					R.add(2, cw);
					prlist = R;
					return R;
				}
			}
			
			// look for words with one wrong letter inside the matched part
			boolean found = false;
			if (!cwC.equals("")) {
				// Only for a matched part under six letters; freq becomes the exclusive upper
				// bound for column f.
				if (cwC.length() < 6) {
					int freq;
					
					if (!cwC.equals("") && cwC.length() <= beforeW.length()) {
						freq = 20001;
					} else {
						freq = 50001;
					}
					
					// Each pass puts LIKE's % wildcard in place of one letter of the matched part,
					// from its last letter back to index 1, so the first letter stays real for the
					// table lookups; e.g. input "casx" with cwC "cas" tries "ca%x", then "c%sx". %
					// matches any run of characters, so longer words can match too. The loop stops
					// at the first pattern that yields a candidate and found then skips the next
					// pass.
					for (int i = 0; i < cwC.length()-1; i++) {
						String pat = quoteLiteral(beforeW.substring(0, cwC.length()-1-i) + "%" + beforeW.substring(cwC.length()-i, beforeW.length()));
						int n1 = firstLetterTable(pat.charAt(0));
						sq = "select cr from usTB" + n1 + " where cr like \"" + pat + "%\" or cr like \"" + cap(pat) + "%\" order by (case when length(cr)=" + pat.length() + " then 1 else 2 end), c desc limit " + rcount;
						cur = userDb.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cur.getString(0));
								} else {
									cr = cur.getString(0);
								}
								if (!R.contains(cr)) {
									if (R.size() < rcount+2) {
										R.add(cr);
									} else {
										break;
									}
								}
							} while (cur.moveToNext());
						}
						cur.close();
						
						if (R.size() < rcount + 2) {
							// Dictionary rows here are limited by freq, user rows are not.
							sq = "select * from ITA" + n1 + " where (ita like \"" + pat + "%\" or ita like \"" + cap(pat) +"%\") and f <" + freq + " order by (case when length(ita)=" + pat.length() + " then 1 else 2 end)  limit " + rcount;
							cur = readDb.rawQuery(sq, null);
							if (cur.getCount() > 0) {
								cur.moveToFirst();
								do {
									if (uc) {
										cr = cap(cur.getString(0));
									} else {
										cr = cur.getString(0);
									}
									if (!R.contains(cr)) {
										if (R.size() < rcount+2) {
											R.add(cr);
										} else {
											break;
										}
									}
								} while (cur.moveToNext());
							}
							cur.close();
						}
						
						if (R.size() < rcount + 2 && pat.length() > 1 && isNotYLetter(pat.charAt(0))) {
							sq = "select ita from ITA" + twoLetterTable(decapitalize(pat.substring(0, 2))) + " where (ita like \"" + pat + "%\" or ita like \"" + cap(pat) +"%\") and f <" + freq + " order by (case when length(ita)=" + pat.length() + " then 1 else 2 end)  limit " + rcount;
							cur = readDb1.rawQuery(sq, null);
							if (cur.getCount() > 0) {
								cur.moveToFirst();
								do {
									if (uc) {
										cr = cap(cur.getString(0));
									} else {
										cr = cur.getString(0);
									}
									if (!R.contains(cr)) {
										if (R.size() < rcount+2) {
											R.add(cr);
										} else {
											break;
										}
									}
								} while (cur.moveToNext());
							}
							cur.close();
						}
						
						if (R.size() < rcount + 2) {
							if (pat.length() > 2) {
								tablePrefix = decapitalize(pat.substring(0, 3));
								sq = "select ita from ITA" + threeLetterTable(tablePrefix) + " where (ita like \"" + pat + "%\" or ita like \"" + cap(pat) +"%\") and f <" + freq + " order by (case when length(ita)=" + pat.length() + " then 1 else 2 end)  limit " + rcount;
								cur = readDb2.rawQuery(sq, null);
								if (cur.getCount() > 0) {
									cur.moveToFirst();
									do {
										if (uc) {
											cr = cap(cur.getString(0));
										} else {
											cr = cur.getString(0);
										}
										if (!R.contains(cr)) {
											if (R.size() < rcount+2) {
												R.add(cr);
											} else {
												break;
											}
										}
									} while (cur.moveToNext());
								}
								cur.close();
							}
						}
						
						if (R.size() < rcount + 2) {
							if (pat.length() > 3 && hasFourLetterTables(tablePrefix)) {
								tablePrefix = decapitalize(pat.substring(0, 4));
								sq = "select ita from ITA" + fourLetterTable(tablePrefix) + " where (ita like \"" + pat + "%\" or ita like \"" + cap(pat) +"%\") and f <" + freq + " order by (case when length(ita)=" + pat.length() + " then 1 else 2 end)  limit " + rcount;
								cur = readDb3.rawQuery(sq, null);
								if (cur.getCount() > 0) {
									cur.moveToFirst();
									do {
										if (uc) {
											cr = cap(cur.getString(0));
										} else {
											cr = cur.getString(0);
										}
										if (!R.contains(cr)) {
											if (R.size() < rcount+2) {
												R.add(cr);
											} else {
												break;
											}
										}
									} while (cur.moveToNext());
								}
								cur.close();
							}
						}
						
						if (R.size() < rcount + 2) {
							if (pat.length() > 4 && hasFiveLetterTables(tablePrefix)) {
								tablePrefix = decapitalize(pat.substring(0, 5));
								sq = "select ita from ITA99" + fiveLetterTable(tablePrefix) + " where (ita like \"" + pat + "%\" or ita like \"" + cap(pat) +"%\") and f <" + freq + " order by (case when length(ita)=" + pat.length() + " then 1 else 2 end)  limit " + rcount;
								cur = readDb3.rawQuery(sq, null);
								if (cur.getCount() > 0) {
									cur.moveToFirst();
									do {
										if (uc) {
											cr = cap(cur.getString(0));
										} else {
											cr = cur.getString(0);
										}
										if (!R.contains(cr)) {
											if (R.size() < rcount+2) {
												R.add(cr);
											} else {
												break;
											}
										}
									} while (cur.moveToNext());
								}
								cur.close();
							}
						}
						if (R.size() > 3) {
							found = true;
							break;
						}
					}
				}
			}
			
			// look for words with one wrong letter after the matched part
			if (!found && !hasQuote && cwC.length() < beforeW.length()) {
				// Same wildcard search with the replaced letter moving through the part after the
				// match; input "casx" with cwC "cas" tries only "cas%". Dictionary values stay
				// below 20001 and the loop ends at the first pattern that gives a candidate.
				for (int i = 0; i < beforeW.length() - cwC.length(); i++) {
					String pat = quoteLiteral(beforeW.substring(0, cwC.length()+i) + "%" + beforeW.substring(cwC.length()+1+i, beforeW.length()));
					int n1 = firstLetterTable(pat.charAt(0));
					sq = "select cr from usTB" + n1 + " where cr like \"" + pat + "%\" or cr like \"" + cap(pat) + "%\" order by (case when length(cr)=" + pat.length() + " then 1 else 2 end), c desc limit " + rcount;
					cur = userDb.rawQuery(sq, null);
					if (cur.getCount() > 0) {
						cur.moveToFirst();
						do {
							if (uc) {
								cr = cap(cur.getString(0));
							} else {
								cr = cur.getString(0);
							}
							if (!R.contains(cr)) {
								if (R.size() < rcount+2) {
									R.add(cr);
								} else {
									break;
								}
							}
						} while (cur.moveToNext());
					}
					cur.close();
					
					if (R.size() < rcount + 2) {
						sq = "select * from ITA" + n1 + " where (ita like \"" + pat + "%\" or ita like \"" + cap(pat) +"%\") and f <20001 order by (case when length(ita)=" + pat.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cur.getString(0));
								} else {
									cr = cur.getString(0);
								}
								if (!R.contains(cr)) {
									if (R.size() < rcount+2) {
										R.add(cr);
									} else {
										break;
									}
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
					
					if (R.size() < rcount + 2 && pat.length() > 1 && isNotYLetter(pat.charAt(0))) {
						sq = "select ita from ITA" + twoLetterTable(decapitalize(pat.substring(0, 2))) + " where (ita like \"" + pat + "%\" or ita like \"" + cap(pat) +"%\") and f <20001 order by (case when length(ita)=" + pat.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb1.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cur.getString(0));
								} else {
									cr = cur.getString(0);
								}
								if (!R.contains(cr)) {
									if (R.size() < rcount+2) {
										R.add(cr);
									} else {
										break;
									}
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
					
					if (R.size() < rcount + 2 && pat.length() > 2) {
						tablePrefix = decapitalize(pat.substring(0, 3));
						sq = "select ita from ITA" + threeLetterTable(tablePrefix) + " where (ita like \"" + pat + "%\" or ita like \"" + cap(pat) +"%\") and f <20001 order by (case when length(ita)=" + pat.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb2.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cur.getString(0));
								} else {
									cr = cur.getString(0);
								}
								if (!R.contains(cr)) {
									if (R.size() < rcount+2) {
										R.add(cr);
									} else {
										break;
									}
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
					
					if (R.size() < rcount + 2) {
						if (pat.length() > 3 && hasFourLetterTables(tablePrefix)) {
							tablePrefix = decapitalize(pat.substring(0, 4));
							sq = "select ita from ITA" + fourLetterTable(tablePrefix) + " where (ita like \"" + pat + "%\" or ita like \"" + cap(pat) +"%\") and f <20001 order by (case when length(ita)=" + pat.length() + " then 1 else 2 end)  limit " + rcount;
							cur = readDb3.rawQuery(sq, null);
							if (cur.getCount() > 0) {
								cur.moveToFirst();
								do {
									if (uc) {
										cr = cap(cur.getString(0));
									} else {
										cr = cur.getString(0);
									}
									if (!R.contains(cr)) {
										if (R.size() < rcount+2) {
											R.add(cr);
										} else {
											break;
										}
									}
								} while (cur.moveToNext());
							}
							cur.close();
						}
					}
					
					if (R.size() < rcount + 2) {
						if (pat.length() > 4 && hasFiveLetterTables(tablePrefix)) {
							tablePrefix = decapitalize(pat.substring(0, 5));
							sq = "select ita from ITA99" + fiveLetterTable(tablePrefix) + " where (ita like \"" + pat + "%\" or ita like \"" + cap(pat) +"%\") and f <20001 order by (case when length(ita)=" + pat.length() + " then 1 else 2 end)  limit " + rcount;
							cur = readDb3.rawQuery(sq, null);
							if (cur.getCount() > 0) {
								cur.moveToFirst();
								do {
									if (uc) {
										cr = cap(cur.getString(0));
									} else {
										cr = cur.getString(0);
									}
									if (!R.contains(cr)) {
										if (R.size() < rcount+2) {
											R.add(cr);
										} else {
											break;
										}
									}
								} while (cur.moveToNext());
							}
							cur.close();
						}
					}
					if (R.size() > 3) {
						break;
					}
				}
			}
			
			// A full list returns with the no-match count in slot 0.
			if (R.size() > rcount+1) {
				R.set(0, noMatchCount+"");
				
				// prefer a candidate that ends with the same letter as the input
				if (!R.get(3).substring(R.get(3).length()-1).equals(beforeW.substring(beforeW.length()-1))) {
					// The first candidate from index 4 on that ends like the input moves to index
					// 3; inserting at 3 shifts the original to ap+1, which is then removed. E.g.
					// input ending "o", "casa" at 3 and "caso" at 5: "caso" moves to 3 and "casa"
					// to 4.
					int ap = -1;
					for (int i = 4; i < R.size(); i++) {
						if (R.get(i).substring(R.get(i).length()-1).equals(beforeW.substring(beforeW.length()-1))) {
							ap = i;
							break;
						}
					}
					if (ap > -1) {
						R.add(3, R.get(ap));
						R.remove(ap+1);
					}
				}
				// With the list full, index 3 always exists for slot 1 to copy.
				if (R.get(1).equals("")) {
					R.set(1, R.get(3));
				}
				R.set(2, cw);
				return R;
			}
			
			// Last resort: the matched part alone, with no value limit, added after whatever the
			// wildcard passes found.
			if (!cwC.equals("")) {
				cur.close();
				int n1 = firstLetterTable(cwC.charAt(0));
				sq = "select cr from usTB" + n1 + " where cr like \"" + cwC + "%\" or cr like \"" + cap(cwC) + "%\" order by (case when length(cr)=" + cwC.length() + " then 1 else 2 end), c desc limit " + rcount;
				cur = userDb.rawQuery(sq, null);
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					do {
						if (uc) {
							cr = cap(cur.getString(0));
						} else {
							cr = cur.getString(0);
						}
						if (!R.contains(cr)) {
							if (R.size() < rcount+2) {
								R.add(cr);
							} else {
								break;
							}
						}
					} while (cur.moveToNext());
				}
				cur.close();

				if (R.size() < rcount + 2) {
					sq = "select ita from ITA" + n1 + " where ita like \"" + cwC + "%\" or ita like \"" + cap(cwC) +"%\" order by (case when length(ita)=" + cwC.length() + " then 1 else 2 end)  limit " + rcount;
					cur = readDb.rawQuery(sq, null);
					if (cur.getCount() > 0) {
						cur.moveToFirst();
						do {
							if (uc) {
								cr = cap(cur.getString(0));
							} else {
								cr = cur.getString(0);
							}
							if (!R.contains(cr)) {
								if (R.size() < rcount+2) {
									R.add(cr);
								} else {
									break;
								}
							}
						} while (cur.moveToNext());
					}
					cur.close();
				}

				if (R.size() < rcount + 2 && cwC.length() > 1 && isNotYLetter(cwC.charAt(0))) {
					sq = "select ita from ITA" + twoLetterTable(decapitalize(cwC.substring(0, 2))) + " where ita like \"" + cwC + "%\" or ita like \"" + cap(cwC) +"%\" order by (case when length(ita)=" + cwC.length() + " then 1 else 2 end)  limit " + rcount;
					cur = readDb1.rawQuery(sq, null);
					if (cur.getCount() > 0) {
						cur.moveToFirst();
						do {
							if (uc) {
								cr = cap(cur.getString(0));
							} else {
								cr = cur.getString(0);
							}
							if (!R.contains(cr)) {
								if (R.size() < rcount+2) {
									R.add(cr);
								} else {
									break;
								}
							}
						} while (cur.moveToNext());
					}
					cur.close();
				}
				
				if (R.size() < rcount + 2 && cwC.length() > 2) {
					tablePrefix = decapitalize(cwC.substring(0, 3));
					sq = "select ita from ITA" + threeLetterTable(tablePrefix) + " where ita like \"" + cwC + "%\" or ita like \"" + cap(cwC) +"%\" order by (case when length(ita)=" + cwC.length() + " then 1 else 2 end)  limit " + rcount;
					cur = readDb2.rawQuery(sq, null);
					if (cur.getCount() > 0) {
						cur.moveToFirst();
						do {
							if (uc) {
								cr = cap(cur.getString(0));
							} else {
								cr = cur.getString(0);
							}
							if (!R.contains(cr)) {
								if (R.size() < rcount+2) {
									R.add(cr);
								} else {
									break;
								}
							}
						} while (cur.moveToNext());
					}
					cur.close();
				}
				
				if (R.size() < rcount + 2) {
					if (cwC.length() > 3 && hasFourLetterTables(tablePrefix)) {
						tablePrefix = decapitalize(cwC.substring(0, 4));
						sq = "select ita from ITA" + fourLetterTable(tablePrefix) + " where ita like \"" + cwC + "%\" or ita like \"" + cap(cwC) +"%\" order by (case when length(ita)=" + cwC.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb3.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cur.getString(0));
								} else {
									cr = cur.getString(0);
								}
								if (!R.contains(cr)) {
									if (R.size() < rcount+2) {
										R.add(cr);
									} else {
										break;
									}
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
				}
				
				if (R.size() < rcount + 2) {
					if (cwC.length() > 4 && hasFiveLetterTables(tablePrefix)) {
						sq = "select ita from ITA99" + fiveLetterTable(decapitalize(cwC.substring(0, 5))) + " where ita like \"" + cwC + "%\" or ita like \"" + cap(cwC) +"%\" order by (case when length(ita)=" + cwC.length() + " then 1 else 2 end)  limit " + rcount;
						cur = readDb3.rawQuery(sq, null);
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							do {
								if (uc) {
									cr = cap(cur.getString(0));
								} else {
									cr = cur.getString(0);
								}
								if (!R.contains(cr)) {
									if (R.size() < rcount+2) {
										R.add(cr);
									} else {
										break;
									}
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
				}
			}
			
			// Any candidate now returns with preden in slot 0 and the same preference for a
			// matching last letter.
			if (R.size() > 3) {
				R.set(0, preden+"");
				
				if (!R.get(3).substring(R.get(3).length()-1).equals(beforeW.substring(beforeW.length()-1))) {
					int ap = -1;
					for (int i = 4; i < R.size(); i++) {
						if (R.get(i).substring(R.get(i).length()-1).equals(beforeW.substring(beforeW.length()-1))) {
							ap = i;
							break;
						}
					}
					if (ap > -1) {
						R.add(3, R.get(ap));
						R.remove(ap+1);
					}
				}
				
				if (R.get(1).equals("")) {
					R.set(1, R.get(3));
				}
				R.set(2, cw);
				return R;
			}
			
			// Nothing found: the previous list is handed back as in the first-miss case, or
			// [noMatchCount, cw, cw] when there is none, which then becomes prlist.
			if (prlist != null) {
				if (prlist.size() > 0) {
					if (R.get(0).equals("a")) {
						prlist.set(0, preden+"1");
					} else {
						prlist.set(0, preden+"");
					}
				}
				R.clear();
				cr = beforeW;
				if (uc) {
					cr = cap(cr);
				}
				int ap = prlist.indexOf(cr);
				if (ap > 0) {
					if (prlist.get(1).equals("")) {
						prlist.set(1, cr);
						prlist.remove(ap);
						prlist.add(3, cr);
					}
				} else {
					if (prlist.get(1).equals("")) {
						prlist.set(1, prlist.get(3));
					}
				}
				prlist.set(2, cw);
				return prlist;
			}
			R.clear();
			R.add(0, noMatchCount+"");
			R.add(1, cw);
			R.add(2, cw);
			prlist = R;
			return R;
		}
	
	// keylist must hold at least 32 characters: characters 2i and 2i+1 fill row i for i from 0 to
	// 15, so "ab" at positions 0 and 1 gives key[0] = {'a','b'}. A 33rd character equal to '1'
	// turns vhEnabled on; any other, or none, turns it off.
	@Override
	public void sendKeys(String keylist) throws RemoteException {
		char[] keyChars = keylist.toCharArray();
		for (int i=0; i<key.length; i++) {
			for (int j=0; j<key[i].length; j++) {
				key[i][j] = '\0';
			}
		}
			
		for (int i=0; i<key.length; i++) {
			key[i][0] = keyChars[i*2];
		}
		for (int i=0; i<key.length; i++) {
			key[i][1] = keyChars[i*2+1]; 
		}
		if (keyChars.length>32 && keyChars[32] == '1') {
			vhEnabled = true;
		} else {
			vhEnabled = false;
		}
	}
	
	// Upper-cases only the first character and leaves the rest as is; the string must not be
	// empty.
	private String cap(String cu) {
		char c = cu.charAt(0);
		if (Character.isLowerCase(c)) {
			c = Character.toUpperCase(c);
		}
		cu = String.valueOf(c)+cu.substring(1);
		return cu;
	}
	
	// Lower-cases only the first character, which is how table prefixes are built; the string must
	// not be empty.
	private String decapitalize(String cu) {
		char c = cu.charAt(0);
		if (Character.isUpperCase(c)) {
			c = Character.toLowerCase(c);
		}
		cu = String.valueOf(c)+cu.substring(1);
		return cu;
	}
	
	// Doubles every quote once; quotes that are already doubled stay as they are.
	private String quoteLiteral(String s) {
		// E.g. a"b and a""b both come out as a""b, so text that is already escaped can pass
		// through again unchanged.
		return s.replace("\"\"", "\"").replace("\"", "\"\"");
	}
	
	// Finds the first key row whose second character is ll and returns its first character, but
	// only when that is 'c', 'l' or 'r'; any other first character, or no matching row, gives "".
	// The search stops at the first matching row even when it returns "".
	private String doubledLetterOf(char ll) {
		String str = "";
		for (int i = 0; i < key.length; i++) {
			char[] l = key[i];
			if (l[1] == ll) {
				char kc = l[0];
				if (kc=='c' || kc=='l' || kc=='r') {
					str=String.valueOf(kc);
				}
				break;
			}
		}
		return str;
	}
	
	// Maps A to Z and a to z to 0 to 25 and every other character, including accented letters,
	// quotes and %, to 26; e.g. 'p' and 'P' both give 15.
	private int firstLetterTable(char f) {
		int n;
		if (f > '@' && f < '[') {
			n = f - 65;
		} else if (f > '`' && f < '{') {
			n = f - 97;
		} else {
			n = 26;
		}
		return n;
	}
	
	// lastPrefixes is sorted and each entry is the last prefix held by its table; raising an
	// entry's second character by one gives an exclusive bound, and the index of the first bound
	// above p is returned. E.g. "ab" gives 0, "ac" gives 1, "ae" gives 3, and a prefix past the
	// last entry gives lastPrefixes.length. compareTo orders by UTF-16 code units.
	private int twoLetterTable(String p) {
		String[] lastPrefixes = new String[]{"ab", "ac", "ad", "af", "ag", "ai", "al", "am", "an", "ap", "ar", "as", "at", "au", "av",
				"a\u00ed", "ba", "be", "bi", "bl", "bo", "br", "bu", "ca", "ce", "ch", "ci", "cn", "co", "cr", "cu",
				"da", "de", "di", "do", "dr", "du", "ea", "ec", "ef", "ek", "el", "em", "en", "eq", "er", "es",
				"ev", "e\u00fc", "fa", "fe", "fi", "fl", "fo", "fr", "fu", "ga", "ge", "gh", "gi", "gl", "go", "gr",
				"gu", "ha", "he", "hi", "ho", "h\u00fc", "id", "ig", "il", "im", "in", "ip", "ir", "is", "iu", "ja",
				"je", "jo", "ka", "ke", "ki", "ko", "kr", "ku", "la", "le", "li", "lm", "ln", "lo", "lu", "ma",
				"mc", "me", "mi", "mo", "mu", "m\u00fc", "na", "ne", "nn", "no", "nu", "ob", "od", "og", "ol", "on",
				"op", "or", "os", "ot", "oz", "pa", "pe", "ph", "pi", "pn", "po", "pr", "pu", "qe", "qu", "ra",
				"re", "ri", "ro", "ru", "r\u00ed", "sa", "sb", "sc", "se", "sf", "sg", "sh", "si", "sl", "sm", "so",
				"sp", "sr", "st", "su", "sv", "sy", "ta", "te", "th", "ti", "to", "tr", "tu", "ua", "uf", "um",
				"un", "ur", "ut", "va", "ve", "vi", "vo", "v\u00fc", "wa", "wh", "wo", "ya", "yo", "za", "zi",
				"\u00e7r", "\u00eds"};
		int table;
		for (table = 0; table < lastPrefixes.length; table++) {
			if (p.compareTo(Character.toString(lastPrefixes[table].charAt(0)) + Character.toString((char) (lastPrefixes[table].charAt(1)+1))) < 0)
				break;
		}
		return table;
	}
	
	// Callers use this to skip the two-letter tier for words starting with y or Y.
	private boolean isNotYLetter(char c) {
		if (c=='Y') {
			return false;
		} else if (c=='y') {
			return false;
		} else {
			return true;
		}
	}
	
	// A character ends a word unless it is a letter or digit, an apostrophe, @, #, * or any code
	// unit of 127 or above; the two code points tested first end a word even though they are above
	// 127.
	private boolean isSeparator(char t) {
		boolean stop = false;
		if (t == '\u3001' || t == '\u3002') {
			stop = true;
		} else if (Character.isLetterOrDigit(t)) {
			stop = false;
		} else {
			if (t == '\'' || t == '@' || t == '#' || t == '*' || t >= 127) {
				stop = false;
			} else {
				stop = true;
			}
		}
		return stop;
	}
	
	// Returns the word typed before the current one; sets autoup when a new sentence starts.
	private String preWord(String b, String cText) {
		String w="";
		autoup = false;
		// context is cText with the current word b cut off its end, so cText must be at least as
		// long as b.
		String context = cText.substring(0, cText.length()-b.length());
		if (context.length()>1) {
			// Word, separator, space: autoup is set when the separator is ., ?, ! or a second
			// space, and the word before the separator is returned; e.g. context "Ciao. " gives
			// "Ciao" with autoup on.
			if (context.charAt(context.length()-1) == ' ') {
				if (isSeparator(context.charAt(context.length()-2))) {
					if (context.charAt(context.length()-2) == '.' || context.charAt(context.length()-2) == '?' || context.charAt(context.length()-2) == '!' || context.charAt(context.length()-2) == ' ') {
					    autoup = true;
					}
					cText = context.substring(0, context.length()-2);
					int leng = 0;
					for (int i = 1; i < cText.length()+1; i++) {
					    if (isSeparator(cText.charAt(cText.length()-i))) {
					        break;
					    } else {
					        leng++;
					    }
					}
					w = cText.substring(cText.length()-leng, cText.length());
				} else {
					// A word followed directly by a space: the run before the space is returned,
					// e.g. context "la " gives "la".
					int leng = 0;
					for (int i = 2; i < context.length()+1; i++) {
						if (isSeparator(context.charAt(context.length()-i))) {
								break;
						} else {
								leng++;
						}
					}
					w = context.substring(context.length()-1-leng, context.length()-1);
				}
			} else if (context.charAt(context.length()-1) == '\n'){
			    autoup = true;
			} else if (isSeparator(context.charAt(context.length()-1))) {
			    int leng = 0;
				    cText = context.substring(0, context.length()-1);
					for (int i = 1; i < cText.length()+1; i++) {
					    if (isSeparator(cText.charAt(cText.length()-i))) {
							break;
						} else {
						    leng++;
						}
					}
					w = cText.substring(cText.length()-leng, cText.length());
			} else {
				// No separator right before the current word: the trailing run of word characters
				// is returned.
				int leng = 0;
				for (int i = 1; i < context.length()+1; i++) {
					if (isSeparator(context.charAt(context.length()-i))) {
						break;
					} else {
						leng++;
					}
				}
				w = context.substring(context.length()-leng, context.length());
			}
			
		} else if (context.length()==1) {
			if (context.charAt(0)==' ') {
			    autoup = true;
			}
		} else {
		    autoup = true;
		}
		return w;
	}
	
	// Same bound search as twoLetterTable on three letters, raising each entry's third character;
	// e.g. "abb" gives 1 and "abc" gives 2.
	private int threeLetterTable(String p) {
		String[] lastPrefixes = new String[]{"aba", "abb", "acb", "acc", "acu", "adi", "afe", "aff", "agi", "akw", "ale", "alk", "all",
				"al\u00fc", "ami", "amm", "ana", "and", "ani", "ann", "ans", "ant", "apo", "app", "arb", "ari",
				"arq", "arr", "asd", "asr", "ass", "atr", "att", "aus", "aut", "avi", "av\u00fc", "bac", "bai",
				"bam", "baq", "bar", "bat", "bec", "bel", "ben", "bet", "bif", "bip", "ble", "boi", "boo", "bou",
				"bra", "bri", "bru", "bum", "buz", "cac", "cak", "cal", "cam", "can", "cap", "car", "cas", "cat",
				"cav", "cdg", "cen", "cg\u00fc", "cha", "chh", "chi", "chu", "cie", "cir", "cli", "coc", "cok",
				"col", "com", "con", "coq", "cor", "cos", "cov", "crd", "crh", "crn", "cro", "cum", "daa", "dam",
				"daq", "dca", "deb", "dec", "def", "dek", "del", "dem", "deo", "der", "des", "det", "dhe", "did",
				"dih", "dil", "dim", "dio", "dir", "dis", "div", "dok", "don", "dot", "duc", "eaa", "ele", "enk",
				"esa", "esk", "esp", "est", "evk", "fak", "fan", "far", "fax", "feq", "fib", "fik", "fin", "fli",
				"fon", "for", "fqz", "frd", "frn", "ful", "gaa", "gam", "gas", "gem", "get", "gin", "gis", "goc",
				"goq", "gq\u1ef7", "gra", "grn", "gtz", "gua", "gya", "haj", "han", "hat", "hen", "hom", "hut",
				"ida", "ima", "imb", "imo", "imp", "inb", "inc", "ind", "ine", "inf", "ing", "inn", "inr", "ins",
				"int", "inu", "inv", "jal", "jyo", "kam", "kat", "kil", "koc", "koz", "lad", "lam", "lap", "las",
				"lav", "lef", "leo", "lex", "lii", "lis", "lnq", "lon", "lsp", "lut", "mab", "mac", "maf", "mag",
				"mak", "mal", "mam", "man", "maq", "mar", "mas", "mat", "mce", "mef", "mel", "men", "mer", "mes",
				"mez", "mid", "mik", "mil", "min", "mis", "mlz", "mof", "mom", "mon", "moq", "mor", "mot", "muc",
				"muo", "nag", "nas", "neb", "neo", "nge", "nob", "nos", "ohi", "ord", "oss", "pag", "pal", "pan",
				"paq", "par", "pas", "pav", "pef", "pem", "pen", "peq", "per", "peu", "pib", "pig", "piq", "pja",
				"poh", "pol", "poq", "por", "pos", "pov", "prd", "pre", "prn", "pro", "pub", "pun", "qt\u00fc",
				"qui", "rac", "raf", "raj", "ran", "rar", "rau", "reb", "red", "reg", "rel", "rer", "res",
				"rh\u1ef7", "ria", "rib", "ric", "rid", "rie", "rif", "ril", "rim", "rin", "rio", "rip", "rir",
				"ris", "rit", "riu", "riv", "roc", "rom", "ros", "row", "rus", "sad", "sak", "sal", "sam", "san",
				"sar", "sau", "sba", "sb\u1ef7", "sca", "scg", "sch", "sci", "scn", "sco", "scr", "sdr", "see",
				"sek", "sem", "sen", "seq", "ses", "sfa", "sfu", "sha", "shi", "shu", "sif", "sil", "sio", "sky",
				"smo", "sob", "soe", "sok", "sol", "son", "soq", "sor", "sos", "sot", "so\u1ef7", "spa", "spe",
				"spi", "spn", "spo", "spt", "ss\u1ef7", "sta", "ste", "stn", "stq", "str", "st\u1ef7", "suc", "suk",
				"suo", "sup", "suz", "s\u00ecz", "tag", "tam", "taq", "tar", "tav", "tek", "tel", "ten", "ter",
				"tes", "tif", "tit", "tog", "too", "tor", "tq\u1ef7", "tra", "trh", "tri", "tro", "tuk", "ult",
				"vac", "vam", "vau", "vem", "veq", "ver", "vid", "viq", "voc", "vor", "wen", "wob"};
		int table;
		for (table = 0; table < lastPrefixes.length; table++) {
			if (p.compareTo(Character.toString(lastPrefixes[table].charAt(0)) + Character.toString(lastPrefixes[table].charAt(1)) + Character.toString((char) (lastPrefixes[table].charAt(2)+1))) < 0)
				break;
		}
		return table;
	}
		
	// Only these three-letter prefixes have four-letter tables; p must be the lower-case
	// three-letter prefix, and anything else, "" included, returns false.
	private boolean hasFourLetterTables(String p) {
		String[] prefixes = new String[]{"acc", "all", "ant", "app", "arr", "ass", "bar", "cal", "can", "cap", "car", "cha", "chi",
				"col", "com", "con", "cor", "dis", "gra", "imp", "inc", "ind", "inf", "ing", "ins", "int", "inv",
				"mal", "man", "mar", "mon", "par", "per", "pre", "pro", "ria", "ric", "rim", "rin", "rip", "ris",
				"sca", "sch", "sco", "spa", "spe", "spi", "sta", "str", "sup", "tra"};
		for (String x : prefixes) {
			if (p.equals(x))
				return true;
		}
		return false;
	}
	
	// Four-letter version of the same bound search; e.g. "accn" gives 0 and "acco" gives 1.
	private int fourLetterTable(String p) {
		String[] lastPrefixes = new String[]{"accn", "alln", "arre", "cald", "carf", "chig", "coma", "como", "comp", "conc", "cone",
				"conf", "conr", "cons", "cont", "corq", "disc", "disn", "diss", "huzz", "impn", "inbz", "inch",
				"incq", "infh", "insa", "intd", "inte", "intr", "mang", "marg", "mont", "part", "perf", "perp",
				"per\u00f3", "prek", "prer", "prey", "prof", "pron", "prot", "rias", "ricn", "rico", "rine", "ripo",
				"rise", "risv", "scaq", "schh", "scob", "scoo", "spah", "spem", "stam", "stqz", "stra", "stro",
				"trab", "tram", "trap", "tras"};
		int table;
		for (table = 0; table < lastPrefixes.length; table++) {
			if (p.compareTo(Character.toString(lastPrefixes[table].charAt(0)) + Character.toString(lastPrefixes[table].charAt(1)) + Character.toString(lastPrefixes[table].charAt(2)) + Character.toString((char) (lastPrefixes[table].charAt(3)+1))) < 0)
				break;
		}
		return table;
	}
	
	// Gates the five-letter tier on a four-letter prefix from this list.
	private boolean hasFiveLetterTables(String p) {
		String[] prefixes = new String[]{"comp", "cons", "cont", "inte"};
		for (String x : prefixes) {
			if (p.equals(x))
				return true;
		}
		return false;
	}
	
	// With a single entry the result is 0 for prefixes below "contr" and 1 otherwise, which names
	// the tables ITA990 and ITA991.
	private int fiveLetterTable(String p) {
		String[] lastPrefixes = new String[]{"contq"};
		int table;
		for (table = 0; table < lastPrefixes.length; table++) {
			if (p.compareTo(Character.toString(lastPrefixes[table].charAt(0)) + Character.toString(lastPrefixes[table].charAt(1)) + Character.toString(lastPrefixes[table].charAt(2)) + Character.toString(lastPrefixes[table].charAt(3)) + Character.toString((char) (lastPrefixes[table].charAt(4)+1))) < 0)
				break;
		}
		return table;
	}

	// Learns CW: raises its use count or adds it, then records it as the newest following word of
	// the word before it. ft 0 does nothing; ft above 1 turns off the sentence-start handling so a
	// capitalised CW keeps its capital.
	@Override
	public void addUsDb(String CW, String BB, int ft, int na) throws RemoteException {
		if (ft == 0) {
		    return;
		}
		// BB is the text ending with CW; preWord cuts CW off, returns the word before it and sets
		// autoup.
		String BB1 = preWord(CW, BB);
		if (ft > 1) {
			autoup = false;
		}
		
		if (!CW.equals("")) {
			// A capital at a sentence start is dropped before storing; elsewhere it is kept and uc
			// makes the update overwrite cr with the capitalised spelling.
			boolean uc = false;
			if (Character.isUpperCase(CW.charAt(0))) {
				if (!autoup) {
					uc = true;
				} else {
					CW = decapitalize(CW);
					uc = false;
				}
			}
			
			boolean hasQuote = false;
			String sq = "";
			String CWq = CW;
			if (CW.contains("\"")) {
				CWq = CW.replaceAll("\"","\"\"");
				hasQuote = true;
			}
			if (BB1.contains("\"")) {
				BB1 = BB1.replaceAll("\"","\"\"");
			}
			// c stays -1 when no row matches without regard to case.
			sq = "select c from usTB" + firstLetterTable(CWq.charAt(0)) + " where upper(cr) = upper(\"" + CWq + "\")";
			Cursor cru = userDb.rawQuery(sq, null);
			int c=-1;
			
			if (cru.getCount()>0) {
				cru.moveToFirst();
				c = cru.getInt(0);
			}		
			cru.close();
		
			// The read handle is closed before the writable one is opened and userDb is reopened
			// afterwards, so the field must be read again after this method.
			userDb.close();
			SQLiteDatabase MBDB = userDbHelper.getWritableDatabase();
			// The update matches without regard to case, so differently cased spellings of a word
			// share one row and one count.
			if (c > -1) {
				if (uc) {
				    sq = "update usTB" + firstLetterTable(CWq.charAt(0)) + " set c = " + (c+1) + ", cr = \"" + CWq + "\" where upper(cr) = upper(\"" + CWq + "\")";
					MBDB.execSQL(sq);
				} else {
				    sq = "update usTB" + firstLetterTable(CWq.charAt(0)) + " set c = " + (c+1) + " where upper(cr) = upper(\"" + CWq + "\")";
					MBDB.execSQL(sq);
				}
			} else {
			    // A new word starts with count 1 and five empty following-word slots;
			    // ContentValues stores it as typed without any quote escaping.
			    ContentValues V = new ContentValues();
				V.put("cr", CW);
				V.put("c", 1);
				V.put("af1", "");
				V.put("af2", "");
				V.put("af3", "");
				V.put("af4", "");
				V.put("af5", "");

				MBDB.insert("usTB"+firstLetterTable(CWq.charAt(0)), null, V);
			}
			MBDB.close();
			userDb = userDbHelper.getReadableDatabase();
			
			// Words with a quote are counted but not linked to the previous word; from here on CW
			// has no quote, so CWq equals CW.
			if (hasQuote) {
					return;
			}
		
			if (!BB1.equals("")) {
				sq = "select * from usTB" + firstLetterTable(BB1.charAt(0)) + " where upper(cr) = upper(\"" + BB1 + "\")";
				Cursor crr3 = userDb.rawQuery(sq, null);
			
				// v1 to v4 get their quotes doubled for reuse inside the update strings.
				String v1="";
				String v2 = "";
				String v3 = "";
				String v4 = "";
				String v5 = "";
				int c2=-1;
			
				if (crr3.getCount()>0) {
					crr3.moveToFirst();
					// c2 also tells whether the previous word has a row; it stays -1 when none
					// does.
					c2 = crr3.getInt(1);
					v1 = crr3.getString(2).replace("\"", "\"\"");
					v2 = crr3.getString(3).replace("\"", "\"\"");
					v3 = crr3.getString(4).replace("\"", "\"\"");
					v4 = crr3.getString(5).replace("\"", "\"\"");
					v5 = crr3.getString(6);
				}		
				crr3.close();
			
				userDb.close();
				SQLiteDatabase MBDB1 = userDbHelper.getWritableDatabase();
			
				// moves the word to the front of the following-word list af1..af5
				if (c2 > -1) {
					// Nothing changes if CW is already af1. Otherwise CW goes to af1, entries in
					// front of its old slot shift one back, the old slot is cleared or
					// overwritten, and when all five are full and CW is new the old af5 is
					// dropped. E.g. [a,b,c,"",""] followed by d gives [d,a,b,c,""]; [a,b,c,d,e]
					// followed by c gives [c,a,b,d,e].
					if (!CWq.equals(v1)) {
						if (v1.equals("")) {
						    if (CWq.equals(v2)) {
								// Only af1 was empty: CW fills it, and a copy of it in a later
								// slot is cleared so it is not listed twice.
								sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af2= '' where upper(cr) = upper(\"" + BB1 + "\")";
							}
							else if (CWq.equals(v3)) {
								sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af3= '' where upper(cr) = upper(\"" + BB1 + "\")";
							} 
							else if (CWq.equals(v4)) {
								sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af4= '' where upper(cr) = upper(\"" + BB1 + "\")";
							} 
							else if (CWq.equals(v5)) {
								sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af5= '' where upper(cr) = upper(\"" + BB1 + "\")";
							}
			                else {
			                    sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\" where upper(cr) = upper(\"" + BB1 + "\")";
			                }
						}
						else if (v2.equals("")) {
						    // af2 is the first empty slot: CW takes af1, the old af1 moves to af2,
						    // and a copy of CW further back is cleared.
						    if (CWq.equals(v3)) {
                                sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af2= \""+v1+"\", af3= '' where upper(cr) = upper(\"" + BB1 + "\")";
							}
							else if (CWq.equals(v4)) {
								sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af2= \""+v1+"\", af4= '' where upper(cr) = upper(\"" + BB1 + "\")";
							} 
							else if (CWq.equals(v5)) {
								sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af2= \""+v1+"\", af5= '' where upper(cr) = upper(\"" + BB1 + "\")";
							} 
							else {
								sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af2= \""+v1+"\" where upper(cr) = upper(\"" + BB1 + "\")";
							}
						}
						else if (v3.equals("")) {
						    // af3 is the first empty slot: if CW was af2 the two swap, otherwise
						    // af1 and af2 shift one back and a copy of CW further back is cleared.
						    if (CWq.equals(v2)) {
		                			sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af2= \""+v1+"\" where upper(cr) = upper(\"" + BB1 + "\")";
						    }
		                    else if (CWq.equals(v4)) {
		                			sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af2= \""+v1+"\", af3= \""+v2+"\", af4= '' where upper(cr) = upper(\"" + BB1 + "\")";
						    }
		        			else if (CWq.equals(v5)) {
		            				sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af2= \""+v1+"\", af3= \""+v2+"\", af5= '' where upper(cr) = upper(\"" + BB1 + "\")";
		        			}
                            else {
		                		sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af2= \""+v1+"\", af3= \""+v2+"\" where upper(cr) = upper(\"" + BB1 + "\")";
		    		        }
                        }
		                else if (v4.equals("")) {
		                    // af4 is the first empty slot: the entries in front of CW's old place
		                    // shift one back.
		                    if (CWq.equals(v2)) {
			        	        sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af2= \""+v1+"\" where upper(cr) = upper(\"" + BB1 + "\")";
					        } else if (CWq.equals(v3)) {
	    					    sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af2= \""+v1+"\", af3= \""+v2+"\" where upper(cr) = upper(\"" + BB1 + "\")";
    						} else if (CWq.equals(v5)) {
	    					    sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af2= \""+v1+"\", af3= \""+v2+"\", af4= \""+v3+"\", af5= '' where upper(cr) = upper(\"" + BB1 + "\")";
    						} else {
	    					    sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af2= \""+v1+"\", af3= \""+v2+"\", af4= \""+v3+"\" where upper(cr) = upper(\"" + BB1 + "\")";
						    }
                        }
		                else {
		                    // All five slots are full: the shift stops at CW's old slot, and a new
		                    // word pushes every entry back and drops the old af5.
		                    if (CWq.equals(v2)) {
		                        sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af2= \""+v1+"\" where upper(cr) = upper(\"" + BB1 + "\")";
		                    } else if (CWq.equals(v3)) {
	                            sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af2= \""+v1+"\", af3= \""+v2+"\" where upper(cr) = upper(\"" + BB1 + "\")";
							} else if (CWq.equals(v4)) {
							    sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af2= \""+v1+"\", af3= \""+v2+"\", af4= \""+v3+"\" where upper(cr) = upper(\"" + BB1 + "\")";
							} else {
							    sq = "update usTB" + firstLetterTable(BB1.charAt(0)) + " set af1 = \""+CWq+"\", af2= \""+v1+"\", af3= \""+v2+"\", af4= \""+v3+"\", af5= \""+v4+"\"" + " where upper(cr) = upper(\"" + BB1 + "\")";
						    }
                        }
						
						// Every branch above sets sq, so exactly one statement runs on the
						// writable handle.
						MBDB1.execSQL(sq);
					}
					
				} else {
					// With no row for the previous word, one is added in lower-case-first form
					// with count 1 and CW as af1.
					String M1 = decapitalize(BB1);
				
					ContentValues V2 = new ContentValues();
					V2.put("cr", M1);
					V2.put("c", 1);
					V2.put("af1", CWq);
					V2.put("af2", "");
					V2.put("af3", "");
					V2.put("af4", "");
					V2.put("af5", "");
				
					MBDB1.insert("usTB"+firstLetterTable(M1.charAt(0)), null, V2);
			
				}
				MBDB1.close();
				userDb = userDbHelper.getReadableDatabase();
			}
		}
	}
	
	// Forgets BB: deletes its row without regard to case and, if it has no quote, blanks it out of
	// af1 to af5 in all 27 tables. Returns 0 at once when there is no row, unless BB contains a
	// space and CW is empty; returns 1 only if no row is left afterwards, and then also drops
	// prlist so a later miss cannot hand back a list built before the delete.
	@Override
	public int delUsDb(String CW, String BB) throws RemoteException {
		if (!BB.equals("")) {
			String BB1 = BB;
			boolean hasQuote = false;
			if (BB.contains("\"")) {
				BB1 = BB.replaceAll("\"","\"\"");
				hasQuote = true;
			}
			int n = firstLetterTable(BB1.charAt(0));
			String sq = "select cr from usTB" + n + " where upper(cr) = upper(\"" + BB1 + "\")";
			Cursor crd = userDb.rawQuery(sq, null);

			int ch=crd.getCount();
			crd.close();
			// ch counts the rows holding BB.
			if ((!BB1.contains(" ") || !CW.equals("")) && ch==0) return 0;
				
			// As in addUsDb, userDb is closed for the write and reopened afterwards.
			userDb.close();
			SQLiteDatabase MBDB = userDbHelper.getWritableDatabase();
			MBDB.execSQL("delete from usTB" + n + " where upper(cr) = upper(\"" + BB1 + "\")");
		
			if (!hasQuote) {
				for (int i=0; i<27; i++) {
					// Every table is swept because the deleted word can follow words with any
					// first letter.
					MBDB.execSQL("update usTB" + i + " set af1 = '' where upper(af1) = upper(\"" + BB1 + "\")");
					MBDB.execSQL("update usTB" + i + " set af2 = '' where upper(af2) = upper(\"" + BB1 + "\")");
					MBDB.execSQL("update usTB" + i + " set af3 = '' where upper(af3) = upper(\"" + BB1 + "\")");
					MBDB.execSQL("update usTB" + i + " set af4 = '' where upper(af4) = upper(\"" + BB1 + "\")");
					MBDB.execSQL("update usTB" + i + " set af5 = '' where upper(af5) = upper(\"" + BB1 + "\")");
				}
			}
			MBDB.close();
			userDb = userDbHelper.getReadableDatabase();

			// The count is taken again on the reopened handle to confirm the delete.
			sq = "select cr from usTB" + n + " where upper(cr) = upper(\"" + BB1 + "\")";
			Cursor crd1 = userDb.rawQuery(sq, null);
			int ch1 = crd1.getCount();
			crd1.close();
			if (ch1==0) {
				prlist = null;
				return 1;
			}
		}
				
		return 0;
	}
	
	// Returns a new list of ten fixed strings on every call; nothing in it depends on the service
	// state.
	@Override
	public List<String> GetData() throws RemoteException {
		List<String> result = new ArrayList<String>();
		result.add("");
		result.add("");
		result.add("#395069");
	    result.add("#FFFFFF");
		result.add("17");
		result.add("3");
		result.add("");
		result.add("");
		result.add("");
		result.add("");
		return result;
	}
		
	};

	/**
	 * Each dictionary file is unpacked from its gzip asset only when absent, and the user database
	 * gets its tables only when its file is absent. The read handles opened here are the ones
	 * every binder method uses; the client only receives the binder after they are open.
	 */
	@Override
	public IBinder onBind(Intent intent) 
	{
		File dbFile = getDatabasePath("dctz.db");
        if (!dbFile.exists()) {
                copyDB(dbFile, "itdct1s.jpg");
        }
		
		File dbFile1 = getDatabasePath("dctz1.db");
        if (!dbFile1.exists()) {
                copyDB(dbFile1, "itdct2s.jpg");
        }
		
		File dbFile2 = getDatabasePath("dctz2.db");
        if (!dbFile2.exists()) {
                copyDB(dbFile2, "itdct3s.jpg");
        }
		
		File dbFile3 = getDatabasePath("dctz3.db");
        if (!dbFile3.exists()) {
                copyDB(dbFile3, "itdct4s.jpg");
        }
		
		File us1 = getDatabasePath("usdb.db");
        if (!us1.exists()) {
                SQLiteDatabase MBDB = userDbHelper.getWritableDatabase();
				// The 27 tables match firstLetterTable's range 0 to 26, and the column order cr,
				// c, af1 to af5 is what CandidateList and addUsDb read by index.
				for (int i=0; i<27; i++) {
					MBDB.execSQL("create table usTB" + i + "(cr text not null, c integer not null, af1 text not null, af2 text not null, af3 text not null, af4 text not null, af5 text not null);");
				}
        }
		readDb = dbHelper.getReadableDatabase();
		readDb1 = dbHelper1.getReadableDatabase();
		readDb2 = dbHelper2.getReadableDatabase();
		readDb3 = dbHelper3.getReadableDatabase();
		userDb = userDbHelper.getReadableDatabase();
        return myBinder;
    }
	
}
