/*
 * Supplies the paging, sort and typWerkNr fields that every result type in this package extends,
 * each with a plain getter and setter.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Base of all result types holding the paging and sort data; the fields are protected so
 * subclasses like RenvotorResultDownloadXML can set typWerkNr directly.
 */
@XmlRootElement(name="renvotor_result")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultXML {
  
  /**
   * aktSeiteNr starts at 0. The other int fields default to 0 and sortierung defaults to null
   * until set or unmarshalled.
   */
  protected int aktSeiteNr = 0;
  protected int anzSeiten;
  /**
   * No setter checks the counts against each other, so anzTreffer, anzSeiten and
   * anzTrefferAufAktSeite can disagree unless callers keep them consistent.
   */
  protected int anzTreffer;
  protected int anzTrefferAufAktSeite;
  protected String sortierung;
  protected int typWerkNr;
  
  public int getAnzTreffer() { return anzTreffer;  }  
  public void setAnzTreffer(int pAnzTreffer) { anzTreffer = pAnzTreffer; } 
  
  public int getAktSeiteNr() { return aktSeiteNr; }
  public void setAktSeiteNr(int pAktSeiteNr) { aktSeiteNr = pAktSeiteNr; }  
  public int getAnzSeiten() { return anzSeiten; }
  public void setAnzSeiten(int pAnzSeiten) { anzSeiten = pAnzSeiten; }
  public int getAnzTrefferAufAktSeite() { return anzTrefferAufAktSeite; }
  public void setAnzTrefferAufAktSeite(int pAnzTrefferAufAktSeite) { anzTrefferAufAktSeite = pAnzTrefferAufAktSeite; }
  
  public String getSortierung() { return sortierung; }
  public void setSortierung(String pSortierung) { sortierung = pSortierung;}
  
  public int getTypWerkNr() { return typWerkNr; }
  public void setTypWerkNr(int pTypWerkNr) { typWerkNr = pTypWerkNr; }
  
}
