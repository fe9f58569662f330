package renvotor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renvotor.TestProgramm.waehle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

import renvotor.bilder.MenuBild;
import renvotor.interfaces.RenvotorArchivBrailleXML;
import renvotor.interfaces.RenvotorArchivDaisyXML;
import renvotor.interfaces.RenvotorArchivFilmXML;
import renvotor.interfaces.RenvotorArchivGDXML;
import renvotor.interfaces.RenvotorBestellungBrailleXML;
import renvotor.interfaces.RenvotorBestellungDaisyXML;
import renvotor.interfaces.RenvotorBestellungFilmXML;
import renvotor.interfaces.RenvotorBestellungGDXML;
import renvotor.interfaces.RenvotorBestellungXML;
import renvotor.interfaces.RenvotorNameFunktionXML;
import renvotor.interfaces.RenvotorResultBestellungXML;
import renvotor.interfaces.RenvotorWerkBrailleXML;
import renvotor.interfaces.RenvotorWerkDaisyXML;
import renvotor.interfaces.RenvotorWerkFilmXML;
import renvotor.interfaces.RenvotorWerkGDXML;
import renvotor.interfaces.RenvotorWerkXML;
import renvotor.tools.BMenues;

/**
 * Bestell-Jobs (Meine Listen und Ausleihen, Zielliste, Bestellliste zeigen, bestellen, fuer Download,
 * Reihe, Prioritaet, loeschen) durch die Fenster des Programms gegen den Ersatz-Server; je Test ein
 * frischer Server und Anmeldung als Leserin 4711 mit Mail und Passwort.
 */
class BestellungTest {

	TestProgramm p;

	/** Frischer Server, erster Start, Anmeldung ueber das Anmeldefenster (Mail). */
	void anmelden() throws Throwable {
		// The server is replaced before the program starts, so orders from earlier tests do not
		// show up in the lists.
		TestProgramm.neuerServer();
		p = TestProgramm.neu();
		p.anmeldenMail("anna.muster@example.org", "Lesen2024");
		assertTrue(p.istAngemeldet(), p.meldungen.toString());
	}

	Table tabelle(String pName) throws Exception {
		return (Table) p.feld(pName);
	}

	/** Spalten der Zeilen, mit "/" verbunden. */
	static List<String> zeilen(Table pT, int... pSpalten) {
		List<String> lL = new ArrayList<>();
		// Builds one string per row from the chosen columns. A separator is only added once the
		// string is not empty, so an empty first cell drops its slash. Column 6 being empty, as in
		// "Effi Briest/", keeps the slash after the title.
		for (TableItem lI : pT.getItems()) {
			String lZ = "";
			for (int lS : pSpalten)
				lZ += (lZ.isEmpty() ? "" : "/") + lI.getText(lS);
			lL.add(lZ);
		}
		return lL;
	}

	static void taste(Table pT, char pZeichen) {
		// Only the character is set, so listeners that react to the typed character see it as if
		// the key had been pressed on the table.
		Event lE = new Event();
		lE.character = pZeichen;
		pT.notifyListeners(SWT.KeyDown, lE);
	}

	/** Schnellsuche im Hauptfenster, liefert die Treffertabelle. */
	Table suche(String pBegriff) throws Exception {
		p.suche(BMenues.mSchnellFindenAlles, pBegriff);
		return tabelle("werkTable");
	}

	/** Katalognummern und Prioritaeten einer Liste auf dem Server. */
	static List<String> aufServer(int pTyp, int pProfLiNr) throws Exception {
		RenvotorResultBestellungXML lR = Bst.restClient.leseBestellListe(pTyp, pProfLiNr, 0, 1);
		List<String> lL = new ArrayList<>();
		// With zero hits, the loop runs over an empty list and the hit list is never read. Each
		// entry becomes "catalogue number/priority", for example "10005/0".
		for (Object lB : lR.getAnzTreffer() == 0 ? List.of() : lR.getTrefferliste())
			lL.add(((RenvotorBestellungXML) lB).getKatalogNr() + "/" + ((RenvotorBestellungXML) lB).getBestPrioNr());
		return lL;
	}

