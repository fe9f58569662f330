// Ersatz-Server der Bibliothek (stubs/): kleine, funktionierende Nachbildung des Bibliotheksservers,
// geschrieben aus den Aufrufen des Programms (RenvotorRestClient, RenvotorDownloadClient).
// Diese Datei: die Dateien eines Downloads, als Platzhalter erzeugt: stilles MP3 (MPEG-1 Layer III,
// das JLayer abspielt), das Meta-Zip mit der ncc.html und der Text einer Zeitschriften-Ausgabe.
package bibliotheksserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Medien {

	/** Ein Rahmen: 32 kbit/s, 44,1 kHz, mono, ohne Pruefsumme = 104 Bytes, 1152 Samples (26 ms). */
	private static final int rahmenLaenge = 104;

	/** pSekunden Stille: Rahmen aus Kopf und Nullen (keine Hauptdaten, alle Spektralwerte 0). */
	public static byte[] stille(int pSekunden) {
		int lAnz = pSekunden * 44100 / 1152 + 1;
		byte[] lMP3 = new byte[lAnz * rahmenLaenge];
		for (int i = 0; i < lAnz; i++) {
			lMP3[i * rahmenLaenge] = (byte) 0xFF;
			lMP3[i * rahmenLaenge + 1] = (byte) 0xFB;
			lMP3[i * rahmenLaenge + 2] = (byte) 0x10;
			lMP3[i * rahmenLaenge + 3] = (byte) 0xC4;
		}
		return lMP3;
	}

	/**
	 * Dateinamen eines Downloads: alle Dateien des Daisy-Werkes (die ncc.html, die auch im Meta-Zip liegt, und die
	 * MP3-Kapitel; das Programm holt davon nur die MP3), bei Zeitschriften ohne Daisy (zeitschriftTypNr != 1) eine Textdatei.
	 */
	public static List<String> dateien(Bestand.Werk pW) {
		List<String> lListe = new ArrayList<>();
		if (pW.typ == 4 && !"1".equals(pW.werte.get("zeitschriftTypNr"))) {
			lListe.add("ausgabe_" + pW.werte.get("ausgabeJahr") + "_" + pW.werte.get("ausgabeNr") + ".txt");
			return lListe;
		}
		lListe.add("ncc.html");
		int lAnz = Integer.parseInt(pW.werte.getOrDefault("dateien", "2"));
		for (int i = 1; i <= lAnz; i++)
			lListe.add(String.format("kapitel_%02d.mp3", i));
		return lListe;
	}

	public static String metaZipName(Bestand.Werk pW) {
		return "meta_" + pW.katalogNr + ".zip";
	}

	/** Inhalt einer Datei des Downloads (Meta-Zip oder Eintrag aus dateien), sonst null. */
	public static byte[] datei(Bestand.Werk pW, String pName) throws Exception {
		if (pName.equals(metaZipName(pW)))
			return metaZip(pW);
		if (!dateien(pW).contains(pName))
			return null;
		if (pName.endsWith(".mp3"))
			return stille(1);
		if (pName.equals("ncc.html"))
			return ncc(pW).getBytes(StandardCharsets.UTF_8);
		return (pW.werte.get("titel") + " " + pW.werte.get("ausgabeNr") + "/" + pW.werte.get("ausgabeJahr") + "\n\n"
				+ pW.werte.getOrDefault("annotation", "") + "\n").getBytes(StandardCharsets.UTF_8);
	}

	/** Zip mit der ncc.html des Werkes. */
	private static byte[] metaZip(Bestand.Werk pW) throws Exception {
		ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
		try (ZipOutputStream lZip = new ZipOutputStream(lBytes)) {
			lZip.putNextEntry(new ZipEntry("ncc.html"));
			lZip.write(ncc(pW).getBytes(StandardCharsets.UTF_8));
			lZip.closeEntry();
		}
		return lBytes.toByteArray();
	}

	/** Die ncc.html (Daisy 2.02) des Werkes, die auf die MP3-Kapitel verweist. */
	private static String ncc(Bestand.Werk pW) {
		StringBuilder lNcc = new StringBuilder();
		lNcc.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head>\n")
				.append("<title>").append(pW.werte.get("titel")).append("</title>\n")
				.append("<meta name=\"dc:title\" content=\"").append(pW.werte.get("titel")).append("\" />\n")
				.append("<meta name=\"dc:creator\" content=\"").append(pW.namen.get(0)[0]).append("\" />\n")
				.append("<meta name=\"dc:identifier\" content=\"").append(pW.katalogNr).append("\" />\n")
				.append("<meta name=\"ncc:files\" content=\"").append(dateien(pW).size()).append("\" />\n")
				.append("</head>\n<body>\n<h1 class=\"title\">").append(pW.werte.get("titel")).append("</h1>\n");
		for (String lDatei : dateien(pW).subList(1, dateien(pW).size()))
			lNcc.append("<h1><a href=\"").append(lDatei).append("\">").append(lDatei).append("</a></h1>\n");
		return lNcc.append("</body>\n</html>\n").toString();
	}
}
