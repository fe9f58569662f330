/*
 * Maps one row of tbl_nutzer to an object and writes it back to the database. An object comes
 * either from leseNutzer, which selects the columns of nutzerSpalten for one id and passes the
 * positioned ResultSet to the row constructor, or from the id constructor, after which it is
 * filled through setters. Each setter stores the value, raises its own ...Upd flag and sets the
 * inherited geaendert flag. insertDB writes every field, while updateDB locks the row and
 * overwrites only the columns whose flag is set. The column order in nutzerSpalten is shared by
 * leseDaten, the insert bindings and the update indexes, so all of them must change together.
 */
package renvotor.katalog;

import renvotor.Bst;
import renvotor.tools.RenvotorException;
import renvotor.tools.db.RenvotorDB;
import renvotor.tools.db.RenvotorDBTable;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

public class Nutzer extends RenvotorDBTable {
	
  private int		nutzID;     // primary key
  private int		nutzNr;
  /**
   * Each ...Upd flag belongs to the field declared just above it; its setter raises it, and
   * updateDB writes that column only while the flag is true.
   */
  private boolean nutzNrUpd;
  private int   loginTypNr;
  private boolean loginTypNrUpd;
  private int		anmelden;
  private boolean anmeldenUpd;
  private int   punktschriftMitarbeiterNr;       //0/1
  private boolean punktschriftMitarbeiterNrUpd;
  private int   standortGeladenNr;  // 0/1 wurde Standort geladen?
  private boolean standortGeladenNrUpd;
  private String anrede;
  private boolean anredeUpd;
  private String vorname;
  private boolean vornameUpd;
  private String nachname;
  private boolean nachnameUpd;
  private Date geburtsdatum;
  private boolean geburtsdatumUpd;
  private String	adrZeile1;
	private boolean adrZeile1Upd;
	private String	adrZeile2;
	private boolean adrZeile2Upd;
	private String	adrZeile3;
	private boolean adrZeile3Upd;
	private String	adrZeile4;
	private boolean adrZeile4Upd;
  private String  eMail;
  private boolean eMailUpd;
  private String passwort;
  private boolean passwortUpd;
  /**
   * Held as a Timestamp so the time of day reaches the database column; the getter hands out a
   * java.sql.Date built from it instead.
   */
  private Timestamp lastOnlineUpdateDatum;
  private boolean  lastOnlineUpdateDatumUpd;
  
  private String  restUrl;
  private boolean restUrlUpd;
  
  private String  downloadUrl; 
  private boolean downloadUrlUpd;

  private static String tabName = "tbl_nutzer";
  /**
   * The leading space lets the prefix be appended straight after keywords: " where" + tabPfx + "."
   * + "t_nutz_id" gives " where n.t_nutz_id".
   */
  private static final String tabPfx = " n"; // fuer DB-Select
  
  /**
   * Position 1 is the id; leseDaten, insertDB and updateDB all address columns by their position
   * in this list, so a new column must take the same position in each of them.
   */
  private static String [] nutzerSpalten = new String[] {
      "t_nutz_id",
      "t_nutz_nr",
      "t_nutz_logintyp_nr",
      "t_nutz_anmelden",
      "t_nutz_punktschrift_mitarbeiter",
      "t_nutz_standort_geladen",
      "t_nutz_anrede",
      "t_nutz_vorname",
      "t_nutz_nachname",
      "t_nutz_geburtsdatum",
      "t_nutz_adr_1",
      "t_nutz_adr_2",
      "t_nutz_adr_3",
      "t_nutz_adr_4",
      "t_nutz_email",
      "t_nutz_passwort",
      "t_nutz_last_online_datum",
      "t_rest_url",
      "t_download_url"
  };
  /**
   * Instanzieren eines (neuen) Nutzers.
   * Es wird nur die ID gesetzt.
   * Name, Vorname, ... werden erst durch set-methoden gesetzt.
   * Der Nutzer ist erst bei einem nachfolgenden update in die Datenbank eingetragen.
   * 
   * @param pNutzID
   */
  public Nutzer(int pNutzID){
    super();
    nutzID = pNutzID;
    // No ...Upd flag is raised here, so only insertDB, which binds every field, writes this object
    // fully; fields never set are written as 0 for ints and null for the rest.
    geaendert = true;
    // es wird kein Insert gemacht!
  }
  /**
   * Konstruktor: generieren eines Nutzereintrags aus Datenbank
   * @param rs  Pointer, der auf einem neuen Eintrag steht
   */
  public  Nutzer  (
          ResultSet rs) 
  throws Exception{
    
    super();
    // rs must already stand on a row whose columns follow nutzerSpalten order; the cursor is read
    // but not moved.
    leseDaten(rs);
    
  }

