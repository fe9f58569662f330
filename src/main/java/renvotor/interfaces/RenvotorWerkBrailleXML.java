/*
 * Holds one Braille work as JAXB binds it to the XML element werk_braille, adding publishing,
 * print and price data to the shared fields of RenvotorWerkXML such as titel, katalogNr and famNr.
 * getOrtVerlagJahr merges place, publisher and year into one citation string. getDetailBraille
 * builds the multi-line detail text. For a work in a family, it runs a family search through
 * Bst.restClient and leaves that search context in the static Bst.famSC. getItem yields the
 * columns of one result-list row.
 */
package renvotor.interfaces;

import renvotor.Bst;
import renvotor.tools.SuchContext;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With FIELD access, JAXB reads and writes these fields directly, so by default each field name is
 * its XML element name and the accessors take no part in binding.
 */
@XmlRootElement(name = "werk_braille")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorWerkBrailleXML extends RenvotorWerkXML {
	
	protected String isbnNr;
	protected String verlag;
	protected String ortErsch;
	protected String jahrErsch;
	/**
	 * Int fields stay 0 when their element is absent, and getDetailBraille then prints 0 rather
	 * than leaving the line out.
	 */
	protected int seitenzahl;
	protected String dnb;
	protected String schriftart;
	protected int anzBaende;
	protected String druckort;			// Ort des Braille-Drucks
	protected int druckjahr;
	protected String kaufpreis;
	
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
     * Each null part is replaced by its placeholder, while empty strings pass through unchanged.
     * For example, ortErsch "Berlin", verlag null and jahrErsch "1999" with the placeholders from
     * getDetailBraille give "Berlin: Kein Verlag?, 1999".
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
    public String getDnb() {
        return dnb;
    }
    public void setDnb(String dnb) {
        this.dnb = dnb;
    }
    public String getSchriftart() {
		return schriftart;
	}
	public void setSchriftart(String schriftart) {
		this.schriftart = schriftart;
	}
    public int getAnzBaende() {
		return anzBaende;
	}
	public void setAnzBaende(int anzBaende) {
		this.anzBaende = anzBaende;
	}
	public String getDruckort() {
		return druckort;
	}
	public void setDruckort(String druckort) {
		this.druckort = druckort;
	}
	public void setDruckjahr(int druckjahr) {
		this.druckjahr = druckjahr;
	}
	public int getDruckjahr() {
		return druckjahr;
	}
	public String getKaufpreis() {
		return kaufpreis;
	}
	public void setKaufpreis(String kaufpreis) {
		this.kaufpreis = kaufpreis;
	}
	// Liefert alle wesentlichen Informationen eines Objekts eines Treffers als String und kann in der Detailansicht dargestellt werden
	// Zunächst wird geprüft, ob eine Familienfolge vorliegt
    // Wenn ja, dann werden alle Familienfolgen-Datensätze gesucht und für jede Folge der Titel eingefügt
	public StringBuffer getDetailBraille() throws Exception { 
		StringBuffer lsb = new StringBuffer();
		String name1 = null;
		String funktion1 = null;
		// Only the first name/function pair is shown; with an empty array both stay null and the
		// first line reads "null: null".
		RenvotorNameFunktionXML [] lNF = getNamenFunktion();
		if ( lNF.length > 0 ) {
			name1 = lNF[0].getName();
			funktion1 = lNF[0].getFunktion(); 
		}
		// A null subtitle counts as empty, and the Untertitel line with its leading newline is
		// added only for a non-empty one.
		String lUntertitel = this.untertitel;
		if ( lUntertitel == null ) lUntertitel = "";
		if ( lUntertitel.length() > 0 ) lUntertitel = "\nUntertitel: " + lUntertitel; 
		lsb.append(funktion1 + ": " + name1);
		lsb.append("\nTitel: " + this.titel);
		lsb.append(lUntertitel);
		lsb.append("\nWerk-Nr: " + this.katalogNr);
		lsb.append("\nKategorie: " + this.systematikName);
		lsb.append("\nInhalt: " +this.annotation);
		String lOrtVerlagJahr =  getOrtVerlagJahr("s.l.", "Kein Verlag?", "s.a.");
		lsb.append("\nVerlag: " +  lOrtVerlagJahr );
		lsb.append("\n");
		lsb.append("\nDruckort: " + this.druckort);
		lsb.append("\nErscheinungsjahr: " + this.druckjahr);
		lsb.append("\nSchriftart: " + this.schriftart);
		lsb.append("\nAnz. Bände: " + this.anzBaende);
		
		if ( kaufpreis != null && kaufpreis.length() > 0) {
			lsb.append("\nKaufpreis: " + this.kaufpreis);
		}

		// A famNr of 0 means the work is in no family, so no search runs.
		if ( this.famNr != 0 ) {
			// Overwrites the shared static Bst.famSC, so the previous family search context is
			// replaced for every later reader; the search type is the current work type taken from
			// Bst.cTx.
			Bst.famSC = new SuchContext(Bst.cTx.getAktTypWerkNr(), SuchContext.suchtypSchnellAlles);
			int lFamNr = (int) this.famNr;
			Bst.famSC.setFamNr(lFamNr);							// Suche nach der FamNr.
			// The result and each hit are cast to the Braille family classes, so the search must
			// return those types or a ClassCastException ends the call; a null result yields only
			// the failure notice.
			Bst.famSC.result = Bst.restClient.sucheFamilienWerke(Bst.famSC, 1);
			if ( Bst.famSC.result != null ) {
				ArrayList lTL = ((RenvotorResultBrailleFamilieXML)Bst.famSC.result).getTrefferliste();
				String lFamTitel = ((RenvotorResultBrailleFamilieXML)Bst.famSC.result).getFamTitel(); 
				StringBuffer lSbFam = new StringBuffer();
				// Adds one line per family member as "folgeNr: Titel (katalogNr)", in the order
				// the search returned them.
				for ( int i = 0; i < lTL.size(); i++) {
					RenvotorWerkBrailleXML lT = (RenvotorWerkBrailleXML) lTL.get(i);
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

		// Eight columns in fixed order: name, title, category, number, script, print place,
		// volumes, remarks; list headers must follow this order.
		String[] lItem = {lName1, this.titel, this.systematikName, ""+this.katalogNr, this.schriftart,this.druckort,""+this.anzBaende,lBemerkung.toString()};
		return lItem;
	}
}
