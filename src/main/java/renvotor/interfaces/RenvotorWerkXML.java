/*
 * Holds the catalogue data that every work type shares: identifiers, names with their functions,
 * titles, series fields, classification and loan status. Apart from getName1, the methods only
 * store or return fields. Subclasses read the protected fields directly and call the ist* flag
 * getters and getName1 when they build display text and table rows.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binds every field of this class directly as XML element "werk"; the subclasses add the
 * fields of each work type (Daisy, Braille, film, large print).
 */
@XmlRootElement (name="werk")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorWerkXML
{
  // With FIELD access, JAXB takes the element names from these field names, not from the
  // accessors. Renaming a field therefore changes the XML, while the boolean getters named ist*
  // have no effect on it.
  protected int typWerkNr;
  protected long katalogNr;
  // The order matters: getName1 and the subclasses' detail output treat index 0 as the main name.
  protected RenvotorNameFunktionXML[] namenFunktion;
  protected String sortierTitel;
  protected String titel;
  protected String untertitel;
  protected long famNr;
  protected int famFolgeNr;
  protected String famTitel;
  protected String annotation;
  protected String isbnNr;
  protected int systematikNr;
  protected String systematikName;
  // This class does nothing to keep systematikNr and systematikName consistent with this array;
  // each is set on its own.
  protected RenvotorSystematikXML[] systematikArray;
  
  // These four flags are independent; more than one can be true at the same time, and
  // RenvotorWerkGDXML.getItem lists each true one.
  protected boolean ausleihbar;
  protected boolean ausgeliehen;
  protected boolean bestellt;
  protected boolean imArchiv;
  protected String ausleihbarSeit;

  public int getTypWerkNr ()
  {
    return typWerkNr;
  }

  public void setTypWerkNr (int typWerkNr)
  {
    this.typWerkNr = typWerkNr;
  }

  public long getKatalogNr ()
  {
    return katalogNr;
  }

  public void setKatalogNr (long katalogNr)
  {
    this.katalogNr = katalogNr;
  }

  // The stored array itself is returned, so changing its entries changes this object.
  public RenvotorNameFunktionXML[] getNamenFunktion ()
  {
    return this.namenFunktion;
  }

  public void setNamenFunktion (RenvotorNameFunktionXML[] pNamenFunktion)
  {
    this.namenFunktion = pNamenFunktion;
  }
  

  public String getSortierTitel ()
  {
    return sortierTitel;
  }

  public void setSortierTitel (String pSortierTitel)
  {
    this.sortierTitel = pSortierTitel;
  }

  public String getTitel ()
  {
    return titel;
  }

  public void setTitel (String titel)
  {
    this.titel = titel;
  }

  public String getUntertitel ()
  {
    return untertitel;
  }

  public void setUntertitel (String untertitel)
  {
    this.untertitel = untertitel;
  }

  public long getFamNr ()
  {
    return famNr;
  }

  public void setFamNr (long famNr)
  {
    this.famNr = famNr;
  }

  public int getFamFolgeNr ()
  {
    return famFolgeNr;
  }

  public void setFamFolgeNr (int famFolgeNr)
  {
    this.famFolgeNr = famFolgeNr;
  }

  public String getFamTitel ()
  {
    return famTitel;
  }

  public void setFamTitel (String famTitel)
  {
    this.famTitel = famTitel;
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

  public int getSystematikNr ()
  {
    return this.systematikNr;
  }

  public void setSystematikNr (int systematikNr)
  {
    this.systematikNr = systematikNr;
  }

  public String getSystematikName ()
  {
    return systematikName;
  }

  public void setSystematikName (String systematikName)
  {
    this.systematikName = systematikName;
  }

  public void setSystematikArray (RenvotorSystematikXML[] systematikArray)
  {
    this.systematikArray = systematikArray;
  }

  public RenvotorSystematikXML[] getSystematikArray ()
  {
    return this.systematikArray;
  }

  public boolean istAusleihbar ()
  {
    return ausleihbar;
  }

  public void setAusleihbar (boolean ausleihbar)
  {
    this.ausleihbar = ausleihbar;
  }
  
  public boolean istAusgeliehen ()
  {
    return ausgeliehen;
  }

  public void setAusgeliehen (boolean ausgeliehen)
  {
    this.ausgeliehen = ausgeliehen;
  }
  
  public boolean istBestellt ()
  {
    return bestellt;
  }

  public void setBestellt (boolean bestellt)
  {
    this.bestellt = bestellt;
  }

  public boolean istImArchiv ()
  {
    return imArchiv;
  }

  public void setImArchiv (boolean imArchiv)
  {
    this.imArchiv = imArchiv;
  }

  public void setAusleihbarSeit (String ausleihbarSeit)
  {
    this.ausleihbarSeit = ausleihbarSeit;
  }

  public String getAusleihbarSeit ()
  {
    return ausleihbarSeit;
  }
  
  // Returns "" both when namenFunktion is null and when it is empty. Otherwise it returns the
  // first entry's name as that entry supplies it.
  public String getName1 ()
      throws Exception
  {
    String lName  = "";
    if (namenFunktion != null)
    {
      if (namenFunktion.length > 0)
      {
        lName = namenFunktion[0].getName ();
      }
    }
    return lName;
  }
}
