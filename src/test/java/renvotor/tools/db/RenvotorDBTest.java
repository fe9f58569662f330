/*
 * Sets up one new Derby database in a temporary folder once for the whole class, then checks the
 * version upgrade and the save, read and change round trips of user, library and order rows. All
 * tests share this single database and nothing resets it between them, so each test works on the
 * tables that neueDB prepared.
 */
package renvotor.tools.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import renvotor.Bst;
import renvotor.RenvotorContext;
import renvotor.katalog.Lib;
import renvotor.katalog.Nutzer;
import renvotor.katalog.ProfilBestellung;

/**
 * Neue Derby-DB in einem temporaeren Ordner: Tabellen, Versionsschritte, Speichern von Zeilen.
 */
class RenvotorDBTest {

	@BeforeAll
	static void neueDB() throws Exception {
		// Logging, context and database location are put into Bst before RenvotorDB.initDB, which
		// is called last.
		File lDir = Files.createTempDirectory("renvotordb").toFile();
		Bst.initBst(new File(lDir, "log.txt").getPath(), 5);
		Bst.cTx = new RenvotorContext();
		// The location is a file: path to the folder online inside the temporary directory.
		Bst.dbFile = "file:" + lDir.getAbsolutePath() + "/online";
		RenvotorDB.initDB();
	}

	@Test
	void versionBis5UndZweiterLaufOhneSchritt() throws Exception {
		// A new database reads version 0 for row 1; after the upgrade the stored row must be at 5
		// and no longer marked as changed.
		Version lVersion = Version.leseVersion(1);
		assertEquals(0, lVersion.getVersionNr());
		Bst.version = lVersion;
		RenvotorDB.updateVersion(lVersion);

		Version lGelesen = Version.leseVersion(1);
		assertEquals(5, lGelesen.getVersionNr());
		assertFalse(lGelesen.istGeaendert());
		// zweiter Lauf: kein Schritt (case 0/1 wuerde an der vorhandenen Tabelle scheitern)
		RenvotorDB.updateVersion(lGelesen);
		assertEquals(5, Version.leseVersion(1).getVersionNr());
		// An unchanged capture date shows that the second updateVersion call wrote nothing to the
		// version row.
		assertEquals(lGelesen.getErfassDatum(), Version.leseVersion(1).getErfassDatum());
	}

	@Test
	void nutzerUndLibSpeichernLesenAendern() throws Exception {
		// User 1 is read, changed and saved twice before the commit; the read that follows must
		// show the first name from the first save and the surname from the second.
		Nutzer lNutzer = Nutzer.leseNutzer(1);
		lNutzer.setVorname("Erika");
		lNutzer.setRestUrl("http://127.0.0.1:1/");
		lNutzer.speichernDB();
		lNutzer = Nutzer.leseNutzer(1);
		lNutzer.setNachname("Muster");
		lNutzer.speichernDB();
		RenvotorDB.commit();
		lNutzer = Nutzer.leseNutzer(1);
		assertEquals("Erika", lNutzer.getVorname());
		assertEquals("Muster", lNutzer.getNachname());
		assertEquals("http://127.0.0.1:1/", lNutzer.getRestUrl());

		// Library 1 is built with the short id kat1 and saved, then read back with only its short
		// name changed.
		Lib lLib = new Lib(1, "kat1");
		lLib.setLibName("Daisy-Katalog");
		lLib.speichernDB();
		lLib = Lib.leseLib(1);
		lLib.setLibKurzName("nbh");
		lLib.speichernDB();
		// update schreibt nur die geaenderte Spalte: der Name bleibt
		lLib = Lib.leseLib(1);
		assertEquals("Daisy-Katalog", lLib.getLibName());
		assertEquals("nbh", lLib.getLibKurzName());
		assertEquals("kat1", lLib.getLibKurzID());
		// A count of exactly one row in tbl_lib shows that the second save changed the existing
		// row and did not add one; an unknown id 2 reads as null.
		ResultSet rs = RenvotorDB.createStatement().executeQuery("select count(*) from tbl_lib");
		rs.next();
		assertEquals(1, rs.getInt(1));
		assertNull(Lib.leseLib(2));
	}

	@Test
	void bestellungAendernUndSpeichern() throws Exception {
		// The order with order number 77 and status 50 is saved and found again by that number;
		// after priority and title change, status 50 must still be there.
		ProfilBestellung lBest = new ProfilBestellung(1, 1, 10001, 77, "01.02.2024");
		lBest.setStatusNr(50);
		lBest.speichernDB();
		lBest = ProfilBestellung.leseBestellungMitBestNr(77);
		lBest.setPrioNr(10);
		lBest.setTitel("Effi Briest");
		lBest.speichernDB();
		lBest = ProfilBestellung.leseBestellungMitBestNr(77);
		assertEquals(10, lBest.getPrioNr());
		assertEquals("Effi Briest", lBest.getTitel());
		assertEquals(50, lBest.getStatusNr());
	}
}
