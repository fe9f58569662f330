/*
 * One file entry, held in the transferDateien array of RenvotorResultDownloadXML. The no-argument
 * constructor serves JAXB, and the two-argument one sets only name and size.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A single file of a download; uri and mimeType come from the XML or their setters and stay null
 * otherwise.
 */
@XmlRootElement(name = "transferDatei")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorTransferDateiXML
{
  private String name;
  private long anzahlBytes;

  private String uri;
  private String mimeType;
  
  public RenvotorTransferDateiXML() {
  }

  public RenvotorTransferDateiXML(String pName, long pAnzahlBytes) {
    name = pName;
    anzahlBytes = pAnzahlBytes;
  }

  public void setName(String pName) {
    name = pName;
  }

  public String getName() {
    return name;
  }

  /**
   * Takes a Long that is unboxed into the long field, so passing null throws NullPointerException,
   * unlike the constructor's primitive parameter.
   */
  public void setAnzahlBytes(Long pAnzahlBytes) {
    anzahlBytes = pAnzahlBytes;
  }

	public long getAnzahlBytes() {
		return anzahlBytes;
	}
	
	public void setUri(String pUri) {
		uri = pUri;
	}
	
  public String getUri() {
		return uri;
	}

  public void setMimeType(String pMimeType) {
		mimeType = pMimeType;
	}
  
  public String getMimeType() {
		return mimeType;
	}
}
