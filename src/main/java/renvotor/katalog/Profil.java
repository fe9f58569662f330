/*
 * Holds rows of tbl_profil, each carrying a werk type number, a profile number, a name and
 * counters, and lists, creates and deletes them. leseAlleProfile and leseProfile select the
 * columns of profilSpalten and build one Profil per row through the ResultSet constructor;
 * insertDB writes a new row with all eight columns in the same order. Existing rows are not
 * changed in place: updateDB throws, and the setters change only the in-memory values without
 * marking the object changed. getItem turns one profile into string cells for a table, resolving
 * the type number through Bst.typWerkStr.
 */
package renvotor.katalog;

import renvotor.Bst;
import renvotor.tools.RenvotorException;
import renvotor.tools.db.RenvotorDB;
import renvotor.tools.db.RenvotorDBTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Profil der Bibliotheken.
 */
public class Profil extends RenvotorDBTable{
	  
  private int   typWerkNr;           // Index in Bst.typWerkStr
  private int   profLiNr;            // Profil-Nr
  private String profLiName;         // Bezeichnung des Profils
  private int   bedarf;
  private int   bedarfOffen;         // noch nicht erfuellter Bedarf
  private String versandart;         // Art des Versands
  private int   anzAusleihen;        // Anzahl an Ausleihen
  private int   anzBestellungen;     // Anzahl an Bestellungen
  
  private static String tabName  = "tbl_profil";
  private static final String tabPfx = " p"; // fuer DB-Select
  
  /**
   * The order must match leseDaten and the bindings in insertDB; t_typ_werk_nr is position 1.
   */
  private static String [] profilSpalten = new String[] {
      "t_typ_werk_nr",             // int
      "t_profli_nr",               // int
      "t_profli_name",             // String
      "t_profli_bedarf",           // int
      "t_profli_bedarf_offen",     // int
      "t_profli_versandart",       // String
      "t_anz_ausleihen",           // int
      "t_anz_bestellungen",        // int  
  };
  /**
   * Konstruktor: Profil manuell erzeugen
   * @param pTypWerkNr Werktyp-Nr.
   * @param pProfLiNr  Profil-Nr.
   * @param pProfLiName Profil-Text (Name)
   */
  public  Profil  (
      int    pTypWerkNr, 
      int    pProfLiNr,
      String pProfLiName){
    super();
    
    typWerkNr  = pTypWerkNr;
    profLiNr   = pProfLiNr;
    profLiName = pProfLiName;

    // Only type, number and name are set; the four counters stay 0 and versandart stays null, and
    // insertDB writes them that way.
    geaendert = true;
  }
  /**
   * Konstruktor: generieren eines Eintrags aus Datenbank
   * @param rs  Pointer, der auf einem neuen Eintrag steht
   */
  public  Profil  (
          ResultSet rs) 
  throws Exception{
    
    super();
    leseDaten(rs);
    
  }
  private int leseDaten(
      ResultSet rs)
  throws Exception{
    // s. Reihenfolge von profilSpalten
    // einfach eine Zeile lesen
    int index = 1;
    typWerkNr = rs.getInt(index++);
    profLiNr  = rs.getInt(index++);
    profLiName = rs.getString(index++);
    bedarf    = rs.getInt(index++);
    bedarfOffen = rs.getInt(index++);
    versandart = rs.getString(index++);
    anzAusleihen = rs.getInt(index++);
    anzBestellungen = rs.getInt(index++);
 
    gelesen  = true;
    
    // Returns 9, the position after the eight columns read.
    return index;
  }
  /**
   * Liste aller Profile lesen.
   * @return  Liste mit Profilen
   * @throws Exception
   */
  public static ArrayList leseAlleProfile()
  throws Exception{

    // The list is raw-typed; each element added below is a Profil.
    ArrayList lProfilListe = new ArrayList();
    Profil lProfil = null;

    String lSql01 = "select " 
      + getSpaltennamen(profilSpalten, tabPfx + ".")
      + " from " + tabName 
      + " " + tabPfx
      + " order by t_typ_werk_nr, t_profli_nr";


    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01,
        ResultSet.TYPE_SCROLL_SENSITIVE,          
        ResultSet.CONCUR_UPDATABLE);          
                                                                       
    ResultSet rs = pSt01.executeQuery();
                              
    // An empty table gives an empty list, not null.
    while ( rs.next()){
      lProfil  = new Profil(rs);
      lProfilListe.add(lProfil);
    }
    rs.close();
    pSt01.close();
    
