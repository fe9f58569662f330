/*
 * Drives the search windows through TestProgramm. Each test starts a fresh program with neu,
 * presses buttons by menu number and reads widgets of the shown mask by field name through
 * reflection. It then checks table rows, the detail text, the last recorded message, or the REST
 * resource and form data that Bst.aktSC or Bst.letzterSC hold after the request. The helpers all
 * work through field p, so every test assigns it first.
 */
package renvotor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renvotor.TestProgramm.taste;
import static renvotor.TestProgramm.waehle;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.ws.rs.core.MultivaluedMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import renvotor.bilder.SuchBild;
import renvotor.bilder.TrefferBild;
import renvotor.tools.BMenues;

/**
 * Suchen durch die Fenster gegen den Ersatz-Server: Schnellsuche, Zimt, Neuerscheinungen, erweiterte
 * und letzte Suche, Blaettern, Umsortieren, Werkdetail, Zwischenablage, Hoerprobe; dann die Regeln
 * (Formularfelder der Kriterien und ihre Pruefungen, Reihennummer als Rueckfall der Schnellsuche).
 */
class SucheTest {

	/**
	 * Running program for the helpers; each test sets it before calling them.
	 */
	TestProgramm p;

	/**
	 * feld throws NoSuchFieldException when the shown mask has no werkTable.
	 */
	Table tabelle() throws Exception {
		return (Table) p.feld("werkTable");
	}

	/** Zeile pZeile, Spalte pSpalte der Treffertabelle. */
	String zelle(int pZeile, int pSpalte) throws Exception {
		return tabelle().getItem(pZeile).getText(pSpalte);
	}

	/** Radioknopf pText waehlen (die anderen ab), wie ein Klick in der Gruppe. */
	void radio(String pFeld, String pText) throws Exception {
		// Only the selection state of each button in the group changes; no Selection event is
		// sent.
		for (Button lB : (Button[]) p.feld(pFeld))
			lB.setSelection(lB.getText().equals(pText));
	}

	/** Erweiterte Suche bis zu den Kriterien (Suche in: pIn). */
	void erweiterteSuche(String pIn) throws Exception {
		// Opens the extended search, picks where to search and moves on to the criteria mask.
		p.druecke(BMenues.mErweiterteSuche);
		radio("sucheInRadioButton", pIn);
		p.druecke(BMenues.mWeiter);
	}

	String meldung(String pKey) {
		// Expected texts are looked up by key, so the assertions do not repeat the wording.
		return p.gS(pKey);
	}

	@Test
	void schnellsuche() throws Throwable {
		p = TestProgramm.neu();
		// An empty term gives the mKeinSuchfeld message.
		p.suche(BMenues.mSchnellFindenAlles, "");
		assertEquals(meldung("mKeinSuchfeld"), p.letzteMeldung());
		p.setze("suchbegriffNrText", "Fontane");
		((Text) p.feld("suchbegriffNrText")).notifyListeners(SWT.DefaultSelection, new Event());
		assertTrue(p.maske() instanceof TrefferBild);
		// The third segment of the resource is the sort key; umsortieren shows it changing to
		// titelAb.
		assertEquals("werkSuche/1/name/20/", Bst.aktSC.getLastResource1());
		assertEquals(3, tabelle().getItemCount());
		assertTrue(p.text("detailText").startsWith("Autor: Fontane, Theodor\nTitel: Der Stechlin"));
		p.druecke(BMenues.mZurueck);
		// The same term finds one work by title and none by name.
		p.suche(BMenues.mSchnellFindenTitel, "Effi");
		assertEquals(1, tabelle().getItemCount());
		p.druecke(BMenues.mZurueck);
		p.suche(BMenues.mSchnellFindenName, "Effi");
		assertEquals(meldung("sKeineTreffer"), p.letzteMeldung());
	}

	@Test
	void zimtSuche() throws Throwable {
		p = TestProgramm.neu();
		// The Zimt search is offered only after login.
		assertNull(p.finde(BMenues.mSchnellFindenZimt));
		p.anmelden();
		assertTrue(p.istAngemeldet(), p.meldungen.toString());
		p.suche(BMenues.mSchnellFindenZimt, "Raabe");
		assertEquals(1, tabelle().getItemCount());
		assertTrue(p.text("detailText").contains("Die Chronik der Sperlingsgasse"), p.text("detailText"));
		assertNull(p.finde(BMenues.mSortTreffer));
		assertNull(p.finde(BMenues.mAuswahlWerkBestellen));
		p.druecke(BMenues.mZurueck);
		// A number entered here is sent as the KatalogNummer form field.
		p.suche(BMenues.mSchnellFindenZimt, "10001");
		assertEquals("10001", Bst.aktSC.getFormData().getFirst("KatalogNummer"));
		assertTrue(p.text("detailText").contains("Effi Briest"));
	}

