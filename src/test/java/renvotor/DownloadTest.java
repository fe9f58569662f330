package renvotor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.TeeOutputStream;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import renvotor.bilder.MenuBild;
import renvotor.interfaces.RenvotorResultArchivDaisyXML;
import renvotor.interfaces.RenvotorResultDownloadXML;
import renvotor.interfaces.RenvotorTransferDateiXML;
import renvotor.interfaces.RenvotorWerkXML;
import renvotor.tools.BMenues;
import renvotor.tools.SuchContext;

/** Download-Jobs: Titel und Zeitschrift herunterladen, Fortschritt, Rueckgabe, Ordner, Daisy-Player, F5, -upd. */
class DownloadTest {

	/**
	 * Static, so the static helpers and every test share the current program.
	 */
	static TestProgramm p;

	/** Erster Start, Anmeldung als Leserin 4711 ueber das Login-Fenster. */
	static void anmelden() throws Throwable {
		p = TestProgramm.neu();
		p.anmelden();
	}

	/** Waehlt in der Tabelle der Maske die Zeile mit einer Spalte pText, wie ein Klick. */
	static void waehle(String pTabelle, String pText) throws Exception {
		Table lT = (Table) p.feld(pTabelle);
		// Takes the first row, in row order, with any column equal to pText.
		for (int i = 0; i < lT.getItemCount(); i++)
			for (int j = 0; j < lT.getColumnCount(); j++)
				if (lT.getItem(i).getText(j).equals(pText)) {
					TestProgramm.waehle(lT, i);
					return;
				}
		fail(pText + " fehlt in " + pTabelle);
	}

	static void warteAufStatus(String pAnfang) throws Exception {
		// Polls every 10 ms up to 2000 times, about 20 s. The status is null before the download
		// reports anything.
		for (int i = 0; p.getDownloadStatusText() == null || !p.getDownloadStatusText().startsWith(pAnfang); i++) {
			assertTrue(i < 2000, p.getDownloadStatusText());
			Thread.sleep(10);
		}
	}

	/** Die Dateien des Ordners, sortiert, als Text. */
	static String dateien(String pOrdner) {
		// A missing folder gives null from list, and sorting then fails. A result looks like
		// "[kapitel_01.mp3, ncc.html]".
		String[] lN = new File(pOrdner).list();
		Arrays.sort(lN);
		return Arrays.toString(lN);
	}

	/** Waehlt die Zeile, drueckt den Knopf, bejaht die Frage nach pTitel und wartet auf das Ende des Downloads. */
	static void ladeHerunter(String pTabelle, String pZeile, int pMenuNr, String pTitel) throws Exception {
		waehle(pTabelle, pZeile);
		p.druecke(pMenuNr);
		assertTrue(p.fragen.get(p.fragen.size() - 1).contains(pTitel), p.fragen.toString());
		p.warteAufDownload();
	}

	/** Jeder Test mit einem frischen Ersatz-Server (seine Ausleihen und Rueckgaben gelten bis zu seinem Ende). */
	@BeforeEach
	void neuerServer() {
		TestProgramm.neuerServer();
	}

	/** Eine Ausleihe aus "meine Medien": der Server stellt die Dateien erst zusammen (202), der Download fragt nach. */
	@Test
	void buchAusMeinenMedienHerunterladen() throws Throwable {
		ByteArrayOutputStream lServerProtokoll = new ByteArrayOutputStream();
		// Server log lines go to standard output, so the copy lets the test check which files were
		// requested.
		System.setOut(new PrintStream(new TeeOutputStream(System.out, lServerProtokoll), true));
		anmelden();
		waehle("profilTable", "Download");
		waehle("ausleihTable", "10002");
		p.druecke(BMenues.mDownload);
		assertTrue(p.fragen.get(0).contains("Der Stechlin"), p.fragen.toString());
		assertTrue(p.letzteMeldung().startsWith("Der Download ist im Hintergrund gestartet"), p.letzteMeldung());
		// bis zur naechsten Frage beim Server (nach 5 s) laeuft der Download
		warteAufStatus("Die Ausleihe des Werkes wird abgewartet");
		p.druecke(BMenues.mDownloadInfo);
		assertEquals("Die Ausleihe des Werkes wird abgewartet\nFontane, Theodor - Der Stechlin", p.letzteMeldung());
		// A second download is refused while one is running.
		p.druecke(BMenues.mDownload);
		assertEquals("Diese Funktion ist derzeit nicht zulässig, Ein Download läuft", p.letzteMeldung());
		warteAufStatus("Datei 2 von 4");
		p.druecke(BMenues.mDownloadInfo);
		assertTrue(p.letzteMeldung().matches("Datei \\d von 4 wird heruntergeladen - \\d+% erledigt\nFontane, Theodor - Der Stechlin"), p.letzteMeldung());
		p.warteAufDownload();
		assertTrue(p.letzteMeldung().startsWith("Der Download ist abgeschlossen für Katalog-Nr: 10002"), p.letzteMeldung());
		assertTrue(p.letzteMeldung().endsWith("Aktualisieren Sie meine Medien mit F5"), p.letzteMeldung());
		// die Liste des Servers nennt auch die ncc.html; sie kommt aus dem Meta-Zip, geholt werden nur die MP3
		assertEquals("[kapitel_01.mp3, kapitel_02.mp3, kapitel_03.mp3, ncc.html]",
				dateien("download/daisy/10002_Fontane, Theodor, Der Stechlin"));
		assertTrue(lServerProtokoll.toString().contains("/kapitel_03.mp3/ -> 200"));
		assertFalse(lServerProtokoll.toString().contains("/ncc.html/"));
		p.druecke(BMenues.mDownloadInfo);
		assertEquals("Derzeit läuft kein Download", p.letzteMeldung());
	}

