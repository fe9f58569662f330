package renvotor.katalog;

import renvotor.Bst;
import renvotor.tools.RenvotorException;
import renvotor.tools.db.RenvotorDB;
import renvotor.tools.db.RenvotorDBTable;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Die Klasse <code>ProfilBestellung</code> beschreibt eine Bestellung in einer Profilliste.
 */

public class ProfilBestellung extends RenvotorDBTable {
  /**
   * Each field mirrors the column named beside it, and the fields follow the same order as
   * bestSpalten, so leseDaten and insertDB can address columns by position.
   */
  private int typWerkNr; // t_typ_werk_nr
  private int profLiNr; // t_profli_nr
  private int katalogNr; // t_katalog_nr
  private int bestNr; // t_best_nr
  private int zeitschriftNr; // t_zeitschrift_nr
  private int zeitschriftTypNr; // t_zeitschrift_typ_nr
  private int ausgabeJahr; // t_ausgabe_jahr
  private int ausgabeNr; // t_ausgabe_nr
  private Date bestDatum; // t_best_datum
  private String zusatz; // t_zusatz
  private String status; // t_status
  private int statusNr; // t_status_nr
  /**
   * Set only by setStatusNr; updateDB writes t_status_nr back only when this flag is true, so a
   * status number that was never set is left unchanged in the table.
   */
  private boolean statusNrUpd;
  private int prioNr; // t_prio_nr
  private int extra; // t_extra_nr
  private Date ausleihDatum; // t_ausleih_datum
  private Date mahnDatum; // t_mahn_datum
  private String name1; // t_name1
  private String titel; // t_titel
  private int famNr; // t_fam_nr
  private int famFolgeNr; // t_fam_folge_nr
  private int spielzeit; // t_spielzeit
  private int anzBand; // t_anz_band
  /**
   * Sort mode constants; sortPrio and sortNameTitel below implement the first two orderings.
   */
  public static final int sortPrio = 1;
  public static final int sortNameTitel = 2;
  public static final int sortTitel = 3;
  public static final int sortKatalogNr = 4;

  private static String tabName = "tbl_profil_bestellung";
  /**
   * The leading blank lets the prefix be appended straight after the table name, giving
   * "tbl_profil_bestellung pb"; with "." added it qualifies columns as " pb.t_typ_werk_nr".
   */
  public static final String tabPfx = " pb";

  /**
   * Column order matters: leseDaten reads by index 1..22 and insertDB writes by the same indexes,
   * and updateDB writes t_zusatz to t_anz_band (10..22) by them too.
   */
  private static String[] bestSpalten = { "t_typ_werk_nr", "t_profli_nr", "t_katalog_nr", "t_best_nr",
      "t_zeitschrift_nr", "t_zeitschrift_typ_nr", "t_ausgabe_jahr", "t_ausgabe_nr", "t_best_datum", "t_zusatz",
      "t_status", "t_status_nr", "t_prio_nr", "t_extra_nr", "t_ausleih_datum", "t_mahn_datum", "t_name1", "t_titel",
      "t_fam_nr", "t_fam_folge_nr", "t_spielzeit", "t_anz_band" };

  /**
   * Erzeugt eine Instanz von (leerer) <code>ProfilBestellung</code>.
   */
  public ProfilBestellung() {
  }

  /**
   * Erzeugt eine Instanz von <code>ProfilBestellung</code>.
   */
  public ProfilBestellung(int pTypWerkNr, int pProfLiNr, int pKatalogNr, int pBestNr, String pBestDatum)
      throws Exception {
    typWerkNr = pTypWerkNr;
    profLiNr = pProfLiNr;
    katalogNr = pKatalogNr;
    bestNr = pBestNr;
    // Parsed with Bst.df_ttmmjjjj; a string that does not match that format throws, and the object
    // is then not created.
    java.util.Date lDatum = Bst.df_ttmmjjjj.parse(pBestDatum);
    bestDatum = new Date(lDatum.getTime());
    // Marks the new object as changed, so the base class treats it as unsaved data.
    geaendert = true;
  }

  /**
   * Erzeugt eine Instanz von <code>ProfilBestellung</code> (1. Variante).
   */
  public ProfilBestellung(ResultSet rs) throws Exception {
    leseDaten(rs);
  }

