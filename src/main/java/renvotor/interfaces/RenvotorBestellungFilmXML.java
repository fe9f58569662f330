package renvotor.interfaces;

import renvotor.Bst;
import renvotor.tools.SuchContext;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Objekt RenvotorBestellungFilmXML für Schnittstelle mit REST-Server.
 * Das Objekt kapselt einen Film, der für einen Nutzer vorgemerkt ist, und zwar
 * a) für eine Bestellung (ausgeliehen)
 * b) für einen Download-Auftrag (in Vorbereitung)
 * c) für einen Bestell-Wunsch (Bestellung = Ausleihe bzw. Download ist noch nicht freigegeben.)
 * 	
 * @see RenvotorWerkFilmXML
 */

@XmlRootElement(name="bestellung_film")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorBestellungFilmXML extends RenvotorWerkFilmXML { 

  /**
   * JAXB FIELD access maps these fields by name into the "bestellung_film" element.
   */
  private int bestNr;       // Bestellung-Nummer 
  private int profLiNr;     // Profil des Nutzers, für den die Bestellung vorgenommen wurde 
  private String bestDatum; // Bestelldatum als String
  private String bestZusatz; // Zusatzangabe zur Bestellung
  private int bestPrioNr;   // Priorität der Bestellung
  private String bestStatus;  // Bestell-Status als Text
  /**
   * Holds one of the constants below; only the text in bestStatus is displayed.
   */
  private int bestStatusNr;  // Nummer, entsprechend den static-Ids unten
  private boolean extra;     // Kennzeichen für eine Extra-Bestellung
  private String ausleihDatum; // Datum der Ausleihe als String
  private String mahnDatum;    // Mahndatum als String

  // Werte für bestStatusNr
  public static final int bestStatusAusgeliehen = 20;
  /**
   * These values must stay equal to the same constants in the other order classes.
   */
  public static final int bestStatusDownloadVorbereitung = 30; 
  public static final int bestStatusBestellt = 50;
  public static final int bestStatusWartet = 90;
 
  public int getBestNr() {
    return bestNr;
  }

  public void setBestNr(int value) {
    this.bestNr = value;
  }

  public int getProfLiNr() {
    return profLiNr;
  }

  public void setProfLiNr(int value) {
    this.profLiNr = value;
  }

  public String getBestDatum() {
    return bestDatum;
  }

  public void setBestDatum(String value) {
    this.bestDatum = value;
  }

  public String getBestZusatz() {
    return bestZusatz;
  }

  public void setBestZusatz(String value) {
    this.bestZusatz = value;
  }

  public int getBestPrioNr() {
    return bestPrioNr;
  }

  public void setBestPrioNr(int value) {
    this.bestPrioNr = value;
  }

  public String getBestStatus() {
    return bestStatus;
  }

  public void setBestStatus(String value) {
    this.bestStatus = value;
  }

  public int getBestStatusNr() {
    return bestStatusNr;
  }

  public void setBestStatusNr(int value) {
    this.bestStatusNr = value;
  }

  public boolean getExtra() {
    return extra;
  }

  public void setExtra(boolean value) {
    this.extra = value;
  }

  public String getAusleihDatum() {
    return ausleihDatum;
  }

  public void setAusleihDatum(String value) {
    this.ausleihDatum = value;
  }

  public String getMahnDatum() {
    return mahnDatum;
  }

  public void setMahnDatum(String value) {
    this.mahnDatum = value;
  }
  
  /** 
   * Liefert die Detailangaben des bestellten Films als Text.
   */
  @Override
  public StringBuffer getDetailFilm() throws Exception {

    StringBuffer lsb = new StringBuffer();
    // Den Verfasser bestimmen
    String name1 = null;
    String funktion1 = null;
    // If the array is empty, the loop below runs zero times and the first function line reads
    // "null: null".
    RenvotorNameFunktionXML[] lNF = this.getNamenFunktion();
    if (lNF.length > 0) {
      name1 = lNF[0].getName();
      funktion1 = lNF[0].getFunktion();
    }
    lsb.append("Titel: " + titel);
    // Unlike Braille and Daisy, the title comes before the names, and every further name entry is
    // listed as well.
    lsb.append("\n" + funktion1 + ": " + name1);
    // i is declared outside the loop and reused by the family loop below.
    int i = 1;
    for (; i < lNF.length; i++) // zusätzlich die anderen Funktionen
      lsb.append("\n" + lNF[i].getFunktion() + ": " + lNF[i].getName());
        
    lsb.append("\nFSK: " + fskNr);
    lsb.append("\nWerk-Nr: " + katalogNr);
    lsb.append("\nKategorie: " + systematikName);
    
    lsb.append("\nInhalt: " + annotation);
    
    // A null year leaves out the whole production-year line instead of printing "null".
    String lJahr = this.getJahrErsch(); // Jahr kann null sein!
    
    if (lJahr != null) lsb.append("\nProduktionsjahr: " + lJahr);
    lsb.append("\n");
    lsb.append("\nSpielzeit: " + this.getSpielzeitStdMin());
    lsb.append("\n" + bestStatus + " Bestelldatum: " + this.getBestDatum());
    
    // zusätzliche Information über die Familienfolgen suchen
    if (famNr != 0) {
      // Replaces the shared static Bst.famSC, discarding any earlier family context.
      Bst.famSC = new SuchContext(Bst.cTx.getAktTypWerkNr(), SuchContext.suchtypSchnellAlles);
      // Narrowing to int; a famNr above the int range would wrap around.
      int lFamNr = (int)famNr;
      Bst.famSC.setFamNr(lFamNr); 
      Bst.famSC.result = Bst.restClient.sucheFamilienWerke(Bst.famSC, 1);
      if (Bst.famSC.result != null) {
        // The cast assumes a RenvotorResultFilmFamilieXML is returned; another type throws
        // ClassCastException.
        ArrayList lTL = ((RenvotorResultFilmFamilieXML) Bst.famSC.result).getTrefferliste();
        String lFamTitel = ((RenvotorResultFilmFamilieXML) Bst.famSC.result).getFamTitel();
        // Familienfolge ausgeben ohne 'Mitglieder-Detail'
        StringBuffer lSbFam = new StringBuffer();
        // i is reset to 0 here, because the name loop above left it at lNF.length.
        for (i=0; i < lTL.size(); i++) {
          RenvotorWerkFilmXML lT = (RenvotorWerkFilmXML) lTL.get(i);
          lSbFam.append("\n" + lT.getFamFolgeNr() + ": " + lT.getTitel() + " (" + lT.getKatalogNr() + ")");
        }
        lsb.append("\n\nDieses Werk ist Teil " + this.getFamFolgeNr() + " der Familie \"" + lFamTitel + "\" mit Nummer " + lFamNr + lSbFam.toString());
        // The early return means the failure text is appended only when the result is null.
        return lsb;
      }
      else lsb.append("\n\nDie Familienfolgen konnten nicht ermittelt werden!");
    }
    return lsb;
  }

  /** 
   * Liefert die Spalten einer Tabellenzeile:
   *  Spalte 0: Titel
   *  Spalte 1: Systematik
   *  Spalte 2: Name
   *  Spalte 3: Werk-Nr (+ Familienfolge)
   *  Spalte 4: Spielzeit
   *  Spalte 5: Bestell-Status
   *  Spalte 6: Bestelldatum
   */
  @Override
  public String[] getItem() throws Exception {
    
    String lName1 = getName1(); // erster Name
    String lFamFolge = null;
    if (famFolgeNr == 0) lFamFolge = "";
    	else lFamFolge =  "(" + famFolgeNr + ")";
    // The title comes first and the name third here, matching the film column order above rather
    // than the Braille and Daisy order.
    String[] lItem = {titel, systematikName, lName1, katalogNr + lFamFolge
        , "" + spielzeit, bestStatus, bestDatum};
    return lItem;
  }
}
