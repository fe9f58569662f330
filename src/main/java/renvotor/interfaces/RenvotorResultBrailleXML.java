package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB root element for a braille result; also the base of RenvotorResultBrailleFamilieXML, which
 * inherits the hit array.
 */
@XmlRootElement(name="renvotor_result_braille")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultBrailleXML extends RenvotorResultXML {
  
  private RenvotorWerkBrailleXML[] trefferBraille;

  public ArrayList getTrefferliste() throws Exception {
    ArrayList lTL = new ArrayList();
    // Throws NullPointerException if setTreffer was not called; an empty array gives an empty list
    // in the same order.
    for (int i = 0; i < trefferBraille.length; i++) {
      lTL.add(trefferBraille[i]);
    }
    return lTL;
  }
  
  public void setTreffer(RenvotorWerkBrailleXML[] pTreffer) throws Exception {
    this.trefferBraille = pTreffer; 
  }
  
}
