/*
 * Holds one page of RenvotorFamilieXML hits under the root element renvotor_result_familie,
 * alongside the inherited paging fields.
 */
package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="renvotor_result_familie")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultFamilieXML extends RenvotorResultXML {
  
  private RenvotorFamilieXML[] trefferFamilie;
  
  /**
   * Copies the family hits in array order into a new raw list. It throws NullPointerException if
   * trefferFamilie was never set.
   */
  public ArrayList getTrefferliste() throws Exception {
    ArrayList lTL = new ArrayList();
    for (int i = 0; i < trefferFamilie.length; i++) {
      lTL.add(trefferFamilie[i]);
    }
    return lTL;
  }
  
  public void setTreffer(RenvotorFamilieXML[] pTreffer) throws Exception {
    this.trefferFamilie = pTreffer;
  }
  
}
