/*
 * A result for profile queries under the root element renvotor_result_profil_download. It holds a
 * page of RenvotorProfilXML hits plus the mitDownload, persprofNr and nutzerNr values, alongside
 * the inherited paging fields.
 */
package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="renvotor_result_profil_download")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultProfilDownloadXML extends RenvotorResultXML {
  
  private boolean mitDownload;
  private int persprofNr;
  private int nutzerNr;
  private RenvotorProfilXML[] trefferProfil;
  
  public void setMitDownload(boolean pMitDownload) {
    mitDownload = pMitDownload;
  }
  
  /**
   * The boolean getter is named istMitDownload, not isMitDownload. JAXB reads the field directly
   * under FIELD access, so the name has no effect on the XML.
   */
  public boolean istMitDownload() {
    return mitDownload;
  }
  
  public void setPersprofNr(int pPersprofNr) {
    persprofNr = pPersprofNr;
  }
  
  public int getPersprofNr() {
    return persprofNr;
  }
  
  public void setNutzerNr(int pNutzerNr) {
    nutzerNr = pNutzerNr;
  }
  
  public int getNutzerNr() {
    return nutzerNr;
  }
  
  /**
   * Copies the profiles in order into a new raw list. It throws NullPointerException if setTreffer
   * or unmarshalling never set trefferProfil.
   */
  public ArrayList getTrefferliste() throws Exception {
    ArrayList lTL = new ArrayList();
    for (int i = 0; i < trefferProfil.length; i++) {
      lTL.add(trefferProfil[i]);
    }
    return lTL;
  }
  
  public void setTreffer(RenvotorProfilXML[] pTreffer) throws Exception {
    this.trefferProfil = pTreffer;
  }
  
}
