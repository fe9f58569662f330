/*
 * Holds one page of RenvotorZimtXML hits under the root element renvotor_result_zimt, with the
 * inherited paging and sort fields.
 */
package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="renvotor_result_zimt")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultZimtXML extends RenvotorResultXML {
  
  private RenvotorZimtXML[] trefferZimt;

  /**
   * Copies the hits in array order into a new raw list. It throws NullPointerException while
   * trefferZimt is null.
   */
  public ArrayList getTrefferliste() throws Exception {
    ArrayList lTL = new ArrayList();
    for (int i = 0; i < trefferZimt.length; i++) {
      lTL.add(trefferZimt[i]);
    }
    return lTL;
  }
  
  public void setTreffer(RenvotorZimtXML[] pTreffer) throws Exception {
    this.trefferZimt = pTreffer;
  }
  
}
