/*
 * Builds, at startup, a static tree of menu entries and a map from the numeric constants to those
 * entries, so other code can fetch any entry by its number. createMenuMap must run before getMenu:
 * it creates a fresh map and root node and adds five group nodes under the root. Each private
 * create method then fills one group, putting every entry both under the group node and into the
 * map under its number. An entry holds its display text, mnemonic key, function name, optional key
 * code, colour, icon and toolbar placement. Permission and toolbar state are kept twice, as built
 * and as current, so hasChanged can report whether either was altered.
 */
package renvotor.tools;

import renvotor.Bst;

import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * Each instance is one node of the menu tree, either a group or an entry; through
 * DefaultMutableTreeNode.add a group holds its entries as children, while the static members hold
 * the whole table.
 */
public class BMenues extends DefaultMutableTreeNode {

    /**
     * Raw map whose int keys are autoboxed to Integer and whose values are BMenues objects, cast
     * back in getMenu; it stays null until createMenuMap runs and is replaced by each later call.
     */
    private static HashMap menuMap;
    /**
     * Root of the tree, built with the two-argument constructor, so its menuNr is -1 and it is
     * never put into menuMap; no method in this class returns it.
     */
    private static BMenues menuRoot;

    /**
     * -1 marks a separator in the menu number tables of the masks. The other constants are the
     * numbers under which the create methods put the entries into menuMap.
     */
    public static final int mToolbarTrenner = -1;

    public static final int mDatei = 1000;
    public static final int mEnde = 1001;
    public static final int mAbbrechen = 1002;
    public static final int mZurueck = 1003;
    public static final int mSchliessen = 1004;
    public static final int mSpeichern = 1005;
    public static final int mAktualisieren = 1020;
    public static final int mAktuelles = 1080;
    public static final int mDownloadInfo = 1081;

    public static final int mWerk = 2000;
    public static final int mSchnellSuche = 2020;
    public static final int mSchnellFindenAlles = 2021;
    public static final int mSchnellFindenTitel = 2022;
    public static final int mSchnellFindenName = 2023;
    public static final int mErweiterteSuche = 2024;
    public static final int mErweiterteSucheZuletzt = 2025;
    public static final int mSucheNeueWerke = 2026;
    public static final int mWeiter = 2027;
    public static final int mZeigeTreffer = 2028;
    public static final int mSortTreffer = 2029;
    public static final int mSchnellFindenZimt = 2030;

    public static final int mAuswahlWerkBestellen = 2040;
    public static final int mAlleFamWerkeBestellen = 2042;
    public static final int mBestellungNormPrio = 2055;
    public static final int mBestellungHohePrio = 2056;
    public static final int mBestellungLoeschen = 2058;

    public static final int mBestellungFuerOnlineProfil = 2071;
    public static final int mDownload = 2073;
    public static final int mOnlineRueckgabe = 2074;
    public static final int mDownloadZeitschrift = 2075;
    public static final int mZeitschriftZurueck = 2076;
    public static final int mOnlineExplorerStarten = 2077;
    public static final int mHoerprobe = 2078;
    public static final int mHoerprobeStop = 2079;
    
    public static final int mFirstSeite = 2081;
    public static final int mLastSeite = 2084;
    public static final int mPriorSeite = 2086;
    public static final int mNextSeite = 2087;

    public static final int mEinstellungen = 3000;
    public static final int mFensterMaximiert = 3010;
    public static final int mZeigeEndeMeldung = 3013;
    public static final int mZeigeAlleMeldungen = 3014;
    public static final int mLoginDatenLoeschen = 3015;
    public static final int mDaisyPlayBuch = 3023;
    public static final int mGrosseSchrift = 3031;
    public static final int mFarbenVerwendet = 3032;
    
    public static final int mLogin = 4001;
    public static final int mLoginMail = 4002;
    public static final int mLogout = 4003;
    public static final int mRegistrieren = 4004;
    public static final int mNutzungsordnung = 4005;
    public static final int mMeineDaten = 4006;
    public static final int mChangePassword = 4007;
    public static final int mResetPassword = 4008;