    return lProfilListe;
  }
  /**
   * Profile fuer angegebenen Werk-Typ lesen 
   * @param pTypWerkNr benoetigt.
   * @return  Liste mit Profilen
   * @throws Exception
   */
  public static ArrayList leseProfile(
      int pTypWerkNr)
  throws Exception{

    ArrayList lProfilListe = new ArrayList();
    Profil lProfil = null;

    String lSql01 = "select " 
      + getSpaltennamen(profilSpalten, tabPfx + ".")
      + " from " + tabName 
      + " " + tabPfx
      + " where t_typ_werk_nr = ?"
      + " order by t_profli_nr";


    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01, 
        ResultSet.TYPE_SCROLL_SENSITIVE,
        ResultSet.CONCUR_UPDATABLE);

    pSt01.setInt(1, pTypWerkNr);
    ResultSet rs = pSt01.executeQuery();
                              
    while ( rs.next()){
      lProfil  = new Profil(rs);
      lProfilListe.add(lProfil);
    }
    rs.close();
    pSt01.close();
    
    return lProfilListe;
  }
  public static String getTabName(){
    return tabName;
  }
  protected void insertDB()
  throws Exception{
    String lSql01 = "insert  into " 
      + tabName 
      + " ("
      + getSpaltennamen(profilSpalten, "")
      + ") values ("
      + getInsertParams(profilSpalten) 
      + ")"
      ;

    Bst.log(5, "SQL: " + lSql01);

    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01);
    
    int index = 1;

    pSt01.setInt   (index++, typWerkNr);
    pSt01.setInt   (index++, profLiNr);
    pSt01.setString(index++, profLiName);
    pSt01.setInt   (index++, bedarf);
    pSt01.setInt   (index++, bedarfOffen);
    pSt01.setString(index++, versandart);
    pSt01.setInt   (index++, anzAusleihen);
    pSt01.setInt   (index++, anzBestellungen);
   
    pSt01.executeUpdate();
    pSt01.close();
  }
  protected void updateDB()
  throws Exception{
    // Existing profile rows cannot be changed through this class; this method always throws.
    throw new RenvotorException("Update?");  
  }
  protected void deleteDB()
  throws Exception{
    super.deleteDB();
  }
  /**
   * alle Profile loeschen
   * 
   * Das Loeschen erfolgt 'Hard'
   * 
   * @throws Exception
   */
  public static void deleteAll()
  throws Exception{

    // No where clause, so every row of the table is removed.
    String lDelete = "delete from "
      + Profil.getTabName();

    Bst.log(5, "sql: " + lDelete);
      
    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lDelete);

    pSt01.executeUpdate();
    pSt01.close();
  }
  /**
   * alle Profile zu Werktyp-Nr loeschen
   * 
   * Das Loeschen erfolgt 'Hard'
   * 
   * @throws Exception
   */
  public static void deleteAll(
      int pTypWerkNr)
  throws Exception{

    String lDelete = "delete from "
      + Profil.getTabName()
      + " where t_typ_werk_nr = " + pTypWerkNr;

    Bst.log(5, "sql: " + lDelete);
      
    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lDelete);

    pSt01.executeUpdate();
    pSt01.close();
  }
  public int getTypWerkNr() {
    return typWerkNr;
  }
  public int getProfLiNr() {
    return profLiNr;
  }
  public String getProfLiName() {
    return profLiName;
  }
  public int getBedarf() {
    return bedarf;
  }
  public void setBedarf(int pBedarf) {
    // The setters of this class change only the field and, unlike Nutzer, set no changed flag.
    this.bedarf = pBedarf;
  }
  public int getBedarfOffen() {
    return bedarfOffen;
  }
  public void setBedarfOffen(int pBedarfOffen) {
    this.bedarfOffen = pBedarfOffen;
  }
  public String getVersandart() {
    return versandart;
  }
  public void setVersandart(String pVersandart) {
    this.versandart = pVersandart;
  }
  public int getAnzAusleihen() {
    return anzAusleihen;
  }
  public void setAnzAusleihen(int pAnzAusleihen) {
    this.anzAusleihen = pAnzAusleihen;
  }
  public int getAnzBestellungen() {
    return anzBestellungen;
  }
  public void setAnzBestellungen(int pAnzBestellungen) {
    this.anzBestellungen = pAnzBestellungen;
  }
  /**
   * erzeugen einer Objektliste fuer JTable-Uebergabe
   * @return
   */
  public String [] getItem() 
  throws Exception{
    // Cells are the type label, the name, then the four counters as decimal strings, so bedarf 5
    // becomes "5"; a typWerkNr outside the bounds of Bst.typWerkStr throws
    // ArrayIndexOutOfBoundsException.
    String [] lItem = new String[]{
        Bst.typWerkStr[typWerkNr],
        profLiName,
        "" + bedarf,
        "" + bedarfOffen,
        "" + anzAusleihen,
        "" + anzBestellungen,
    };
    return lItem;
  }
}
