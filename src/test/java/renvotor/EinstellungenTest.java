/*
 * Drives the program's windows through TestProgramm to check the settings switches, help and about
 * windows, the news and size reports, the way back to earlier screens, and how the program ends.
 * Each test starts from a fresh copy of the handbook directory and a reloaded Derby driver, and
 * only then builds its TestProgramm. Keystrokes are posted or sent to widgets that helpers find by
 * recursive search over the widget tree. The help window runs its own event loop, so a timer polls
 * inside it to read the page address and close it. One test runs this class's main in a second JVM
 * to check the real exit code.
 */
package renvotor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import renvotor.bilder.MeineDatenBild;
import renvotor.bilder.MenuBild;
import renvotor.bilder.SuchBild;
import renvotor.bilder.TrefferBild;
import renvotor.katalog.Nutzer;
import renvotor.tools.BMenues;
import renvotor.tools.db.RenvotorDB;

/**
 * Einstellungen, Hilfe, Aktuelles, Ueber, Bildgroesse, Zurueck und Ende (Issue 9) ueber die Fenster
 * des Programms gegen den Ersatz-Server.
 */
class EinstellungenTest {

	/**
	 * The handbook copy, the properties file and the folder for the child process are all resolved
	 * against the working directory.
	 */
	static final File arbeit = new File(System.getProperty("user.dir"));
	/**
	 * These menu item numbers are read by checks() in this order, and the first test presses them
	 * in this order, so its expected messages and its expected properties string follow the same
	 * order.
	 */
	static final int[] schalter = { 3010, 3013, 3014, 3015, 3031, 3032 };
	TestProgramm p;

	/**
	 * Some tests delete handbook pages, so the handbook is removed and copied again from
	 * renvotor.dir before each test. treiber() runs before TestProgramm.neu() because a test that
	 * ends the program shuts the Derby engine down.
	 */
	@BeforeEach
	void neu() throws Throwable {
		File lHandbuch = new File(arbeit, "handbuch");
		FileUtils.deleteQuietly(lHandbuch);
		FileUtils.copyDirectory(new File(System.getProperty("renvotor.dir"), "handbuch"), lHandbuch);
		treiber();
		p = TestProgramm.neu();
	}

	@Test
	void einstellungenWirkenSofortUndGeltenBeimNaechstenStart() throws Throwable {
		Button lSuche = (Button) p.finde(2024);
		assertFalse(p.aktShell.getShell().getMaximized());
		assertTrue(((Button) p.finde(4012)).getListeners(SWT.Paint).length > 0);
		// Start state of the six switches. Pressing each once inverts all of them, giving "true
		// false false false true false".
		assertEquals("false true true true false true", checks());
		// These two presses produce two messages before the switches change, but none afterwards.
		// So after all six presses and the same two presses again, the count stays at the six
		// switch messages.
		p.druecke(4012);
		p.druecke(4011);
		assertEquals(List.of("Wechsel zu Braille", "Wechsel zu Daisy"), p.meldungen);
		p.meldungen.clear();
		for (int lNr : schalter)
			p.druecke(lNr);
		assertEquals(List.of("Umschalten auf maximierte Darstellung", "Beim Ende von Renvotor keine Abfrage zeigen",
				"Nur wichtige Meldungen zeigen", "Logindaten bei Logout nicht löschen", "Große Schrift",
				"Farben werden nicht angezeigt"), p.meldungen);
		assertEquals("true false false false true false", checks());
		// After the font switch, the old button reference is disposed, so 2024 is looked up again
		// and must carry Bst.grosserFontButton.
		assertTrue(lSuche.isDisposed());
		assertEquals(Bst.grosserFontButton, ((Button) p.finde(2024)).getFont());
		assertEquals(0, ((Button) p.finde(4012)).getListeners(SWT.Paint).length);
		assertTrue(p.aktShell.getShell().getMaximized());
		p.druecke(4012);
		p.druecke(4011);
		assertEquals(6, p.meldungen.size());

		// Saved login data with automatic login lets the restart below log in by itself. Ending
		// with 1001 asks nothing now that the end query is switched off. The properties file must
		// then hold the six keys in switch order.
		anmeldedaten();
		p.druecke(1001);
		assertTrue(p.fragen.isEmpty());
		Properties lProp = new Properties();
		try (FileInputStream lIn = new FileInputStream(new File(arbeit, "meine.renvotor.properties"))) {
			lProp.load(lIn);
		}
		assertEquals("true false false false true false", lProp.getProperty("Maximiert") + " " + lProp.getProperty("EndeAbfrage")
				+ " " + lProp.getProperty("alleMeldungen") + " " + lProp.getProperty("LoginDatenLoeschen") + " "
				+ lProp.getProperty("grosseSchrift") + " " + lProp.getProperty("FarbenVerwendet"));

		// start(), unlike neu(), reads the written properties and the stored login data, so the
		// switches, the maximized window and the login carry over.
		treiber();
		p = TestProgramm.start();
		assertTrue(p.istAngemeldet());
		assertEquals("true false false false true false", checks());
		assertTrue(p.aktShell.getShell().getMaximized());
		p.druecke(3010);
		assertFalse(p.aktShell.getShell().getMaximized());
		// With deletion of login data on logout switched off, the stored surname must still be in
		// the database after the logout.
		p.druecke(4003);
		assertEquals("Abgemeldet", p.letzteMeldung());
		assertEquals("Muster", Nutzer.leseNutzer(1).getNachname());
	}