    public static final int mWechselnZuDaisy = 4011;
    public static final int mWechselnZuBraille = 4012;
    public static final int mWechselnZuFilm = 4013;
    public static final int mWechselnZuZeitschrift = 4014;
    public static final int mWechselnZuGD = 4015;

    public static final int mZeigeBestListe = 4041;
    public static final int mZeigeBestListeName = 4042;
    public static final int mStandardBestListe = 4045;

    public static final int mIntern = 9900;
    public static final int mOkEnter = 9901;
    public static final int mJa = 9902;
    public static final int mNeinEnter = 9903;

    public static final int mHilfe = 9910;
    public static final int mZeigeHilfe = 9911;
    public static final int mUeberRenvoTor = 9912;
    public static final int mNeuesInRenvoTor = 9915;

    
    /**
     * Builds the root and the groups Datei, Werk, Einstellungen, Hilfe and Intern in that order,
     * each group being put into the map and added under the root before its own entries are
     * created. A second call discards the earlier map and root, so nodes fetched before then are
     * no longer reachable through getMenu. If any step throws, the map keeps only the entries
     * added up to that point.
     */
    public static void createMenuMap() throws Exception {

        menuMap = new HashMap();

        // Every group and entry in this class uses group number 1, and all groups except Intern
        // use toolbar value 1.
        int lGruppeNr = 1;
        int lToolbar = 1;
        // menuRoot
        int lMNr = mDatei;
        menuRoot = new BMenues("Gruppe", lGruppeNr);

        // The Datei group uses the six-argument constructor with an empty function name and key 0,
        // so isMenu stays false and its toolbar value stays 0, unlike the four groups below, which
        // pass lToolbar 1. Its text "&Datei" gives a mnemonic from the lowercase 'd'.
        BMenues lMDatei = new BMenues(lGruppeNr, lMNr, "&Datei", "", 0, null);
        menuMap.put(lMNr, lMDatei);
        menuRoot.add(lMDatei);
        createMenuDatei(lMDatei);

        lMNr = mWerk;
        BMenues lMWerk = new BMenues(lGruppeNr, lMNr, "&Werk", lToolbar, "", "", null);
        menuMap.put(lMNr, lMWerk);
        menuRoot.add(lMWerk);
        createMenuWerk(lMWerk);

        lMNr = mEinstellungen;
        BMenues lMEinstellungen = new BMenues(lGruppeNr, lMNr, "&Einstellungen", lToolbar, "", "", null);
        menuMap.put(lMNr, lMEinstellungen);
        menuRoot.add(lMEinstellungen);
        createMenuEinstellungen(lMEinstellungen);

        lMNr = mHilfe;
        // "Hilfe" and "Intern" contain no '&', so altKey stays 0 for these two groups.
        BMenues lMHilfe = new BMenues(lGruppeNr, lMNr, "Hilfe", lToolbar, "", "", null);
        menuMap.put(lMNr, lMHilfe);
        menuRoot.add(lMHilfe);
        createMenuHilfe(lMHilfe);

        lMNr = mIntern;
        BMenues lMIntern = new BMenues(lGruppeNr, lMNr, "Intern", lToolbar, "", "", null);
        menuMap.put(lMNr, lMIntern);
        menuRoot.add(lMIntern);
        createMenuIntern(lMIntern);

    }

