/*
 * Holds the application's global state as static fields and static helpers: instance variant, date
 * formats, database settings and table names, UI colors and fonts, system-property keys and
 * values, and print and layout constants. initBst must run before the date and log helpers,
 * because it sets the German default locale, computes today's date at midnight, builds the locale
 * date formats and opens the log. Logging keeps a 100-entry ring buffer of recent messages, and
 * sqlFehler and both abbruch methods write that buffer out before they end. Both abbruch methods
 * roll back the shared connection conn when it is set and then terminate the JVM.
 */
package renvotor;

import renvotor.tools.RenvotorCrypt;
import renvotor.tools.RenvotorProperties;
import renvotor.tools.SuchContext;
import renvotor.tools.db.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class Bst {
	/**
	 * Shared context read by getDaisyDir and sqlFehler, so it must be assigned before either is
	 * called.
	 */
	public static RenvotorContext cTx;
	// zum MultiInstance-Betrieb:
	public enum Inst {
		NBH,   // normaler RenvoTor-Betrieb
		BHB,   // Spezial-Version mit Einbindung eines eigenen REST-Service
		BLISTA, // Spezial-Version mit Einbindung eines eigenen REST-Service
		DZB,    // Spezial-Version mit Einbindung eines eigenen REST-Service
		DKBB,   // Spezial-Version mit Einbindung eines eigenen REST-Service
		BSVO,   // Spezial-Version mit Einbindung eines eigenen REST-Service
		WBH,   // Spezial-Version mit Einbindung eines eigenen REST-Service
		BBH   // Spezial-Version mit Einbindung eines eigenen REST-Service
	}
	
	// für Sortierungen in Tabellen und Listen:
	public enum SortFunktion {
		Bestellung    ("nach Priorität der Bestellung"),
		BestellungAb  ("nach Priorität der Bestellung absteigend"),
		name          ("nach Name, Familien vorweg"),
		nameAb        ("nach Name absteigend"),
		titel         ("nach Titel"),
		titelAb       ("nach Titel absteigend"),
		katalogNr     ("nach Katalog-Nr"),
		katalogNrAb   ("nach Katalog-Nr absteigend"),
		ausleihbarSeit("nach Ausleihbar-Seit-Datum"),
		ausleihbarSeitAb("nach Ausleihbar-Seit-Datum absteigend"),
		genre         ("nach Hauptsystematik und danach nach Name"),
		EndDatum      ("nach Rückgabedatum"),
		EndDatumAb    ("nach Rückgabedatum absteigend");
		/**
		 * Human-readable description given to each constant's constructor and returned unchanged
		 * by getBezeichnung.
		 */
		private final String bezeichnung;
		private SortFunktion(String pBezeichnung) {
			bezeichnung = pBezeichnung;
		}
		public String getBezeichnung() {
			return bezeichnung;
		}
	}

	public static String appliName = "RenvoTor";
	public static String appliVersion = "20.2.27";

	public static Version version;

	public final static int renvotor_erscheinungsjahr = 2023;
	public final static String loginVersion = "v20";
	
	/**
	 * Selected variant from Inst; nothing here assigns it, so it stays null until set.
	 */
	public static Inst inst;
	/**
	 * These numbers double as indices into typWerkStr, e.g. typWerkStr[typWerkNrGD] is "Großdruck"
	 * and typWerkNrKein maps to the empty string, so the array order must follow these values.
	 */
	public static final int typWerkNrKein = 0;
	public static final int typWerkNrDaisy = 1;
	public static final int typWerkNrBraille = 2;
	public static final int typWerkNrFilm = 3;
	public static final int typWerkNrZeitschrift = 4;
	public static final int typWerkNrGD = 5;
	public static final String[] typWerkStr = {"","Daisy","Braille","Film","Zeitschrift","Großdruck"};
	public static RenvotorRestClient restClient;
	public final static int downloadProfLiNr = 36; // Nr. der persönlichen Bestellliste mit sämtlichen Downloads
	
	
	// Maskennummern:
	public static final int keineMaske = 0;
	/**
	 * Numbers 3 and 5 are not assigned, so the mask numbers are not contiguous.
	 */
	public static final int bMenuBildMaske = 1;
	public static final int suchMaske = 2;
	public static final int trefferMaske = 4;
	public static final int meineDatenMaske = 6;
	public static final int renvotorDialogMaske = 7;
	public static final int renvotorInfoMaske = 8;
	public static final int startbildMaske = 9;
	public static final int maxMaskenNr = 10; //  =  höchste vergebene Masken-Nummer + 1
	
	public static Locale renvotorLocale;
	
	//Datumsformat zur Ausgabe (locale):
	public static DateFormat df_ttmmjjjj;
	public static DateFormat df_ttmmmjjjj;
	public static DateFormat tf_hhmmss;
	public static DateFormat df_ttmmjjhhmm;
	/**
	 * Both start with a fixed yyyy-MM-dd_HH-mm pattern, but initBst replaces them with locale
	 * medium-date/short-time formats, so their output depends on whether initBst has already run.
	 */
	public static DateFormat df_jjjjmmtthhmm = new SimpleDateFormat("yyyy-MM-dd_HH-mm");
	public static DateFormat df_ttmmjjjjhhmm = new SimpleDateFormat("yyyy-MM-dd_HH-mm");

	/**
	 * Set by initBst to today's date with the time part at midnight.
	 */
	public static Date heute;
	public static Date unendlich;
	public static boolean istREST = false;
	public static boolean istDialog = false;
	public static boolean istLadeDB = false;
	
	//Verzeichnis der Kataloge:
	public static String libVerzeichnis = "kataloge";
	
	public static String argKat = "-kat:"; //Argument für Katalogdatei bei Start
	public static String startKat = null;
	
	public static boolean testForUpdate = false;
	
	//der aktuelle, der letzte und der Familien-SuchContext:
	public static SuchContext aktSC;
	public static SuchContext letzterSC;
	public static SuchContext famSC;
	
	public static final int maxTreffer = 2000;
	
	public static final int systematikStufen = 3;  // Anzahl der Ziffern bei den Systematik-Hauptsystematiken
	public static final int systematikStufenDZB = 3;  // Anzahl der Ziffern bei den Systematik-Hauptsystematiken für die DZB
	
	// RenvoTor-Connection:
	public static Connection conn = null;
	public static String dbKennung;     // Kennung mit der verbunden werden soll
	public static String dbStandardKennung; // Kennung für DB-Standard-Verbindung
	public static String dbUserName = "sa";
	public static String dbPass = "";
	public static String dbFile = "file:db/online";

	public static boolean sqlFehlerAbbrechen = true; // Steuerung für sqlFehler(...), ob bei SQL-Fehler abgebrochen wird
	
	//Online-DB-Tabellen:
	public static final String tbl_archiv               = "tbl_archiv";
	public static final String tbl_profil_bestellung    = "tbl_profil_bestellung";
	public static final String tbl_offline_bestellung   = "tbl_offline_bestellung";

	//Offline-DB-Tabellen:
	public static final String tbl_version       = "tbl_version";

	
	//Online+Offline-DB-Tabellen:
	public static final String tbl_werk           = "tbl_werk";
	public static final String tbl_name2werk      = "tbl_name2werk";
	public static final String tbl_familie        = "tbl_familie";
	public static final String tbl_schriftart     = "tbl_schriftart";
	public static final String tbl_systematik     = "tbl_systematik";
	public static final String tbl_lib            = "tbl_lib";
	public static final String tbl_nutzer         = "tbl_nutzer";
	public static final String tbl_profil         = "tbl_profil";
	
	
	public static Color cBackground;
	public static Color cFocus;      // Farbe für Focus-Bereich
	public static Color cHighlight;  // Farbe für Hervorhebung
	public static org.eclipse.swt.graphics.Color cSTable; // Farbe der Tabellen-Auswahlzeile
	public static org.eclipse.swt.graphics.Color cSBGTable; // Farbe der Hintergrunds-Tabellen-Auswahlzeile
	public static org.eclipse.swt.graphics.Color cSGruen;
	public static org.eclipse.swt.graphics.Color cSBlau;
	public static org.eclipse.swt.graphics.Color cSBraun;
	public static org.eclipse.swt.graphics.Color cSRot;
	public static int cSAlpha; // 0-255

	public static Font statusFontBold;
	public static Font grosserFontButton;
	public static Font grosserFontCheckButton;
	public static Font grosserFontRadioButton;
	public static Font grosserFontCombo;
	public static Font grosserFontLabel;
	public static Font grosserFontText;
	public static Font grosserFontTable;
	public static Font grosserFontTableItem;
	public static Font grosserFontList;
	
	
	// Icons aus den jar-Ressourcen:
	public static HashMap iconMap;
	public static final String iconHomeStr = "Pfeil_Anfang.gif";
	public static final String iconEndStr = "Pfeil_Ende.gif";
	public static final String iconNextStr = "Pfeil_rechts.gif";
	public static final String iconPriorStr = "Pfeil_links.gif";
	public static final String iconHilfeStr = "Hilfe.gif";
	public static final int iconGroesse26 = 26;
	public static final int hilfeGroesse = 30;
	
	//Aufrufparameter:
	public static String[] startArgs;

	public static ClassLoader cl;
	
	//Verzeichnis für Properties:
	public final static String propDir = "properties/";
	public static RenvotorProperties prop;
	public static RenvotorCrypt crypt;
	
	//Erscheinungs-Nummer fürs L&F (Farben und Fonts):
	public static int lafNr = 0;
	public static int farbe = 0; // Farbschema
	
	public static String userDirStr = "user.dir";
	public static java.net.URL userDirUrl;
	public static String userDir;
	public static String userHomeStr = "user.home";
	public static String userHome;
	public static String userLanguageStr = "user.language";
	public static String userLanguage;
	public static String userCountryStr = "user.country";
	public static String userCountry;
	
	public static String fileSeparatorStr = "file.separator";
	public static String fileSeparator;
	public static String lineSeparatorStr = "line.separator";
	public static String lineSeparator;
	
	public static String osNameStr = "os.name";
	public static String osName;
	public static String osArchStr = "os.arch";
	public static String osArch;

	public static String patchLevel;

	public static String javaVersionStr = "java.version";
	public static String javaVersion;
	public static String javaArchStr = "sun.arch.data.model";
	public static String javaArch;
	public static String javaClassPathStr = "java.class.path";
	public static String javaClassPath;
	
	public static String accessBridgeStr = "javax.accessibility.screen_magnifier_present";
	public static String accessBridgeRet;
	public static boolean accessBridge = false; // Bezeichnung "sprechende Menüs" in Renvotor
	
	public static java.text.Collator renvotorCollator;
	
	public static Locale[] sprachSupport; // unterstützte Sprachen
	public static int sprache = 0;
	public static Locale deLocale = new Locale("de");
	
	
	//Sonderzeichen
	public final static char neueSeite = 0xC;

	//Werte für Drucken:
	public final static int titelJeSeite = 26;      // Anzahl der Titel je Seite
	public final static int zeilenJeSeite = 52;     // Anzahl der Zeilen je Seite
	public final static int maxHinweisZeilen = 5;   // Anzahl der Hinweis-Zeilen
	public final static int zeichenJeZeile = 55;    // Anzahl der maximal in eine Zeile zu druckenden Zeichen (inkl. führender Blanks)
	public final static String nl="\r\n";           //NewLine für Text-Dateien
	public final static String leerZeile=" \r\n";   //Leerzeile in Konverter-Ausgabe-Text-Datei

	// Maße:
	public final static int minFensterX = 800; // Minimale Anfangsbreite des Hauptfensters beim Starten
	public final static int minFensterY = 500; // Minimale Anfangshöhe des Hauptfensters beim Starten
	public final static int minHoeheAusleihTable = 80;
	public final static int maxHoeheAusleihTable = 220;
	public final static int minHoeheDetailText = 150;
	public final static int maxHoeheDetailText = 210;
	public final static int minBreiteDetailText = 1200;
	public final static int minHoeheWerkTable = 230;
	public final static int maxHoeheWerkTable = 370;
	
	/**
	 * Private constructor: the class is used only through its static members.
	 */
	private Bst() {}
	
	public static void initBst(String logDatei,int stufe)throws Exception{

		// Making German the JVM default means the DateFormat and Collator factories called below,
		// which take no locale argument, all produce German formats and ordering.
		renvotorLocale = new Locale("de","DE");
		Locale.setDefault(renvotorLocale);

		//heutiges Datum:
		Calendar lCal = Calendar.getInstance();
		// Only year, month and day are kept; after clear() the remaining fields are zero, so heute
		// is midnight of the current day, e.g. a call at 14:35 still yields the same day at
		// 00:00:00.000.
		int lHeuteYY = lCal.get(Calendar.YEAR);
		int lHeuteMM = lCal.get(Calendar.MONTH);
		int lHeuteDD = lCal.get(Calendar.DAY_OF_MONTH);
		lCal.clear();
		lCal.set(lHeuteYY,lHeuteMM,lHeuteDD);
		heute = new java.sql.Date(lCal.getTimeInMillis());
		
		//Datumsformat zur Ausgabe (deutsch):
		df_ttmmjjjj = DateFormat.getDateInstance(DateFormat.MEDIUM);
		// MEDIUM gives the numeric day.month.year form, LONG spells out the month name.
		df_ttmmmjjjj = DateFormat.getDateInstance(DateFormat.LONG);
		tf_hhmmss = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		df_ttmmjjhhmm = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT);

		df_jjjjmmtthhmm = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT);
		df_ttmmjjjjhhmm = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT);

		// The log is opened only after tf_hhmmss exists, because log formats each message's time
		// with it, and logOpen creates the buffer that log writes into.
		logOpen(logDatei,stufe);
		log(1,"Start "+appliName+" Version "+ appliVersion);
		renvotorCollator = java.text.Collator.getInstance();
	}
	
	
	/**
	 * Unlike heute, this keeps the current time of day in the millisecond value.
	 */
	public static java.sql.Date getDatumZeit(){
	    java.util.Date lUDate = new java.util.Date();
		return new java.sql.Date(lUDate.getTime());
	}
	
	/**
	 * Returns an empty string for null so callers can concatenate the result directly; otherwise
	 * uses the MEDIUM date format.
	 */
	public static String getDatumStr(java.sql.Date pDatum)throws Exception{
		String lStr=null;
		if(pDatum!=null){
			lStr = df_ttmmjjjj.format(pDatum);
		}else
			lStr = ""; //LeerString statt null!
		return lStr;
	}
	
	
	public static String getDatumZeitStr()throws Exception{
		java.sql.Date lDatum = new java.sql.Date(Calendar.getInstance().getTimeInMillis());
		return df_jjjjmmtthhmm.format(lDatum);
	}
	
	/**
	 * Same format as the no-argument version but for a given date; null yields an empty string.
	 */
	public static String getDatumZeitStr(java.sql.Date pDatum)throws Exception{
		if(pDatum==null)
			return ""; // Leerstring bei NULL
		return df_jjjjmmtthhmm.format(pDatum);
	}
	
	public static String getAnzeigeDatumZeitStr()throws Exception{ // aktuelles Datum, formatiert mit df_jjjjmmtthhmm
		java.sql.Date lDatum = new java.sql.Date(Calendar.getInstance().getTimeInMillis());
		return df_jjjjmmtthhmm.format(lDatum);
	}

	/**
	 * Uses df_ttmmjjjjhhmm, which after initBst is built with the same medium/short style as
	 * df_jjjjmmtthhmm.
	 */
	public static String getAnzeigeDatumZeitStr(java.sql.Date pDatum)throws Exception{
		if(pDatum==null)
			return ""; // Leerstring bei NULL, wie die Object-Variante
		return df_ttmmjjjjhhmm.format(pDatum);
	}

	/**
	 * Accepts a java.sql.Date directly or a Timestamp converted through its millisecond value;
	 * null or any other type returns an empty string.
	 */
	public static String getAnzeigeDatumZeitStr(Object pDatum)throws Exception{
		java.sql.Date lDatum=null;
		java.sql.Timestamp lTS=null;
		if(pDatum instanceof java.sql.Date)
			lDatum = (java.sql.Date)pDatum;
		if(pDatum instanceof java.sql.Timestamp){
			lTS = (java.sql.Timestamp)pDatum;
			if(lTS!=null)
				lDatum = new java.sql.Date(lTS.getTime());
		}
		if(lDatum==null)
			return "";
		return df_jjjjmmtthhmm.format(lDatum);
	}

	
	/**
	 * Zeitmessung starten
	 * @return StartPunkt
	 */
	public static long setStartPunkt(){
        return System.currentTimeMillis();
	}
	
	/**
	 * Zeitmessungsergebnis, dabei am logStufe 5 ausgeben
	 * @param startMessung StartPunkt der Messung
	 * @param t Text nach den ms
	 * @return verbrauchte Zeit in ms
	 * @throws Exception
	 */
	public static long setEndPunkt(long startMessung,String t)throws Exception{
		// Example: start 1000 and end 1250 give 250 ms; the line is logged at level 5, so it
		// always reaches the ring buffer but is written to the file only when logStufe is at least
		// 5.
		long endeMessung = System.currentTimeMillis();
		long dif = endeMessung-startMessung;
		Bst.log(5,"Zeitverbrauch: "+dif+" ms für "+t); //deutsch only
		return dif;
	}
	
	
	/**
	 * @param pNr
	 * @return Die übergebene Nummer mit führenden Nullen auf 5 Stellen aufgefüllt.
	 * @throws Exception
	 */
	public static String getNr5Stellig(long pNr)throws Exception{
		// Pads with leading zeros until five characters, e.g. 42 becomes "00042"; numbers already
		// five or more digits long are returned unchanged.
		String lNr5Str = ""+pNr;
		while(lNr5Str.length()<5)lNr5Str="0"+lNr5Str;
		return lNr5Str;
	}
	
	public static File getDaisyDir()throws Exception{
		File lDaisyDir = null;
		// Relative to the working directory; the parent is created first because mkdir creates
		// only one directory level.
		lDaisyDir = new File("download");
		if(!lDaisyDir.exists())
			lDaisyDir.mkdir();
		// Daisy, Film and Zeitschrift get their own subfolder; Braille, Großdruck and no type fall
		// through to default and return the download folder itself.
		switch(cTx.getAktTypWerkNr()){
			case typWerkNrDaisy:
				lDaisyDir = new File(lDaisyDir,"daisy"); 
				break;
			case typWerkNrFilm:
				lDaisyDir = new File(lDaisyDir,"film"); 
				break;
			case typWerkNrZeitschrift:
				lDaisyDir = new File(lDaisyDir,"zeitschrift"); 
				break;
			default:
		}
		if(!lDaisyDir.exists())
			lDaisyDir.mkdir();
		return lDaisyDir;
	}
	

	/**
	 * Same two-step creation as getDaisyDir, giving download/temp under the working directory.
	 */
	public static File getDownloadTempDir()throws Exception{
		File lDownloadTempDir = new File("download");
		if(!lDownloadTempDir.exists())
			lDownloadTempDir.mkdir();
		lDownloadTempDir = new File(lDownloadTempDir,"temp");
		if(!lDownloadTempDir.exists())
			lDownloadTempDir.mkdir();
		return lDownloadTempDir;
	}
	
	/**
	 * Default variant allows a leading sign.
	 */
	public static boolean istNumerisch( String s)throws Exception{
		return istNumerisch(s, true);
	}
	
	public static boolean istNumerisch( String s, boolean pMitVorzeichen)throws Exception{
		// Only ASCII digits pass; a '+' or '-' is accepted only at index 0 and only when
		// pMitVorzeichen is true, e.g. "-12" is true, "1-2" and "12a" are false. A null string
		// throws NullPointerException.
		for (int i=0; i<s.length(); i++){
			if( !(s.charAt(i)>=0x30 && s.charAt(i)<=0x39)){
				// Vorzeichen nur an erster Stelle erlaubt
				if(pMitVorzeichen && i==0){
					if(!(s.charAt(i)==0x2B || s.charAt(i)==0x2D))
						return false;
				}else{
					return false;
				}
			}
		}
		// Reached when no character was rejected, which includes the empty string.
		return true;
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	//
	//Methoden für Log-Ausgabe:
	private static int logStufe = 0;
	/**
	 * Log file stream, created by logOpen; log and logBufferAusgeben write to it only when
	 * logStufe is above 0.
	 */
	private static PrintStream aPrt = null;
	/**
	 * Size of the ring buffer holding the most recent messages regardless of their level.
	 */
	private static final int logBufferAnz= 100;
	private static String logBuffer[];
	/**
	 * Index of the next slot to write, which is also the oldest entry once the buffer has wrapped.
	 */
	private static int aktLogBuffer = 0;
	/**
	 * Does nothing while logStufe is 0; otherwise each message gets the current time appended and
	 * goes into the ring buffer, and it is written to the file only if p is at most logStufe, e.g.
	 * with logStufe 3 a level-5 message is buffered but not written.
	 */
	public static void log(int p,String t)throws Exception{
		if( logStufe>0 ){
			java.util.Date zeit = new java.util.Date();
			String lMsg = t+" "+tf_hhmmss.format(zeit);
			inLogBuffer(lMsg);
			if( logStufe>=p ){
				aPrt.println(lMsg);
			}
		}
	}
	
	/**
	 * After slot 99 the index wraps to 0, so later messages overwrite the oldest ones.
	 */
	private static void inLogBuffer(String pMsg)throws Exception{
		logBuffer[aktLogBuffer++] = pMsg;
		if(aktLogBuffer>=logBuffer.length)
			aktLogBuffer = 0;
	}

	/**
	 * Writes the buffered messages oldest first, between start and end markers.
	 */
	public static void logBufferAusgeben()throws Exception{
		if( logStufe>0 ){
			aPrt.println(">>> Logbuffer Inhalt Start: <<<");
			int lEnde = aktLogBuffer;
			int lAnfang = aktLogBuffer;
			// If the current slot is still null the buffer has not wrapped yet, so output starts
			// at 0; once it has wrapped, output starts at the current slot, which holds the oldest
			// entry.
			if(lAnfang>=logBuffer.length||logBuffer[lAnfang]==null) lAnfang = 0;  //evtl. war Index schon mal größer oder der Buffer leer
			// A do-while loop is used so that the loop can end when the index comes back to lEnde:
			// with 30 messages it prints slots 0 to 29, and after wrapping it prints all 100
			// slots.
			do{
				aPrt.println(logBuffer[lAnfang++]);
				if(lAnfang>=logBuffer.length) lAnfang = 0;
			}while(lAnfang!=lEnde);
			aPrt.println(">>> Logbuffer Inhalt Ende: <<<");
		}
	}
	
	/**
	 * Changes only the level; the stream and buffer stay as logOpen left them.
	 */
	public static void logStufe(int stufe){
		logStufe = stufe;
	}
	
	/**
	 * A level of 0 or less disables logging and leaves the stream untouched; otherwise the buffer
	 * is reset and any previously open stream is closed before the file is opened again, and
	 * FileOutputStream truncates an existing file.
	 */
	public static void logOpen(String fileName,int stufe)throws Exception{
		logStufe = stufe;
		if( logStufe>0 ){
			logBuffer = new String[logBufferAnz];
			aktLogBuffer = 0;
			if( aPrt!=null ){
				aPrt.close();
				aPrt=null;
			}
			aPrt = new PrintStream( new FileOutputStream( fileName ) );
			aPrt.println("log-file: "+fileName+" - logStufe = "+logStufe);
		}
	}
	
	public static String sqlFehler(String t,SQLException e,boolean pAbbruch){
		String sqlState=e.getSQLState();
		int sqlCode = e.getErrorCode();
		String sqlMessage  = e.getMessage();
		// Combines the text returned by cTx.gS for this key with the vendor error code, SQL state
		// and driver message.
		String meldung = cTx.gS("ySQLFehler")+"\nSQL-Error-Code: "+sqlCode+" SQL-State = "+sqlState+"\n"+sqlMessage;
		try{
			log(3,meldung);
			logBufferAusgeben();
		    // A failing rollback ends the program through abbruch instead of returning.
		    try{if(conn!=null)conn.rollback();}catch(SQLException x){Bst.abbruch("Fehler bei rollback() in sqlFehler", x);}
			if(pAbbruch)
				Bst.abbruch("SQL-Fehler");
		}catch(Exception ex){Bst.abbruch(t,ex);}
		if(pAbbruch)
			Bst.abbruch("SQL-Fehler");
		// Reached only when pAbbruch is false, because abbruch terminates the JVM; the caller gets
		// the message back for display.
		return meldung;
	}
	
	/**
	 * Prints the stack trace and a summary (exception class, message, cause message, caller text)
	 * to both stdout and stderr, rolls back conn, writes out the log buffer and exits with status
	 * 1.
	 */
	public static void abbruch(String t,Throwable e){
		try{
			e.printStackTrace();
			String cn = e.getClass().getName()+" ";
			String cause="";
			Throwable c = e.getCause();
			if( c!=null )
				cause = c.getMessage();
			String fehler = cn+e.getMessage()+" "+cause+"\n"+t+"\nRenvoTor-Abbruch wg. Fehler!";
			System.out.println(fehler);
			System.err.println(fehler);
			// Rolling back before exit discards the connection's uncommitted changes.
			if(conn!=null)conn.rollback();
			logBufferAusgeben();
            // If any step above throws, the catch still exits with status 1.
            System.exit(1);
		}catch(Exception ex){ex.printStackTrace();System.out.println("Fehler in Bst.abbruch(t)");System.exit(1);}
	}
	
	/**
	 * Variant without a Throwable: no stack trace, stdout only, and exit status 0 on both the
	 * normal and the failure path.
	 */
	public static void abbruch(String t){
		try{
			String fehler = t+"\nRenvoTor-Abbruch wg. Fehler!";
			System.out.println(fehler);
			if(conn!=null)conn.rollback();
			logBufferAusgeben();
            System.exit(0);
		}catch(Exception ex){ex.printStackTrace();System.out.println("Fehler in Bst.abbruch(t)");System.exit(0);}
	}
}