	@Test
	void hilfeUndUeberZeigenDieSeiteJedesBildes() throws Throwable {
		// 27 closes the window with Esc in the browser. 1004 and 1002 close it with the button
		// labelled by that menu's text.
		assertTrue(hilfe(() -> taste(SWT.F1, 0), 27).endsWith("/handbuch/inhalt.html"));
		assertTrue(hilfe(() -> p.druecke(9911), 1004).endsWith("/handbuch/inhalt.html"));
		assertTrue(hilfe(() -> p.druecke(9915), 1002).endsWith("/handbuch/neues.html"));
		// Each pair is the number pressed to reach a screen and the handbook page that F1 must
		// show there. An empty number reaches the last screen by storing login data and
		// restarting, so the automatic login opens it.
		String[][] lBilder = { { "4004", "registrierung" }, { "4001", "meinedaten" }, { "2024", "buchsuche" },
				{ "2026", "treffer" }, { "", "mediathek" } };
		for (String[] lBild : lBilder) {
			if (lBild[0].isEmpty()) {
				anmeldedaten();
				p = TestProgramm.start();
			} else {
				p.antworten.add(SWT.NO); // 4004: "Haben Sie bereits eine Nutzernummer?"
				p.druecke(Integer.parseInt(lBild[0]));
				// Clearing the queue keeps an unused answer from reaching a later question.
				p.antworten.clear();
			}
			assertTrue(hilfe(() -> taste(SWT.F1, 0), 27).endsWith("/handbuch/" + lBild[1] + ".html"), lBild[1]);
			p.meldungen.clear();
			p.druecke(9912);
			assertEquals(List.of("RenvoTor Version 20.2.27"), p.meldungen, lBild[1]);
			// Closing the screen returns to the previous screen before the next pair is checked.
			p.aktShell.getShell().close();
		}
	}

	@Test
	void hilfeOhneSeiteZeigtInhaltOderHinweis() throws Throwable {
		File lHandbuch = new File(arbeit, "handbuch");
		// Without neues.html, the news entry falls back to inhalt.html. With the whole directory
		// gone, the browser gets a text instead of a file URL, so hilfe returns the text with the
		// hint.
		new File(lHandbuch, "neues.html").delete();
		assertTrue(hilfe(() -> p.druecke(9915), 1004).endsWith("/handbuch/inhalt.html"));
		FileUtils.deleteDirectory(lHandbuch);
		assertTrue(hilfe(() -> p.druecke(9911), 1004).contains("Das Handbuch kann nicht angezeigt werden"));
	}

	@Test
	void aktuelles() throws Throwable {
		p.druecke(1080);
		assertTrue(p.letzteMeldung().startsWith("RenvoTor Version 20.2.27\n\nNeuer Schalter"), p.letzteMeldung());
	}

	@Test
	void bildGroesse() throws Throwable {
		Control lFeld = taste(SWT.F1, SWT.CTRL);
		String[] lZeilen = p.letzteMeldung().split("\n");
		org.eclipse.swt.graphics.Point lS = p.aktShell.getShell().getSize();
		assertTrue(lZeilen[0].startsWith("BildGröße:Bild: W = " + lS.x + " H = " + lS.y), lZeilen[0]);
		assertTrue(lZeilen[3].startsWith("Akt. Feld: W = " + lFeld.getSize().x + " H = " + lFeld.getSize().y), lZeilen[3]);
		assertEquals(5 + p.aktShell.getTopMaske().getChildren().length, lZeilen.length);
		assertTrue(p.fragen.isEmpty());
	}

