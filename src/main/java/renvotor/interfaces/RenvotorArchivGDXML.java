/*
 * Loan archive record for a printed work, bound by JAXB field access. It adds ausleihNr,
 * bestDatum, ausleihDatum and endDatum to the inherited fields, and only getItem is overridden to
 * supply the eight short-list columns.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Klasse zum JSON-Handling von Gedruckten-Archiv-Daten
 */
@XmlRootElement(name = "archiv_gd")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorArchivGDXML extends RenvotorWerkGDXML {
	private int ausleihNr;
	private String bestDatum;
	private String ausleihDatum;
	private String endDatum;
	
	public int getAusleihNr() {
		return ausleihNr;
	}

	public void setAusleihNr(int ausleihNr) {
		this.ausleihNr = ausleihNr;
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

	/**
	 * Felder fuer eine Kurz-Ausgabe bilden
	 */
	@Override
	public String[] getItem() throws Exception {
		String lName1=getName1();  // 1.Autor-Name
		// Unlike the other archive lists, the catalog number gets no family sequence suffix. The
		// volume count and font size take the place of the media-specific columns.
		String[] lItem={lName1,
				titel,
				systematikName,
				katalogNr+"",
				gdAnzBaende+"",
				gdSchriftgroesse,
				ausleihDatum,
				endDatum
		};
		return lItem;
	}
}