	@Test
	void neuerscheinungen() throws Throwable {
		p = TestProgramm.neu();
		p.druecke(BMenues.mSucheNeueWerke);
		// The first view lists categories, not works; choosing row 0 and pressing Zeige Treffer
		// loads its 5 works with an AusleihbarSeit form field.
		assertEquals(2, tabelle().getItemCount());
		assertTrue(String.join(" ", zelle(0, 0), zelle(0, 1), zelle(0, 2)).contains("Belletristik"));
		waehle(tabelle(), 0);
		p.druecke(BMenues.mZeigeTreffer);
		assertEquals(5, tabelle().getItemCount());
		assertNotNull(Bst.aktSC.getFormData().getFirst("AusleihbarSeit"));
		p.druecke(BMenues.mZurueck);
		// Going back shows the category overview again, search type 8 with 2 rows.
		assertEquals(8, Bst.aktSC.getSuchtyp());
		assertEquals(2, tabelle().getItemCount());
		// Server weg: die Meldung nennt den Verbindungsfehler
		p.druecke(BMenues.mZurueck);
		// The REST client still targets the stopped server's port, so the message carries the
		// connection error text.
		TestProgramm.neuerServer();
		p.druecke(BMenues.mSucheNeueWerke);
		assertTrue(p.letzteMeldung().contains("Connection refused"), p.letzteMeldung());
	}

	@Test
	void erweiterteSucheInKatalogListeUndArchiv() throws Throwable {
		p = TestProgramm.neu();
		p.anmelden();
		assertTrue(p.istAngemeldet(), p.meldungen.toString());
		p.druecke(BMenues.mErweiterteSuche);
		Button[] lIn = (Button[]) p.feld("sucheInRadioButton");
		// After login the search-in choices run from Katalog to Archiv; each choice then offers
		// its own sort list, checked by its first or last button.
		assertEquals("Katalog", lIn[0].getText());
		assertEquals("Archiv", lIn[lIn.length - 1].getText());
		p.druecke(BMenues.mWeiter);
		p.setze("suchNameText", "Fontane");
		p.druecke(BMenues.mZeigeTreffer);
		assertEquals(3, tabelle().getItemCount());
		p.druecke(BMenues.mSortTreffer);
		Button[] lSort = (Button[]) p.feld("sortRadioButton");
		assertEquals(Bst.SortFunktion.name.getBezeichnung(), lSort[0].getText());
		assertEquals(Bst.SortFunktion.genre.getBezeichnung(), lSort[lSort.length - 1].getText());

		p.druecke(BMenues.mZurueck);
		erweiterteSuche("Hörbücher per Post");
		p.druecke(BMenues.mZeigeTreffer);
		// The list search uses the getListOnline resource instead of werkSuche.
		assertEquals("getListOnline/1/1/Bestellung/20/", Bst.aktSC.getLastResource1());
		assertEquals(2, tabelle().getItemCount());
		p.druecke(BMenues.mSortTreffer);
		assertEquals(Bst.SortFunktion.Bestellung.getBezeichnung(), ((Button[]) p.feld("sortRadioButton"))[0].getText());

		p.druecke(BMenues.mZurueck);
		erweiterteSuche("Archiv");
		p.setze("suchTitelText", "Irrungen");
		p.druecke(BMenues.mZeigeTreffer);
		assertEquals(1, tabelle().getItemCount());
		assertTrue(p.text("detailText").contains("Irrungen, Wirrungen"));
		p.druecke(BMenues.mSortTreffer);
		lSort = (Button[]) p.feld("sortRadioButton");
		assertEquals(Bst.SortFunktion.EndDatumAb.getBezeichnung(), lSort[lSort.length - 1].getText());
	}

	@Test
	void letzteSucheWiederholen() throws Throwable {
		p = TestProgramm.neu();
		// Not offered before any extended search has run.
		assertNull(p.finde(BMenues.mErweiterteSucheZuletzt));
		erweiterteSuche("Katalog");
		p.setze("suchInhaltText", "Hafen", "suchSprecherText", "Wolf");
		p.druecke(BMenues.mZeigeTreffer);
		assertEquals(1, tabelle().getItemCount());
		// Reopens the criteria mask with the earlier values filled in, so the same search can be
		// sent again.
		p.druecke(BMenues.mErweiterteSucheZuletzt);
		assertTrue(p.maske() instanceof SuchBild);
		assertEquals("Wolf", p.text("suchSprecherText"));
		assertEquals("Hafen", p.text("suchInhaltText"));
		p.druecke(BMenues.mZeigeTreffer);
		assertEquals("Tod am Kai", zelle(0, 1));
	}

