// Ersatz-Server der Bibliothek (stubs/): kleine, funktionierende Nachbildung des Bibliotheksservers,
// geschrieben aus den Aufrufen des Programms (RenvotorRestClient, RenvotorDownloadClient).
// Diese Datei: der Datenbestand aus der Datendatei (Leser, Profile, Katalog, Bestellungen, Archiv)
// und seine Abfragen (Filter, Sortierung, Seiten), gefuellt in die XML-Klassen des Programms.
package bibliotheksserver;

import renvotor.interfaces.RenvotorNameFunktionXML;
import renvotor.interfaces.RenvotorResultXML;
import renvotor.interfaces.RenvotorSystematikXML;
import renvotor.interfaces.RenvotorWerkXML;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Collator;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Bestand {

	public static final DateTimeFormatter datumFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	public static final int statusAusgeliehen = 20;
	public static final int statusVorbereitung = 30;
	public static final int statusBestellt = 50;
	/** hohe Prioritaet einer Bestellung: das Programm (TrefferBild) zaehlt ab 10 als hoch */
	public static final int prioHoch = 10;

	final LocalDate heute = LocalDate.now();
	int sigelNr = 1;
	final List<Werk> werke = new ArrayList<>();
	final List<Werk> zimt = new ArrayList<>();
	final List<Map<String, String>> systematik = new ArrayList<>();
	final Map<Long, String> familien = new HashMap<>();
	final List<Leser> leser = new ArrayList<>();
	final List<Bestellung> bestellungen = new ArrayList<>();
	final List<Bestellung> archiv = new ArrayList<>();
	final List<Map<String, String>> registrierungen = new ArrayList<>();
	private int letzteNr = 0;

	/** Ein Werk des Katalogs (auch Zeitschriften-Ausgabe oder Zimt-Eintrag); die Werte heissen wie die XML-Felder. */
	static class Werk {
		int typ;
		long katalogNr;
		LocalDate seit;
		List<String[]> namen = new ArrayList<>();
		Map<String, String> werte;
	}

	static class Leser {
		int nutzNr;
		String passwortSha;
		boolean punktschrift;
		boolean neuesPasswort;
		Map<String, String> werte;
		List<Map<String, String>> profile = new ArrayList<>();
	}

	/** Bestellung oder Ausleihe; im Archiv eine beendete Ausleihe (endDatum gesetzt). */
	static class Bestellung {
		int nr;
		int nutzNr;
		int profLiNr;
		int status;
		int prio;
		boolean vorbereitet;
		Werk werk;
		LocalDate bestDatum;
		LocalDate ausleihDatum;
		LocalDate endDatum;

		Map<String, String> werte() {
			Map<String, String> lW = new HashMap<>();
			lW.put("bestNr", "" + nr);
			lW.put("ausleihNr", "" + nr);
			lW.put("profLiNr", "" + profLiNr);
			lW.put("bestDatum", bestDatum.format(datumFormat));
			lW.put("bestPrioNr", "" + prio);
			lW.put("bestStatusNr", "" + status);
			lW.put("bestStatus", status == statusAusgeliehen ? "ausgeliehen"
					: status == statusVorbereitung ? "Download-Vorbereitung" : status == statusBestellt ? "bestellt" : "wartet");
			if (ausleihDatum != null)
				lW.put("ausleihDatum", ausleihDatum.format(datumFormat));
			if (endDatum != null)
				lW.put("endDatum", endDatum.format(datumFormat));
			return lW;
		}
	}

	/** Ein Eintrag einer Trefferliste: Werk, dazu gegebenenfalls Bestellung oder Archiveintrag. */
	static class Treffer {
		Werk werk;
		Bestellung best;

		Treffer(Werk pWerk, Bestellung pBest) {
			werk = pWerk;
			best = pBest;
		}
	}

	/**
	 * Liest die Datendatei: je Zeile eine Art (E Einstellung, S Systematik, F Familie, W Werk, Z Zimt,
	 * L Leser, P Profil, B Bestellung, A Archiv), danach Felder name=wert, getrennt durch |.
	 */
	public Bestand(File pDatei) throws Exception {
		for (String lZeile : Files.readAllLines(pDatei.toPath(), StandardCharsets.UTF_8)) {
			if (lZeile.isBlank() || lZeile.startsWith("#"))
				continue;
			String[] lTeile = lZeile.split("\\|");
			Map<String, String> lW = new LinkedHashMap<>();
			for (int i = 1; i < lTeile.length; i++) {
				int lGleich = lTeile[i].indexOf('=');
				lW.put(lTeile[i].substring(0, lGleich).trim(), lTeile[i].substring(lGleich + 1).trim());
			}
			switch (lTeile[0].trim()) {
				case "E": sigelNr = Integer.parseInt(lW.get("sigelNr")); break;
				case "S": systematik.add(lW); break;
				case "F": familien.put(Long.parseLong(lW.get("famNr")), lW.get("famTitel")); break;
				case "W": werke.add(neuesWerk(lW)); break;
				case "Z": zimt.add(neuesWerk(lW)); break;
				case "L": {
					Leser lL = new Leser();
					lL.werte = lW;
					lL.nutzNr = Integer.parseInt(lW.get("nutzNr"));
					lL.passwortSha = sha256(lW.get("passwort"));
					lL.punktschrift = "ja".equals(lW.get("punktschrift"));
					lL.neuesPasswort = "ja".equals(lW.get("neuesPasswort"));
					leser.add(lL);
					break;
				}
				case "P": findeLeser(Integer.parseInt(lW.get("nutzNr"))).profile.add(lW); break;
				case "B":
				case "A": {
					Bestellung lB = new Bestellung();
					lB.nr = ++letzteNr;
					lB.nutzNr = Integer.parseInt(lW.get("nutzNr"));
					lB.werk = findeWerk(Integer.parseInt(lW.get("typWerkNr")), Long.parseLong(lW.get("katalogNr")));
					lB.profLiNr = Integer.parseInt(lW.getOrDefault("profLiNr", "0"));
					lB.status = Integer.parseInt(lW.getOrDefault("status", "" + statusAusgeliehen));
					lB.prio = Integer.parseInt(lW.getOrDefault("prio", "0"));
					lB.bestDatum = heute.minusDays(Integer.parseInt(lW.get("alter")));
					if (lB.status == statusAusgeliehen)
						lB.ausleihDatum = lB.bestDatum.plusDays(1);
					if (lTeile[0].trim().equals("A")) {
						lB.endDatum = lB.ausleihDatum.plusDays(Integer.parseInt(lW.get("dauer")));
						archiv.add(lB);
					} else
						bestellungen.add(lB);
					break;
				}
				default: throw new Exception("Datendatei, unbekannte Zeile: " + lZeile);
			}
		}
		systematik.sort((a, b) -> vergleicheKennung(a.get("kennung"), b.get("kennung")));
		for (Werk lW : werke) {
			Map<String, String> lSys = systematikVon(lW);
			if (lSys != null)
				lW.werte.put("systematikName", lSys.get("name"));
			if (lW.werte.containsKey("famNr"))
				lW.werte.put("famTitel", familien.get(Long.parseLong(lW.werte.get("famNr"))));
		}
	}

	private Werk neuesWerk(Map<String, String> pW) {
		Werk lW = new Werk();
		lW.werte = pW;
		lW.typ = Integer.parseInt(pW.get("typWerkNr"));
		lW.katalogNr = Long.parseLong(pW.getOrDefault("katalogNr", "0"));
		lW.seit = heute.minusDays(Integer.parseInt(pW.getOrDefault("seit", "1000")));
		pW.put("ausleihbarSeit", lW.seit.format(datumFormat));
		pW.putIfAbsent("ausleihbar", "true");
		for (String lName : pW.get("namen").split(";")) {
			String[] lNF = lName.split("/");
			lW.namen.add(new String[] { lNF[0].trim(), lNF.length > 1 ? lNF[1].trim() : "Autor" });
		}
		pW.put("autor", lW.namen.get(0)[0]);
		pW.put("name1", lW.namen.get(0)[0]);
		pW.put("name1Funktion", lW.namen.get(0)[1]);
		return lW;
	}

	public Werk findeWerk(int pTyp, long pKatalogNr) {
		for (Werk lW : werke)
			if (lW.typ == pTyp && lW.katalogNr == pKatalogNr)
				return lW;
		return null;
	}

	public Leser findeLeser(int pNutzNr) {
		for (Leser lL : leser)
			if (lL.nutzNr == pNutzNr)
				return lL;
		return null;
	}

	public Leser findeLeserMail(String pMail) {
		for (Leser lL : leser)
			if (pMail.equalsIgnoreCase(lL.werte.get("mail")))
				return lL;
		return null;
	}

	/** Bestellung des Lesers in der Liste (profLiNr 0: in jeder Liste); pBestNr 0: jede. */
	public Bestellung findeBestellung(Leser pL, int pTyp, int pProfLiNr, long pKatalogNr, int pBestNr) {
		for (Bestellung lB : bestellungen)
			if (lB.nutzNr == pL.nutzNr && lB.werk.typ == pTyp && lB.werk.katalogNr == pKatalogNr
					&& (pProfLiNr == 0 || lB.profLiNr == pProfLiNr) && (pBestNr == 0 || lB.nr == pBestNr))
				return lB;
		return null;
	}

	public Bestellung neueBestellung(Leser pL, Werk pWerk, int pProfLiNr, boolean pPrio) {
		Bestellung lB = new Bestellung();
		lB.nr = ++letzteNr;
		lB.nutzNr = pL.nutzNr;
		lB.werk = pWerk;
		lB.profLiNr = pProfLiNr;
		lB.status = statusBestellt;
		lB.prio = pPrio ? prioHoch : 0;
		lB.bestDatum = heute;
		bestellungen.add(lB);
		return lB;
	}

	/** Beendet die Ausleihe: sie verlaesst die Bestellungen und steht mit Rueckgabedatum im Archiv. */
	public void zurueck(Bestellung pB) {
		bestellungen.remove(pB);
		pB.endDatum = heute;
		archiv.add(pB);
	}

	public Map<String, String> profil(Leser pL, int pTyp, int pProfLiNr) {
		for (Map<String, String> lP : pL.profile)
			if (Integer.parseInt(lP.get("typWerkNr")) == pTyp && Integer.parseInt(lP.get("profLiNr")) == pProfLiNr)
				return lP;
		return null;
	}

	/** Profile des Lesers (pTyp 0: alle), mit den Zahlen der Ausleihen und Bestellungen je Liste. */
	public List<Map<String, String>> profile(Leser pL, int pTyp) {
		List<Map<String, String>> lListe = new ArrayList<>();
		for (Map<String, String> lP : pL.profile) {
			int lTyp = Integer.parseInt(lP.get("typWerkNr"));
			if (pTyp != 0 && lTyp != pTyp)
				continue;
			int lAusleihen = 0;
			int lBestellungen = 0;
			for (Bestellung lB : bestellungen)
				if (lB.nutzNr == pL.nutzNr && lB.werk.typ == lTyp && lB.profLiNr == Integer.parseInt(lP.get("profLiNr"))) {
					if (lB.status == statusAusgeliehen)
						lAusleihen++;
					else
						lBestellungen++;
				}
			Map<String, String> lW = new HashMap<>(lP);
			lW.put("anzAusleihen", "" + lAusleihen);
			lW.put("anzBestellungen", "" + lBestellungen);
			int lBedarf = Integer.parseInt(lP.getOrDefault("bedarf", "0"));
			lW.put("bedarfOffen", "" + Math.max(0, lBedarf - lAusleihen));
			lListe.add(lW);
		}
		lListe.sort(Comparator.comparingInt(p -> Integer.parseInt(p.get("typWerkNr"))));
		return lListe;
	}

	// ---------------------------------------------------------------- Systematik

	public Map<String, String> systematikVon(Werk pW) {
		for (Map<String, String> lS : systematik)
			if (lS.get("systematikNr").equals(pW.werte.get("systematikNr")) && lS.get("typWerkNr").equals("" + pW.typ))
				return lS;
		return null;
	}

	/** Liegt die Kategorie des Werkes in pKat (gleich oder darunter, nach der Kennung)? */
	boolean inKategorie(Werk pW, Map<String, String> pKat) {
		Map<String, String> lS = systematikVon(pW);
		if (lS == null || !pKat.get("typWerkNr").equals("" + pW.typ))
			return false;
		return lS.get("kennung").equals(pKat.get("kennung")) || lS.get("kennung").startsWith(pKat.get("kennung") + ".");
	}

	/** Belegte Kategorien bis pBisStufe in Baumordnung; pSeit != null: nur Werke, die seitdem ausleihbar sind. */
	public List<RenvotorSystematikXML> systematik(int pTyp, int pBisStufe, LocalDate pSeit) throws Exception {
		List<RenvotorSystematikXML> lListe = new ArrayList<>();
		for (Map<String, String> lS : systematik) {
			if (!lS.get("typWerkNr").equals("" + pTyp) || Integer.parseInt(lS.get("stufe")) > pBisStufe)
				continue;
			int lAnz = 0;
			for (Werk lW : werke)
				if (inKategorie(lW, lS) && (pSeit == null || !lW.seit.isBefore(pSeit)))
					lAnz++;
			if (lAnz > 0)
				lListe.add(systematikXML(lS, lAnz));
		}
		return lListe;
	}

	private RenvotorSystematikXML systematikXML(Map<String, String> pS, int pAnzWerke) throws Exception {
		RenvotorSystematikXML lS = new RenvotorSystematikXML();
		fuelle(lS, pS);
		lS.setAnzWerke(pAnzWerke);
		return lS;
	}

	static int vergleicheKennung(String a, String b) {
		String[] lA = a.split("\\.");
		String[] lB = b.split("\\.");
		for (int i = 0; i < Math.min(lA.length, lB.length); i++)
			if (Integer.parseInt(lA[i]) != Integer.parseInt(lB[i]))
				return Integer.parseInt(lA[i]) - Integer.parseInt(lB[i]);
		return lA.length - lB.length;
	}

	// ---------------------------------------------------------------- Suche

	/** Prueft die Suchfelder des Formulars (ein leeres Formular passt auf alles). */
	public boolean passt(Werk pW, Map<String, String> pForm) {
		String lNamen = "";
		for (String[] lN : pW.namen)
			lNamen += " " + lN[0];
		String lTitel = pW.werte.getOrDefault("titel", "") + " " + pW.werte.getOrDefault("untertitel", "");
		String lJahr = pW.typ == 2 ? "druckjahr" : "jahrErsch";	// Punktschrift: das Programm zeigt das Druckjahr als Erscheinungsjahr
		for (Map.Entry<String, String> lE : pForm.entrySet()) {
			String lWert = lE.getValue().trim();
			if (lWert.isEmpty())
				continue;
			boolean lOk;
			switch (lE.getKey()) {
				case "AutorTitel": lOk = enthaeltWorte(lNamen + " " + lTitel, lWert); break;
				case "Titel": lOk = enthaeltWorte(lTitel, lWert); break;
				case "Autor": lOk = enthaeltWorte(lNamen, lWert); break;
				case "Annotation": lOk = enthaeltWorte(pW.werte.getOrDefault("annotation", ""), lWert); break;
				case "Sprecher": lOk = enthaeltWorte(pW.werte.getOrDefault("sprecher", ""), lWert); break;
				case "KatalogNummer": lOk = lWert.equals("" + pW.katalogNr); break;
				case "Kategorie": {
					lOk = false;
					for (Map<String, String> lS : systematik)
						if (lS.get("systematikNr").equals(lWert) && inKategorie(pW, lS))
							lOk = true;
					break;
				}
				case "SpieldauerVon": lOk = zahl(pW, "spielzeit") >= Integer.parseInt(lWert); break;
				case "SpieldauerBis": lOk = Integer.parseInt(lWert) == 0 || zahl(pW, "spielzeit") <= Integer.parseInt(lWert); break;
				case "ErscheinungsjahrVon": lOk = zahl(pW, lJahr) >= Integer.parseInt(lWert); break;
				case "ErscheinungsjahrBis": lOk = zahl(pW, lJahr) <= Integer.parseInt(lWert); break;
				case "MaxAnzBand": lOk = zahl(pW, "anzBaende") <= Integer.parseInt(lWert); break;
				case "AusleihbarSeit": lOk = !pW.seit.isBefore(LocalDate.parse(lWert, datumFormat)); break;
				case "AusleihbarBis": lOk = !pW.seit.isAfter(LocalDate.parse(lWert, datumFormat)); break;
				default: lOk = true;
			}
			if (!lOk)
				return false;
		}
		return true;
	}

	private static boolean enthaeltWorte(String pText, String pWorte) {
		String lText = pText.toLowerCase(Locale.GERMAN);
		for (String lWort : pWorte.toLowerCase(Locale.GERMAN).replace("'", " ").replace("\"", " ").split("\\s+"))
			if (!lWort.isEmpty() && !lText.contains(lWort))
				return false;
		return true;
	}

	private static int zahl(Werk pW, String pFeld) {
		String lWert = pW.werte.getOrDefault(pFeld, "0").replaceAll("\\D.*", "");
		return lWert.isEmpty() ? 0 : Integer.parseInt(lWert);
	}

	/** Sortierung nach dem Namen aus Bst.SortFunktion; die Endung Ab kehrt sie um. */
	public void sortiere(List<Treffer> pListe, String pSort) {
		Collator lC = Collator.getInstance(Locale.GERMAN);
		boolean lAb = pSort.endsWith("Ab");
		Comparator<Treffer> lName = (a, b) -> lC.compare(a.werk.namen.get(0)[0], b.werk.namen.get(0)[0]);
		Comparator<Treffer> lTitel = (a, b) -> lC.compare(a.werk.werte.getOrDefault("titel", ""), b.werk.werte.getOrDefault("titel", ""));
		Comparator<Treffer> lSort;
		switch (lAb ? pSort.substring(0, pSort.length() - 2) : pSort) {
			case "Bestellung":
				lSort = Comparator.<Treffer>comparingInt(t -> t.best == null ? 0 : -t.best.prio)
						.thenComparing(t -> t.best == null ? heute : t.best.bestDatum).thenComparingInt(t -> t.best == null ? 0 : t.best.nr);
				break;
			case "titel": lSort = lTitel; break;
			case "katalogNr": lSort = Comparator.comparingLong(t -> t.werk.katalogNr); break;
			case "ausleihbarSeit": lSort = Comparator.comparing(t -> t.werk.seit); break;
			case "EndDatum": lSort = Comparator.comparing(t -> t.best == null || t.best.endDatum == null ? heute : t.best.endDatum); break;
			case "genre":
				lSort = Comparator.<Treffer, String>comparing(t -> systematikVon(t.werk) == null ? "999" : systematikVon(t.werk).get("kennung"),
						Bestand::vergleicheKennung).thenComparing(lName);
				break;
			default: // name: Familien vorweg (nach Familientitel und Folge), dann nach Name
				lSort = lAb ? lName : Comparator.<Treffer>comparingInt(t -> t.werk.werte.containsKey("famNr") ? 0 : 1)
						.thenComparing((a, b) -> lC.compare(a.werk.werte.getOrDefault("famTitel", ""), b.werk.werte.getOrDefault("famTitel", "")))
						.thenComparingInt(t -> Integer.parseInt(t.werk.werte.getOrDefault("famFolgeNr", "0"))).thenComparing(lName);
		}
		lSort = lSort.thenComparing(lTitel).thenComparingLong(t -> t.werk.katalogNr);
		pListe.sort(lAb ? lSort.reversed() : lSort);
	}

	// ---------------------------------------------------------------- Antworten fuellen

	/**
	 * Fuellt pErgebnis mit Seite pSeite (pN je Seite, 0 = alle) der Liste; die Treffer werden als
	 * Objekte der Klasse gebaut, die das treffer...-Feld des Ergebnisses verlangt.
	 */
	public <T extends RenvotorResultXML> T ergebnis(T pErgebnis, int pTyp, List<Treffer> pListe, String pSort, int pN, int pSeite,
			Leser pLeser) throws Exception {
		int lN = pN > 0 ? pN : Math.max(1, pListe.size());
		int lAnzSeiten = (pListe.size() + lN - 1) / lN;
		int lSeite = Math.max(1, Math.min(pSeite, lAnzSeiten));
		List<Treffer> lTeil = pListe.subList(Math.min((lSeite - 1) * lN, pListe.size()), Math.min(lSeite * lN, pListe.size()));
		pErgebnis.setTypWerkNr(pTyp);
		pErgebnis.setSortierung(pSort);
		pErgebnis.setAnzTreffer(pListe.size());
		pErgebnis.setAnzSeiten(lAnzSeiten);
		pErgebnis.setAktSeiteNr(lSeite);
		pErgebnis.setAnzTrefferAufAktSeite(lTeil.size());
		if (lTeil.isEmpty())
			return pErgebnis;
		Field lFeld = trefferFeld(pErgebnis.getClass());
		Object lArray = Array.newInstance(lFeld.getType().getComponentType(), lTeil.size());
		for (int i = 0; i < lTeil.size(); i++)
			Array.set(lArray, i, eintrag(lFeld.getType().getComponentType(), lTeil.get(i), pLeser));
		lFeld.set(pErgebnis, lArray);
		return pErgebnis;
	}

	public static Field trefferFeld(Class<?> pKlasse) {
		for (Class<?> lK = pKlasse; lK != Object.class; lK = lK.getSuperclass())
			for (Field lF : lK.getDeclaredFields())
				if (lF.getName().startsWith("treffer") && lF.getType().isArray()) {
					lF.setAccessible(true);
					return lF;
				}
		throw new IllegalArgumentException("kein Trefferfeld: " + pKlasse);
	}

	/** Ein Treffer als Objekt der Klasse pKlasse: Werkdaten, Lesermerkmale, Bestelldaten. */
	public Object eintrag(Class<?> pKlasse, Treffer pT, Leser pLeser) throws Exception {
		Object lE = pKlasse.getDeclaredConstructor().newInstance();
		fuelle(lE, pT.werk.werte);
		if (pLeser != null) {
			Map<String, String> lMerkmale = new HashMap<>();
			Bestellung lB = findeBestellung(pLeser, pT.werk.typ, 0, pT.werk.katalogNr, 0);
			lMerkmale.put("ausgeliehen", "" + (lB != null && lB.status == statusAusgeliehen));
			lMerkmale.put("bestellt", "" + (lB != null && lB.status != statusAusgeliehen));
			lMerkmale.put("imArchiv", "" + archiv.stream().anyMatch(a -> a.nutzNr == pLeser.nutzNr && a.werk == pT.werk));
			fuelle(lE, lMerkmale);
		}
		if (pT.best != null)
			fuelle(lE, pT.best.werte());
		if (lE instanceof RenvotorWerkXML) {
			RenvotorNameFunktionXML[] lNamen = new RenvotorNameFunktionXML[pT.werk.namen.size()];
			for (int i = 0; i < lNamen.length; i++)
				lNamen[i] = new RenvotorNameFunktionXML(i + 1, pT.werk.namen.get(i)[0], pT.werk.namen.get(i)[1]);
			((RenvotorWerkXML) lE).setNamenFunktion(lNamen);
			List<RenvotorSystematikXML> lSys = new ArrayList<>();
			for (Map<String, String> lS : systematik)
				if (inKategorie(pT.werk, lS))
					lSys.add(systematikXML(lS, (int) werke.stream().filter(w -> inKategorie(w, lS)).count()));
			if (!lSys.isEmpty())
				((RenvotorWerkXML) lE).setSystematikArray(lSys.toArray(new RenvotorSystematikXML[0]));
		}
		return lE;
	}

	/** Setzt jedes Feld von pZiel (samt Oberklassen), zu dem pWerte einen Wert unter seinem Namen hat. */
	public static void fuelle(Object pZiel, Map<String, String> pWerte) throws Exception {
		for (Class<?> lK = pZiel.getClass(); lK != Object.class; lK = lK.getSuperclass())
			for (Field lF : lK.getDeclaredFields()) {
				String lWert = pWerte.get(lF.getName());
				if (lWert == null || Modifier.isStatic(lF.getModifiers()))
					continue;
				lF.setAccessible(true);
				if (lF.getType() == int.class)
					lF.setInt(pZiel, Integer.parseInt(lWert));
				else if (lF.getType() == long.class)
					lF.setLong(pZiel, Long.parseLong(lWert));
				else if (lF.getType() == boolean.class)
					lF.setBoolean(pZiel, Boolean.parseBoolean(lWert));
				else if (lF.getType() == String.class)
					lF.set(pZiel, lWert);
				else if (lF.getType() == String[].class)
					lF.set(pZiel, lWert.split(";"));
			}
	}

	public static String sha256(String pText) throws Exception {
		if (pText == null)
			return null;
		StringBuilder lSB = new StringBuilder();
		for (byte lB : java.security.MessageDigest.getInstance("SHA-256").digest(pText.getBytes(StandardCharsets.UTF_8)))
			lSB.append(String.format("%02x", lB));
		return lSB.toString();
	}
}
