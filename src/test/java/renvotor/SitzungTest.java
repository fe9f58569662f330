/*
 * Each test builds a TestProgramm, drives the session screens by pressing menu entries and filling
 * fields by name, and then checks the last message, the questions asked, the current mask, the
 * local profile tables and the REST client. Queued answers in antworten decide the yes/no
 * questions, and fragen records them. Tests that need saved state call TestProgramm.start() to
 * restart with the stored login data and properties. After each test the server is replaced, so
 * password changes and resets do not reach the next test.
 */
package renvotor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import renvotor.bilder.MeineDatenBild;
import renvotor.bilder.MenuBild;
import renvotor.tools.BMenues;

/**
 * Sitzung (J4-J12): Anmelden mit Nummer und Name oder mit Mail und Passwort, automatisch beim Start,
 * Abmelden, Registrieren, Passwort aendern und zuruecksetzen, Meine Daten, Medium wechseln; durch die
 * Fenster des Programms gegen den Ersatz-Server. Jeder Test bekommt einen frischen Server (Passwoerter).
 */
class SitzungTest {

	/**
	 * The mail address several tests use to log in with the password Lesen2024.
	 */
	static final String anna = "anna.muster@example.org";

	/**
	 * Password changes and resets alter the server's accounts, so a new server is made after every
	 * test.
	 */
	@AfterEach
	void neuerServer() {
		TestProgramm.neuerServer();
	}

	/**
	 * The table name is pasted into the query, so a caller can append a where clause, for example
	 * "tbl_profil where t_typ_werk_nr<>2".
	 */
	static int zeilen(String pTabelle) throws Exception {
		try (ResultSet lRS = Bst.conn.createStatement().executeQuery("select count(*) from " + pTabelle)) {
			lRS.next();
			return lRS.getInt(1);
		}
	}

	/** Angemeldet mit den Listen des Lesers ("Meine Medien") auf dem Hauptbild. */
	static void meineMedien(TestProgramm pP) throws Exception {
		assertTrue(pP.istAngemeldet(), pP.meldungen.toString());
		assertTrue(pP.maske() instanceof MenuBild);
		assertEquals(pP.getAktTypWerkNr() == 4 ? 4 : 2, pP.feld("bild"));
		assertNotNull(pP.finde(BMenues.mLogout));
		assertEquals(1, pP.getNutzer().getAnmelden());
	}

	@Test
	void anmeldenMitNummerUndNamen() throws Throwable {
		TestProgramm lP = TestProgramm.neu();
		lP.anmelden();
		meineMedien(lP);
		// Logging in fills three profile rows and at least one order row in the local database.
		assertEquals(3, zeilen("tbl_profil"));
		assertTrue(zeilen("tbl_profil_bestellung") > 0);
		assertTrue(lP.getNutzer().istPunktschriftMitarbeiter());
		assertTrue(lP.meldungen.isEmpty(), lP.meldungen.toString());
	}

	@Test
	void anmeldemaskePrueftFelderUndServerWeistFalscheNamenAb() throws Throwable {
		TestProgramm lP = TestProgramm.neu();
		lP.druecke(BMenues.mLogin);
		// Each row gives number, first name, surname, birth date and the expected message. Values
		// starting with "p" are message keys looked up with gS; the rest are literal texts. A
		// wrong or future date gets the format message, and each case keeps the login mask.
		String[][] lFaelle = { { "", "Anna", "Muster", "01.02.1970", "pNutzerFehlt" }, { "4711", "", "Muster", "01.02.1970", "pVorNameFehlt" },
				{ "4711", "Anna", "", "01.02.1970", "pNachNameFehlt" }, { "4711", "Anna", "Muster", "", "pGeburtsdatumFehlt" },
				{ "4711", "Anna", "Muster", "1.Feb.70", "Geburtsdatum im format: tt.mm.jjjj eingeben." },
				{ "4711", "Anna", "Muster", "01.02.2999", "Geburtsdatum im format: tt.mm.jjjj eingeben." } };
		for (String[] lF : lFaelle) {
			lP.setze("nutzerNummerText", lF[0], "vorNameText", lF[1], "nachNameText", lF[2], "geburtsdatumText", lF[3]);
			lP.druecke(BMenues.mOkEnter);
			assertEquals(lF[4].startsWith("p") ? lP.gS(lF[4]) : lF[4], lP.letzteMeldung());
			assertTrue(lP.maske() instanceof MeineDatenBild);
		}
		// The field stays empty after "47a1" is entered.
		lP.setze("nutzerNummerText", "", "nutzerNummerText", "47a1");
		assertEquals("", lP.text("nutzerNummerText"));
		// The surname keeps the value from the last case, so only the first name is wrong, and the
		// server rejects the login.
		lP.setze("nutzerNummerText", "4711", "vorNameText", "Berta", "geburtsdatumText", "01.02.1970");
		lP.druecke(BMenues.mOkEnter);
		assertEquals("Die Anmeldung ist fehlgeschlagen", lP.letzteMeldung());
		assertFalse(lP.istAngemeldet());
		assertEquals(0, lP.getNutzer().getAnmelden());
		assertNotNull(lP.finde(BMenues.mLogin));
	}