    /**
     * Fills the Datei group with seven entries. The first three pass "ESCAPE" to the
     * seven-argument constructor, which does not store that string, so their getTaste returns 0.
     * mAktualisieren uses the six-argument constructor, so SWT.F5 is stored in taste and is the
     * only nonzero key code in this group.
     */
    private static void createMenuDatei(BMenues pMDatei) throws Exception {

        int lGruppeNr = 1;
        int lToolbar = 1;

        int lMNr = mEnde;
        BMenues lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aEnde"), lToolbar, "endeFkt", "ESCAPE", null);
        menuMap.put(lMNr, lM);
        pMDatei.add(lM);

        lMNr = mAbbrechen;
        lM = new BMenues(lGruppeNr, lMNr, "Abbrechen", lToolbar, "abbrechenFkt", "ESCAPE", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMDatei.add(lM);

        lMNr = mZurueck;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aZurueck"), lToolbar, "zurueckFkt", "ESCAPE", null);
        menuMap.put(lMNr, lM);
        pMDatei.add(lM);

        lMNr = mSchliessen;
        // The six-argument constructor never sets the toolbar values, so this entry and the others
        // built this way start with inToolbar false.
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aSchliessen"), "schliessenFkt", 0, null);
        menuMap.put(lMNr, lM);
        pMDatei.add(lM);

        lMNr = mSpeichern;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aSpeichern"), "speichernFkt", 0, null);
        menuMap.put(lMNr, lM);
        pMDatei.add(lM);

        lMNr = mAktualisieren;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aAktualisieren"), "aktualisierenFkt", SWT.F5, Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMDatei.add(lM);

        lMNr = mDownloadInfo;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aDownloadInfo"), "downloadInfoFkt", 0, null);
        menuMap.put(lMNr, lM);
        pMDatei.add(lM);

    }

    /**
     * Fills the Einstellungen group. The six entries from mFensterMaximiert to mFarbenVerwendet
     * are marked as check buttons; the switch, login, password and list entries are plain. Entries
     * built with the six-argument constructor are outside the toolbar, the rest start in it.
     */
    private static void createMenuEinstellungen(BMenues pMEinstellungen) throws Exception {

        int lGruppeNr = 1;
        int lToolbar = 1;
        BMenues lM;

        int lMNr = mFensterMaximiert;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aFensterMaximiert"), lToolbar, "maximiertFkt", "", null);
        // Neither constructor takes the check flag, so it is set on the finished node; since the
        // map and the tree hold the same object, the flag is visible through either one.
        lM.setIsCheckButton(true);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);

        lMNr = mZeigeEndeMeldung;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aZeigeEndeMeldung"), lToolbar, "zeigeEndeMeldungFkt", "", null);
        lM.setIsCheckButton(true);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);

