/*
 * Holds one page of RenvotorWerkGDXML hits under the root element renvotor_result_gd, with the
 * inherited paging and sort fields.
 */
package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="renvotor_result_gd")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultGDXML extends RenvotorResultXML {
  
  private RenvotorWerkGDXML[] trefferGD;

  /**
   * Returns a new raw list in array order. It throws NullPointerException while trefferGD is null.
   */
  public ArrayList getTrefferliste() throws Exception {
    ArrayList lTL = new ArrayList();
    for (int i = 0; i < trefferGD.length; i++) {
      lTL.add(trefferGD[i]);
    }
    return lTL;
  }
  
  public void setTreffer(RenvotorWerkGDXML[] pTreffer) throws Exception {
    this.trefferGD = pTreffer; 
  }
  
}
