/*
 * Carries RenvotorBestellungXML hits under the root element renvotor_result_bestellung, with the
 * paging and sort fields inherited from RenvotorResultXML.
 */
package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="renvotor_result_bestellung")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultBestellungXML extends RenvotorResultXML {
  
  private RenvotorBestellungXML[] trefferBestellung;

  /**
   * Copies the hits in order into a new raw list. It throws NullPointerException while
   * trefferBestellung is still null.
   */
  public ArrayList getTrefferliste() throws Exception {
    ArrayList lTL = new ArrayList();
    for (int i = 0; i < trefferBestellung.length; i++) {
      lTL.add(trefferBestellung[i]);
    }
    return lTL;
  }
  
  public void setTreffer(RenvotorBestellungXML[] pTreffer) throws Exception {
    this.trefferBestellung = pTreffer;
  }
  
}
