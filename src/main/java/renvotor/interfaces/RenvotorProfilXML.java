package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** Corresponding XML data structure for personal profile between Java objects and XML document.
 */
@XmlRootElement(name="profil")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorProfilXML 
{
	/**
	 * With field access, each field name below is the XML element name.
	 */
	private int typWerkNr; // Medienart
	private int profLiNr; // Profil/Fachgruppe
	private String profLiName; // Name der Fachgruppe
	private int bedarf; // aktueller Bedarf
	private int bedarfOffen; // Bedarf und noch nicht ausgeliehen
	private String versandart; // Publikationsart für Versand
	private String schriftart; // Schriftart
	private int bedarfKoffer; // Anzahl offener Titel pro Koffer
	private int bedarfWerk; // Anzahl offener Titel pro Art
	private int reststand; // Reststand
	private int anzAusleihen; // Anzahl aller offenen Ausleihen
	private int anzBestellungen; // Anzahl aller offenen Bestellungen
	
	public RenvotorProfilXML()
	{
	}
	
	// GETTER
	public int getTypWerkNr()
	{	return typWerkNr;
	}
	
	public int getProfLiNr()
	{	return profLiNr;
	}
	
	public String getProfLiName()
	{	return profLiName;
	}
	
	public int getBedarf()
	{	return bedarf;
	}
	
	public int getBedarfOffen()
	{	return bedarfOffen;
	}
	
	public String getVersandart()
	{	return versandart;
	}
	
	public String getSchriftart()
	{	return schriftart;
	}
	
	public int getBedarfKoffer()
	{	return bedarfKoffer;
	}
	
	public int getBedarfWerk()
	{	return bedarfWerk;
	}
	
	public int getReststand()
	{	return reststand;
	}
	
	public int getAnzAusleihen()
	{	return anzAusleihen;
	}
	
	public int getAnzBestellungen()
	{	return anzBestellungen;
	}
	
	// SETTER
	public void setTypWerkNr(int i)
	{	this.typWerkNr = i;
	}
	
	public void setProfLiNr(int i)
	{	this.profLiNr = i;
	}
	
	public void setProfLiName(String s)
	{	this.profLiName = s;
	}
	
	public void setBedarf(int i)
	{	this.bedarf = i;
	}
	
	public void setBedarfOffen(int i)
	{	this.bedarfOffen = i;
	}
	
	public void setVersandart(String s)
	{	this.versandart = s;
	}
	
	public void setSchriftart(String s)
	{	this.schriftart = s;
	}
	
	public void setBedarfKoffer(int i)
	{	this.bedarfKoffer = i;
	}
	
	public void setBedarfWerk(int i)
	{	this.bedarfWerk = i;
	}

	public void setReststand(int i)
	{	this.reststand = i;
	}
	
	public void setAnzAusleihen(int i)
	{	this.anzAusleihen = i;
	}
	
	public void setAnzBestellungen(int i)
	{	this.anzBestellungen = i;
	}
}
