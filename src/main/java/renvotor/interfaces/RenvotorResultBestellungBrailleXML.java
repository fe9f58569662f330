/*
 * Wraps RenvotorBestellungBrailleXML hits, marshalled as renvotor_result_bestellung_braille. With
 * FIELD access, each array element becomes a repeated trefferBestellung element.
 */
package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="renvotor_result_bestellung_braille")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultBestellungBrailleXML extends RenvotorResultXML {
  
  private RenvotorBestellungBrailleXML[] trefferBestellung;

  /**
   * An empty array gives an empty list. A null array, left when nothing set it, makes this throw
   * NullPointerException.
   */
  public ArrayList getTrefferliste() throws Exception {
    ArrayList lTL = new ArrayList();
    for (int i = 0; i < trefferBestellung.length; i++) {
      lTL.add(trefferBestellung[i]);
    }
    return lTL;
  }
  
  public void setTreffer(RenvotorBestellungBrailleXML[] pTreffer) throws Exception {
    this.trefferBestellung = pTreffer;
  }
  
}