	@Test
	void blaettern() throws Throwable {
		p = TestProgramm.neu();
		// With 4 hits per page, "e" gives 3 pages; 3 rows on the last page means 4 + 4 + 3 = 11
		// works.
		p.setAnzTrefferJeSeite(4);
		p.suche(BMenues.mSchnellFindenAlles, "e");
		assertEquals(3, Bst.aktSC.result.getAnzSeiten());
		String lErste = zelle(0, 1);
		// On page 1, First and Prior only report why nothing changed.
		p.druecke(BMenues.mFirstSeite);
		assertEquals("Die erste Seite wird angezeigt", p.letzteMeldung());
		p.druecke(BMenues.mPriorSeite);
		assertEquals("Keine vorherige Seite", p.letzteMeldung());
		p.druecke(BMenues.mNextSeite);
		assertEquals(2, Bst.aktSC.result.getAktSeiteNr());
		String lZweite = zelle(0, 1);
		assertFalse(lZweite.equals(lErste));
		// Ctrl+End in the table loads the last page, so the table now holds its 3 rows.
		taste(tabelle(), SWT.END, SWT.CTRL);
		assertEquals(3, tabelle().getItemCount());
		p.druecke(BMenues.mNextSeite);
		assertEquals("Keine weitere Seite", p.letzteMeldung());
		p.druecke(BMenues.mLastSeite);
		assertEquals("Die letzte Seite wird angezeigt", p.letzteMeldung());
		// Page Up goes back to page 2, Ctrl+Home to page 1, Page Down forward to page 2 again.
		taste(tabelle(), SWT.PAGE_UP, 0);
		assertEquals(lZweite, zelle(0, 1));
		taste(tabelle(), SWT.HOME, SWT.CTRL);
		assertEquals(lErste, zelle(0, 1));
		taste(tabelle(), SWT.PAGE_DOWN, 0);
		assertEquals(lZweite, zelle(0, 1));
	}

	@Test
	void umsortieren() throws Throwable {
		p = TestProgramm.neu();
		p.suche(BMenues.mSchnellFindenAlles, "Fontane");
		assertEquals("Der Stechlin", zelle(0, 1));
		p.druecke(BMenues.mSortTreffer);
		// Descending title order turns the 3 Fontane hits around.
		radio("sortRadioButton", Bst.SortFunktion.titelAb.getBezeichnung());
		p.druecke(BMenues.mZeigeTreffer);
		assertEquals("werkSuche/1/titelAb/20/", Bst.aktSC.getLastResource1());
		assertEquals("Irrungen, Wirrungen", zelle(0, 1));
		assertEquals("Der Stechlin", zelle(2, 1));
	}

	@Test
	void werkDetailMitReihe() throws Throwable {
		p = TestProgramm.neu();
		p.suche(BMenues.mSchnellFindenAlles, "Hansen");
		waehle(tabelle(), 1);
		String lDetail = p.text("detailText");
		assertTrue(lDetail.contains("Titel: Nebel über dem Hafen\n"), lDetail);
		assertTrue(lDetail.contains("Sprecher: Wolf, Martin"), lDetail);
		// Row 1 is part 2 of series 501; the detail lists the series with each part's catalogue
		// number.
		assertTrue(lDetail.contains("Teil 2 der Familie \"Die Hafenkrimis\" mit Nummer 501\n1: Tod am Kai (10006)"), lDetail);
	}

	@Test
	void zwischenablage() throws Throwable {
		p = TestProgramm.neu();
		p.suche(BMenues.mSchnellFindenAlles, "Fontane");
		tabelle().deselectAll();
		// Ctrl+C with no selection only gives a message.
		taste(tabelle(), 'c', SWT.CTRL);
		assertEquals("Es ist nichts ausgewählt!", p.letzteMeldung());
		// Rows 0 and 2 are copied as two lines with tab-separated cells.
		tabelle().setSelection(new int[] { 0, 2 });
		taste(tabelle(), 'c', SWT.CTRL);
		Clipboard lC = new Clipboard(p.display);
		String[] lZeilen = ((String) lC.getContents(TextTransfer.getInstance())).split("\n");
		lC.dispose();
		assertEquals(2, lZeilen.length);
		assertTrue(lZeilen[0].startsWith("Fontane, Theodor\tDer Stechlin\t"), lZeilen[0]);
		// The -1 limit keeps trailing empty cells, so each column counts once.
		assertEquals(tabelle().getColumnCount(), lZeilen[1].split("\t", -1).length);
	}

