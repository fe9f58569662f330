package renvotor.interfaces;

import renvotor.Bst;
import renvotor.tools.SuchContext;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Objekt RenvotorBestellungBrailleXML für Schnittstelle mit REST-Server.
 * Das Objekt kapselt ein Braillebuch, das für einen Blinden vorgemerkt ist, und zwar
 * a) für eine Bestellung (ausgeliehen)
 * b) für einen Download-Auftrag (in Vorbereitung)
 * c) für einen Bestell-Wunsch (Bestellung = Ausleihe bzw. Download ist noch nicht freigegeben.)
 * 
 * @see RenvotorWerkBrailleXML
 */

@XmlRootElement(name="bestellung_braille")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorBestellungBrailleXML extends RenvotorWerkBrailleXML { 

  /**
   * With FIELD access, JAXB maps every field of this class to XML, so renaming a field changes the
   * element name the REST server sends or expects.
   */
  private int bestNr;       // Bestellung-Nummer 
  private int profLiNr;     // Profil des Blinden, für den die Bestellung vorgenommen wurde 
  private String bestDatum; // Bestelldatum als String
  private String bestZusatz; // Zusatzangabe zur Bestellung
  private int bestPrioNr;   // Priorität der Bestellung
  private String bestStatus;  // Bestell-Status als Text
  /**
   * Carries one of the bestStatus constants below; bestStatus holds the matching display text, and
   * getItem and getDetailBraille show only that text.
   */
  private int bestStatusNr;  // Nummer, entsprechend den static-Ids unten
  private boolean extra;     // Kennzeichen für eine Extra-Bestellung
  private String ausleihDatum; // Datum der Ausleihe als String
  private String mahnDatum;    // Mahndatum als String

  // Werte für bestStatusNr
  public static final int bestStatusAusgeliehen = 20;
  /**
   * These values are compared against bestStatusNr and must stay equal to the same constants in
   * the Daisy, Film and GD order classes.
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
   * Liefert die Detailangaben des bestellten Braillebuchs als Text.
   */
  @Override
  public StringBuffer getDetailBraille() throws Exception {

    StringBuffer lsb = new StringBuffer();
    // Den Verfasser bestimmen
    String name1 = null;
    String funktion1 = null;
    // Only the first name entry is shown; if the array is empty, the line reads "null: null".
    RenvotorNameFunktionXML[] lNF = this.getNamenFunktion();
    if (lNF.length > 0) {
      name1 = lNF[0].getName();
      funktion1 = lNF[0].getFunktion();
    }
    // This line is appended even when no name was found, so the detail text always begins with the
    // author line.
    lsb.append(funktion1 + ": " + name1);
    lsb.append("\nTitel: " + titel);
    lsb.append("\nWerk-Nr: " + katalogNr);
    lsb.append("\nKategorie: " + systematikName);
    
    lsb.append("\nInhalt: " + annotation);
    
    // The three arguments are the placeholders used when place, publisher or year is missing.
    String lOrtVerlagJahr = this.getOrtVerlagJahr("s.l.", "Kein Verlag?", "s.a.");
    
    lsb.append("\nVerlag: " + lOrtVerlagJahr);
    lsb.append("\n");
    lsb.append("\nDruckort: " + druckort);
    lsb.append("\nErscheinungsjahr: " + druckjahr);
    lsb.append("\nSchriftart: " + schriftart);
    lsb.append("\nAnz. Bände: " + anzBaende);
    lsb.append("\n" + bestStatus + " Bestelldatum: " + this.getBestDatum());
    
    // zusätzliche Information über die Familienfolgen suchen
    if (famNr != 0) {
      // Bst.famSC is replaced by this shared static context, so any earlier family search held
      // there is lost.
      Bst.famSC = new SuchContext(Bst.cTx.getAktTypWerkNr(), SuchContext.suchtypSchnellAlles);
      // famNr is narrowed to int here; a value outside the int range would wrap around.
      int lFamNr = (int)famNr;
      Bst.famSC.setFamNr(lFamNr); 
      Bst.famSC.result = Bst.restClient.sucheFamilienWerke(Bst.famSC, 1);
      if (Bst.famSC.result != null) {
        // The cast holds only if sucheFamilienWerke returns a RenvotorResultBrailleFamilieXML for a
        // Braille work type; any other type throws ClassCastException.
        ArrayList lTL = ((RenvotorResultBrailleFamilieXML) Bst.famSC.result).getTrefferliste();
        String lFamTitel = ((RenvotorResultBrailleFamilieXML) Bst.famSC.result).getFamTitel();
        // Familienfolge ausgeben ohne 'Mitglieder-Detail'
        StringBuffer lSbFam = new StringBuffer();
        for (int i=0; i < lTL.size(); i++) {
          RenvotorWerkBrailleXML lT = (RenvotorWerkBrailleXML) lTL.get(i);
          lSbFam.append("\n" + lT.getFamFolgeNr() + ": " + lT.getTitel() + " (" + lT.getKatalogNr() + ")");
        }
        lsb.append("\n\nDieses Werk ist Teil " + this.getFamFolgeNr() + " der Familie \"" + lFamTitel + "\" mit Nummer " + lFamNr + lSbFam.toString());
        // This early return skips the failure text below, so the message is appended only when the
        // family search returned null.
        return lsb;
      }
      else lsb.append("\n\nDie Familienfolgen konnten nicht ermittelt werden!");
    }
    return lsb;
  }

  /** 
   * Liefert die Spalten einer Tabellenzeile:
   *  Spalte 0: Verfasser
   *  Spalte 1: Titel
   *  Spalte 2: Systematik
   *  Spalte 3: Werk-Nr (+ Familienfolge)
   *  Spalte 4: Schriftart
   *  Spalte 5: Druckort
   *  Spalte 6: Anz. Bände
   *  Spalte 7: Bestell-Status
   *  Spalte 8: Bestelldatum
   */
  @Override
  public String[] getItem() throws Exception {
    
    String lName1 = getName1(); // erster Name
    String lFamFolge = null;
    // A famFolgeNr of 0 means no family sequence, so nothing is added; for example 12345 with
    // sequence 3 becomes "12345(3)".
    if (famFolgeNr == 0) lFamFolge = "";
    	else lFamFolge =  "(" + famFolgeNr + ")";
    // The order of entries must match the nine columns listed above; a table column is assumed to
    // read its index from here.
    String[] lItem = {lName1, titel, systematikName, katalogNr + lFamFolge, schriftart
        , druckort, "" + anzBaende, bestStatus, bestDatum};
    return lItem;
  }
}
