/*
 * Holds one page of RenvotorArchivXML hits under the root element renvotor_result_archiv. JAXB
 * binds the field itself, so the hit array appears in the XML, not getTrefferliste.
 */
package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="renvotor_result_archiv")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultArchivXML extends RenvotorResultXML {
  
  private RenvotorArchivXML[] trefferArchiv;
  
  public ArrayList getTrefferliste() throws Exception {
    ArrayList lTL = new ArrayList();
    for (int i = 0; i < trefferArchiv.length; i++) {
      lTL.add(trefferArchiv[i]);
    }
    return lTL;
  }
  
  /**
   * Stores the caller's array reference without copying it, so later changes to that array show up
   * in this result.
   */
  public void setTreffer(RenvotorArchivXML[] pTreffer) throws Exception {
    this.trefferArchiv = pTreffer;
  }
  
}
