/*
 * Holds the state of one search in the UI: the kind of work and search type, sort order, the
 * criteria read from SWT widgets, the form parameters, the result object with its current hit, and
 * the category (Systematik) tables. The constructor checks the search type. For the extended
 * search only, it builds the label tables that fill the time, production and publication combos,
 * together with parallel value tables. The setters that take widgets turn a selection index back
 * into a value through those tables and return whether a restriction is active, so initErweitert
 * must have run before them. Category lookups need leseSystematik (combo) or
 * leseSystematikArrayList (tree) to have been called first.
 */
package renvotor.tools;

import renvotor.Bst;
import renvotor.interfaces.RenvotorResultArchivBrailleXML;
import renvotor.interfaces.RenvotorResultArchivDaisyXML;
import renvotor.interfaces.RenvotorResultArchivFilmXML;
import renvotor.interfaces.RenvotorResultArchivGDXML;
import renvotor.interfaces.RenvotorResultBestellungBrailleXML;
import renvotor.interfaces.RenvotorResultBestellungDaisyXML;
import renvotor.interfaces.RenvotorResultBestellungFilmXML;
import renvotor.interfaces.RenvotorResultBestellungGDXML;
import renvotor.interfaces.RenvotorResultBrailleXML;
import renvotor.interfaces.RenvotorResultDaisyXML;
import renvotor.interfaces.RenvotorResultFilmXML;
import renvotor.interfaces.RenvotorResultGDXML;
import renvotor.interfaces.RenvotorResultXML;
import renvotor.interfaces.RenvotorResultZimtXML;
import renvotor.interfaces.RenvotorWerkXML;
import renvotor.katalog.Systematik;

import java.sql.Date;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Context der Suche, z.B. unterschiedl. Systematiken fuer unterschiedl. Libraries, aktuelle 
 * Suchergebnisliste etc.
 */
public class SuchContext {

	private int typWerkNr; // 1 = Daisy, 2 = Braille, 3 = Film, 5 = Gr./Diff.
	private int suchtyp;

	/**
	 * Codes for suchtyp. istSchnellsuche counts only the first three as quick search, and
	 * getAktOnlineTreffer picks the result class by these codes.
	 */
	public final static int suchtypSchnellAlles = 1;
	public final static int suchtypSchnellTitel = 2;
	public final static int suchtypSchnellName = 3;
	public final static int suchtypErweitert = 4;
	public final static int suchtypKatalog = 5;
	public final static int suchtypBestListe = 6;
	public final static int suchtypArchiv = 7;
	public final static int suchtypNeueWerke = 8;
	public final static int suchtypSchnellZimt = 9;
	
	// nur true bei suchtypNeueWerke
	private boolean sucheNeueWerke = false;

	/**
	 * The sort defaults to "name", which the constructor sets; suchSortInd is only stored for the
	 * caller.
	 */
	private int suchSortInd;
	private String suchSort;

	private int profLiNr;
	
	/**
	 * Parallel arrays created together by createSucheArray, where entry i pairs a display name
	 * with a list number. The accessors below throw NullPointerException until createSucheArray
	 * has run, and ArrayIndexOutOfBoundsException beyond its size.
	 */
	private String[] sucheInStringArray;	
	private int[] sucheInProfLiNrArray;	
	private int aktSucheInNr;
	private int sucheInInd;

	/**
	 * Set from outside and cast in getAktOnlineTreffer to the class that matches typWerkNr and
	 * suchtyp; aktRestTrefferNr is the index of the current hit in that hit list.
	 */
	public RenvotorResultXML result;
	private int aktRestTrefferNr;
	private RenvotorWerkXML aktWerk;
	
	private String fehlermeldung;
	private boolean zuVieleTreffer;

	public boolean istSucheNeueWerke() {
		return sucheNeueWerke;
	}

	public void setSuchSortInd(int i) {
		suchSortInd = i;
	}

	public int getSuchSortInd() {
		return suchSortInd;
	}

	public void setSuchSort(String s) {
		suchSort = s;
	}

	public String getSuchSort() {
		return suchSort;
	}
	
	/**
	 * Replaces both arrays, so earlier entries are dropped; a negative size throws
	 * NegativeArraySizeException.
	 */
	public void createSucheArray(int pAnzSucheIn) throws Exception {
		sucheInStringArray = new String[pAnzSucheIn];
		sucheInProfLiNrArray = new int[pAnzSucheIn];
	}
	
	public void setSucheInProfLiNr(int pInd, int pProfLiNr) throws Exception {
		sucheInProfLiNrArray[pInd] = pProfLiNr;		
	}
	
	public int getSucheInProfLiNr(int pInd) throws Exception {
		return sucheInProfLiNrArray[pInd];
	}	
	
	public void setSucheInString(int pInd, String pName) throws Exception {
		sucheInStringArray[pInd] = pName;		
	}
		
