/*
 * Holds one page of RenvotorArchivGDXML hits under the root element renvotor_result_archiv_gd,
 * next to the paging fields inherited from RenvotorResultXML.
 */
package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="renvotor_result_archiv_gd")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultArchivGDXML extends RenvotorResultXML {
  
  private RenvotorArchivGDXML[] trefferArchiv;
  
  /**
   * Copies the hits in array order into a new raw list. If neither setTreffer nor unmarshalling
   * set the array, it is null and the length check throws NullPointerException.
   */
  public ArrayList getTrefferliste() throws Exception {
    ArrayList lTL = new ArrayList();
    for (int i = 0; i < trefferArchiv.length; i++) {
      lTL.add(trefferArchiv[i]);
    }
    return lTL;
  }
  
  public void setTreffer(RenvotorArchivGDXML[] pTreffer) throws Exception {
    this.trefferArchiv = pTreffer;
  }
  
}
