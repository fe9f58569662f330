/*
 * Describes a work of the werk_gd kind, which JAXB binds field by field as XML element "werk_gd".
 * It adds publication, production and volume fields to the common data of RenvotorWerkXML. Two
 * outputs are built from the inherited and the added fields: getDetailGD gives a labelled
 * multi-line text, and getItem gives a seven-column table row. getDetailGD gets its publisher line
 * from getOrtVerlagJahr, and getItem gets its remark from the superclass status flags.
 */
package renvotor.interfaces;

import renvotor.Bst;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement (name="werk_gd")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorWerkGDXML
    extends RenvotorWerkXML
{
  // This field hides the superclass field of the same name. Because both accessors below are
  // overridden, getIsbnNr and setIsbnNr on this object reach only this field, and the inherited
  // isbnNr stays at its default.
  protected String isbnNr;
  protected String verlag;
  protected String ortErsch;
  protected String jahrErsch;

  protected int seitenzahl;
  protected String instKurz;
  protected String produktionsort;
  protected String dnb;

  // Ints default to 0 when the element is absent, so an unset volume count prints as "Bände: 0" in
  // getDetailGD.
  protected int gdSeitenzahl;
  protected String gdSchriftgroesse;
  protected int gdAnzBaende;
  protected String medienzeile;

  @Override
  public String getIsbnNr ()
  {
    return this.isbnNr;
  }

  @Override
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

  // Only null parts are replaced; an empty string is kept as it is. For example, ortErsch "Bonn"
  // with verlag and jahrErsch null, called with ("s.l.", "Kein Verlag?", "s.a."), gives "Bonn:
  // Kein Verlag?, s.a.".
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

  public String getInstKurz ()
  {
    return this.instKurz;
  }

  public void setInstKurz (String instKurz)
  {
    this.instKurz = instKurz;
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

  public void setGDSeitenzahl (int gdSeitenzahl)
  {
    this.gdSeitenzahl = gdSeitenzahl;
  }

  public int getGDSeitenzahl ()
  {
    return this.gdSeitenzahl;
  }

  public void setGDSchriftgroesse (String gdSchriftgroesse)
  {
    this.gdSchriftgroesse = gdSchriftgroesse;
  }

  public String getGDSchriftgroesse ()
  {
    return this.gdSchriftgroesse;
  }

  public void setGDAnzBaende (int gdAnzBaende)
  {
    this.gdAnzBaende = gdAnzBaende;
  }

  public int getGDAnzBaende ()
  {
    return this.gdAnzBaende;
  }

  public void setMedienzeile (String medienzeile)
  {
    this.medienzeile = medienzeile;
  }

  public String getMedienzeile ()
  {
    return this.medienzeile;
  }

  public StringBuffer getDetailGD (String pKurzName)
    throws Exception
  {
    StringBuffer lsb = new StringBuffer ();

    //
    // allg (und immer vorhandene) Infos
    //
    String name1 = null;
    String funktion1 = null;
    // The array's length is read directly, so namenFunktion must be set before this call. If the
    // array is empty, name1 and funktion1 stay null.
    RenvotorNameFunktionXML[] lNF = getNamenFunktion ();
    Bst.log (3, "Anz Namen: " + lNF.length);

    if (lNF.length > 0)
    {
      name1 = lNF[0].getName ();
      funktion1 = lNF[0].getFunktion ();
      Bst.log (3, funktion1 + " " + name1);
    }

    String lFunktionName = null;
    // For the short name "dzb" (in any case), the name line appears only when the first entry's
    // function equals "Autor", ignoring case; otherwise nothing is printed. Any other short name
    // always prints the first entry, which shows as "null: null" when the array is empty.
    if ("dzb".equalsIgnoreCase (pKurzName))
    {
      // im DZB nur "Autor" anzeigen, alles andere loeschen
      if ((funktion1 != null) && (funktion1.equalsIgnoreCase ("Autor")))
      {
        lFunktionName = funktion1 + ": " + name1 + "\n";
      }
      else
      {
        lFunktionName = "";
      }
    }
    else
    {
      lFunktionName = funktion1 + ": " + name1 + "\n";
    }

    lsb.append (lFunktionName);

    // titel, katalogNr, systematikName and annotation are inherited protected fields read
    // directly. A null String field is appended as the text "null".
    lsb.append ("Titel: " + titel);
    lsb.append ("\nWerk-Nr: " + katalogNr);
    lsb.append ("\nKategorie: " + systematikName);
    lsb.append ("\nInhalt: " + annotation);

    String lOrtVerlagJahr = getOrtVerlagJahr ("s.l.", "Kein Verlag?", "s.a.");
    lsb.append ("\nVerlag: " + lOrtVerlagJahr);
    // Together with the "\n" that starts the next line, this leaves a blank line between the
    // bibliographic block and the production block.
    lsb.append ("\n");

    lsb.append ("\nProduktion: " + produktionsort);
    lsb.append ("\nSchriftgröße: " + gdSchriftgroesse);
    lsb.append ("\nBände: " + gdAnzBaende);
    // medienzeile gets a line of its own with no label in front of it.
    lsb.append ("\n" + medienzeile);

    return lsb;
  }

  // Returns one table row: name, title, category, catalogue number, volumes, type size and remark.
  public String[] getItem ()
    throws Exception
  {
    // getName1 returns "" when there is no name entry, so the first column is never null from that
    // source.
    String lName1 = getName1 ();

    StringBuffer lBemerkung = new StringBuffer ();
    // The separator is set only after a word has been written, so the words come out
    // comma-separated with no leading comma. For example, with only bestellt and imArchiv true,
    // the remark is "Bestellt, Archiv"; with no flag set, it is "".
    String lTrenner = "";
    if (istAusgeliehen ())
    {
      lBemerkung.append ("Ausleihe");
      lTrenner = ", ";
    }
    if (istBestellt ())
    {
      lBemerkung.append (lTrenner + "Bestellt");
      lTrenner = ", ";
    }
    if (istImArchiv ())
    {
      lBemerkung.append (lTrenner + "Archiv");
    }

    // The column order must match the consumer's table headers. The numbers are turned into text
    // by concatenation, and a null titel, systematikName or gdSchriftgroesse stays null in the
    // array.
    String[] lItem = {lName1, titel, systematikName, katalogNr + "", gdAnzBaende + "", gdSchriftgroesse,
        lBemerkung.toString ()};
    return lItem;
  }
}