  private int leseDaten(
      ResultSet rs)
  throws Exception{
    
    // Columns are read by position from 1; after the 19 columns index is 20, which is what the
    // method returns.
    int index = 1;
    nutzID    = rs.getInt(index++);
    nutzNr    = rs.getInt(index++);
    loginTypNr  = rs.getInt(index++);
    anmelden    = rs.getInt(index++);
    punktschriftMitarbeiterNr = rs.getInt(index++);
    standortGeladenNr  = rs.getInt(index++);
    anrede    = rs.getString(index++);
    vorname   = rs.getString(index++);
    nachname  = rs.getString(index++);
    geburtsdatum  = rs.getDate(index++);
    adrZeile1 = rs.getString(index++);
    adrZeile2 = rs.getString(index++);
    adrZeile3 = rs.getString(index++);
    adrZeile4 = rs.getString(index++);
    eMail     = rs.getString(index++);
    passwort  = rs.getString(index++);
    lastOnlineUpdateDatum = rs.getTimestamp(index++);
    restUrl   = rs.getString(index++);
    downloadUrl = rs.getString(index++);
  
    // Marks the object as loaded from a database row through the inherited gelesen flag.
    gelesen  = true;
    
    return index;
  }
  /**
   * Lesen eines Nutzers.
   * @param pNutzID
   * @return
   * @throws Exception
   */
  public static Nutzer leseNutzer(
      int pNutzID)
  throws Exception{
    // Exactly one row is expected. A missing id throws RenvotorException instead of returning null,
    // so callers never see a null Nutzer from here.
    Nutzer lNutzer = null;    

    // zum Lesen:
    String lSql01 = "select " 
      + getSpaltennamen(nutzerSpalten, tabPfx + ".")
      + " from " + tabName 
      + " " + tabPfx
      + " where "
      + tabPfx + "." + "t_nutz_id" + " = ?";

    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01,
        ResultSet.TYPE_SCROLL_SENSITIVE,            
        ResultSet.CONCUR_UPDATABLE);  

    pSt01.setInt(1,pNutzID);
    ResultSet rs = pSt01.executeQuery();

    // normal sind es 1 oder 0 Saetze