	@Test
	void anmeldenMitMailUnd486() throws Throwable {
		TestProgramm lP = TestProgramm.neu();
		// This account is answered with the request for a new password: no login, and the mail
		// mask stays until cancelled.
		lP.anmeldenMail("erika.beispiel@example.org", "Alt1948");
		assertTrue(lP.letzteMeldung().startsWith("Bitte fordern Sie ein neues Passwort"), lP.letzteMeldung());
		assertFalse(lP.istAngemeldet());
		assertTrue(lP.maske() instanceof MeineDatenBild);
		lP.druecke(BMenues.mAbbrechen);
		lP.anmeldenMail(anna, "Lesen2024");
		meineMedien(lP);
		assertEquals(4711, lP.getNutzer().getNutzNr());
		assertEquals(3, zeilen("tbl_profil"));
	}

	@Test
	void automatischesAnmeldenBeimStartMitBeidenArten() throws Throwable {
		// Pass 0 stores data from a login by number and name, pass 1 from a login by mail. Each
		// restart with start() must log in again automatically and show no message.
		for (int i = 0; i < 2; i++) {
			TestProgramm lP = TestProgramm.neu();
			if (i == 0)
				lP.anmelden();
			else
				lP.anmeldenMail(anna, "Lesen2024"); // ohne Namen: nur loginMail kann anmelden
			lP = TestProgramm.start();
			meineMedien(lP);
			assertEquals(3, zeilen("tbl_profil"));
			assertTrue(lP.meldungen.isEmpty(), lP.meldungen.toString());
		}
	}

	@Test
	void abmelden() throws Throwable {
		TestProgramm lP = TestProgramm.neu();
		lP.anmelden();
		// Logout empties both profile tables and ends the server session, so leseProfil answers
		// 408. The stored number, first name and login flag are cleared.
		lP.druecke(BMenues.mLogout);
		assertEquals("Abgemeldet", lP.letzteMeldung());
		assertFalse(lP.istAngemeldet());
		assertEquals(0, zeilen("tbl_profil") + zeilen("tbl_profil_bestellung"));
		assertEquals(408, Bst.restClient.leseProfil());
		assertEquals(0, lP.getNutzer().getAnmelden());
		assertEquals(0, lP.getNutzer().getNutzNr());
		assertEquals("", lP.getNutzer().getVorname());
		assertNotNull(lP.finde(BMenues.mLogin));
		assertEquals(1, lP.feld("bild"));
		// Anmeldedaten beim Abmelden behalten
		lP.druecke(BMenues.mLoginDatenLoeschen);
		lP.anmelden();
		lP.druecke(BMenues.mLogout);
		assertEquals(0, lP.getNutzer().getAnmelden());
		assertEquals(4711, lP.getNutzer().getNutzNr());
		assertEquals("Anna", lP.getNutzer().getVorname());
		// ein anderer Leser ohne Punktschrift-Downloadliste bekommt keinen Punktschrift-Download
		lP.anmeldenMail("juergen.oneil@example.org", "Hören+55");
		assertTrue(lP.istMitBrailleDownload());
		lP.druecke(BMenues.mLogout);
		lP.anmelden();
		assertFalse(lP.istMitBrailleDownload());
	}