	@Test
	void meineListenUndAusleihen() throws Throwable {
		anmelden();
		// Profile rows show columns 1, 4 and 5. The Download list is the third row, which index 2
		// selects below.
		assertEquals(List.of("Hörbücher per Post/1/1", "Weihnachtsliste/0/1", "Download/1/1"), zeilen(tabelle("profilTable"), 1, 4, 5));
		assertEquals(List.of("Buddenbrooks"), zeilen(tabelle("ausleihTable"), 1));
		// Selecting another profile row changes the loan table to that list's loans.
		waehle(tabelle("profilTable"), 2);
		assertEquals(List.of("Der Stechlin"), zeilen(tabelle("ausleihTable"), 1));
		// eine Bestellung von anderswo: Aktualisieren liest die Listen neu vom Server
		Bst.restClient.bestelleWerk(1, 36, 10005, false);
		p.druecke(BMenues.mAktualisieren);
		assertEquals("Download/1/2", zeilen(tabelle("profilTable"), 1, 4, 5).get(2));
	}

	@Test
	void zielListeWaehlenUndBehalten() throws Throwable {
		anmelden();
		// Before any choice, the target list for work type 1 is list 1. The double-click on the
		// Download row makes list 36 the target.
		assertEquals(1, p.getAktProfLiNr(1));
		Table lPT = waehle(tabelle("profilTable"), 2);
		lPT.notifyListeners(SWT.MouseDoubleClick, new Event());
		assertEquals("Bestellungen für Daisy werden in Download eingetragen", p.letzteMeldung());
		waehle(lPT, 1);
		p.druecke(BMenues.mStandardBestListe);
		assertEquals("Die Weihnachtsliste kann nicht selektiert werden.", p.letzteMeldung());
		lPT.deselectAll();
		// Enter with no row selected is rejected and leaves target list 36 in place, as the next
		// assertion checks.
		taste(lPT, '\r');
		assertEquals("Keine Profilauswahl", p.letzteMeldung());
		assertEquals(36, p.getAktProfLiNr(1));
		// Aktualisieren liest die Profile neu: die Zielliste bleibt, die naechste Bestellung geht in sie
		p.druecke(BMenues.mAktualisieren);
		assertEquals("Download", tabelle("profilTable").getSelection()[0].getText(1));
		waehle(suche("kafka"), 0);
		p.druecke(BMenues.mAuswahlWerkBestellen);
		// The order from the search results lands in the chosen target list 36 with priority 0.
		assertTrue(aufServer(1, 36).contains("10005/0"), aufServer(1, 36).toString());
		p.druecke(BMenues.mZurueck);
		assertEquals(36, p.getAktProfLiNr(1));
	}

	@Test
	void bestelllisteNachPrioritaetUndName() throws Throwable {
		anmelden();
		waehle(tabelle("profilTable"), 0);
		p.druecke(BMenues.mZeigeBestListe);
		// The default view sorts by priority, so Heidi comes before Buddenbrooks. The view by name
		// reverses this order.
		assertEquals(List.of("Heidi/wartet", "Buddenbrooks/ausgeliehen"), zeilen(tabelle("werkTable"), 1, 6));
		p.druecke(BMenues.mZurueck);
		waehle(tabelle("profilTable"), 0);
		p.druecke(BMenues.mZeigeBestListeName);
		assertEquals(List.of("Buddenbrooks", "Heidi"), zeilen(tabelle("werkTable"), 1));
	}

