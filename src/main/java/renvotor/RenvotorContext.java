/*
 * Holds the client's shared state and the steps that fill it: platform flags, the stored user and
 * login, the selected work type and catalog, profile lists, the current profile number for each
 * type, display settings, fonts, icons and the localized texts. The login methods read the stored
 * Nutzer, check its required fields and call Bst.restClient. Profile, order and loan data are then
 * fetched from that client and written to the local database as Profil and ProfilBestellung rows.
 * Long server calls run on a worker thread while the UI thread shows a wait shell and pumps events
 * in disposeWarteBild until warteDone is called. Masks are shown one at a time through
 * zeigeNeuesBild, and every title and message text comes from the bundle that setSprache loads. So
 * initLadeDB or initDialog has to run before gS, and initDialog needs display and aktShell already
 * set.
 */
package renvotor;

import renvotor.bilder.RenvotorInfoBild;
import renvotor.bilder.MeineDatenBild;
import renvotor.bilder.MenuBild;
import renvotor.bilder.SuchBild;
import renvotor.bilder.TrefferBild;
import renvotor.interfaces.RenvotorBestellungBrailleXML;
import renvotor.interfaces.RenvotorBestellungDaisyXML;
import renvotor.interfaces.RenvotorBestellungFilmXML;
import renvotor.interfaces.RenvotorBestellungGDXML;
import renvotor.interfaces.RenvotorBestellungXML;
import renvotor.interfaces.RenvotorProfilXML;
import renvotor.interfaces.RenvotorResultBestellungBrailleXML;
import renvotor.interfaces.RenvotorResultBestellungDaisyXML;
import renvotor.interfaces.RenvotorResultBestellungFilmXML;
import renvotor.interfaces.RenvotorResultBestellungGDXML;
import renvotor.interfaces.RenvotorResultBestellungXML;
import renvotor.interfaces.RenvotorResultDownloadXML;
import renvotor.interfaces.RenvotorResultProfilDownloadXML;
import renvotor.interfaces.RenvotorResultSystematikXML;
import renvotor.interfaces.RenvotorSystematikXML;
import renvotor.katalog.LadeXml;
import renvotor.katalog.Lib;
import renvotor.katalog.Nutzer;
import renvotor.katalog.Profil;
import renvotor.katalog.ProfilBestellung;
import renvotor.katalog.Systematik;
import renvotor.tools.BMenues;
import renvotor.tools.RenvotorCrypt;
import renvotor.tools.RenvotorException;
import renvotor.tools.RenvotorProperties;
import renvotor.tools.SuchContext;
import renvotor.tools.bild.AuswahlDialog;
import renvotor.tools.bild.BMaske;
import renvotor.tools.bild.DShell;
import renvotor.tools.db.RenvotorDB;

import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Date;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.ws.rs.ClientErrorException;