        lMNr = mZeigeAlleMeldungen;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aZeigeAlleMeldungen"),
            lToolbar, "zeigeAlleMeldungenFkt", "", null);
        lM.setIsCheckButton(true);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);
        
        lMNr = mLoginDatenLoeschen;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aLoginDatenLoeschen"),
            lToolbar, "loginDatenLoeschenFkt", "", null);
        lM.setIsCheckButton(true);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);

        lMNr = mGrosseSchrift;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aGrosseSchrift"), lToolbar, "grosseSchriftFkt", "", null);
        lM.setIsCheckButton(true);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);

        lMNr = mFarbenVerwendet;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aFarbenVerwendet"), lToolbar, "farbenVerwendetFkt", "", null);
        lM.setIsCheckButton(true);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);

        // The five switch entries share colour Bst.cSBlau and the toolbar value 1; only their text
        // keys and function names differ.
        lMNr = mWechselnZuDaisy;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aWechselnZuDaisy"), lToolbar, "wechselnZuDaisyFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);

        lMNr = mWechselnZuBraille;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aWechselnZuBraille"), lToolbar, "wechselnZuBrailleFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);

        lMNr = mWechselnZuFilm;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aWechselnZuFilm"), lToolbar, "wechselnZuFilmFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);

        lMNr = mWechselnZuZeitschrift;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aWechselnZuZeitschrift"), lToolbar, "wechselnZuZeitschriftFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);

        lMNr = mWechselnZuGD;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aWechselnZuGD"), lToolbar, "wechselnZuGDFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);

        lMNr = mLogin;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aLogin"), lToolbar, "loginFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);

        lMNr = mLoginMail;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aLoginMail"), lToolbar, "loginMailFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);
        
        lMNr = mLogout;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aLogout"), lToolbar, "logoutFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);

        lMNr = mMeineDaten;
        // Uses the six-argument constructor with a null colour, so farbe stays null for this
        // entry, unlike the surrounding entries that pass Bst.cSBlau.
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aPersoenlicheDaten"), "meineDatenFkt", 0, null);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);
        
        lMNr = mRegistrieren;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aRegistrieren"), "registrierenFkt", 0, Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);
        
        lMNr = mNutzungsordnung;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aZeigeNutzung"), "zeigeNutzungsordnungFkt", 0, Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);
        
        lMNr = mChangePassword;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aChangePW"), lToolbar, "changePWFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);
        
        lMNr = mResetPassword;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aResetPW"), lToolbar, "resetPWFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);

        lMNr = mZeigeBestListe;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aZeigeBestListe"), "zeigeBestListeFkt", 0, Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);
        
        lMNr = mZeigeBestListeName;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aZeigeBestListeName"), "zeigeBestListeNameFkt", 0, Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);

        lMNr = mStandardBestListe;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aStandardBestListe"), "setStandardBestListeFkt", 0, Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMEinstellungen.add(lM);

    }

    /**
     * Fills the Werk group with search, order, download, playback and page navigation entries.
     * Search entries start in the toolbar; order and download entries use the six-argument
     * constructor and start outside it. The four page entries also get an icon whose width and
     * height are both set from Bst.iconGroesse26.
     */
    private static void createMenuWerk(BMenues pMWerk) throws Exception {

        int lGruppeNr = 1;
        int lToolbar = 1;
        BMenues lM;

        int lMNr = mSchnellSuche;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aSchnellSuche"), lToolbar, "schnellSucheFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mSchnellFindenAlles;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aSchnellSuchenAlles"), lToolbar, "schnellFindenAllesFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mSchnellFindenTitel;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aSchnellSuchenTitel"), lToolbar, "schnellFindenTitelFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mSchnellFindenName;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aSchnellSuchenName"), lToolbar, "schnellFindenNameFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mErweiterteSuche;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aErweiterteSuche"), lToolbar, "erweiterteSucheFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mErweiterteSucheZuletzt;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aErweiterteSucheZuletzt"), lToolbar, "erweiterteSucheZuletztFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mSucheNeueWerke;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aSucheNeueWerke"), lToolbar, "sucheNeueWerkeFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mWeiter;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aWeiter"), lToolbar, "weiterFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mSchnellFindenZimt;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aSchnellSuchenZimt"), lToolbar, "schnellFindenZimtFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mZeigeTreffer;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aZeigeTreffer"), lToolbar, "zeigeTrefferFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mSortTreffer;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aSortTreffer"), lToolbar, "sortTrefferFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mAuswahlWerkBestellen;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aWerkBestellen"), "werkBestellenFkt", 0, Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mAlleFamWerkeBestellen;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aFamTitelBestellen"), lToolbar, "alleFamTitelBestellenFkt", "", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mBestellungNormPrio;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aBestellungNormPrio"), "bestellungNormPrioFkt", 0, Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mBestellungHohePrio;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aBestellungHohePrio"), "bestellungHohePrioFkt", 0, Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mBestellungLoeschen;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aBestellungLoeschen"), "deleteBestellungFkt", 0, Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mBestellungFuerOnlineProfil;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aWerkFuerDaisyOnlineBestellen"), "werkFuerDaisyOnlineBestellenFkt", 0, Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mDownload;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aDownload"), "downloadFkt", 0, Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mOnlineRueckgabe;
        // This entry and mZeitschriftZurueck are the only ones that pass Bst.cSRot; all other
        // coloured entries pass Bst.cSBlau.
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aDaisyOnlineZurueck"), "daisyOnlineZurueckFkt", 0, Bst.cSRot);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mDownloadZeitschrift;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aDownloadZeitschrift"), "downloadZeitschriftFkt", 0, Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mZeitschriftZurueck;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aZeitschriftZurueck"), "zeitschriftZurueckFkt", 0, Bst.cSRot);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);
        
        lMNr = mOnlineExplorerStarten;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aDaisyOnlineExplorer"), "daisyOnlineExplorerFkt", 0, Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);
        
        // mDaisyPlayBuch lies in the 3000 block of constants, yet the entry is added under the
        // Werk group: the parent comes only from which node add is called on, not from the number.
        lMNr = mDaisyPlayBuch;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aDaisyPlayBuch"), "daisyPlayBuchFkt", 0, Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mHoerprobe;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aDaisyHoerprobe"), "daisyHoerprobeFkt", 0, Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mHoerprobeStop;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aDaisyHoerprobeStop"), "daisyHoerprobeStopFkt", 0, Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mFirstSeite;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("yZumAnfang"), lToolbar, "firstSeiteFkt", "ctrl HOME", null);
        // setIcon passes one size to both setIconBreit and setIconHoch, so the icon is square.
        lM.setIcon(Bst.iconHomeStr, Bst.iconGroesse26);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mLastSeite;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("yZumEnde"), lToolbar, "lastSeiteFkt", "ctrl END", null);
        lM.setIcon(Bst.iconEndStr, Bst.iconGroesse26);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mPriorSeite;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("yPriorSeite"), lToolbar, "priorSeiteFkt", "PAGE_UP", null);
        lM.setIcon(Bst.iconPriorStr, Bst.iconGroesse26);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);

        lMNr = mNextSeite;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("yNextSeite"), lToolbar, "nextSeiteFkt", "PAGE_DOWN", null);
        lM.setIcon(Bst.iconNextStr, Bst.iconGroesse26);
        menuMap.put(lMNr, lM);
        pMWerk.add(lM);
        
    }

    /**
     * Fills the Hilfe group with four entries; the help entry gets an icon, and the about entry is
     * the only entry in this class whose keinFocus flag is set.
     */
    private static void createMenuHilfe(BMenues pMHilfe) throws Exception {

        int lGruppeNr = 1;
        int lToolbar = 1;

        int lMNr = mZeigeHilfe;
        BMenues lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aHilfe"), lToolbar, "zeigeHilfe", "F1", null);
        lM.setIcon(Bst.iconHilfeStr, Bst.iconGroesse26);
        menuMap.put(lMNr, lM);
        pMHilfe.add(lM);

        lMNr = mAktuelles;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aAktuelles"), "aktuellesFkt", 0, null);
        menuMap.put(lMNr, lM);
        pMHilfe.add(lM);

        lMNr = mUeberRenvoTor;
        // The "F1" string is not stored by this constructor, so passing it again here gives this
        // entry no key code.
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aUeberRenvoTor"), lToolbar, "aboutFkt", "F1", null);
        lM.setKeinFocus(true);
        menuMap.put(lMNr, lM);
        pMHilfe.add(lM);

        lMNr = mNeuesInRenvoTor;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aNeuesInRenvoTor"), "neuesFkt", 0, null);
        menuMap.put(lMNr, lM);
        pMHilfe.add(lM);

    }

    /**
     * Fills the Intern group. lToolbar is 0 here, so all three entries start outside the toolbar;
     * their "ENTER" strings are not stored, so getTaste returns 0 for each.
     */
    private static void createMenuIntern(BMenues pMIntern) throws Exception {

        int lGruppeNr = 1;
        int lToolbar = 0;
        BMenues lM;

        int lMNr = mOkEnter;
        lM = new BMenues(lGruppeNr, lMNr, "Ok", lToolbar, "okFkt", "ENTER", Bst.cSBlau);
        menuMap.put(lMNr, lM);
        pMIntern.add(lM);

        lMNr = mJa;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("aJa"), lToolbar, "jaFkt", "", null);
        menuMap.put(lMNr, lM);
        pMIntern.add(lM);

        lMNr = mNeinEnter;
        lM = new BMenues(lGruppeNr, lMNr, Bst.cTx.gS("yNein"), lToolbar, "neinFkt", "ENTER", null);
        menuMap.put(lMNr, lM);
        pMIntern.add(lM);

    }

    /**
     * Looks the number up in menuMap and casts the result. A number never put, such as
     * mToolbarTrenner (-1), yields null; before the first createMenuMap call the map itself is
     * null and the lookup throws NullPointerException.
     */
    public static BMenues getMenu(int lMenuNr) {
        return (BMenues) menuMap.get(lMenuNr);
    }

    /**
     * True only when a non-empty function name was given, so group nodes and the root report false
     * from isTypMenu.
     */
    private boolean isMenu = false;

    private int menuNr;
    private int gruppeNr;
    private String name;
    private String menuText;
    private boolean enabled;
    private String fktName;
    private String kurzname;
    private int menuTyp;
    private String iconName;
    private int iconBreit;
    private int iconHoch;
    private boolean iconOnly;
    /**
     * Key code stored only by the six-argument constructor; 0 otherwise.
     */
    private int taste;
    /**
     * Mnemonic code built in setNameAltKey; 0 when the name has no '&' or the '&' is the last
     * character.
     */
    private int altKey;
    private Color farbe;

    /**
     * Set to true by setAllowed and setInToolbar on a real change and never reset in this class;
     * hasChanged does not read it.
     */
    private boolean modified;
    /**
     * The Neu fields hold the current permission and toolbar state; the Alt fields hold the state
     * from construction and are written only in the constructors, so they serve as the baseline
     * for hasChanged.
     */
    private boolean isAllowedNeu;
    private boolean isAllowedAlt;
    private int toolbarNeu;
    private int toolbarAlt;

    private boolean keinFocus;
    private boolean isCheckButton;

    private String helpDateiName;

    /**
     * Group constructor used for the root: setNameAltKey is not called, so menuText stays null and
     * altKey 0, and both allowed flags keep their default false, so isAllowed returns false while
     * hasChanged still returns false.
     */
    public BMenues(String pName, int pGruppeNr) {
        super(pName);
        name = pName;
        enabled = true;
        gruppeNr = pGruppeNr;
        menuNr = -1;
    }

    /**
     * isMenu becomes true only for a non-null, non-empty function name. pToolbar is stored as both
     * toolbar values; pTaste is not stored, so taste keeps its default 0. A null pFarbe leaves farbe null.
     */
    public BMenues(int pGruppeNr, int pMenuNr, String pName, int pToolbar, String pFktName, String pTaste, Color pFarbe) {

        if (pFktName != null)
            if (pFktName.length() != 0)
                isMenu = true;

        gruppeNr = pGruppeNr;
        menuNr = pMenuNr;
        name = pName;
        enabled = true;

        setNameAltKey(pName);

        // Both allowed flags start true and both toolbar values start equal, so hasChanged() is
        // false for a newly built node.
        isAllowedAlt = true;
        isAllowedNeu = true;

        fktName = pFktName;
        toolbarNeu = pToolbar;
        toolbarAlt = pToolbar;

        if (pFarbe != null)
            farbe = pFarbe;

    }

    /**
     * Stores pTaste as the key code, unlike the seven-argument constructor, but never touches the
     * toolbar values, so toolbarNeu and toolbarAlt both stay 0 and the entry starts outside the
     * toolbar. As both allowed flags are set true and both toolbar values are equal, hasChanged is
     * false for a new entry.
     */
    public BMenues(int pGruppeNr, int pMenuNr, String pName, String pFktName, int pTaste, Color pFarbe) {

        if (pFktName != null)
            if (pFktName.length() != 0)
                isMenu = true;

        gruppeNr = pGruppeNr;
        menuNr = pMenuNr;
        name = pName;
        enabled = true;

        setNameAltKey(pName);

        isAllowedAlt = true;
        isAllowedNeu = true;

        fktName = pFktName;
        taste = pTaste;

        if (pFarbe != null)
            farbe = pFarbe;

    }

    /**
     * Finds the first '&' and, if a character follows it, combines that character in lowercase
     * with the fixed modifier constant. Example: "&Werk" gives i = 0, the character at index 1
     * lowercased is 'w', and altKey becomes the constant OR 'w'. A null name makes new
     * StringBuffer(name) throw NullPointerException.
     */
    private void setNameAltKey(String name) {

        StringBuffer t = new StringBuffer(name);
        int i = t.indexOf("&");
        if (i != -1) {
            if ((i + 1) < t.length()) {
                // mnemonic character after '&' combined with the modifier bits
                altKey = 0x1010000 | (name.toLowerCase().charAt(i + 1));
            }
        }
        // The buffer is never changed, so menuText equals the name as passed, '&' included.
        menuText = t.toString();

    }

    public int getGruppeNr() {
        return gruppeNr;
    }

    public int getMenuNr() {
        return menuNr;
    }

    public String getName() {
        return name;
    }

    public String getMenuText() {
        return menuText;
    }

    public String getKurzname() {
        return kurzname;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    /**
     * Sets name, width and height in one call; used for the page navigation and help entries.
     */
    public void setIcon(String pIconName, int pIconGroesse) {
        setIconName(pIconName);
        setIconBreit(pIconGroesse);
        setIconHoch(pIconGroesse);
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String s) {
        iconName = s;
    }

    public int getIconBreit() {
        return iconBreit;
    }

    public void setIconBreit(int i) {
        iconBreit = i;
    }

    public int getIconHoch() {
        return iconHoch;
    }

    public void setIconHoch(int i) {
        iconHoch = i;
    }

    public boolean getIconOnly() {
        return iconOnly;
    }

    public void setIconOnly(boolean b) {
        iconOnly = b;
    }

    public String getFktName() {
        return fktName;
    }

    public int getAltKey() {
        return altKey;
    }

    public int getTaste() {
        return taste;
    }

    public Color getFarbe() {
        return farbe;
    }

    public boolean isTypMenu() {
        return isMenu;
    }
    
    /**
     * Returns the current permission, not the one from construction.
     */
    public boolean isAllowed() {
        return isAllowedNeu;
    }

    /**
     * Writes only on a real change, so passing the current value leaves modified untouched.
     */
    public void setAllowed(boolean pAllow) {
        if (pAllow != isAllowedNeu) {
            modified = true;
            isAllowedNeu = pAllow;
        }
    }

    public int getToolbar() {
        return toolbarNeu;
    }

    /**
     * Any nonzero toolbar value counts as being in the toolbar; the values used in this class are
     * 0 and 1.
     */
    public boolean inToolbar() {
        if (toolbarNeu == 0)
            return false;
        else
            return true;
    }

    /**
     * Maps true to 1 and false to 0 before comparing, so an entry whose value already matches is
     * not marked modified.
     */
    public void setInToolbar(boolean pToolbar) {
        int lToolbar = 0;
        if (pToolbar)
            lToolbar = 1;

        if (lToolbar != toolbarNeu) {
            modified = true;
            toolbarNeu = lToolbar;
        }
    }

    /**
     * Goes through setAllowed, so each toggle counts as a change and sets modified.
     */
    public void toggle() {
        setAllowed(!isAllowed());
    }

    /**
     * A value of 0 becomes 1 and any nonzero value becomes 0.
     */
    public void toggleToolbar() {
        if (toolbarNeu == 0)
            setInToolbar(true);
        else
            setInToolbar(false);
    }

    /**
     * Compares current against constructed values rather than reading modified, so two toggles
     * cancel out: an entry built in the toolbar, toggled out and back in, reports false again.
     */
    public boolean hasChanged() {
        if (toolbarNeu == toolbarAlt && isAllowedNeu == isAllowedAlt)
            return false;
        else
            return true;
    }

    public boolean getKeinFocus() {
        return keinFocus;
    }

    /**
     * Only stored here; in this class only the about entry sets it.
     */
    public void setKeinFocus(boolean b) {
        keinFocus = b;
    }

    public boolean isCheckButton() {
        return isCheckButton;
    }

    public void setIsCheckButton(boolean b) {
        isCheckButton = b;
    }

    /**
     * No create method sets a help file name, so getHelpDateiName returns null until some caller
     * sets it.
     */
    public void setHelpDateiName(String s) {
        helpDateiName = s;
    }

    public String getHelpDateiName() {
        return helpDateiName;
    }

}