	public String getSucheInString(int pInd) throws Exception {
		return sucheInStringArray[pInd];
	}
	
	public void setSucheInInd(int i) {
		this.sucheInInd = i;
	}
	
	public int getSucheInInd() {
		return this.sucheInInd;
	}
	
	public int getProfLiNr() {
		return profLiNr;
	}

	public void setProfLiNr(int i) {
		profLiNr = i;
	}

	private String lastResource1 = null;
	
	/**
	 * A multi-valued map, so calling addFormData twice with the same parameter keeps both values.
	 */
	private MultivaluedMap<String, String> formData = new MultivaluedHashMap<String, String>();

	/**
	 * Sets up the table combos only for the extended search; any type not listed, the catalog type
	 * included, throws RenvotorException.
	 */
	public SuchContext(int pTypWerkNr, int pTyp) throws Exception {
		typWerkNr = pTypWerkNr;
		suchSort = "name";
		switch (pTyp) {
		case suchtypSchnellAlles: {
			this.suchtyp = pTyp;
			break;
		}
		case suchtypSchnellTitel: {
			this.suchtyp = pTyp;
			break;
		}
		case suchtypSchnellName: {
			this.suchtyp = pTyp;
			break;
		}
		// Only the extended search builds the combo tables, so the widget-based setters below work
		// only on a context made with this type.
		case suchtypErweitert: {
			this.suchtyp = pTyp;
			initErweitert();
			break;
		}
		case suchtypBestListe: {
			this.suchtyp = pTyp;
			break;
		}
		case suchtypNeueWerke: {
			this.suchtyp = pTyp;
			// Only this type sets the flag read by istSucheNeueWerke; a later setSuchtyp does not
			// change it.
			this.sucheNeueWerke = true;
			break;
		}
		case suchtypArchiv: {
			this.suchtyp = pTyp;
			break;
		}
		case suchtypSchnellZimt: {
			this.suchtyp = pTyp;
			break;
		}

		default: {
			throw new RenvotorException("Suchtyp: " + pTyp);
		}
		}
	}

	public int getTypWerkNr() {
		return typWerkNr;
	}

	public int getSuchtyp() {
		return suchtyp;
	}

	public void setSuchtyp(int i) {
		this.suchtyp = i;
	}

	private String suchName;
	private String suchTitel;
	private String suchInhalt;
	private String suchKatalogNr;
	private String suchSprecher;

	boolean sbStandortNein, sbStandortNurHamburg, sbStandortNurBonn;

	private int suchKategorieInd;
	private int suchKategorieNr;
	private int minSpieldauerInd;
	private int maxSpieldauerInd;
	private int minSpieldauerMinuten;
	private int maxSpieldauerMinuten;
	/**
	 * Resolved once when the class is initialised, so Bst.cTx must be ready before SuchContext is
	 * first used.
	 */
	private static final String std = Bst.cTx.gS("dStunden");

	private int vonProdInd;
	private int bisProdInd;
	private Date vonProdDatum;
	private Date bisProdDatum;
	public int vonErschJahr;
	public int bisErschJahr;
	private int vonErschInd;
	private int bisErschInd;
	public int vonProdJahr;
	public int bisProdJahr;

	private int suchSchriftartInd;
	private int suchSchriftartNr;
	private int suchMaxAnzBand;

