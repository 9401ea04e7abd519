/*
 * Tests the application's ServerEngine against the stub news server, with no screens. Each test
 * starts the network on a fresh application and waits on a Recorder for the engine's messages. It
 * then checks columns, article order, images, saving and the cache. The server is started again in
 * setUp because a test may restart it with overlay folders, and tearDown shuts the network down
 * before stopping the server. overlay copies one of the sample source's JSON files into a
 * temporary folder with a change applied, so a changed file can be served ahead of the unchanged
 * sample.
 */
package com.prilerex.chinadaily.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilerex.chinadaily.DailyApplication;
import com.prilerex.chinadaily.StubNews;
import com.prilerex.chinadaily.StubNews.Recorder;
import com.prilerex.chinadaily.util.ThreadPoolUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerEngineTest {
	/**
	 * Sample source folder; it prefixes both the served paths and the names of cached image files.
	 */
	private static final String SOURCE = "sample-english-edition";

	private DailyApplication app;
	private Recorder recorder;

	// The application, and with it the engine, is made before each test: the address is set first.
	@BeforeClass
	public static void serve() throws Exception {
		StubNews.start(StubNews.NEWS);
	}

	@Before
	public void setUp() throws Exception {
		StubNews.start(StubNews.NEWS);
		app = (DailyApplication) RuntimeEnvironment.getApplication();
		recorder = new Recorder(app);
	}

	@After
	public void tearDown() {
		app.uninitNetwork();
		StubNews.stop();
	}

	/**
	 * Starts the network, waits for the recorder's 102 message, then reads the engine and waits
	 * for its 103 message carrying the root column id; the tests that check synced data begin
	 * here.
	 */
	private ServerEngine sync() {
		app.initNetwork();
		recorder.await(102, -1);
		ServerEngine engine = app.getEngine();
		recorder.await(103, engine.getRootColumnId());
		return engine;
	}

	// A folder to serve before NEWS, with the source's file changed by change.
	private static File overlay(String file, Consumer<JsonObject> change) throws Exception {
		// The copy keeps the source-relative path, so the temporary folder mirrors the served
		// layout and its file shadows the sample's.
		File dir = Files.createTempDirectory("news").toFile(), to = new File(dir, SOURCE + "/" + file);
		JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(new File(StubNews.NEWS, SOURCE + "/" + file).toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		change.accept(json);
		to.getParentFile().mkdirs();
		Files.write(to.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	/**
	 * Column titles, in the order getColumns returns their ids.
	 */
	private String[] titles(ServerEngine engine) {
		ArrayList<Integer> ids = engine.getColumns();
		String[] titles = new String[ids.size()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = engine.getColumnById(ids.get(i)).title;
		return titles;
	}

	@Test
	public void syncsColumnsArticlesAndImagesFromTheServer() throws Exception {
		ServerEngine engine = sync();

		assertArrayEquals(new String[] { "Top News", "Photo", "Video", "China", "Business", "World", "Sports" },
				titles(engine));
		// 1001 and 1003 stand at their positions 0 and 2, the rest newest first.
		assertEquals("[topnews_1001, topnews_1002, topnews_1003, topnews_1006, topnews_1004, topnews_1005]",
				engine.getColumnArticles(engine.getRootColumnId()).toString());

		engine.articleUpdateByPathAndId("topnews", 1002);
		// The 104 message carries the column path as its third element.
		assertEquals("topnews", recorder.await(104, 1002)[2]);

		ArticleSummary article = engine.getArticleByKey("topnews_1001");
		String key = engine.getArticleThumbnailKey(article);
		// The image key exists before the picture is fetched, but no local file is mapped to it
		// yet.
		assertNull(engine.getArticleImageByKey(key));
		engine.getArticleThumbnail(article);
		// Message 201 carries the image key as its third element.
		StubNews.await(() -> recorder.messages.stream().anyMatch(m -> (Integer) m[0] == 201 && key.equals(m[2])));
		File local = new File(engine.getArticleImageByKey(key));
		// The local file is named from source, column, article id and served file name, and its
		// bytes match the served file.
		assertEquals(SOURCE + "_topnews_1001_thumbnail1_1001.jpg", local.getName());
		assertArrayEquals(Files.readAllBytes(new File(StubNews.NEWS, SOURCE + "/topnews/1001/thumbnail1_1001.jpg").toPath()),
				Files.readAllBytes(local.toPath()));
	}

	@Test
	public void aColumnTheServerLacksIsAColumnError() throws Exception {
		// An overlay source.json that lists one column more than the server has.
		StubNews.start(overlay("source.json", json -> {
			JsonObject columns = json.getAsJsonObject("columns");
			// Column 99 copies column 23 under a new id and title, so the source lists a column
			// the server has no files for; the engine then sends 105 with 3.
			JsonObject extra = columns.getAsJsonObject("23").deepCopy();
			extra.addProperty("columnId", 99);
			extra.addProperty("title", "Culture");
			columns.add("99", extra);
		}), StubNews.NEWS);

		app.initNetwork();
		recorder.await(105, 3);
	}

	@Test
	public void aSourceWithoutAPhotoColumnAndAnArticlePlacedPastTheEndSync() throws Exception {
		// Removing column 11 drops Photo from the titles. Placing 1003 at position 9, past the six
		// articles, moves it to the end instead of failing.
		StubNews.start(overlay("source.json", json -> json.getAsJsonObject("columns").remove("11")),
				overlay("columns/10_column.json", json -> json.getAsJsonObject("1003").addProperty("position", 9)), StubNews.NEWS);
		ServerEngine engine = sync();

		assertArrayEquals(new String[] { "Top News", "Video", "China", "Business", "World", "Sports" }, titles(engine));
		assertEquals("[topnews_1001, topnews_1002, topnews_1006, topnews_1004, topnews_1005, topnews_1003]",
				engine.getColumnArticles(engine.getRootColumnId()).toString());
	}

	@Test
	public void anImageThatFailedToLoadLoadsWhenAskedAgain() throws Exception {
		ServerEngine engine = sync();
		ArticleSummary article = engine.getArticleByKey("topnews_1001");
		// With the server stopped the first fetch fails. After the pool ends and the server
		// returns, asking again still fetches the picture, so a failed fetch does not block later
		// ones.
		StubNews.stop();
		engine.getArticleThumbnail(article);
		// The pool's threads, the failed fetch among them, end.
		ThreadPoolUtil.terminate();

		StubNews.start(StubNews.NEWS);
		engine.getArticleThumbnail(article);
		StubNews.await(() -> engine.getArticleImageByKey(engine.getArticleThumbnailKey(article)) != null);
	}

	@Test
	public void savingAnArticleNotYetCachedSavesNothing() {
		ServerEngine engine = sync();
		engine.clearCachedData();
		engine.switchArticleSave("topnews", 1001);
		// After the cache is cleared, the save switch still answers with 104, yet the article
		// stays unsaved.
		recorder.await(104, 1001);
		assertFalse(engine.isArticleSaved(engine.getArticleByKey("topnews_1001")));
	}

	@Test
	public void aStartWithoutNetworkServesTheCache() {
		ServerEngine engine = sync();
		String[] titles = titles(engine);
		app.uninitNetwork();
		// Clearing the recorded messages makes the next await wait for a new 102 rather than find
		// the earlier one.
		recorder.messages.clear();

		StubNews.setNetwork(app, false);
		app.initNetwork();
		recorder.await(102, -1);
		assertArrayEquals(titles, titles(engine));
		// Offline, the cached columns and the root column's six articles are served unchanged.
		assertEquals(6, engine.getColumnArticleCount(engine.getRootColumnId()));
	}

	@Test
	public void aFirstStartWithoutNetworkIsAStartError() {
		StubNews.setNetwork(app, false);
		app.initNetwork();
		// On a fresh application nothing is cached, so starting offline yields 105 with 1 and
		// never a 102.
		recorder.await(105, 1);
		assertTrue(recorder.find(102, -1) == null);
	}
}
