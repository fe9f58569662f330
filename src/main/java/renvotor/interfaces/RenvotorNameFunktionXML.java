package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** Korresponding XML data structure for a name with its function between Java objects and XML document.
 */
@XmlRootElement(name="nameFunktion")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorNameFunktionXML 
{
	/**
	 * The XML elements are named lfdNr, name and funktion after these fields.
	 */
	private int lfdNr;
	private String name;
	private String funktion;
	
	public RenvotorNameFunktionXML ()
	{
	}
	
	/**
	 * Builds a filled entry in one step; the empty constructor is there for JAXB.
	 */
	public RenvotorNameFunktionXML (int pLfdNr, String pName, String pFunktion)
	{	this.lfdNr = pLfdNr;
		this.name = pName;
		this.funktion = pFunktion;
	}
	// GETTER / SETTER
	public void setLfdNr(int i)
	{	this.lfdNr = i;
	}
	public int getLfdNr()
	{	return lfdNr;
	}
	public void setName(String s)
	{	this.name = s;
	}
	
	public String getName()
	{	return name;
	}
	public void setFunktion(String s)
	{	this.funktion = s;
	}
	public String getFunktion()
	{	return funktion;
	}
}
