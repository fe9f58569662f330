/*
 * Holds one order or lending record as a JAXB bean whose fields map to the children of a
 * "bestellung" element, because access type FIELD binds fields, not accessors. Constructors fill
 * it from a ProfilBestellung, from media-specific order beans, from archive beans or from work
 * beans. Each constructor copies only what its source offers and leaves every other field at the
 * Java default (0, false, null), so which fields are set depends on the constructor used. The
 * getters and setters only read and write fields; nothing is validated or computed here.
 */
package renvotor.interfaces;

import renvotor.Bst;
import renvotor.katalog.ProfilBestellung;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** Korresponding XML data structure for order or lending between Java objects and XML document.
 * Related class in the Java program: {@link renvotor.katalog.ProfilBestellung}
 */
@XmlRootElement(name="bestellung")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorBestellungXML 
{
		private int bestNr; // Bestellnummer
		private int typWerkNr; // Medienart
		private int profLiNr; // Profil/Fachgruppe
		/**
		 * Declared long, unlike the int numbers around it, and carried as long through
		 * getKatalogNr and setKatalogNr.
		 */
		private long katalogNr; // Katalognummer
		private int zeitschriftNr; // Nr. einer Zeitschrift
		private int zeitschriftTypNr; // Typ-Nr. einer Zeitschrift
		private int ausgabeJahr; // Jahr einer Zeitschrift
		private int ausgabeNr; // Ausgabe einer Zeitschrift
		private String bestDatum; // Bestelldatum
		private String bestZusatz; // sonstige Angaben
		private int bestPrioNr; // Priorität
		private String bestStatus; // Bestellstatus
		private int bestStatusNr; // Statusnummer
		private boolean extra; // extra Markierung
		private String ausleihDatum; // Ausleihdatum
		private String mahnDatum; // Mahndatum
		// Katalog-Daten
		private String name1; // Verfasser
		/**
		 * No constructor fills this field; it is set only through setName1Funktion, so it stays
		 * null otherwise.
		 */
		private String name1Funktion; // Funktion des Verfassers
		/**
		 * With FIELD access the XML element takes this field's name, annotation, even though the
		 * accessors are named getInhalt and setInhalt.
		 */
		private String annotation; // Beschreibung
		private String titel; // Sachtitel
		private long famNr; // Nr. der Familie (ACHTUNG: kann 0 sein)
		private int famFolgeNr; // Folgenummrr der Familie (ACHTUNG: kann 0 sein)
		private int spielzeit; // Spielzeit (FILM)
		private int anzBaende; // Anzahl Bände (BRAILLE)

		// Booleans des Überblicks
		protected boolean ausleihbar; // Objekt kann ausgeliehen werden
		/**
		 * These four flags are protected, not private, and FIELD access still maps them. The
		 * ProfilBestellung, Braille order and Film order constructors never set them, so for those
		 * sources all four read false.
		 */
		protected boolean ausgeliehen; // Objekt ist bereits ausgeliehen
		protected boolean bestellt; // Objekt ist bereits bestellt
		protected boolean imArchiv; // Objekt ist im Archiv
		
		// Konstanten für bestStatusNr
		public static final int bestStatusAusgeliehen = 20;
		/**
		 * Being static, these constants are not bound by JAXB and never appear in the XML;
		 * bestStatusNr is compared against them as a plain int.
		 */
		public static final int bestStatusDownloadVorbereitung = 30;
		public static final int bestStatusBestellt = 50;
		public static final int bestStatusWartet = 90;
		
		/**
		 * JAXB calls this no-argument constructor when unmarshalling and then fills the fields
		 * from the XML; used directly, it leaves every field at its default.
		 */
		public RenvotorBestellungXML ()
		{	
		}
		
		// Konstruktor für Anlegen einer neuen Bestellung (Objekt aus ProfilBestellung)
		public RenvotorBestellungXML (ProfilBestellung pBest) throws Exception
		{	this.typWerkNr = pBest.getTypWerkNr();
			// Fills the order fields and spielzeit but not anzBaende, annotation, name1Funktion,
			// the journal fields or the overview flags, which keep their defaults.
			this.profLiNr = pBest.getProfLiNr();
			this.katalogNr = pBest.getKatalogNr();
			this.bestNr = pBest.getBestNr();
			// ProfilBestellung supplies its dates in a non-string form, so each goes through
			// Bst.getDatumStr; any exception it throws passes to the caller, which is why the
			// constructor declares throws Exception.
			this.bestDatum = Bst.getDatumStr(pBest.getBestDatum());
			this.bestZusatz = pBest.getZusatz();
			this.bestStatus = pBest.getStatus();
			this.bestStatusNr = pBest.getStatusNr();
			this.bestPrioNr = pBest.getPrioNr();
			this.extra = pBest.getExtra();
			// Lending and reminder dates go through the same conversion as the order date, so all
			// three strings share one format.
			this.ausleihDatum = Bst.getDatumStr(pBest.getAusleihDatum());
			this.mahnDatum = Bst.getDatumStr(pBest.getMahnDatum());
			this.name1 = pBest.getName1();
			this.titel = pBest.getTitel();
			this.famNr = pBest.getFamNr();
			this.famFolgeNr = pBest.getFamFolgeNr();
			this.spielzeit = pBest.getSpielzeit();
		}
		
		// DAISY
		public RenvotorBestellungXML (RenvotorBestellungDaisyXML pBest) throws Exception
		{	this.typWerkNr = pBest.getTypWerkNr();
			// DAISY orders give the fullest copy: all order fields, the playing time spielzeit and
			// all four overview flags; anzBaende stays 0.
			this.profLiNr = pBest.getProfLiNr();
			this.katalogNr = pBest.getKatalogNr();
			this.bestNr = pBest.getBestNr();
			this.bestDatum = pBest.getBestDatum();
			this.bestZusatz = pBest.getBestZusatz();
			this.bestStatus = pBest.getBestStatus();
			this.bestStatusNr = pBest.getBestStatusNr();
			this.bestPrioNr = pBest.getBestPrioNr();
			this.extra = pBest.getExtra();
			this.ausleihDatum = pBest.getAusleihDatum();
			this.mahnDatum = pBest.getMahnDatum();
			this.name1 = pBest.getName1();
			this.titel = pBest.getTitel();
			this.famNr = (int) pBest.getFamNr();
			this.famFolgeNr = pBest.getFamFolgeNr();
			this.spielzeit = pBest.getSpielzeit();
			this.ausleihbar = pBest.istAusleihbar();
			this.ausgeliehen = pBest.istAusgeliehen();
			this.bestellt = pBest.istBestellt();
			this.imArchiv = pBest.istImArchiv();
		}
		
		// BRAILLE
		public RenvotorBestellungXML (RenvotorBestellungBrailleXML pBest) throws Exception
		{	this.typWerkNr = pBest.getTypWerkNr();
			// Braille orders supply anzBaende in place of spielzeit and carry no overview flags,
			// so spielzeit stays 0 and the flags stay false.
			this.profLiNr = pBest.getProfLiNr();
			this.katalogNr = pBest.getKatalogNr();
			this.bestNr = pBest.getBestNr();
			this.bestDatum = pBest.getBestDatum();
			this.bestZusatz = pBest.getBestZusatz();
			this.bestStatus = pBest.getBestStatus();
			this.bestStatusNr = pBest.getBestStatusNr();
			this.bestPrioNr = pBest.getBestPrioNr();
			this.extra = pBest.getExtra();
			this.ausleihDatum = pBest.getAusleihDatum();
			this.mahnDatum = pBest.getMahnDatum();
			this.name1 = pBest.getName1();
			this.titel = pBest.getTitel();
			this.famNr = (int) pBest.getFamNr();
			this.famFolgeNr = pBest.getFamFolgeNr();
			this.anzBaende = pBest.getAnzBaende();
		}
			
		// FILM
		public RenvotorBestellungXML (RenvotorBestellungFilmXML pBest) throws Exception
		{	this.typWerkNr = pBest.getTypWerkNr();
			// Film orders copy spielzeit like DAISY but, like Braille, set no overview flags.
			this.profLiNr = pBest.getProfLiNr();
			this.katalogNr = pBest.getKatalogNr();
			this.bestNr = pBest.getBestNr();
			this.bestDatum = pBest.getBestDatum();
			this.bestZusatz = pBest.getBestZusatz();
			this.bestStatus = pBest.getBestStatus();
			this.bestStatusNr = pBest.getBestStatusNr();
			this.bestPrioNr = pBest.getBestPrioNr();
			this.extra = pBest.getExtra();
			this.ausleihDatum = pBest.getAusleihDatum();
			this.mahnDatum = pBest.getMahnDatum();
			this.name1 = pBest.getName1();
			this.titel = pBest.getTitel();
			this.famNr = (int) pBest.getFamNr();
			this.famFolgeNr = pBest.getFamFolgeNr();
			this.spielzeit = pBest.getSpielzeit();
		}
		
		// GROßDRUCK
		public RenvotorBestellungXML (RenvotorBestellungGDXML pBest) throws Exception
		{	this.typWerkNr = pBest.getTypWerkNr();
			// Large-print orders supply neither spielzeit nor anzBaende, so both stay 0; the
			// overview flags are copied.
			this.profLiNr = pBest.getProfLiNr();
			this.katalogNr = pBest.getKatalogNr();
			this.bestNr = pBest.getBestNr();
			this.bestDatum = pBest.getBestDatum();
			this.bestZusatz = pBest.getBestZusatz();
			this.bestStatus = pBest.getBestStatus();
			this.bestStatusNr = pBest.getBestStatusNr();
			this.bestPrioNr = pBest.getBestPrioNr();
			this.extra = pBest.getExtra();
			this.ausleihDatum = pBest.getAusleihDatum();
			this.mahnDatum = pBest.getMahnDatum();
			this.name1 = pBest.getName1();
			this.titel = pBest.getTitel();
			this.famNr = (int) pBest.getFamNr();
			this.famFolgeNr = pBest.getFamFolgeNr();
			this.ausleihbar = pBest.istAusleihbar();
			this.ausgeliehen = pBest.istAusgeliehen();
			this.bestellt = pBest.istBestellt();
			this.imArchiv = pBest.istImArchiv();
		}
		
		// Konstruktor für Überblick (Objekt aus ArchivXML)
		
		// DAISY
		public RenvotorBestellungXML (RenvotorArchivDaisyXML pBest) throws Exception
		{	this.typWerkNr = pBest.getTypWerkNr();
			// Archive entries carry no profile, order number, status, priority, note, extra mark
			// or reminder date. Those fields stay 0, false or null, so bestStatusNr is 0 and
			// matches none of the status constants above.
			this.katalogNr = pBest.getKatalogNr();
			this.bestDatum = pBest.getBestDatum();
			this.ausleihDatum = pBest.getAusleihDatum();
			this.name1 = pBest.getName1();
			this.titel = pBest.getTitel();
			this.famNr = (int) pBest.getFamNr();
			this.famFolgeNr = pBest.getFamFolgeNr();
			this.spielzeit = pBest.getSpielzeit();
			this.ausleihbar = pBest.istAusleihbar();
			this.ausgeliehen = pBest.istAusgeliehen();
			this.bestellt = pBest.istBestellt();
			this.imArchiv = pBest.istImArchiv();
		}

		// BRAILLE
		public RenvotorBestellungXML (RenvotorArchivBrailleXML pBest) throws Exception
		{	this.typWerkNr = pBest.getTypWerkNr();
			// Same archive mapping as DAISY, with anzBaende in place of spielzeit.
			this.katalogNr = pBest.getKatalogNr();
			this.bestDatum = pBest.getBestDatum();
			this.ausleihDatum = pBest.getAusleihDatum();
			this.name1 = pBest.getName1();
			this.titel = pBest.getTitel();
			this.famNr = (int) pBest.getFamNr();
			this.famFolgeNr = pBest.getFamFolgeNr();
			this.anzBaende = pBest.getAnzBaende();
			this.ausleihbar = pBest.istAusleihbar();
			this.ausgeliehen = pBest.istAusgeliehen();
			this.bestellt = pBest.istBestellt();
			this.imArchiv = pBest.istImArchiv();
		}
		
		// FILM
		public RenvotorBestellungXML (RenvotorArchivFilmXML pBest) throws Exception
		{	this.typWerkNr = pBest.getTypWerkNr();
			// Same archive mapping as DAISY, spielzeit included.
			this.katalogNr = pBest.getKatalogNr();
			this.bestDatum = pBest.getBestDatum();
			this.ausleihDatum = pBest.getAusleihDatum();
			this.name1 = pBest.getName1();
			this.titel = pBest.getTitel();
			this.famNr = (int) pBest.getFamNr();
			this.famFolgeNr = pBest.getFamFolgeNr();
			this.spielzeit = pBest.getSpielzeit();
			this.ausleihbar = pBest.istAusleihbar();
			this.ausgeliehen = pBest.istAusgeliehen();
			this.bestellt = pBest.istBestellt();
			this.imArchiv = pBest.istImArchiv();
		}
		
		// GROßDRUCK
		public RenvotorBestellungXML (RenvotorArchivGDXML pBest) throws Exception
		{	this.typWerkNr = pBest.getTypWerkNr();
			// The large-print archive mapping sets no length field, so spielzeit and anzBaende
			// both stay 0.
			this.katalogNr = pBest.getKatalogNr();
			this.bestDatum = pBest.getBestDatum();
			this.ausleihDatum = pBest.getAusleihDatum();
			this.name1 = pBest.getName1();
			this.titel = pBest.getTitel();
			this.famNr = (int) pBest.getFamNr();
			this.famFolgeNr = pBest.getFamFolgeNr();
			this.ausleihbar = pBest.istAusleihbar();
			this.ausgeliehen = pBest.istAusgeliehen();
			this.bestellt = pBest.istBestellt();
			this.imArchiv = pBest.istImArchiv();
		}
		
		// Konstruktor für Überblick (Objekt aus WerkXML)
		
		// DAISY
		public RenvotorBestellungXML (RenvotorWerkDaisyXML pBest) throws Exception
		{	this.typWerkNr = pBest.getTypWerkNr();
			// Work entries carry no dates at all, so bestDatum and ausleihDatum stay null in
			// addition to the order fields left empty by archive entries.
			this.katalogNr = pBest.getKatalogNr();
			this.name1 = pBest.getName1();
			this.titel = pBest.getTitel();
			this.famNr = (int) pBest.getFamNr();
			this.famFolgeNr = pBest.getFamFolgeNr();
			this.spielzeit = pBest.getSpielzeit();
			this.ausleihbar = pBest.istAusleihbar();
			this.ausgeliehen = pBest.istAusgeliehen();
			this.bestellt = pBest.istBestellt();
			this.imArchiv = pBest.istImArchiv();
		}

		// BRAILLE
		public RenvotorBestellungXML (RenvotorWerkBrailleXML pBest) throws Exception
		{	this.typWerkNr = pBest.getTypWerkNr();
			// Braille work mapping: catalogue data with anzBaende and the four flags, and no
			// dates.
			this.katalogNr = pBest.getKatalogNr();
			this.name1 = pBest.getName1();
			this.titel = pBest.getTitel();
			this.famNr = (int) pBest.getFamNr();
			this.famFolgeNr = pBest.getFamFolgeNr();
			this.anzBaende = pBest.getAnzBaende();
			this.ausleihbar = pBest.istAusleihbar();
			this.ausgeliehen = pBest.istAusgeliehen();
			this.bestellt = pBest.istBestellt();
			this.imArchiv = pBest.istImArchiv();
		}
			
		// FILM
		public RenvotorBestellungXML (RenvotorWerkFilmXML pBest) throws Exception
		{	this.typWerkNr = pBest.getTypWerkNr();
			// Film work mapping: catalogue data with spielzeit and the four flags, and no dates.
			this.katalogNr = pBest.getKatalogNr();
			this.name1 = pBest.getName1();
			this.titel = pBest.getTitel();
			this.famNr = (int) pBest.getFamNr();
			this.famFolgeNr = pBest.getFamFolgeNr();
			this.spielzeit = pBest.getSpielzeit();
			this.ausleihbar = pBest.istAusleihbar();
			this.ausgeliehen = pBest.istAusgeliehen();
			this.bestellt = pBest.istBestellt();
			this.imArchiv = pBest.istImArchiv();
		}
		
		// GROßDRUCK
		public RenvotorBestellungXML (RenvotorWerkGDXML pBest) throws Exception
		{	this.typWerkNr = pBest.getTypWerkNr();
			// Large-print work mapping: catalogue data and flags only, with neither spielzeit nor
			// anzBaende set.
			this.katalogNr = pBest.getKatalogNr();
			this.name1 = pBest.getName1();
			this.titel = pBest.getTitel();
			this.famNr = (int) pBest.getFamNr();
			this.famFolgeNr = pBest.getFamFolgeNr();
			this.ausleihbar = pBest.istAusleihbar();
			this.ausgeliehen = pBest.istAusgeliehen();
			this.bestellt = pBest.istBestellt();
			this.imArchiv = pBest.istImArchiv();
		}
		
		// GETTER
		public int getBestNr()
		{	return bestNr;
		}
		
		public int getTypWerkNr()
		{	return typWerkNr;
		}
		
		public int getProfLiNr()
		{	return profLiNr;
		}
		
		public long getKatalogNr()
		{	return katalogNr;
		}
		
		/**
		 * No constructor sets the journal number, type, year or issue; these four getters return 0
		 * unless the matching setter ran or the XML supplied a value.
		 */
		public int getZeitschriftNr()
		{	return zeitschriftNr;
		}
		
		public int getZeitschriftTypNr()
		{	return zeitschriftTypNr;
		}
		
		public int getAusgabeJahr()
		{	return ausgabeJahr;
		}
		
		public int getAusgabeNr()
		{	return ausgabeNr;
		}
		
		public String getBestDatum()
		{	return bestDatum;
		}
		
		public String getBestZusatz()
		{	return bestZusatz;
		}
		
		public int getBestPrioNr()
		{	return bestPrioNr;
		}
		
		public String getBestStatus()
		{	return bestStatus;
		}
		
		public int getBestStatusNr()
		{	return bestStatusNr;
		}
		
		/**
		 * Returns the boolean under a get prefix; the ist prefix below is used only for the
		 * overview flags. Neither naming affects the XML, since binding goes by field.
		 */
		public boolean getExtra()
		{	return extra;
		}
		
		public String getAusleihDatum()
		{	return ausleihDatum;
		}
		
		public String getMahnDatum()
		{	return mahnDatum;
		}
		
		public String getName1()
		{	return name1;
		}
		
		public String getName1Funktion()
		{	return name1Funktion;
		}
		
		public String getTitel()
		{	return titel;
		}
		
		/**
		 * Reads the annotation field; the accessor name differs from the field and element name.
		 */
		public String getInhalt()
		{	return annotation;
		}
		
		/**
		 * Returns the long field, which can be 0 when the item belongs to no family.
		 */
		public long getFamNr()
		{	return famNr;
		}
		
		public int getFamFolgeNr()
		{	return famFolgeNr;
		}
		
		public int getSpielzeit()
		{	return spielzeit;
		}
		
		/**
		 * Non-zero only after a Braille constructor, setAnzBaende or unmarshalling; all other
		 * sources leave it 0.
		 */
		public int getAnzBaende()
		{	return anzBaende;
		}
		
		/**
		 * Holds whatever the source bean reported; no constructor derives it from the status or
		 * the dates.
		 */
		public boolean istAusleihbar()
		{	return ausleihbar;
		}
		
		public boolean istAusgeliehen()
		{	return ausgeliehen;
		}
		
		public boolean istBestellt()
		{	return bestellt;
		}
		
		public boolean istImArchiv()
		{	return imArchiv;
		}
		
		
		// SETTER
		public void setBestNr(int i)
		{	this.bestNr = i;
		}
		
		public void setTypWerkNr(int i)
		{	this.typWerkNr = i;
		}
		
		public void setProfLiNr(int i)
		{	this.profLiNr = i;
		}
		
		public void setKatalogNr(long l)
		{	this.katalogNr = l;
		}
		
		/**
		 * Together with the three setters that follow, this is the only way besides unmarshalling
		 * to fill the journal fields.
		 */
		public void setZeitschriftNr(int i)
		{	this.zeitschriftNr = i;
		}
		
		public void setZeitschriftTypNr(int pZTypNr)
		{	this.zeitschriftTypNr = pZTypNr;
		}
		
		public void setAusgabeJahr(int i)
		{	this.ausgabeJahr = i;
		}
		
		public void setAusgabeNr(int i)
		{	this.ausgabeNr = i;
		}
		
		/**
		 * Takes the string as given, with no format check; constructors copy date strings from
		 * their source in the same way.
		 */
		public void setBestDatum(String s)
		{	this.bestDatum = s;
		}
		
		public void setBestZusatz(String s)
		{	this.bestZusatz = s;
		}
		
		public void setBestPrioNr(int i)
		{	this.bestPrioNr = i;
		}
		
		public void setBestStatus(String s)
		{	this.bestStatus = s;
		}
		
		/**
		 * Stores any int; values outside the status constants are not rejected.
		 */
		public void setBestStatusNr(int i)
		{	this.bestStatusNr = i;
		}
		
		public void setExtra(boolean b)
		{	this.extra = b;
		}
		
		public void setAusleihDatum(String s)
		{	this.ausleihDatum = s;
		}
		
		public void setMahnDatum(String s)
		{	this.mahnDatum = s;
		}
		
		public void setName1(String s)
		{	this.name1 = s;
		}
		
		public void setName1Funktion(String s)
		{	this.name1Funktion = s;
		}
		
		public void setTitel(String s)
		{	this.titel = s;
		}
		
		/**
		 * Writes the annotation field, the counterpart of getInhalt.
		 */
		public void setInhalt(String s)
		{	this.annotation = s;
		}
		
		/**
		 * Accepts the full long range, while the media-specific constructors pass their family
		 * numbers through an int first.
		 */
		public void setFamNr(long l)
		{	this.famNr = l;
		}
		
		public void setFamFolgeNr(int i)
		{	this.famFolgeNr = i;
		}
		
		public void setSpielzeit(int i)
		{	this.spielzeit = i;
		}
		
		public void setAnzBaende(int i)
		{	this.anzBaende = i;
		}
		
		public void setAusleihbar(boolean b)
		{	this.ausleihbar = b;
		}
		
		public void setAusgeliehen(boolean b)
		{	this.ausgeliehen = b;
		}
		
		public void setBestellt(boolean b)
		{	this.bestellt = b;
		}
		
		/**
		 * Like every setter here, only assigns the field; the overview flags are not checked
		 * against one another.
		 */
		public void setImArchiv(boolean b)
		{	this.imArchiv = b;
		}

}
