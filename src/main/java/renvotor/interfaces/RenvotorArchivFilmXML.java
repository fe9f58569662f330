/*
 * Loan archive record for a film, bound by JAXB field access, with ausleihNr, bestDatum,
 * ausleihDatum and endDatum added to the inherited film fields. getDetailFilm lists the title
 * first and then every name with its function. When the film belongs to a family, it runs the
 * family search into the shared Bst.famSC. getItem returns seven short-list columns, with the
 * title ahead of the name.
 */
package renvotor.interfaces;

import renvotor.Bst;
import renvotor.tools.SuchContext;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Klasse zum JSON-Handling einer Film-Archiv-Daten
 */
@XmlRootElement(name = "archiv_film")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorArchivFilmXML extends RenvotorWerkFilmXML {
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
	public StringBuffer getDetailFilm() throws Exception {
		StringBuffer lsb=new StringBuffer();
		String name1=null;
		String funktion1=null;
		RenvotorNameFunktionXML[] lNF=getNamenFunktion();
		
		if (lNF.length > 0) {
			name1=lNF[0].getName();
			funktion1=lNF[0].getFunktion();
		}
		lsb.append("Titel: "+titel);
		// hier alle weiteren Namen/Funktionen anhaengen
		lsb.append("\n"+funktion1+": "+name1);
		for (int i=1;i<lNF.length;i++) 
			lsb.append("\n"+lNF[i].getFunktion()+": "+lNF[i].getName());

		lsb.append("\nFSK: "+fskNr);
		lsb.append("\nWerk-Nr: "+katalogNr);
		lsb.append("\nKategorie: "+systematikName);
		lsb.append("\nInhalt: "+annotation);
		
		// The production year line is left out completely when getJahrErsch returns null.
		String lJahr=getJahrErsch();
		if (lJahr != null) 
			lsb.append("\nProduktionsjahr: "+lJahr);
		
		lsb.append("\n"); //  Leerzeile
		// Unlike the Daisy text, the film text shows no MB figure.
		lsb.append("\nSpielzeit: "+getSpielzeitStdMin());
		lsb.append("\nLeihdatum: "+getAusleihDatum()+" Rückgabe: "+getEndDatum());
		// Familiendaten
		if (famNr != 0) {
			// Same family lookup as in the other archive classes, here with the film family result
			// and RenvotorWerkFilmXML entries. Each call replaces the shared Bst.famSC.
			Bst.famSC=new SuchContext(Bst.cTx.getAktTypWerkNr(),SuchContext.suchtypSchnellAlles);
			int lFamNr=(int) famNr;
			Bst.famSC.setFamNr(lFamNr);
			Bst.famSC.result=Bst.restClient.sucheFamilienWerke(Bst.famSC,1);

			if (Bst.famSC.result != null) {
				ArrayList lTL=((RenvotorResultFilmFamilieXML) Bst.famSC.result).getTrefferliste();
				String lFamTitel=((RenvotorResultFilmFamilieXML) Bst.famSC.result).getFamTitel();
				StringBuffer lSbFam=new StringBuffer();
				for (int i=0;i<lTL.size();i++) {
					RenvotorWerkFilmXML lT=(RenvotorWerkFilmXML) lTL.get(i);
					lSbFam.append("\n"+lT.getFamFolgeNr()+": "+lT.getTitel()+" ("+lT.getKatalogNr()+")");
				}
				lsb.append("\n\nDieses Werk ist Teil "+getFamFolgeNr()+" der Familie \""+lFamTitel+"\" mit Nummer "+lFamNr+lSbFam.toString());
				// Returning here keeps the failure message for the case of a null search result.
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
		// For films the title column comes before the name.
		String lName1=getName1();  // 1. Name
		String lFamFolge=null;
		
		if (famFolgeNr == 0)
			lFamFolge="";
		else
			lFamFolge="("+famFolgeNr+")";
		
		// Seven columns: title, category, name, number with family suffix, raw spielzeit, loan
		// date and return date.
		String[] lItem={titel,
				systematikName,
				lName1,
				katalogNr+lFamFolge,
				""+spielzeit,
				ausleihDatum,
				endDatum
		};
		return lItem;
	}
}
