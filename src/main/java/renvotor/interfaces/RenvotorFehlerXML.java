package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** Corresponding XML data structure for error information between Web application and Java program.
 */
@XmlRootElement(name="renvotor_fehler")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorFehlerXML 
{
	/**
	 * A status of 0 means no error, and 0 is also what an object holds when it is built without
	 * setting a status.
	 */
	protected int statusNr = 0; // Fehlernummer, "0" = kein Fehler
	/**
	 * Stays null until it is set, so a reply without an error can carry no text.
	 */
	protected String fehlertext; // Fehlertext
	
	public RenvotorFehlerXML ()
	{
	}
	
	public int getStatusNr()
	{	return statusNr;
	}
	
	public String getFehlertext()
	{	return fehlertext;
	}
	
	public void setStatusNr(int i)
	{	this.statusNr = i;
	}
	
	public void setFehlertext(String s)
	{	this.fehlertext = s;
	}
}
