/*
 * Flat loan archive record bound to the "archiv" element. It does not inherit from a work class
 * and only holds fields with getters and setters. With XmlAccessType.FIELD, JAXB reads and writes
 * the private fields directly, so renaming a field changes the element name it binds to. Only a
 * single first name with its function and the title are carried, instead of the full work data.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Klasse zum JSON-Handling eines Archiv-Satzes
 * 
 */
@XmlRootElement(name = "archiv")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorArchivXML {
	private int typWerkNr;
	private int ausleihNr;
	private long katalogNr;
	private String bestDatum;
	private String ausleihDatum;
	private String endDatum;
	/**
	 * A single name with its function is kept as two plain strings here, where the work classes
	 * hold an array through getNamenFunktion.
	 */
	private String name1;
	private String name1Funktion;
	private String titel;
	
	public int getTypWerkNr() {
		return typWerkNr;
	}
	public void setTypWerkNr(int typWerkNr) {
		this.typWerkNr = typWerkNr;
	}
	public int getAusleihNr() {
		return ausleihNr;
	}
	public void setAusleihNr(int ausleihNr) {
		this.ausleihNr = ausleihNr;
	}
	public long getKatalogNr() {
		return katalogNr;
	}
	public void setKatalogNr(long katalogNr) {
		this.katalogNr = katalogNr;
	}
	public String getBestDatum() {
		return bestDatum;
	}
	public void setBestDatum(String bestDatum) {
		this.bestDatum = bestDatum;
	}
	public String getAusleihDatum() {
		return ausleihDatum;
	}
	public void setAusleihDatum(String ausleihDatum) {
		this.ausleihDatum = ausleihDatum;
	}
	public String getEndDatum() {
		return endDatum;
	}
	public void setEndDatum(String endDatum) {
		this.endDatum = endDatum;
	}
	public String getName1() {
		return name1;
	}
	public void setName1(String name1) {
		this.name1 = name1;
	}
	public String getName1Funktion() {
		return name1Funktion;
	}
	public void setName1Funktion(String name1Funktion) {
		this.name1Funktion = name1Funktion;
	}
	public String getTitel() {
		return titel;
	}
	public void setTitel(String titel) {
		this.titel = titel;
	}
}
