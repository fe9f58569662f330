/*
 * Describes a work as the XML element "zimt". JAXB binds it field by field, and it stands on its
 * own rather than extending RenvotorWerkXML. The author is a single string, and the record carries
 * the identifiers zbID and zpID plus a list of locations. getDetailZimt builds labelled multi-line
 * text, and getItem builds a seven-column table row. Both derive a production number from zpID,
 * using how many trailing digits the typWerkNr check against Bst.typWerkNrDaisy selects.
 */
package renvotor.interfaces;

import renvotor.Bst;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement (name="zimt")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorZimtXML 
{
  // Compared with Bst.typWerkNrDaisy to choose one or two trailing digits of zpID as the
  // production number.
  protected int typWerkNr;
  protected int zbID;
  protected int zpID;
  // An int here, but a long in RenvotorWerkXML. A value of 0 means there is no catalogue number, and
  // both output methods then leave it out.
  protected int katalogNr;
  protected String autor;
  protected String titel;
  protected String annotation;
  protected String isbnNr;
  protected String verlag;
  protected String ortErsch;
  protected String jahrErsch;
  protected int seitenzahl;
  // getSpielzeitStdMin reads this value as a count of minutes.
  protected int spielzeit;
  protected String sprecher;
  protected String produktionsort;
  protected String dnb;
  protected String medien;
  protected String schrift;
  // Each entry is printed on its own line by getDetailZimt. A null array leaves out the whole
  // location section.
  protected String[] standort;

  public int getTypWerkNr ()
  {
    return typWerkNr;
  }

  public void setTypWerkNr (int typWerkNr)
  {
    this.typWerkNr = typWerkNr;
  }
  
  public int getZBID ()
  {
    return zbID;
  }

  public void setZBID (int zbID)
  {
    this.zbID = zbID;
  }

  public int getZPID ()
  {
    return zpID;
  }

  public void setZPID (int zpID)
  {
    this.zpID = zpID;
  }

  public int getKatalogNr ()
  {
    return katalogNr;
  }

  public void setKatalogNr (int katalogNr)
  {
    this.katalogNr = katalogNr;
  }

  public String getTitel ()
  {
    return this.titel;
  }

  public void setTitel (String titel)
  {
    this.titel = titel;
  }

  public String getAutor ()
  {
    return this.autor;
  }

  public void setAutor (String autor)
  {
    this.autor = autor;
  }

  public String getAnnotation ()
  {
    return this.annotation;
  }

  public void setAnnotation (String annotation)
  {
    this.annotation = annotation;
  }

  public String getIsbnNr ()
  {
    return this.isbnNr;
  }

  public void setIsbnNr (String isbnNr)
  {
    this.isbnNr = isbnNr;
  }

  public String getVerlag ()
  {
    return this.verlag;
  }

  public void setVerlag (String verlag)
  {
    this.verlag = verlag;
  }

  public String getOrtErsch ()
  {
    return this.ortErsch;
  }

  public void setOrtErsch (String ortErsch)
  {
    this.ortErsch = ortErsch;
  }

  public String getJahrErsch ()
  {
    return this.jahrErsch;
  }

  public void setJahrErsch (String jahrErsch)
  {
    this.jahrErsch = jahrErsch;
  }

  // Same fallback rule as RenvotorWerkGDXML: only null is replaced, and an empty string is kept.
  public String getOrtVerlagJahr (String pKeinOrt, String pKeinVerlag, String pKeinJahr)
      throws Exception
    {
      String lOrt = getOrtErsch ();
      if (lOrt == null)
      {
        lOrt = pKeinOrt;
      }
      String lVerlag = getVerlag ();
      if (lVerlag == null)
      {
        lVerlag = pKeinVerlag;
      }
      String lJahr = getJahrErsch ();
      if (lJahr == null)
      {
        lJahr = pKeinJahr;
      }
      return lOrt + ": " + lVerlag + ", " + lJahr;
    }

  public int getSeitenzahl ()
  {
    return this.seitenzahl;
  }

  public void setSeitenzahl (int seitenzahl)
  {
    this.seitenzahl = seitenzahl;
  }

  public int getSpielzeit ()
  {
    return this.spielzeit;
  }

  public void setSpielzeit (int spielzeit)
  {
    this.spielzeit = spielzeit;
  }

  // Integer division and remainder by 60: a value of 135 gives "2 Stunden, 15 Minuten". A negative
  // value gives negative parts, because Java's % keeps the sign of the dividend.
  public String getSpielzeitStdMin ()
      throws Exception
    {
      int lStunden = this.spielzeit / 60;
      int lMinuten = this.spielzeit%60;
      return lStunden + " " + "Stunden" + ", " + lMinuten + " " + "Minuten";
    }

  public String getSprecher ()
  {
    return this.sprecher;
  }

  public void setSprecher (String sprecher)
  {
    this.sprecher = sprecher;
  }

  public String getProduktionsort ()
  {
    return produktionsort;
  }

  public void setProduktionsort (String produktionsort)
  {
    this.produktionsort = produktionsort;
  }

  public String getDnb ()
  {
    return this.dnb;
  }

  public void setDnb (String dnb)
  {
    this.dnb = dnb;
  }

  public void setMedien (String medien)
  {
    this.medien = medien;
  }

  public String getMedien ()
  {
    return this.medien;
  }

  public void setSchrift (String schrift)
  {
    this.schrift = schrift;
  }

  public String getSchrift ()
  {
    return this.schrift;
  }

  public void setStandortArray (String[] standort)
  {
    this.standort = standort;
  }

  // The stored array itself is returned, not a copy.
  public String[] getStandortArray ()
  {
      return this.standort;
  }
  
  public StringBuffer getDetailZimt (String pKurzName) throws Exception
  {
    StringBuffer lsb = new StringBuffer ();
    int lProdNr = 0;
    // The Daisy type keeps the last digit of zpID, and every other type keeps the last two. For
    // example, zpID 1234 gives 4 for Daisy and 34 otherwise.
    if (typWerkNr == Bst.typWerkNrDaisy)
    {
      lProdNr = zpID%10;
    }
    else
    {
      lProdNr = zpID%100;
    }

    //
    // allg (und immer vorhandene) Infos
    //
    lsb.append ("Autor: " + getAutor ());
    lsb.append ("\nTitel: " + this.titel);

    lsb.append ("\n");
    // Layout example: katalogNr 42, zbID 7 and zpID 1234 (not Daisy) give "Katalog-Nr: 42 ZB-Nr: 7
    // Prod-Nr: 34". The trailing space separates the two parts.
    if (this.katalogNr != 0)
    {
      lsb.append ("Katalog-Nr: " + this.katalogNr + " ");
    }
    lsb.append("ZB-Nr: " + this.zbID + " Prod-Nr: " + lProdNr);

    lsb.append ("\nInhalt: " + this.annotation);
    String lOrtVerlagJahr = getOrtVerlagJahr ("s.l.", "Kein Verlag?",  "s.a.");
    lsb.append ("\nVerlag: " + lOrtVerlagJahr);
    
    lsb.append ("\n");

    //
    // Produktionstechnik
    //
    lsb.append ("\nProduktion: " + this.produktionsort);
    lsb.append ("\nMedien: " + getMedien ());
    // The font goes on the same line as the media, after a space, and is left out when null.
    if (schrift != null)
    {
      lsb.append (" " + this.schrift);      
    }
    
    // An empty array still prints the heading "0 Standorte:", with no lines after it.
    if (standort != null)
    {
      int lAnz = standort.length;
      lsb.append ("\n" + lAnz + " Standorte:");
      for (int i = 0; i < lAnz; i++)
      {
        lsb.append ("\n" + standort[i]);
      }
    }
    
    return lsb;
  }
  
  public String[] getItem ()
      throws Exception
    {
      String lName1 = getAutor ();
      
      int lProdNr = 0;
      if (typWerkNr == Bst.typWerkNrDaisy)
      {
        lProdNr = zpID%10;
      }
      else
      {
        lProdNr = zpID%100;
      }

      String lZKNr = "";
      // The production number is not zero-padded: zbID 7 with zpID 1205 for a non-Daisy type gives
      // "7-5".
      lZKNr = zbID + "-" + lProdNr;

      String lKatalogStr = "";
      // An empty string instead of "0", so a missing catalogue number shows as an empty cell.
      if (katalogNr != 0)
      {
        lKatalogStr = katalogNr + "";
      }
      
      // Seven columns, like RenvotorWerkGDXML.getItem but with other content: author, title, the
      // zbID-production pair, catalogue number, production place, media and font. Null fields stay
      // null in the array.
      String[] lItem =
        {
          lName1, this.titel, lZKNr, lKatalogStr,
          this.produktionsort, this.medien, this.schrift
        };
      
      return lItem;
    }

}
