/*
 * Translates between category display names and numeric category ids using two hard-coded JSON
 * tables, one keyed by name and one keyed by the id written as decimal text. Each call parses its
 * table afresh into a JSONObject and does one exact, case-sensitive lookup, and nothing is cached
 * or shared between calls. A name or id that is not in the table makes getString throw
 * JSONException, which is caught and logged, so callers get an empty string rather than an
 * exception.
 */
package com.raltevel.smsfunbookapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; both methods are static and independent of each other, so they may be called in
 * any order.
 */
public class CategoryUtils {
	/**
	 * Returns the id as a String, not an int: the table stores ids as JSON numbers and getString
	 * converts the number to its text, so "Birthdays" yields "7" and "Birthday SMS For Son" yields
	 * "83". Callers needing an int must parse the result and handle the empty string returned for
	 * unknown names.
	 */
	public static String getCategoryIdFromString(String category) {
		// Returns an empty string when the category name is unknown.
		String result = "";
		// One try block covers both parsing and lookup, so either kind of failure ends in the same
		// empty-string result.
		try {
			// Keys must match the display text exactly, including spaces and capitals, so
			// "birthdays" or "Birthdays " finds nothing. Adding a category means adding it here
			// and also, as the inverse pair, in the id-to-name table below, or round trips between
			// the two methods break.
			String nameToIdMapStr = "{\"Adult Jokes\":166,\"Adult Shayari\":44,\"Adult SMS\":45,\"Advice SMS\":137,\"Animal Jokes\":167,\"April Fool SMS\":124,\"ASCII SMS\":143,\"Baisakhi SMS\":89,\"Bakrid SMS\":90,\"Bar Jokes\":168,\"Basant Panchami SMS\":91,\"Beautiful Pics\":187,\"Belated Birthday SMS\":70,\"Bengali SMS\":153,\"Best Wishes SMS\":60,\"Bewafa Shayari\":51,\"Bewafa SMS\":162,\"Bhai Dooj SMS\":92,\"Birthday SMS\":71,\"Birthday SMS For Boss\":72,\"Birthday SMS For Boyfriend\":73,\"Birthday SMS For Brother\":74,\"Birthday SMS For Daughter\":75,\"Birthday SMS For Father\":76,\"Birthday SMS For Friends\":77,\"Birthday SMS For Girlfriend\":78,\"Birthday SMS For Husband\":79,\"Birthday SMS For Kids\":80,\"Birthday SMS For Mother\":81,\"Birthday SMS For Sister\":82,\"Birthday SMS For Son\":83,\"Birthday SMS For Wife\":84,\"Birthday SMS In Hindi\":85,\"Birthdays\":7,\"Bless SMS\":61,\"Blonde Jokes\":169,\"Bollywood SMS\":16,\"Boy vs Girl\":17,\"Brain Teaser Pics\":188,\"Brain Teasers\":13,\"Break up SMS\":163,\"Broken Heart SMS\":164,\"Buddha Purnima SMS\":93,\"Caring SMS\":32,\"Chat Pooja\":94,\"Childrens Day SMS\":125,\"Christmas SMS\":95,\"CID SMS\":18,\"Computer Jokes\":170,\"Cool Shayari\":52,\"Cool SMS\":144,\"Cricket SMS\":145,\"Dard Shayari\":53,\"Daughters Day SMS\":126,\"Decent Double Meaning SMS\":19,\"Desi Dirty Jokes\":171,\"Dhanteras SMS\":96,\"Dirty Bollywood SMS\":46,\"Dirty Double Meaning SMS\":47,\"Dirty Jokes\":172,\"Dirty SMS\":48,\"Diwali SMS\":97,\"Dosti Shayari\":40,\"Dosti SMS\":41,\"Durga Puja SMS\":98,\"Dussehra SMS\":99,\"Easter SMS\":100,\"Eid SMS\":101,\"Facebook SMS\":20,\"Fart Jokes\":173,\"Fathers Day SMS\":127,\"Festivals\":9,\"Flirt SMS\":33,\"Fool SMS\":146,\"For Adults\":4,\"For Friends\":3,\"For Love\":2,\"Friendship Day SMS\":128,\"Friendship Shayari\":42,\"Friendship SMS\":43,\"Funny Birthday SMS\":86,\"Funny Insults\":21,\"Funny Jokes\":174,\"Funny Pics\":189,\"Funny Questions\":22,\"Funny Quotes\":175,\"Funny Shayari\":23,\"Funny SMS\":24,\"Funny Stuff\":1,\"Gandhi Jayanti SMS\":102,\"Ganesh Chaturthi SMS\":103,\"Gender Jokes\":176,\"Get Well Soon SMS\":62,\"Good Afternoon SMS\":63,\"Good Evening SMS\":64,\"Good Friday SMS\":104,\"Good Luck SMS\":65,\"Good Morning SMS\":66,\"Good Night SMS\":67,\"Govardhan Puja SMS\":105,\"Greetings\":6,\"Greetings SMS\":68,\"Gudi Padwa SMS\":106,\"Gujarati SMS\":154,\"Gurpurab SMS\":107,\"Halloween SMS\":108,\"Hanukkah SMS\":109,\"Hindi Shayari\":54,\"Hindi SMS\":155,\"Holi SMS\":110,\"Husband vs Wife\":25,\"I Love You SMS\":34,\"Independence Day SMS\":129,\"Inspirational\":11,\"Inspirational SMS\":138,\"Janmashtami SMS\":111,\"Karwa Chauth SMS\":112,\"Knock Knock Jokes\":177,\"Lawyer Jokes\":178,\"Life SMS\":139,\"Lohri SMS\":113,\"Love Shayari\":35,\"Love SMS\":36,\"Mahashivratri SMS\":114,\"Makar Sankranti SMS\":115,\"Malayalam SMS\":156,\"Marathi SMS\":157,\"Marriage Eve\":87,\"Medical Jokes\":179,\"Men and Women\":49,\"Missing You SMS\":37,\"Mothers Day SMS\":130,\"Motivational SMS\":140,\"Munna bhai SMS\":26,\"Naughty SMS\":50,\"Navratri SMS\":116,\"Navroze SMS\":117,\"New Year SMS\":131,\"Nice Day SMS\":69,\"Nice Pics\":190,\"Non Veg Jokes\":180,\"Onam SMS\":118,\"Others\":15,\"Pick Up Lines SMS\":38,\"PJ SMS\":27,\"Pongal SMS\":119,\"Popular Categories\":12,\"Punjabi Shayari\":55,\"Punjabi SMS\":158,\"Puzzle SMS\":150,\"Rajnikant SMS\":28,\"Rakhi SMS\":120,\"Ram Navami SMS\":121,\"Ramadan SMS\":122,\"Redneck Jokes\":181,\"Regional SMS\":14,\"Relationship Jokes\":182,\"Religious Jokes\":183,\"Republic Day SMS\":132,\"Riddles SMS\":151,\"Romantic Shayari\":39,\"Sad Shayari\":56,\"Santa Banta SMS\":29,\"Saraswati Puja SMS\":123,\"Scary SMS\":147,\"Shayari\":5,\"Shayari SMS\":57,\"Sher o Shayari\":58,\"Smile SMS\":148,\"SMS Jokes\":30,\"Sorry SMS\":165,\"Special Days\":10,\"Sports Jokes\":184,\"Student SMS\":31,\"Sweet SMS\":149,\"Tamil SMS\":159,\"Teachers Day SMS\":133,\"Telugu SMS\":160,\"Thanks Giving Day SMS\":134,\"Tongue Twister\":152,\"Urdu Shayari\":59,\"Urdu SMS\":161,\"Valentine Day SMS\":135,\"Veg Jokes\":185,\"Wedding And Marriage\":8,\"Wedding Anniversary\":88,\"Wisdom Pics\":191,\"Wisdom SMS\":141,\"Wise Words SMS\":142,\"Womens Day SMS\":136,\"Yo Mama Jokes\":186}";
			// Parsed on every call; a syntax error in the literal would also surface as a
			// JSONException and make every lookup return empty.
			JSONObject nameToIdMap = new JSONObject(nameToIdMapStr);
			// Throws JSONException for a name with no entry, skipping the assignment so result
			// keeps its empty initial value.
			result = nameToIdMap.getString(category);

		} catch (JSONException e) {

			// Logs the failure instead of rethrowing, which is what lets both unknown keys and
			// table errors fall through to the empty result.
			e.printStackTrace();
		}
		return result;

	}
	
