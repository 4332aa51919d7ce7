/*
 * Tests XmlUtils against catalogue XML held in memory and the saved likes in configdata.xml under
 * Constants.ALMORNI_LOCAL_DIR. Each test starts with that file and its folder removed. Likes
 * therefore come only from what the test saves with persistLikedDatas or writes directly.
 * readDatas then merges those likes into each entry as a liked value of 1 or 0.
 */
package com.cyvito.faid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvito.faid.Constants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class XmlUtilsTest {

	private static final File CONFIG = new File(Constants.ALMORNI_LOCAL_DIR, "configdata.xml");

	@Before
	public void removeSavedLikes() {
		// The file goes first because File.delete removes only empty directories. Both calls
		// ignore failure, which covers a run where nothing was saved yet.
		CONFIG.delete();
		new File(Constants.ALMORNI_LOCAL_DIR).delete();
	}

	private static String entry(String id, String description) {
		return "<data><id>" + id + "</id><title>Title " + id + "</title><likes>" + id + "0</likes><description>"
				+ description + "</description><file>f" + id + ".mp3</file><url>http://x/" + id + "</url></data>";
	}

	private static List<HashMap<String, String>> read(String xml, boolean onlyFavorised) throws Exception {
		return XmlUtils.readDatas(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), onlyFavorised);
	}

	private static final String CATALOGUE = "<datas>" + entry("1", "D1") + entry("2", "D2") + entry("3", "D3") + "</datas>";

	private static HashMap<String, String> liked(String id, String liked) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("liked", liked);
		return map;
	}

	/**
	 * All ids are saved in one call, each with liked 1.
	 */
	private static void save(String... likedIds) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (String id : likedIds) {
			list.add(liked(id, "1"));
		}
		XmlUtils.persistLikedDatas(list);
	}

	private static List<String> idsWithLiked(List<HashMap<String, String>> datas) {
		List<String> ids = new ArrayList<String>();
		for (HashMap<String, String> data : datas) {
			ids.add(data.get("id") + ":" + data.get("liked"));
		}
		return ids;
	}

	@Test
	public void readsEveryEntryMarkedFromSavedLikes() throws Exception {
		save("2");
		List<HashMap<String, String>> datas = read(CATALOGUE, false);
		// Only entry 2 matches the saved like, and the order follows the catalogue.
		assertEquals(Arrays.asList("1:0", "2:1", "3:0"), idsWithLiked(datas));
		HashMap<String, String> first = datas.get(0);
		assertEquals("Title 1", first.get("title"));
		assertEquals("10", first.get("likes"));
		assertEquals("D1", first.get("description"));
		assertEquals("f1.mp3", first.get("file"));
		assertEquals("http://x/1", first.get("url"));
	}

	@Test
	public void listsOnlyFavourites() throws Exception {
		save("1", "3");
		assertEquals(Arrays.asList("1:1", "3:1"), idsWithLiked(read(CATALOGUE, true)));
	}

	@Test
	public void savesLikedEntriesAndCreatesFolder() throws Exception {
		// Entry 2 is passed with liked 0, so initLikedData must leave it out.
		XmlUtils.persistLikedDatas(Arrays.asList(liked("1", "1"), liked("2", "0"), liked("3", "1")));
		assertTrue(CONFIG.isFile());
		assertEquals(Arrays.asList("1", "3"), XmlUtils.initLikedData());
	}

	@Test
	public void readsOnlyIdsSavedWithLikedOne() throws Exception {
		CONFIG.getParentFile().mkdirs();
		// The root element differs from the catalogue's. Entry 4 is still read, and entry 5, with
		// liked 0, is dropped.
		Files.write(CONFIG.toPath(), ("<Lixus><data><id>4</id><liked>1</liked></data>"
				+ "<data><id>5</id><liked>0</liked></data></Lixus>").getBytes(StandardCharsets.UTF_8));
		assertEquals(Arrays.asList("4"), XmlUtils.initLikedData());
	}

	@Test
	public void nothingIsLikedWithoutSavedFile() throws Exception {
		assertTrue(XmlUtils.initLikedData().isEmpty());
		assertEquals(Arrays.asList("1:0", "2:0", "3:0"), idsWithLiked(read(CATALOGUE, false)));
		assertTrue(read(CATALOGUE, true).isEmpty());
	}

	@Test
	public void savingReplacesEarlierLikes() throws Exception {
		save("1", "2");
		save("3");
		// Only the second save's id remains, so each save overwrites the file rather than adding
		// to it.
		assertEquals(Arrays.asList("3"), XmlUtils.initLikedData());
	}

	@Test
	public void externalEntityReadsAsEmpty() throws Exception {
		File secret = File.createTempFile("secret", ".txt");
		secret.deleteOnExit();
		Files.write(secret.toPath(), "SECRET".getBytes(StandardCharsets.UTF_8));
		// The entity refers to a temporary file. The assertion expects its contents to contribute
		// no text, leaving the description as just D.
		String xml = "<!DOCTYPE datas [<!ENTITY ext SYSTEM \"" + secret.toURI() + "\">]><datas>"
				+ entry("1", "D&ext;") + "</datas>";
		assertEquals("D", read(xml, false).get(0).get("description"));
	}
}
