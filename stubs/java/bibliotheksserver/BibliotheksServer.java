// Ersatz-Server der Bibliothek (stubs/): kleine, funktionierende Nachbildung des Bibliotheksservers,
// geschrieben aus den Aufrufen des Programms (RenvotorRestClient, RenvotorDownloadClient).
// Diese Datei: HTTP (JDK-HttpServer, nur 127.0.0.1), Sitzungen ueber die Cookies nutzer/token und
// jeder Aufruf des Programms; die Antworten sind die XML-Klassen des Programms (JAXB, MOXy).
//
// Start (im Projektordner, nach mvn package):
//   java -cp "target/renvotor-stubs.jar:target/renvotor/renvotor.jar:target/renvotor/lib/*" bibliotheksserver.BibliotheksServer [port] [datendatei]
// Einstellungen (System-Properties): bibliotheksserver.programmVersion (Standard Bst.appliVersion),
// bibliotheksserver.updateDatei (Datei fuer getUpdateStream, sonst 404).
package bibliotheksserver;

import renvotor.Bst;
import renvotor.interfaces.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BibliotheksServer {

	public static final int standardPort = 8089;
	public static final String standardDaten = "stubs/daten/bestand.txt";

	private static final Class<?>[] werkErgebnis = { null, RenvotorResultDaisyXML.class, RenvotorResultBrailleXML.class,
			RenvotorResultFilmXML.class, null, RenvotorResultGDXML.class };
	private static final Class<?>[] bestellungErgebnis = { null, RenvotorResultBestellungDaisyXML.class,
			RenvotorResultBestellungBrailleXML.class, RenvotorResultBestellungFilmXML.class, null, RenvotorResultBestellungGDXML.class };
	private static final Class<?>[] archivErgebnis = { null, RenvotorResultArchivDaisyXML.class, RenvotorResultArchivBrailleXML.class,
			RenvotorResultArchivFilmXML.class, null, RenvotorResultArchivGDXML.class };
	// Grossdruck (5) hat kein eigenes Familien-Ergebnis: die Werke kommen als Grossdruck-Ergebnis
	private static final Class<?>[] familieErgebnis = { null, RenvotorResultDaisyFamilieXML.class, RenvotorResultBrailleFamilieXML.class,
			RenvotorResultFilmFamilieXML.class, null, RenvotorResultGDXML.class };

	private final HttpServer server;
	private final ExecutorService threads = Executors.newCachedThreadPool();
	private final Bestand bestand;
	private final JAXBContext jaxb;
	private final Map<String, Integer> sitzungen = new HashMap<>();
	private String programmVersion = System.getProperty("bibliotheksserver.programmVersion", Bst.appliVersion);
	private String updateDatei = System.getProperty("bibliotheksserver.updateDatei");

	/** Antwort: Status, Inhalt (null = leer, ohne Content-Type), Cookies. */
	private static class Antwort {
		int status;
		String typ;
		byte[] inhalt;
		List<String> cookies = new ArrayList<>();

		Antwort(int pStatus, String pTyp, byte[] pInhalt) {
			status = pStatus;
			typ = pTyp;
			inhalt = pInhalt;
		}
	}

	public static void main(String[] args) throws Exception {
		int lPort = args.length > 0 ? Integer.parseInt(args[0]) : standardPort;
		File lDaten = new File(args.length > 1 ? args[1] : standardDaten);
		BibliotheksServer lServer = start(lPort, lDaten);
		protokoll("laeuft auf http://127.0.0.1:" + lServer.getPort() + "/renvotor/ mit " + lDaten);
	}

	/** Startet den Server auf 127.0.0.1:pPort (0 = freier Port) mit der Datendatei (oder deren Ordner). */
	public static BibliotheksServer start(int pPort, File pDaten) throws Exception {
		System.setProperty("javax.xml.bind.JAXBContextFactory", "org.eclipse.persistence.jaxb.JAXBContextFactory");
		return new BibliotheksServer(pPort, pDaten);
	}

	private BibliotheksServer(int pPort, File pDaten) throws Exception {
		bestand = new Bestand(pDaten);
		List<Class<?>> lKlassen = new ArrayList<>(List.of(RenvotorFehlerXML.class, RenvotorResultZimtXML.class,
				RenvotorResultSystematikXML.class, RenvotorResultProfilDownloadXML.class, RenvotorResultBestellungXML.class,
				RenvotorResultDownloadXML.class));
		for (Class<?>[] lTab : new Class<?>[][] { werkErgebnis, bestellungErgebnis, archivErgebnis, familieErgebnis })
			for (Class<?> lK : lTab)
				if (lK != null && !lKlassen.contains(lK))
					lKlassen.add(lK);
		jaxb = JAXBContext.newInstance(lKlassen.toArray(new Class<?>[0]));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), pPort), 0);
		server.createContext("/renvotor/", this::bearbeite);
		server.setExecutor(threads);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		threads.shutdownNow();
	}

	public void setProgrammVersion(String pVersion) {
		programmVersion = pVersion;
	}

	public void setUpdateDatei(String pDatei) {
		updateDatei = pDatei;
	}

	private static void protokoll(String pText) {
		System.out.println("[Bibliotheksserver] " + pText);
	}

	// ---------------------------------------------------------------- HTTP

	private void bearbeite(HttpExchange pEx) throws IOException {
		String lPfad = pEx.getRequestURI().getRawPath().substring("/renvotor/".length());
		Antwort lA;
		try {
			String[] lS = lPfad.split("/");
			for (int i = 0; i < lS.length; i++)
				lS[i] = URLDecoder.decode(lS[i], StandardCharsets.UTF_8);
			Map<String, String> lForm = new HashMap<>();
			for (String lFeld : new String(pEx.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
				if (lFeld.contains("="))
					lForm.put(URLDecoder.decode(lFeld.substring(0, lFeld.indexOf('=')), StandardCharsets.UTF_8),
							URLDecoder.decode(lFeld.substring(lFeld.indexOf('=') + 1), StandardCharsets.UTF_8));
			synchronized (bestand) {
				lA = antworte(lS, lForm, cookie(pEx, "token"));
			}
		} catch (IllegalArgumentException | IndexOutOfBoundsException | java.time.DateTimeException e) {
			lA = leer(400);
		} catch (Exception e) {
			e.printStackTrace();
			lA = text(500, "Fehler im Bibliotheksserver: " + e);
		}
		protokoll(pEx.getRequestMethod() + " " + lPfad + " -> " + lA.status);
		for (String lC : lA.cookies)
			pEx.getResponseHeaders().add("Set-Cookie", lC);
		if (lA.inhalt == null) {
			pEx.sendResponseHeaders(lA.status, -1);
		} else {
			pEx.getResponseHeaders().set("Content-Type", lA.typ);
			pEx.sendResponseHeaders(lA.status, lA.inhalt.length);
			try (OutputStream lOut = pEx.getResponseBody()) {
				lOut.write(lA.inhalt);
			}
		}
		pEx.close();
	}

	/** Cookie-Wert; Jersey schickt die Cookies mit Attributen, durch Komma verbunden. */
	private static String cookie(HttpExchange pEx, String pName) {
		for (String lKopf : pEx.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String lTeil : lKopf.split("[;,]")) {
				String[] lNW = lTeil.trim().split("=", 2);
				if (lNW.length == 2 && lNW[0].equals(pName))
					return lNW[1].replace("\"", "");
			}
		return null;
	}

	private Antwort xml(Object pObjekt) throws Exception {
		Marshaller lM = jaxb.createMarshaller();
		lM.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
		lM.marshal(pObjekt, lBytes);
		return new Antwort(200, "application/xml; charset=UTF-8", lBytes.toByteArray());
	}

	private static Antwort text(int pStatus, String pText) {
		return new Antwort(pStatus, "text/plain; charset=UTF-8", pText.getBytes(StandardCharsets.UTF_8));
	}

	private static Antwort leer(int pStatus) {
		return new Antwort(pStatus, null, null);
	}

	private Antwort fehler(int pStatus, String pText) throws Exception {
		RenvotorFehlerXML lF = new RenvotorFehlerXML();
		lF.setStatusNr(pStatus);
		lF.setFehlertext(pText);
		Antwort lA = xml(lF);
		lA.status = pStatus;
		return lA;
	}

	// ---------------------------------------------------------------- Aufrufe

	private Antwort antworte(String[] s, Map<String, String> pForm, String pToken) throws Exception {
		Bestand.Leser lLeser = pToken == null || !sitzungen.containsKey(pToken) ? null : bestand.findeLeser(sitzungen.get(pToken));
		switch (s[0]) {
			case "info_pc":
				return text(200, "Bibliotheksserver (Ersatz) " + bestand.werke.size() + " Werke, Programmversion " + programmVersion);
			case "info_log":
				protokoll("info_log " + (lLeser == null ? "-" : lLeser.nutzNr) + " " + s[1] + ": " + (s.length > 2 ? s[2] : ""));
				return text(200, "ok");
			case "get_renvotor_version_pc":
				return text(200, programmVersion);
			case "getUpdateStream":
				if (updateDatei == null || !new File(updateDatei).isFile())
					return leer(404);
				return new Antwort(200, "application/octet-stream", Files.readAllBytes(new File(updateDatei).toPath()));
			case "login":
				return login(s);
			case "register":
				return registriere(s);
			case "resetPassword": {
				Bestand.Leser lL = bestand.findeLeserMail(s[2]);
				if (lL == null)
					return text(400, "Die Mail-Adresse " + s[2] + " ist nicht bekannt.");
				String lNeu = "neu" + (1000 + new SecureRandom().nextInt(9000));
				lL.passwortSha = Bestand.sha256(lNeu);
				lL.neuesPasswort = false;
				protokoll("Mail an " + s[2] + ": Ihr neues Passwort ist " + lNeu);
				return text(200, "Ein neues Passwort wurde an " + s[2] + " geschickt.");
			}
			case "werkSuche":
			case "zimtSuche": {
				int lTyp = Integer.parseInt(s[1]);
				boolean lZimt = s[0].equals("zimtSuche");
				List<Bestand.Treffer> lListe = new ArrayList<>();
				for (Bestand.Werk lW : lZimt ? bestand.zimt : bestand.werke)
					if (lW.typ == lTyp && bestand.passt(lW, pForm))
						lListe.add(new Bestand.Treffer(lW, null));
				RenvotorResultXML lE = lZimt ? new RenvotorResultZimtXML() : neu(werkErgebnis, lTyp);
				return treffer(lE, lTyp, lListe, s[2], s[3], s[4], lLeser);
			}
			case "familienSuche": {
				int lTyp = Integer.parseInt(s[1]);
				List<Bestand.Treffer> lListe = new ArrayList<>();
				for (Bestand.Werk lW : bestand.werke)
					if (lW.typ == lTyp && s[4].equals(lW.werte.get("famNr")))
						lListe.add(new Bestand.Treffer(lW, null));
				RenvotorResultXML lE = neu(familieErgebnis, lTyp);
				Bestand.fuelle(lE, Map.of("famNr", s[4], "famTitel", bestand.familien.getOrDefault(Long.parseLong(s[4]), "")));
				return treffer(lE, lTyp, lListe, "name", s[2], s[3], lLeser);
			}
			case "systematikBelegt":
			case "systematikAnzWerkeSeit": {
				LocalDate lSeit = s.length > 3 ? LocalDate.parse(s[3], Bestand.datumFormat) : null;
				List<RenvotorSystematikXML> lListe = bestand.systematik(Integer.parseInt(s[1]), Integer.parseInt(s[2]), lSeit);
				RenvotorResultSystematikXML lE = new RenvotorResultSystematikXML();
				lE.setAnzTreffer(lListe.size());
				lE.setAnzSeiten(lListe.isEmpty() ? 0 : 1);
				lE.setAktSeiteNr(1);
				lE.setTypWerkNr(Integer.parseInt(s[1]));
				if (!lListe.isEmpty())
					lE.setTreffer(lListe.toArray(new RenvotorSystematikXML[0]));
				return xml(lE);
			}
			case "getDaisyProbe": {
				Bestand.Werk lW = bestand.findeWerk(Integer.parseInt(s[2]), Long.parseLong(s[3]));
				if (lW == null || (lW.typ != 1 && lW.typ != 3))
					return leer(404);
				return new Antwort(200, "audio/mpeg", Medien.stille(3));
			}
			case "cGetDaisyRange":
				return datei(s);
		}
		// ab hier nur mit gueltiger Sitzung
		if (lLeser == null)
			return leer(408);
		switch (s[0]) {
			case "logout":
				sitzungen.remove(pToken);
				return text(200, "abgemeldet");
			case "istPunktschriftMitarbeiter":
				return leer(lLeser.punktschrift ? 200 : 204);
			case "changePassword":
				if (lLeser.passwortSha == null || !lLeser.passwortSha.equals(s[2]))
					return text(400, "Das bisherige Passwort ist nicht richtig.");
				lLeser.passwortSha = s[3];
				lLeser.neuesPasswort = false;
				return text(200, "Das Passwort ist geändert.");
			case "getProfiles":
				return xml(profilAntwort(lLeser, 0));
			case "getProfile":
				return xml(profilAntwort(lLeser, Integer.parseInt(s[2])));
			case "getList":
			case "getListOnline":
			case "getAusleihenOnline":
			case "getArchivOnline":
				return liste(s, pForm, lLeser);
			case "order":
			case "orderFamily":
				return bestelle(s, lLeser);
			case "bestWerkPrio":
			case "delBestWerk": {
				Bestand.Bestellung lB = bestand.findeBestellung(lLeser, Integer.parseInt(s[1]), Integer.parseInt(s[2]), Long.parseLong(s[3]), 0);
				if (lB == null)
					return leer(400);
				if (s[0].equals("bestWerkPrio")) {
					lB.prio = Boolean.parseBoolean(s[4]) ? Bestand.prioHoch : 0;
					return text(200, "Priorität geändert");
				}
				if (lB.status == Bestand.statusAusgeliehen || lB.status == Bestand.statusVorbereitung)
					return fehler(477, "Ein ausgeliehenes Werk kann nicht gelöscht werden, bitte geben Sie es zurück.");
				bestand.bestellungen.remove(lB);
				return text(200, "Bestellung gelöscht");
			}
			case "getAsyncResources":
				return ausleihe(s, lLeser);
			case "return": {
				Bestand.Bestellung lB = bestand.findeBestellung(lLeser, Integer.parseInt(s[2]), Integer.parseInt(s[3]), Long.parseLong(s[4]),
						Integer.parseInt(s[5]));
				if (lB == null || lB.status != Bestand.statusAusgeliehen)
					return leer(400);
				bestand.zurueck(lB);
				return text(200, "Rückgabe erfolgt");
			}
		}
		return leer(404);
	}

	/** Ergebnisobjekt der Tabelle zum Werktyp; ein Typ ohne Eintrag (4: keine Katalogsuche) wird mit 400 beantwortet. */
	private static RenvotorResultXML neu(Class<?>[] pTab, int pTyp) throws Exception {
		if (pTyp < 0 || pTyp >= pTab.length || pTab[pTyp] == null)
			throw new IllegalArgumentException("Werktyp " + pTyp);
		return (RenvotorResultXML) pTab[pTyp].getDeclaredConstructor().newInstance();
	}

	private Antwort treffer(RenvotorResultXML pE, int pTyp, List<Bestand.Treffer> pListe, String pSort, String pN, String pSeite,
			Bestand.Leser pLeser) throws Exception {
		bestand.sortiere(pListe, pSort);
		return xml(bestand.ergebnis(pE, pTyp, pListe, pSort, Integer.parseInt(pN), Integer.parseInt(pSeite), pLeser));
	}

	/** login/pcDownload/v20/ mit Nummer, Vorname, Nachname, Geburtsdatum oder mit Mail und SHA-256 des Passworts. */
	private Antwort login(String[] s) throws Exception {
		Bestand.Leser lL;
		if (s.length == 7) {
			lL = bestand.findeLeser(Integer.parseInt(s[3]));
			if (lL == null || !lL.werte.get("vorname").equalsIgnoreCase(s[4].trim()) || !lL.werte.get("nachname").equalsIgnoreCase(s[5].trim())
					|| !LocalDate.parse(lL.werte.get("geburtsdatum"), Bestand.datumFormat).equals(LocalDate.parse(s[6], Bestand.datumFormat)))
				return leer(401);
		} else {
			lL = bestand.findeLeserMail(s[3]);
			if (lL != null && lL.neuesPasswort)
				return leer(486);
			if (lL == null || !s[4].equalsIgnoreCase(lL.passwortSha))
				return leer(401);
		}
		byte[] lZufall = new byte[16];
		new SecureRandom().nextBytes(lZufall);
		String lToken = "";
		for (byte lB : lZufall)
			lToken += String.format("%02x", lB);
		sitzungen.put(lToken, lL.nutzNr);
		Antwort lA = xml(profilAntwort(lL, 0));
		lA.cookies.add("nutzer=" + lL.nutzNr + "; Path=/renvotor");
		lA.cookies.add("token=" + lToken + "; Path=/renvotor");
		return lA;
	}

	private RenvotorResultProfilDownloadXML profilAntwort(Bestand.Leser pL, int pTyp) throws Exception {
		List<Map<String, String>> lProfile = bestand.profile(pL, pTyp);
		RenvotorProfilXML[] lTreffer = new RenvotorProfilXML[lProfile.size()];
		boolean lMitDownload = false;
		for (int i = 0; i < lTreffer.length; i++) {
			lTreffer[i] = new RenvotorProfilXML();
			Bestand.fuelle(lTreffer[i], lProfile.get(i));
			lMitDownload |= lTreffer[i].getProfLiNr() == 36;
		}
		RenvotorResultProfilDownloadXML lE = new RenvotorResultProfilDownloadXML();
		lE.setAktSeiteNr(1);
		lE.setAnzSeiten(1);
		lE.setAnzTreffer(lTreffer.length);
		lE.setTypWerkNr(pTyp);
		lE.setNutzerNr(pL.nutzNr);
		lE.setPersprofNr(pL.nutzNr);
		lE.setMitDownload(lMitDownload);
		lE.setTreffer(lTreffer);
		return lE;
	}

	/** register/ mit 13 Feldern: der Registrierungswunsch wird gespeichert (und protokolliert). */
	private Antwort registriere(String[] s) {
		String[] lNamen = { "anrede", "vorname", "nachname", "geburtsdatum", "telefon", "email", "adresszusatz", "strasse", "plz", "ort",
				"land", "ausleihe", "punktschrift" };
		Map<String, String> lWunsch = new HashMap<>();
		for (int i = 0; i < lNamen.length; i++) {
			if (s[i + 1].isBlank())
				return leer(400);
			lWunsch.put(lNamen[i], s[i + 1]);
		}
		LocalDate.parse(lWunsch.get("geburtsdatum"), Bestand.datumFormat);
		bestand.registrierungen.add(lWunsch);
		protokoll("Registrierungswunsch: " + lWunsch);
		return text(200, "Ihr Registrierungswunsch ist gespeichert.");
	}

	/** Listen des Lesers: getList, getListOnline, getAusleihenOnline (nur Ausleihen), getArchivOnline. */
	private Antwort liste(String[] s, Map<String, String> pForm, Bestand.Leser pL) throws Exception {
		int lTyp = Integer.parseInt(s[1]);
		boolean lArchiv = s[0].equals("getArchivOnline");
		int lProfLiNr = lArchiv ? 0 : Integer.parseInt(s[2]);
		List<Bestand.Treffer> lListe = new ArrayList<>();
		for (Bestand.Bestellung lB : lArchiv ? bestand.archiv : bestand.bestellungen)
			if (lB.nutzNr == pL.nutzNr && lB.werk.typ == lTyp && (lArchiv || lB.profLiNr == lProfLiNr) && bestand.passt(lB.werk, pForm)
					&& (!s[0].equals("getAusleihenOnline") || lB.status == Bestand.statusAusgeliehen))
				lListe.add(new Bestand.Treffer(lB.werk, lB));
		switch (s[0]) {
			case "getList":
				return treffer(new RenvotorResultBestellungXML(), lTyp, lListe, "Bestellung", s[3], s[4], pL);
			case "getListOnline":
			case "getAusleihenOnline":
				return treffer(neu(bestellungErgebnis, lTyp), lTyp, lListe, s[3], s[4], s[5], pL);
			default:
				return treffer(neu(archivErgebnis, lTyp), lTyp, lListe, s[2], s[3], s[4], pL);
		}
	}

	/** order (ein Werk, erneut: 475) und orderFamily (alle noch nicht bestellten Werke der Familie). */
	private Antwort bestelle(String[] s, Bestand.Leser pL) throws Exception {
		int lTyp = Integer.parseInt(s[1]);
		int lProfLiNr = Integer.parseInt(s[2]);
		if (bestand.profil(pL, lTyp, lProfLiNr) == null)
			return leer(400);
		List<Bestand.Werk> lWerke = new ArrayList<>();
		for (Bestand.Werk lW : bestand.werke)
			if (lW.typ == lTyp && (s[0].equals("order") ? s[3].equals("" + lW.katalogNr) : s[3].equals(lW.werte.get("famNr"))))
				lWerke.add(lW);
		if (lWerke.isEmpty())
			return leer(400);
		if (s[0].equals("orderFamily")) {
			int lAnz = 0;
			for (Bestand.Werk lW : lWerke)
				if (bestand.findeBestellung(pL, lTyp, lProfLiNr, lW.katalogNr, 0) == null && lW.werte.get("ausleihbar").equals("true")) {
					bestand.neueBestellung(pL, lW, lProfLiNr, Boolean.parseBoolean(s[4]));
					lAnz++;
				}
			return text(200, lAnz + " Werke der Familie bestellt");
		}
		if (bestand.findeBestellung(pL, lTyp, lProfLiNr, lWerke.get(0).katalogNr, 0) != null)
			return leer(475);
		if (!lWerke.get(0).werte.get("ausleihbar").equals("true"))
			return leer(400);
		Bestand.Bestellung lB = bestand.neueBestellung(pL, lWerke.get(0), lProfLiNr, Boolean.parseBoolean(s[4]));
		List<Bestand.Treffer> lListe = new ArrayList<>(List.of(new Bestand.Treffer(lB.werk, lB)));
		return xml(bestand.ergebnis(new RenvotorResultBestellungXML(), lTyp, lListe, "Bestellung", 0, 1, pL));
	}

	/**
	 * getAsyncResources: die Dateien eines Werkes der Download-Liste 36 stellt der Server beim ersten Aufruf erst
	 * zusammen (202, ein bestelltes Werk ist dann in Vorbereitung), beim naechsten Aufruf wird es ausgeliehen und mit
	 * dem Manifest beantwortet (200).
	 */
	private Antwort ausleihe(String[] s, Bestand.Leser pL) throws Exception {
		int lTyp = Integer.parseInt(s[2]);
		int lProfLiNr = Integer.parseInt(s[3]);
		if (lProfLiNr != 36 || (lTyp != 1 && lTyp != 3 && lTyp != 4))
			return fehler(478, "Nur Titel der Download-Liste (Daisy, Hörfilm, Zeitschrift) können heruntergeladen werden.");
		Bestand.Bestellung lB = bestand.findeBestellung(pL, lTyp, lProfLiNr, Long.parseLong(s[4]), 0);
		if (lB == null)
			return fehler(476, "Das Werk " + s[4] + " ist nicht für den Download bestellt.");
		if (!lB.vorbereitet) {
			lB.vorbereitet = true;
			if (lB.status != Bestand.statusAusgeliehen)
				lB.status = Bestand.statusVorbereitung;
			return leer(202);
		}
		if (lB.status == Bestand.statusVorbereitung) {
			lB.status = Bestand.statusAusgeliehen;
			lB.ausleihDatum = bestand.heute;
		}
		RenvotorResultDownloadXML lE = new RenvotorResultDownloadXML(bestand.sigelNr, lTyp);
		lE.setKatalogNr((int) lB.werk.katalogNr);
		lE.setBestNr(lB.nr);
		lE.setUrlPFX("http://127.0.0.1:" + getPort() + "/renvotor/cGetDaisyRange/");
		lE.setMetaZipName(Medien.metaZipName(lB.werk));
		List<String> lDateien = Medien.dateien(lB.werk);
		RenvotorTransferDateiXML[] lTransfer = new RenvotorTransferDateiXML[lDateien.size()];
		long lBytes = Medien.datei(lB.werk, lE.getMetaZipName()).length;
		for (int i = 0; i < lTransfer.length; i++) {
			lTransfer[i] = new RenvotorTransferDateiXML(lDateien.get(i), Medien.datei(lB.werk, lDateien.get(i)).length);
			lBytes += lTransfer[i].getAnzahlBytes();
		}
		lE.setTransferDateien(lTransfer);
		lE.setAnzDateien(lTransfer.length);
		lE.setAnzBytes(lBytes);
		lE.setAnzMB((int) ((lBytes + 1024 * 1024 - 1) / (1024 * 1024)));
		return xml(lE);
	}

	/** cGetDaisyRange/{c}/{sigel}/{typ}/{katalogNr}/{bestNr}/{nutzNr}/{datei}/: nur fuer eine Ausleihe des Lesers. */
	private Antwort datei(String[] s) throws Exception {
		Bestand.Leser lL = bestand.findeLeser(Integer.parseInt(s[6]));
		Bestand.Bestellung lB = lL == null ? null
				: bestand.findeBestellung(lL, Integer.parseInt(s[3]), 36, Long.parseLong(s[4]), Integer.parseInt(s[5]));
		if (lB == null || lB.status != Bestand.statusAusgeliehen || Integer.parseInt(s[2]) != bestand.sigelNr)
			return leer(404);
		byte[] lInhalt = Medien.datei(lB.werk, s[7]);
		if (lInhalt == null)
			return leer(404);
		return new Antwort(200, "application/octet-stream", lInhalt);
	}
}
