/*
 * Maps rows of a per-library font table, each holding a number and a name, to Schriftart objects.
 * Every query goes through getTabName, which appends the current library's table suffix, so all
 * methods work on the same library's table. Reading relies on column positions fixed by
 * schriftSpalten, and insertDB binds its values in that same order. Besides single lookup and
 * insert, the class offers a highest-number query, a pair of lookup maps built from all rows, and
 * a bulk delete; updating a row is not supported.
 */
package renvotor.katalog;

import renvotor.Bst;
import renvotor.tools.RenvotorException;
import renvotor.tools.db.RenvotorDB;
import renvotor.tools.db.RenvotorDBTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.TreeMap;

/**
 * Diese Klasse enthaelt die Beschreibung der Schriftart, in der ein Buch gedruckt ist.
 */
public class Schriftart extends RenvotorDBTable {
  private int schriftartNr; // t_schriftart_nr
  private String schriftartName; // t_schriftart_name
  private static String tabName = "tbl_schriftart";

  private static final String tabPfx = " s";
  private static final String tSchriftartNr = "t_schriftart_nr";
  private static final String tSchriftartName = "t_schriftart_name";

  /**
   * The order is load-bearing: leseDaten reads the number at index 1 and the name at index 2, and
   * insertDB binds its parameters in this order.
   */
  private static String[] schriftSpalten = { tSchriftartNr, tSchriftartName };

  /**
   * Erzeugt eine (leere) Instanz von <code>Schriftart</code>.
   */
  public Schriftart() {
  }

  /**
   * Erzeugt eine Instanz von <code>Schriftart</code> (2.Variante).
   */
  public Schriftart(ResultSet rs) throws Exception {
    leseDaten(rs);
  }

  /**
   * Reads columns 1 and 2 of the current row and returns the next free index, 3.
   */
  private int leseDaten(ResultSet rs) throws Exception {
    int i = 1;
    gelesen = true;
    schriftartNr = rs.getInt(i++);
    schriftartName = rs.getString(i++);
    return i;
  }

  /**
   * Liest die Schriftart ein.
   */
  public static Schriftart leseSchriftart(int pSchriftartNr) throws Exception {
    Schriftart lSchrift = null;
    // The literal " s." prefix must stay in step with the alias tabPfx, which is also used in the
    // where clause.
    String lSql01 = "select " + getSpaltennamen(schriftSpalten, " s.") + " from " + getTabName() + " "
        + tabPfx + " where " + tabPfx + "." + tSchriftartNr + " = ?";
    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01, ResultSet.TYPE_SCROLL_SENSITIVE,
        ResultSet.CONCUR_UPDATABLE);
    pSt01.setInt(1, pSchriftartNr);

    ResultSet rs = pSt01.executeQuery();
    // Returns null when no row has that number.
    if (rs.next()) {
      lSchrift = new Schriftart(rs);
    }
    rs.close();
    pSt01.close();
    return lSchrift;
  }

  /**
   * Liefert die SchrifartNr des letzten Datensatzes zurueck.
   */
  public static int getMaxSchriftartNr() throws Exception {
    int lSchriftartNr = 0;
    // On an empty table max() yields SQL NULL, which getInt turns into 0, so the method then
    // returns 0.
    String lSql01 = "select max(t_schriftart_nr) from " + getTabName();
    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01, ResultSet.TYPE_SCROLL_SENSITIVE,
        ResultSet.CONCUR_UPDATABLE);

    ResultSet rs = pSt01.executeQuery();
    if (rs.next()) {
      lSchriftartNr = rs.getInt(1);
    }
    rs.close();
    pSt01.close();
    return lSchriftartNr;
  }

  /**
   * Laed alle Schriftarten.
   */
  public static TreeMap[] leseMaps() throws Exception {
    TreeMap lMapKey = new TreeMap();
    TreeMap lMapName = new TreeMap();

    // The -1 entry is an "all" choice; -1 sorts before non-negative numbers, and the leading space
    // sorts the name ahead of names starting with letters or digits.
    lMapKey.put(-1, " Alle Schriftarten");
    lMapName.put(" Alle Schriftarten", -1);

    String lSql01 = "select " + getSpaltennamen(schriftSpalten, " s.") + " from " + getTabName() + " "
        + tabPfx;
    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01, ResultSet.TYPE_SCROLL_SENSITIVE,
        ResultSet.CONCUR_UPDATABLE);

    ResultSet rs = pSt01.executeQuery();
    while (rs.next()) {
      Schriftart lSchrift = new Schriftart(rs);
      Integer lSchriftartNr = lSchrift.getSchriftartNr();
      lMapKey.put(lSchriftartNr, lSchrift.getSchriftartName());
      // If two rows share a name, the later row overwrites the earlier one here, so this map can
      // end up smaller than lMapKey.
      lMapName.put(lSchrift.getSchriftartName(), lSchriftartNr);
    }
    rs.close();
    pSt01.close();
    // Index 0 maps number to name, index 1 maps name to number.
    TreeMap[] lMap = new TreeMap[2];
    lMap[0] = lMapKey;
    lMap[1] = lMapName;
    return lMap;
  }

  /**
   * Liest den (teil)gekapselten Namen von tbl_Tabelle.
   */
  public static String getTabName() throws Exception {	    return tabName + Bst.cTx.getAktLib().getTabSuffix();  }

  /**
   * Speichert eine neue Schriftart in die Tabelle.
   */
  protected void insertDB() throws Exception {

    String lSql01 = "insert  into " + getTabName() + " (" + getSpaltennamen(schriftSpalten, "") + ") values ("
        + getInsertParams(schriftSpalten) + ")";

    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01);

    int i = 1;
    // Bound in schriftSpalten order, matching the column list built in the statement.
    pSt01.setInt(i++, schriftartNr);
    pSt01.setString(i++, schriftartName);

    pSt01.executeUpdate();
    pSt01.close();
  }

  /**
   * Aktualisiert die Schriftart in der Tabelle
   */
  protected void updateDB() throws Exception {
    // Every call fails, so a changed name cannot be written back to an existing row through this
    // method.
    throw new RenvotorException("kein Update");
  }

  /**
   * Loescht die Schriftart in der Datenbank
   */
  protected void deleteDB() throws Exception {
    super.deleteDB();
  }

  /**
   * Loescht alle Datensaetze mit Schriftart
   */
  public static void deleteAll() throws Exception {
    String lDelete = "delete from " + getTabName();
    Bst.log(5, "sql: " + lDelete);
    PreparedStatement pSt01 = RenvotorDB.prepareStatement(lDelete);
    pSt01.executeUpdate();
    pSt01.close();
  }

  /**
   * Liefert die SchriftartNr zurueck.
   */
  public int getSchriftartNr() {
    return schriftartNr;
  }

  /**
   * Setzt die SchriftartNr.
   */
  public void setSchriftartNr(int pSchriftartNr) {
    schriftartNr = pSchriftartNr;
    geaendert = true;
  }

  /**
   * Liefert den Namen der Schriftart zurueck.
   */
  public String getSchriftartName() {
    return schriftartName;
  }

  /**
   * Setzt den Namen der Schriftart.
   */
  public void setSchriftartName(String pSchriftartName) {
    schriftartName = pSchriftartName;
    geaendert = true;
  }

}