	@Test
	void registrieren() throws Throwable {
		TestProgramm lP = TestProgramm.neu();
		lP.druecke(BMenues.mRegistrieren);
		// Without a queued answer the question leaves the program on bild 1. With NO it opens the
		// registration form, bild 3.
		assertEquals("Haben Sie bereits eine Nutzernummer?", lP.fragen.get(0));
		assertEquals(1, lP.feld("bild"));
		lP.druecke(BMenues.mAbbrechen);
		lP.antworten.add(SWT.NO);
		lP.druecke(BMenues.mRegistrieren);
		assertEquals(3, lP.feld("bild"));
		lP.druecke(BMenues.mNutzungsordnung);
		assertEquals("https://hoerbuecherei.example/nutzungsordnung", lP.geoeffnet.get(0));
		// The checks run in this order: salutation, birth date format, choice of media, then
		// acceptance of the terms. Each press shows only the first failing check.
		lP.druecke(BMenues.mOkEnter);
		assertEquals(lP.gS("pAnredeFehlt"), lP.letzteMeldung());
		lP.setze("regAnredeText", "Frau", "regVorNameText", "Clara", "regNachNameText", "Neu", "regGeburtsdatumText", "3.März");
		lP.druecke(BMenues.mOkEnter);
		assertEquals("Format des Geburtsdatums ist falsch", lP.letzteMeldung());
		lP.setze("regGeburtsdatumText", "03.03.1980", "regTelefonText", "040 123", "regEMailAdresseText", "clara@example.org",
				"regStrasseText", "Weg 2", "regPlzText", "20000", "regOrtText", "Musterstadt");
		lP.druecke(BMenues.mOkEnter);
		assertEquals("Bitte wählen Sie aus, was Sie ausleihen möchten", lP.letzteMeldung());
		((Button) lP.feld("regBrailleCheckButton")).setSelection(true);
		lP.druecke(BMenues.mOkEnter);
		assertTrue(lP.letzteMeldung().startsWith("Bitte lesen Sie die Nutzungsordnung"));
		((Button) lP.feld("regOkCheckButton")).setSelection(true);
		lP.druecke(BMenues.mOkEnter);
		assertEquals("Registrierungswunsch ist übermittelt", lP.letzteMeldung());
		assertTrue(lP.maske() instanceof MenuBild);

		// BHB: das Formular hat keine Punktschrift-Auswahl
		lP = TestProgramm.neu("bhb");
		lP.antworten.add(SWT.NO);
		lP.druecke(BMenues.mRegistrieren);
		lP.setze("regAnredeText", "Herr", "regVorNameText", "Bo", "regNachNameText", "Neu", "regGeburtsdatumText", "03.03.1980",
				"regTelefonText", "1", "regEMailAdresseText", "bo@example.org", "regStrasseText", "Weg 2", "regPlzText", "20000",
				"regOrtText", "Musterstadt");
		((Button) lP.feld("regBrailleCheckButton")).setSelection(true);
		((Button) lP.feld("regOkCheckButton")).setSelection(true);
		lP.druecke(BMenues.mOkEnter);
		assertEquals("Registrierungswunsch ist übermittelt", lP.letzteMeldung());

		// With "dzb", registration asks nothing and opens one page instead of the form.
		lP = TestProgramm.neu("dzb");
		lP.druecke(BMenues.mRegistrieren);
		assertEquals(1, lP.geoeffnet.size());
		assertTrue(lP.fragen.isEmpty());
	}

	@Test
	void passwortAendern() throws Throwable {
		TestProgramm lP = TestProgramm.neu("dzb");
		lP.anmeldenMail("juergen.oneil@example.org", "Hören+55");
		lP.druecke(BMenues.mChangePassword);
		// Missing old password comes first. Unequal new passwords clear both new fields. A wrong
		// old password is rejected by the server and closes the form, so it is opened again.
		lP.druecke(BMenues.mOkEnter);
		assertEquals(lP.gS("pAltesPasswortFehlt"), lP.letzteMeldung());
		lP.setze("passwortText", "Hören+55", "passwortNeu1Text", "Neu-1", "passwortNeu2Text", "Neu-2");
		lP.druecke(BMenues.mOkEnter);
		assertEquals(lP.gS("pNeuesPasswortUngleich"), lP.letzteMeldung());
		assertEquals("", lP.text("passwortNeu1Text") + lP.text("passwortNeu2Text"));
		lP.setze("passwortText", "falsch", "passwortNeu1Text", "Neu-1", "passwortNeu2Text", "Neu-1");
		lP.druecke(BMenues.mOkEnter);
		assertTrue(lP.letzteMeldung().contains("Das bisherige Passwort ist nicht richtig"), lP.letzteMeldung());
		lP.druecke(BMenues.mChangePassword);
		lP.setze("passwortText", "Hören+55", "passwortNeu1Text", "Neu-1", "passwortNeu2Text", "Neu-1");
		lP.druecke(BMenues.mOkEnter);
		assertEquals("Ihr Passwort ist geändert", lP.letzteMeldung());
		// The new password is stored on the Nutzer, the session stays valid, and a fresh mail
		// login with it answers 200.
		assertEquals("Neu-1", lP.getNutzer().getPasswort());
		meineMedien(lP);
		assertEquals(200, Bst.restClient.loginMail("juergen.oneil@example.org", "Neu-1"));
	}

