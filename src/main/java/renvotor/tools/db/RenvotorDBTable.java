package renvotor.tools.db;

import renvotor.Bst;

import java.sql.PreparedStatement;

/**
 * Basisklasse der Tabellen-Objekte: eine Zeile einer Tabelle.
 * geaendert: die Zeile hat ungespeicherte Aenderungen.
 * gelesen: die Zeile steht in der Datenbank.
 * Es wird nie committet: das machen die Aufrufer.
 */
public abstract class RenvotorDBTable {

	protected boolean geaendert = false;
	protected boolean gelesen = false;

	/**
	 * Writes only when there are changes. gelesen chooses between update and insert, so a new row
	 * is inserted once and updated after that.
	 */
	public void speichernDB() throws Exception {
		if (!geaendert)
			return;
		if (gelesen)
			updateDB();
		else
			insertDB();
		// The flags are reset only after the write succeeds. If it throws, a later call repeats
		// the same insert or update.
		geaendert = false;
		gelesen = true;
	}

	public boolean istGeaendert() {
		return geaendert;
	}

	protected abstract void insertDB() throws Exception;

	protected abstract void updateDB() throws Exception;

	protected void deleteDB() throws Exception {
	}

	/**
	 * Loescht die Zeile mit den drei Schluesselwerten.
	 */
	protected void deleteDB(String pTab, String pCol1, int pV1, String pCol2, int pV2, String pCol3, int pV3)
			throws Exception {
		// Table and column names go into the SQL text, and only the three values are bound. The
		// caller commits.
		String lDelete = "delete from " + pTab + " where " + pCol1 + " = ? and " + pCol2 + " = ? and " + pCol3
				+ " = ?";
		Bst.log(5, "sql: " + lDelete);
		PreparedStatement pSt01 = RenvotorDB.prepareStatement(lDelete);
		pSt01.setInt(1, pV1);
		pSt01.setInt(2, pV2);
		pSt01.setInt(3, pV3);
		pSt01.executeUpdate();
		pSt01.close();
	}

	/**
	 * Die Spalten in der Reihenfolge des Arrays, jede mit dem Praefix, durch Komma getrennt.
	 */
	protected static String getSpaltennamen(String[] pSpalten, String pPfx) {
		// For example, {"a", "b"} with prefix "x." gives "x.a, x.b". An empty array gives "".
		StringBuilder lSb = new StringBuilder();
		for (int i = 0; i < pSpalten.length; i++) {
			if (i > 0)
				lSb.append(", ");
			lSb.append(pPfx).append(pSpalten[i]);
		}
		return lSb.toString();
	}

	/**
	 * Ein ? je Spalte, durch Komma getrennt, ohne Klammern.
	 */
	protected static String getInsertParams(String[] pSpalten) {
		// Three columns give "?, ?, ?", in the same order as getSpaltennamen.
		StringBuilder lSb = new StringBuilder();
		for (int i = 0; i < pSpalten.length; i++) {
			if (i > 0)
				lSb.append(", ");
			lSb.append("?");
		}
		return lSb.toString();
	}
}