	@Test
	void zurueckFuehrtZumBildDavor() throws Throwable {
		p.druecke(2024);
		assertTrue(p.maske() instanceof SuchBild);
		// The way back is checked through a back entry, Esc, a cancel entry and closing the shell.
		// Each must end on MenuBild.
		p.druecke(1003);
		assertTrue(p.maske() instanceof MenuBild);
		p.druecke(2024);
		escape();
		assertTrue(p.maske() instanceof MenuBild);
		p.antworten.add(SWT.NO);
		p.druecke(4004);
		assertTrue(p.maske() instanceof MeineDatenBild);
		p.druecke(1002);
		assertTrue(p.maske() instanceof MenuBild);
		p.druecke(4001);
		p.aktShell.getShell().close();
		assertTrue(p.maske() instanceof MenuBild);
		// Neuerscheinungen: aus den Treffern einer Rubrik zurueck zu den Rubriken, von dort zum Hauptfenster
		p.druecke(2026);
		Object lRubriken = p.maske();
		((Table) element(p.aktShell.getShell(), Table.class, null)).setSelection(0);
		p.druecke(2028);
		assertTrue(p.maske() instanceof TrefferBild);
		assertTrue(p.maske() != lRubriken);
		escape();
		// After Esc from the hit list, this flag shows that the rubric level is current again.
		// Only closing the shell then reaches the main screen.
		assertTrue((Boolean) p.feld("neuerscheinungsmenu"));
		p.aktShell.getShell().close();
		assertTrue(p.maske() instanceof MenuBild);
		// The single question is the one 4004 asked, answered with NO further up.
		assertEquals(1, p.fragen.size());
	}

	@Test
	void endeMitAbfragenSchreibtEinstellungenUndSchliesstDatenbank() throws Throwable {
		Shell lShell = p.aktShell.getShell();
		// Switching the message setting here lets the final assertion find alleMeldungen=false in
		// the written file.
		p.druecke(3014);
		// Three end attempts (1001, Esc, closing the shell) are each answered NO, so the program
		// stays open. Each one adds one "beenden?" question.
		p.antworten.add(SWT.NO);
		p.druecke(1001);
		p.antworten.add(SWT.NO);
		escape();
		p.antworten.add(SWT.NO);
		lShell.close();
		// With a download marked active, YES to the end question is followed by the download
		// warning. NO there keeps the shell, the connection and the absent properties file as they
		// were.
		p.setDownloadBGAktiv(true);
		p.antworten.add(SWT.YES);
		p.antworten.add(SWT.NO);
		p.druecke(1001);
		assertFalse(lShell.isDisposed());
		assertFalse(Bst.conn.isClosed());
		assertFalse(new File(arbeit, "meine.renvotor.properties").exists());
		// This last press with an empty answer queue asks both questions again. It disposes the
		// shell, closes the connection, stops the embedded database so a new connection fails, and
		// writes the properties.
		p.druecke(1001);
		assertEquals(List.of("Wollen Sie RenvoTor beenden?", "Wollen Sie RenvoTor beenden?",
				"Wollen Sie RenvoTor beenden?", "Wollen Sie RenvoTor beenden?",
				"Ein Download läuft noch, wird bei Ende abgebrochen - trotz dem Ende", "Wollen Sie RenvoTor beenden?",
				"Ein Download läuft noch, wird bei Ende abgebrochen - trotz dem Ende"), p.fragen);
		assertTrue(lShell.isDisposed());
		assertTrue(Bst.conn.isClosed());
		assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:derby:db/online"));
		assertTrue(FileUtils.readFileToString(new File(arbeit, "meine.renvotor.properties"), "UTF-8").contains("alleMeldungen=false"));
	}