	@Test
	void passwortZuruecksetzen() throws Throwable {
		TestProgramm lP = TestProgramm.neu();
		lP.druecke(BMenues.mLoginMail);
		lP.druecke(BMenues.mResetPassword);
		// Reset with an empty field, then with an unknown address, then with a known one. The
		// known one asks two questions, and afterwards the old password gets 401.
		assertEquals(lP.gS("pMailFehlt"), lP.letzteMeldung());
		lP.setze("eMailAdresseText", "niemand@example.org");
		lP.druecke(BMenues.mResetPassword);
		assertTrue(lP.letzteMeldung().contains("niemand@example.org ist nicht bekannt"), lP.letzteMeldung());
		lP.setze("eMailAdresseText", anna);
		lP.druecke(BMenues.mResetPassword);
		assertTrue(lP.letzteMeldung().startsWith("Ihr Passwort wird zurückgesetzt"), lP.letzteMeldung());
		assertEquals(2, lP.fragen.size());
		assertEquals(401, Bst.restClient.loginMail(anna, "Lesen2024"));
	}

	@Test
	void meineDatenZeigtDieGespeichertenAnmeldedaten() throws Throwable {
		TestProgramm lP = TestProgramm.neu();
		lP.anmelden();
		lP.druecke(BMenues.mMeineDaten);
		// A login by number shows the number mask (bild 1) with the stored data; a mail login
		// shows the mail mask (bild 2) with address and password.
		assertEquals(1, lP.feld("bild"));
		assertEquals("4711 Anna Muster 01.02.1970", lP.text("nutzerNummerText") + " " + lP.text("vorNameText") + " "
				+ lP.text("nachNameText") + " " + lP.text("geburtsdatumText"));
		lP = TestProgramm.neu();
		lP.anmeldenMail(anna, "Lesen2024");
		lP.druecke(BMenues.mMeineDaten);
		assertEquals(2, lP.feld("bild"));
		assertEquals(anna + " Lesen2024", lP.text("eMailAdresseText") + " " + lP.text("passwortText"));
	}

	@Test
	void mediumWechselnUndBeimNaechstenStartBehalten() throws Throwable {
		TestProgramm lP = TestProgramm.neu();
		lP.anmelden();
		// Each pair is a menu entry and the media type number it must set. Afterwards the profile
		// may only hold rows of that type, and the window title must end with "zeitschrift" for
		// type 4 or the library short id otherwise.
		int[][] lWechsel = { { BMenues.mWechselnZuBraille, 2 }, { BMenues.mWechselnZuZeitschrift, 4 }, { BMenues.mWechselnZuGD, 5 },
				{ BMenues.mWechselnZuDaisy, 1 }, { BMenues.mWechselnZuFilm, 3 } };
		for (int[] lW : lWechsel) {
			lP.druecke(lW[0]);
			assertEquals(lW[1], lP.getAktTypWerkNr());
			meineMedien(lP);
			assertTrue(zeilen("tbl_profil where t_typ_werk_nr<>" + lW[1]) == 0 && zeilen("tbl_profil") > 0, "Typ " + lW[1]);
			String lTitel = lP.aktShell.getShell().getText().toLowerCase();
			assertTrue(lTitel.endsWith(lW[1] == 4 ? "zeitschrift" : lP.getAktLib().getLibKurzID().toLowerCase()), lTitel);
		}
		Bst.prop.schreibeProp(); // wie beim Programmende (endeFkt)
		lP = TestProgramm.start();
		// The last switch in the list set type 3, which the restart must keep.
		assertEquals(3, lP.getAktTypWerkNr());
		meineMedien(lP);
	}

	@Test
	void zeitablauf408MeldetAb() throws Throwable {
		TestProgramm lP = TestProgramm.neu();
		lP.anmelden();
		Bst.restClient.logout(); // die Sitzung des Servers endet
		// The next action after the server session ends answers 408. The program reports the
		// timeout and logs out locally, offering the login entry again.
		lP.druecke(BMenues.mWechselnZuBraille);
		assertEquals("Zeitablauf - bitte neu anmelden (login)", lP.letzteMeldung());
		assertFalse(lP.istAngemeldet());
		assertNotNull(lP.finde(BMenues.mLogin));
	}
}