	@Test
	void werkeBestellenUndWiederholung475() throws Throwable {
		anmelden();
		Table lT = suche("fontane");
		assertEquals(List.of("Der Stechlin/Ausleihe", "Effi Briest/", "Irrungen, Wirrungen/Archiv"), zeilen(lT, 1, 6));
		// Rows 1 and 2 are Effi Briest and Irrungen, Wirrungen. The second one was on loan before
		// (Archiv column), so a second question is asked and answered with yes.
		waehle(lT, 1, 2);
		p.druecke(BMenues.mAuswahlWerkBestellen);
		assertEquals(List.of("Sollen die 2 ausgewählten Titel bestellt werden?",
				"Sie hatten den Titel „Irrungen, Wirrungen“ bereits ausgeliehen. Soll er trotzdem bestellt werden?"), p.fragen);
		assertEquals("Anzahl bestellter Titel: 2", p.letzteMeldung());
		assertTrue(aufServer(1, 1).containsAll(List.of("10001/0", "10003/0")), aufServer(1, 1).toString());
		// noch einmal: der Server antwortet 475, nichts wird bestellt
		waehle(lT, 1);
		p.druecke(BMenues.mAuswahlWerkBestellen);
		// Index 2 is the third question of the test, after the two from the first order.
		assertEquals("Soll der Titel 10001 - Fontane, Theodor: Effi Briest bestellt werden?", p.fragen.get(2));
		// Messages 1 and 2 come from the repeated order. Message 0 is the count from the first
		// order.
		assertEquals(List.of("Werk ist bereits bestellt: 10001", "Anzahl bestellter Titel: 0"), p.meldungen.subList(1, 3));
	}

	/** Erweiterte Suche in "Archiv" (Suchtyp 7), bis zum Formular der Suchkriterien. */
	void imArchivSuchen() throws Exception {
		p.druecke(BMenues.mErweiterteSuche);
		Button[] lIn = (Button[]) p.feld("sucheInRadioButton");
		// Moves the choice from the first radio button to the last one, which this test uses as
		// the archive search.
		lIn[0].setSelection(false);
		lIn[lIn.length - 1].setSelection(true);
		p.druecke(BMenues.mWeiter);
	}

	@Test
	void grossdruckUndAusDemArchivBestellen() throws Throwable {
		anmelden();
		// Grossdruck (Werktyp 5) aus dem Katalog
		p.druecke(BMenues.mWechselnZuGD);
		Table lTreffer = suche("lorenz");
		assertEquals(List.of("Romane und Novellen/50002/2/16 Punkt/", "Romane und Novellen/50003/2/16 Punkt/"),
				zeilen(lTreffer, 2, 3, 4, 5, 6));
		// Row 1 is catalogue number 50003. The series order then also brings 50002 into list 1 for
		// large print (type 5).
		waehle(lTreffer, 1);
		p.druecke(BMenues.mAuswahlWerkBestellen);
		assertEquals("Anzahl bestellter Titel: 1", p.letzteMeldung());
		assertTrue(aufServer(5, 1).contains("50003/0"), aufServer(5, 1).toString());
		p.druecke(BMenues.mAlleFamWerkeBestellen);
		assertEquals("Sollen alle Titel der Reihe „Nordsee-Saga“ bestellt werden?", p.fragen.get(p.fragen.size() - 1));
		assertTrue(aufServer(5, 1).contains("50002/0"), aufServer(5, 1).toString());
		// Bestellliste und Archiv fuer Grossdruck mit Status, Bestell-, Ausleih- und Rueckgabedatum
		p.druecke(BMenues.mZurueck);
		waehle(tabelle("profilTable"), 0);
		p.druecke(BMenues.mZeigeBestListe);
		assertEquals(List.of("50001/ausgeliehen", "50003/bestellt", "50002/bestellt"), zeilen(tabelle("werkTable"), 3, 6));
		// Column 7 of the three rows must be exactly three dates of the form dd.mm.yyyy, joined by
		// spaces.
		assertTrue(String.join(" ", zeilen(tabelle("werkTable"), 7)).matches("(\\d\\d\\.\\d\\d\\.\\d{4} ?){3}"));
		p.druecke(BMenues.mZurueck);
		imArchivSuchen();
		p.druecke(BMenues.mZeigeTreffer);
		String lArchiv = zeilen(tabelle("werkTable"), 2, 3, 6, 7).get(0);
		// The first archive hit shows its category, catalogue number and two dates.
		assertTrue(lArchiv.matches("Ratgeber/50004/\\d\\d\\.\\d\\d\\.\\d{4}/\\d\\d\\.\\d\\d\\.\\d{4}"), lArchiv);
		// Daisy aus dem Archiv (erweiterte Suche in "Archiv", Suchtyp 7)
		p.druecke(BMenues.mZurueck);
		p.druecke(BMenues.mWechselnZuDaisy);
		imArchivSuchen();
		p.setze("suchNameText", "fontane");
		p.druecke(BMenues.mZeigeTreffer);
		waehle(tabelle("werkTable"), 0);
		p.druecke(BMenues.mAuswahlWerkBestellen);
		assertEquals("Anzahl bestellter Titel: 1", p.letzteMeldung());
		assertTrue(aufServer(1, 1).contains("10003/0"), aufServer(1, 1).toString());
	}

