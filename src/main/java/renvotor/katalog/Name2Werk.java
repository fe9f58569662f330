/*
 * Reads and writes rows that attach a name and a function to a catalog number, ordered by
 * t_folge_nr. The table is per library: getTabName appends the current library's suffix from
 * Bst.cTx.getAktLib(), so every method that uses it needs a loaded library. The two-argument
 * leseAlleN2W instead takes the suffix from the caller. Rows are only inserted, read, counted or
 * deleted in bulk; updateDB always throws.
 */
package renvotor.katalog;

import renvotor.Bst;
import renvotor.tools.RenvotorException;
import renvotor.tools.db.RenvotorDB;
import renvotor.tools.db.RenvotorDBTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class Name2Werk extends RenvotorDBTable {
	private int katalogNr;
	private int folgeNr;
	private String name;
	private String funktion;

	/**
	 * Base name only; each statement in this class appends a library suffix to it.
	 */
	private static String tabName = "tbl_name2werk";
	public static final String tabPfx = " n2w";

	public static final String tKatalogNr = "t_katalog_nr";
	public static final String tFolgeNr = "t_folge_nr";
	public static final String tName = "t_name";
	public static final String tFunktion = "t_funktion";

	/**
	 * Order used for the select lists and for the positional reads and inserts below.
	 */
	private static String[] n2WSpalten = { tKatalogNr, tFolgeNr, tName, tFunktion };

	public Name2Werk() {

	}

	public Name2Werk(ResultSet rs) throws Exception {
		leseDaten(rs);
	}

	/**
	 * Marks the object as read and reads the four columns by position from 1, returning 5.
	 */
	private int leseDaten(ResultSet rs) throws Exception {
		int i = 1;
		gelesen = true;
		this.katalogNr = rs.getInt(i++);
		this.folgeNr = rs.getInt(i++);
		this.name = rs.getString(i++);
		this.funktion = rs.getString(i++);
		return i;
	}

	/**
	 * Returns an empty list when the catalog number has no entries; rows come back sorted by
	 * t_folge_nr.
	 */
	public static ArrayList leseAlleN2W(int pKatalogNr) throws Exception {
		ArrayList lListe = new ArrayList();
		String lSql01 = "select " + getSpaltennamen(n2WSpalten, tabPfx + ".") + " from " + getTabName() + " " + tabPfx
				+ " where " + tabPfx + "." + tKatalogNr + " = ?" + " order by t_folge_nr";
		PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01, ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_UPDATABLE);
		pSt01.setInt(1, pKatalogNr);
		ResultSet rs = pSt01.executeQuery();
		while (rs.next()) {
			Name2Werk lN2F = new Name2Werk(rs);
			lListe.add(lN2F);
		}
		rs.close();
		pSt01.close();
		return lListe;
	}

	/**
	 * liest die Einträge zur Katalognummer aus der Tabelle mit dem übergebenen
	 * Suffix statt aus der Tabelle der aktuellen Lib
	 * 
	 * @param pKatalogNr
	 * @param pSuffix
	 *            Suffix der Tabelle
	 * @return
	 * @throws Exception
	 */
	public static ArrayList leseAlleN2W(int pKatalogNr, String pSuffix) throws Exception {
		ArrayList lListe = new ArrayList();
		// pSuffix is joined to the base name as given; for example, another Lib's getTabSuffix()
		// reads that library's table.
		String lSql01 = "select " + getSpaltennamen(n2WSpalten, tabPfx + ".") + " from " + tabName + pSuffix + " "
				+ tabPfx + " where " + tabPfx + "." + tKatalogNr + " = ?" + " order by t_folge_nr";
		PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01, ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_UPDATABLE);
		pSt01.setInt(1, pKatalogNr);
		ResultSet rs = pSt01.executeQuery();
		while (rs.next()) {
			Name2Werk lN2F = new Name2Werk(rs);
			lListe.add(lN2F);
		}
		rs.close();
		pSt01.close();
		return lListe;
	}

	/**
	 * Counts every row of the current library's table, not just those of one catalog number; the
	 * result stays 0 if the query returns no row.
	 */
	public static int getAnzNamen() throws Exception {
		int lAnz = 0;
		String lSql01 = "select count (*) from " + getTabName() + " " + tabPfx;
		PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01, ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_UPDATABLE);
		ResultSet rs = pSt01.executeQuery();
		if (rs.next()) {
			lAnz = rs.getInt(1);
		}
		rs.close();
		pSt01.close();
		return lAnz;
	}

	/**
	 * muss mit geladener Lib gerufen werden!
	 * 
	 * @return Tabellenname + Suffix
	 * @throws Exception
	 */
	public static String getTabName() throws Exception {
		return tabName + Bst.cTx.getAktLib().getTabSuffix();
	}

	@Override
	protected void insertDB() throws Exception {
		String lSql01 = "insert "
				+ " into " + getTabName() + " (" + getSpaltennamen(n2WSpalten, "") + ") values ("
				+ getInsertParams(n2WSpalten) + ")";
		PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01);
		int i = 1;
		pSt01.setInt(i++, this.katalogNr);
		pSt01.setInt(i++, this.folgeNr);
		pSt01.setString(i++, this.name);
		pSt01.setString(i++, this.funktion);
		pSt01.executeUpdate();
		pSt01.close();
	}

	@Override
	protected void updateDB() throws Exception {
		// Every update attempt fails with this exception, so changes made through the setters to a
		// stored row cannot be saved through updateDB.
		throw new RenvotorException("kein Update?");
	}

	@Override
	protected void deleteDB() throws Exception {
		super.deleteDB();
	}

	/**
	 * Removes every row of the current library's table with no condition, logging the SQL at level
	 * 5.
	 */
	public static void deleteAll() throws Exception {
		String lDelete = "delete from " + getTabName();
		Bst.log(5, "sql: " + lDelete);
		PreparedStatement pSt01 = RenvotorDB.prepareStatement(lDelete);
		pSt01.executeUpdate();
		pSt01.close();
	}

	public int getKatalogNr() {
		return katalogNr;
	}

	/**
	 * Setters only raise geaendert; there are no per-column flags because updateDB never writes.
	 */
	public void setKatalogNr(int i) {
		this.katalogNr = i;
		this.geaendert = true;
	}

	public int getFolgeNr() {
		return folgeNr;
	}

	public void setFolgeNr(int i) {
		this.folgeNr = i;
		this.geaendert = true;
	}

	public String getName() {
		return name;
	}

	public void setName(String s) {
		this.name = s;
		this.geaendert = true;
	}

	public String getFunktion() {
		return funktion;
	}

	public void setFunktion(String s) {
		this.funktion = s;
		this.geaendert = true;
	}

}