	/** Ein Treffer wird erst in Liste 36 bestellt und geladen; F5 zeigt ihn dann in meinen Medien. */
	@Test
	void trefferHerunterladenUndMitF5Aktualisieren() throws Throwable {
		anmelden();
		p.suche(BMenues.mSchnellFindenTitel, "Nebel");
		ladeHerunter("werkTable", "Nebel über dem Hafen", BMenues.mDownload, "Nebel über dem Hafen");
		// Umlauts lose their dots in the folder name: "über" becomes "uber", and "Hörmagazin"
		// becomes "Hormagazin".
		assertEquals("[kapitel_01.mp3, kapitel_02.mp3, ncc.html]", dateien("download/daisy/10007_Hansen, Greta, Nebel uber dem Hafen"));
		p.druecke(BMenues.mZurueck);
		// The refresh must stay on F5, since the completion message tells the user to press F5.
		assertEquals(SWT.F5, ((MenuItem) p.finde(BMenues.mAktualisieren)).getAccelerator());
		p.druecke(BMenues.mAktualisieren);
		waehle("profilTable", "Download");
		waehle("ausleihTable", "10007");
	}

	/** Punktschrift mit Download-Liste (Leser 4712): Treffer und Archiveintrag werden fuer den Download bestellt, der Server lehnt ihn ab. */
	@Test
	void punktschriftHerunterladen() throws Throwable {
		p = TestProgramm.neu();
		p.anmeldenMail("juergen.oneil@example.org", "Hören+55");
		p.druecke(BMenues.mWechselnZuBraille);
		p.suche(BMenues.mSchnellFindenTitel, "Faust");
		waehle("werkTable", "Faust");
		p.druecke(BMenues.mDownload);
		assertTrue(p.fragen.get(0).contains("Faust"), p.fragen.toString());
		String lAbgelehnt = "Nur Titel der Download-Liste (Daisy, Hörfilm, Zeitschrift) können heruntergeladen werden.";
		assertEquals(lAbgelehnt, p.letzteMeldung());
		p.druecke(BMenues.mErweiterteSuche);
		// Only the button labelled exactly "Archiv" stays selected.
		for (Button lB : (Button[]) p.feld("sucheInRadioButton"))
			lB.setSelection(lB.getText().equals("Archiv"));
		p.druecke(BMenues.mWeiter);
		p.druecke(BMenues.mZeigeTreffer);
		waehle("werkTable", "Kochen nach Jahreszeiten");
		p.druecke(BMenues.mDownload);
		assertTrue(p.fragen.get(1).contains("Kochen nach Jahreszeiten"), p.fragen.toString());
		assertEquals(lAbgelehnt, p.letzteMeldung());
	}

