/*
 * Parses a dictionary response in JSON into a CibaWord and turns its phrase trees into display
 * text. getWordFromJson walks the text once with a streaming JsonReader, descending into
 * word_result to fill the name, phonetic symbols, mp3 URLs, definitions, word forms and err_words,
 * and skipping every key it does not know. getArrayString flattens string arrays for the word
 * forms, and getPhrasesString renders the cizu and xiyu trees as indented lines for the view.
 */
package com.prilerex.chinadaily;

import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;
import java.util.ArrayList;

public class CibaWord {
	/**
	 * Base that each ph_en_mp3 and ph_am_mp3 file name is appended to; the ciba.mp3.url system
	 * property overrides the built-in default.
	 */
	private static final String CIBA_MP3_URL = System.getProperty("ciba.mp3.url", "http://res.iciba.com/resource/amp3/");

	/**
	 * Holds the whole JSON text passed to getWordFromJson, not just the word_result part.
	 */
	public String jsonstr = null;

	public String name = null; // 名称

	public String definitions = null;

	public String plural = null; // 复

	public String thirdPersonSingular = null; // 第三人称单数

	public String pastTense = null; // ＝过去式

	public String pastParticiple = null; // ＝过去分词

	public String presentParticiple = null; // ＝现在分词

	public String comparative = null; // ＝比较级

	public String superlative = null; // ＝最高级

	public String confused = null; // ＝易错

	public String phoneticSymbolUK = null;

	public String phoneticSymbolUS = null;

	public String pronunciationUK = null;

	public String pronunciationUS = null;

	/**
	 * Filled from the cizu array. It stays null when the response has no such array or when the
	 * cizuxiyu block fails to parse.
	 */
	public ArrayList<CibaPhrase> phraseArray = null;

	/**
	 * Same as phraseArray, for the xiyu array.
	 */
	public ArrayList<CibaPhrase> idiomArray = null;

	public CibaWord(String json) {
		this.jsonstr = json;
	}