import javazoom.jl.player.Player;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class RenvotorContext {

	/**
	 * Not assigned in this class; it must be set before initDialog, zeigeWarteBild, beep or any
	 * wait-shell method runs, since all of them create widgets on it or pump its event loop.
	 */
	public Display display;
	/**
	 * Parent shell for message boxes, the choice dialog and the probe widgets in
	 * setFontsUndFarben; zeigeWarteBild hides it and disposeWarteBild shows it again.
	 */
	public DShell aktShell;

	/**
	 * Wait-shell state shared by zeigeWarteBild, warteDone and disposeWarteBild; warteDone is set
	 * to false when the wait shell opens and to true by the worker thread when its job ends.
	 */
	private Shell warteShell;
	private Text warteText;
	private boolean warteDone;
	
	/**
	 * setLoginTyp maps an int to these constants by ordinal, so 0 is beide, 1 alt and 2 mail;
	 * reordering the constants changes what stored numbers mean.
	 */
	public enum LoginTyp {
		beide,
		alt,
		mail
	}
	/**
	 * One slot per mask number, indexed by the Bst mask constants; zeigeNeuesBild clears the slot
	 * of the mask being left, so at most one slot is filled after each switch.
	 */
	private Object frame[] = new Object[Bst.maxMaskenNr];
	public int retFrage = 0;
	public RenvotorInfoBild infoFrame;

	private boolean unterLinux;
	private boolean unterMac;

	/**
	 * The work type the user is working in; leseProfilStart stores only profiles of this type, and
	 * createMaskenTitel uses it to choose the title suffix.
	 */
	private int aktTypWerkNr;
	private Nutzer nutzer;
	private boolean angemeldet;
	private LoginTyp loginTyp;

	/**
	 * Raw list of Profil objects, filled by loginMail and aktualisierenProfilListe from
	 * Profil.leseProfile for the current work type; getAnzProfile needs it to be non-null.
	 */
	private ArrayList profilListe;
	private int aktProfilInd;

	public RenvotorContext() throws Exception {

		// Only the prefixes "Mac" and "Linux" are checked; any other system, such as Windows,
		// leaves both flags false, and ladeIcons then cuts six characters from jar paths instead
		// of five.
		String lSys = System.getProperty("os.name");

		if (lSys.startsWith("Mac")) {
			setUnterMac(true);
		}
		if (lSys.startsWith("Linux")) {
			setUnterLinux(true);
		}

		// ladeIcons and ladeSWTIcon look up "images/" resources through this loader, so it has to
		// be set before initDialog.
		Bst.cl = getClass().getClassLoader();

		Bst.log(5, "Ende RenvotorContext Constructor");
	}

	private void setUnterLinux(boolean b) {
		unterLinux = b;
	}

	public boolean istLinux() {
		return unterLinux;
	}

	private void setUnterMac(boolean b) {
		unterMac = b;
	}

	public boolean istMac() {
		return unterMac;
	}

	/**
	 * Type 4 (magazine) has no own catalog, so aktLib and the stored current catalog stay
	 * unchanged for it. Any other type must match a loaded Lib, or a RenvotorException is thrown.
	 */
	public void setAktTypWerkNr(int pTypWerkNr) throws Exception {
		// The type is stored before the catalog lookup, so if the lookup throws, aktTypWerkNr
		// already holds the new number while aktLib still points to the previous catalog.
		aktTypWerkNr = pTypWerkNr;

		if (pTypWerkNr == Bst.typWerkNrZeitschrift) {
			return;
		}

		int lLibNr = getLibNrMitTypWerkNr(pTypWerkNr);

		if (lLibNr == -1) {
			throw new RenvotorException("typWerkNr: " + pTypWerkNr);
		}

		aktLib = libArray[lLibNr];
		log(3, "aktLib: " + aktLib.getLibKurzID());
		// Persists the chosen catalog's short ID in the properties and clears Bst.letzterSC
		// whenever the catalog changes.
		Bst.prop.setAktKatalog(aktLib.getLibKurzID());
		Bst.letzterSC = null;
	}

	public int getAktTypWerkNr() {
		return aktTypWerkNr;
	}

	public Nutzer getNutzer() {
		return nutzer;
	}

	public void leseNutzer() throws Exception {
		nutzer = Nutzer.leseNutzer(1);
	}

	public void setAngemeldet(boolean b) {
		angemeldet = b;
	}

	public boolean istAngemeldet() {
		return angemeldet;
	}

	public LoginTyp getLoginTyp() {
		return loginTyp;
	}

	/**
	 * Values outside 0 to 2 match no constant, so loginTyp keeps its previous value and nothing is
	 * reported.
	 */
	public void setLoginTyp(int pLoginTyp) throws Exception {
		for (LoginTyp lLoginTyp : LoginTyp.values()) {
			if (pLoginTyp == lLoginTyp.ordinal()) {
				loginTyp = lLoginTyp;

				Bst.log(5, "LoginTyp: " + lLoginTyp.toString());
				break;
			}
		}
	}

	/**
	 * Reloads the user row and checks the fields in a fixed order: number, first name, last name,
	 * birth date. The first one that is missing shows its own message and returns status401
	 * without contacting the server. A rejected server login also returns status401. Otherwise the
	 * result is statusOK and istAngemeldet becomes true.
	 */
	public int login() throws Exception {
		int lStatus = 0;

		leseNutzer();
		int lNutzerNr = getNutzer().getNutzNr();

		if (lNutzerNr == 0) {
			meldung("Bitte Anmeldedaten eingeben - die Nutzernummer fehlt für die Anmeldung");
			return RenvotorRestClient.status401;
		}

		String lVorname = getNutzer().getVorname();
		if (lVorname == null || lVorname.length() == 0) {
			meldung("Der Vorname fehlt für die Anmeldung");
			return RenvotorRestClient.status401;
		}

		String lNachname = getNutzer().getNachname();
		if (lNachname == null || lNachname.length() == 0) {
			meldung("Der Nachname fehlt für die Anmeldung");
			return RenvotorRestClient.status401;
		}

		Date lGeburtsdatum = getNutzer().getGeburtsdatum();
		if (lGeburtsdatum == null) {
			meldung("Das Geburtsdatum fehlt für die Anmeldung");
			return RenvotorRestClient.status401;
		}

		if (Bst.restClient.login(lNutzerNr, lVorname, lNachname,
				Bst.getDatumStr(lGeburtsdatum))) {
			setAngemeldet(true);
		} else {
			meldung("Die Anmeldung ist fehlgeschlagen");
			return RenvotorRestClient.status401;
		}

		// For the NBH installation the local staff flag is brought in line with what the server
		// reports: set to 1 when the server says yes and the row says no, set to 0 in the opposite
		// case. Each change is saved, committed and read back, so nutzer always matches the
		// database row.
		if (Bst.inst == Bst.Inst.NBH) {
			if (Bst.restClient.istPunktschriftMitarbeiter()) {
				if (!getNutzer().istPunktschriftMitarbeiter()) {
					getNutzer().setPunktschriftMitarbeiterNr(1);
					nutzer.speichernDB();
					RenvotorDB.commit();
					nutzer = Nutzer.leseNutzer(1);
				}
			} else {
				if (getNutzer().istPunktschriftMitarbeiter()) {
					getNutzer().setPunktschriftMitarbeiterNr(0);
					nutzer.speichernDB();
					RenvotorDB.commit();
					nutzer = Nutzer.leseNutzer(1);
				}
			}
		}

		lStatus = RenvotorRestClient.statusOK;
		return lStatus;
	}

	/**
	 * Starts at status401, so a missing mail address or password returns that status without a
	 * server call. Unlike login, the server's status is returned as it is, and the failure message
	 * appears only when it differs from statusOK.
	 */
	public int loginMail() throws Exception {
		int lStatus = RenvotorRestClient.status401;

		leseNutzer();
		String lMail = getNutzer().getEMail();
		if (lMail == null || lMail.length() == 0) {
			meldung("Die Mail-Adresse fehlt für die Anmeldung");
			return lStatus;
		}

		String lPasswort = getNutzer().getPasswort();
		if (lPasswort == null || lPasswort.length() == 0) {
			meldung("Das Passwort fehlt für die Anmeldung");
			return lStatus;
		}

		Bst.log(5, "Login: " + lMail);

		lStatus = Bst.restClient.loginMail(lMail, lPasswort);

		if (lStatus == RenvotorRestClient.statusOK) {

			Bst.cTx.setAngemeldet(true);

			// Loads the profiles of the current work type into profilListe; if exactly one profile
			// exists and it is a magazine profile, the type switches to magazine, which for that
			// type stores only the number and leaves the catalog unchanged.
			setProfilListe(Profil.leseProfile(getAktTypWerkNr()));

			ArrayList lProfilListe = getProfilListe();

			if (lProfilListe.size() == 1) {
				Profil lProfil = (Profil) lProfilListe.get(0);

				int lTypWerkNr = lProfil.getTypWerkNr();
				if (lTypWerkNr == Bst.typWerkNrZeitschrift) {
					this.setAktTypWerkNr(lTypWerkNr);
				}
			}

			return lStatus;
		}

		meldung("Die Anmeldung ist fehlgeschlagen");

		return lStatus;
	}

	/**
	 * Saves the new number, commits, then rereads the row so nutzer reflects what was written.
	 */
	public void setNutzerNr(int pNutzerNr) throws Exception {
		getNutzer().setNutzNr(pNutzerNr);
		getNutzer().speichernDB();
		RenvotorDB.commit();
		leseNutzer();
	}

	/**
	 * Marks the stored user for automatic login and reloads the row after the commit.
	 */
	public void setNutzerImmerAnmelden() throws Exception {
		nutzer.setAnmelden(1);
		nutzer.speichernDB();
		RenvotorDB.commit();
		nutzer = Nutzer.leseNutzer(1);
	}

	/**
	 * Clears the automatic-login flag; when getLoginDatenLoeschen is true, which initDialog makes
	 * the default if the property is missing, number, names, birth date, mail and password are
	 * cleared too before saving.
	 */
	public void setNutzerNichtAnmelden() throws Exception {
		nutzer.setAnmelden(0);
		if (getLoginDatenLoeschen()) {
			nutzer.setNutzNr(0);
			nutzer.setVorname(null);
			nutzer.setNachname(null);
			nutzer.setGeburtsdatum(null);
			nutzer.setEMail(null);
			nutzer.setPasswort(null);
		}
		nutzer.speichernDB();
		RenvotorDB.commit();
		nutzer = Nutzer.leseNutzer(1);
	}

	/**
	 * The SuchContext only carries an error message from the worker thread back to the UI thread.
	 * BusyIndicator.showWhile runs lLongJob on the UI thread, but that job just starts a worker
	 * and returns at once, so the real waiting happens in disposeWarteBild. The worker calls
	 * warteDone and display.wake, which ends display.sleep in that loop. Exceptions become the
	 * message shown afterwards; other Throwables go to Bst.abbruch.
	 */
	public void leseProfil(final RenvotorResultProfilDownloadXML pResult)
			throws Exception {
		final SuchContext lSC = new SuchContext(
				Bst.cTx.getAktTypWerkNr(), SuchContext.suchtypSchnellAlles);

		Runnable lLongJob = new Runnable() {
			@Override
			public void run() {

				Thread lThread = new Thread(new Runnable() {
					@Override
					public void run() {
						lSC.setFehlermeldung(null);

						try {
							leseProfilStart(pResult);
						} catch (ClientErrorException cex) {
							lSC.setFehlermeldung(cex.getMessage());
						} catch (Exception e) {
							lSC.setFehlermeldung(e.getMessage());
						} catch (Throwable t) {
							Bst.abbruch("", t);
						}
						Bst.cTx.warteDone();
						Bst.cTx.display.wake();
					}
				});
				lThread.start();
			}
		};

		// The wait shell opens before the worker starts because zeigeWarteBild resets warteDone to
		// false; if the worker finished first, that reset would erase its signal and
		// disposeWarteBild would wait until the user closed the wait shell.
		Bst.cTx.zeigeWarteBild(Bst.appliName + " Meine Medien werden gelesen");

		BusyIndicator.showWhile(Bst.cTx.display, lLongJob);

		Bst.cTx.disposeWarteBild();

		if (lSC.getFehlermeldung() != null) {
			meldung("Fehler: " + lSC.getFehlermeldung());
			return;
		}
	}

	/**
	 * Runs on the worker thread started by leseProfil. It deletes the local online tables first,
	 * then rebuilds profiles, loans and the download and magazine flags from the server result. A
	 * download profile on an unexpected work type throws a plain Exception, which leseProfil shows
	 * as an error.
	 */
	public void leseProfilStart(RenvotorResultProfilDownloadXML pResult)
			throws Exception {
		log(5, "Start leseProfil");
		RenvotorDB.deleteOnlineTabellen();

		// Per-type current profile numbers go back to 0, so below the first profile of each type
		// becomes the current one, unless the list chosen before for the active type is still there.
		int[] lZielProfLiNr = profLiNrArray.clone();
		// Copies the current profile number of each type before resetting them all to 0, so the
		// choice made before can be restored further down.
		resetAktProfLiNr();
		setMitZeitschrift(false);
		setMitDaisyDownload(false);
		setMitBrailleDownload(false);
		int lTypWerkNrAlt = -1;

		ArrayList lProfilListe = pResult.getTrefferliste();
		log(5, "Start Profile: " + lProfilListe.size());
		for (int i = 0; i < lProfilListe.size(); i++) {
			RenvotorProfilXML lProfXML = (RenvotorProfilXML) lProfilListe.get(i);

			int lTypWerkNr = lProfXML.getTypWerkNr();
			int lProfLiNr = lProfXML.getProfLiNr();
			// The download list number marks which downloads are available: Daisy, Film and
			// magazine profiles set the Daisy flag, Braille profiles set the Braille flag. The
			// flags were cleared above, so they reflect only this result.
			if (lProfLiNr == Bst.downloadProfLiNr) {
				switch (lTypWerkNr) {
				case Bst.typWerkNrDaisy:
				case Bst.typWerkNrFilm:
				case Bst.typWerkNrZeitschrift:
					setMitDaisyDownload(true);
					break;
				case Bst.typWerkNrBraille:
					setMitBrailleDownload(true);
					break;
				default:
					throw new Exception("Download-Profil bei Werktyp: "
							+ lTypWerkNr);
				}
			}

			String lProfLiName = lProfXML.getProfLiName();

			Profil lProfil = new Profil(lTypWerkNr, lProfLiNr, lProfLiName);
			lProfil.setBedarf(lProfXML.getBedarf());
			lProfil.setBedarfOffen(lProfXML.getBedarfOffen());
			lProfil.setVersandart(lProfXML.getVersandart());
			lProfil.setAnzAusleihen(lProfXML.getAnzAusleihen());
			lProfil.setAnzBestellungen(lProfXML.getAnzBestellungen());

			// Profiles of other work types are not stored and their loans are not read; they only
			// affect the download and magazine flags.
			if (lTypWerkNr == getAktTypWerkNr()) {
				log(5, "Profil: " + lProfLiName + " " + lTypWerkNr
						+ "/" + lProfLiNr);
				lProfil.speichernDB();
				// Keeps the first profile per work type as the current one. Later profiles of the
				// same type replace it only when they are the list chosen before.
				if (getAktProfLiNr(lTypWerkNr) == 0 || lProfLiNr == lZielProfLiNr[lTypWerkNr - 1]) {
					setAktProfLiNr(lTypWerkNr, lProfLiNr);
				}
				// Magazine profiles read their order list page by page, all other types read their
				// loans, and that call fetches only the first page.
				if (lTypWerkNr == Bst.typWerkNrZeitschrift) {
					leseBestListe(lTypWerkNr, lProfLiNr);
				} else {
					leseAusleihen(lTypWerkNr, lProfLiNr);
				}

			}
			// mitZeitschrift is set as soon as any magazine-type profile appears, whichever type
			// is active.
			if (lTypWerkNr != lTypWerkNrAlt) {
				lTypWerkNrAlt = lTypWerkNr;
				if (lTypWerkNr == Bst.typWerkNrZeitschrift) {
					setMitZeitschrift(true);
				}
			}
		}

		// One commit covers all deletions and inserts above; the user row is read again
		// afterwards.
		RenvotorDB.commit();
		nutzer = Nutzer.leseNutzer(1);

	}

	public void setProfilListe(ArrayList pProfilListe) {
		profilListe = pProfilListe;
	}

	public ArrayList getProfilListe() {
		return profilListe;
	}

	public int getAktProfilInd() {
		return aktProfilInd;
	}

	public void setAktProfilInd(int pProfilInd) {
		aktProfilInd = pProfilInd;
	}

	/**
	 * Counts the profiles of the given type in profilListe, leaving out entries whose list number
	 * is 24. For example, three Daisy profiles with list numbers 1, 2 and 24 give 2.
	 */
	public int getAnzProfile(int pTypWerkNr) throws Exception {
		int lAnz = 0;
		for (int i = 0; i < profilListe.size(); i++) {

			Profil lProfil = (Profil) profilListe.get(i);
			if (lProfil.getTypWerkNr() == pTypWerkNr
					&& lProfil.getProfLiNr() != 24) {
				lAnz++;
			}
		}
		return lAnz;
	}

	/**
	 * Flag that is only stored and returned here; other classes set and read it.
	 */
	private boolean profLiAktualisieren = false;

	public void setProfLiAktualisieren(boolean b) {
		profLiAktualisieren = b;
	}

	public boolean getProfLiAktualisieren() {
		return profLiAktualisieren;
	}

	/**
	 * Deletes the stored profiles of pTypWerkNr and reloads them from the server, but then refills
	 * profilListe for the current work type, which can differ from pTypWerkNr.
	 */
	public void aktualisierenProfilListe(int pTypWerkNr) throws Exception {
		RenvotorDB.deleteProfile(pTypWerkNr);
		leseProfilListe(pTypWerkNr);
		setProfilListe(Profil.leseProfile(getAktTypWerkNr()));
	}

	/**
	 * Writes every profile the server returns with speichernDB; unlike leseProfilStart it does not
	 * filter by work type or download list and sets no flags.
	 */
	public void leseProfilListe(int pTypWerkNr) throws Exception {
		RenvotorResultProfilDownloadXML lResult = null;
		lResult = Bst.restClient.leseProfilListe(pTypWerkNr);

		ArrayList lProfilListe = lResult.getTrefferliste();

		for (int i = 0; i < lProfilListe.size(); i++) {
			RenvotorProfilXML lProfXML = (RenvotorProfilXML) lProfilListe.get(i);

			int lTypWerkNr = lProfXML.getTypWerkNr();
			int lProfLiNr = lProfXML.getProfLiNr();
			String lProfLiName = lProfXML.getProfLiName();

			Profil lProfil = new Profil(lTypWerkNr, lProfLiNr, lProfLiName);
			lProfil.setBedarf(lProfXML.getBedarf());
			lProfil.setBedarfOffen(lProfXML.getBedarfOffen());
			lProfil.setVersandart(lProfXML.getVersandart());
			lProfil.setAnzAusleihen(lProfXML.getAnzAusleihen());
			lProfil.setAnzBestellungen(lProfXML.getAnzBestellungen());

			Bst.log(5, "Profil: " + lTypWerkNr + " / " + lProfLiNr);
			lProfil.speichernDB();
		}
	}

	/**
	 * The stored orders of this one profile are removed before the list is read again, so it holds
	 * only what the server now reports.
	 */
	public void aktualisierenBestListe(int pTypWerkNr, int pProfLiNr)
			throws Exception {
		RenvotorDB.deleteOnlineBestellung(pTypWerkNr, pProfLiNr);
		leseBestListe(pTypWerkNr, pProfLiNr);
	}

	/**
	 * Requests pages starting at 1 until the server reports zero pages or the page just read
	 * equals the reported page count. With three pages, for example, pages 1, 2 and 3 are read and
	 * the loop stops after page 3. Only orders whose status number is bestStatusAusgeliehen are
	 * saved; all others are read and discarded.
	 */
	public void leseBestListe(int pTypWerkNr, int pProfLiNr) throws Exception {
		log(5, "Start BestListe: " + pTypWerkNr);

		int lSeiteNr = 1;

		// alle Seiten nacheinander lesen
		while (true) {

			RenvotorResultBestellungXML lResult = null;
			lResult = Bst.restClient.leseBestellListe(pTypWerkNr, pProfLiNr,
					0, lSeiteNr);

			if (lResult.getAnzSeiten() == 0) {
				break;
			}

			ArrayList lBestListe = lResult.getTrefferliste();

			for (int j = 0; j < lBestListe.size(); j++) {

				RenvotorBestellungXML lBestXML = (RenvotorBestellungXML) lBestListe
						.get(j);

				// Catalog and family numbers are narrowed to int with a cast, which keeps only the
				// low 32 bits if the server ever sends larger values.
				ProfilBestellung lBest = new ProfilBestellung(
						lBestXML.getTypWerkNr(), lBestXML.getProfLiNr(),
						(int) lBestXML.getKatalogNr(), lBestXML.getBestNr(),
						lBestXML.getBestDatum());

				lBest.setFamNr((int) lBestXML.getFamNr());
				lBest.setFamFolgeNr(lBestXML.getFamFolgeNr());
				lBest.setZusatz(lBestXML.getBestZusatz());
				lBest.setStatus(lBestXML.getBestStatus());
				lBest.setStatusNr(lBestXML.getBestStatusNr());
				lBest.setPrioNr(lBestXML.getBestPrioNr());
				lBest.setAusleihDatum(lBestXML.getAusleihDatum());
				lBest.setMahnDatum(lBestXML.getMahnDatum());
				lBest.setName1(lBestXML.getName1());
				lBest.setTitel(lBestXML.getTitel());

				lBest.setSpielzeit(lBestXML.getSpielzeit());
				lBest.setAnzBand(lBestXML.getAnzBaende());
				lBest.setZeitschriftNr(lBestXML.getZeitschriftNr());
				lBest.setZeitschriftTypNr(lBestXML.getZeitschriftTypNr());
				lBest.setAusgabeJahr(lBestXML.getAusgabeJahr());
				lBest.setAusgabeNr(lBestXML.getAusgabeNr());

				if (lBestXML.getBestStatusNr() == RenvotorBestellungXML.bestStatusAusgeliehen) {
					log(5, "speichern Best: " + j + " = "
							+ lBestXML.getTypWerkNr() + "/"
							+ lBestXML.getKatalogNr() + " "
							+ lBest.getStatusNr() + " " + lBestXML.getTitel());
					lBest.speichernDB();
				}
			}
			if (lResult.getAnzSeiten() == lSeiteNr) {
				break;
			}
			lSeiteNr++;
		}
	}

	public void leseAusleihen(int pTypWerkNr, int pProfLiNr) throws Exception {
		log(5, "Start Ausleihen: " + pTypWerkNr);

		// Only the first page is read here; lSeiteNr stays 1. Every Daisy, Braille, Film or GD
		// result is turned into a RenvotorBestellungXML below, so one loop handles them all.
		SuchContext lAktSC = new SuchContext(pTypWerkNr, SuchContext.suchtypSchnellName);

		int lSeiteNr = 1;

		ArrayList lBestListe = null;

		// Each branch fetches page 1 of its own result type and returns without writing anything
		// when the server reports zero pages; an unknown work type throws before any request.
		switch (pTypWerkNr) {
		case Bst.typWerkNrDaisy: {

			RenvotorResultBestellungDaisyXML lResultDaisy = Bst.restClient
					.leseAusleihenDaisy(lAktSC, pProfLiNr, 0, lSeiteNr);

			if (lResultDaisy.getAnzSeiten() == 0) {
				return;
			}

			lBestListe = lResultDaisy.getTrefferliste();
		}
			break;
		case Bst.typWerkNrBraille: {

			RenvotorResultBestellungBrailleXML lResultBraille = Bst.restClient
					.leseAusleihenBraille(lAktSC, pProfLiNr, 0, lSeiteNr);

			if (lResultBraille.getAnzSeiten() == 0) {
				return;
			}

			lBestListe = lResultBraille.getTrefferliste();
		}
			break;
		case Bst.typWerkNrFilm: {

			RenvotorResultBestellungFilmXML lResultFilm = Bst.restClient
					.leseAusleihenFilm(lAktSC, pProfLiNr, 0, lSeiteNr);

			if (lResultFilm.getAnzSeiten() == 0) {
				return;
			}

			lBestListe = lResultFilm.getTrefferliste();
		}
			break;
		case Bst.typWerkNrGD: {

			RenvotorResultBestellungGDXML lResultGD = Bst.restClient
					.leseAusleihenGD(lAktSC, pProfLiNr, 0, lSeiteNr);

			if (lResultGD.getAnzSeiten() == 0) {
				return;
			}

			lBestListe = lResultGD.getTrefferliste();
		}
			break;

		default:
			throw new RenvotorException("Werktyp: " + pTypWerkNr);
		}

		// Same conversion as in leseBestListe. Here too, only entries whose status is
		// bestStatusAusgeliehen reach the database.
		Bst.log(5, "Anzbest: " + lBestListe.size());

		for (int j = 0; j < lBestListe.size(); j++) {

			RenvotorBestellungXML lBestXML = null;

			Object lO = lBestListe.get(j);
			// The element class decides which RenvotorBestellungXML constructor copies the fields.
			// The four classes match the four result types requested above.
			if (lO instanceof RenvotorBestellungDaisyXML) {
				lBestXML = new RenvotorBestellungXML(
						(RenvotorBestellungDaisyXML) lO);
			}
			if (lO instanceof RenvotorBestellungBrailleXML) {
				lBestXML = new RenvotorBestellungXML(
						(RenvotorBestellungBrailleXML) lO);
			}
			if (lO instanceof RenvotorBestellungFilmXML) {
				lBestXML = new RenvotorBestellungXML((RenvotorBestellungFilmXML) lO);
			}
			if (lO instanceof RenvotorBestellungGDXML) {
				lBestXML = new RenvotorBestellungXML((RenvotorBestellungGDXML) lO);
			}

			ProfilBestellung lBest = new ProfilBestellung(
					lBestXML.getTypWerkNr(), lBestXML.getProfLiNr(),
					(int) lBestXML.getKatalogNr(), lBestXML.getBestNr(),
					lBestXML.getBestDatum());

			lBest.setFamNr((int) lBestXML.getFamNr());
			lBest.setFamFolgeNr(lBestXML.getFamFolgeNr());
			lBest.setZusatz(lBestXML.getBestZusatz());
			lBest.setStatus(lBestXML.getBestStatus());
			lBest.setStatusNr(lBestXML.getBestStatusNr());
			lBest.setPrioNr(lBestXML.getBestPrioNr());
			lBest.setAusleihDatum(lBestXML.getAusleihDatum());
			lBest.setMahnDatum(lBestXML.getMahnDatum());

			lBest.setName1(lBestXML.getName1());
			lBest.setTitel(lBestXML.getTitel());
			lBest.setSpielzeit(lBestXML.getSpielzeit());
			lBest.setAnzBand(lBestXML.getAnzBaende());
			lBest.setZeitschriftNr(lBestXML.getZeitschriftNr());
			lBest.setZeitschriftTypNr(lBestXML.getZeitschriftTypNr());
			lBest.setAusgabeJahr(lBestXML.getAusgabeJahr());
			lBest.setAusgabeNr(lBestXML.getAusgabeNr());
			if (lBestXML.getBestStatusNr() == RenvotorBestellungXML.bestStatusAusgeliehen) {
				log(5, "speichern Best: " + j + " = "
						+ lBestXML.getTypWerkNr() + "/"
						+ lBestXML.getKatalogNr() + " " + lBest.getStatusNr()
						+ " " + lBestXML.getTitel());
				lBest.speichernDB();
			}
		}
	}

	/**
	 * Cache flag for getSystematik. Once it is true, later calls return at once for any work type
	 * until setSystematikLesen clears it.
	 */
	private boolean systematikGelesen = false;
	private ArrayList systematikArrayList = null;

	public void setSystematikLesen() {
		systematikGelesen = false;
	}

	public ArrayList getSystematikArrayList() throws Exception {
		return systematikArrayList;
	}

	public void getSystematik(int pTypWerkNr) throws Exception {
		if (systematikGelesen) {
			return;
		}

		// The list is replaced before the server call, so a null result leaves an empty list and
		// the flag still false, and the next call asks the server again.
		systematikArrayList = new ArrayList();

		// todo, höchste Stufe bei Inst oder Typ oder Katalog
		int lStufe = 5;
		// Depth of the classification tree to request: 5 by default, 6 for BSVO and 2 for BBH.
		if (Bst.inst == Bst.Inst.BSVO) {
			lStufe = 6;
		}
		if (Bst.inst == Bst.Inst.BBH) {
			lStufe = 2;
		}

		RenvotorResultSystematikXML lResult = Bst.restClient.leseSystematik(
				pTypWerkNr, lStufe);

		if (lResult == null) {
			return;
		}
		ArrayList lSystematikListe = lResult.getTrefferliste();

		int aktSysStufe = 0;
		String lAktNamePfx1 = null;
		String lAktName = null;

		for (int i = 0; i < lSystematikListe.size(); i++) {

			RenvotorSystematikXML lSysXML = (RenvotorSystematikXML) lSystematikListe
					.get(i);

			int lTypWerkNr = lSysXML.getTypWerkNr();

			int lSystematikNr = lSysXML.getSystematikNr();
			int lSystematikStufe = lSysXML.getStufe();
			String lKennung = lSysXML.getKennung();
			String lSystematikName = lSysXML.getName();
			int lSystematikAnzWerke = lSysXML.getAnzWerke();

			// Display names use only the level-1 entry as a prefix. After level 1 "Romane" a
			// level-2 "Krimi" becomes "Romane / Krimi", and a level-3 entry below it also gets
			// just "Romane / " in front. Before any level-1 entry the prefix is still null, which
			// string concatenation turns into the text "null".
			if (lSystematikStufe == 1) {
				lAktNamePfx1 = lSystematikName + " / ";
				lAktName = lSystematikName;
			} else {
				lAktName = lAktNamePfx1 + lSystematikName;
			}

			Bst.log(5, "Sys: " + lSystematikNr + "/" + lSystematikStufe + "/"
					+ lAktName);

			Systematik lSys = new Systematik();
			lSys.setSystematikNr(lSystematikNr);
			lSys.setSystematikStufe(lSystematikStufe);
			lSys.setSystematikKennung(lKennung);
			lSys.setSystematikBezeichnung(lSystematikName);
			lSys.setSystematikName(lAktName);
			lSys.setSystematikAnzWerke(lSystematikAnzWerke);

			systematikArrayList.add(lSys);
		}

		RenvotorDB.commit();

		// Set only after the whole list is built, so an exception in the loop leaves the cache
		// marked unread.
		systematikGelesen = true;
	}

	/**
	 * Copies selected system properties into Bst fields and logs them. If System.getProperties
	 * throws a SecurityException, lSysProp stays null and only the file separator is set, to "/".
	 */
	public void leseSysProp() {
		Properties lSysProp = null; 

		try {
			lSysProp = new Properties(System.getProperties());

			Enumeration e = lSysProp.propertyNames();
			while (e.hasMoreElements()) {
				String s = (String) e.nextElement();
			}
		} catch (SecurityException e) {
			Bst.cTx.log(1, "sysprop kann nicht gelesen werden");
		}

		if (lSysProp != null) {
			try {
				// The working directory becomes a file URL with a trailing slash, for example
				// "file:/home/u/app/"; any failure to build it is passed to Bst.abbruch.
				Bst.userDirUrl = new URL("file:"
						+ lSysProp.getProperty(Bst.userDirStr) + "/");
				Bst.cTx.log(5, "userDirUrl: " + Bst.userDirUrl);
			} catch (Exception e) {
				Bst.abbruch("userDir URL", e);
			}

			Bst.userDir = lSysProp.getProperty(Bst.userDirStr);
			Bst.cTx.log(5, "ArbeitsVerz: " + Bst.userDir);
	
			Bst.userHome = lSysProp.getProperty(Bst.userHomeStr);
			Bst.cTx.log(5, "home-Verz: " + Bst.userHome);
	
			Bst.userLanguage = lSysProp.getProperty(Bst.userLanguageStr);
			Bst.userCountry = lSysProp.getProperty(Bst.userCountryStr);
			Bst.cTx.log(3, "Sprache: " + Bst.userLanguage + "/" + Bst.userCountry);
	
			Bst.fileSeparator = lSysProp.getProperty(Bst.fileSeparatorStr);
			Bst.cTx.log(5, "file.separator: " + Bst.fileSeparator);
	
			Bst.osName = lSysProp.getProperty(Bst.osNameStr);
			Bst.osArch = lSysProp.getProperty(Bst.osArchStr);
	
			Bst.patchLevel = lSysProp.getProperty("sun.os.patch.level");
			Bst.cTx.log(1, "Betriebssystem: " + Bst.osName + " - "
					+ Bst.patchLevel + " - " + Bst.osArch);
	
			Bst.javaVersion = lSysProp.getProperty(Bst.javaVersionStr);
			Bst.javaArch = lSysProp.getProperty(Bst.javaArchStr);
	
			Bst.cTx.log(1, "Java-Version: " + Bst.javaVersion + " - "
					+ Bst.javaArch);
	
			Bst.accessBridgeRet = lSysProp.getProperty(Bst.accessBridgeStr);
			// accessBridge is set to true only for the exact text "true"; any other value leaves
			// the field as it was.
			if (Bst.accessBridgeRet != null && Bst.accessBridgeRet.equals("true")) {
				Bst.accessBridge = true;
			}
			Bst.cTx.log(1, "AccessBridge: " + Bst.accessBridge + "/"
					+ Bst.accessBridgeRet);
	
		} else { // kein SysProp
			Bst.fileSeparator = "/";
		}
	}

	public void initLadeDB() throws Throwable {
		// Builds the properties and applies the language; a missing or non-numeric language value
		// falls back to index 0, and the non-numeric case is logged.
		int i = 0;
		Bst.prop = new RenvotorProperties();

		String s = Bst.prop.getSprache();
		if (s != null) {
			try {
				i = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				log(1, "nicht numerischer Wert in Prop Sprache: " + s);
			}
		}
		setSprache(i);

	}
	
	public void initDialog() throws Throwable {
		// Order matters: the properties are created first because every setting below is read from
		// them. Fonts need display and aktShell. The language must be set before icons are loaded
		// and before any text is fetched. Boolean.valueOf treats any value other than "true"
		// (ignoring case) as false. Missing values default to false for maximized, test size and
		// large font, and to true for colors, both audio settings, both message settings and
		// deleting login data.
		int i = 0;
		// Speicher anzeigen
		speicherbelegung();

		Bst.prop = new RenvotorProperties();
		// Resets the page size to 20 on each initDialog, whatever value was set before.
		setAnzTrefferJeSeite(20);

		String s = Bst.prop.getAnzeige();
		if (s == null) {
			maximiert = false;
		} else {
			maximiert = Boolean.valueOf(s).booleanValue();
		}

		s = Bst.prop.getTestBildGroesse();
		if (s == null) {
			testBildGroesse = false;
		} else {
			testBildGroesse = Boolean.valueOf(s).booleanValue();
		}

		s = Bst.prop.getGrosseSchrift();
		if (s == null) {
			grosseSchrift = false;
		} else {
			grosseSchrift = Boolean.valueOf(s).booleanValue();
		}

		s = Bst.prop.getFarbenVerwendet();
		if (s == null) {
			farbenVerwendet = true;
		} else {
			farbenVerwendet = Boolean.valueOf(s).booleanValue();
		}

		// Only the screen bounds are logged here; the window size itself is not changed.
		Rectangle lDR = display.getBounds();

		log(3, "Bildschirmgröße Breite = " + lDR.width + " Höhe = " + lDR.height);

		log(3, "Maximiert = " + maximiert);
		setFontsUndFarben();

		s = Bst.prop.getSprache();
		if (s != null) {
			try {
				i = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				log(1, "nicht numerischer Wert in Prop Sprache: " + s);
			}
		}
		setSprache(i);

		s = Bst.prop.getAudioHinweis();
		if (s == null) {
			setAudioHinweis(true);
		} else {
			setAudioHinweis(Boolean.valueOf(s).booleanValue());
		}

		s = Bst.prop.getAudioFrage();
		if (s == null) {
			setAudioFrage(true);
		} else {
			setAudioFrage(Boolean.valueOf(s).booleanValue());
		}

		s = Bst.prop.getZeigeEndeMeldung();
		if (s == null) {
			zeigeEndeMeldung = true;
		} else {
			zeigeEndeMeldung = Boolean.valueOf(s).booleanValue();
		}

		s = Bst.prop.getZeigeAlleMeldungen();
		if (s == null) {
			zeigeAlleMeldungen = true;
		} else {
			zeigeAlleMeldungen = Boolean.valueOf(s).booleanValue();
		}

		s = Bst.prop.getLoginDatenLoeschen();
		if (s == null) {
			loginDatenLoeschen = true;
		} else {
			loginDatenLoeschen = Boolean.valueOf(s).booleanValue();
		}

		ladeIcons();
		
		setDLVerfuegbar();

	}

	/**
	 * Creates the status colors and fonts, then builds one enlarged font per widget kind. For each
	 * kind it creates a throwaway widget on a hidden composite, takes its default font data and
	 * adds getGrosseSchriftPlus points to every height. For example, a 9-point default becomes 13.
	 * The enlarged fonts are built whether or not grosseSchrift is on; callers such as
	 * zeigeWarteBild use them only when it is. Everything created here is released in
	 * disposeFonts.
	 */
	private void setFontsUndFarben() throws Exception {
		
		// Farben zur Darstellung des Bestellstatus auf dem Trefferbild
		Bst.cSGruen = new Color(display, 0, 128, 0);  // dunkelgrün
		Bst.cSBlau = new Color(display, 171, 221, 255);
		Bst.cSBraun = new Color(display, 90, 30, 20);
		Bst.cSRot = new Color(display, 255, 150, 150);
		Bst.cSAlpha = 90;

		Bst.statusFontBold = new Font(Bst.cTx.display, "AREAL", 10, SWT.BOLD);

		// Hilfsmaske, um die Standard-Fonts der Widgets zu ermitteln
		Composite lTopMaske = new Composite(aktShell.getShell(), SWT.NONE);
		FontData[] lFontData = null;

		Text lText = new Text(lTopMaske, SWT.BORDER | SWT.MULTI | SWT.WRAP); 
		lFontData = lText.getFont().getFontData();
		int i;

		for (i = 0; i < lFontData.length; i++) {
			Bst.log(5, "TextFont: " + lFontData[i].getName() + " / "
					+ lFontData[i].getHeight());
			Bst.log(5, "TextFont: " + lFontData[i].toString());
			// Only the height is changed; name and style stay those of the platform default for
			// this widget kind.
			lFontData[i].setHeight(lFontData[i].getHeight() + getGrosseSchriftPlus());
			Bst.log(5, "TextFont: " + lFontData[i].toString());
		}
		Bst.log(5, "Farbe f/b: " + lText.getForeground() + " / "
				+ lText.getBackground());
		Bst.grosserFontText = new Font(display, lFontData);

		Label lLabel = new Label(lTopMaske, SWT.LEFT);
		lFontData = lLabel.getFont().getFontData();
		for (i = 0; i < lFontData.length; i++) {
			Bst.log(5, "LabelFont: " + lFontData[i].getName() + " / "
					+ lFontData[i].getHeight());
			lFontData[i].setHeight(lFontData[i].getHeight() + getGrosseSchriftPlus());
		}
		Bst.log(5, "Farbe f/b: " + lLabel.getForeground() + " / "
				+ lLabel.getBackground());
		Bst.grosserFontLabel = new Font(display, lFontData);

		Button lButton = new Button(lTopMaske, SWT.PUSH);
		lFontData = lButton.getFont().getFontData();
		for (i = 0; i < lFontData.length; i++) {
			Bst.log(5, "ButtonFont: " + lFontData[i].getName() + " / "
					+ lFontData[i].getHeight());
			lFontData[i].setHeight(lFontData[i].getHeight() + getGrosseSchriftPlus());
		}
		Bst.log(5, "Farbe f/b: " + lButton.getForeground() + " / "
				+ lButton.getBackground());
		Bst.grosserFontButton = new Font(display, lFontData);

		Button lCheckButton = new Button(lTopMaske, SWT.CHECK);
		lFontData = lCheckButton.getFont().getFontData();
		for (i = 0; i < lFontData.length; i++) {
			Bst.log(5, "CheckButtonFont: " + lFontData[i].getName() + " / "
					+ lFontData[i].getHeight());
			lFontData[i].setHeight(lFontData[i].getHeight() + getGrosseSchriftPlus());
		}
		Bst.log(5, "Farbe f/b: " + lCheckButton.getForeground() + " / "
				+ lCheckButton.getBackground());

		Bst.grosserFontCheckButton = new Font(display, lFontData);

		Button lRadioButton = new Button(lTopMaske, SWT.RADIO);
		lFontData = lRadioButton.getFont().getFontData();
		for (i = 0; i < lFontData.length; i++) {
			Bst.log(5, "RadioButtonFont: " + lFontData[i].getName() + " / "
					+ lFontData[i].getHeight());
			lFontData[i].setHeight(lFontData[i].getHeight() + getGrosseSchriftPlus());
		}
		Bst.log(5, "Farbe f/b: " + lRadioButton.getForeground() + " / "
				+ lRadioButton.getBackground());

		Bst.grosserFontRadioButton = new Font(display, lFontData);

		Combo lCombo = new Combo(lTopMaske, SWT.DROP_DOWN
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
		lFontData = lCombo.getFont().getFontData();
		for (i = 0; i < lFontData.length; i++) {
			Bst.log(5, "ComboFont: " + lFontData[i].getName() + " / "
					+ lFontData[i].getHeight());
			lFontData[i].setHeight(lFontData[i].getHeight() + getGrosseSchriftPlus());
		}

		Bst.log(5, "Farbe f/b: " + lCombo.getForeground() + " / "
				+ lCombo.getBackground());

		Bst.grosserFontCombo = new Font(display, lFontData);

		Table lTable = new Table(lTopMaske, SWT.NONE);
		lFontData = lTable.getFont().getFontData();
		for (i = 0; i < lFontData.length; i++) {
			Bst.log(5, "TableFont: " + lFontData[i].getName() + " / "
					+ lFontData[i].getHeight());
			lFontData[i].setHeight(lFontData[i].getHeight() + getGrosseSchriftPlus());
		}
		Bst.log(5, "Farbe f/b: " + lTable.getForeground() + " / "
				+ lTable.getBackground());

		Bst.grosserFontTable = new Font(display, lFontData);

		TableItem lTI = new TableItem(lTable, SWT.NONE);
		lFontData = lTI.getFont().getFontData();
		for (i = 0; i < lFontData.length; i++) {
			Bst.log(5, "TIFont: " + lFontData[i].getName() + " / "
					+ lFontData[i].getHeight());
			lFontData[i].setHeight(lFontData[i].getHeight() + getGrosseSchriftPlus());
		}
		Bst.log(5, "Farbe f/b: " + lTI.getForeground() + " / "
				+ lTI.getBackground());

		Bst.grosserFontTableItem = new Font(display, lFontData);

		List lList = new List(lTopMaske, SWT.NONE);
		lFontData = lList.getFont().getFontData();
		for (i = 0; i < lFontData.length; i++) {
			Bst.log(5, "ListFont: " + lFontData[i].getName() + " / "
					+ lFontData[i].getHeight());
			lFontData[i].setHeight(lFontData[i].getHeight() + getGrosseSchriftPlus());
		}
		Bst.log(5, "Farbe f/b: " + lList.getForeground() + " / "
				+ lList.getBackground());

		Bst.grosserFontList = new Font(display, lFontData);

		// Disposing the composite also disposes every probe widget created on it, while the Font
		// objects built from their data stay valid.
		lTopMaske.dispose();
		lTopMaske = null;

	}

	/**
	 * Releases exactly the four colors and ten fonts created in setFontsUndFarben, so calling it
	 * before initDialog throws a NullPointerException on the first color.
	 */
	public void disposeFonts() throws Exception {
		Bst.cSGruen.dispose();
		Bst.cSBlau.dispose();
		Bst.cSBraun.dispose();
		Bst.cSRot.dispose();
		
		Bst.statusFontBold.dispose();
		Bst.grosserFontButton.dispose();
		Bst.grosserFontCheckButton.dispose();
		Bst.grosserFontRadioButton.dispose();
		Bst.grosserFontCombo.dispose();
		Bst.grosserFontLabel.dispose();
		Bst.grosserFontText.dispose();
		Bst.grosserFontTable.dispose();
		Bst.grosserFontTableItem.dispose();
		Bst.grosserFontList.dispose();
	}
	
	////////////////////////////////

	public void initDialogRenvotor() throws Throwable {

		// A start catalog that is already set wins over the one stored in the properties.
		if (Bst.startKat == null) {
			Bst.startKat = Bst.prop.getAktKatalog();
		}
	}

	/**
	 * Fills Bst.iconMap with one Image per file under the "images/" resource folder, keyed by the
	 * path relative to that folder. The folder is listed directly when the classes run from a
	 * directory, and through the jar's entries when they run from a jar; any other protocol leaves
	 * the map empty. The folder must exist on the class path, since a missing resource makes lUrl
	 * null.
	 */
	private void ladeIcons() throws Throwable {
		// lade Icons

		Bst.iconMap = new HashMap<String, Image>();

		URL lUrl = Bst.cl.getResource("images/");
		String lProtocol = lUrl.getProtocol(); // file oder jar
		String lFileName = lUrl.getPath();

		if (lProtocol.equals("file")) {
			File fDir = new File(lUrl.getFile());
			String[] fListe = fDir.list();
			for (int i = 0; i < fListe.length; i++) {
				ladeSWTIcon(fListe[i]);
			}
		}

		if (lProtocol.equals("jar")) {

			// A jar resource path has the form "file:/path/app.jar!/images/"; the '!' separates
			// the jar file from the folder inside it.
			int lTrenner = lFileName.indexOf('!');
			log(4, "Trenner: " + lTrenner + " Name: " + lFileName);
			if (lTrenner == -1) {
				throw new RenvotorException(lFileName);
			}
			// Removes the "file:/" prefix. On Mac and Linux the leading slash of the absolute path
			// has to stay, so only "file:" (5 characters) is removed.
			int lPfx = 6; // file:/
			if (istMac() || istLinux()) {
				lPfx = 5; // file:
			}
			// Example on Linux with prefix 5: "file:/opt/app/app.jar!/images/" gives lJarName
			// "/opt/app/app.jar" and lJarDir "images/". On Windows prefix 6 turns
			// "file:/C:/app/app.jar!/images/" into "C:/app/app.jar".
			String lJarName = lFileName.substring(lPfx, lTrenner);
			String lJarDir = lFileName.substring(lTrenner + 2, lFileName
					.length());

			log(4, "JarDir: " + lJarDir);
			log(4, "JarName: " + lJarName);

			// Only encoded spaces are decoded; other percent escapes in the jar path stay as they
			// are.
			lJarName = lJarName.replace("%20", " ");
			log(4, "Name: " + lJarName);

			JarFile jf = new JarFile(lJarName);

			Enumeration e = jf.entries();
			while (e.hasMoreElements()) {
				JarEntry je = (JarEntry) e.nextElement();
				String lName = je.getName();
				// Directories are skipped and the folder prefix is cut off, so "images/a.png" is
				// passed as "a.png", matching the "images/" + name lookup in ladeSWTIcon.
				if (!je.isDirectory() && lName.startsWith(lJarDir)) {
					ladeSWTIcon(lName.substring(lJarDir.length(), lName
							.length()));
				}
			}
			jf.close();

		} // ende jar

	}

	/**
	 * Loads one image through the class loader and stores it under bildName; a name without a
	 * resource is only logged, so a missing icon shows up as a null from getIcon.
	 */
	private void ladeSWTIcon(String bildName) throws Throwable {
		Image image = null;
		URL iconURL = Bst.cl.getResource("images/" + bildName);

		if (iconURL != null) {
			InputStream lStream = iconURL.openStream();
			image = new Image(display, lStream);
			lStream.close();
			if (image != null) {
				Bst.iconMap.put(bildName, image);
				log(4, bildName + " geladen");
			}
		} else {
			// Fehler
			log(3, bildName + "nicht geladen");
		}
	}

	/**
	 * Returns null when the menu entry has no icon name or no image was loaded under that name.
	 */
	public Image getIcon(BMenues n) {
		Image lImage = null;

		String lIconName = n.getIconName();
		if (lIconName != null) {
			lImage = (Image) Bst.iconMap.get(lIconName);
		}
		return lImage;
	}

	/**
	 * Bounded buffer of up to six messages, collected by setHwText and emptied by getHwTexte;
	 * leseXML appends its content to its error text.
	 */
	private String[] hwTexte = null;
	private final int hwTexteAnz = 6;

	/**
	 * Joins the messages in slot order, each preceded by CR LF, and stops at the first empty slot.
	 * For example, {"a", "b", null, ...} gives "\r\na\r\nb". The buffer is dropped afterwards, so
	 * each message is returned only once; with no messages the result is "".
	 */
	public String getHwTexte() {
		StringBuffer texte = new StringBuffer(512);

		if (hwTexte == null) {
			return "";
		}

		for (int i = 0; i < hwTexte.length; i++) {
			if (hwTexte[i] == null) {
				break;
			}
			texte.append("\r\n" + hwTexte[i]);
		}
		hwTexte = null;
		return texte.toString();
	}

	/**
	 * When the last slot is taken, every entry moves down one and the new text goes to the end.
	 * For example, with m1 to m6 stored, adding m7 leaves m2 to m7. Otherwise the text goes into
	 * the first empty slot, so after a gap left by setHwText(int, String) it fills the gap, and
	 * entries behind a gap are not returned by getHwTexte.
	 */
	public void setHwText(String text) {
		if (hwTexte == null) {
			hwTexte = new String[hwTexteAnz];
		}

		if (hwTexte[hwTexte.length - 1] != null) {
			// wenn alle Arrays belegt sind, dann alle Arrays um eine Stelle
			// zurück setzen, damit es keinen Überlauf gibt (und die älteste
			// Meldung verloren geht)
			for (int i = 0; i < hwTexte.length - 1; i++) {
				hwTexte[i] = hwTexte[i + 1];
			}
			hwTexte[hwTexte.length - 1] = text;
			return;
		}

		// es ist noch Platz da
		int i;
		for (i = 0; i < hwTexte.length; i++) {
			if (hwTexte[i] == null) {
				break;
			}
		}
		hwTexte[i] = text;
	}

	/**
	 * Writes directly into a slot; pIndex must lie from 0 to 5 or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public void setHwText(int pIndex, String text) {
		if (hwTexte == null) {
			hwTexte = new String[hwTexteAnz];
		}

		hwTexte[pIndex] = text;
	}

	/**
	 * The initializer is true, but initDialog sets it to false when no display property is stored.
	 */
	private boolean maximiert = true;

	public boolean getMaximiert() {
		return maximiert;
	}

	public void setMaximiert(boolean b) {
		this.maximiert = b;
	}

	private boolean testBildGroesse = false;

	public boolean getTestBildGroesse() {
		return testBildGroesse;
	}

	public void setTestBildGroesse(boolean b) {
		testBildGroesse = b;
	}

	private boolean grosseSchrift = false;
	/**
	 * Points added to every default font height in setFontsUndFarben.
	 */
	private int grosseSchriftPlus = 4;

	public boolean getGrosseSchrift() {
		return grosseSchrift;
	}

	public int getGrosseSchriftPlus() {
		return grosseSchriftPlus;
	}

	public void setGrosseSchrift(boolean b) {
		grosseSchrift = b;
	}

	private boolean farbenVerwendet = true;

	public boolean getFarbenVerwendet() {
		return farbenVerwendet;
	}

	public void setFarbenVerwendet(boolean b) {
		farbenVerwendet = b;
	}

	private boolean loginDatenLoeschen = true;

	public boolean getLoginDatenLoeschen() {
		return loginDatenLoeschen;
	}

	public void setLoginDatenLoeschen(boolean b) {
		loginDatenLoeschen = b;
	}

	private boolean erstmals = true;

	/**
	 * Returns true on the first call only and false afterwards, until setErstmals(true) arms it
	 * again.
	 */
	public boolean istErstmals() {

		if (erstmals) {
			erstmals = false;
			return true;
		}
		return false;
	}

	public void setErstmals(boolean b) {
		erstmals = b;
	}

	/**
	 * The initializer is false, but initDialog sets it to true when the property is missing.
	 */
	private boolean zeigeEndeMeldung = false;

	public boolean getZeigeEndeMeldung() {
		return zeigeEndeMeldung;
	}

	public void setZeigeEndeMeldung(boolean b) {
		zeigeEndeMeldung = b;
	}

	private boolean zeigeAlleMeldungen = true;

	public boolean getZeigeAlleMeldungen() {
		return zeigeAlleMeldungen;
	}

	public void setZeigeAlleMeldungen(boolean b) {
		zeigeAlleMeldungen = b;
	}
	
	private boolean restVerbindungOK;

	public boolean istRestVerbindungOK() {
		return restVerbindungOK;
	}

	/**
	 * Same worker-thread and wait-shell pattern as leseProfil, but exceptions from the server call
	 * go to Bst.abbruch instead of being collected. The result is the field the worker wrote
	 * before calling warteDone, and disposeWarteBild does not return before that call unless the
	 * wait shell is closed.
	 */
	public boolean testRestVerbindung() throws Exception {
		// todo Fehlermeldung statt Abbruch 
		// Bst.abbruch-Aufruf innerhalb eines Threads ist problematisch
		
		Runnable lLongJob = new Runnable() {
			@Override
			public void run() {

				Thread lThread = new Thread(new Runnable() {
					@Override
					public void run() {

						try {
							if (Bst.restClient.info()) {
								restVerbindungOK = true;
							} else {
								restVerbindungOK = false;

							}
						} catch (Exception e) {
							Bst.abbruch("", e);
						} catch (Throwable t) {
							Bst.abbruch("", t);
						}
						warteDone();
						display.wake();
					}
				});
				lThread.start();
			}
		};

		// Opened before showWhile starts the worker, for the same reason as in leseProfil: it
		// resets warteDone to false.
		zeigeWarteBild("Die Verbindung zum Renvotor-Server wird überprüft");
		BusyIndicator.showWhile(display, lLongJob);
		
		disposeWarteBild();

		return restVerbindungOK;
	}

	private String restUrl;

	public void setRestUrl(String s) {
		restUrl = s;
	}

	public String getRestUrl() {
		return restUrl;
	}

	private String downloadUrl;

	public void xsetDownloadUrl(String s) {
		downloadUrl = s;
	}

	/**
	 * Returns false and logs the message locally when the server does not accept the log entry.
	 */
	public boolean infoLogServer(String pMeldung) throws Exception {
		if (!Bst.restClient.infoLog(pMeldung)) {
			log(3, "Kein Log? " + pMeldung);
			return false;
		}
		return true;
	}

	/**
	 * Any non-empty server version that differs from Bst.appliVersion sets the new-version flag.
	 * The test is plain string equality, so an older server version also counts as new. The
	 * returned value is the server's and may be null or empty.
	 */
	public String testRenvotorVersionPC() throws Exception {
		String lVersion = null;

		lVersion = Bst.restClient.getRenvotorVersionPC();

		if (lVersion != null && lVersion.length() > 0) {
			if (!lVersion.equals(Bst.appliVersion)) {
				Bst.log(3, "Neue Version: " + lVersion + " - dise Version: " + Bst.appliVersion);
				setNeueVersionLaden(true);
			} else {
				Bst.log(3, "Gleiche Version vom Server");
			}
		} else {
			Bst.log(3, "Keine Version vom Server");
		}
		return lVersion;
	}

	private boolean neueVersionLaden = false;

	/**
	 * The flag is only ever set to true; createNeuesBild closes the menu shell right after
	 * building it while the flag is true.
	 */
	private void setNeueVersionLaden(boolean b) {
		neueVersionLaden = b;
	}

	public boolean getNeueVersionLaden() {
		return neueVersionLaden;
	}

	/**
	 * Hits per result page; initDialog sets it back to 20.
	 */
	private int anzTrefferJeSeite = 20;

	public int getAnzTrefferJeSeite() {
		return anzTrefferJeSeite;
	}

	public void setAnzTrefferJeSeite(int pAnz) {
		anzTrefferJeSeite = pAnz;
	}

	// typ 1 3 daisy
	private boolean mitDaisyDownload = false;

	public boolean istMitDaisyDownload() {
		return mitDaisyDownload;
	}

	/**
	 * Set by leseProfilStart when a Daisy, Film or magazine download profile exists.
	 */
	public void setMitDaisyDownload(boolean b) {
		mitDaisyDownload = b;
	}

	// typ 2 Braille
	private boolean mitBrailleDownload = false;

	public boolean istMitBrailleDownload() {
		return mitBrailleDownload;
	}

	/**
	 * Set by leseProfilStart when a Braille download profile exists.
	 */
	public void setMitBrailleDownload(boolean pDL) {
		mitBrailleDownload = pDL;
	}

	private boolean detailStyledText = false;

	public boolean istDetailStyledText() {
		return detailStyledText;
	}

	public void setDetailStyledText(boolean b) {
		detailStyledText = b;
	}

	/**
	 * Catalogs in the order Lib.leseAlleLibs returned them; getLibNrMitTypWerkNr returns an index
	 * into this array.
	 */
	private Lib[] libArray;
	private Lib aktLib; // aktueller Katalog
	private String ladeLibKurzID;
	private String ladeLibName;
	private URLClassLoader ladeLibLoader;

	public void setAktLib(Lib pLib) throws Exception {
		aktLib = pLib;
	}

	public Lib getAktLib() {
		return aktLib;
	}

	public int getAnzLibs() {
		int lAnzLibs = 0;
		if (libArray != null) {
			lAnzLibs = libArray.length;
		}

		return lAnzLibs;
	}

	public Lib getLib(int pIndex) throws Exception {
		return libArray[pIndex];
	}

	/**
	 * Returns the index of the first catalog whose work type matches, or -1 when none matches or
	 * no catalogs are loaded.
	 */
	public int getLibNrMitTypWerkNr(int pTypWerkNr) throws Exception {
		int lLibNr = -1;

		if (getAnzLibs() > 0) {
			for (int i = 0; i < libArray.length; i++) {
				Lib lLib = libArray[i];
				if (lLib.getTypWerkNr() == pTypWerkNr) {
					lLibNr = i;
					break;
				}
			}
		}

		return lLibNr;
	}

	/**
	 * Same search as getLibNrMitTypWerkNr, returning the first matching Lib or null.
	 */
	public Lib getLibMitTypWerkNr(int pTypWerkNr) throws Exception {
		Lib lLibRet = null;

		if (getAnzLibs() > 0) {
			for (int i = 0; i < libArray.length; i++) {
				Lib lLib = libArray[i];
				if (lLib.getTypWerkNr() == pTypWerkNr) {
					lLibRet = lLib;
					break;
				}
			}
		}

		return lLibRet;
	}

	/**
	 * -1 when no current catalog is set.
	 */
	public int getTypWerkNrFromAktLib() throws Exception {
		int lTypWerkNr = -1;
		if (aktLib != null) {
			lTypWerkNr = aktLib.getTypWerkNr();
		}
		return lTypWerkNr;
	}

	/**
	 * Requires the folder Bst.libVerzeichnis inside Bst.userDir; without it a message is shown and
	 * an exception thrown. Otherwise a loader is set up over bibliothek.zip in that folder, with
	 * no Lib, so aktLib becomes null, and bibliothek.xml is parsed from the zip's root.
	 */
	public void ladeLibs() throws Exception {
		String lAkt;

		// Verz Kataloge
		File lKatalogDir = new File(Bst.userDir, Bst.libVerzeichnis);

		if (!lKatalogDir.exists()) {
			String lMsg = "Bibliotheken können nicht geladen werden";
			meldung(lMsg);
			throw new RenvotorException(lMsg);
		}

		String lZipFileName = "bibliothek.zip";
		File lZipFile = new File(lKatalogDir, lZipFileName);

		lAkt = "Lade Bibliotheken von\n" + lZipFile.getAbsolutePath();

		String lKatalogZipDir = "/";
		setKatalogZumLaden(null, lZipFile, null);

		// Nun XML lesen
		leseXML(lKatalogZipDir, "bibliothek.xml");
	}

	/**
	 * Fills libArray from the database and selects a work type. pKatKurz is compared with the
	 * lower-cased short ID, so it must be given in lower case to match. If several catalogs match,
	 * the last one decides the type; with no match the first catalog's type is used.
	 * setAktTypWerkNr then picks the first catalog of that type, which can be a different one when
	 * two catalogs share a type. An empty result leaves libArray unchanged.
	 */
	public void leseAlleLibs(String pKatKurz) throws Exception {
		int lTypWerkNr = -1;
		ArrayList lLibs = Lib.leseAlleLibs();
		Bst.cTx.log(5, "Anz Libs: " + lLibs.size());
		if (lLibs.size() > 0) {

			libArray = new Lib[lLibs.size()];

			int i = 0;
			int lAktKatalogNr = 0;

			for (i = 0; i < lLibs.size(); i++) {
				Lib lLib = (Lib) lLibs.get(i);

				if (pKatKurz != null) {
					if (pKatKurz.equals(lLib.getLibKurzID().toLowerCase())) {
						lAktKatalogNr = i;
						lLib.istGeladen();
						lTypWerkNr = lLib.getTypWerkNr();
					}
				}
				libArray[i] = lLib;
				Bst.log(3, "Kat: " + lLib.getLibKurzID());
			}

			if (lTypWerkNr == -1) {
				Lib lLib = (Lib) lLibs.get(0);
				lTypWerkNr = lLib.getTypWerkNr();
			}

			if (lTypWerkNr != -1) {
				setAktTypWerkNr(lTypWerkNr);
			}
		}
	}

	public void setKatalogZumLaden(String pTypStr, File pZipFile, Lib pLib)
			throws Exception {

		// Overwrites aktLib even with null, as ladeLibs does; the ID and loader set here are what
		// leseXML passes to the parser.
		aktLib = pLib;
		String lKurz = null;

		if (pLib != null) {
			lKurz = pLib.getLibKurzID();
		}

		ladeLibKurzID = lKurz;

		URL lKatalogUrl = pZipFile.toURI().toURL();

		if (lKatalogUrl == null) {
			String lMsg = pZipFile.getPath() + " ist nicht vorhanden";
			Bst.cTx.log(1, lMsg);
			throw new RenvotorException(lMsg);
		}

		URL[] lKatalogUrls = new URL[1];
		lKatalogUrls[0] = lKatalogUrl;

		// The loader's only search path is the zip file, so the parser reads its resources from
		// inside that archive.
		URLClassLoader lLoader = new URLClassLoader(lKatalogUrls);

		ladeLibLoader = lLoader;

		log(5, "Loader für: Katalog");

	}

	public void leseXML(String pZipDir, String pName) throws Exception {

		Bst.cTx.log(5, "Lade XML: " + pName);

		// Parser initialisieren und XML-File einlesen
		LadeXml lParser = new LadeXml();

		// A non-zero parser result becomes an exception whose text includes the buffered messages;
		// getHwTexte empties that buffer in the process.
		if (lParser.lesen(ladeLibKurzID, ladeLibName, ladeLibLoader,
				pZipDir, pName) != 0) {
			String fehler = "Fehler beim Lesen des XML-Katalogs - Abbruch!"
					+ getHwTexte();
			throw new RenvotorException(fehler);
		}

	}

	/**
	 * Current profile list number per work type: index 0 Daisy, 1 Braille, 2 Film, 3 magazine, 4
	 * GD. A value of 0 means no profile has been chosen for that type.
	 */
	private int[] profLiNrArray = new int[5];

	public int getAktProfLiNr(int pTypWerkNr) throws Exception {
		// Any work type outside the five handled here throws a RenvotorException instead of
		// returning 0.
		switch (pTypWerkNr) {
		case Bst.typWerkNrDaisy:
			return profLiNrArray[0];
		case Bst.typWerkNrBraille:
			return profLiNrArray[1];
		case Bst.typWerkNrFilm:
			return profLiNrArray[2];
		case Bst.typWerkNrZeitschrift:
			return profLiNrArray[3];
		case Bst.typWerkNrGD:
			return profLiNrArray[4];
		default:
			throw new RenvotorException("Werktyp: " + pTypWerkNr);
		}
	}

	public void resetAktProfLiNr() throws Exception {
		for (int i = 0; i < profLiNrArray.length; i++) {
			profLiNrArray[i] = 0;
		}
	}

	public void setAktProfLiNr(int pTypWerkNr, int pProfLiNr) throws Exception {
		switch (pTypWerkNr) {
		case Bst.typWerkNrDaisy:
			profLiNrArray[0] = pProfLiNr;
			break;
		case Bst.typWerkNrBraille:
			profLiNrArray[1] = pProfLiNr;
			break;
		case Bst.typWerkNrFilm:
			profLiNrArray[2] = pProfLiNr;
			break;
		case Bst.typWerkNrZeitschrift:
			profLiNrArray[3] = pProfLiNr;
			break;
		case Bst.typWerkNrGD:
			profLiNrArray[4] = pProfLiNr;
			break;
		default:
			throw new RenvotorException("Werktyp: " + pTypWerkNr);
		}
	}

	private boolean mitZeitschrift;

	public boolean hatZeitschrift() {
		return mitZeitschrift;
	}

	public void setMitZeitschrift(boolean b) {
		mitZeitschrift = b;
	}

	public int getSprache() {
		return Bst.sprache;
	}

	/**
	 * The number indexes Bst.sprachSupport, so it must lie within that array; setSprachBundle
	 * throws otherwise.
	 */
	public void setSprache(int pSprache) throws Exception {
		Bst.sprache = pSprache;
		setSprachBundle();
	}

	private boolean audioHinweis = true;

	public boolean getAudioHinweis() {
		return audioHinweis;
	}

	public void setAudioHinweis(boolean b) {
		audioHinweis = b;
	}

	private boolean audioFrage = true;

	public boolean getAudioFrage() {
		return audioFrage;
	}

	public void setAudioFrage(boolean b) {
		audioFrage = b;
	}

	/**
	 * Sleeps 300 ms on the calling thread after every beep, so three beeps block that thread for
	 * about 900 ms; an interrupted sleep is ignored.
	 */
	public void beep(int pAnzahl) {
		for (int i = 0; i < pAnzahl; i++) {
			display.beep();

			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}
		}
	}

	public void startBrowser(String pLink) throws Exception {
		Desktop desktop = Desktop.getDesktop();
		URI lUri = new URI(pLink);
		desktop.browse(lUri);
	}

	/**
	 * Works only where the OS name starts with "windows", running the command through "cmd /c"; on
	 * other systems it throws. After one second the exit value is logged if the process has
	 * finished; if it is still running, the IllegalThreadStateException is logged instead, and the
	 * process is returned in both cases.
	 */
	public Process startProcess(String pDatei) throws Exception {
		Process lProcess = null;

		log(5, "CMD: " + pDatei);

		Runtime lRT = Runtime.getRuntime();

		if (Bst.osName.toLowerCase().startsWith("windows")) {
			log(5, "exec...");
			lProcess = lRT.exec("cmd /c " + pDatei);
			log(5, "exec o.k.");

			try {
				Thread.sleep(1000);
			} catch (Exception exSleep) {
				throw new RenvotorException("sleep");
			}
			log(5, "exec nach wait");

			try {
				int lExit = lProcess.exitValue();
				log(5, "lExit: " + lExit);
			} catch (IllegalThreadStateException iex1) {
				log(3, "exec: IllegalThreadStateException");
			}

			return lProcess;
		}

		throw new RenvotorException("Betriebssystem??? " + Bst.osName);
	}

	public void startExplorer(File pDir) throws Exception {
		Desktop desktop = Desktop.getDesktop();
        desktop.open(pDir);
    }

	private String dlPfad = "C:\\Program Files (x86)\\dzb lesen\\DAISY-Leser\\DAISY-Leser.exe";
	private boolean dlVerfuegbar = false;

	/**
	 * Checked once, by initDialog; if the player is installed or removed later, istDLVerfuegbar
	 * still reports the old state.
	 */
	public void setDLVerfuegbar() throws Exception {

		File lPlayerFile = new File(dlPfad);
		if (lPlayerFile.exists()) {
			dlVerfuegbar = true;
		} else {
			dlVerfuegbar = false;
		}
	}

	public boolean istDLVerfuegbar() {
		return dlVerfuegbar;
	}

	/**
	 * Builds a one-line command of the quoted player path followed by a /D= option naming the work
	 * folder, for example "\"C:\\Player\\Player.exe\" /D=\"C:\\Daisy\\Werk\"". The line is written
	 * in code page CP850 to callamis.bat in the working directory and started through
	 * startProcess. It returns false without starting anything when the player file is missing.
	 */
	public boolean startDaisyPlayer(File pWerkDir) throws Exception {
		if (dlPfad == null) {
			log(3, "dlPfad");
			return false;
		}
		File lPlayerFile = new File(dlPfad);
		if (!lPlayerFile.exists()) {
			log(3, "lPlayerFile");
			return false;
		}

		String lCmd = "\"" + lPlayerFile.getPath() + "\"";
		String lDir = " /D=\"" + pWerkDir.getAbsolutePath() + "\"";

		log(3, "startPlayer: " + lCmd + " " + lDir);

		// Aufruf über eine bat-Datei
		File lBatFile = new File("callamis.bat");
		OutputStreamWriter lOut = new OutputStreamWriter(
				new BufferedOutputStream(new FileOutputStream(lBatFile)),
				"CP850");

		lOut.write(lCmd + lDir);
		lOut.flush();
		lOut.close();
		startProcess(lBatFile.getPath());

		return true;
	}

	public String replaceFileName(String pOrdner) throws Exception {

		String lOrdner = pOrdner;

		// in Datei-/Ordnernamen ungültige Zeichen
		String lUngueltig = "\\/:*?\"<>|[]";
		// Each of these characters becomes '_'. String.replace already replaces all occurrences,
		// so the inner loop runs at most twice per character.
		int i = 0;

		while (i < lUngueltig.length()) {
			char lCH = lUngueltig.charAt(i);

			while (true) {
				int lInd = lOrdner.indexOf(lCH);
				if (lInd == -1) {
					break;
				}
				lOrdner = lOrdner.replace(lCH, '_');
			}
			i++;
		}

		// The name is cut to 60 characters before trailing dots and spaces are removed and before
		// the ASCII pass, which can only drop characters.
		if (lOrdner.length() > 60) {
			lOrdner = lOrdner.substring(0, 60);
		}

		// Endpunkt
		while (true) {
			// Trims and removes trailing dots one at a time until neither is left. For example,
			// "Krimi: Teil 1..." becomes "Krimi_ Teil 1" after the replacement above and this
			// loop.
			lOrdner = lOrdner.trim();

			if (!lOrdner.endsWith(".")) {
				break;
			}
			lOrdner = lOrdner.substring(0, lOrdner.length() - 1);
		}

		lOrdner = flattenToAscii(lOrdner);

		lOrdner = lOrdner.trim();

		return lOrdner;
	}

	// end of replaceFileName

	/**
	 * Zerlegt die Zeichen des Strings (NFD) und übernimmt nur die
	 * ASCII-Zeichen, so dass z. B. Akzente entfernt werden.
	 */
	public static String flattenToAscii(String pString) throws Exception {
	    char[] lOut = new char[pString.length()];
	    String lStr = Normalizer.normalize(pString, Normalizer.Form.NFD);
	    int j = 0;
	    for (int i = 0, n = lStr.length(); i < n; ++i) {
	        char c = lStr.charAt(i);
	        // Keeps only characters up to 0x7F. After NFD an accent is a separate combining mark
	        // and is dropped, so "Märchen" becomes "Marchen". Letters with no decomposition vanish
	        // entirely, so "Straße" becomes "Strae".
	        if (c <= '\u007F') lOut[j++] = c;
	    }
	    return new String(lOut, 0, j);
	}
	
	/**
	 * Liefert true, wenn die installierte Java-Version größer oder gleich als der Wert
	 * von pMindestVersion
	 */
	public boolean testJavaVersion(String pMindestVersion) throws Exception {
		boolean lTestOK = true;
		
		// Compares the first three characters of java.version as text. For example, "1.8" against
		// "1.7.0_80" cuts to "1.7", and "1.8" is greater, so the test fails. A shorter version
		// such as "17" is compared whole.
		if (pMindestVersion.compareTo(Bst.javaVersion.substring(0, Math.min(3, Bst.javaVersion.length()))) > 0) {
			lTestOK = false;
		}
		
		return lTestOK;
	}
	
	////////////////////////////////

	private static String maskenTitel[] = { "keine Maske", "yMenueTitel", "ySuchTitel",
			"yMeineMedienTitel", "yTrefferTitel",
			"yBestellListeTitel", "yPersDatenTitel", "yKonfigTitel",
			"yHinweisTitel", "RENVOTOR Info", "RENVOTOR" };

	private int aktMaskeNr = 0;
	private int nextMaskeNr = 0;
	private Object nextParam;
	private int priorMaskeNr = 0;

	public int getPriorMaskenNr() {
		return priorMaskeNr;
	}

	public void zeigeNeuesBild(int pBildNr) throws Exception {
		zeigeNeuesBild(pBildNr, null);
	}

	/**
	 * Only one mask is kept at a time. The current mask's slot is cleared and its shell closed
	 * before the new one is built, so createNeuesBild always finds the slot empty and creates the
	 * mask.
	 */
	public void zeigeNeuesBild(int pBildNr, Object pO) throws Exception {

		nextMaskeNr = pBildNr;
		nextParam = pO;

		// The mask being left has its shell closed through aktShell and its slot cleared.
		if (aktMaskeNr != Bst.keineMaske) {
			log(5, "dispose Nr: " + aktMaskeNr);

			if (frame[aktMaskeNr] != null) {
				BMaske f = (BMaske) frame[aktMaskeNr];
				shellToAltShell(false);
				frame[aktMaskeNr] = null;
			}
		}

		createNeuesBild();
	}

	/**
	 * priorMaskeNr and aktMaskeNr are updated before the switch, so after an unsupported number
	 * the invalid value is current. The title is built first, from the catalog that is current at
	 * that moment. Only the menu, search, result and my-data masks can be created; a result mask
	 * needs a SuchContext as parameter, and the my-data mask accepts an optional Integer.
	 */
	public void createNeuesBild() throws Exception {

		priorMaskeNr = aktMaskeNr;
		aktMaskeNr = nextMaskeNr;

		String lTitel = createMaskenTitel();

		switch (aktMaskeNr) { // neue Maske
		case Bst.bMenuBildMaske:
			if (frame[aktMaskeNr] == null) {
				MenuBild lM = new MenuBild(lTitel);
				getNeueVersionLaden();
				frame[aktMaskeNr] = lM;
				lM.createMaske();
				// When testRenvotorVersionPC found a different server version, the menu's shell is
				// ended right after it was built.
				if (getNeueVersionLaden()) {
					lM.endeShell();
				}

			}
			break;
		case Bst.suchMaske:
			if (frame[aktMaskeNr] == null) {
				SuchBild lM = new SuchBild(lTitel);
				frame[aktMaskeNr] = lM;
				lM.createMaske();
			}
			break;
		case Bst.trefferMaske:
			if (frame[aktMaskeNr] == null) {
				TrefferBild lM = new TrefferBild(lTitel, (SuchContext) nextParam);
				frame[aktMaskeNr] = lM;
				lM.createMaske();
			}
			break;
		case Bst.meineDatenMaske:
			if (frame[aktMaskeNr] == null) {
				MeineDatenBild lM = null;
				if (nextParam == null) {
					lM = new MeineDatenBild(lTitel);
				} else {
					lM = new MeineDatenBild(lTitel,(Integer) nextParam);
				}
				
				frame[aktMaskeNr] = lM;
				lM.createMaske();
			}
			break;
		default:
			String fehler = "nextMaske unzulässig: " + aktMaskeNr;
			log(1, fehler);
			throw new RenvotorException(fehler);
		}
	}

	public void meldung(String pText) throws Exception {
		// The dialog title is the bundle text for the key yHinweisText.
		meldung(pText, gS("yHinweisText"));
	}
	
	public void meldung(String pText, String pTitel) throws Exception {
		log(5, "Hinweis: " + pText);

		getAudioHinweis();

		// Modal information box; open blocks until the user confirms, so it must run on the UI
		// thread.
		MessageBox lMB = new MessageBox(aktShell.getShell(), SWT.ICON_INFORMATION
				| SWT.OK);

		lMB.setMessage(pText);
		lMB.setText(pTitel);

		lMB.open();
	}

	/**
	 * Stellt eine Ja/Nein-Frage an den Benutzer und liefert das Ergebnis
	 * 
	 * @param pFrText
	 *            Text der Frage
	 * @param pFrTitel
	 *            Titel des Dialogs
	 * @return SWT.YES oder SWT.NO
	 */
	public int frage(String pFrText, String pFrTitel) throws Exception {
		// Returns the SWT.YES or SWT.NO value from MessageBox.open.
		log(5, "Frage: " + pFrText);

		getAudioFrage();

		MessageBox lMB = new MessageBox(aktShell.getShell(), SWT.ICON_QUESTION
				| SWT.YES | SWT.NO);

		lMB.setMessage(pFrText);
		lMB.setText(pFrTitel);

		return lMB.open();
	}

	/**
	 * Errors while building the info mask go to Bst.abbruch instead of the caller.
	 */
	public void zeigeInfoBild(String pDateiname) {
		try {
			infoFrame = new RenvotorInfoBild("Info", pDateiname);
			infoFrame.createInfoMaske();
		} catch (Exception e) {
			Bst.abbruch("", e);
		}
	}

	public int[] zeigeAuswahl(String[] pListe) throws Exception {
		return zeigeAuswahl(null, pListe);
	}

	/**
	 * Returns {-1} when the dialog gives back null; otherwise it returns the chosen indices in the
	 * dialog's order. For example, choosing the first and third entries gives {0, 2}.
	 */
	public int[] zeigeAuswahl(String pHinweis, String[] pListe) throws Exception {
		int[] lAuswahlArray = new int[1];
		lAuswahlArray[0] = -1; // -1, wenn NICHT ausgewählt
		
		AuswahlDialog lAD = new AuswahlDialog(aktShell.getShell(), pHinweis, pListe);
	        
        lAD.setText("Bitte auswählen");
	        
	    Object[] lRet = lAD.open();
	        
	    if (lRet != null) {
	        lAuswahlArray = new int[lRet.length];
	            
	        for (int i = 0; i < lRet.length; i++) {
	        	lAuswahlArray[i] = (int) lRet[i];
	        }
	    }
		
		return lAuswahlArray;
	}

	////////////////////////////////
	public void shellToAltShell() throws Exception {
		shellToAltShell(false);
	}

	public void shellToAltShell(boolean pClose) throws Exception {
		aktShell.closeShell(pClose);
	}
	

	
	////////////////////////////////
	public void zeigeWarteBild(String pMsg) throws Exception {
		// The flag is reset here, so this must run before the worker is started; see leseProfil.
		warteDone = false;
		warteShell = new Shell(display);
		warteShell.setText("Renvotor ...");
		
		Composite lWarteMaske = new Composite(warteShell, SWT.NONE);

		lWarteMaske.setLayout(new FormLayout());
		
		warteText = new Text(lWarteMaske, SWT.NONE);
		
		warteText.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		warteText.setText(pMsg);

		if (getGrosseSchrift()) {
			warteText.setFont(Bst.grosserFontLabel);
		}

		warteText.setBackground(warteShell.getBackground());

		BMaske.configureLayout(warteText, 
				new FormAttachment(0, 10),
				new FormAttachment(0, 10),
				new FormAttachment(100, 0),
				null);
		
		lWarteMaske.pack();
		
		// Fixed size of 550 by 150 pixels, maximized when the user's display setting says so; the
		// main shell is hidden while the wait shell is open.
		warteShell.setSize(550, 150);
		warteShell.setMaximized(Bst.cTx.getMaximiert());
		
		warteShell.open();
		
		aktShell.setVisible(false);
	}
	
	public void warteDone() {
		warteDone = true;
	}
	
	/**
	 * Pumps events until the worker has called warteDone or the user has closed the wait shell;
	 * display.sleep waits until the worker's display.wake. zeigeWarteBild must come first,
	 * otherwise warteShell is null.
	 */
	public void disposeWarteBild() throws Exception {
		while (!warteDone && !warteShell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		aktShell.setVisible(true);
		
		warteShell.dispose();
		warteShell = null;    
	}
	
	/**
	 * Copies the selected rows in selection order as text, columns separated by tabs and rows by
	 * line feeds; with no selection an empty string is placed on the clipboard.
	 */
	public void copyAuswahlToClipboard(Table pTable) throws Exception {
		TableItem[] lRows = pTable.getSelection();
		
		StringBuilder lSB = new StringBuilder();
		int lCC = pTable.getColumnCount();
		
		for (int lRowNr = 0; lRowNr < lRows.length; lRowNr++) {
			if (lRowNr > 0) {
				lSB.append("\n");
			}
			
			TableItem lItem = lRows[lRowNr];
			for (int lColumn = 0; lColumn < lCC; lColumn++) {
				if (lColumn > 0) {
					lSB.append('\t');
				}
				
				lSB.append(lItem.getText(lColumn));
			}
		}
		
		// Create a clipboard
        org.eclipse.swt.dnd.Clipboard lClipBoard = new org.eclipse.swt.dnd.Clipboard(org.eclipse.swt.widgets.Display.getCurrent());

        // Create the data to be transfered
        java.lang.Object[] data = new java.lang.Object[] { lSB.toString() };

        // Create the data types of the Objects to be transfered
        org.eclipse.swt.dnd.Transfer[] types = new org.eclipse.swt.dnd.Transfer[] { org.eclipse.swt.dnd.TextTransfer
                .getInstance() };

        lClipBoard.setContents(data, types);

        lClipBoard.dispose();
	}
	
	////////////////////////////////
	
	private boolean downloadBGAktiv = false;

	/**
	 * Flags set by the download code elsewhere; this class only stores them.
	 */
	public void setDownloadBGAktiv(boolean b) {
		downloadBGAktiv = b;
	}

	public boolean istDownloadBGAktiv() {
		return downloadBGAktiv;
	}
	
	private boolean downloadBGBeendet = false;
	
	public void setDownloadBGBeendet(boolean b) {
		downloadBGBeendet = b;
		// Display.asyncExec may be called from any thread, so a background download thread can use
		// this to wake the UI loop.
		if (b) display.asyncExec(new Runnable(){	// die Ende-Meldung nicht erst beim naechsten Ereignis zeigen
			public void run(){
			}
		});
	}

	public boolean istDownloadBGBeendet() {
		return downloadBGBeendet;
	}

	private RenvotorResultDownloadXML downloadResult;

	/**
	 * Shows whatever status text was last stored with setDownloadStatusText.
	 */
	public void zeigeDownloadEndeMeldung() throws Exception {
		meldung(getDownloadStatusText());
	}
	
	public void setDownloadResult (RenvotorResultDownloadXML pResult) {
		downloadResult = pResult;
	}
	
	public RenvotorResultDownloadXML getDownloadResult() {
		return downloadResult;
	}
	
	private String downloadStatusText;
	private String downloadStatusWerk;

	public void setDownloadStatusText(String s) {
		downloadStatusText = s;
	}
	
	public String getDownloadStatusText() {
		return downloadStatusText;
	}
	
	public void setDownloadStatusWerk(String s) {
		downloadStatusWerk = s;
	}
	
	public String getDownloadStatusWerk() {
		return downloadStatusWerk;
	}
	
	/**
	 * Returns the exact folder if it exists. Otherwise it returns the first listed entry whose
	 * name starts with the folder name plus "_", for example "Werk_2" for "Werk". If neither
	 * exists, the path to the missing folder is returned. pDaisyDir must be an existing directory,
	 * since list() gives null otherwise.
	 */
	public static File getDownloadDir (File pDaisyDir, String pOrdnername) throws Exception {
		File lDownloadDir = new File(pDaisyDir, pOrdnername);
		
		if (!lDownloadDir.exists()) {
			// Suche nach einem Verzeichnis mit Namenszusatz "_..."
			
			String[] lFileArray = pDaisyDir.list();

			for (int i = 0; i < lFileArray.length; i++) {
				String lFileName = lFileArray[i];
				
				if (lFileName.startsWith(pOrdnername + "_")) {
					// Den Namen nehmen:
					lDownloadDir = new File(pDaisyDir, lFileName);
					break;
				}
			}
		}
		
		return lDownloadDir;
	}
	
	// nur Sounddatei abspielen
	private Player playMP3Probe = null; // Sounddatei abspielen
	/**
	 * Stream shared between playProbe and stopProbe, which both close it and stopProbe sets it to
	 * null.
	 */
	BufferedInputStream lBIS = null;

	/**
	 * Blocks the calling thread until the sample has played or stopProbe has closed the player; an
	 * exception from play is only logged. Afterwards the stream is closed only if stopProbe has
	 * not already cleared it, and the original stream is closed in every case.
	 */
	public void playProbe(InputStream pStream) throws Exception {

		log(5, "start play");

		lBIS = new BufferedInputStream(pStream);

		playMP3Probe = new Player(lBIS);
		try {
			playMP3Probe.play();
		} catch (Exception iEX) {
			log(5, "play abgebrochen");
		}

		log(5, "ende play");

		// stopProbe is synchronized as well, so only one thread at a time closes and clears the
		// stream and the player.
		synchronized (this) {
			if (lBIS != null) {
				lBIS.close();
			}
			pStream.close();

			playMP3Probe = null;
		}
	}

	/**
	 * Reads the rest of the buffered stream to its end, closes it and then closes the player,
	 * which lets playProbe's play call return. It returns true only when a stream was still open,
	 * and false when nothing was playing.
	 */
	public synchronized boolean stopProbe() throws Exception {
		boolean lRet = false;
		
		log (5, "stop probe");
		if (playMP3Probe != null) {
			
			if (lBIS != null) {
				lRet = true;
				int lRead = 0;
				byte[] lBytes = new byte[8192];
				
				while ((lRead = lBIS.read(lBytes)) != -1) {
				}
				lBIS.close();
			}
			playMP3Probe.close();
			lBIS = null;
		}
		
		return lRet;
	}

	
	/**
	 * Flag that is only stored and returned here.
	 */
	private boolean probeAktiv = false;

	public void setProbeAktiv(boolean b) {
		probeAktiv = b;
	}
	
	public boolean istProbeAktiv() {
		return probeAktiv;
	}

	private String createMaskenTitel() throws Exception {
		return createMaskenTitel(aktMaskeNr);
	}
	
	/**
	 * Builds application name, space, localized mask title and a suffix. The suffix is empty
	 * without a current catalog, " - Zeitschrift" for the magazine type and otherwise " - " plus
	 * the catalog's short ID. For example, mask 2 with catalog "ABC" gives the name, the bundle
	 * text for ySuchTitel, then " - ABC". A mask number outside 0 to 10 throws an
	 * ArrayIndexOutOfBoundsException.
	 */
	public String createMaskenTitel(int pMaskenNummer) throws Exception {
		String lTitel = null;
		String lKurz = null;
		if (aktLib == null) {
			lKurz = "";
		} else {
			if (aktTypWerkNr == Bst.typWerkNrZeitschrift ) {
				lKurz = " - Zeitschrift";
			} else {
				lKurz = " - " + aktLib.getLibKurzID();
			} 
		}

		lTitel = Bst.appliName + " " + gS(maskenTitel[pMaskenNummer]) + lKurz;
		
		return lTitel;
	}
	
	public boolean sendMailSupport() {
		// Requires a current catalog; with aktLib null this throws a NullPointerException.
		return aktLib.mitMailSupport();
	}
	
	/**
	 * Created on the first encrypt or decrypt call and then reused through Bst.crypt.
	 */
	private void initCrypt() throws Exception {
		Bst.crypt = RenvotorCrypt.getInstance();
		Bst.crypt.init();
	}
	
	public String encrypt(String pStr) throws Exception {
		if (Bst.crypt == null) {
			initCrypt();
		}
		return Bst.crypt.encrypt(pStr);
	}
	
	public String decrypt(String pStr) throws Exception {
		if (Bst.crypt == null) {
			initCrypt();
		}
		return Bst.crypt.decrypt(pStr);
	}
	
	////////////////////////////////
	
	private ResourceBundle rb;

	/**
	 * Loads the "properties/blibustrings" bundle for the locale at index Bst.sprache of
	 * Bst.sprachSupport; setSprache calls it each time the language changes.
	 */
	public void setSprachBundle() throws Exception {

		// resource bundle der eingestellten Sprache
		rb = ResourceBundle.getBundle("properties/blibustrings",
				Bst.sprachSupport[Bst.sprache]);

	}
	
	/**
	 * A missing key, or a bundle not loaded yet, is caught in the inner block; the user then sees
	 * a message naming the key and gets "??". If showing that message fails, Bst.abbruch is called
	 * and null is returned.
	 */
	public String gS(String suchString) {
		String s = null;
		try {
			
			try {
				s = rb.getString(suchString);
			} catch (Exception e) {
				s = null;
			}

			if (s == null) { 
				meldung("blibustring nicht gefunden: " + suchString);
				return "??";
			}
			
			return s;
			
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
		return s;
	}

	/**
	 * Removes only the first '&', the SWT mnemonic marker, so "&Suchen" becomes "Suchen"; any
	 * further '&' stays.
	 */
	public String gSText(String suchString) {
		StringBuffer lSb = new StringBuffer(gS(suchString));
		try {
			
			int i = lSb.indexOf("&");
				if (i != -1) {
					lSb.deleteCharAt(i);
				}
		} catch (Throwable t) {
				Bst.abbruch("", t);
		}
		return lSb.toString();
	}
	
	/**
	 * Returns the lower-cased character after the first '&' as an int, for example 115 ('s') for
	 * "&Suchen"; 0 when there is no '&' or it is the last character.
	 */
	public int gSAlt(String suchString) {
		int alt = 0;
		try {
				String t = gS(suchString);
				int i = t.indexOf("&");
				if (i != -1	&& (i + 1) < t.length()) {
					alt = t.toLowerCase().charAt(i + 1);
				}
		} catch (Throwable t) {
				Bst.abbruch("", t);
		}
		return alt;
	}

	public String getDatumStr() {
		// Today's date, formatted with the shared Bst.df_ttmmjjjj format.
		return Bst.df_ttmmjjjj.format(new java.util.Date());
	}

	/**
	 * Anzahl der nicht leeren Zeilen lesen
	 */
	public static int getAnzZeilen(String s) {
		// Counts the non-empty lines. For "a\n\nb", the first line "a" counts, the empty second
		// line does not, and the trailing "b" without a newline counts, giving 2. Lines of only
		// "\r" count as non-empty, at most 9999 newlines are scanned, and a null string throws.
		int lAnz = 0;

		int lStart = 0;
		for (int i = 0; i < 9999; i++) {
			int lLen = s.substring(lStart).indexOf('\n');
			if (lLen == -1) {
				break;
			}
			if (lLen > 0) {
				lAnz++;
			}
			lStart = lStart + lLen + 1;
		}

		// letzte Zeile ohne Zeilenumbruch
		if (s.substring(lStart).length() > 0) {
			lAnz++;
		}
		return lAnz;
	}

	public String speicherbelegung() throws Exception {
		// total, free, max
		Runtime lRT = Runtime.getRuntime();
		int kb = 1024;
		// Rounds each value up to whole KiB; for example 1025 bytes gives 2 and 1024 gives 1.
		long lTotalMem = (lRT.totalMemory() + kb - 1) / kb;
		long lFreeMem = (lRT.freeMemory() + kb - 1) / kb;
		long lMaxMem = (lRT.maxMemory() + kb - 1) / kb;

		String lTotalMemStr = lTotalMem + " Total Mem";
		String lFreeMemStr = lFreeMem + " Free Mem";
		String lMaxMemStr = lMaxMem + " Max Mem";

		log(3, lTotalMemStr);
		log(3, lFreeMemStr);
		log(3, lMaxMemStr);

		return lTotalMemStr + "\n" + lFreeMemStr + "\n" + lMaxMemStr;
	}

	// ////////////////////////////////////////////////////////////

	public void log(int p, String t1) {
		// Any Throwable from logging goes to Bst.abbruch, so callers never see an exception from
		// log.
		try {
			Bst.log(p, t1);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

}