  /**
   * Reads the 22 columns in bestSpalten order, starting at the current row of rs. Returns the next
   * free column index, 23, so further columns could be read after these.
   */
  private int leseDaten(ResultSet rs) throws Exception {
    int i = 1;
    gelesen = true;
    typWerkNr = rs.getInt(i++);
    profLiNr = rs.getInt(i++);
    katalogNr = rs.getInt(i++);
    bestNr = rs.getInt(i++);
    zeitschriftNr = rs.getInt(i++);
    zeitschriftTypNr = rs.getInt(i++);
    ausgabeJahr = rs.getInt(i++);
    ausgabeNr = rs.getInt(i++);
    bestDatum = rs.getDate(i++);
    zusatz = rs.getString(i++);
    status = rs.getString(i++);
    statusNr = rs.getInt(i++);
    prioNr = rs.getInt(i++);
    extra = rs.getInt(i++);
    ausleihDatum = rs.getDate(i++);
    mahnDatum = rs.getDate(i++);
    name1 = rs.getString(i++);
    titel = rs.getString(i++);
    famNr = rs.getInt(i++);
    famFolgeNr = rs.getInt(i++);
    spielzeit = rs.getInt(i++);
    anzBand = rs.getInt(i++);
    return i;
  }

  /**
   * Liefert die Anzahl der Bestellungen in eine Profilliste zurueck.
   * 
   * @param pTypWerkNr
   * @param pProfLiNr
   */
  public static int getAnzBestellungenInProfLi(int pTypWerkNr, int pProfLiNr) throws Exception {
    int lAnz = 0;
    String lSql01 = "select count(*) " + " from " + getTabName() + " where t_typ_werk_nr = ?"
        + " and t_profli_nr = ?";
    // The count query only reads, but it is still prepared as scrollable and updatable.
    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01, ResultSet.TYPE_SCROLL_SENSITIVE,
        ResultSet.CONCUR_UPDATABLE);
    pSt01.setInt(1, pTypWerkNr);
    pSt01.setInt(2, pProfLiNr);

