/*
 * Turns an XML stream of data records into string maps and flags each record as liked when its id
 * is stored as liked in configdata.xml under the local directory. readDatas parses the input and
 * calls initLikedData to read that file, optionally keeping only liked records. persistLikedDatas
 * writes the liked ids from such a list back to the same file, replacing its content. The methods
 * share only that path and its layout of data elements with id and liked children.
 */
package com.cyvito.faid.utils;

import com.cyvito.faid.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtils {

	// Resolves every external entity to empty content so parsed documents cannot pull in outside resources
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	/**
	 * Flattens each data element into a map keyed id, title, likes, description, file, url and
	 * liked. Each record must hold all six tags, each with a text node as its first child, or
	 * parsing stops with an exception. When onlyFavorised is true, only records whose id is liked
	 * are kept.
	 */
	public static List<HashMap<String, String>> readDatas(InputStream xmlInputStream, boolean onlyFavorised)
			throws ParserConfigurationException, SAXException,
			IOException {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		docBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		Document doc = docBuilder.parse(xmlInputStream);
		List<HashMap<String, String>> hiwarDataCollection = new ArrayList<HashMap<String, String>>();
		// The liked ids are loaded once per call, before the loop, so each record costs a list
		// lookup rather than a file read.
		List<String> likedDatas = initLikedData();
		// Normalizing merges adjacent text nodes, so item(0) under each tag carries the whole text
		// value.
		doc.getDocumentElement().normalize();
		// getElementsByTagName searches at every depth, so data elements nested anywhere in the
		// document are collected.
		NodeList hiwarList = doc.getElementsByTagName("data");
		for (int i = 0; i < hiwarList.getLength(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			Node firstHiwarNode = hiwarList.item(i);
			if (firstHiwarNode.getNodeType() == Node.ELEMENT_NODE) {
				Element firstHiwarElement = (Element) firstHiwarNode;
				NodeList idList = firstHiwarElement
						.getElementsByTagName("id");
				// Tag lookups on the record also match descendants; item(0) takes the first match
				// in document order and ignores any later duplicates.
				Element firstIdElement = (Element) idList.item(0);
				NodeList textIdList = firstIdElement.getChildNodes();
				String id = textIdList.item(0).getNodeValue().trim(); 
				map.put("id", id);
				// liked is stored as the string "1" or "0", the same value persistLikedDatas tests
				// when choosing what to save.
				if(likedDatas.contains(id)){
					map.put("liked", "1");
				}else{
					map.put("liked", "0");
				}
				NodeList titleList = firstHiwarElement.getElementsByTagName("title");
				Element firstTitleElement = (Element) titleList.item(0);
				NodeList textTitleList = firstTitleElement.getChildNodes();
				map.put("title", textTitleList.item(0).getNodeValue().trim());
				NodeList likesList = firstHiwarElement.getElementsByTagName("likes");
				Element firstLikesElement = (Element) likesList.item(0);
				NodeList textLikesList = firstLikesElement.getChildNodes();
				map.put("likes", textLikesList.item(0).getNodeValue()
						.trim());
				NodeList descriptionList = firstHiwarElement
						.getElementsByTagName("description");
				Element firstDescriptionElement = (Element) descriptionList.item(0);
				NodeList textDescriptionList = firstDescriptionElement.getChildNodes();
				map.put("description", textDescriptionList.item(0)
						.getNodeValue().trim());
				NodeList fileList = firstHiwarElement
						.getElementsByTagName("file");
				Element firstFileElement = (Element) fileList.item(0);
				NodeList textFileList = firstFileElement.getChildNodes();
				map.put("file", textFileList.item(0).getNodeValue()
						.trim());
				Element urlElement = (Element) firstHiwarElement
						.getElementsByTagName("url").item(0);
				NodeList textUrlList = urlElement.getChildNodes();
				map.put("url", textUrlList.item(0).getNodeValue()
						.trim());
				// The condition reduces to !onlyFavorised || liked: with onlyFavorised false every
				// record is kept; with true, a record with id "7" is kept only if "7" is in
				// likedDatas.
				if(!onlyFavorised || onlyFavorised
						 && likedDatas.contains(id)){
					hiwarDataCollection.add(map);
				}
			}
		}
		return hiwarDataCollection;
	}
	

	/**
	 * Collects ids whose liked child reads "1" in configdata.xml. A missing file yields an empty
	 * list, so every record then counts as not liked.
	 */
	public static List<String> initLikedData() throws ParserConfigurationException, SAXException,
	IOException {
		List<String> likedDatas = new ArrayList<String>();
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		docBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		File configFile = new File(Constants.ALMORNI_LOCAL_DIR +  File.separator + "configdata.xml");
		if (configFile.exists()) {
			InputStream xmlInputStream = new FileInputStream(configFile);
			Document doc;
			// The finally block closes the stream even when parsing throws; the exception still
			// reaches the caller.
			try {
				doc = docBuilder.parse(xmlInputStream);
			} finally {
				xmlInputStream.close();
			}
			doc.getDocumentElement().normalize();
			NodeList hiwarList = doc.getElementsByTagName("data");
			for (int i = 0; i < hiwarList.getLength(); i++) {
				Node firstHiwarNode = hiwarList.item(i);
				if (firstHiwarNode.getNodeType() == Node.ELEMENT_NODE) {
					Element firstHiwarElement = (Element) firstHiwarNode;
					NodeList idList = firstHiwarElement
							.getElementsByTagName("id");
					Element firstIdElement = (Element) idList.item(0);
					NodeList textIdList = firstIdElement.getChildNodes();
					String id = textIdList.item(0).getNodeValue().trim(); 
					NodeList likedList = firstHiwarElement.getElementsByTagName("liked");
					Element firstLikedElement = (Element) likedList.item(0);
					NodeList textLikedList = firstLikedElement.getChildNodes();
					String liked = textLikedList.item(0).getNodeValue().trim();
					// Only the trimmed text "1" marks an id as liked; "0" or any other text leaves
					// it out.
					if("1".equalsIgnoreCase(liked)){
						likedDatas.add(id);
					}
				}
			}
		}
		return likedDatas;
	}

	/**
	 * Rebuilds the file from scratch: only maps whose liked value is "1" become data elements
	 * under a Lixus root. Ids liked earlier but absent from the given list are therefore dropped.
	 * Errors are printed and not rethrown, so callers cannot tell whether saving succeeded.
	 */
	public static void persistLikedDatas(List<HashMap<String, String>> hiwarDataCollection) {
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			// root elements
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("Lixus");
			doc.appendChild(rootElement);
			for(HashMap<String, String> data  : hiwarDataCollection){
				if("1".equalsIgnoreCase(data.get("liked"))){
					Element dataElt = doc.createElement("data");
					Element idElt = doc.createElement("id");
					idElt.appendChild(doc.createTextNode(data.get("id")));
					dataElt.appendChild(idElt);
					Element likedElt = doc.createElement("liked");
					likedElt.appendChild(doc.createTextNode("1"));
					dataElt.appendChild(likedElt);
					rootElement.appendChild(dataElt);
				}
			}
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			File directoryToStore = new File(Constants.ALMORNI_LOCAL_DIR);
			// mkdirs also creates missing parent directories, which must exist before the file can
			// be created in them.
			if (!directoryToStore.exists()) {
				directoryToStore.mkdirs();
			}
			File file = new File(Constants.ALMORNI_LOCAL_DIR +  File.separator + "configdata.xml");
			if (!file.exists()) {
				file.createNewFile();
			}
			StreamResult result = new StreamResult(file);
			// A transformer built without a stylesheet copies the DOM unchanged, overwriting
			// whatever the file held before.
			transformer.transform(source, result);
			System.out.println("File saved!");

		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (TransformerException tfe) {
			tfe.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
