package com.solmeria.plugin;

// The keyboard's calls to the dictionary plug-in, DctService.
interface IDctService {
	List<String> CandidateList(String wrd, String cText, String beforeW, int rcount, boolean showlog);
	void sendKeys(String keylist);
	void addUsDb(String CW, String BB, int ft, int na);
	int delUsDb(String CW, String BB);
	List<String> GetData();
}
