// Build tool: pins every resource under the given res folders to its id in the committed R.java.
// Writes <out>/values/public.xml (+ ids for @+id names) and fails on a resource name that R.java lacks.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class ResPublic {
	/**
	 * Directory types in which each file is one resource named by its file name up to the first
	 * dot. Directories of any other type except values are skipped.
	 */
	static final Set<String> FILE_TYPES = Set.of("anim", "animator", "color", "drawable", "interpolator", "layout", "menu", "mipmap", "raw", "xml");

	/**
	 * args[0] is R.java, args[1] is the output folder, and every later argument is a res root. All
	 * definitions are gathered first into a map sorted by "type/name". Each is then looked up in
	 * R.java, and nothing is written unless every name is found.
	 */
	public static void main(String[] args) throws Exception {
		Map<String, String> ids = readR(Paths.get(args[0]));
		Path out = Paths.get(args[1]);
		Map<String, String> defined = new TreeMap<>();
		Set<String> newIds = new TreeSet<>();
		for (int i = 2; i < args.length; i++) {
			try (DirectoryStream<Path> dirs = Files.newDirectoryStream(Paths.get(args[i]))) {
				for (Path dir : dirs) {
					// The type is the folder name up to the first dash, so "drawable-hdpi" and
					// "drawable" give the same key. Qualified copies of one resource therefore
					// collapse into a single entry.
					String type = dir.getFileName().toString().split("-")[0];
					try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
						for (Path f : files) {
							String fn = f.getFileName().toString();
							if (type.equals("values")) {
								// A public.xml is skipped because readValues would turn its
								// <public> elements into "public/..." keys, which R.java never
								// holds.
								if (!fn.equals("public.xml")) readValues(f, defined);
							} else if (FILE_TYPES.contains(type)) {
								// Every file here needs a dot in its name, or substring(0, -1)
								// throws. For example, "bg.9.png" becomes the key "drawable/bg".
								defined.put(type + "/" + fn.substring(0, fn.indexOf('.')), fn);
								if (fn.endsWith(".xml")) {
									// Each XML file is scanned as raw text for @+id/name, so ids
									// declared inline in layouts and menus are also collected.
									Matcher m = Pattern.compile("@\\+id/(\\w+)").matcher(Files.readString(f));
									while (m.find()) newIds.add(m.group(1));
								}
							}
						}
					}
				}
			}
		}
		// putIfAbsent keeps an id that a values file already defined.
		for (String id : newIds) defined.putIfAbsent("id/" + id, id);
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		StringBuilder idx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		List<String> missing = new ArrayList<>();
		for (Map.Entry<String, String> e : defined.entrySet()) {
			String[] tn = e.getKey().split("/", 2);
			// R.java field names use underscores where resource names have dots. So style
			// "Theme.App" is looked up as "style/Theme_App", but public.xml still writes
			// "Theme.App".
			String id = ids.get(tn[0] + "/" + tn[1].replace('.', '_'));
			if (id == null) { missing.add(e.getKey()); continue; }
			pub.append("\t<public type=\"").append(tn[0]).append("\" name=\"").append(tn[1]).append("\" id=\"").append(id).append("\"/>\n");
			// Each id also gets an <item type="id"> in ids_public.xml, so it is declared as a
			// resource beside its public entry.
			if (tn[0].equals("id")) idx.append("\t<item type=\"id\" name=\"").append(tn[1]).append("\"/>\n");
		}
		// The check runs only after the loop, so the message lists every missing name, and the
		// exit happens before any output is written.
		if (!missing.isEmpty()) {
			System.err.println("Resources that R.java lacks: " + missing);
			System.exit(1);
		}
		Files.createDirectories(out.resolve("values"));
		Files.writeString(out.resolve("values/public.xml"), pub + "</resources>\n");
		Files.writeString(out.resolve("values/ids_public.xml"), idx + "</resources>\n");
	}

	/**
	 * Reads R.java line by line and remembers the last "static final class X" as the current type.
	 * Each following "int name = 0x..." is stored as "X/name" mapped to its hex text. Entries of
	 * the styleable class are left out.
	 */
	static Map<String, String> readR(Path r) throws IOException {
		Map<String, String> ids = new HashMap<>();
		String type = null;
		Pattern cls = Pattern.compile("static final class (\\w+)");
		Pattern val = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)");
		for (String line : Files.readAllLines(r)) {
			Matcher m = cls.matcher(line);
			if (m.find()) type = m.group(1);
			m = val.matcher(line);
			if (m.find() && !"styleable".equals(type)) ids.put(type + "/" + m.group(1), m.group(2));
		}
		return ids;
	}

	/**
	 * Walks only the root's direct children. Inside declare-styleable, each nested attr without a
	 * prefix becomes "attr/name", and its enum and flag children become "id/name". Any other
	 * element is keyed by its derived type and its name.
	 */
	static void readValues(Path f, Map<String, String> defined) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile()).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Element e = (Element) n;
			String tag = e.getTagName(), name = e.getAttribute("name");
			if (tag.equals("declare-styleable")) {
				NodeList attrs = e.getElementsByTagName("attr");
				for (int i = 0; i < attrs.getLength(); i++) {
					Element a = (Element) attrs.item(i);
					// A name such as "android:textColor" refers to an attr defined elsewhere, so
					// it is not counted here.
					if (!a.getAttribute("name").contains(":")) defined.put("attr/" + a.getAttribute("name"), f.toString());
					for (String en : new String[] { "enum", "flag" }) {
						NodeList vs = a.getElementsByTagName(en);
						for (int j = 0; j < vs.getLength(); j++) defined.put("id/" + ((Element) vs.item(j)).getAttribute("name"), f.toString());
					}
				}
				continue;
			}
			// <item type="dimen" name="x"> gives "dimen/x", <string-array name="y"> gives
			// "array/y", and <color name="z"> gives "color/z". Empty or prefixed names are skipped
			// on the next line.
			String type = tag.equals("item") ? e.getAttribute("type") : tag.endsWith("-array") ? "array" : tag;
			if (!name.isEmpty() && !name.contains(":")) defined.put(type + "/" + name, f.toString());
		}
	}
}