	@Test
	void hoerprobe() throws Throwable {
		p = TestProgramm.neu();
		p.suche(BMenues.mSchnellFindenAlles, "Fontane");
		p.druecke(BMenues.mHoerprobe);
		// TestProgramm.feld(p, …) reads the player field of the program, not of the mask; waits
		// until playback has started.
		warte(() -> TestProgramm.feld(p, "playMP3Probe") != null);
		// A second start while a sample is playing is refused.
		p.druecke(BMenues.mHoerprobe);
		assertEquals("Bitte beenden Sie zunächst die laufende Hörprobe.", p.letzteMeldung());
		p.druecke(BMenues.mHoerprobeStop);
		assertEquals("Die Hörprobe wurde beendet.", p.letzteMeldung());
		// Waits until the player has stopped before testing the no-selection case.
		warte(() -> !p.istProbeAktiv());
		tabelle().deselectAll();
		p.druecke(BMenues.mHoerprobe);
		assertEquals("Kein Werk ausgewählt.", p.letzteMeldung());

		p.druecke(BMenues.mZurueck);
		p.druecke(BMenues.mWechselnZuFilm);
		p.suche(BMenues.mSchnellFindenAlles, "Metropolis");
		p.druecke(BMenues.mHoerprobe);
		warte(() -> TestProgramm.feld(p, "playMP3Probe") != null);
		warte(() -> !p.istProbeAktiv());
		// zu Ende gespielt: die Ausgabe hat eine Leitung bekommen (sonst "play abgebrochen")
		String lLog = new String(Files.readAllBytes(Paths.get("log.txt")), StandardCharsets.ISO_8859_1);
		assertFalse(lLog.substring(lLog.lastIndexOf("start play")).contains("play abgebrochen"), lLog);
	}

	/**
	 * Lets the lambdas passed to warte throw checked exceptions.
	 */
	interface Bedingung {
		boolean gilt() throws Exception;
	}

	/**
	 * Polls every 5 ms and fails with "Zeitablauf" after 10 s; it does not run the SWT event loop.
	 */
	void warte(Bedingung pB) throws Exception {
		long lEnde = System.currentTimeMillis() + 10000;
		while (!pB.gilt()) {
			assertTrue(System.currentTimeMillis() < lEnde, "Zeitablauf");
			Thread.sleep(5);
		}
	}