	private String[] zeitTab; 
	/**
	 * Hours for the playing-time combos, parallel to zeitTab; the last value only marks the open
	 * upper end and is never shown as a number.
	 */
	private final static int[] zeitTabInt = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
		12, 13, 14, 15, 16, 17, 18, 19, 20, 99999 }; 

	private String[] prodStrTab; // Werte in String
	private Date[] prodDateTab; // Werte als Date - in jeder library gleich - fuer Berechnungen
	/**
	 * Months back from today for the non-Braille production-date combos; 0 gives today itself.
	 */
	private final int[] prodDateTabInt = {
		120, 60, 36, 24, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0}; // Monate

	private int[] erschJahrTab; // Werte als Integer - in jeder library gleich - fuer Berechnungen
	private String[] erschStrTab; // Werte in String - in jeder library gleich - fuer Berechnungen
	/**
	 * Years back from the current year for the publication-year combos; 0 gives this year.
	 */
	private final int[] erschJahrTabInt = { 40, 30, 25, 20, 15, 10, 5, 4, 3, 2, 1, 0
												}; // Jahre

	private int[] prodJahrTab; // Werte in Jahr - in jeder library gleich - fuer Berechnungen
	/**
	 * Years back from the current year for the Braille production-year combos.
	 */
	private final int[] prodJahrTabInt = {20, 10, 5, 3, 2, 1, 0}; // Jahre


	/**
	 * Builds the combo label tables and their value tables, where index 0 means "from the start"
	 * and the last index means no upper bound. Which tables exist depends on the current work type
	 * in Bst.cTx, not on typWerkNr. Braille gets prodJahrTab; all other types get prodDateTab and
	 * erschJahrTab, so the matching setter must be used.
	 */
	private void initErweitert() throws Exception {
		int j;

		suchName = "";
		suchTitel = "";
		suchInhalt = "";
		suchKatalogNr = "";
		suchSprecher = "";

		// Systematik fuer DAISY bzw. fuer Brailletexte
		Bst.cTx.getSystematik(Bst.cTx.getAktTypWerkNr());

		/*
		 * Zeit-Combos
		 */
		// Laufzeit max. Std.
		zeitTab = new String[zeitTabInt.length];
		// The loop fills indices 0..20 with "0 <hours>" to "20 <hours>". j ends at 21, so the last
		// label reads "> 20", taken from the value before the final one.
		for (j = 0; j < zeitTabInt.length - 1; j++) {
			zeitTab[j] = zeitTabInt[j] + " " + std;
		}
		zeitTab[j] = "> " + zeitTabInt[j - 1] + " " + std;
		minSpieldauerInd = 0;
		maxSpieldauerInd = zeitTab.length - 1;
		
		
		// Produktionsjahr / Erscheinungsjahr
		if (Bst.cTx.getAktTypWerkNr() == Bst.typWerkNrBraille) {
			prodJahrTab = new int[prodJahrTabInt.length + 1];
			GregorianCalendar lGregDatum = new GregorianCalendar();
			// Month 1 is February in GregorianCalendar; only the year 1900 is used, as the "from
			// the start" value.
			lGregDatum.set(1900, 1, 1);
			prodJahrTab[0] = lGregDatum.get(GregorianCalendar.YEAR);
			// j runs from 1 to 6, so prodJahrTab[1..6] holds this year minus 20, 10, 5, 3, 2 and
			// 1. Slot 7 keeps its default and stands only for "today", which setProduktionsjahr
			// treats as no upper bound without reading it.
			for (j = 1; j < prodJahrTabInt.length; j++) {
				lGregDatum = new GregorianCalendar();
				lGregDatum.setTimeInMillis(Bst.heute.getTime());
				int lJahre = prodJahrTabInt[j - 1];
				if (lJahre != 0)
					lGregDatum.add(GregorianCalendar.YEAR, lJahre * -1);
				prodJahrTab[j] = lGregDatum.get(GregorianCalendar.YEAR);
			}
			
			// String-Tabelle
			prodStrTab = new String[prodJahrTabInt.length + 1];
			prodStrTab[0] = Bst.cTx.gS("sVonAnfangAn");
			// Labels 1..6 are the years; j ends at 7, the last slot, which gets the "today" text.
			for (j = 1; j < prodJahrTab.length - 1; j++) {
				prodStrTab[j] = "" + prodJahrTab[j];
			}
			prodStrTab[j] = Bst.cTx.gS("sHeute");
			vonProdInd = 0;
			bisProdInd = prodJahrTab.length - 1; // letzer Wert ist zu Beginn der heutige Tage

		} else {
			prodDateTab = new Date[prodDateTabInt.length +1];
			GregorianCalendar lGregDatum = new GregorianCalendar();
			// Index 0 is a date in 1900 with the current time of day, used as the "from the start"
			// value.
			lGregDatum.set(1900, 1, 1);
			prodDateTab[0] = new java.sql.Date(lGregDatum.getTimeInMillis()); 
			// For example, index 1 is today minus 120 months, index 5 is today minus 12 months,
			// and index 17 (offset 0) is today itself.
			for (j = 1; j < prodDateTab.length; j++) {
				lGregDatum = new GregorianCalendar();
				lGregDatum.setTimeInMillis(Bst.heute.getTime());
				int lMonate = prodDateTabInt[j - 1];
				if (lMonate != 0)
					lGregDatum.add(GregorianCalendar.MONTH, lMonate * -1);
				prodDateTab[j] = new java.sql.Date(lGregDatum.getTimeInMillis()); 
			}

			// String-Tabelle
			prodStrTab = new String[prodDateTab.length];
			prodStrTab[0] = Bst.cTx.gS("sVonAnfangAn");
			for (j = 1; j < prodDateTab.length; j++) {
				// Every slot but the first is shown as a formatted date, including today at the
				// last index.
				prodStrTab[j] = Bst.df_ttmmmjjjj.format(prodDateTab[j]);
			}
			vonProdInd = 0;
			bisProdInd = prodDateTab.length - 1; // letzer Wert ist zu Beginn der heutige Tage
		
			
			// Erscheinungsjahr
			erschJahrTab = new int[erschJahrTabInt.length + 1];

			GregorianCalendar lGregDatum2 = new GregorianCalendar();
			lGregDatum2.set(1900, 1, 1);
			erschJahrTab[0] = lGregDatum2.get(GregorianCalendar.YEAR);
			// Fills indices 1..12 with the current year minus 40, 30, ... 1, and index 12 with the
			// current year itself.
			for (j = 1; j <= erschJahrTabInt.length; j++) {
				lGregDatum2 = new GregorianCalendar();
				lGregDatum2.setTimeInMillis(Bst.heute.getTime());
				int lJahre = erschJahrTabInt[j - 1];
				if (lJahre != 0)
					lGregDatum2.add(GregorianCalendar.YEAR, lJahre * -1);
				erschJahrTab[j] = lGregDatum2.get(GregorianCalendar.YEAR);
			}
			
			// String-Tabelle
			erschStrTab = new String[erschJahrTabInt.length +1];
			erschStrTab[0] = Bst.cTx.gS("sVonAnfangAn");
			// Years 1..11 become labels; j ends at 12, whose label is the "this year" text instead
			// of the number.
			for (j = 1; j < erschJahrTab.length - 1; j++) {
				erschStrTab[j] = "" + erschJahrTab[j];
			}
			erschStrTab[j] = Bst.cTx.gS("sDiesesJahr");

			vonErschInd = 0;
			bisErschInd = erschJahrTab.length - 1; // letzer Wert ist zu Beginn der heutige Tage
		}
	}
	
	public void setSuchbegriffNr(String s) {
		this.suchbegriffNr = s;
	}
	
	public void setLastResource1(String s) throws Exception {
		this.lastResource1 = s;
	}
	
	public String getLastResource1() throws Exception {
		return this.lastResource1;
	}
	
	public void resetFormData() throws Exception {
		formData = new MultivaluedHashMap<String, String>();
	}
	
	public void addFormData(String pParam, String pWert) throws Exception {
		formData.add(pParam, pWert);
	}
	
	private String suchbegriffNr;
	
	public String getSuchbegriffNr() {
		return this.suchbegriffNr;
	}
	
	/**
	 * Returns the map itself, so changes made by the caller affect this context until
	 * resetFormData replaces it.
	 */
	public MultivaluedMap getFormData() throws Exception {
		return this.formData;
	}
	
	/**
	 * Clears only the form data; the search criteria and the result stay.
	 */
	public void reset() throws Exception {
		resetFormData();
	}
	
	/**
	 * Splits a search term into words. With two apostrophes, only the quoted part is returned as
	 * one entry and the rest is dropped: "'Der Hobbit' Tolkien" gives ["Der Hobbit"]. With one
	 * apostrophe, it is doubled and the term is split on blanks: "O'Neil Bar" gives ["O''Neil",
	 * "Bar"]. An apostrophe as the last character counts as single. With none, the term is just
	 * split on blanks, and an empty or blank term gives an empty list. A null term throws.
	 */
	public static ArrayList getSuchbegriffListe(String pSuchbegriff) throws Exception {
		String lSuchbegriff = pSuchbegriff;
		ArrayList lSBListe = new ArrayList();		
		int lApo1 = lSuchbegriff.indexOf("'");
		int lApo2 = -1;
		if (lApo1 != -1 && lSuchbegriff.length() > lApo1 + 1) {
			lApo2 = lSuchbegriff.indexOf("'", lApo1 + 1);
		}
		
		// Suchbegriff mit nur einem ': das ' wird verdoppelt
		if (lApo1 != -1 && lApo2 == -1) {
			lSuchbegriff = lSuchbegriff.substring(0, lApo1) + '\'' + lSuchbegriff.substring(lApo1);
		}
		
		if (lApo1 != -1 && lApo2 != -1) {
			lSBListe.add(lSuchbegriff.substring(lApo1 + 1, lApo2));
		}
		
		// lApo2 is -1 both with no apostrophe and with a single one, so both cases are tokenised.
		if (lApo2 == -1) {
			StringTokenizer lT = new StringTokenizer(lSuchbegriff, " ");

			while (lT.hasMoreTokens()) {
				String lStr = lT.nextToken();
				lSBListe.add(lStr);
			}
		}	
		return lSBListe;
	}
	
	public String getSuchName() {
		return suchName;
	}

	public void setSuchName(String s) {
		this.suchName = s;
	}

	public String getSuchTitel() {
		return suchTitel;
	}

	public void setSuchTitel(String s) {
		this.suchTitel = s;
	}

	public String getSuchInhalt() {
		return suchInhalt;
	}

	public void setSuchInhalt(String s) {
		this.suchInhalt = s;
	}
	
	public String getSuchKatalogNr() {
		return suchKatalogNr;
	}

	public void setSuchKatalogNr(String s) {
		this.suchKatalogNr = s;
	}
	
	public String getSuchSprecher() {
		return suchSprecher;
	}

	public void setSuchSprecher(String s) {
		this.suchSprecher = s;
	}
	
	/**
	 * Stores all three flags but returns true only for a Hamburg or Bonn restriction; pNein alone
	 * counts as no restriction.
	 */
	public boolean setSuchStandort(boolean pNein,boolean pNurHamburg,boolean pNurBonn) throws Exception {
		this.sbStandortNein = pNein;
		this.sbStandortNurHamburg = pNurHamburg;
		this.sbStandortNurBonn = pNurBonn;	
		if (sbStandortNurHamburg || sbStandortNurBonn) {
			return true;
		}
		else {
			return false;
		}
	}	
	
	public int getSuchKategorieInd() {
		return suchKategorieInd;
	}

	/**
	 * The combo index is used directly as the index into systematikNrArray. So leseSystematik must
	 * have run, and the combo must list getSystematikValues in the same order. Index 0 means any
	 * category and leaves suchKategorieNr at 0.
	 */
	public boolean setSuchKategorie(Combo pKatBox) throws Exception {
		this.suchKategorieInd = pKatBox.getSelectionIndex();
		this.suchKategorieNr = 0;
		if (suchKategorieInd != 0) {
			this.suchKategorieNr = this.getKategorieNrArray(this.suchKategorieInd);
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Maps the first selected tree node to a Systematik entry. It climbs from the node to the root
	 * and records each node's index in its parent, leaf first. The root-level index is then
	 * skipped. The others are looked up from the top down as the n-th entry of level 1, 2, ... in
	 * systematikArrayList, each search starting after the parent's position. A selected root item
	 * yields no entry, sets suchKategorieInd to -1 and returns false.
	 */
	public boolean setSuchKategorieTree(Tree pKatTree) throws Exception {
		
		int lInd;
		this.suchKategorieNr = 0;
		
		pKatTree.getSelectionCount();
		TreeItem[] lTI = pKatTree.getSelection();
		if (lTI == null || lTI.length == 0) {
			return false;
		}
		
		TreeItem lAktTI = lTI[0];
		TreeItem lP = null;
		ArrayList lIndexListe = new ArrayList();
		
		while (true) {
			lP = lAktTI.getParentItem();

			if (lP != null) {
				lInd = lP.indexOf(lAktTI); // Index des aktuellen Eintrags
				lIndexListe.add(Integer.valueOf(lInd));
				lAktTI = lP;
			}
			else {
				lInd = pKatTree.indexOf(lAktTI); // Index des aktuellen Eintrags
				lIndexListe.add(Integer.valueOf(lInd));
				int lSysStufe = 1;
				int lPos = -1;
				Systematik lSys = null;
				// For example, the node at index 1 under root item 2 records [1, 2], so only index
				// 1 is used. It becomes running number 2 on level 1, searched from the list start.
				for (int i = lIndexListe.size() -2 ; i >=0; i--) {
					int lIndex = (Integer) lIndexListe.get(i);
					// lIndex is 0-based, while getSystematikIndex expects a 1-based running
					// number, hence the +1.
					lPos = getSystematikIndex(lSysStufe, lIndex + 1, lPos);
					lSys = (Systematik) systematikArrayList.get(lPos);
					lSysStufe++;
				}
				this.suchKategorieInd = lPos;
				if(lSys == null) {
					return false;
				}
				this.suchKategorieNr = lSys.getSystematikNr();
				return true;
			}			
		}
	}

	public int getSuchKategorieNr() {
		return suchKategorieNr;
	}

	public Object[] getZeitTab() {
		return zeitTab;
	}

	/**
	 * The maximum combo may hold only the tail of zeitTab, so its index is shifted by the number
	 * of missing items. With 12 of 22 entries, selection 0 is table index 10, i.e. 600 minutes.
	 * Index 0 of the minimum and the last index of the maximum mean no bound. For Braille the
	 * indices are kept, but no minutes are set and false is returned.
	 */
	public boolean setSpieldauer(Combo pMinZeitBox, Combo pMaxZeitBox) throws Exception {
		boolean lRet = false;
		
		minSpieldauerMinuten = 0;
		maxSpieldauerMinuten = 0;
		
		minSpieldauerInd = pMinZeitBox.getSelectionIndex();
		maxSpieldauerInd = pMaxZeitBox.getSelectionIndex() + zeitTabInt.length - pMaxZeitBox.getItemCount();

		// Spieldauer nicht bei Braille suchen
		if (Bst.cTx.getAktTypWerkNr() != Bst.typWerkNrBraille) {
			if (minSpieldauerInd != 0) {
				minSpieldauerMinuten = zeitTabInt[minSpieldauerInd] * 60;
				lRet = true;
			}
			if (maxSpieldauerInd != zeitTab.length - 1) {
				maxSpieldauerMinuten = zeitTabInt[maxSpieldauerInd] * 60;
				lRet = true;
			}
		}
		return lRet;
	}

	public int getMinSpieldauerInd() {
		return minSpieldauerInd;
	}

	public int getMaxSpieldauerInd() {
		return maxSpieldauerInd;
	}

	public int getMinSpieldauerMinuten() {
		return minSpieldauerMinuten;
	}

	public int getMaxSpieldauerMinuten() {
		return maxSpieldauerMinuten;
	}

	public Object[] getProdStrTab() {
		return prodStrTab;
	}

	/**
	 * Uses the non-Braille date table and shares vonProdInd and bisProdInd with
	 * setProduktionsjahr. The "to" combo may hold only the tail of the table: with 10 of 18 items,
	 * selection 2 is index 10, which is today minus 7 months. Index 0 and the last index mean no
	 * bound and leave the date null.
	 */
	public boolean setProduktionsdatum(Combo pVonProdBox, Combo pBisProdBox) throws Exception {
		boolean lRet = false;
		
		this.vonProdDatum = null;
		this.bisProdDatum = null;

		this.vonProdInd = pVonProdBox.getSelectionIndex();
		
		this.bisProdInd = pBisProdBox.getSelectionIndex() + prodDateTab.length - pBisProdBox.getItemCount();
		if (this.vonProdInd != 0) {
			vonProdDatum = prodDateTab[this.vonProdInd];
			lRet = true;
		}
		if (this.bisProdInd != this.prodStrTab.length - 1) {
			bisProdDatum = prodDateTab[this.bisProdInd];
			lRet = true;
		}
		return lRet;
	}

	public Date getProdDatumVon() {
		return vonProdDatum;
	}

	public Date getProdDatumBis() {
		return bisProdDatum;
	}

	/**
	 * Applies the same shift to the 13-entry year table: with 5 items in the "to" combo, selection
	 * 0 is index 8, the current year minus 4. A year of 0 means no bound.
	 */
	public boolean setErschJahr(Combo pVonErschBox, Combo pBisErschBox) throws Exception {
		boolean lRet = false;
		
		this.vonErschJahr = 0;
		this.bisErschJahr = 0;

		this.vonErschInd = pVonErschBox.getSelectionIndex();
		this.bisErschInd = pBisErschBox.getSelectionIndex() + erschJahrTab.length - pBisErschBox.getItemCount();
		if (this.vonErschInd != 0) {
			vonErschJahr = erschJahrTab[this.vonErschInd];
			lRet = true;
		}
		if (this.bisErschInd != this.erschStrTab.length - 1) {
			bisErschJahr = erschJahrTab[this.bisErschInd];
			lRet = true;
		}
		return lRet;
	}
	
	public int getVonErschInd() throws Exception {
		return this.vonErschInd;
	}
	
	public int getBisErschInd() throws Exception {
		return this.bisErschInd;
	}

	public int getVonErschJahr() throws Exception {
		return this.vonErschJahr;
	}
	
	public int getBisErschJahr() throws Exception {
		return this.bisErschJahr;
	}

	public Object[] getErschStrTab() {
		return erschStrTab;
	}

	/**
	 * Braille counterpart of setProduktionsdatum on the 8-entry year table. Selecting the last
	 * ("today") entry means no upper bound, so its unset slot is never read.
	 */
	public boolean setProduktionsjahr(Combo pVonProdBox, Combo pBisProdBox) throws Exception {
		boolean lRet = false;
		
		this.vonProdJahr = 0;
		this.bisProdJahr = 0;

		this.vonProdInd = pVonProdBox.getSelectionIndex();
		this.bisProdInd = pBisProdBox.getSelectionIndex() + prodJahrTab.length - pBisProdBox.getItemCount();
		if (this.vonProdInd != 0) {
			vonProdJahr = prodJahrTab[this.vonProdInd];
			lRet = true;
		}
		if (this.bisProdInd != this.prodStrTab.length - 1) {
			bisProdJahr = prodJahrTab[this.bisProdInd];
			lRet = true;
		}
		return lRet;
	}

	public int getVonProdInd() throws Exception {
		return this.vonProdInd;
	}
	
	public int getBisProdInd() throws Exception {
		return this.bisProdInd;
	}	
	
	public int getVonProdJahr() throws Exception {
		return this.vonProdJahr;
	}
	
	public int getBisProdJahr() throws Exception {
		return this.bisProdJahr;
	}
	
	public int getSuchSchriftartInd() {
		return suchSchriftartInd;
	}

	/**
	 * Works like setSuchKategorie, but the number comes from the current library's font-type table
	 * at the same index.
	 */
	public boolean setSuchSchriftart(Combo pSchriftartBox) throws Exception {
		this.suchSchriftartInd = pSchriftartBox.getSelectionIndex();
		this.suchSchriftartNr = 0;
		if (this.suchSchriftartInd != 0) {
			this.suchSchriftartNr = Bst.cTx.getAktLib().getSchriftartNrArray(this.suchSchriftartInd);
			return true;
		}
		else {
			return false;
		}
	}
	
	public int getSuchSchriftartNr() {
		return suchSchriftartNr;
	}

	/**
	 * Empty text means no limit, and so does "0". Text that is not an integer makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public boolean setSuchMaxAnzBand(Text pMaxAnzBandText) throws Exception {
		this.suchMaxAnzBand = 0;
		String s = pMaxAnzBandText.getText();
		if (s != null && s.length() > 0) {
			this.suchMaxAnzBand = Integer.parseInt(s);
		}
		
		if (this.suchMaxAnzBand != 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public int getSuchMaxAnzBand() {
		return this.suchMaxAnzBand;
	}
	
	/**
	 * True only for the three quick types; suchtypSchnellZimt is not counted.
	 */
	public boolean istSchnellsuche() throws Exception {
		boolean lRet = false;
		switch (this.suchtyp) {
		case SuchContext.suchtypSchnellAlles: {
			lRet = true;
			break;
		}
		case SuchContext.suchtypSchnellTitel: {
			lRet = true;
			break;
		}
		case SuchContext.suchtypSchnellName: {
			lRet = true;
			break;
		}
		}
		return lRet;
	}
		
	public int getAktOnlineTrefferNr() {
		return aktRestTrefferNr;
	}

	public void setAktOnlineTrefferNr(int i) {
		this.aktRestTrefferNr = i;
	}

	/**
	 * Casts result by typWerkNr (the constructor value) and by suchtyp. Order lists and archives
	 * have their own classes, and the Zimt class is chosen only for Daisy and Braille. Any other
	 * work type leaves the list null, and the size check then throws NullPointerException.
	 */
	public Object getAktOnlineTreffer() throws Exception {
		ArrayList lTL = null;
		switch (getTypWerkNr()) {
		case Bst.typWerkNrDaisy: {
			switch (this.suchtyp) {
			case suchtypBestListe: {
				lTL = ((RenvotorResultBestellungDaisyXML)result).getTrefferliste();
				break;
			}
			case suchtypArchiv: {
				lTL = ((RenvotorResultArchivDaisyXML)result).getTrefferliste();
				break;
			}
			case suchtypSchnellZimt: {
				lTL = ((RenvotorResultZimtXML)result).getTrefferliste();
				break;
			}
			default: {
				lTL = ((RenvotorResultDaisyXML)result).getTrefferliste();
				break;
			}
			}
			break;
		}
		case Bst.typWerkNrBraille: {
			switch (this.suchtyp) {
			case suchtypBestListe: {
				lTL = ((RenvotorResultBestellungBrailleXML)result).getTrefferliste();
				break;
			}
			case suchtypArchiv: {
				lTL = ((RenvotorResultArchivBrailleXML)result).getTrefferliste();
				break;
			}
			case suchtypSchnellZimt: {
				lTL = ((RenvotorResultZimtXML)result).getTrefferliste();
				break;
			}
			default: {
				lTL = ((RenvotorResultBrailleXML)result).getTrefferliste();
				break;
			}
			}
			break;
		}
		case Bst.typWerkNrFilm: {
			switch (this.suchtyp) {
			case suchtypBestListe: {
				lTL = ((RenvotorResultBestellungFilmXML)result).getTrefferliste();
				break;
			}
			case suchtypArchiv: {
				lTL = ((RenvotorResultArchivFilmXML)result).getTrefferliste();
				break;
			}
			default: {
				lTL = ((RenvotorResultFilmXML)result).getTrefferliste();
				break;
			}
			}
			break;
		}
		case Bst.typWerkNrGD: {
			switch (this.suchtyp) {
			case suchtypBestListe: {
				lTL = ((RenvotorResultBestellungGDXML)result).getTrefferliste();
				break;
			}
			case suchtypArchiv: {
				lTL = ((RenvotorResultArchivGDXML)result).getTrefferliste();
				break;
			}
			default: {
				lTL = ((RenvotorResultGDXML)result).getTrefferliste();
				break;
			}
			}

			break;

		}
		default: {
			break;
		}
		}
		/*
		 * Index begrenzen, falls die Trefferliste inzwischen kuerzer ist - dann wird der letzte Treffer geliefert
		 */
		if (lTL.size() <= aktRestTrefferNr) {
			aktRestTrefferNr = lTL.size() -1;
		}
		return lTL.get(aktRestTrefferNr);
	}
	
	public String getFehlermeldung() {
		return this.fehlermeldung;
	}

	public void setFehlermeldung(String s) {
		this.fehlermeldung = s;
	}
	
	public boolean getZuVieleTreffer() {
		return this.zuVieleTreffer;
	}
	
	/**
	 * Only true writes the message; false leaves any earlier fehlermeldung in place.
	 */
	public void setZuVieleTreffer(boolean b) {
		this.zuVieleTreffer = b;
		if (this.zuVieleTreffer) {
			fehlermeldung = "Die Suche ergibt zu viele Treffer - bitte weiter einschr\u00e4nken";
		}
	}
	
	/**
	 * Unlike getAktOnlineTreffer, this reads the work type from Bst.cTx, returns a work only for
	 * Daisy (null otherwise), and does not clamp the index.
	 */
	public RenvotorWerkXML getAktWerk() throws Exception {
		RenvotorWerkXML lAktWerk = null;
		switch (Bst.cTx.getAktTypWerkNr()) {
		case Bst.typWerkNrDaisy: {
			lAktWerk = (RenvotorWerkXML)( (RenvotorResultDaisyXML)result).getTrefferliste().get(aktRestTrefferNr);
			break;
		}
		default: {
			lAktWerk = null;
			break;
		}
		}
		return lAktWerk;
	}

	private Date nachtragDatumVon;
	private Date nachtragDatumBis;

	private int famNr;
	
	public void setNachtragDatumVon(Date d) {
		this.nachtragDatumVon = d;
	}
	
	public Date getNachtragDatumVon() {
		return this.nachtragDatumVon;
	}

	public void setNachtragDatumBis(Date d) {
		this.nachtragDatumBis = d;
	}
	
	public Date getNachtragDatumBis() {
		return this.nachtragDatumBis;
	}

	public void setFamNr(int i) {
		this.famNr = i;
	}
	
	public int getFamNr() {
		return this.famNr;
	}

	/**
	 * Filled by leseSystematik; the two arrays are parallel and line up with the category combo's
	 * indices.
	 */
	private TreeMap systematikMapKey; // mit Key = SystematikNr
	private int[] systematikNrArray;
	private String[] systematikNameArray;

	/**
	 * Takes two maps from Systematik.leseMaps. Map 0 (number to name) is kept for
	 * getSystematikName. Map 1 (name to number) fills the parallel name and number arrays in its
	 * iteration order. The arrays are sized from map 0, so both maps must hold the same number of
	 * entries.
	 */
	public void leseSystematik() throws Exception {

		int lSystematikNr;
		String lSystematikName;
		Map.Entry mE;

		TreeMap[] lMaps = Systematik.leseMaps();
		systematikMapKey = lMaps[0];
		systematikNrArray = new int[systematikMapKey.size()];
		systematikNameArray = new String[systematikMapKey.size()];

		int i = 0;
		int j;
		for (Iterator it = lMaps[1].entrySet().iterator(); it.hasNext();) {
			mE = (Map.Entry) it.next();
			lSystematikName = (String) mE.getKey();

			// Anzahl mit in Klammern entfernen
			j = lSystematikName.lastIndexOf("(");
			if (j != -1)
				lSystematikName = lSystematikName.substring(0, j);

			lSystematikNr = ((Integer) mE.getValue()).intValue();

			systematikNrArray[i] = lSystematikNr;
			systematikNameArray[i] = lSystematikName;
			i++;
		}
	}

	/**
	 * An unknown number gives an empty string instead of null.
	 */
	public String getSystematikName(int pSystematikNr) {
		String lName = (String) systematikMapKey.get(Integer.valueOf(pSystematikNr));
		if (lName == null) {
			lName = "";
		}
		return lName;
	}

	public Object[] getSystematikValues() throws Exception {
		return systematikNameArray;
	}

	public int getKategorieNrArray(int i) throws Exception {
		return this.systematikNrArray[i];
	}
	
	private ArrayList systematikArrayList;
	
	/**
	 * Must run before setSuchKategorieTree and getSystematikIndex, which read this list.
	 */
	public void leseSystematikArrayList() throws Exception {
		systematikArrayList = Bst.cTx.getSystematikArrayList();
	}
	
	//pLfdNr bezogen auf Stufe, lfd. Nummer, nicht Index
	public int getSystematikIndex(int pStufe, int pLfdNr, int pStartPos) throws Exception {
		// Scans from pStartPos+1 and returns the position of the pLfdNr-th entry on level pStufe,
		// without stopping at a higher level. For levels [1, 2, 2, 1, 2], (1, 2, -1) gives 3, then
		// (2, 1, 3) gives 4. If too few such entries follow, get runs past the end and throws
		// IndexOutOfBoundsException.
		int lAnz = 0;
		Systematik lSys = null;
		int i = pStartPos + 1;
		while (true) {
			lSys = (Systematik) systematikArrayList.get(i);
			if (lSys.getSystematikStufe() == pStufe) {
				lAnz++;
			}
			if (lAnz == pLfdNr) {
				return i;
			}
			i++;
		}
	}
	
	public ArrayList getSystematikArrayList() throws Exception {
		return systematikArrayList;
	}
}
