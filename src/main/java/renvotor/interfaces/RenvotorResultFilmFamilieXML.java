/*
 * A film result for one family. It inherits the film hit array and paging fields and adds famNr
 * and famTitel under the root element renvotor_result_film_familie.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="renvotor_result_film_familie")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultFilmFamilieXML extends RenvotorResultFilmXML {
      
  private int famNr;  
  private String famTitel;
  
  public int getFamNr() { return famNr; }
  public void setFamNr(int pFamNr) { famNr = pFamNr; }
  public String getFamTitel() { return famTitel; }
  public void setFamTitel(String pFamTitel) { famTitel = pFamTitel; }  
  
}
