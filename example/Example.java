/*
 * Command-line demo that reads a catalogue XML file and marks each entry liked when its id is
 * among the remaining arguments. It saves those likes through XmlUtils, then prints every entry.
 * It also prints the entries from a second read of the same file with the favourites-only flag
 * set.
 */
import com.cyvito.faid.utils.XmlUtils;
import com.cyvito.model.InterviewQuestion;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Usage: Example CATALOGUE.xml [ID...]. Marks the given ids as liked, saves the likes, then
 * prints every entry of the catalogue and the favourites read back.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Every argument after the catalogue path is a liked id. With only the path given, the
		// sublist is empty and every entry gets liked 0.
		List<String> likedIds = Arrays.asList(args).subList(1, args.length);
		List<HashMap<String, String>> datas;
		try (InputStream in = new FileInputStream(args[0])) {
			datas = XmlUtils.readDatas(in, false);
		}
		for (HashMap<String, String> data : datas) {
			data.put("liked", likedIds.contains(data.get("id")) ? "1" : "0");
		}
		XmlUtils.persistLikedDatas(datas);

		System.out.println("Entries:");
		print(datas);
		System.out.println("Favourites:");
		// A new stream is opened because the first one was closed when its try block ended.
		try (InputStream in = new FileInputStream(args[0])) {
			print(XmlUtils.readDatas(in, true));
		}
	}

	private static void print(List<HashMap<String, String>> datas) {
		for (HashMap<String, String> data : datas) {
			// Integer.parseInt throws NumberFormatException when an entry's id is missing or not
			// numeric.
			InterviewQuestion question = new InterviewQuestion(Integer.parseInt(data.get("id")),
					data.get("title"), data.get("description"), "1".equals(data.get("liked")));
			System.out.println((question.isBookmarked() ? "[*] " : "[ ] ") + question.getId() + ". "
					+ question.getQuestion() + " - " + question.getDescription());
		}
	}
}