	/**
	 * Reverse lookup that turns an id back into its display name; for example 71 gives "Birthday
	 * SMS" and 1 gives "Funny Stuff". Ids not listed, such as 0 or negative values, produce an
	 * empty string.
	 */
	public static String getCategoryStringFromId(int categoryId) {
		// Empty default, returned whenever the lookup below fails.
		String result = "";
		try {
			// Ids appear as JSON string keys because JSON object keys must be strings; this table
			// mirrors the name-to-id table above and must be edited together with it.
			String idToNameMapStr = "{\"166\":\"Adult Jokes\",\"44\":\"Adult Shayari\",\"45\":\"Adult SMS\",\"137\":\"Advice SMS\",\"167\":\"Animal Jokes\",\"124\":\"April Fool SMS\",\"143\":\"ASCII SMS\",\"89\":\"Baisakhi SMS\",\"90\":\"Bakrid SMS\",\"168\":\"Bar Jokes\",\"91\":\"Basant Panchami SMS\",\"187\":\"Beautiful Pics\",\"70\":\"Belated Birthday SMS\",\"153\":\"Bengali SMS\",\"60\":\"Best Wishes SMS\",\"51\":\"Bewafa Shayari\",\"162\":\"Bewafa SMS\",\"92\":\"Bhai Dooj SMS\",\"71\":\"Birthday SMS\",\"72\":\"Birthday SMS For Boss\",\"73\":\"Birthday SMS For Boyfriend\",\"74\":\"Birthday SMS For Brother\",\"75\":\"Birthday SMS For Daughter\",\"76\":\"Birthday SMS For Father\",\"77\":\"Birthday SMS For Friends\",\"78\":\"Birthday SMS For Girlfriend\",\"79\":\"Birthday SMS For Husband\",\"80\":\"Birthday SMS For Kids\",\"81\":\"Birthday SMS For Mother\",\"82\":\"Birthday SMS For Sister\",\"83\":\"Birthday SMS For Son\",\"84\":\"Birthday SMS For Wife\",\"85\":\"Birthday SMS In Hindi\",\"7\":\"Birthdays\",\"61\":\"Bless SMS\",\"169\":\"Blonde Jokes\",\"16\":\"Bollywood SMS\",\"17\":\"Boy vs Girl\",\"188\":\"Brain Teaser Pics\",\"13\":\"Brain Teasers\",\"163\":\"Break up SMS\",\"164\":\"Broken Heart SMS\",\"93\":\"Buddha Purnima SMS\",\"32\":\"Caring SMS\",\"94\":\"Chat Pooja\",\"125\":\"Childrens Day SMS\",\"95\":\"Christmas SMS\",\"18\":\"CID SMS\",\"170\":\"Computer Jokes\",\"52\":\"Cool Shayari\",\"144\":\"Cool SMS\",\"145\":\"Cricket SMS\",\"53\":\"Dard Shayari\",\"126\":\"Daughters Day SMS\",\"19\":\"Decent Double Meaning SMS\",\"171\":\"Desi Dirty Jokes\",\"96\":\"Dhanteras SMS\",\"46\":\"Dirty Bollywood SMS\",\"47\":\"Dirty Double Meaning SMS\",\"172\":\"Dirty Jokes\",\"48\":\"Dirty SMS\",\"97\":\"Diwali SMS\",\"40\":\"Dosti Shayari\",\"41\":\"Dosti SMS\",\"98\":\"Durga Puja SMS\",\"99\":\"Dussehra SMS\",\"100\":\"Easter SMS\",\"101\":\"Eid SMS\",\"20\":\"Facebook SMS\",\"173\":\"Fart Jokes\",\"127\":\"Fathers Day SMS\",\"9\":\"Festivals\",\"33\":\"Flirt SMS\",\"146\":\"Fool SMS\",\"4\":\"For Adults\",\"3\":\"For Friends\",\"2\":\"For Love\",\"128\":\"Friendship Day SMS\",\"42\":\"Friendship Shayari\",\"43\":\"Friendship SMS\",\"86\":\"Funny Birthday SMS\",\"21\":\"Funny Insults\",\"174\":\"Funny Jokes\",\"189\":\"Funny Pics\",\"22\":\"Funny Questions\",\"175\":\"Funny Quotes\",\"23\":\"Funny Shayari\",\"24\":\"Funny SMS\",\"1\":\"Funny Stuff\",\"102\":\"Gandhi Jayanti SMS\",\"103\":\"Ganesh Chaturthi SMS\",\"176\":\"Gender Jokes\",\"62\":\"Get Well Soon SMS\",\"63\":\"Good Afternoon SMS\",\"64\":\"Good Evening SMS\",\"104\":\"Good Friday SMS\",\"65\":\"Good Luck SMS\",\"66\":\"Good Morning SMS\",\"67\":\"Good Night SMS\",\"105\":\"Govardhan Puja SMS\",\"6\":\"Greetings\",\"68\":\"Greetings SMS\",\"106\":\"Gudi Padwa SMS\",\"154\":\"Gujarati SMS\",\"107\":\"Gurpurab SMS\",\"108\":\"Halloween SMS\",\"109\":\"Hanukkah SMS\",\"54\":\"Hindi Shayari\",\"155\":\"Hindi SMS\",\"110\":\"Holi SMS\",\"25\":\"Husband vs Wife\",\"34\":\"I Love You SMS\",\"129\":\"Independence Day SMS\",\"11\":\"Inspirational\",\"138\":\"Inspirational SMS\",\"111\":\"Janmashtami SMS\",\"112\":\"Karwa Chauth SMS\",\"177\":\"Knock Knock Jokes\",\"178\":\"Lawyer Jokes\",\"139\":\"Life SMS\",\"113\":\"Lohri SMS\",\"35\":\"Love Shayari\",\"36\":\"Love SMS\",\"114\":\"Mahashivratri SMS\",\"115\":\"Makar Sankranti SMS\",\"156\":\"Malayalam SMS\",\"157\":\"Marathi SMS\",\"87\":\"Marriage Eve\",\"179\":\"Medical Jokes\",\"49\":\"Men and Women\",\"37\":\"Missing You SMS\",\"130\":\"Mothers Day SMS\",\"140\":\"Motivational SMS\",\"26\":\"Munna bhai SMS\",\"50\":\"Naughty SMS\",\"116\":\"Navratri SMS\",\"117\":\"Navroze SMS\",\"131\":\"New Year SMS\",\"69\":\"Nice Day SMS\",\"190\":\"Nice Pics\",\"180\":\"Non Veg Jokes\",\"118\":\"Onam SMS\",\"15\":\"Others\",\"38\":\"Pick Up Lines SMS\",\"27\":\"PJ SMS\",\"119\":\"Pongal SMS\",\"12\":\"Popular Categories\",\"55\":\"Punjabi Shayari\",\"158\":\"Punjabi SMS\",\"150\":\"Puzzle SMS\",\"28\":\"Rajnikant SMS\",\"120\":\"Rakhi SMS\",\"121\":\"Ram Navami SMS\",\"122\":\"Ramadan SMS\",\"181\":\"Redneck Jokes\",\"14\":\"Regional SMS\",\"182\":\"Relationship Jokes\",\"183\":\"Religious Jokes\",\"132\":\"Republic Day SMS\",\"151\":\"Riddles SMS\",\"39\":\"Romantic Shayari\",\"56\":\"Sad Shayari\",\"29\":\"Santa Banta SMS\",\"123\":\"Saraswati Puja SMS\",\"147\":\"Scary SMS\",\"5\":\"Shayari\",\"57\":\"Shayari SMS\",\"58\":\"Sher o Shayari\",\"148\":\"Smile SMS\",\"30\":\"SMS Jokes\",\"165\":\"Sorry SMS\",\"10\":\"Special Days\",\"184\":\"Sports Jokes\",\"31\":\"Student SMS\",\"149\":\"Sweet SMS\",\"159\":\"Tamil SMS\",\"133\":\"Teachers Day SMS\",\"160\":\"Telugu SMS\",\"134\":\"Thanks Giving Day SMS\",\"152\":\"Tongue Twister\",\"59\":\"Urdu Shayari\",\"161\":\"Urdu SMS\",\"135\":\"Valentine Day SMS\",\"185\":\"Veg Jokes\",\"8\":\"Wedding And Marriage\",\"88\":\"Wedding Anniversary\",\"191\":\"Wisdom Pics\",\"141\":\"Wisdom SMS\",\"142\":\"Wise Words SMS\",\"136\":\"Womens Day SMS\",\"186\":\"Yo Mama Jokes\"}";
			// Building the JSONObject turns the whole table into a map each time, so repeated
			// calls in a loop pay the full parse cost per id.
			JSONObject idToNameMap = new JSONObject(idToNameMapStr);
			// Integer.toString gives plain decimal text with no padding, matching keys such as
			// "71"; a missing key makes getString throw JSONException.
			result = idToNameMap.getString(Integer.toString(categoryId));

		} catch (JSONException e) {

			// Same handling as the forward lookup: log the error and leave result empty.
			e.printStackTrace();
		}
		// Callers can test for an empty string to detect an unknown id.
		return result;

	}
}
