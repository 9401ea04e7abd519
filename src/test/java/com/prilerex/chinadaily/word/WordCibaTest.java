/*
 * Unit tests of CibaWord.getWordFromJson, run on a dictionary entry the stub serves and on small
 * hand-written answers. They check that each field of simple_means lands in its own property and
 * that pronunciations get the ciba.mp3.url system property as a prefix. They also check that
 * inflections end with a semicolon and that phrases and idioms are formatted into indented text. A
 * cizuxiyu block of the wrong shape, or an answer without word_result, gives nulls rather than an
 * exception.
 */
package com.prilerex.chinadaily.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prilerex.chinadaily.CibaWord;
import com.prilerex.chinadaily.StubNews;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CibaWord: the dictionary's answer read into the word's parts. */
@RunWith(RobolectricTestRunner.class)
public class WordCibaTest {

	// ciba.mp3.url is read when CibaWord loads.
	@BeforeClass
	public static void serve() throws Exception {
		StubNews.start(StubNews.NEWS, StubNews.DICT);
	}

	@AfterClass
	public static void stop() {
		StubNews.stop();
	}

	@Test
	public void readsEachPartOfAnEntry() throws Exception {
		// WordPages.entry reads the same JSON file the stub serves for this word, so the parser
		// gets the answer the app would receive.
		CibaWord word = CibaWord.getWordFromJson(WordPages.entry("market"));
		assertEquals("market", word.name);
		// Definitions get one line per part of speech, with the part and its meanings joined by
		// semicolons.
		assertEquals("n.;市场;集市;行情\nv.;推销;在市场上出售\n", word.definitions);
		assertEquals("ˈmɑːkɪt", word.phoneticSymbolUK);
		assertEquals("ˈmɑːrkɪt", word.phoneticSymbolUS);
		assertEquals(System.getProperty("ciba.mp3.url") + "uk/market.mp3", word.pronunciationUK);
		assertEquals(System.getProperty("ciba.mp3.url") + "us/market.mp3", word.pronunciationUS);
		assertEquals("markets;", word.plural);
		assertEquals("markets;", word.thirdPersonSingular);
		assertEquals("marketed;", word.pastTense);
		assertEquals("marketed;", word.pastParticiple);
		assertEquals("marketing;", word.presentParticiple);
		// The entry has no comparative, so that field stays null rather than empty.
		assertNull(word.comparative);
		assertEquals("marked;", word.confused);
		// Each phrase, its meanings and its examples, a blank line before the next phrase.
		String cizu = word.getCizuString();
		// Phrase names are indented by two spaces, meanings by four and examples by six; the whole
		// string is passed as the assertion message, so a failure shows it.
		assertTrue(cizu, cizu.startsWith("  stock market\n    a place where shares are bought and sold\n    股票市场\n"));
		assertTrue(cizu, cizu.contains("      The stock market closed higher.\n") && cizu.contains("      股市收盘上涨。\n"));
		assertTrue(cizu, cizu.contains("\n\n  market share\n    the part of a market that a company has\n"));
		assertEquals("", word.getXiyuString());
	}

	@Test
	public void anEmptySymbolKeepsTheValueBeforeIt() {
		// The second symbol's empty ph_en and ph_en_mp3 do not overwrite the first symbol's
		// values; ph_am_mp3 never appears, so pronunciationUS stays null instead of holding the
		// bare prefix.
		CibaWord word = CibaWord.getWordFromJson("{\"word_result\":{\"simple_means\":{\"symbols\":["
				+ "{\"ph_en\":\"a\",\"ph_en_mp3\":\"uk/a.mp3\"},{\"ph_en\":\"\",\"ph_en_mp3\":\"\",\"ph_am\":\"b\"}]}}}");
		assertEquals("a", word.phoneticSymbolUK);
		assertEquals(System.getProperty("ciba.mp3.url") + "uk/a.mp3", word.pronunciationUK);
		assertEquals("b", word.phoneticSymbolUS);
		assertNull(word.pronunciationUS);
	}

	@Test
	public void aBrokenPhraseBlockDropsOnlyThePhrases() {
		// The idiom's jx is a string where an array is expected: both the phrase and idiom arrays
		// end up null, while the name, the definitions, the past tense and err_words, which are
		// read into confused, are kept.
		CibaWord word = CibaWord.getWordFromJson("{\"word_result\":{\"simple_means\":{\"word_name\":\"run\","
				+ "\"symbols\":[{\"parts\":[{\"part\":\"v.\",\"means\":[\"跑\"]}]}],\"exchange\":{\"word_past\":[\"ran\"]}},"
				+ "\"err_words\":[\"ran\"],\"cizuxiyu\":{\"cizu\":[{\"cizu_name\":\"run out\",\"jx\":[]}],"
				+ "\"xiyu\":[{\"xiyu_name\":\"in the long run\",\"jx\":\"broken\"}]}}}");
		assertEquals("run", word.name);
		assertEquals("v.;跑\n", word.definitions);
		assertEquals("ran;", word.pastTense);
		assertEquals("ran;", word.confused);
		assertNull(word.phraseArray);
		assertNull(word.idiomArray);
	}

	@Test
	public void otherKeysInPartsMeaningsAndExamplesAreSkipped() {
		// The unknown keys part_id, jx_id and lj_id sit between known keys, and jx_cn_mean comes
		// after lj; the output still gives the English meaning, the Chinese meaning and then the
		// examples, so the order comes from the code, not from the JSON.
		CibaWord word = CibaWord.getWordFromJson("{\"word_result\":{\"simple_means\":{\"word_name\":\"run\","
				+ "\"symbols\":[{\"parts\":[{\"part\":\"v.\",\"part_id\":\"1\",\"means\":[\"跑\"]}]}]},"
				+ "\"cizuxiyu\":{\"cizu\":[{\"cizu_name\":\"run out\",\"jx\":[{\"jx_en_mean\":\"to use up\",\"jx_id\":\"7\","
				+ "\"lj\":[{\"lj_ly\":\"钱用完了。\",\"lj_id\":\"3\",\"lj_ls\":\"The money ran out.\"}],\"jx_cn_mean\":\"用完\"}]}]}}}");
		assertEquals("v.;跑\n", word.definitions);
		assertEquals("  run out\n    to use up\n    用完\n      The money ran out.\n      钱用完了。\n", word.getCizuString());
	}

	@Test
	public void anAnswerWithoutAWordResultGivesNoWord() {
		// An error answer that has no word_result gives null.
		assertNull(CibaWord.getWordFromJson("{\"errno\":1,\"message\":\"no such word\"}"));
		// what the app reads when the server answers 404 with no body
		assertNull(CibaWord.getWordFromJson(""));
	}
}
