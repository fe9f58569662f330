/*
 * Describes a download under the root element renvotor_result_download. It holds identifying
 * numbers, size totals, the urlPFX and metaZipName strings, and the transferDateien array with
 * per-file data. It inherits the paging fields but has no hit list.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="renvotor_result_download")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultDownloadXML extends RenvotorResultXML {
  
  private int sigelNr;
  private int katalogNr;
  private int bestNr;
  private int anzMB;
  /**
   * anzBytes is a long, so totals above Integer.MAX_VALUE bytes fit, while anzMB is an int.
   * Neither value is computed from the other in this class.
   */
  private long anzBytes;
  private int anzDateien;
  private String urlPFX;
  private String metaZipName;
  
  /**
   * Stays null until setTransferDateien or unmarshalling fills it. getTransferDateien returns this
   * same array, so changes to it affect the result.
   */
  private RenvotorTransferDateiXML[] transferDateien;

  /**
   * JAXB uses this public no-argument constructor when unmarshalling. All fields keep their
   * defaults until the XML fills them.
   */
  public RenvotorResultDownloadXML()  {
  // nur fuer JAXB-Binding
  }

  /**
   * sigelNr has no setter, so besides the XML only this constructor sets it; typWerkNr is the
   * protected field inherited from RenvotorResultXML.
   */
  public RenvotorResultDownloadXML(int pSigelNr, int pTypWerkNr) {
    sigelNr = pSigelNr;
    typWerkNr = pTypWerkNr;
  }

  public int getSigelNr() {
    return sigelNr;
  }

  public int getKatalogNr() {
    return katalogNr;
  }

  public void setKatalogNr(int pKatalogNr) {
    katalogNr = pKatalogNr;
  }
  
  public int getBestNr() {
    return bestNr;
  }

  public void setBestNr(int pBestNr) {
    bestNr = pBestNr;
  }

  public int getAnzMB() {
    return anzMB;
  }

  public void setAnzMB(int pAnzMB) {
    anzMB = pAnzMB;
  }

  public long getAnzBytes() {
    return anzBytes;
  }

  public void setAnzBytes(long pAnzBytes) {
    anzBytes = pAnzBytes;
  }

  public int getAnzDateien() {
    return anzDateien;
  }

  public void setAnzDateien(int pAnzDateien) {
    anzDateien = pAnzDateien;
  }

  public String getUrlPFX() {
    return urlPFX;
  }

  public void setUrlPFX(String pUrlPFX) {
    urlPFX = pUrlPFX;
  }

  public String getMetaZipName() {
    return metaZipName;
  }
 
  public void setMetaZipName(String pMetaZipName) {
    metaZipName = pMetaZipName;
  }

  public RenvotorTransferDateiXML[] getTransferDateien() {
  	return transferDateien;
  }
  
  public void setTransferDateien(RenvotorTransferDateiXML[] pDateien) {
  	transferDateien = pDateien;
  }
  
  
}