	/** Zwei Ausgaben in einer Sitzung: die zweite (wieder 202) laedt ihre eigenen Dateien; ohne Daisy alle Dateien. */
	@Test
	void zeitschriftenHerunterladen() throws Throwable {
		anmelden();
		p.druecke(BMenues.mWechselnZuZeitschrift);
		ladeHerunter("zeitschriftTable", "2024 / 3", BMenues.mDownloadZeitschrift, "Textbrief Gesundheit");
		assertEquals("[ausgabe_2024_3.txt]", dateien("download/zeitschrift/40003_Textbrief Gesundheit_2024_3"));
		ladeHerunter("zeitschriftTable", "2024 / 5", BMenues.mDownloadZeitschrift, "Hörmagazin Aktuell");
		assertTrue(p.letzteMeldung().startsWith("Der Download ist abgeschlossen für Katalog-Nr: 40001"), p.letzteMeldung());
		assertEquals("[kapitel_01.mp3, kapitel_02.mp3, ncc.html]", dateien("download/zeitschrift/40001_Hormagazin Aktuell_2024_5"));
	}

	@Test
	void zurueckgeben() throws Throwable {
		anmelden();
		waehle("profilTable", "Download");
		gibZurueck("download/daisy/10002_Fontane, Theodor, Der Stechlin", "ausleihTable", "10002", BMenues.mOnlineRueckgabe, "Der Stechlin");
		assertEquals(0, ((Table) p.feld("ausleihTable")).getItemCount());
		// Type 1 with search type 7 searches the Daisy archive, where the returned title must
		// appear.
		SuchContext lArchiv = new SuchContext(1, 7);
		assertTrue(((RenvotorResultArchivDaisyXML) Bst.restClient.sucheWerk(lArchiv)).getTrefferliste().stream()
				.anyMatch(a -> ((RenvotorWerkXML) a).getKatalogNr() == 10002));
		p.druecke(BMenues.mWechselnZuZeitschrift);
		gibZurueck("download/zeitschrift/40001_Hormagazin Aktuell_2024_5", "zeitschriftTable", "2024 / 5", BMenues.mZeitschriftZurueck,
				"Hörmagazin Aktuell");
		// After issue 2024 / 5 is returned, one issue row remains.
		assertEquals(1, ((Table) p.feld("zeitschriftTable")).getItemCount());
	}

	/** Ein heruntergeladenes Werk (sein Ordner) wird zurueckgegeben: Frage, Meldung, der Ordner ist weg. */
	static void gibZurueck(String pOrdner, String pTabelle, String pZeile, int pMenuNr, String pTitel) throws Exception {
		File lOrdner = new File(pOrdner);
		// The folder is created first, so its removal by the return can be checked.
		lOrdner.mkdirs();
		waehle(pTabelle, pZeile);
		p.druecke(pMenuNr);
		assertTrue(p.fragen.get(p.fragen.size() - 1).contains(pTitel), p.fragen.toString());
		assertEquals("Rückgabe war erfolgreich", p.letzteMeldung());
		assertFalse(lOrdner.exists());
	}

	/** Der Dateimanager und der Windows-Player sind andere Programme: der Weg bis zu ihrem Aufruf. */
	@Test
	void ordnerOeffnenUndDaisyPlayer() throws Throwable {
		anmelden();
		waehle("profilTable", "Download");
		waehle("ausleihTable", "10002");
		// The player entry is not offered for this row, so the player is later started through
		// daisyPlayBuchFkt directly.
		assertNull(p.finde(BMenues.mDaisyPlayBuch));
		p.druecke(BMenues.mOnlineExplorerStarten);
		assertEquals("Dieses Werk ist nicht auf Ihren Rechner heruntergeladen.\nFontane, Theodor - Der Stechlin", p.letzteMeldung());
		File lBuch = new File("download/daisy/10002_Fontane, Theodor, Der Stechlin");
		lBuch.mkdirs();
		p.druecke(BMenues.mOnlineExplorerStarten);
		// The parent folder is opened, not the work folder.
		assertEquals("[download/daisy]", p.geoeffnet.toString());
		// With ncc.html present the player start is attempted. The test expects it to fail.
		new File(lBuch, "ncc.html").createNewFile();
		((MenuBild) p.maske()).daisyPlayBuchFkt();
		assertEquals("Der Daisy-Player kann nicht gestartet werden", p.letzteMeldung());
	}

