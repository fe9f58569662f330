package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** Result from search in archive of braille works.
 * This class is one-level between the XML document and the Java program.
 */
@XmlRootElement(name="renvotor_result_archiv_braille")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultArchivBrailleXML extends RenvotorResultXML
{
	/**
	 * Stays null until setTreffer is called or the XML supplies entries; until then getTrefferliste
	 * throws.
	 */
	private RenvotorArchivBrailleXML[] trefferArchiv; // Ergebnis der Suche
	
	public RenvotorResultArchivBrailleXML ()
	{
	}
	
	// GETTER
	
	public ArrayList getTrefferliste() throws Exception
	{
		// Copies the entries one by one into a new, untyped list, so changing the list does not
		// change the array.
		ArrayList lTL = new ArrayList();
		// A null array throws a NullPointerException here; an empty array gives an empty list.
		for (int i=0; i < trefferArchiv.length; i++)
		{
			lTL.add(trefferArchiv[i]);
		}
		return lTL;
	}
	
	// SETTER
	
	public void setTreffer(RenvotorArchivBrailleXML[] pTreffer) throws Exception
	{	this.trefferArchiv = pTreffer;
	}
}
