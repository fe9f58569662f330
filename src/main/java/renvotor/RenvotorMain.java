/*
 * Starts the desktop application. It reads the arguments, loads SWT, then sets up logging, the
 * context and the local database. Next it reads the user and libraries and maps the current
 * library's short name to an institution. It creates the REST client, then either only checks for
 * an update and exits, or optionally logs in and runs the SWT event loop until the main shell is
 * closed. The steps share state through static Bst fields and the Bst.cTx context, so later steps
 * rely on values that earlier ones set.
 */
package renvotor;

import renvotor.tools.BMenues;
import renvotor.tools.bild.DShell;
import renvotor.tools.db.RenvotorDB;
import renvotor.tools.db.Version;

import org.eclipse.swt.widgets.Display;

public class RenvotorMain {

	public static void main(String[] args) {
		int logStufe = 3;
		try {
			// Set before any JAXB context is created, so the EclipseLink JAXB implementation is
			// used.
			System.setProperty("javax.xml.bind.JAXBContextFactory", "org.eclipse.persistence.jaxb.JAXBContextFactory");

			Bst.startArgs = args;

			for (int i = 0; i < args.length; i++) {
				String lArg = args[i];
				System.out.println("p1 = " + lArg);
				// The text after Bst.argKat, lowercased, becomes the start catalogue. Any argument
				// starting with "-upd" switches on update mode.
				if (lArg.startsWith(Bst.argKat)) {
					Bst.startKat = lArg.substring(Bst.argKat.length())
							.toLowerCase();
					System.out.println("StartKat = " + Bst.startKat);
				}
				if (lArg.startsWith("-upd")) {
					Bst.testForUpdate = true;
					System.out.println("StartKat = " + Bst.startKat);
				}
			}

			LoadSWT lSWT = new LoadSWT();
			lSWT.setSwt(Bst.testForUpdate);

			Bst.istDialog = true;

			Bst.initBst("log.txt", 3);

			Bst.cTx = new RenvotorContext();
			RenvotorContext cTx = Bst.cTx;
			cTx.leseSysProp();

			RenvotorDB.initDB();

			Bst.log(3, "Connect-DB o.k.");

			Bst.version = Version.leseVersion(1);
			Bst.log(1, "Renvotor-DB V: " + Bst.version.getVersionNr() + " - "
					+ Bst.getAnzeigeDatumZeitStr(Bst.version.getErfassDatum()));

			RenvotorDB.updateVersion(Bst.version);

			cTx.leseNutzer();
			
			// The Display is created before the shell and the dialogs that use it.
			cTx.display = new Display();
			cTx.aktShell = new DShell();

			cTx.initDialog();
			cTx.initDialogRenvotor();

			cTx.setLoginTyp(cTx.getNutzer().getLoginTypNr());

			cTx.leseAlleLibs(Bst.startKat);

			// If no libraries are stored yet, they are loaded, read again and committed. The login
			// type is then set again.
			if (cTx.getAnzLibs() == 0) {
				cTx.ladeLibs();
				cTx.leseAlleLibs(Bst.startKat);
				RenvotorDB.commit();
				cTx.setLoginTyp(cTx.getNutzer().getLoginTypNr());
			}

			// Matching ignores case, and "nbh" and "cb" both map to NBH. If no short name matches
			// and Bst.inst is still null, the program exits with code 0.
			String lLibKurz = cTx.getAktLib().getLibKurzName();
			// Institution anhand des Bibliothekskuerzels bestimmen
			if ("nbh".equalsIgnoreCase(lLibKurz) || "cb".equalsIgnoreCase(lLibKurz)) {
				Bst.inst = Bst.Inst.NBH;
			}
			if ("bhb".equalsIgnoreCase(lLibKurz)) {
				Bst.inst = Bst.Inst.BHB;

			}
			if ("dzb".equalsIgnoreCase(lLibKurz)) {
				Bst.inst = Bst.Inst.DZB;
			}
			if ("dkbb".equalsIgnoreCase(lLibKurz)) {
				Bst.inst = Bst.Inst.DKBB;
			}
			if ("dbb".equalsIgnoreCase(lLibKurz)) {
				Bst.inst = Bst.Inst.BLISTA;
			}
			if ("bsvo".equalsIgnoreCase(lLibKurz)) {
				Bst.inst = Bst.Inst.BSVO;
			}
			if ("wbh".equalsIgnoreCase(lLibKurz)) {
				Bst.inst = Bst.Inst.WBH;
			}
			if ("bbh".equalsIgnoreCase(lLibKurz)) {
				Bst.inst = Bst.Inst.BBH;
			}

			if (Bst.inst == null) {
				String lFehler = "Institution? " + lLibKurz;
				Bst.log(3, lFehler);
				System.out.println(lFehler);
				System.exit(0);

			}

			String lUrl = cTx.getNutzer().getRestUrl();
			cTx.setRestUrl(lUrl);
			lUrl = cTx.getNutzer().getDownloadUrl();

			// The REST client is built from the URL just stored in the context.
			lUrl = cTx.getRestUrl();
			Bst.restClient = new RenvotorRestClient(lUrl);

			boolean lRestVerbindungOK = cTx.testRestVerbindung();

			BMenues.createMenuMap();

			// im Update-Modus nur auf neue Version pruefen und beenden
			if (Bst.testForUpdate) {
				// Exit code 1 reports that a new version was loaded, and 0 that none was. If the
				// connection test failed, update mode falls through to the normal start.
				int lUpdReturn = 0;
				if (lRestVerbindungOK) {
					cTx.testRenvotorVersionPC();
					if (cTx.getNeueVersionLaden()) {
						cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
						Bst.restClient.destroy();
						Bst.log(3, "Update Renvotor durchgeführt");
						lUpdReturn = 1;
					}
					cTx.display.dispose();
					cTx.disposeFonts();
					Bst.log(3, "Ende Renvotor nach Test Update Renvotor");
					System.exit(lUpdReturn);
				}
			}

			// Login runs only when the user's anmelden flag is 1 and the REST connection works.
			// For "beide", login is used when no password is stored (null or empty), and loginMail
			// otherwise.
			if (cTx.getNutzer().getAnmelden() == 1 && cTx.istRestVerbindungOK()) {

				Bst.log(3, "anmelden...");

				boolean lIstAngemeldet = false;

				int lStatus = 0;
				switch (cTx.getLoginTyp()) {
				case beide:
					String lPasswort = cTx.getNutzer().getPasswort();
					if (lPasswort == null || lPasswort.length() == 0) {
						lStatus = cTx.login();
						if (lStatus == RenvotorRestClient.statusOK) {
							lIstAngemeldet = true;
						} else {
							lIstAngemeldet = false;
						}
					} else {
						lStatus = cTx.loginMail();
						if (lStatus == RenvotorRestClient.statusOK) {
							lIstAngemeldet = true;
						} else {
							lIstAngemeldet = false;
						}

					}
					break;
				case alt:
					lStatus = cTx.login();
					if (lStatus == RenvotorRestClient.statusOK) {
						lIstAngemeldet = true;
					} else {
						lIstAngemeldet = false;
					}
					break;
				case mail:
					lStatus = cTx.loginMail();
					if (lStatus == RenvotorRestClient.statusOK) {
						lIstAngemeldet = true;
					} else {
						lIstAngemeldet = false;
					}
					break;
				}

			} else {
				Bst.log(3, "nicht anmelden...");
			}

			cTx.zeigeNeuesBild(Bst.bMenuBildMaske);

			Bst.log(3, "shell.open");

			Bst.log(3, "start Schleife");

			cTx.aktShell.getShell().open();
			// When no event is pending, the loop sleeps only while the background download is
			// unfinished. When it finishes, the flag is reset so the end message is shown once.
			while (!cTx.aktShell.getShell().isDisposed()) {
				if (!cTx.display.readAndDispatch()) {
					if (!Bst.cTx.istDownloadBGBeendet()) Bst.cTx.display.sleep();
					if (Bst.cTx.istDownloadBGBeendet()) {
						Bst.log(5, "Download abgeschlossen - Nach display.sleep");
						Bst.cTx.setDownloadBGBeendet(false);
						Bst.cTx.zeigeDownloadEndeMeldung();
					}
				}
			}
			Bst.log(5, "Ende Schleife");

			// Runs once the main shell is disposed: the REST client, display and fonts are
			// released before exit code 0.
			Bst.restClient.destroy();

			cTx.display.dispose();
			cTx.disposeFonts();

			Bst.log(3, "Ende Renvotor");

			System.exit(0);

		} catch (Throwable e) {
			// Any Throwable, even during startup, is printed with its cause's message and ends the
			// process with code 0, the same as a normal exit.
			e.printStackTrace();

			String cn = e.getClass().getName() + " ";
			Throwable c = e.getCause();
			String cause = "";
			if (c != null) {
				cause = c.getMessage();
			}
			String fehler = cn + e.getMessage() + " " + cause + "\n"
					+ "Startphase1" + "\nRenvotor-Abbruch wg. Fehler!";
			System.out.println(fehler);
			System.exit(0);
		}
	}

}
