package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB root element for a film result; also the base of RenvotorResultFilmFamilieXML, which inherits
 * the hit array.
 */
@XmlRootElement(name="renvotor_result_film")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultFilmXML extends RenvotorResultXML {
  
  private RenvotorWerkFilmXML[] trefferFilm;

  public ArrayList getTrefferliste() throws Exception {
  	
    //In XML werden nur Felder gewandelt, keine Methoden

    ArrayList lTL = new ArrayList();
    // Throws NullPointerException if setTreffer was not called; the list keeps the array order.
    for (int i = 0; i < trefferFilm.length; i++) {
      lTL.add(trefferFilm[i]);
    }
    return lTL;
  }
  
  public void setTreffer(RenvotorWerkFilmXML[] pTreffer) throws Exception {
    this.trefferFilm = pTreffer; 
  }


  
}
