package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB root element for a daisy result; also the base of RenvotorResultDaisyFamilieXML, which
 * inherits the hit array.
 */
@XmlRootElement(name="renvotor_result_daisy")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultDaisyXML extends RenvotorResultXML {
  
  private RenvotorWerkDaisyXML[] trefferDaisy;

  public ArrayList getTrefferliste() throws Exception {
    ArrayList lTL = new ArrayList();
    // Throws NullPointerException if setTreffer was not called; each call returns a new list built
    // from the array.
    for (int i = 0; i < trefferDaisy.length; i++) {
      lTL.add(trefferDaisy[i]);
    }
    return lTL;
  }
  
  public void setTreffer(RenvotorWerkDaisyXML[] pTreffer) throws Exception {
    this.trefferDaisy = pTreffer; 
  }
  
}