	@Test
	void suchkriterienFormularUndPruefungen() throws Throwable {
		p = TestProgramm.neu();
		erweiterteSuche("Katalog");
		Combo lMin = (Combo) p.feld("minZeitBox"), lMax = (Combo) p.feld("maxZeitBox");
		Combo lVonP = (Combo) p.feld("vonProdBox"), lBisP = (Combo) p.feld("bisProdBox");
		Combo lVonE = (Combo) p.feld("vonErschBox"), lBisE = (Combo) p.feld("bisErschBox");
		// Index 5 in both duration boxes is rejected; the search is not sent and the criteria mask
		// stays open.
		lMin.select(5);
		lMax.select(5);
		p.druecke(BMenues.mZeigeTreffer);
		assertEquals(meldung("sMinZeitGroesserMaxZeit"), p.letzteMeldung());
		lMin.select(1);
		lMax.select(10);
		lVonP.select(3);
		lBisP.select(3);
		p.druecke(BMenues.mZeigeTreffer);
		assertEquals(meldung("sVonProdGroesserBisProd"), p.letzteMeldung());
		lVonP.select(1);
		lBisP.select(lBisP.getItemCount() - 2);
		// vonErschBox stays at index 6 for the rest of the test; with the last but one bis entry
		// it sends year minus 10 to year minus 1.
		lVonE.select(6);
		lBisE.select(5);
		p.druecke(BMenues.mZeigeTreffer);
		assertEquals(meldung("sVonErschGroesserBisErsch"), p.letzteMeldung());
		assertTrue(p.maske() instanceof SuchBild);

		lBisE.select(lBisE.getItemCount() - 2);
		p.setze("suchNameText", "Hansen", "suchTitelText", "Hafen", "suchInhaltText", "Kommissarin", "suchKatalogNrText", "10007",
				"suchSprecherText", "Wolf");
		Tree lTree = (Tree) p.feld("kategorieTree");
		// First root, its first child, then that child's second child; the chosen category is sent
		// as Kategorie 120.
		TreeItem lKrimi = lTree.getItem(0).getItem(0).getItem(1);
		assertEquals("Kriminalromane", lKrimi.getText());
		lTree.setSelection(lKrimi);
		p.druecke(BMenues.mZeigeTreffer);
		// letzterSC holds the form data of the search just sent.
		MultivaluedMap<String, String> lForm = (MultivaluedMap<String, String>) Bst.letzterSC.getFormData();
		GregorianCalendar lHeute = new GregorianCalendar();
		lHeute.setTime(Bst.heute);
		int lJahr = lHeute.get(Calendar.YEAR);
		// Duration index 1 sends 60 and index 10 sends 600; in 2025 the publication years would be
		// 2015 to 2024.
		String[][] lErwartet = { { "Autor", "Hansen" }, { "Titel", "Hafen" }, { "Annotation", "Kommissarin" },
				{ "KatalogNummer", "10007" }, { "Sprecher", "Wolf" }, { "Kategorie", "120" }, { "SpieldauerVon", "60" },
				{ "SpieldauerBis", "600" }, { "ErscheinungsjahrVon", "" + (lJahr - 10) }, { "ErscheinungsjahrBis", "" + (lJahr - 1) } };
		for (String[] lE : lErwartet)
			assertEquals(lE[1], lForm.getFirst(lE[0]), lE[0]);
		// vonProdBox index 1 sends a date 120 months back as AusleihbarSeit.
		lHeute.add(Calendar.MONTH, -120);
		assertEquals(Bst.getDatumStr(new java.sql.Date(lHeute.getTimeInMillis())), lForm.getFirst("AusleihbarSeit"));
		assertNotNull(lForm.getFirst("AusleihbarBis"));
		// The ten checked fields plus AusleihbarSeit and AusleihbarBis make 12.
		assertEquals(lErwartet.length + 2, lForm.size());

		p.druecke(BMenues.mZurueck);
		p.druecke(BMenues.mWechselnZuBraille);
		erweiterteSuche("Katalog");
		// The Braille criteria mask has no speaker field.
		assertNull(p.feld("suchSprecherText"));
		Text lBaende = (Text) p.feld("maxAnzBandText");
		// A non-numeric band count is replaced by "0".
		lBaende.setText("3a");
		assertEquals("0", lBaende.getText());
		lBaende.setText("3");
		((Combo) p.feld("vonProdBox")).select(1);
		p.druecke(BMenues.mZeigeTreffer);
		lForm = (MultivaluedMap<String, String>) Bst.letzterSC.getFormData();
		assertEquals("3", lForm.getFirst("MaxAnzBand"));
		// In the Braille mask vonProdBox index 1 sends the publication year minus 20; only the two
		// filled criteria are sent.
		assertEquals("" + (lJahr - 20), lForm.getFirst("ErscheinungsjahrVon"));
		assertEquals(2, lForm.size());
	}

	@Test
	void zahlWirdAlsReihennummerGesucht() throws Throwable {
		p = TestProgramm.neu();
		// A title search does not use the series fallback, and "5o1" contains a letter, so both
		// find nothing.
		p.suche(BMenues.mSchnellFindenTitel, "501");
		assertEquals(meldung("sKeineTreffer"), p.letzteMeldung());
		p.suche(BMenues.mSchnellFindenAlles, "5o1");
		assertEquals(meldung("sKeineTreffer"), p.letzteMeldung());
		// With no hits, the all-field search retries the number as a series number, here family
		// 501 with 3 parts.
		p.suche(BMenues.mSchnellFindenAlles, "501");
		assertEquals(501, Bst.aktSC.getFamNr());
		assertEquals(3, tabelle().getItemCount());
		assertEquals("Die letzte Fähre", zelle(2, 1));
		// Grossdruck: die Reihe kommt als Grossdruck-Ergebnis in die Grossdruck-Tabelle
		p.druecke(BMenues.mZurueck);
		p.druecke(BMenues.mWechselnZuGD);
		// After switching to large print, series 504 gives 2 rows in the large-print table.
		p.suche(BMenues.mSchnellFindenAlles, "504");
		assertEquals(2, tabelle().getItemCount());
		assertEquals("Sturmflut", zelle(1, 1));
	}
}
