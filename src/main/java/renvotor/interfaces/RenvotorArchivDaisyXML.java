/*
 * Loan archive record for a Daisy audio work, bound by JAXB field access like the other archive
 * classes. It adds ausleihNr, bestDatum, ausleihDatum and endDatum to the inherited work fields.
 * getDetailDaisy builds the detail text and, for family works, fills the shared Bst.famSC through
 * a REST family search. getItem supplies the eight short-list columns.
 */
package renvotor.interfaces;

import renvotor.Bst;
import renvotor.tools.SuchContext;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Klasse zum JSON-Handling einer Daisy-Archiv-Daten
 */
@XmlRootElement(name = "archiv_daisy")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorArchivDaisyXML extends RenvotorWerkDaisyXML {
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


	/*
	 * Detail-Daten bilden - getDetail muss ueberschrieben werden
	 */
	@Override
	public StringBuffer getDetailDaisy(String pKurzName) throws Exception {
		StringBuffer lsb=new StringBuffer();
		String name1=null;
		String funktion1=null;
		RenvotorNameFunktionXML[] lNF=getNamenFunktion();
		if (lNF.length > 0) {
			name1=lNF[0].getName();
			funktion1=lNF[0].getFunktion();
		}
		String lFunktionName=null;
		// When the short name is "dzb" in any letter case, the name line appears only if the first
		// function is "Autor". For example, "Bearbeiter" or a null function gives an empty line.
		// For any other short name, the line is always written, even as "null: null" when there
		// are no names.
		if ("dzb".equalsIgnoreCase(pKurzName)) {   // DZB keine Bearbeiter
			if (funktion1 != null && funktion1.equalsIgnoreCase("Autor"))
				lFunktionName=funktion1+": "+name1+"\n";          // Autor
			else
				lFunktionName="";
		} else
			lFunktionName=funktion1+": "+name1+"\n";   // Autor
		// The name line already ends with its own newline, so "Titel" starts without a leading
		// break, unlike the other fields.
		lsb.append(lFunktionName);
		lsb.append("Titel: "+titel);
		lsb.append("\nWerk-Nr: "+katalogNr);
		lsb.append("\nKategorie: "+systematikName);
		lsb.append("\nInhalt: "+annotation);
		String lOrtVerlagJahr=getOrtVerlagJahr("s.l.","Kein Verlag?","s.a.");     // s.loc.  no.publ.  s.ann.
		lsb.append("\nVerlag: "+lOrtVerlagJahr);
		lsb.append("\n"); //  Leerzeile
		// The blank line above and this line's leading space set the speaker apart from the
		// publisher block.
		lsb.append(" \nSprecher: "+sprecher);
		lsb.append("\nHörbuchproduktion: "+produktionsort);
		// Both values come from the inherited work class; the text shows, for example, a line like
		// "Spielzeit: <hours and minutes> = <size> MB".
		lsb.append("\nSpielzeit: "+getSpielzeitStdMin()+" = "+getAnzMB()+" MB");  
		lsb.append("\nLeihdatum: "+getAusleihDatum()+" Rückgabe: "+getEndDatum());

		// Familiendaten
		if (famNr != 0) {
			// Same family lookup as in the Braille class, but the result is cast to the Daisy
			// family types. Each call replaces Bst.famSC.
			Bst.famSC=new SuchContext(Bst.cTx.getAktTypWerkNr(),SuchContext.suchtypSchnellAlles);
			int lFamNr=(int) famNr;
			Bst.famSC.setFamNr(lFamNr);
			Bst.famSC.result=Bst.restClient.sucheFamilienWerke(Bst.famSC,1);

			if (Bst.famSC.result != null) {
				ArrayList lTL=((RenvotorResultDaisyFamilieXML) Bst.famSC.result).getTrefferliste();
				String lFamTitel=((RenvotorResultDaisyFamilieXML) Bst.famSC.result).getFamTitel();
				StringBuffer lSbFam=new StringBuffer();
				for (int i=0;i<lTL.size();i++) {
					RenvotorWerkDaisyXML lT=(RenvotorWerkDaisyXML) lTL.get(i);
					lSbFam.append("\n"+lT.getFamFolgeNr()+": "+lT.getTitel()+" ("+lT.getKatalogNr()+")");
				}
				lsb.append("\n\nDieses Werk ist Teil "+getFamFolgeNr()+" der Familie \""+lFamTitel+"\" mit Nummer "+lFamNr+lSbFam.toString());
				// The early return keeps the failure message for the case of a null search result.
				return lsb;
			} 
			lsb.append("\n\nDie Familienfolgen konnten nicht ermittelt werden!");
		}				
		return lsb;

	}

	/*
	 * Felder fuer eine Kurz-Ausgabe bilden
	 */
	@Override
	public String[] getItem() throws Exception {
		// Column order here differs from the Braille list.
		String lName1=getName1();  // 1.Autor-Name
		String lFamFolge=null;
		
		// A sequence number of 0 adds no suffix; otherwise the number is appended in parentheses
		// to the catalog number.
		if (famFolgeNr == 0)
			lFamFolge="";
		else
			lFamFolge="("+famFolgeNr+")";
		
		// spielzeit is written as its raw value through string concatenation, not in the
		// hours-and-minutes form used in the detail text.
		String[] lItem={lName1,
				titel,
				systematikName,
				katalogNr+lFamFolge,
				sprecher,
				""+spielzeit,
				ausleihDatum,
				endDatum
		};
		return lItem;
	}
}