	@Test
	void fuerDownloadBestellen() throws Throwable {
		anmelden();
		waehle(suche("fontane"), 1);
		p.druecke(BMenues.mBestellungFuerOnlineProfil);
		assertEquals(List.of("Soll der Titel 10001 - Fontane, Theodor: Effi Briest für Daisy-Online (zum Herunterladen) bestellt werden?"),
				p.fragen);
		// An order for download goes into list 36 and not into the standard list 1, which the next
		// line checks.
		assertTrue(aufServer(1, 36).contains("10001/0"), aufServer(1, 36).toString());
		assertFalse(aufServer(1, 1).contains("10001/0"));
	}

	@Test
	void reiheBestellenUndNurAusleihenLokal() throws Throwable {
		anmelden();
		waehle(suche("hafen"), 0);
		p.druecke(BMenues.mAlleFamWerkeBestellen);
		assertEquals(List.of("Sollen alle Titel der Reihe „Die Hafenkrimis“ bestellt werden?"), p.fragen);
		assertEquals("Die Titel der Reihe „Die Hafenkrimis“ sind bestellt.", p.letzteMeldung());
		assertTrue(aufServer(1, 1).containsAll(List.of("10006/0", "10007/0", "10008/0")), aufServer(1, 1).toString());
		// Listen und Ausleihen sind neu gelesen; von den fuenf Eintraegen der Liste ist nur die Ausleihe (Status 20) lokal
		p.druecke(BMenues.mZurueck);
		// After Zurueck, the profile and loan tables have been read again from the server, so the
		// new series orders show in the count.
		assertEquals("Hörbücher per Post/1/4", zeilen(tabelle("profilTable"), 1, 4, 5).get(0));
		assertEquals(List.of("Buddenbrooks"), zeilen(tabelle("ausleihTable"), 1));
	}

	@Test
	void prioritaetAendern() throws Throwable {
		anmelden();
		waehle(tabelle("profilTable"), 0);
		p.druecke(BMenues.mZeigeBestListe);
		waehle(tabelle("werkTable"), 0);
		// The selected Heidi order offers no high-priority item. After being set to normal
		// priority it falls behind Buddenbrooks, and after being raised again the server shows it
		// with priority 10.
		assertNull(p.finde(BMenues.mBestellungHohePrio));
		p.druecke(BMenues.mBestellungNormPrio);
		assertEquals("Soll die Bestellung Spyri, Johanna: Heidi normale Priorität bekommen?", p.fragen.get(0));
		assertEquals("Die Bestellung wurde geändert", p.letzteMeldung());
		assertEquals(List.of("10004/0", "10011/0"), aufServer(1, 1));
		assertEquals(List.of("Buddenbrooks", "Heidi"), zeilen(tabelle("werkTable"), 1));
		waehle(tabelle("werkTable"), 1);
		p.druecke(BMenues.mBestellungHohePrio);
		assertEquals(List.of("10011/10", "10004/0"), aufServer(1, 1));
		assertEquals(List.of("Heidi", "Buddenbrooks"), zeilen(tabelle("werkTable"), 1));
		waehle(tabelle("werkTable")); // Strg+Klick nimmt die Auswahl weg
		p.druecke(BMenues.mBestellungLoeschen);
		assertEquals("Es ist kein Eintrag ausgewählt.", p.letzteMeldung());
	}

