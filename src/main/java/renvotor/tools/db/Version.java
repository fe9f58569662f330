/*
 * Loads and stores one row of the version table, keyed by t_nr, using the base class's changed and
 * read flags. leseVersion returns either a loaded object (read, unchanged) or a new one that is
 * marked changed, so a later speichernDB inserts it. The setters mark the object changed, so
 * speichernDB then updates the row. The select and insert column lists both come from
 * versionSpalten, so their order matches the parameter order used below.
 */
package renvotor.tools.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import renvotor.Bst;

/**
 * Die Zeile t_nr der Tabelle tbl_version: Versionsstand der Renvotor-DB.
 * Die Tabelle legt erst RenvotorDB.updateVersion an.
 */
public class Version extends RenvotorDBTable {

	private int nr;
	private int versionNr;
	private String vText;
	private Timestamp erfassDatum;
	private Timestamp updateDatum;

	private static String tabName = Bst.tbl_version;

	private static String[] versionSpalten = { "t_nr", "t_version_nr", "t_v_text", "t_v_erfass_datum",
			"t_v_update_datum" };

	private Version(int pNr) {
		nr = pNr;
		// A new object counts as unsaved, so speichernDB inserts it even if no setter was called.
		geaendert = true;
	}

	/**
	 * Liest die Version; auf einer neuen DB (ohne tbl_version) die ungespeicherte Version 0.
	 */
	public static Version leseVersion(int pNr) throws Exception {
		Version lVersion = new Version(pNr);
		// Checks the database metadata with the table name in upper case. If the table is missing,
		// the unread version with versionNr 0 is returned, and no select is run against a table
		// that does not exist.
		ResultSet rsTab = Bst.conn.getMetaData().getTables(null, null, tabName.toUpperCase(), null);
		boolean lTabVorhanden = rsTab.next();
		rsTab.close();
		if (!lTabVorhanden)
			return lVersion;

		String lSql01 = "select " + getSpaltennamen(versionSpalten, "") + " from " + tabName + " where t_nr = ?";
		PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01);
		pSt01.setInt(1, pNr);
		ResultSet rs = pSt01.executeQuery();
		if (rs.next()) {
			// Reading starts at index 2 because column 1 is t_nr, which is already known from pNr.
			int i = 2;
			lVersion.versionNr = rs.getInt(i++);
			lVersion.vText = rs.getString(i++);
			lVersion.erfassDatum = rs.getTimestamp(i++);
			lVersion.updateDatum = rs.getTimestamp(i++);
			// Only a row that is actually found switches the object to read and unchanged. With no
			// row, speichernDB inserts it.
			lVersion.gelesen = true;
			lVersion.geaendert = false;
		}
		rs.close();
		pSt01.close();
		return lVersion;
	}

	protected void insertDB() throws Exception {
		String lSql01 = "insert into " + tabName + " (" + getSpaltennamen(versionSpalten, "") + ") values ("
				+ getInsertParams(versionSpalten) + ")";
		PreparedStatement pst = RenvotorDB.prepareStatement(lSql01);
		int i = 1;
		pst.setInt(i++, nr);
		pst.setInt(i++, versionNr);
		pst.setString(i++, vText);
		pst.setTimestamp(i++, erfassDatum);
		pst.setTimestamp(i++, updateDatum);
		pst.executeUpdate();
		pst.close();
	}

	protected void updateDB() throws Exception {
		// Each update stamps the current time as the update date before the statement is built.
		updateDatum = new Timestamp(System.currentTimeMillis());
		String lSql01 = "update " + tabName
				+ " set t_version_nr = ?, t_v_erfass_datum = ?, t_v_update_datum = ? where t_nr = ?";
		PreparedStatement pst = RenvotorDB.prepareStatement(lSql01);
		pst.setInt(1, versionNr);
		pst.setTimestamp(2, erfassDatum);
		pst.setTimestamp(3, updateDatum);
		pst.setInt(4, nr);
		pst.executeUpdate();
		pst.close();
	}

	public int getVersionNr() {
		return versionNr;
	}

	public void setVersionNr(int pVersionNr) {
		versionNr = pVersionNr;
		geaendert = true;
	}

	public Timestamp getErfassDatum() {
		return erfassDatum;
	}

	public void setErfassDatum(Timestamp pErfassDatum) {
		erfassDatum = pErfassDatum;
		geaendert = true;
	}
}
