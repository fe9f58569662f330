/*
 * One systematik entry, bound as the element systematik, with its typWerkNr, systematikNr,
 * kennung, stufe, name and work count. getItem turns it into a two-column row.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="systematik")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorSystematikXML {
  
  private int typWerkNr;
  private int systematikNr;
  private String kennung;
  private int stufe;
  private String name;
  private int anzWerke; 
  
  public int getTypWerkNr() { return typWerkNr; }
  public void setTypWerkNr(int pTypWerkNr) { typWerkNr = pTypWerkNr; }  
  public int getSystematikNr() { return systematikNr; }
  public void setSystematikNr(int pSystematikNr) { systematikNr = pSystematikNr; } 
  public String getKennung() { return kennung; }
  public void setKennung(String pKennung) { kennung = pKennung; }  
  public int getStufe() { return stufe; }
  public void setStufe(int pStufe) { stufe = pStufe; }  
  public String getName() { return name; }
  public void setName(String pName) { name = pName; }
  public int getAnzWerke() { return anzWerke; }
  public void setAnzWerke(int pAnzWerke) { anzWerke = pAnzWerke; }
  
  /**
   * Returns {name, anzWerke as decimal text}: for name "A" and anzWerke 12 it gives {"A", "12"}. A
   * null name stays null in the first slot, while the count slot is never null.
   */
  public String[] getItem() throws Exception {
    String[] lItem = new String[]{name, "" + anzWerke};
    return lItem;
  }
  
}
