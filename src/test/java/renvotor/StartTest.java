/*
 * Checks program start-up. The first test repeats the start sequence by hand on a fresh database
 * and checks the libraries read from the copied catalogue. The others start through TestProgramm,
 * which records messages instead of showing dialogs. All of them work on static state in Bst, so
 * each test builds its own start and puts back any value it changes.
 */
package renvotor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import renvotor.katalog.Lib;
import renvotor.tools.BMenues;
import renvotor.tools.RenvotorProperties;
import renvotor.tools.db.RenvotorDB;
import renvotor.tools.db.Version;

/**
 * Erster Start: Bibliotheken aus dem ausgelieferten Katalog, Hauptfenster gegen den Ersatz-Server.
 */
class StartTest {

	@Test
	void ersterStartLaedtAusgeliefertenKatalog() throws Throwable {
		// Deleting db forces a first start with an empty database; the catalogues come from the
		// folder named by the renvotor.dir property.
		File lArbeit = new File(System.getProperty("user.dir"));
		FileUtils.deleteQuietly(new File(lArbeit, "db"));
		FileUtils.copyDirectory(new File(System.getProperty("renvotor.dir"), "kataloge"), new File(lArbeit, "kataloge"));
		// Same order as TestProgramm.start: logging before the context, system properties before
		// the database, version update before reading the user.
		Bst.initBst("log.txt", 5);
		Bst.cTx = new RenvotorContext();
		Bst.cTx.leseSysProp();
		RenvotorDB.initDB();
		RenvotorDB.updateVersion(Bst.version = Version.leseVersion(1));
		Bst.cTx.leseNutzer();
		Bst.prop = new RenvotorProperties();

		// With an empty database the catalogue must be loaded before leseAlleLibs can read it;
		// null means no start catalogue, and commit makes the result persistent.
		Bst.cTx.ladeLibs();
		Bst.cTx.leseAlleLibs(null);
		RenvotorDB.commit();

		assertEquals(4, Lib.leseAlleLibs().size());
		assertEquals(1, Bst.cTx.getAktTypWerkNr());
		assertEquals("nbh", Bst.cTx.getAktLib().getLibKurzName());
		// The catalogue is copied unchanged here, so the REST URL keeps port 8089.
		assertEquals("http://127.0.0.1:8089/", Bst.cTx.getNutzer().getRestUrl());
		assertEquals(0, Bst.cTx.getNutzer().getLoginTypNr());
		assertNotNull(Bst.cTx.getLibMitTypWerkNr(5));
	}

	@Test
	void hauptfensterZweiterStartUndKatalogArgument() throws Throwable {
		// neu writes the catalogue with short name nbh, which start matches case-insensitively to
		// Bst.Inst.NBH.
		TestProgramm lP = TestProgramm.neu();
		assertEquals(Bst.Inst.NBH, Bst.inst);
		assertTrue(lP.istRestVerbindungOK());
		// finde returns null for a missing or disabled button, so each button must be shown and
		// enabled.
		for (int lNr : new int[] { BMenues.mLogin, BMenues.mLoginMail, BMenues.mRegistrieren,
				BMenues.mSchnellFindenAlles, BMenues.mWechselnZuBraille, BMenues.mWechselnZuFilm })
			assertNotNull(lP.finde(lNr), "Knopf " + lNr);
		assertTrue(lP.aktShell.getShell().getText().contains("NBH-Daisy".toLowerCase()), lP.aktShell.getShell().getText());
		assertTrue(lP.meldungen.isEmpty(), lP.meldungen.toString());

		// start without neu keeps the database, so the libraries are not reloaded and the count
		// stays 4; the -kat: value is lower-cased and selects type 2.
		lP = TestProgramm.start("-kat:NBH-Braille");
		assertEquals(2, lP.getAktTypWerkNr());
		assertEquals(4, lP.getAnzLibs());
		assertTrue(lP.meldungen.isEmpty(), lP.meldungen.toString());
	}

	/** Hilfen beim Start: eine Java-Version ohne Punkt ("17") und ein leeres Datum. */
	@Test
	void javaVersionOhnePunktUndLeeresDatum() throws Throwable {
		// Saved and put back in finally, because later tests read the same static value.
		String lVersion = Bst.javaVersion;
		Bst.javaVersion = "17";
		try {
			assertTrue(new RenvotorContext().testJavaVersion("1.8"));
			assertFalse(new RenvotorContext().testJavaVersion("21"));
		} finally {
			Bst.javaVersion = lVersion;
		}
		assertEquals("", Bst.getAnzeigeDatumZeitStr((java.sql.Date) null));
	}

	/** Ohne erreichbaren Server startet das Programm ohne Online-Verbindung; Anmelden geht nicht. */
	@Test
	void startOhneServer() throws Throwable {
		// neu writes the catalogue with the running server's port; neuerServer then stops it, and
		// start does not start a new one, so that URL has no listener.
		TestProgramm.neu();
		TestProgramm.neuerServer();
		TestProgramm lP = TestProgramm.start();
		assertFalse(lP.istRestVerbindungOK());
		assertEquals("Keine Online-Verbindung.", lP.text("statusText"));
		lP.druecke(BMenues.mLogin);
		assertEquals(List.of("Login ist nicht möglich, keine Verbindung zum Server"), lP.meldungen);
	}
}
