/*
 * Holds one audio-book work as JAXB binds it to the XML element werk_daisy, adding publishing,
 * speaker, production and playing-time data to the shared fields of RenvotorWerkXML. Playing time
 * is kept in minutes and turned into hours and minutes with unit words looked up through Bst.cTx.
 * getDetailDaisy builds the detail text; its pKurzName argument decides whether the leading name
 * line is shown. Like the Braille variant, it runs a family search whose context ends up in the
 * static Bst.famSC. getItem yields a seven-column result-list row.
 */
package renvotor.interfaces;

import renvotor.Bst;
import renvotor.tools.SuchContext;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "werk_daisy")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorWerkDaisyXML extends RenvotorWerkXML {
	
	protected String isbnNr;
	protected String verlag;
	protected String ortErsch;
	protected String jahrErsch;
	protected int seitenzahl;
	/**
	 * Minutes, since getSpielzeitStdMin divides by 60 to get hours.
	 */
	protected int spielzeit;
	protected String sprecher;
	protected String aufsprachedatum;
	protected String instKurz;
	protected String produktionsort;
	protected String dnb;
	/**
	 * Printed after the playing time in the detail text as "= n MB".
	 */
	protected int anzMB; 
	
	@Override
	public String getIsbnNr() {
        return isbnNr;
    }
    @Override
    public void setIsbnNr(String isbnNr) {
        this.isbnNr = isbnNr;
    }
    public String getVerlag() {
        return verlag;
    }
    public void setVerlag(String verlag) {
        this.verlag = verlag;
    }
    public String getOrtErsch() {
        return ortErsch;
    }
    public void setOrtErsch(String ortErsch) {
        this.ortErsch = ortErsch;
    }
    public String getJahrErsch() {
        return jahrErsch;
    }
    public void setJahrErsch(String jahrErsch) {
        this.jahrErsch = jahrErsch;
    }
    /**
     * A null part becomes its placeholder, e.g. all three null gives "s.l.: Kein Verlag?, s.a."
     * with the arguments used in getDetailDaisy.
     */
    public String getOrtVerlagJahr(String pKeinOrt, String pKeinVerlag, String pKeinJahr) throws Exception { 
    	String lOrt = getOrtErsch(); 
    	if ( lOrt == null ) lOrt = pKeinOrt;
    	
    	String lVerlag = getVerlag();
    	if ( lVerlag == null ) lVerlag = pKeinVerlag;

    	String lJahr = getJahrErsch();
    	if ( lJahr == null ) lJahr = pKeinJahr;
    	
    	return lOrt + ": " + lVerlag + ", " + lJahr;
    }
    public int getSeitenzahl() {
        return seitenzahl;
    }
    public void setSeitenzahl(int seitenzahl) {
        this.seitenzahl = seitenzahl;
    }
    public int getSpielzeit() {
		return spielzeit;
	}
	public void setSpielzeit(int spielzeit) {
		this.spielzeit = spielzeit;
	}
	/**
	 * Playing time is split as minutes: 135 gives "2 Std., 15 Min." using the localized unit
	 * words.
	 */
	public String getSpielzeitStdMin() throws Exception {
		// Hours are always printed, even when zero: 59 gives "0" hours and "59" minutes, each
		// followed by the unit word from the dStunden or dMinuten key.
		int lStunden = this.spielzeit / 60;
		int lMinuten = this.spielzeit % 60;
		return lStunden +" "+ Bst.cTx.gS("dStunden") +", "+ lMinuten +" "+ Bst.cTx.gS("dMinuten");
	}
	public String getSprecher() {
		return sprecher;
	}
	public void setSprecher(String sprecher) {
		this.sprecher = sprecher;
	}
	public void setAufsprachedatum(String aufsprachedatum) {
		this.aufsprachedatum = aufsprachedatum;
	}
	public String getAufsprachedatum() {
		return aufsprachedatum;
	}
	public String getInstKurz() {
		return instKurz;
	}
	public void setInstKurz(String instKurz) {
		this.instKurz = instKurz;
	}
	public String getProduktionsort() {
        return produktionsort;
    }
    public void setProduktionsort(String produktionsort) {
        this.produktionsort = produktionsort;
    }
    public String getDnb() {
        return dnb;
    }
    public void setDnb(String dnb) {
        this.dnb = dnb;
    }
    public int getAnzMB() {
		return anzMB;
	}
	public void setAnzMB(int pAnzMB) {
		this.anzMB = pAnzMB;
	}
	// Liefert alle wesentlichen Informationen eines Objekts eines Treffers als String und kann in der Detailansicht dargestellt werden
	// Zunächst wird geprüft, ob eine Familienfolge vorliegt
    // Wenn ja, dann werden alle Familienfolgen-Datensätze gesucht und für jede Folge der Titel eingefügt
	public StringBuffer getDetailDaisy(String pKurzName) throws Exception { 
		StringBuffer lsb = new StringBuffer();
		String name1 = null;
		String funktion1 = null;
		RenvotorNameFunktionXML [] lNF = getNamenFunktion();
		if ( lNF.length > 0 ) {
			name1 = lNF[0].getName();
			funktion1 = lNF[0].getFunktion(); 
		}
		// For pKurzName "dzb" in any case, the name line appears only when the first function is
		// "Autor", ignoring case. For example, "DZB" with function "Sprecher" gives no name line,
		// while any other pKurzName always prints it, as "null: null" when there are no names.
		String lFunktionName = null;
		if ("dzb".equalsIgnoreCase(pKurzName)) {
			if ( funktion1 != null && funktion1.equalsIgnoreCase("Autor") ) {
				lFunktionName = funktion1 + ": " + name1 + "\n";
			} else {
				lFunktionName = "";
			}
		} else {
			lFunktionName = funktion1 + ": " + name1 +"\n";
		}
			
		// A null subtitle counts as empty; the Untertitel line is added only for a non-empty one.
		String lUntertitel = this.untertitel;
		if ( lUntertitel == null ) lUntertitel = "";
		if ( lUntertitel.length() > 0 ) lUntertitel = "\nUntertitel: " + lUntertitel; 
		// lFunktionName carries its own trailing newline, so the Titel line starts without a
		// leading "\n"; an empty lFunktionName makes Titel the first line.
		lsb.append(lFunktionName);
		lsb.append("Titel: " + this.titel);
		lsb.append(lUntertitel);
		lsb.append("\nWerk-Nr: " + this.katalogNr);
		lsb.append("\nKategorie: " + this.systematikName);
		lsb.append("\nInhalt: " +this.annotation);
		String lOrtVerlagJahr =  getOrtVerlagJahr("s.l.", "Kein Verlag?", "s.a.");
		lsb.append("\nVerlag: " +  lOrtVerlagJahr );
		lsb.append("\n");
		lsb.append(" \nSprecher: " + this.sprecher);
		lsb.append("\nHörbuchproduktion: " + this.produktionsort);
		// For example, spielzeit 90 and anzMB 420 give "1" hours, "30" minutes and then "= 420
		// MB".
		lsb.append("\nSpielzeit: " + getSpielzeitStdMin() + " = " + getAnzMB() +" MB");
		
		// A famNr of 0 skips the family search; otherwise Bst.famSC is replaced by a new context
		// for this family.
		if ( this.famNr != 0 ) {
			Bst.famSC = new SuchContext(Bst.cTx.getAktTypWerkNr(), SuchContext.suchtypSchnellAlles);
			int lFamNr = (int) this.famNr;
			Bst.famSC.setFamNr(lFamNr);							// Suche nach der FamNr.
			// The result and its hits are cast to the Daisy family classes, so a differently typed
			// result throws ClassCastException; a null result gives only the failure notice.
			Bst.famSC.result = Bst.restClient.sucheFamilienWerke(Bst.famSC, 1);
			if ( Bst.famSC.result != null ) {
				ArrayList lTL = ((RenvotorResultDaisyFamilieXML)Bst.famSC.result).getTrefferliste();
				String lFamTitel = ((RenvotorResultDaisyFamilieXML)Bst.famSC.result).getFamTitel(); 
				StringBuffer lSbFam = new StringBuffer();
				// Adds one line per family member as "folgeNr: Titel (katalogNr)" in search order.
				for ( int i = 0; i < lTL.size(); i++) {
					RenvotorWerkDaisyXML lT = (RenvotorWerkDaisyXML) lTL.get(i);
					lSbFam.append("\n"+ lT.getFamFolgeNr() + ": " + lT.getTitel() + " (" + lT.getKatalogNr() + ")");
				}
				lsb.append("\n\nDieses Werk ist Teil " + this.getFamFolgeNr() + " der Familie \"" + lFamTitel + "\" mit Nummer " + lFamNr + lSbFam.toString() );
			} else {
				lsb.append("\n\nDie Familienfolgen konnten nicht ermittelt werden!");
			}
		}
		return lsb;
	}
	// Liefert alle wesentlichen Werkinformationen für den Treffer einer Trefferliste
	public String[] getItem() throws Exception { 
		String lName1 = getName1();
		String lFamFolge = null;
		// A famFolgeNr of 0 means no sequence number; otherwise it is appended in parentheses
		// straight to the catalogue number, so katalogNr 4711 with famFolgeNr 3 shows "4711(3)".
		if ( famFolgeNr == 0 ) {
			lFamFolge = "";
		} else {
			lFamFolge = "(" + this.famFolgeNr + ")";
		}
		// The separator is set only after a flag is written, so lent and ordered gives "Ausleihe,
		// Bestellt".
		StringBuffer lBemerkung = new StringBuffer();
		String lTrenner = "";
		if (this.istAusgeliehen()) {
			lBemerkung.append("Ausleihe");
			lTrenner=", ";
		}
		if (this.istBestellt()) {
			lBemerkung.append(lTrenner+"Bestellt");
			lTrenner=", ";
		}
		if (this.istImArchiv()) {
			lBemerkung.append(lTrenner+"Archiv");
		}
		// Seven columns; the playing time is raw minutes here, not the hours form used in the
		// detail text.
		String[] lItem = {lName1, this.titel, this.systematikName, this.katalogNr+lFamFolge, this.sprecher,""+this.spielzeit,lBemerkung.toString()};
		return lItem;
	}
}
