package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Objekt RenvotorBestellungGDXML für Schnittstelle mit REST-Server.
 * Das Objekt kapselt ein Werk, das für einen Nutzer vorgemerkt ist, und zwar
 * a) für eine Bestellung (ausgeliehen)
 * b) für einen Download-Auftrag (in Vorbereitung)
 * c) für einen Bestell-Wunsch (Bestellung = Ausleihe bzw. Download ist noch nicht freigegeben.)
 * 	
 * @see RenvotorWerkGDXML
 */

@XmlRootElement(name="bestellung_gd")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorBestellungGDXML extends RenvotorWerkGDXML { 

  /**
   * With FIELD access, JAXB maps every field of this class to XML, so renaming a field changes the
   * element name the REST server sends or expects.
   */
  private int bestNr;       // Bestellung-Nummer 
  private int profLiNr;     // Profil des Nutzers, für den die Bestellung vorgenommen wurde 
  private String bestDatum; // Bestelldatum als String
  private String bestZusatz; // Zusatzangabe zur Bestellung
  private int bestPrioNr;   // Priorität der Bestellung
  private String bestStatus;  // Bestell-Status als Text
  /**
   * Carries one of the bestStatus constants below; bestStatus holds the matching display text.
   */
  private int bestStatusNr;  // Nummer, entsprechend den static-Ids unten
  private boolean extra;     // Kennzeichen für eine Extra-Bestellung
  private String ausleihDatum; // Datum der Ausleihe als String
  private String mahnDatum;    // Mahndatum als String

  // Werte für bestStatusNr
  public static final int bestStatusAusgeliehen = 20;
  /**
   * These values must stay equal to the same constants in the Braille, Daisy and Film order
   * classes.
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
   * Felder fuer eine Kurz-Ausgabe bilden
   */
  @Override
  public String[] getItem() throws Exception{
    String lName1 = getName1(); // erster Name
    String[] lItem = {lName1, titel, systematikName, katalogNr + "", gdAnzBaende + "",
        gdSchriftgroesse, bestStatus, bestDatum};
    return lItem;
  }
}
