/*
 * Checks that every message key the sources read is present in the German bundle. It scans all
 * .java files under the base directory with two regular expressions, collecting literal keys of
 * gS, gSText and gSAlt calls, and separately the keys passed to MessageFormat.format. It then adds
 * the window titles read by reflection. Keys built at runtime are not found by the scan.
 */
package renvotor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Jeder Schluessel, den das Programm ueber gS/gSText/gSAlt liest (woertlich in den Quellen, dazu die
 * Fenstertitel aus RenvotorContext.maskenTitel), steht im Bundle, so wie setSprachBundle es laedt.
 */
class BlibustringsTest {

	/**
	 * Matches only a string literal as the first argument. A call with a variable or concatenated
	 * key is not captured.
	 */
	private static final Pattern gSAufruf = Pattern.compile("\\bgS(?:Text|Alt)?\\(\\s*\"([^\"]*)\"");
	private static final Pattern formatAufruf = Pattern.compile("MessageFormat\\.format\\(\\s*cTx\\.gS\\(\\s*\"([^\"]*)\"");

	@Test
	void jederGeleseneSchluesselIstImBundle() throws Exception {
		ResourceBundle lRb = ResourceBundle.getBundle("properties/blibustrings", new Locale("de", "DE"));
		Set<String> lKeys = new TreeSet<>();
		Set<String> lFormate = new TreeSet<>();
		List<Path> lQuellen;
		// The system property renvotor.basedir must point at the project root, otherwise Path.of
		// fails.
		try (Stream<Path> lS = Files.walk(Path.of(System.getProperty("renvotor.basedir"), "src/main/java"))) {
			lQuellen = lS.filter(p -> p.toString().endsWith(".java")).toList();
		}
		for (Path lP : lQuellen) {
			String lText = Files.readString(lP);
			Matcher lM = gSAufruf.matcher(lText);
			while (lM.find())
				lKeys.add(lM.group(1));
			lM = formatAufruf.matcher(lText);
			while (lM.find())
				lFormate.add(lM.group(1));
		}
		Field lF = RenvotorContext.class.getDeclaredField("maskenTitel");
		lF.setAccessible(true);
		String[] lTitel = (String[]) lF.get(null);
		// Guards against an empty scan: without it, a wrong base directory would find no keys and
		// every check would pass.
		assertTrue(lKeys.size() > lTitel.length, "keine gS-Aufrufe gefunden");
		lKeys.addAll(Arrays.asList(lTitel));

		assertEquals(List.of(), lKeys.stream().filter(k -> !lRb.containsKey(k)).toList());
		// Menue- und Knopftexte tragen ihr & (BMenues.setNameAltKey)
		assertEquals(List.of(), lKeys.stream().filter(k -> k.matches("a[A-Z].*") && !lRb.getString(k).contains("&")).toList());
		// Texte fuer MessageFormat behalten ihre Platzhalter (kein einzelnes ' im Text)
		assertEquals(List.of(), lFormate.stream()
				.filter(k -> new MessageFormat(lRb.getString(k)).getFormatsByArgumentIndex().length == 0).toList());
	}
}
