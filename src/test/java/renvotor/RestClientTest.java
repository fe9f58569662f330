/*
 * Starts BibliotheksServer on a free port with the stock file from stubs/daten. It then builds the
 * global Bst state that RenvotorMain would, with a Display and a DShell but no window on screen,
 * and logs in by mail once for all tests. The tests then call the REST client directly: a filtered
 * and sorted search with paging, an order that must appear in the order list and fail with 475
 * when repeated, and a Daisy loan whose manifest and files are downloaded and checked against the
 * manifest.
 */
package renvotor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.zip.ZipFile;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bibliotheksserver.BibliotheksServer;
import renvotor.interfaces.RenvotorBestellungXML;
import renvotor.interfaces.RenvotorResultBestellungXML;
import renvotor.interfaces.RenvotorResultDaisyXML;
import renvotor.interfaces.RenvotorResultDownloadXML;
import renvotor.interfaces.RenvotorTransferDateiXML;
import renvotor.interfaces.RenvotorWerkDaisyXML;
import renvotor.tools.RenvotorProperties;
import renvotor.tools.SuchContext;
import renvotor.tools.bild.DShell;
import renvotor.tools.db.RenvotorDB;

/** Der REST- und der Download-Client des Programms gegen den Ersatz-Server aus stubs/ (im Test gestartet). */
class RestClientTest {

	static BibliotheksServer server;

	/** Programmzustand, den der Client braucht (wie RenvotorMain), dann Anmeldung mit Mail und Passwort. */
	@BeforeAll
	static void starte() throws Exception {
		// Port 0 lets the server choose a free port, which is read back with getPort for the
		// client URL.
		server = BibliotheksServer.start(0, new File(System.getProperty("renvotor.basedir"), "stubs/daten/bestand.txt"));
		// Selects the EclipseLink MOXy JAXB implementation for binding the XML answers.
		System.setProperty("javax.xml.bind.JAXBContextFactory", "org.eclipse.persistence.jaxb.JAXBContextFactory");
		Bst.initBst("log.txt", 3);
		Bst.cTx = new RenvotorContext();
		Bst.prop = new RenvotorProperties();
		RenvotorDB.initDB();
		Bst.cTx.leseNutzer();
		// Client code reaches the display and the current shell through Bst.cTx, so both must
		// exist even without a window on screen.
		Bst.cTx.display = new Display();
		Bst.cTx.aktShell = new DShell();
		// Two hits per page: the three hits of the search below give two pages, and page 2 holds
		// one hit.
		Bst.cTx.setAnzTrefferJeSeite(2);
		Bst.restClient = new RenvotorRestClient("http://127.0.0.1:" + server.getPort());
		assertEquals(200, Bst.restClient.loginMail("anna.muster@example.org", "Lesen2024"));
		assertEquals(4711, Bst.cTx.getNutzer().getNutzNr());
	}

	@AfterAll
	static void ende() {
		server.stop();
	}

	@Test
	void sucheFiltertUndBlaettert() throws Exception {
		SuchContext lSC = new SuchContext(1, 3);
		lSC.setSuchSort("titel");
		lSC.addFormData("Autor", "fontane");
		lSC.result = Bst.restClient.sucheWerk(lSC);
		assertEquals(3, lSC.result.getAnzTreffer());
		assertEquals(2, lSC.result.getAnzSeiten());
		assertEquals("Der Stechlin", ((RenvotorWerkDaisyXML) ((RenvotorResultDaisyXML) lSC.result).getTrefferliste().get(0)).getTitel());
		lSC.result.setAktSeiteNr(2);
		RenvotorResultDaisyXML lSeite2 = (RenvotorResultDaisyXML) Bst.restClient.sucheWerkBlaettern(lSC);
		assertEquals(1, lSeite2.getTrefferliste().size());
		assertEquals("Irrungen, Wirrungen", ((RenvotorWerkDaisyXML) lSeite2.getTrefferliste().get(0)).getTitel());
	}

	@Test
	void bestellungStehtInDerListeUndWiederholungIst475() throws Exception {
		RenvotorResultBestellungXML lAntwort = (RenvotorResultBestellungXML) Bst.restClient.bestelleWerk(1, 36, 10001, false);
		RenvotorBestellungXML lBest = (RenvotorBestellungXML) lAntwort.getTrefferliste().get(0);
		assertEquals(10001, lBest.getKatalogNr());
		RenvotorResultBestellungXML lListe = Bst.restClient.leseBestellListe(1, 36, 0, 1);
		assertTrue(lListe.getTrefferliste().stream().anyMatch(b -> ((RenvotorBestellungXML) b).getBestNr() == lBest.getBestNr()));
		// The repeated order of the same work returns the status number 475 instead of a result
		// object.
		assertEquals(475, Bst.restClient.bestelleWerk(1, 36, 10001, false));
	}

	@Test
	void downloadManifestUndDateien(@TempDir File pOrdner) throws Exception {
		Bst.restClient.bestelleWerk(1, 36, 10005, false);
		// The first loan call answers 202. The second one returns the download manifest.
		assertEquals(202, Bst.restClient.ausleiheDaisyWerk(1, 36, 10005));
		RenvotorResultDownloadXML lM = (RenvotorResultDownloadXML) Bst.restClient.ausleiheDaisyWerk(1, 36, 10005);
		// Basis wie in MenuBild.downloadEinzelnBG: urlPFX bis vor /renvotor/
		RenvotorDownloadClient lDL = new RenvotorDownloadClient(lM.getUrlPFX().substring(0, lM.getUrlPFX().indexOf("/renvotor/") + 1));
		File lZip = lDL.downloadDaisyRange(lM.getSigelNr(), 1, 10005, lM.getBestNr(), pOrdner, lM.getMetaZipName(), true);
		try (ZipFile lZ = new ZipFile(lZip)) {
			assertNotNull(lZ.getEntry("ncc.html"));
		}
		// The manifest's file count must match its file list. Each downloaded file must have the
		// byte length the manifest gives.
		assertEquals(lM.getAnzDateien(), lM.getTransferDateien().length);
		for (RenvotorTransferDateiXML lD : lM.getTransferDateien()) {
			File lF = lDL.downloadDaisyRange(lM.getSigelNr(), 1, 10005, lM.getBestNr(), pOrdner, lD.getName(), true);
			assertEquals(lD.getAnzahlBytes(), lF.length());
		}
		// Releases the download client once all files are fetched.
		lDL.destroy();
	}
}
