package renvotor.interfaces;

import renvotor.Bst;
import renvotor.tools.SuchContext;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Objekt RenvotorBestellungDaisyXML für Schnittstelle mit REST-Server.
 * Das Objekt kapselt ein Daisy-Hörbuch, das für einen Hörbücherei-Nutzer vorgemerkt ist, und zwar
 * a) für eine Bestellung (ausgeliehen)
 * b) für einen Download-Auftrag (in Vorbereitung)
 * c) für einen Bestell-Wunsch (Bestellung = Ausleihe bzw. Download ist noch nicht freigegeben.)
 * 	
 * @see RenvotorWerkDaisyXML
 */

@XmlRootElement(name="bestellung_daisy")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorBestellungDaisyXML extends RenvotorWerkDaisyXML { 

  /**
   * With FIELD access, JAXB maps these fields directly, so their names set the XML element names.
   */
  private int bestNr;      // Bestellung-Nummer
  private int profLiNr;    // Profil des Blinden, für den die Bestellung vorgenommen wurde 
  private String bestDatum; // Bestelldatum als String
  private String bestZusatz; // Zusatzangabe zur Bestellung
  private int bestPrioNr;   // Priorität der Bestellung
  private String bestStatus;  // Bestell-Status als Text
  /**
   * Carries one of the bestStatus constants below, while bestStatus holds the display text that is
   * actually shown.
   */
  private int bestStatusNr;  // Nummer, entsprechend den static-Ids unten
  private boolean extra;     // Kennzeichen für eine Extra-Bestellung
  private String ausleihDatum; // Datum der Ausleihe als String
  private String mahnDatum;    // Mahndatum als String

  // Werte für bestStatusNr
  public static final int bestStatusAusgeliehen = 20;
  /**
   * These values must stay equal to the same constants in the Braille, Film and GD order classes.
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
   * Liefert die Detailangaben des bestellten Daisy-Hörbuchs als Text.
   */
  @Override
  public StringBuffer getDetailDaisy(String pKurzName) throws Exception {
    
    
    StringBuffer lsb = new StringBuffer();
    // Den Verfasser bestimmen

    String name1 = null, funktion1 = null;
    // Only the first name entry is used, and only if the array is not empty.
    RenvotorNameFunktionXML[] lNF = this.getNamenFunktion();
    if (lNF.length > 0) {
      name1 = lNF[0].getName();
      funktion1 = lNF[0].getFunktion();
    }
    
    String lFunktionName = null;
    // For the library short name "dzb" (any case), the author line appears only when the first
    // function is "Autor". Otherwise it is left out completely, even when no name exists.
    if ("dzb".equalsIgnoreCase(pKurzName)) { // Verfasser nur bei 'Autor' angeben
      // The null check is needed because funktion1 stays null when the name array is empty.
      if (funktion1 != null && funktion1.equalsIgnoreCase("Autor")) 
        lFunktionName = funktion1 + ": " + name1 + "\n";
      else lFunktionName = "";
    }
    else // sonst Verfasser immer angeben
      lFunktionName = funktion1 + ": " + name1 + "\n";
    
    lsb.append(lFunktionName);

    lsb.append("Titel: " + titel);
    lsb.append("\nWerk-Nr: " + katalogNr);
    lsb.append("\nKategorie: " + systematikName);
    
    lsb.append("\nInhalt: " + annotation);
    
    String lOrtVerlagJahr = this.getOrtVerlagJahr("s.l.", "Kein Verlag?", "s.a.");
    
    lsb.append("\nVerlag: " + lOrtVerlagJahr);
    lsb.append("\n");
    // The leading space before the line break appears in the output as written.
    lsb.append(" \nSprecher: " + sprecher);
    lsb.append("\nHörbuchproduktion: " + produktionsort);
    // For example, an output line may read "Spielzeit: 5 Std., 30 Min. = 250 MB", depending on how
    // getSpielzeitStdMin formats the time.
    lsb.append("\nSpielzeit: " + this.getSpielzeitStdMin() + " = " + this.getAnzMB() + " MB");
    lsb.append("\n" + bestStatus + " Bestelldatum: " + this.getBestDatum());
    
    // zusätzliche Information über die Familienfolgen suchen
    if (famNr != 0) {
      // Overwrites the shared static Bst.famSC, so an earlier family search context is replaced.
      Bst.famSC = new SuchContext(Bst.cTx.getAktTypWerkNr(), SuchContext.suchtypSchnellAlles);
      // Narrowing to int; a famNr above the int range would wrap around.
      int lFamNr = (int)famNr;
      Bst.famSC.setFamNr(lFamNr);
      Bst.famSC.result = Bst.restClient.sucheFamilienWerke(Bst.famSC, 1);
      if (Bst.famSC.result != null) {
        // Assumes sucheFamilienWerke returns a RenvotorResultDaisyFamilieXML here; another result
        // type throws ClassCastException.
        ArrayList lTL = ((RenvotorResultDaisyFamilieXML) Bst.famSC.result).getTrefferliste();
        String lFamTitel = ((RenvotorResultDaisyFamilieXML) Bst.famSC.result).getFamTitel();
        // Familienfolge ausgeben ohne 'Mitglieder-Detail'
        StringBuffer lSbFam = new StringBuffer();
        for (int i=0; i < lTL.size(); i++) {
          RenvotorWerkDaisyXML lT = (RenvotorWerkDaisyXML) lTL.get(i);
          lSbFam.append("\n" + lT.getFamFolgeNr() + ": " + lT.getTitel() + " (" + lT.getKatalogNr() + ")");
        }
        lsb.append("\n\nDieses Werk ist Teil " + this.getFamFolgeNr() + " der Familie \"" + lFamTitel + "\" mit Nummer " + lFamNr + lSbFam.toString());
        // Returning here keeps the failure text from being appended on success.
        return lsb;
      }
      else {
        lsb.append("\n\nDie Familienfolgen konnten nicht ermittelt werden!");
      }
    }
    
    return lsb;
  }

  /** 
   * Liefert die Spalten einer Tabellenzeile:
   *  Spalte 0: Verfasser
   *  Spalte 1: Titel
   *  Spalte 2: Systematik
   *  Spalte 3: Werk-Nr (+ Familienfolge)
   *  Spalte 4: Sprecher
   *  Spalte 5: Spielzeit
   *  Spalte 6: Bestell-Status
   *  Spalte 7: Bestelldatum
   */
  @Override
  public String[] getItem() throws Exception{
    
    String lName1 = getName1(); // erster Name
    String lFamFolge = null;
    // A famFolgeNr of 0 means no sequence; otherwise, for example, sequence 2 is added as "(2)"
    // right after the catalogue number.
    if (famFolgeNr == 0) lFamFolge = "";
    	else lFamFolge =  "(" + famFolgeNr + ")";
    // The eight entries must stay in the column order listed above; spielzeit is shown raw, unlike
    // the formatted time in the detail text.
    String[] lItem = {lName1, titel, systematikName, katalogNr + lFamFolge
        , sprecher, "" + spielzeit, bestStatus, bestDatum};
    return lItem;
  }
}