    if (rs.next()){
      // The Nutzer has copied every value out of rs, so the ResultSet and statement can be closed
      // before returning.
      lNutzer = new Nutzer(rs);
      rs.close();
      pSt01.close();
      return lNutzer;  // nur 1 Nutzer wird gefunden
    }
    rs.close();
    pSt01.close();
    throw new RenvotorException("Kein Nutzer: " + pNutzID);	  
  }    
  public static String getTabName(){
    return tabName;
  }
  protected void insertDB()
  throws Exception{
    // Builds "insert into tbl_nutzer (columns) values (placeholders)" from the same column list,
    // without the table prefix; the bindings below must follow nutzerSpalten position for
    // position.
    String lSql01 = "insert  into " 
      + tabName 
      + " ("
      + getSpaltennamen(nutzerSpalten, "")
      + ") values ("
      + getInsertParams(nutzerSpalten)
      + ")"
      ;

    Bst.log(3, "SQL: " + lSql01);

    PreparedStatement pst = RenvotorDB.prepareStatement(lSql01);
    
    int index = 1;
    // Every field is bound whatever its ...Upd flag says, so an insert always writes the complete
    // row, including the id.
    pst.setInt  (index++, nutzID);
    pst.setInt  (index++, nutzNr);
    pst.setInt  (index++, loginTypNr);
    pst.setInt  (index++, anmelden);
    pst.setInt  (index++, punktschriftMitarbeiterNr);
    pst.setInt  (index++, standortGeladenNr);
		pst.setString(index++, anrede);
		pst.setString(index++, vorname);
		pst.setString(index++, nachname);
		pst.setDate   (index++, geburtsdatum);
		pst.setString(index++, adrZeile1);
		pst.setString(index++, adrZeile2);
		pst.setString(index++, adrZeile3);
		pst.setString(index++, adrZeile4);
		pst.setString(index++, eMail);
		pst.setString(index++, passwort);
		pst.setTimestamp(index++, lastOnlineUpdateDatum);
		pst.setString(index++, restUrl);
		pst.setString(index++, downloadUrl);

    pst.executeUpdate();
    pst.close();
  }
  protected void updateDB()
  throws Exception{
    // Locks the row with "for update" and changes it through the updatable ResultSet rather than
    // an UPDATE statement; columns are unqualified because no alias is used here.
    String lSql01 = "select " 
      + getSpaltennamen(nutzerSpalten, "")
      + " from " + getTabName()
      + " where "
      + "t_nutz_id" + " = ?"
      + " for update ";

    PreparedStatement pSt = RenvotorDB.prepareStatement(lSql01,
        ResultSet.TYPE_SCROLL_SENSITIVE,            
        ResultSet.CONCUR_UPDATABLE);              

    pSt.setInt(1, nutzID);
    ResultSet rs = pSt.executeQuery();
    if (rs.next()){
      // Starts at 2 because position 1 is t_nutz_id; index moves on after every field whether or
      // not it was written, so each field keeps its fixed position. Example: eMail, the 15th
      // column, is reached after 13 increments from 2.
      int index = 2;
      // NutzID nicht aendern!
      if (nutzNrUpd) 
        rs.updateInt(index,nutzNr); 
      index++;
      if (loginTypNrUpd)
        rs.updateInt(index, loginTypNr);
      index++;
      if (anmeldenUpd)
        rs.updateInt(index, anmelden);
      index++;
      if (punktschriftMitarbeiterNrUpd)
        rs.updateInt(index, punktschriftMitarbeiterNr);
      index++;
      if (standortGeladenNrUpd)
        rs.updateInt(index, standortGeladenNr  );
      index++;
      if (anredeUpd) 
        rs.updateString(index, anrede);
      index++;
      if (vornameUpd) 
        rs.updateString(index, vorname);
      index++;
      if (nachnameUpd) 
        rs.updateString(index, nachname);
      index++;
      if (geburtsdatumUpd) 
        rs.updateDate(index, geburtsdatum);
      index++;
      if (adrZeile1Upd) 
        rs.updateString(index, adrZeile1);
      index++;
      if (adrZeile2Upd) 
        rs.updateString(index, adrZeile2);
      index++;
      if (adrZeile3Upd) 
        rs.updateString(index, adrZeile3);
      index++;
      if (adrZeile4Upd) 
        rs.updateString(index, adrZeile4);
      index++;
      if (eMailUpd) 
        rs.updateString(index, eMail);
      index++;
      if (passwortUpd) 
        rs.updateString(index, passwort);
      index++;
      if (lastOnlineUpdateDatumUpd) 
        rs.updateTimestamp(index, lastOnlineUpdateDatum);
      index++;
      if (restUrlUpd) 
        rs.updateString(index, restUrl);
      index++;
      if (downloadUrlUpd) 
        rs.updateString(index, downloadUrl);
      index++;

      // Sends the column values changed above back to the locked database row.
      rs.updateRow();
      rs.close();
      pSt.close();

      return;
    }
    rs.close();
    pSt.close();
    // A missing row ends in an exception; this method does not fall back to an insert.
    throw new RenvotorException("kein Update?");
  }
  protected void deleteDB()
  throws Exception{
    super.deleteDB();
  }
	/**
	 * @return the nutzID
	 */
	public int getNutzID() {
		return nutzID;
	}

	/**
	 * @return the nutzNr
	 */
	public int getNutzNr() {
		return nutzNr;
	}

	/**
	 * @param nutzNr the nutzNr to set
	 */
	public void setNutzNr(int nutzNr) {
		this.nutzNr = nutzNr;

    // Every setter repeats this pattern: store the value, raise its own Upd flag and set
    // geaendert, so the column is written on the next updateDB; setting an unchanged value marks
    // it as well.
    nutzNrUpd=true;
    geaendert = true;

	}

	/**
	 * @return the loginTypNr
	 */
	public int getLoginTypNr() {
		return loginTypNr;
	}

	/**
	 * @param loginTypNr the loginTypNr to set
	 */
	public void setLoginTypNr(int loginTypNr) {
		this.loginTypNr = loginTypNr;

    loginTypNrUpd=true;
    geaendert = true;

	}

	/**
	 * @return the anmelden
	 */
	public int getAnmelden() {
		return anmelden;
	}

	/**
	 * @param anmelden the anmelden to set
	 */
	public void setAnmelden(int anmelden) {
		this.anmelden = anmelden;

    anmeldenUpd=true;
    geaendert = true;

	}

	/**
	 * @return the punktschriftMitarbeiterNr
	 */
	public int getPunktschriftMitarbeiterNr() {
	  return punktschriftMitarbeiterNr;
	}
  /**
   * @return true, falls Nutzer Punktschrift-Mitarbeiter ist
   */
  public boolean istPunktschriftMitarbeiter() {
    // Only the value 1 counts as true, both here and in istStandortGeladen; 0, 2 or -1 all read as
    // false.
    if(punktschriftMitarbeiterNr == 1)
      return true;
    else
      return false;
  }
  /**
   * @param punktschriftMitarbeiterNr the punktschriftMitarbeiterNr to set
   */
  public void setPunktschriftMitarbeiterNr(int punktschriftMitarbeiterNr) {
    this.punktschriftMitarbeiterNr = punktschriftMitarbeiterNr;

    punktschriftMitarbeiterNrUpd=true;
    geaendert = true;

  }
  /**
   * @return 1, falls Standort schon geladen wurde, sonst 0
   */
  public int getStandortGeladenNr() {
    return standortGeladenNr;
  }
  /**
   * @return true, falls Standort schon geladen wurde
   */
  public boolean istStandortGeladen() {
    if(standortGeladenNr == 1)
      return true;
    else
      return false;
  }
  /**
   * @param pStandortGeladenNr the standortGeladenNr to set
   */
  public void setStandortGeladenNr(int pStandortGeladenNr) {
    this.standortGeladenNr = pStandortGeladenNr;

    standortGeladenNrUpd=true;
    geaendert = true;

  }
	/**
	 * @return the anrede
	 */
	public String getAnrede() {
		// Null is returned as the empty string for anrede, the names, the address lines and eMail;
		// passwort, restUrl, downloadUrl and geburtsdatum are returned as stored, null included.
		if(anrede == null)
		  return "";
		return anrede;
	}

	/**
	 * @param pAnrede the anrede to set
	 */
	public void setAnrede(String pAnrede) {
		this.anrede = pAnrede;

    anredeUpd=true;
    geaendert = true;
	}

	/**
	 * @return the vorname
	 */
	public String getVorname() {
		if(vorname == null)
		  return "";
		return vorname;
	}

	/**
	 * @param pVorname the vorname to set
	 */
	public void setVorname(String pVorname) {
		this.vorname = pVorname;

    vornameUpd=true;
    geaendert = true;
	}

	/**
	 * @return the nachname
	 */
	public String getNachname() {
		if(nachname == null)
		  return "";
		return nachname;
	}

	/**
	 * @param pNachname the nachname to set
	 */
	public void setNachname(String pNachname) {
		this.nachname = pNachname;

    nachnameUpd=true;
    geaendert = true;
	}

	/**
   * @return the geburtsdatum
   */
  public Date getGeburtsdatum() {
    return geburtsdatum;
  }
  /**
   * @param pGeburtsdatum the geburtsdatum to set
   */
  public void setGeburtsdatum(Date pGeburtsdatum) {
    this.geburtsdatum = pGeburtsdatum;

    geburtsdatumUpd=true;
    geaendert = true;
  }
  
  public String getAdrZeile1() {
    if(adrZeile1 == null)
      return "";
    return adrZeile1;
  }
  
  public void setAdrZeile1(String pAdrZeile1) {
    this.adrZeile1 = pAdrZeile1;

    adrZeile1Upd=true;
    geaendert = true;

  }
  
  public String getAdrZeile2() {
    if(adrZeile2 == null)
      return "";
    return adrZeile2;
  }
  
  public void setAdrZeile2(String pAdrZeile2) {
    this.adrZeile2 = pAdrZeile2;

    adrZeile2Upd=true;
    geaendert = true;

  }
  
  public String getAdrZeile3() {
    if(adrZeile3 == null)
      return "";
    return adrZeile3;
  }
  
  public void setAdrZeile3(String pAdrZeile3) {
    this.adrZeile3 = pAdrZeile3;

    adrZeile3Upd=true;
    geaendert = true;

  }
  
  public String getAdrZeile4() {
    if(adrZeile4 == null)
      return "";
    return adrZeile4;
  }
  
  public void setAdrZeile4(String pAdrZeile4) {
    this.adrZeile4 = pAdrZeile4;

    adrZeile4Upd=true;
    geaendert = true;

  }
  
  public String getEMail() {
    if(eMail == null)
      return "";
    return eMail;
  }
  
  public void setEMail (String pEMail){
    this.eMail = pEMail;

    eMailUpd=true;
    geaendert = true;

  }
  /**
   * @return the passwort
   */
  public String getPasswort() {
    return passwort;
  }
  /**
   * @param pPasswort the passwort to set
   */
  public void setPasswort(String pPasswort) {
    this.passwort = pPasswort;

    passwortUpd=true;
    geaendert = true;

  }
  /**
   * @return the lastOnlineUpdateDatum, null falls nicht gesetzt
   */
  public Date getLastOnlineUpdateDatum() {
    if(lastOnlineUpdateDatum == null)
      return null;
    // The new java.sql.Date carries the timestamp's milliseconds, so the time of day stays inside
    // the value, and callers get a separate object that does not share state with the stored
    // Timestamp.
    return new Date(lastOnlineUpdateDatum.getTime());
  }
  
  /**
   * setzt lastOnlineUpdateDatum auf das aktuelle Datum
   */
  public void setLastOnlineUpdateDatum() 
  throws Exception{
    Date lJetzt = Bst.getDatumZeit();
    // Delegates to the overload, so the conversion to Timestamp and the update flag are handled in
    // one place.
    this.setLastOnlineUpdateDatum(lJetzt);
  }
  /**
   * @param d the lastOnlineUpdateDatum to set, darf null sein
   */
  public void setLastOnlineUpdateDatum(Date d) 
  throws Exception{
    // A null argument clears the field and still raises the flag, so the next updateDB writes NULL
    // into the column.
    if(d == null)
      this.lastOnlineUpdateDatum = null;
    else
      this.lastOnlineUpdateDatum = new Timestamp(d.getTime());
    lastOnlineUpdateDatumUpd = true;
    geaendert = true;
  }
  /**
   * @return the restUrl
   */
  public String getRestUrl() {
    return restUrl;
  }
  /**
   * @param pRestUrl the restUrl to set
   */
  public void setRestUrl(String pRestUrl) {
    restUrl = pRestUrl;
    restUrlUpd = true;
    geaendert = true;
  }
  /**
   * @return the downloadUrl
   */
  public String getDownloadUrl() {
    return downloadUrl;
  }
  /**
   * @param pDownloadUrl the downloadUrl to set
   */
  public void setDownloadUrl(String pDownloadUrl) {
    downloadUrl = pDownloadUrl;
    downloadUrlUpd = true;
    geaendert = true;
  }
  

}
