/*
 * Maps one row of tbl_lib, keyed by t_lib_typ_werk_nr, to an object and back. The static readers
 * build instances from query rows through leseDaten. Each setter records its change in a matching
 * ...Upd flag and in the inherited geaendert flag. insertDB writes every column, while updateDB
 * writes back only the flagged columns into the locked row. Column positions in leseDaten,
 * insertDB and updateDB all follow the order of libSpalten, so that array and those three methods
 * must change together. The Kurz-ID also yields the suffix for the per-library tables, and
 * leseSchriftart loads font lookups that the getSchriftart methods then read.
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Lib extends RenvotorDBTable {
	/**
	 * Primary key; updateDB uses it to find the row and never writes it.
	 */
	private int typWerkNr;
	/**
	 * Stored as an int flag: setGeladen writes 1 or 0, and istGeladen treats any value above 0 as
	 * loaded.
	 */
	private int libGeladen;
	/**
	 * Each ...Upd flag is set by its setter and tells updateDB to write that column; objects read
	 * from the database start with every flag false.
	 */
	private boolean libGeladenUpd;
	private String libName;
	private boolean libNameUpd;
	private String libKurzID;
	private boolean libKurzIDUpd;
	private String libKurzName;
	private boolean libKurzNameUpd;
	private String libAdr1;
	private boolean libAdr1Upd;
	private String libAdr2;
	private boolean libAdr2Upd;
	private String libEMail;
	private boolean libEMailUpd;
	private String libMailHost;
	private boolean libMailHostUpd;
	private String libMailUser;
	private boolean libMailUserUpd;
	/**
	 * Held exactly as stored in the column; only the getter passes it through Bst.cTx.decrypt.
	 */
	private String libMailUserPW;
	private boolean libMailUserPWUpd;
	private Date libKatalogDatum;
	private boolean libKatalogDatumUpd;
	private String libKatalogTitel;
	private boolean libKatalogTitelUpd;
	private String libKatalogURL;
	private boolean libKatalogURLUpd;
	/**
	 * Kept as a Timestamp to match the column type; its accessors convert to and from
	 * java.sql.Date.
	 */
	private Timestamp libKatalogURLDatum;
	private boolean libKatalogURLDatumUpd;
	private Date libLetzterNachtragDatumVon;
	private boolean libLetzterNachtragDatumVonUpd;
	private Date libNachtragDatum;
	private boolean libNachtragDatumUpd;
	private String libNutzungsordnungURL;
	private boolean libNutzungsordnungURLUpd;

	private TreeMap schriftartMapKey; // alle Schriftarten
	/**
	 * Parallel arrays filled by leseSchriftart: index i of both holds the number and the name of
	 * the same font, in name order.
	 */
	private int[] schriftartNrArray;
	private String[] schriftartNameArray;

	private static String tabName = "tbl_lib";
	/**
	 * Table alias; its leading space keeps it apart from the table name when the strings are
	 * joined.
	 */
	private static final String tabPfx = " l";
	private static final String tLibTypWerkNr = "t_lib_typ_werk_nr"; // int
	private static final String tLibGeladen = "t_lib_geladen"; // int
	private static final String tLibName = "t_lib_name"; // String
	private static final String tLibKurzID = "t_lib_kurz_id"; // String
	private static final String tLibKurzName = "t_lib_kurz_name"; // String
	private static final String tLibAdr1 = "t_lib_adr_1"; // String
	private static final String tLibAdr2 = "t_lib_adr_2"; // String
	private static final String tLibEMail = "t_lib_email"; // String
	private static final String tLibMailHost = "t_lib_mailhost"; // String
	private static final String tLibMailUser = "t_lib_mail_user"; // String
	private static final String tLibMailUserPW = "t_lib_mail_user_pw"; // String
	private static final String tLibKatalogDatum = "t_lib_katalog_datum"; // Date
	private static final String tLibKatalogTitel = "t_lib_katalog_titel"; // String
	private static final String tLibKatalogURL = "t_lib_katalog_url"; // String
	private static final String tLibKatalogURLDatum = "t_lib_katalog_url_datum"; // Timestamp
	private static final String tLibLetzterNachtragDatumVon = "t_lib_letzter_nachtrag_datum_von"; // Date
	private static final String tLibNachtragDatum = "t_lib_nachtrag_datum"; // Date
	private static final String tLibNutzungsordnungURL = "t_lib_nutzungsordnung_url"; // String

	/**
	 * The SQL column lists are built from this array, and leseDaten, insertDB and updateDB address
	 * columns by their position in it, so the 18 entries must keep this order with the key first.
	 */
	private static String[] libSpalten = { tLibTypWerkNr, tLibGeladen, tLibName, tLibKurzID, tLibKurzName, tLibAdr1,
			tLibAdr2, tLibEMail, tLibMailHost, tLibMailUser, tLibMailUserPW, tLibKatalogDatum, tLibKatalogTitel,
			tLibKatalogURL, tLibKatalogURLDatum, tLibLetzterNachtragDatumVon, tLibNachtragDatum, tLibNutzungsordnungURL };

	/**
	 * Creates an unsaved row with only the key set; geaendert is raised, and all other columns
	 * stay null or 0 until their setters run.
	 */
	public Lib(int pTypWerkNr) {
		typWerkNr = pTypWerkNr;
		geaendert = true;
	}

	public Lib(int pTypWerkNr, String pLibKurzID) {
		typWerkNr = pTypWerkNr;
		libKurzID = pLibKurzID;
		geaendert = true;
	}

	/**
	 * Fills the object from the current row of rs, which must list the columns in libSpalten
	 * order.
	 */
	public Lib(ResultSet rs) throws Exception {
		leseDaten(rs);
	}

	/**
	 * Reads the 18 columns positionally starting at index 1, marks the object as read and returns
	 * the next unused index, 19.
	 */
	private int leseDaten(ResultSet rs) throws Exception {
		int i = 1;
		typWerkNr = rs.getInt(i++);
		libGeladen = rs.getInt(i++);
		libName = rs.getString(i++);
		libKurzID = rs.getString(i++);
		libKurzName = rs.getString(i++);
		libAdr1 = rs.getString(i++);
		libAdr2 = rs.getString(i++);
		libEMail = rs.getString(i++);
		libMailHost = rs.getString(i++);
		libMailUser = rs.getString(i++);
		libMailUserPW = rs.getString(i++);
		libKatalogDatum = rs.getDate(i++);
		libKatalogTitel = rs.getString(i++);
		libKatalogURL = rs.getString(i++);
		libKatalogURLDatum = rs.getTimestamp(i++);
		libLetzterNachtragDatumVon = rs.getDate(i++);
		libNachtragDatum = rs.getDate(i++);
		libNutzungsordnungURL = rs.getString(i++);
		gelesen = true;
		return i;
	}

	public static Lib leseLib(int pTypWerkNr) throws Exception {
		Lib lLib = null;
		String lSql01 = "select " + getSpaltennamen(libSpalten, tabPfx + ".") + " from " + tabName + " " + tabPfx
				+ " where " + tabPfx + "." + tLibTypWerkNr + " = ?";
		PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01, ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_UPDATABLE);
		pSt01.setInt(1, pTypWerkNr);
		ResultSet rs = pSt01.executeQuery();
		// Returns null when no row has this key; if several rows matched, only the first would be
		// used.
		if (rs.next()) {
			lLib = new Lib(rs);
		}
		rs.close();
		pSt01.close();
		return lLib;
	}

	/**
	 * Reads every row and filters in Java, keeping only rows where istGeladen is true and logging
	 * each kept Kurz-ID at level 3; an empty table gives an empty list.
	 */
	public static ArrayList leseAlleGeladenenLibs() throws Exception {
		ArrayList lListe = new ArrayList();
		String lSql01 = "select " + getSpaltennamen(libSpalten, tabPfx + ".") + " from " + tabName + " " + tabPfx;
		PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01, ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_UPDATABLE);
		ResultSet rs = pSt01.executeQuery();
		while (rs.next()) {
			Lib lLib = new Lib(rs);
			if (lLib.istGeladen()) {
				Bst.log(3,
						"Katalog: " + lLib.getLibKurzID());
				lListe.add(lLib);
			}
		}
		rs.close();
		pSt01.close();
		return lListe;
	}

	public static ArrayList leseAlleLibs() throws Exception {
		ArrayList lListe = new ArrayList();
		String lSql01 = "select " + getSpaltennamen(libSpalten, tabPfx + ".") + " from " + tabName + " " + tabPfx;
		PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01, ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_UPDATABLE);
		ResultSet rs = pSt01.executeQuery();
		while (rs.next()) {
			Lib lLib = new Lib(rs);
			lListe.add(lLib);
		}
		rs.close();
		pSt01.close();
		return lListe;
	}

	/**
	 * Performs the same full scan as leseAlleGeladenenLibs with the opposite filter, so every row
	 * lands in exactly one of the two lists.
	 */
	public static ArrayList leseAlleNichtGeladenenLibs() throws Exception {
		ArrayList lListe = new ArrayList();
		String lSql01 = "select " + getSpaltennamen(libSpalten, tabPfx + ".") + " from " + tabName + " " + tabPfx;
		PreparedStatement pSt01 = RenvotorDB.prepareStatement(lSql01, ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_UPDATABLE);
		ResultSet rs = pSt01.executeQuery();
		while (rs.next()) {
			Lib lLib = new Lib(rs);
			if (!lLib.istGeladen()) {
				lListe.add(lLib);
			}
		}
		rs.close();
		pSt01.close();
		return lListe;
	}

	public static String getTabName() {
		return tabName;
	}

	@Override
	protected void insertDB() throws Exception {
		// Writes all 18 columns regardless of the ...Upd flags, binding parameters in libSpalten
		// order.
		String lSql01 = "insert "
				+ " into " + tabName + " (" + getSpaltennamen(libSpalten, "") + ") values (" + getInsertParams(libSpalten)
				+ ")";
		PreparedStatement pst = RenvotorDB.prepareStatement(lSql01);
		int i = 1;
		pst.setInt(i++, typWerkNr); // t_lib_typ_werk_nr
		pst.setInt(i++, libGeladen); // t_lib_geladen
		pst.setString(i++, libName); // t_lib_name
		pst.setString(i++, libKurzID); // t_lib_kurz_id
		pst.setString(i++, libKurzName); // t_lib_kurz_name
		pst.setString(i++, libAdr1); // t_lib_adr_1
		pst.setString(i++, libAdr2); // t_lib_adr_2
		pst.setString(i++, libEMail); // t_lib_email
		pst.setString(i++, libMailHost); // t_lib_mailhost
		pst.setString(i++, libMailUser); // t_lib_mail_user
		pst.setString(i++, libMailUserPW); // t_lib_mail_user_pw
		pst.setDate(i++, libKatalogDatum); // t_lib_katalog_datum
		pst.setString(i++, libKatalogTitel); // t_lib_katalog_titel
		pst.setString(i++, libKatalogURL); // t_lib_katalog_url
		pst.setTimestamp(i++, libKatalogURLDatum); // t_lib_katalog_url_datum
		pst.setDate(i++, libLetzterNachtragDatumVon); // t_lib_letzter_nachtrag_datum_von
		pst.setDate(i++, libNachtragDatum); // t_lib_nachtrag_datum
		pst.setString(i++, libNutzungsordnungURL); // t_lib_nutzungsordnung_url
		pst.executeUpdate();
		pst.close();
	}

	@Override
	protected void updateDB() throws Exception {
		// Selects the row for the current key with a row lock (for update) through an updatable
		// result set, so changes are saved by rs.updateRow instead of an update statement.
		String lSql01 = "select " + getSpaltennamen(libSpalten, "") + " from " + getTabName() + " where " + tLibTypWerkNr
				+ " = ?" + " for update ";
		PreparedStatement pst = RenvotorDB.prepareStatement(lSql01, ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_UPDATABLE);
		pst.setInt(1, typWerkNr);
		ResultSet rs = pst.executeQuery();
		if (rs.next()) {
			// Starts at column 2 because column 1 is the key. i advances after every column,
			// whether or not that column is written, so each position keeps matching libSpalten;
			// for example, libName is always column 3.
			int i = 2;
			if (libGeladenUpd) {
				rs.updateInt(i, libGeladen);
			}
			i++;
			if (libNameUpd) {
				rs.updateString(i, libName);
			}
			i++;
			if (libKurzIDUpd) {
				rs.updateString(i, libKurzID);
			}
			i++;
			if (libKurzNameUpd) {
				rs.updateString(i, libKurzName);
			}
			i++;
			if (libAdr1Upd) {
				rs.updateString(i, libAdr1);
			}
			i++;
			if (libAdr2Upd) {
				rs.updateString(i, libAdr2);
			}
			i++;
			if (libEMailUpd) {
				rs.updateString(i, libEMail);
			}
			i++;
			if (libMailHostUpd) {
				rs.updateString(i, libMailHost);
			}
			i++;
			if (libMailUserUpd) {
				rs.updateString(i, libMailUser);
			}
			i++;
			if (libMailUserPWUpd) {
				rs.updateString(i, libMailUserPW);
			}
			i++;
			if (libKatalogDatumUpd) {
				rs.updateDate(i, libKatalogDatum);
			}
			i++;
			if (libKatalogTitelUpd) {
				rs.updateString(i, libKatalogTitel);
			}
			i++;
			if (libKatalogURLUpd) {
				rs.updateString(i, libKatalogURL);
			}
			i++;
			if (libKatalogURLDatumUpd) {
				rs.updateTimestamp(i, libKatalogURLDatum);
			}
			i++;
			if (libLetzterNachtragDatumVonUpd) {
				rs.updateDate(i, libLetzterNachtragDatumVon);
			}
			i++;
			if (libNachtragDatumUpd) {
				rs.updateDate(i, libNachtragDatum);
			}
			i++;
			if (libNutzungsordnungURLUpd) {
				rs.updateString(i, libNutzungsordnungURL);
			}
			i++;
			// Saves only the columns set above; columns that are not flagged keep their database
			// values.
			rs.updateRow();
			rs.close();
			pst.close();
		} else {
			// No row has this key: the result set and the statement are closed before the
			// exception is thrown.
			rs.close();
			pst.close();
			throw new RenvotorException("kein Update?");
		}
	}

	@Override
	protected void deleteDB() throws Exception {
		super.deleteDB();
	}

	public int getTypWerkNr() {
		return typWerkNr;
	}

	/**
	 * Sets no Upd flag, because updateDB never writes the key; a new value only changes which row
	 * updateDB looks for.
	 */
	public void setTypWerkNr(int i) {
		typWerkNr = i;
		geaendert = true;
	}

	public boolean istGeladen() {
		// Any positive stored value counts as loaded, so 2 would also return true.
		if (libGeladen > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setGeladen(boolean b) {
		if (b) {
			libGeladen = 1;
		} else {
			libGeladen = 0;
		}
		libGeladenUpd = true;
		geaendert = true;
	}

	public String getLibName() {
		return libName;
	}

	public void setLibName(String s) {
		libName = s;
		libNameUpd = true;
		geaendert = true;
	}

	public String getLibKurzID() {
		return libKurzID;
	}

	/**
	 * @return Suffix der Tabellennamen dieser Lib ("_" + Kurz-ID)
	 */
	public String getTabSuffix() {
		// For Kurz-ID "ab" this gives "_ab", which Name2Werk appends to its table name; a null
		// Kurz-ID yields "_null" through string concatenation.
		return "_" + libKurzID;
	}

	public void setLibKurzID(String s) {
		libKurzID = s;
		libKurzIDUpd = true;
		geaendert = true;
	}

	public String getLibKurzName() {
		return libKurzName;
	}

	public void setLibKurzName(String s) {
		libKurzName = s;
		libKurzNameUpd = true;
		geaendert = true;
	}

	public String getLibAdr1() {
		return libAdr1;
	}

	public void setLibAdr1(String s) {
		libAdr1 = s;
		libAdr1Upd = true;
		geaendert = true;
	}

	public String getLibAdr2() {
		return libAdr2;
	}

	public void setLibAdr2(String s) {
		libAdr2 = s;
		libAdr2Upd = true;
		geaendert = true;
	}

	public String getLibEMail() {
		return libEMail;
	}

	public void setLibEMail(String s) {
		libEMail = s;
		libEMailUpd = true;
		geaendert = true;
	}

	public boolean mitMailSupport() {
		// Mail support depends only on the e-mail address; host, user and password are not
		// checked.
		if (libEMail == null || libEMail.length() == 0) {
			return false;
		} else {
			return true;
		}

	}

	public String getLibMailHost() {
		return libMailHost;
	}

	public void setLibMailHost(String s) {
		libMailHost = s;
		libMailHostUpd = true;
		geaendert = true;
	}

	public String getLibMailUser() {
		return libMailUser;
	}

	public void setLibMailUser(String s) {
		libMailUser = s;
		libMailUserUpd = true;
		geaendert = true;
	}

	public String getLibMailUserPW() throws Exception {
		// A missing password returns the empty string without calling decrypt; any other stored
		// value is returned decrypted.
		if (libMailUserPW == null) {
			return "";
		}
		return Bst.cTx.decrypt(libMailUserPW);
	}

	public void setLibMailUserPW(String s) throws Exception {
		// Stores the given string unchanged, while the getter decrypts whatever is stored here.
		libMailUserPW = s;
		libMailUserPWUpd = true;
		geaendert = true;
	}

	public Date getLibKatalogDatum() {
		return libKatalogDatum;
	}

	public void setLibKatalogDatum(Date d) {
		libKatalogDatum = d;
		libKatalogDatumUpd = true;
		geaendert = true;
	}

	public String getLibKatalogTitel() {
		return libKatalogTitel;
	}

	public void setLibKatalogTitel(String s) {
		libKatalogTitel = s;
		libKatalogTitelUpd = true;
		geaendert = true;
	}

	public String getLibKatalogURL() {
		return libKatalogURL;
	}

	public void setLibKatalogURL(String s) {
		libKatalogURL = s;
		libKatalogURLUpd = true;
		geaendert = true;
	}

	public Date getLibKatalogURLDatum() throws Exception {
		if (libKatalogURLDatum == null) {
			return null;
		}
		// Copies the milliseconds into a new java.sql.Date, so the time of day is carried inside
		// the value.
		return new Date(libKatalogURLDatum.getTime());
	}

	public void setLibKatalogURLDatum(Date d) throws Exception {
		// null clears the column; otherwise the millisecond value is carried over into a
		// Timestamp.
		if (d == null) {
			libKatalogURLDatum = null;
		} else {
			libKatalogURLDatum = new Timestamp(d.getTime());
		}
		libKatalogURLDatumUpd = true;
		geaendert = true;
	}

	public Date getLibLetzterNachtragDatumVon() {
		return libLetzterNachtragDatumVon;
	}

	public void setLibLetzterNachtragDatumVon(Date d) {
		libLetzterNachtragDatumVon = d;
		libLetzterNachtragDatumVonUpd = true;
		geaendert = true;
	}

	public Date getLibNachtragDatum() {
		return libNachtragDatum;
	}

	public void setLibNachtragDatum(Date d) {
		libNachtragDatum = d;
		libNachtragDatumUpd = true;
		geaendert = true;
	}

	public String getLibNutzungsordnungURL() {
		return libNutzungsordnungURL;
	}

	public void setLibNutzungsordnungURL(String s) {
		libNutzungsordnungURL = s;
		libNutzungsordnungURLUpd = true;
		geaendert = true;
	}

	public void leseSchriftart() throws Exception {
		// Schriftart.leseMaps returns two maps: index 0 is looked up by font number in
		// getSchriftartName, and index 1 is iterated below as name to number.
		TreeMap[] lMaps = Schriftart.leseMaps();
		schriftartMapKey = lMaps[0];
		schriftartNrArray = new int[schriftartMapKey.size()];
		schriftartNameArray = new String[schriftartMapKey.size()];
		int i = 0;
		// Map 1 is a TreeMap, so entries come in ascending name order, and the two arrays end up
		// sorted by name with matching indexes.
		Iterator it = lMaps[1].entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry mE = (Map.Entry) it.next();
			String lSchriftartName = (String) mE.getKey();
			int lSchriftartNr = (Integer) mE.getValue();
			schriftartNrArray[i] = lSchriftartNr;
			schriftartNameArray[i] = lSchriftartName;
			i++;
		}

	}

	/**
	 * @return Name zur SchriftartNr
	 */
	public String getSchriftartName(int pSchriftartNr) {
		// The int argument is boxed to an Integer key, and numbers without an entry give the empty
		// string. leseSchriftart must have run first, because the map stays null until then.
		String lName = (String) schriftartMapKey.get(pSchriftartNr);
		if (lName == null) {
			return "";
		}
		return lName;
	}

	/**
	 * Returns the name array itself; index i here corresponds to getSchriftartNrArray(i).
	 */
	public Object[] getSchriftartValues() throws Exception {
		return schriftartNameArray;
	}

	/**
	 * Translates a position in the name list back to its font number; i must lie between 0 and the
	 * number of fonts minus one.
	 */
	public int getSchriftartNrArray(int i) throws Exception {
		return schriftartNrArray[i];
	}

}