	/** Das Programm so gestartet, wie der Leser es startet: es endet ueber "aEnde" mit 0. */
	@Test
	void programmEndetMitNull() throws Throwable {
		// The child program gets its own folder holding the catalog files and a properties file
		// with EndeAbfrage=false, so its end asks nothing.
		File lOrdner = new File(arbeit, "ende");
		FileUtils.deleteQuietly(lOrdner);
		FileUtils.copyDirectory(new File(arbeit, "kataloge"), new File(lOrdner, "kataloge"));
		try (FileWriter lW = new FileWriter(new File(lOrdner, "meine.renvotor.properties"))) {
			lW.write("EndeAbfrage=false\n");
		}
		String lCp = System.getProperty("java.class.path");
		// The same classpath runs this class's main, which starts the program and chooses the end
		// item. inheritIO passes its output through to this test.
		Process lProc = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", lCp,
				EinstellungenTest.class.getName()).directory(lOrdner).inheritIO().start();
		// The wait lasts at most 120 seconds. destroyForcibly stops a process that is still
		// hanging, and exitValue is read only after the assertion that it ended.
		boolean lEnde = lProc.waitFor(120, java.util.concurrent.TimeUnit.SECONDS);
		lProc.destroyForcibly();
		assertTrue(lEnde, "Programm nicht beendet");
		assertEquals(0, lProc.exitValue());
		// log.txt in the child's folder must record the regular end.
		assertTrue(FileUtils.readFileToString(new File(lOrdner, "log.txt"), "UTF-8").contains("Ende Renvotor"));
	}

	/** Im eigenen Prozess: RenvotorMain starten und im Hauptfenster "aEnde" waehlen. */
	public static void main(String[] pArgs) throws Throwable {
		// A one-element array lets the lambda schedule itself again.
		Runnable[] lEnde = new Runnable[1];
		// This runs on the UI thread. It searches the menu bar of the visible current shell for
		// the item whose text is the text of key aEnde, fires its Selection and stops. Until that
		// item exists, it retries every 200 ms.
		lEnde[0] = () -> {
			Shell lS = Bst.cTx.aktShell == null ? null : Bst.cTx.aktShell.getShell();
			if (lS != null && lS.isVisible() && lS.getMenuBar() != null)
				for (MenuItem lM : lS.getMenuBar().getItems())
					for (MenuItem lI : lM.getMenu().getItems())
						if (lI.getText().equals(Bst.cTx.gS("aEnde"))) {
							lI.notifyListeners(SWT.Selection, new Event());
							return;
						}
			Bst.cTx.display.timerExec(200, lEnde[0]);
		};
		// RenvotorMain.main blocks in its event loop, so a second thread polls every 100 ms until
		// the context and display exist. It then hands the search to the UI thread with asyncExec.
		new Thread(() -> {
			try {
				while (Bst.cTx == null || Bst.cTx.display == null)
					Thread.sleep(100);
			} catch (InterruptedException e) {
				// If interrupted, the thread gives up without scheduling, and the program would
				// not end by itself.
				return;
			}
			Bst.cTx.display.asyncExec(lEnde[0]);
		}).start();
		RenvotorMain.main(pArgs);
	}

	/** Anmeldedaten der Leserin 4711 speichern, mit automatischer Anmeldung beim naechsten Start. */
	void anmeldedaten() throws Exception {
		// The Nutzer object is changed in place, and commit makes the row visible to a later
		// TestProgramm.start().
		Nutzer lN = p.getNutzer();
		lN.setNutzNr(4711);
		lN.setVorname("Anna");
		lN.setNachname("Muster");
		lN.setGeburtsdatum(Date.valueOf("1970-02-01"));
		lN.setAnmelden(1);
		lN.speichernDB();
		RenvotorDB.commit();
	}

	/** Derby-Treiber neu laden: nach "aEnde" ist die Engine heruntergefahren. */
	static void treiber() throws Exception {
		// Creating a new instance registers the embedded driver with DriverManager again.
		Class.forName("org.apache.derby.jdbc.EmbeddedDriver").getDeclaredConstructor().newInstance();
	}

	/**
	 * Joins the selection state of the switches with single spaces, for example "false true true
	 * true false true".
	 */
	String checks() {
		StringBuilder lS = new StringBuilder();
		for (int lNr : schalter)
			lS.append(lS.length() > 0 ? " " : "").append(((MenuItem) p.finde(lNr)).getSelection());
		return lS.toString();
	}

	/**
	 * Esc als echter Tastendruck ueber den X-Server auf das Feld mit dem Fokus; Ereignisse abarbeiten,
	 * bis ein anderes Bild gezeigt oder eine Frage gestellt ist.
	 */
	void escape() throws Exception {
		// The current mask and question count are remembered so the loop below can tell when the
		// Esc took effect.
		Object lBild = p.maske();
		int lFragen = p.fragen.size();
		// Events posted with display.post go to the focused window, so the shell is activated
		// first.
		p.aktShell.getShell().forceActive();
		for (int lArt : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			Event lE = new Event();
			lE.type = lArt;
			lE.keyCode = SWT.ESC;
			p.display.post(lE);
		}
		// Events are dispatched until the mask changes, a question is added or five seconds pass,
		// with a 10 ms sleep whenever the queue is empty. A timeout does not fail here; the
		// caller's assertions do.
		for (long lBis = System.currentTimeMillis() + 5000; p.maske() == lBild && p.fragen.size() == lFragen
				&& System.currentTimeMillis() < lBis;)
			if (!p.display.readAndDispatch())
				Thread.sleep(10);
	}

	/** Taste auf dem ersten Feld des Bildes, das Tasten auswertet. */
	Control taste(int pTaste, int pMaske) {
		// The key goes to the first control with a KeyDown listener. If none exists, null is
		// passed on.
		Control lFeld = feld(p.aktShell.getShell());
		TestProgramm.taste(lFeld, pTaste, pMaske);
		return lFeld;
	}

	/**
	 * Depth-first pre-order search. A control is returned itself if it has a KeyDown listener;
	 * otherwise the first child subtree that yields one is searched again for its result; null if
	 * none.
	 */
	static Control feld(Control pC) {
		if (pC.getListeners(SWT.KeyDown).length > 0)
			return pC;
		if (pC instanceof Composite)
			for (Control lK : ((Composite) pC).getChildren())
				if (feld(lK) != null)
					return feld(lK);
		return null;
	}

	/**
	 * Like Runnable, but may throw checked exceptions, so the help openers can call throwing test
	 * methods.
	 */
	interface Aktion {
		void tue() throws Exception;
	}

	/**
	 * pOeffnen oeffnet das Hilfefenster (eigene Ereignisschleife); darin wird, sobald die Seite geladen
	 * ist, Adresse und Text des Browsers gemerkt und das Fenster mit pZu geschlossen (1004, 1002 oder
	 * 27 = Esc im Browser). Liefert die Adresse, bei einem Text ohne Datei den Text.
	 */
	String hilfe(Aktion pOeffnen, int pZu) throws Exception {
		// Array cells let the timer lambda hand back the result and refer to itself.
		String[] lSeite = new String[1];
		// After 20 seconds the poll takes the browser content even without a closing body tag, and
		// then stops rescheduling.
		long lBis = System.currentTimeMillis() + 20000;
		Runnable[] lR = new Runnable[1];
		// Every 100 ms it looks for a shell titled "Info". It waits while the browser text has no
		// "</body>" and the deadline has not passed.
		lR[0] = () -> {
			for (Shell lS : p.display.getShells())
				if (!lS.isDisposed() && "Info".equals(lS.getText())) {
					Browser lB = (Browser) element(lS, Browser.class, null);
					String lText = lB.getText();
					if (!lText.contains("</body>") && System.currentTimeMillis() < lBis)
						break;
					// A file URL means a handbook page loaded. Anything else returns the browser
					// text, which holds the hint when there is no handbook.
					lSeite[0] = lB.getUrl().startsWith("file:") ? lB.getUrl() : lText;
					Event lE = new Event();
					lE.character = 27;
					// With 27 the browser gets a KeyDown with Esc as character. Otherwise the
					// button or tool item labelled with the menu text of pZu gets a Selection.
					Widget lZu = pZu == 27 ? lB : element(lS, Button.class, BMenues.getMenu(pZu).getMenuText());
					lZu.notifyListeners(pZu == 27 ? SWT.KeyDown : SWT.Selection, lE);
					// A window still open after the close action is disposed and reported as
					// "nicht geschlossen", so the caller's page assertion fails instead of
					// hanging.
					if (!lS.isDisposed()) {
						lSeite[0] = "nicht geschlossen";
						lS.dispose();
					}
					return;
				}
			if (System.currentTimeMillis() < lBis)
				p.display.timerExec(100, lR[0]);
		};
		// The timer is scheduled before pOeffnen because the help window's own event loop runs the
		// timer. pOeffnen returns only after that window is closed.
		p.display.timerExec(100, lR[0]);
		Shell lHaupt = p.aktShell.getShell();
		pOeffnen.tue();
		// Closing help must leave the main shell alive, and no Info shell may remain.
		assertFalse(lHaupt.isDisposed());
		for (Shell lS : p.display.getShells())
			assertFalse("Info".equals(lS.getText()), "Hilfefenster offen");
		// A null result means no Info window appeared before the deadline.
		assertNotNull(lSeite[0], "kein Hilfefenster");
		return lSeite[0];
	}

	/** Erstes Element der Art im Fenster; mit pText der Knopf oder das Werkzeug mit dem Text. */
	static Widget element(Control pC, Class<?> pArt, String pText) {
		// A non-null pText casts the match to Button, so a text is only compared on buttons. In
		// tool bars, items with that text match too. The search is depth-first, and the first
		// match wins.
		if (pArt.isInstance(pC) && (pText == null || ((Button) pC).getText().equals(pText)))
			return pC;
		if (pC instanceof ToolBar && pText != null)
			for (ToolItem lT : ((ToolBar) pC).getItems())
				if (lT.getText().equals(pText))
					return lT;
		if (pC instanceof Composite)
			for (Control lK : ((Composite) pC).getChildren())
				if (element(lK, pArt, pText) != null)
					return element(lK, pArt, pText);
		return null;
	}
}