	@Test
	void bestellungLoeschen() throws Throwable {
		anmelden();
		waehle(tabelle("profilTable"), 0);
		p.druecke(BMenues.mZeigeBestListe);
		// The Delete key on the selected row starts the same delete question as the menu item.
		taste(waehle(tabelle("werkTable"), 0), SWT.DEL);
		assertEquals("Soll die Bestellung Spyri, Johanna: Heidi gelöscht werden?", p.fragen.get(0));
		assertEquals("Die Bestellung wurde gelöscht", p.letzteMeldung());
		assertEquals(List.of("10004/0"), aufServer(1, 1));
		assertEquals(List.of("Buddenbrooks"), zeilen(tabelle("werkTable"), 1));
		// eine Ausleihe loescht der Server nicht: sein Text wird gezeigt
		waehle(tabelle("werkTable"), 0);
		p.druecke(BMenues.mBestellungLoeschen);
		assertEquals("Ein ausgeliehenes Werk kann nicht gelöscht werden, bitte geben Sie es zurück.", p.letzteMeldung());
		assertEquals(List.of("10004/0"), aufServer(1, 1));
		// erweiterte Suche in einer anderen Liste als der gewaehlten: geloescht wird in der gezeigten Liste
		p.druecke(BMenues.mZurueck);
		p.druecke(BMenues.mErweiterteSuche);
		// Selects only the button whose text starts with Download, so the search runs in list 36
		// while the profile list 1 stays chosen.
		for (Button lB : (Button[]) p.feld("sucheInRadioButton"))
			lB.setSelection(lB.getText().startsWith("Download"));
		p.druecke(BMenues.mWeiter);
		p.druecke(BMenues.mZeigeTreffer);
		// The row index is found by title, so the test does not depend on the sort order of the
		// hit list.
		taste(waehle(tabelle("werkTable"), zeilen(tabelle("werkTable"), 1).indexOf("Tod am Kai")), SWT.DEL);
		assertEquals("Die Bestellung wurde gelöscht", p.letzteMeldung());
		assertEquals(List.of("10002/0"), aufServer(1, 36));
		// der einzige Eintrag der Weihnachtsliste: die leere Liste meldet keine Treffer, zurueck im Hauptfenster
		p.druecke(BMenues.mZurueck);
		waehle(tabelle("profilTable"), 1);
		p.druecke(BMenues.mZeigeBestListe);
		taste(waehle(tabelle("werkTable"), 0), SWT.DEL);
		assertEquals("Es wurden keine Treffer gefunden.", p.letzteMeldung());
		assertTrue(p.maske() instanceof MenuBild);
	}

	@Test
	void zeitablaufMeldetAb() throws Throwable {
		anmelden();
		Table lT = suche("fontane");
		// die Sitzung endet auf dem Server (408), das Programm haelt sich noch fuer angemeldet
		Bst.restClient.logout();
		waehle(lT, 1);
		p.druecke(BMenues.mAuswahlWerkBestellen);
		assertEquals("Zeitablauf - bitte neu anmelden (login)", p.letzteMeldung());
		assertFalse(p.istAngemeldet());
	}

	/** Zeilen der Treffer-, Bestell- und Archivlisten fuer ein Werk ohne Namen (anonym): die Namensspalte bleibt leer. */
	@Test
	void zeilenOhneNamen() throws Exception {
		// Twelve row classes, each given an empty array of names. getItem is called through
		// reflection on the runtime class, and the name cell is column 2 for film works and column
		// 0 for all others.
		for (RenvotorWerkXML lW : List.of(new RenvotorWerkDaisyXML(), new RenvotorWerkBrailleXML(), new RenvotorWerkFilmXML(),
				new RenvotorWerkGDXML(), new RenvotorBestellungDaisyXML(), new RenvotorBestellungBrailleXML(),
				new RenvotorBestellungFilmXML(), new RenvotorBestellungGDXML(), new RenvotorArchivDaisyXML(),
				new RenvotorArchivBrailleXML(), new RenvotorArchivFilmXML(), new RenvotorArchivGDXML())) {
			lW.setNamenFunktion(new RenvotorNameFunktionXML[0]);
			String[] lZeile = (String[]) lW.getClass().getMethod("getItem").invoke(lW);
			assertEquals("", lZeile[lW instanceof RenvotorWerkFilmXML ? 2 : 0], lW.getClass().getSimpleName());
		}
	}
}
