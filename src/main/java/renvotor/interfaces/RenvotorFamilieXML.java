package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** Korresponding XML data structure for families of items between Java objects and XML document.
 */
@XmlRootElement(name="familie")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorFamilieXML 
{
	/**
	 * Field names become XML element names because the class uses field access.
	 */
	private int typWerkNr; // Medienart
	private long famNr; // Nummer der Familie
	private String titel;
	
	public RenvotorFamilieXML()
	{
	}
	
	// GETTER
	public int getTypWerkNr()
	{	return typWerkNr;
	}
	
	public long getFamNr()
	{	return famNr;
	}
	
	public String getTitel()
	{	return titel;
	}
	
	// SETTER
	public void setTypWerkNr(int i)
	{	this.typWerkNr = i;
	}
	
	public void setFamNr(long l)
	{	this.famNr = l;
	}
	
	public void setTitel(String s)
	{	this.titel = s;
	}
}
