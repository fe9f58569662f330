package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** Corresponding XML data structure for a function with its names between Java objects and XML document.
 */
@XmlRootElement(name="name")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorNameXML 
{
	// Name und mehrere Namen untereinander bei Funktion
	private String funktion;
	/**
	 * Several names for one function go here as repeated elements; the field is null until
	 * setNamen is called.
	 */
	private String[] namen;
	
	public RenvotorNameXML ()
	{
	}
	
	/**
	 * Sets only the function and leaves namen null.
	 */
	public RenvotorNameXML (String pFunktion)
	{	this.funktion = pFunktion;
	}
	// GETTER / SETTER
	public void setFunktion(String s)
	{	this.funktion = s;
	}
	public String getFunktion()
	{	return funktion;
	}
	public void setNamen(String[] s)
	{	this.namen = s;
	}
	public String[] getNamen()
	{	return namen;
	}
}
