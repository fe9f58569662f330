/*
 * Holds one film work as JAXB binds it to the XML element werk_film, adding year, playing time,
 * original title, first-broadcast year, age rating and film code to the shared fields of
 * RenvotorWerkXML. getDetailFilm builds the detail text with the title first and every
 * name/function pair, not only the first. When famNr is set, it runs the same family search as the
 * other work types, leaving its context in the static Bst.famSC. getItem yields a six-column row
 * that starts with the title.
 */
package renvotor.interfaces;

import renvotor.Bst;
import renvotor.tools.SuchContext;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "werk_film")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorWerkFilmXML extends RenvotorWerkXML {

	/**
	 * Kept as a string, so getDetailFilm can leave the Produktionsjahr line out when it is null.
	 */
	protected String jahrErsch; 
	protected int spielzeit;
	protected String instKurz;
	protected String originalTitel;
	/**
	 * Unset int fields stay 0, so getDetailFilm prints "FSK: 0" for a missing rating.
	 */
	protected int erstsendejahr;
	protected int fskNr;
	protected String filmCode;

	  
    public String getJahrErsch() {
        return jahrErsch;
    }
    public void setJahrErsch(String jahrErsch) {
        this.jahrErsch = jahrErsch;
    }
    public int getSpielzeit() {
		return spielzeit;
	}
	public void setSpielzeit(int spielzeit) {
		this.spielzeit = spielzeit;
	}
	/**
	 * Minutes split into hours and rest: 95 gives "1 Std., 35 Min.".
	 */
	public String getSpielzeitStdMin() throws Exception {
		// Hours are printed even when zero, and an exact hour shows zero minutes: 120 gives "2"
		// hours and "0" minutes with the unit words from Bst.cTx.
		int lStunden = this.spielzeit / 60;
		int lMinuten = this.spielzeit % 60;
		return lStunden +" "+ Bst.cTx.gS("dStunden") +", "+ lMinuten +" "+ Bst.cTx.gS("dMinuten");
	}
	public String getInstKurz() {
		return instKurz;
	}
	public void setInstKurz(String instKurz) {
		this.instKurz = instKurz;
	}
	public String getOriginaltitel() {
		return originalTitel;
	}
	public void setOriginaltitel(String originalTitel) {
		this.originalTitel = originalTitel;
	}
	public int getErstsendejahr() {
		return erstsendejahr;
	}
	public void setErstsendejahr(int erstsendejahr) {
		this.erstsendejahr = erstsendejahr;
	}
	public int getFskNr() {
		return fskNr;
	}
	public void setFskNr(int fskNr) {
		this.fskNr = fskNr;
	}
	public String getFilmCode() {
		return filmCode;
	}
	public void setFilmCode(String filmCode) {
		this.filmCode = filmCode;
	}
	// Liefert alle wesentlichen Informationen eines Objekts eines Treffers als String und kann in der Detailansicht dargestellt werden
	// Zunächst wird geprüft, ob eine Familienfolge vorliegt
    // Wenn ja, dann werden alle Familienfolgen-Datensätze gesucht und für jede Folge der Titel eingefügt
	public StringBuffer getDetailFilm() throws Exception { 
		StringBuffer lsb = new StringBuffer();
		String name1 = null;
		String funktion1 = null;
		RenvotorNameFunktionXML [] lNF = getNamenFunktion();
		if ( lNF.length > 0 ) {
			name1 = lNF[0].getName();
			funktion1 = lNF[0].getFunktion(); 
		}
		String lUntertitel = this.untertitel;
		if ( lUntertitel == null ) lUntertitel = "";
		if ( lUntertitel.length() > 0 ) lUntertitel = "\nUntertitel: " + lUntertitel; 
		// Unlike the Braille and Daisy texts, the title comes before the names.
		lsb.append("Titel: " + this.titel);
		lsb.append(lUntertitel);
		// The first pair is written separately, so with no names this line reads "null: null"; the
		// loop from index 1 adds the remaining pairs in array order.
		lsb.append("\n"+ funktion1 + ": " + name1);
		for (int i = 1; i < lNF.length; i++) {
			lsb.append("\n" + lNF[i].getFunktion() + ": " + lNF[i].getName());
		}
		lsb.append("\nFSK: " + this.fskNr);
		lsb.append("\nWerk-Nr: " + this.katalogNr);
		lsb.append("\nKategorie: " + this.systematikName);
		lsb.append("\nInhalt: " +this.annotation);
		// Only a null year drops the line; an empty string still prints an empty Produktionsjahr.
		String lJahr =  getJahrErsch();
		if ( lJahr != null ) {
			lsb.append("\nProduktionsjahr: " +  lJahr );
		}
		lsb.append("\n");
		lsb.append("\nSpielzeit: " + getSpielzeitStdMin());
		
		// A famNr of 0 skips the search; otherwise a new context replaces the shared Bst.famSC.
		if ( this.famNr != 0 ) {
			Bst.famSC = new SuchContext(Bst.cTx.getAktTypWerkNr(), SuchContext.suchtypSchnellAlles);
			int lFamNr = (int) this.famNr;
			Bst.famSC.setFamNr(lFamNr);							// Suche nach der FamNr.
			// The result and hits are cast to the film family classes, so another result type
			// throws ClassCastException; null yields the failure notice.
			Bst.famSC.result = Bst.restClient.sucheFamilienWerke(Bst.famSC, 1);
			if ( Bst.famSC.result != null ) {
				ArrayList lTL = ((RenvotorResultFilmFamilieXML)Bst.famSC.result).getTrefferliste();
				String lFamTitel = ((RenvotorResultFilmFamilieXML)Bst.famSC.result).getFamTitel(); 
				StringBuffer lSbFam = new StringBuffer();
				// Adds one line per family member as "folgeNr: Titel (katalogNr)" in search order.
				for ( int i = 0; i < lTL.size(); i++) {
					RenvotorWerkFilmXML lT = (RenvotorWerkFilmXML) lTL.get(i);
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

		StringBuffer lNotiz = new StringBuffer();
		String lTrenner = "";
		// The separator is set only after a flag is written, so ordered and archived gives
		// "Bestellt, Archiv".
		if (this.istAusgeliehen()) {
			lNotiz.append("Ausleihe");
			lTrenner=", ";
		}
		if (this.istBestellt()) {
			lNotiz.append(lTrenner+"Bestellt");
			lTrenner=", ";
		}
		if (this.istImArchiv()) {
			lNotiz.append(lTrenner+"Archiv");
		}

		// Six columns with title first and name third, an order different from the Braille and
		// Daisy rows; the list headers must match it.
		String[] lItem = {this.titel, this.systematikName, lName1, ""+this.katalogNr,""+this.spielzeit, lNotiz.toString()};
		return lItem;
	}	
}