	/** Ein Meta-Zip mit "../boese.txt": der Download bricht ab, ausserhalb des Werkordners entsteht nichts. */
	@Test
	void zipEintragAusserhalbDesOrdnersAbgelehnt() throws Throwable {
		anmelden();
		ByteArrayOutputStream lZip = new ByteArrayOutputStream();
		try (ZipOutputStream lZ = new ZipOutputStream(lZip)) {
			lZ.putNextEntry(new ZipEntry("../boese.txt"));
			lZ.write('x');
		}
		// Port 0 picks a free port. The server listens only on 127.0.0.1.
		HttpServer lBoese = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		lBoese.createContext("/", e -> {
			e.sendResponseHeaders(200, lZip.size());
			e.getResponseBody().write(lZip.toByteArray());
			e.close();
		});
		lBoese.start();
		RenvotorResultDownloadXML lErgebnis = new RenvotorResultDownloadXML(17, 1);
		lErgebnis.setUrlPFX("http://127.0.0.1:" + lBoese.getAddress().getPort() + "/renvotor/cGetDaisyRange/");
		lErgebnis.setMetaZipName("meta_10002.zip");
		// No transfer files, so only the meta zip is fetched.
		lErgebnis.setTransferDateien(new RenvotorTransferDateiXML[0]);
		p.setDownloadResult(lErgebnis);
		((MenuBild) p.maske()).downloadEinzelnBG(1, 0, 36, 10002, 1, Bst.getDaisyDir(), "_Fontane");
		p.warteAufDownload();
		lBoese.stop(0);
		assertEquals("Der download ist fehlerhaft beendet", p.letzteMeldung());
		// This is where the entry would land if "../" were followed from the work folder.
		assertFalse(new File("download/daisy/boese.txt").exists());
	}

	/** Ein Fehler, bevor der Download-Client angelegt ist (Ergebnis ohne URL): der Download endet fehlerhaft, das Programm laeuft weiter. */
	@Test
	void fehlerVorDemDownloadClient() throws Throwable {
		anmelden();
		// The result has no URL prefix.
		p.setDownloadResult(new RenvotorResultDownloadXML(17, 1));
		((MenuBild) p.maske()).downloadEinzelnBG(1, 0, 36, 10002, 1, Bst.getDaisyDir(), "_Fontane");
		p.warteAufDownload();
		assertEquals("Der download ist fehlerhaft beendet", p.letzteMeldung());
		assertFalse(p.istDownloadBGAktiv());
	}

	/** Das gebaute Programm mit -upd in einem eigenen Arbeitsordner: Exit-Code 1 nach dem Update, 0 bei gleicher Version. */
	@Test
	void programmUpdate() throws Throwable {
		TestProgramm.neu();
		TestProgramm.beende();
		File lOrdner = new File("upd");
		// The working folder is rebuilt for each run, with the catalogues copied in.
		FileUtils.deleteQuietly(lOrdner);
		FileUtils.copyDirectory(new File("kataloge"), new File(lOrdner, "kataloge"));
		File lNeu = new File(lOrdner, "lib/Renvotor_aktuell.jar");
		File lUpdate = new File(lOrdner, "update.jar");
		FileUtils.writeStringToFile(lUpdate, "neue Version", "UTF-8");
		TestProgramm.server.setUpdateDatei(lUpdate.getAbsolutePath());
		// A different version makes -upd fetch the update into lib/Renvotor_aktuell.jar and exit
		// with 1.
		TestProgramm.server.setProgrammVersion("V99");
		assertEquals(1, starteUpd(lOrdner));
		assertEquals("neue Version", FileUtils.readFileToString(lNeu, "UTF-8"));
		lNeu.delete();
		TestProgramm.server.setProgrammVersion(Bst.appliVersion);
		// The same version exits with 0 and writes no jar.
		assertEquals(0, starteUpd(lOrdner));
		assertFalse(lNeu.exists());
	}

	/** java -jar renvotor.jar -upd; die Meldung nach dem Update (ein Dialog) bestaetigt Enter. */
	static int starteUpd(File pOrdner) throws Exception {
		new File(pOrdner, "lib").mkdirs();
		// Uses the java of the running JVM and the built jar from renvotor.dir, working in
		// pOrdner.
		Process lProzess = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
				new File(System.getProperty("renvotor.dir"), "renvotor.jar").getAbsolutePath(), "-upd").directory(pOrdner).inheritIO().start();
		Robot lTasten = new Robot();
		// Checks every 500 ms. After 120 rounds, about 60 s, the process is killed and the test
		// fails.
		for (int i = 0; !lProzess.waitFor(500, TimeUnit.MILLISECONDS); i++) {
			if (i == 120) {
				lProzess.destroyForcibly();
				fail("-upd endet nicht");
			}
			// Robot presses keys system-wide, so this needs a display and focus on the dialog.
			lTasten.keyPress(KeyEvent.VK_ENTER);
			lTasten.keyRelease(KeyEvent.VK_ENTER);
		}
		return lProzess.exitValue();
	}
}