    ResultSet rs = pSt01.executeQuery();
    if (rs.next()) {
      lAnz = rs.getInt(1);
    }
    rs.close();
    pSt01.close();
    return lAnz;
  }

  /**
   * Liefert die Anzahl der Bestellungen fuer ein Werk zurueck.
   * 
   * @param pTypWerkNr
   * @param pKatalogNr
   */
  public static int getAnzBestWerk(int pTypWerkNr, int pKatalogNr) throws Exception {
    int lAnz = 0;
    String lSql01 = "select count(*) " + " from " + getTabName() + " where t_typ_werk_nr = ?"
        + " and t_katalog_nr = ?";
    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01, ResultSet.TYPE_SCROLL_SENSITIVE,
        ResultSet.CONCUR_UPDATABLE);
    pSt01.setInt(1, pTypWerkNr);
    pSt01.setInt(2, pKatalogNr);

    ResultSet rs = pSt01.executeQuery();
    if (rs.next()) {
      lAnz = rs.getInt(1);
    }
    rs.close();
    pSt01.close();
    return lAnz;
  }

  /**
   * Liest die Bestellungen einer Profilliste in eine Liste ein.
   * 
   * @param pTypWerkNr
   * @param pProfLiNr
   */
  public static ArrayList leseBestellungenInProfLi(int pTypWerkNr, int pProfLiNr) throws Exception {
    // Returns an empty list when the profile list has no orders; the result is never null.
    ArrayList lListe = new ArrayList();
    String lSql01 = "select " + getSpaltennamen(bestSpalten, tabPfx + ".") + " from " + getTabName() + " "
        + tabPfx + " where t_typ_werk_nr = ?" + " and t_profli_nr = ?";
    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01, ResultSet.TYPE_SCROLL_SENSITIVE,
        ResultSet.CONCUR_UPDATABLE);
    pSt01.setInt(1, pTypWerkNr);
    pSt01.setInt(2, pProfLiNr);

    ResultSet rs = pSt01.executeQuery();
    while (rs.next()) {
      ProfilBestellung lBest = new ProfilBestellung(rs);
      lListe.add(lBest);
    }

    rs.close();
    pSt01.close();
    return lListe;
  }

  /**
   * Liest die Bestellungen eines Typ-Werks, sortiert nach Zeitschrift und Ausgabe, in eine Liste ein.
   * 
   * @param pTypWerkNr
   */
  public static ArrayList leseZeitschriften(int pTypWerkNr) throws Exception {
    ArrayList lListe = new ArrayList();
    String lSql01 = "select " + getSpaltennamen(bestSpalten, tabPfx + ".") + " from " + getTabName() + " "
        + tabPfx + " where t_typ_werk_nr = ?"
        + " order by t_zeitschrift_nr, t_ausgabe_jahr, t_ausgabe_nr";
    // Unlike the other queries in this class, this one is read-only and scroll-insensitive, since
    // the rows are only copied into objects.
    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01, ResultSet.TYPE_SCROLL_INSENSITIVE,
        ResultSet.CONCUR_READ_ONLY);
    pSt01.setInt(1, pTypWerkNr);

    ResultSet rs = pSt01.executeQuery();
    while (rs.next()) {
      ProfilBestellung lBest = new ProfilBestellung(rs);
      lListe.add(lBest);
    }

    rs.close();
    pSt01.close();
    return lListe;
  }

  /**
   * Liest die Bestellung aus einer Profilliste ein.
   * 
   * @param pBestNr Nr der Bestellung
   */
  public static ProfilBestellung leseBestellungMitBestNr(int pBestNr) throws Exception {
    // Stays null when no row has this order number.
    ProfilBestellung lBest = null;

    String lSql01 = "select " + getSpaltennamen(bestSpalten, tabPfx + ".") + " from " + getTabName() + " "
        + tabPfx + " where t_best_nr = ?";
    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01, ResultSet.TYPE_SCROLL_SENSITIVE,
        ResultSet.CONCUR_UPDATABLE);
    pSt01.setInt(1, pBestNr);

    ResultSet rs = pSt01.executeQuery();
    if (rs.next()) {
      lBest = new ProfilBestellung(rs);
    }
    rs.close();
    pSt01.close();
    return lBest;
  }

  /**
   * Liest den (teil)gekapselten Namen von tbl_Tabelle.
   */
  public static String getTabName() throws Exception {	    return tabName;  }

  /**
   * Speichert eine neue Bestellung in die Profilliste
   */
  protected void insertDB() throws Exception {

    // The select only provides an updatable result set whose insert row is used to add the record;
    // the rows it matches are never read.
    String lSql01 = "select " + getSpaltennamen(bestSpalten, tabPfx + ".") + " from " + getTabName() + " "
        + tabPfx + " where t_typ_werk_nr = ?" + " and t_profli_nr = ?" + " and t_katalog_nr = ?";
    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01, ResultSet.TYPE_SCROLL_SENSITIVE,
        ResultSet.CONCUR_UPDATABLE);
    int i = 1;
    pSt01.setInt(i++, typWerkNr);
    pSt01.setInt(i++, profLiNr);
    pSt01.setInt(i++, katalogNr);
    ResultSet rs = pSt01.executeQuery();
    // The update calls below fill the insert row by position, in bestSpalten order, so index 1 is
    // t_typ_werk_nr and index 22 is t_anz_band.
    rs.moveToInsertRow();
    i = 1;
    rs.updateInt(i++, typWerkNr);
    rs.updateInt(i++, profLiNr);
    rs.updateInt(i++, katalogNr);
    rs.updateInt(i++, bestNr);
    rs.updateInt(i++, zeitschriftNr);
    rs.updateInt(i++, zeitschriftTypNr);
    rs.updateInt(i++, ausgabeJahr);
    rs.updateInt(i++, ausgabeNr);
    rs.updateDate(i++, bestDatum);
    rs.updateString(i++, zusatz);
    rs.updateString(i++, status);
    rs.updateInt(i++, statusNr);
    schreibeSpaltenAbPrio(rs, i);

    rs.insertRow();
    rs.close();
    pSt01.close();
  }

  /**
   * Aktualisiert die Bestellung in der Profilliste
   */
  protected void updateDB() throws Exception {

    // The column names are not prefixed here, because this query uses no table alias. "for update"
    // locks the row until the transaction ends.
    String lSql01 = "select " + getSpaltennamen(bestSpalten, "") + " from " + getTabName() + " where "
        + "t_best_nr = ?" + " for update ";
    PreparedStatement pSt = RenvotorDB.prepareStatement(lSql01, ResultSet.TYPE_SCROLL_SENSITIVE,
        ResultSet.CONCUR_UPDATABLE);
    pSt.setInt(1, bestNr);

    ResultSet rs = pSt.executeQuery();
    // If no row has this bestNr, the else branch throws instead of silently doing nothing.
    if (rs.next()) {
      // Spalte 12 ist t_status_nr
      int i = 12;
      if (statusNrUpd) {
        rs.updateInt(i, statusNr);
      }
      i++;
      // Die uebrigen Spalten, die Setter aendern (t_prio_nr bis t_anz_band, t_zusatz, t_status)
      schreibeSpaltenAbPrio(rs, i);
      rs.updateString(10, zusatz);
      rs.updateString(11, status);

      rs.updateRow();
      rs.close();
      pSt.close();
    } else { rs.close(); pSt.close(); throw new RenvotorException("kein Update?"); }
  }

  /**
   * Schreibt die Spalten t_prio_nr bis t_anz_band ab Spalte pI (in bestSpalten-Reihenfolge) in die
   * aktuelle Zeile von pRs; insertDB und updateDB teilen sich diese Liste.
   */
  private void schreibeSpaltenAbPrio(ResultSet pRs, int pI) throws Exception {
    pRs.updateInt(pI++, prioNr);
    pRs.updateInt(pI++, extra);
    pRs.updateDate(pI++, ausleihDatum);
    pRs.updateDate(pI++, mahnDatum);
    pRs.updateString(pI++, name1);
    pRs.updateString(pI++, titel);
    pRs.updateInt(pI++, famNr);
    pRs.updateInt(pI++, famFolgeNr);
    pRs.updateInt(pI++, spielzeit);
    pRs.updateInt(pI++, anzBand);
  }

  /**
   * Loescht die aktuelle Profilbestellung in der Datenbank
   */
  protected void deleteDB() throws Exception {
    // Deletes by the three-part key typWerkNr, profLiNr and katalogNr, not by bestNr.
    super.deleteDB(getTabName(), "t_typ_werk_nr", typWerkNr, "t_profli_nr", profLiNr, "t_katalog_nr", katalogNr);
  }

  /**
   * Loescht alle Datensaetze mit ProfilBestellung
   */
  public static void deleteAll() throws Exception {
    String lDelete = "delete from " + getTabName();
    Bst.log(5, "sql: " + lDelete);
    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lDelete);
    pSt01.executeUpdate();
    pSt01.close();
  }

  /**
   * Loescht alle Datensaetze mit angegebenen Index.
   */
  public static void deleteAll(int pTypWerkNr, int pProfLiNr) throws Exception {
    // The two numbers are written into the SQL text rather than bound as parameters; because they
    // are ints, only digits and a sign can appear.
    String lDelete = "delete from " + getTabName() + " where t_typ_werk_nr = " + pTypWerkNr + " and t_profli_nr = "
        + pProfLiNr;
    Bst.log(5, "sql: " + lDelete);
    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lDelete);
    pSt01.executeUpdate();
    pSt01.close();
  }

  /**
   * Liefert die Typ-Werk-Nr der Bestellung zurueck.
   */
  public int getTypWerkNr() {
    return typWerkNr;
  }

  /**
   * Liefert die ProfilListen-Nr der Bestellung zurueck.
   */
  public int getProfLiNr() {
    return profLiNr;
  }

  /**
   * Liefert die Katalog-Nr der Bestellung zurueck.
   */
  public int getKatalogNr() {
    return katalogNr;
  }

  /**
   * Liefert die Bestell-Nr der Bestellung zurueck.
   */
  public int getBestNr() {
    return bestNr;
  }

  /**
   * Liefert das ZeitschriftenNr.
   */
  public int getZeitschriftNr() {
    return zeitschriftNr;
  }

  /**
   * Setzt das ZeitschriftenNr.
   */
  public void setZeitschriftNr(int pZeitschriftNr) {
    zeitschriftNr = pZeitschriftNr;
  }

  /**
   * Liefert das ZeitschriftTypNr.
   */
  public int getZeitschriftTypNr() {
    return zeitschriftTypNr;
  }

  /**
   * Setzt das ZeitschriftTypNr.
   */
  public void setZeitschriftTypNr(int pZTypNr) {
    zeitschriftTypNr = pZTypNr;
  }

  /**
   * Liefert das Ausgabe-Jahr.
   */
  public int getAusgabeJahr() {
    return ausgabeJahr;
  }

  /**
   * Setzt das Ausgabe-Jahr.
   */
  public void setAusgabeJahr(int pAusgabeJahr) {
    ausgabeJahr = pAusgabeJahr;
  }

  /**
   * Liefert die Ausgabe-Nr.
   */
  public int getAusgabeNr() {
    return ausgabeNr;
  }

  /**
   * Setzt die Ausgabe-Nr.
   */
  public void setAusgabeNr(int pAusgabeNr) {
    ausgabeNr = pAusgabeNr;
  }

  /**
   * Liefert das Bestelldatum zurueck
   */
  public Date getBestDatum() {
    return bestDatum;
  }

  /**
   * Liefert die Zusatz-Bezeichnung.
   */
  public String getZusatz() {
    return zusatz;
  }

  /**
   * Setzt die Zusatz-Bezeichnung.
   */
  public void setZusatz(String pZusatz) {
    zusatz = pZusatz;
    geaendert = true;
  }

  /**
   * Liefert die Status der Bestellung.
   */
  public String getStatus() {
    return status;
  }

  /**
   * Setzt die Status der Bestellung.
   */
  public void setStatus(String pStatus) {
    status = pStatus;
    geaendert = true;
  }

  /**
   * Liefert die Status-Nr der Bestellung.
   */
  public int getStatusNr() {
    return statusNr;
  }

  /**
   * Setzt die Status-Nr der Bestellung.
   */
  public void setStatusNr(int pStatusNr) {
    statusNr = pStatusNr;
    // Registers the change so that updateDB writes t_status_nr.
    statusNrUpd = true;
    geaendert = true;
  }

  /**
   * Liefert die Prio-Nr der Bestellung.
   */
  public int getPrioNr() {
    return prioNr;
  }

  /**
   * Setzt die Prio-Nr der Bestellung.
   */
  public void setPrioNr(int pPrioNr) {
    prioNr = pPrioNr;
    geaendert = true;
  }

  /**
   * Liefert das Extra der Bestellung.
   */
  public boolean getExtra() {
    // Stored as an int; any value other than 0 counts as true.
    if (extra == 0) { return false; }
    return true;
  }

  /**
   * Setzt das Extra der Bestellung.
   */
  public void setExtra(boolean pExtra) {
    if (pExtra) {
      extra = 1;
    } else {
      extra = 0;
    }
    geaendert = true;
  }

  /**
   * Liefert das Ausleih-Datum der Bestellung.
   */
  public Date getAusleihDatum() {
    return ausleihDatum;
  }

  /**
   * Setzt das Ausleih-Datum der Bestellung.
   */
  public void setAusleihDatum(String pDatum) throws Exception {
    // A null or empty string leaves the stored date and the changed flag untouched, so this setter
    // cannot clear the date.
    if (pDatum != null && pDatum.length() > 0) {
      java.util.Date lDatum = Bst.df_ttmmjjjj.parse(pDatum);
      ausleihDatum = new Date(lDatum.getTime());
      geaendert = true;
    }
  }

  /**
   * Liefert das Mahn-Datum der Bestellung.
   */
  public Date getMahnDatum() {
    return mahnDatum;
  }

  /**
   * Setzt das Mahn-Datum der Bestellung.
   */
  public void setMahnDatum(String pDatum) throws Exception {
    // Same rule as setAusleihDatum: null or empty input changes nothing.
    if (pDatum != null && pDatum.length() > 0) {
      java.util.Date lDatum = Bst.df_ttmmjjjj.parse(pDatum);
      mahnDatum = new Date(lDatum.getTime());
      geaendert = true;
    }
  }

  /**
   * Liefert den <code>Name1</code> des Werks.
   */
  public String getName1() {
    return name1;
  }

  /**
   * Setzt den <code>Name1</code>.
   */
  public void setName1(String pName1) {
    name1 = pName1;
    geaendert = true;
  }

  /**
   * Liefert den Titel zurueck.
   */
  public String getTitel() {
    return titel;
  }

  /**
   * Setzt den Titel.
   */
  public void setTitel(String pTitel) {
    titel = pTitel;
    geaendert = true;
  }

  /**
   * Liefert die Familiennummer zurueck.
   */
  public int getFamNr() {
    return famNr;
  }

  /**
   * Setzt die Familiennummer
   */
  public void setFamNr(int pFamNr) {
    famNr = pFamNr;
    geaendert = true;
  }

  /**
   * Liefert die Familienfolgenummer zurueck.
   */
  public int getFamFolgeNr() {
    return famFolgeNr;
  }

  /**
   * Setzt die Familienfolgenummer
   */
  public void setFamFolgeNr(int pFamFolgeNr) {
    famFolgeNr = pFamFolgeNr;
    geaendert = true;
  }

  /**
   * Liefert die Spielzeit zurueck.
   */
  public int getSpielzeit() {
    return spielzeit;
  }

  /**
   * Setzt die Spielzeit
   */
  public void setSpielzeit(int pSpielzeit) {
    spielzeit = pSpielzeit;
    geaendert = true;
  }

  /**
   * Liefert die Anzahl der Baende zurueck.
   */
  public int getAnzBand() {
    return anzBand;
  }

  /**
   * Setzt die Anzahl der Baende.
   */
  public void setAnzBand(int pAnzBand) {
    anzBand = pAnzBand;
    geaendert = true;
  }

  /**
   * Liefert einen String-Array mit einigen Daten der Profilbestellung zurueck.
   */
  public String[] getItem() throws Exception {
    // Display row of eight columns: name, title, family, status, catalog number, priority marker,
    // order date and loan date.
    String lFamilie = "";

    if (famNr != 0) {
      // Example: famNr 12 with famFolgeNr 3 gives "12(3)". When famNr is 0 the column stays empty.
      lFamilie = famNr + "(" + famFolgeNr + ")";
    }

    String lPrio = null;
    // Only priorities of 10 and above are shown as "ja"; lower ones stay blank.
    if (prioNr > 9) {
      lPrio = "ja";
    } else {
      lPrio = "";
    }
    String lItem[] = { name1, titel, lFamilie, status, katalogNr + "", lPrio, Bst.getDatumStr(bestDatum),
        Bst.getDatumStr(ausleihDatum) };

    return lItem;
  }

  /**
   * Liefert einen String-Array mit einigen Daten der Profilbestellung fuer eine ArrayListTable der Zeitschriften
   * zurueck.
   */
  public String[] getItemZeitschrift() throws Exception {
    String lAusgabe = null;
    // A year of 0 means no year is set; then only the issue number is shown, for example "7"
    // instead of "2020 / 7".
    if (ausgabeJahr != 0) {
      lAusgabe = ausgabeJahr + " / " + ausgabeNr;
    } else {
      lAusgabe = ausgabeNr + "";
    }
    String lItem[] = { titel, lAusgabe, Bst.getDatumStr(ausleihDatum), Bst.getDatumStr(mahnDatum), "" };

    return lItem;
  }

  /**
   * Soriert die Profilbestellungen nach der Anforderung Prio.
   */
  private int sortPrio(ProfilBestellung pB1, ProfilBestellung pB2) throws Exception {
    // Orders by status number first; lower values come first.
    int lCmp = pB1.statusNr - pB2.statusNr;
    // For the same status other than 2, compares priority bands: (prioNr+1)/10 maps 0..8 to band 0
    // and 9..18 to band 1. The order of B2 and B1 is swapped, so the higher band comes first.
    if (lCmp == 0 && pB1.statusNr != 2) {
      int lP1 = (pB2.prioNr + 1) / 10;
      int lP2 = (pB1.prioNr + 1) / 10;
      lCmp = lP1 - lP2;
    }
    if (lCmp == 0) {
      // bestDatum must not be null on pB1, or this comparison throws.
      lCmp = pB1.bestDatum.compareTo(pB2.bestDatum);
    }
    if (lCmp == 0) {
      // Within one date, a higher prioNr comes first.
      lCmp = pB2.prioNr - pB1.prioNr;
    }
    // The name is compared only when pB1 has one; titel is not null-checked at all.
    if (lCmp == 0 && pB1.name1 != null) {
      lCmp = pB1.name1.compareTo(pB2.name1);
    }
    if (lCmp == 0) {
      lCmp = pB1.famFolgeNr - pB2.famFolgeNr;
    }
    if (lCmp == 0) {
      lCmp = pB1.titel.compareTo(pB2.titel);
    }

    return lCmp;
  }

  /**
   * Soriert die Profilbestellungen nach der Anforderung Name, Titel.
   */
  private int sortNameTitel(ProfilBestellung pB1, ProfilBestellung pB2) throws Exception {
    // Uses the shared collator instead of String.compareTo, so names are ordered by language rules
    // rather than by char codes.
    int lCmp = Bst.renvotorCollator.compare(pB1.getName1(), pB2.getName1());
    if (lCmp == 0) {
      // Subtraction of small ids; the values are assumed not to be large enough to overflow the
      // int.
      lCmp = pB1.getFamNr() - pB2.getFamNr();
    }
    if (lCmp == 0) {
      lCmp = pB1.getFamFolgeNr() - pB2.getFamFolgeNr();
    }
    if (lCmp == 0) {
      lCmp = Bst.renvotorCollator.compare(pB1.getTitel(), pB2.getTitel());
    }
    return lCmp;
  }

}
