/*
 * Holds one page of RenvotorSystematikXML entries under the root element
 * renvotor_result_systematik, with the inherited paging fields.
 */
package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="renvotor_result_systematik")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultSystematikXML extends RenvotorResultXML {
  
  private RenvotorSystematikXML[] trefferSystematik;
  
  /**
   * Copies the entries in order into a new raw list. A null trefferSystematik makes this throw
   * NullPointerException.
   */
  public ArrayList getTrefferliste() throws Exception {
    ArrayList lTL = new ArrayList();
    for (int i = 0; i < trefferSystematik.length; i++) {
      lTL.add(trefferSystematik[i]);
    }
    return lTL;
  }
  
  public void setTreffer(RenvotorSystematikXML[] pTreffer) throws Exception {
    this.trefferSystematik = pTreffer;
  }
  
}
