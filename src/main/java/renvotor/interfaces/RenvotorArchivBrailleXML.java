/*
 * Loan archive record for a Braille work. With JAXB field access, the private fields ausleihNr,
 * bestDatum, ausleihDatum and endDatum map directly to elements next to the inherited work fields.
 * getDetailBraille builds a multi-line detail text. When the work belongs to a family, it asks
 * Bst.restClient for the family's works and leaves that search context in the shared static
 * Bst.famSC. getItem returns one row of the short list.
 */
package renvotor.interfaces;

import renvotor.Bst;
import renvotor.tools.SuchContext;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Klasse zum JSON-Handling einer Braille-Archiv-Daten
 */
@XmlRootElement(name = "archiv_braille")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorArchivBrailleXML extends RenvotorWerkBrailleXML {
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
	 * Detail-Daten bilden
	 */
	@Override
	public StringBuffer getDetailBraille() throws Exception {
		StringBuffer lsb=new StringBuffer();
		String name1=null;
		String funktion1=null;
		RenvotorNameFunktionXML[] lNF=getNamenFunktion();
		
		// With an empty name array, name1 and funktion1 stay null, and the first line reads "null:
		// null".
		if (lNF.length > 0) {
			name1=lNF[0].getName();
			funktion1=lNF[0].getFunktion();
		}
		lsb.append(funktion1+": "+name1);   // Autor
		lsb.append("\nTitel: "+titel);
		lsb.append("\nWerk-Nr: "+katalogNr);
		lsb.append("\nKategorie: "+systematikName);
		lsb.append("\nInhalt: "+annotation);
		
		// The three arguments are the placeholders that getOrtVerlagJahr uses when place,
		// publisher or year is missing.
		String lOrtVerlagJahr=getOrtVerlagJahr("s.l.","Kein Verlag?","s.a.");     // s.loc.  no.publ.  s.ann.
		lsb.append("\nVerlag: "+lOrtVerlagJahr);
		lsb.append("\n"); //  Leerzeile
		// Druckort
		lsb.append("\nDruckort: "+druckort);
		lsb.append("\nErscheinungsjahr: "+druckjahr);
		lsb.append("\nSchriftart: "+schriftart);
		
		lsb.append("\nAnz. Bände: "+anzBaende);
		lsb.append("\nLeihdatum: "+getAusleihDatum()+" Rückgabe: "+getEndDatum());
		// Familiendaten
		if (famNr != 0) {
			// Every detail build for a family work replaces the shared Bst.famSC. Other code that
			// reads it therefore sees the most recent family search.
			Bst.famSC=new SuchContext(Bst.cTx.getAktTypWerkNr(),SuchContext.suchtypSchnellAlles);
			// famNr is narrowed to int, both for setFamNr and for the number shown in the text.
			int lFamNr=(int) famNr;
			Bst.famSC.setFamNr(lFamNr);
			Bst.famSC.result=Bst.restClient.sucheFamilienWerke(Bst.famSC,1);

			if (Bst.famSC.result != null) {
				// The result is cast to the Braille family result, and each entry of the raw list
				// is cast to RenvotorWerkBrailleXML. A result of another type would throw
				// ClassCastException.
				ArrayList lTL=((RenvotorResultBrailleFamilieXML) Bst.famSC.result).getTrefferliste();
				String lFamTitel=((RenvotorResultBrailleFamilieXML) Bst.famSC.result).getFamTitel();
				StringBuffer lSbFam=new StringBuffer();
				for (int i=0;i<lTL.size();i++) {
					RenvotorWerkBrailleXML lT=(RenvotorWerkBrailleXML) lTL.get(i);
					// Each family member adds a line such as "\n3: Titel (4711)", built from
					// sequence number, title and catalog number.
					lSbFam.append("\n"+lT.getFamFolgeNr()+": "+lT.getTitel()+" ("+lT.getKatalogNr()+")");
				}
				lsb.append("\n\nDieses Werk ist Teil "+getFamFolgeNr()+" der Familie \""+lFamTitel+"\" mit Nummer "+lFamNr+lSbFam.toString());
				// The early return means the failure message below is appended only when the
				// search returned null.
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
		String lName1=getName1();  // 1. Autor (Name und Funktion)
		String lFamFolge=null;
		
		// A sequence number of 0 means no suffix. For example, katalogNr 4711 with famFolgeNr 2
		// gives the column "4711(2)".
		if (famFolgeNr == 0)
			lFamFolge="";
		else
			lFamFolge="("+famFolgeNr+")";
		// Nine columns: name, title, category, number, script type, print place, volume count,
		// loan date and return date. Callers that index this array depend on this order.
		String[] lItem={lName1,
				titel,
				systematikName,
				katalogNr+lFamFolge,
				schriftart,
				druckort,
				""+anzBaende,
				ausleihDatum,
				endDatum
		};
		return lItem;
	}
}