	/**
	 * Renders up to three levels of the tree. Top entries are indented two spaces, level-1 lines
	 * four and level-2 lines six; each line ends in a newline, and a blank line separates top
	 * entries. Empty child strings are left out. For example, one entry "a" with a child holding
	 * English "b" and Chinese "c" gives "  a\n    b\n    c\n". A null or empty list gives an empty
	 * string, never null.
	 */
	public String getPhrasesString(ArrayList<CibaPhrase> array) {
		StringBuilder strbuilder = new StringBuilder("");
		CibaPhrase phrase0, phrase1, phrase2;

		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				phrase0 = array.get(i);
				if (i > 0) {
					strbuilder.append("\n");
				}
				strbuilder.append("  " + phrase0.englishContent + "\n");
				if (phrase0.subArray != null) {
					for (int j = 0; j < phrase0.subArray.size(); j++) {
						phrase1 = phrase0.subArray.get(j);
						if (phrase1.englishContent != null
								&& phrase1.englishContent.length() > 0) {
							strbuilder.append("    "
									+ phrase1.englishContent + "\n");
						}
						if (phrase1.chineseContent != null
								&& phrase1.chineseContent.length() > 0) {
							strbuilder.append("    " + phrase1.chineseContent
									+ "\n");
						}
						if (phrase1.subArray != null) {
							for (int k = 0; k < phrase1.subArray.size(); k++) {
								phrase2 = phrase1.subArray.get(k);
								if (phrase2.englishContent != null
										&& phrase2.englishContent.length() > 0) {
									strbuilder.append("      "
											+ phrase2.englishContent + "\n");
								}
								if (phrase2.chineseContent != null
										&& phrase2.chineseContent.length() > 0) {
									strbuilder.append("      "
											+ phrase2.chineseContent + "\n");
								}
							}
						}
					}
				}
			}
		}
		return strbuilder.toString();
	}

	public String getCizuString() {
		return getPhrasesString(phraseArray);
	}

	public String getXiyuString() {
		return getPhrasesString(idiomArray);
	}

	/**
	 * Joins a string array with a ';' after every element, so ["a","b"] gives "a;b;". Any other
	 * value is skipped and gives an empty string. An exception is printed, and whatever was joined
	 * so far is returned.
	 */
	public static String getArrayString(JsonReader reader) {
		StringBuilder strbuilder = new StringBuilder("");
		try {
			if (reader.peek() == JsonToken.BEGIN_ARRAY) {
				reader.beginArray();
				while (reader.hasNext()) {
					strbuilder.append(reader.nextString());
					strbuilder.append(";");
				}
				reader.endArray();
			} else {
				reader.skipValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strbuilder.toString();
	}

	/**
	 * Returns null when the top-level object has no word_result key, because word is only created
	 * there. A parse error outside the cizuxiyu block is printed, and the word is returned as far
	 * as it was filled, so callers may see partly set fields.
	 */
	public static CibaWord getWordFromJson(String str) {
		JsonReader reader = null;
		String entryName = null, tagName = null;
		CibaWord word = null;
		ArrayList<CibaPhrase> phrases = null;
		try {
			reader = new JsonReader(new StringReader(str));
			reader.beginObject();
			while (reader.hasNext()) {
				entryName = reader.nextName();
				if (entryName.equals("word_result")) {
					word = new CibaWord(str);
					reader.beginObject();
					while (reader.hasNext()) {
						entryName = reader.nextName();
						if (entryName.equals("simple_means")) {
							reader.beginObject();
							while (reader.hasNext()) {
								tagName = reader.nextName();
								if (tagName.equals("word_name")) { // 名称
									word.name = reader.nextString();
								} else if (tagName.equals("symbols")) {
									// Each symbols entry may overwrite the values of the one
									// before it, but an empty string never replaces a value
									// already set.
									String pronunciation = null, phonetic_symbol = null;
									reader.beginArray();
									while (reader.hasNext()) {
										reader.beginObject();
										while (reader.hasNext()) {
											tagName = reader.nextName();
											if (tagName.equals("ph_en")) {
												phonetic_symbol = reader
														.nextString();
												if (phonetic_symbol != null
														&& !"".equals(phonetic_symbol))
													word.phoneticSymbolUK = phonetic_symbol;
											} else if (tagName.equals("ph_am")) {
												phonetic_symbol = reader
														.nextString();
												if (phonetic_symbol != null
														&& !"".equals(phonetic_symbol))
													word.phoneticSymbolUS = phonetic_symbol;
											} else if (tagName
													.equals("ph_en_mp3")) {
												pronunciation = reader
														.nextString();
												if (pronunciation != null
														&& !"".equals(pronunciation))
													word.pronunciationUK = CIBA_MP3_URL
															+ pronunciation;
											} else if (tagName
													.equals("ph_am_mp3")) {
												pronunciation = reader
														.nextString();
												if (pronunciation != null
														&& !"".equals(pronunciation))
													word.pronunciationUS = CIBA_MP3_URL
															+ pronunciation;
											} else if (tagName.equals("parts")) {
												// Builds one line per part: the part text, then a
												// ';' and each meaning, then a newline. For part
												// "n." with means ["x","y"], the line is "n.;x;y\n".
												// The result replaces word.definitions for each
												// symbols entry that has parts.
												StringBuilder definitions = new StringBuilder(
														"");
												reader.beginArray();
												while (reader.hasNext()) {
													reader.beginObject();
													while (reader.hasNext()) {
														tagName = reader
																.nextName();
														if (tagName
																.equals("part")) {
															definitions
																	.append(reader
																			.nextString());
														} else if (tagName
																.equals("means")) {
															reader.beginArray();
															while (reader
																	.hasNext()) {
																definitions
																		.append(";");
																definitions
																		.append(reader
																				.nextString());
															}
															reader.endArray();
														} else {
															reader.skipValue();
														}
													}
													reader.endObject();
													definitions.append("\n");
												}
												reader.endArray();
												word.definitions = definitions
														.toString();
											} else {
												reader.skipValue();
											}
										}
										reader.endObject();
									}
									reader.endArray();
								} else if (tagName.equals("exchange")) {
									// Each word form is stored through getArrayString, so a form
									// with two spellings reads like "a;b;".
									reader.beginObject();
									while (reader.hasNext()) {
										tagName = reader.nextName();
										if (tagName.equals("word_pl")) { // 复
											word.plural = getArrayString(reader);
										} else if (tagName
												.equals("word_third")) { // 第三人称单数
											word.thirdPersonSingular = getArrayString(reader);
										} else if (tagName.equals("word_past")) { // ＝过去式
											word.pastTense = getArrayString(reader);
										} else if (tagName.equals("word_done")) { // ＝过去分词
											word.pastParticiple = getArrayString(reader);
										} else if (tagName.equals("word_ing")) { // ＝现在分词
											word.presentParticiple = getArrayString(reader);
										} else if (tagName.equals("word_er")) { // ＝比较级
											word.comparative = getArrayString(reader);
										} else if (tagName.equals("word_est")) { // ＝最高级
											word.superlative = getArrayString(reader);
										} else {
											reader.skipValue();
										}
									}
									reader.endObject();
								} else {
									reader.skipValue();
								}
							}
							reader.endObject();
						} else if (entryName.equals("err_words")) { // ＝易错
							word.confused = getArrayString(reader);
						} else if (entryName.equals("cizuxiyu")) {
							// A separate try on a reader of its own over the block, so a bad phrase
							// block keeps the meanings and forms already parsed for this word and the
							// entries after it are still read.
							JsonReader wordReader = reader;
							try {
								// parseReader reads the entire cizuxiyu value off wordReader
								// before the new reader is built. When that succeeds, the outer
								// reader already sits past the block, whatever happens while the
								// phrases are parsed.
								reader = new JsonReader(new StringReader(JsonParser.parseReader(wordReader).toString()));
								reader.beginObject();
								while (reader.hasNext()) {
									tagName = reader.nextName();
									if (tagName.equals("cizu")
											|| tagName.equals("xiyu")) {
										// A repeated cizu or xiyu key replaces the list taken from
										// the earlier one.
										phrases = new ArrayList<CibaPhrase>();
										if (tagName.equals("cizu"))
											word.phraseArray = phrases;
										else
											word.idiomArray = phrases;
										reader.beginArray();
										while (reader.hasNext()) {
											// Each top entry becomes a level-0 node named by
											// cizu_name or xiyu_name. Its jx items become level-1
											// nodes holding English and Chinese meanings, and each
											// lj item under them becomes a level-2 leaf with lj_ls
											// as English and lj_ly as Chinese.
											CibaPhrase phrase0 = new CibaPhrase(0);
											reader.beginObject();
											while (reader.hasNext()) {
												tagName = reader.nextName();
												if (tagName.equals("cizu_name")
														|| tagName.equals("xiyu_name")) { // 词组名称|熟词僻义名称
													phrase0.englishContent = reader
															.nextString();
												} else if (tagName.equals("jx")) {
													reader.beginArray();
													while (reader.hasNext()) {
														CibaPhrase phrase1 = new CibaPhrase(
																1);
														reader.beginObject();
														while (reader.hasNext()) {
															tagName = reader
																	.nextName();
															if (tagName
																	.equals("jx_en_mean")) {
																phrase1.englishContent = reader
																		.nextString();
															} else if (tagName
																	.equals("jx_cn_mean")) {
																phrase1.chineseContent = reader
																		.nextString();
															} else if (tagName
																	.equals("lj")) {
																reader.beginArray();
																while (reader
																		.hasNext()) {
																	CibaPhrase phrase2 = new CibaPhrase(
																			2);
																	reader.beginObject();
																	while (reader
																			.hasNext()) {
																		tagName = reader
																				.nextName();
																		if (tagName
																				.equals("lj_ly")) {
																			phrase2.chineseContent = reader
																					.nextString();
																		} else if (tagName
																				.equals("lj_ls")) {
																			phrase2.englishContent = reader
																					.nextString();
																		} else {
																			reader.skipValue();
																		}
																	}
																	reader.endObject();
																	phrase1.subArray
																			.add(phrase2);
																}
																reader.endArray();
															} else {
																reader.skipValue();
															}
														}
														reader.endObject();
														phrase0.subArray
																.add(phrase1);
													}
													reader.endArray();
												} else {
													reader.skipValue();
												}
											}
											reader.endObject();
											phrases.add(phrase0);
										}
										reader.endArray();
									} else {
										reader.skipValue();
									}
								}
								reader.endObject();
							} catch (Exception ex) {
								// drop partially parsed phrases and go on with the remaining entries
								word.phraseArray = null;
								word.idiomArray = null;
							}
							// The outer reader is restored whether or not the block parsed, since
							// the enclosing loop goes on reading from it.
							reader = wordReader;
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return word;
	}
}
