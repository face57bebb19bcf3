/*
 * Two-way mapping between language names and the codes 1 to 11. Name lookup ignores case and
 * returns 0 for any name it doesn't know. Code lookup returns the upper-case name, or an empty
 * string for any code outside 1 to 11. So "hindi" maps to 3, and 3 maps back to "HINDI".
 */
package com.raltevel.smsfunbookapp;

public class LanguageUtils {
	/**
	 * These numbers appear in the string built by FunBookUtils.getLanguagesForUrlParams, so
	 * changing one changes what requests carry.
	 */
	public static final int LANGUAGE_HINGLISH = 1; 
	public static final int LANGUAGE_ENGLISH = 2; 
	public static final int LANGUAGE_HINDI = 3; 
	public static final int LANGUAGE_BENGALI = 4; 
	public static final int LANGUAGE_GUJARATI = 5; 
	public static final int LANGUAGE_MALAYALAM = 6; 
	public static final int LANGUAGE_MARATHI = 7;
	public static final int LANGUAGE_PUNJABI = 8;
	public static final int LANGUAGE_TAMIL = 9;
	public static final int LANGUAGE_TELUGU = 10;
	public static final int LANGUAGE_OTHER = 11;
	
	public static int getLanguageFromString(String language)
	{
		int langCode = 0;
		// A null name throws NullPointerException at this first comparison.
		if(language.equalsIgnoreCase("HINGLISH"))
		{
			langCode = LANGUAGE_HINGLISH;
		}else if(language.equalsIgnoreCase("ENGLISH"))
		{
			langCode = LANGUAGE_ENGLISH;
		}else if(language.equalsIgnoreCase("HINDI"))
		{
			langCode = LANGUAGE_HINDI;
		}else if(language.equalsIgnoreCase("BENGALI"))
		{
			langCode = LANGUAGE_BENGALI;
		}else if(language.equalsIgnoreCase("GUJARATI"))
		{
			langCode = LANGUAGE_GUJARATI;
		}else if(language.equalsIgnoreCase("MALAYALAM"))
		{
			langCode = LANGUAGE_MALAYALAM;
		}else if(language.equalsIgnoreCase("MARATHI"))
		{
			langCode = LANGUAGE_MARATHI;
		}else if(language.equalsIgnoreCase("PUNJABI"))
		{
			langCode = LANGUAGE_PUNJABI;
		}else if(language.equalsIgnoreCase("TAMIL"))
		{
			langCode = LANGUAGE_TAMIL;
		}else if(language.equalsIgnoreCase("TELUGU"))
		{
			langCode = LANGUAGE_TELUGU;
		}else if(language.equalsIgnoreCase("OTHER"))
		{
			langCode = LANGUAGE_OTHER;
		}else
		{
			langCode = 0;
		}
		return langCode;
	}
	
	public static String getLanguageStringFromId(int language)
	{
		// Code 0, which getLanguageFromString returns for unknown names, matches no case and stays
		// an empty string.
		String languageString = "";
		switch(language)
		{
			case LANGUAGE_HINGLISH:
				languageString = "HINGLISH";
				break;
			case LANGUAGE_ENGLISH:
				languageString = "ENGLISH";
				break;
			case LANGUAGE_HINDI:
				languageString = "HINDI";
				break;
			case LANGUAGE_BENGALI:
				languageString = "BENGALI";
				break;
			case LANGUAGE_GUJARATI:
				languageString = "GUJARATI";
				break;
			case LANGUAGE_MALAYALAM:
				languageString = "MALAYALAM";
				break;
			case LANGUAGE_MARATHI:
				languageString = "MARATHI";
				break;
			case LANGUAGE_PUNJABI:
				languageString = "PUNJABI";
				break;
			case LANGUAGE_TAMIL:
				languageString = "TAMIL";
				break;
			case LANGUAGE_TELUGU:
				languageString = "TELUGU";
				break;
			case LANGUAGE_OTHER:
				languageString = "OTHER";
				break;
		}
		return languageString;
	}
}
