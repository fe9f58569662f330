/*
 * Base class for data-entry screens: it supplies shared widgets, a cache of the logged-in user's
 * personal data, a sort-choice radio group, a background search and the result tables for each
 * medium. ermittleTrefferRest runs the REST search for a SuchContext on a worker thread. It then
 * shows an error, a no-hits message or the hit screen, depending on what the worker stored in that
 * context. createWerkTabelle turns a hit list into a table, using one column builder chosen by the
 * current medium type and the search type. Every builder refills the shared fields werkTable and
 * werkTableColumns, and the resize listener reads them later. Personal data is cached in fields by
 * lesePersoenlicheDaten and is only as current as the last call to it.
 */
package renvotor.tools.bild;

import renvotor.Bst;
import renvotor.interfaces.RenvotorArchivBrailleXML;
import renvotor.interfaces.RenvotorArchivDaisyXML;
import renvotor.interfaces.RenvotorArchivFilmXML;
import renvotor.interfaces.RenvotorArchivGDXML;
import renvotor.interfaces.RenvotorBestellungBrailleXML;
import renvotor.interfaces.RenvotorBestellungDaisyXML;
import renvotor.interfaces.RenvotorBestellungFilmXML;
import renvotor.interfaces.RenvotorBestellungGDXML;
import renvotor.interfaces.RenvotorSystematikXML;
import renvotor.interfaces.RenvotorWerkBrailleXML;
import renvotor.interfaces.RenvotorWerkDaisyXML;
import renvotor.interfaces.RenvotorWerkFilmXML;
import renvotor.interfaces.RenvotorWerkGDXML;
import renvotor.interfaces.RenvotorZimtXML;
import renvotor.tools.BMenues;
import renvotor.tools.SuchContext;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.ws.rs.ClientErrorException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;

/**
 * Die Klasse BMaskenFelder ist eine Oberklasse fuer alle GUI-Eingabemasken mit
 * Dateneingaben
 * 
 */
public abstract class BMaskenFelder extends BMaske
{
    // Steuerelemente

    protected Text suchbegriffNrText;
    protected Text suchNameText;
    protected Text suchTitelText;
    protected Text suchInhaltText;
    protected Text suchKatalogNrText;
    protected Text suchSprecherText;

    // XXX moeglicherweise zentral in suchcontext?
    protected EnumSet sortSet;

    /**
     * Sort options in the order createBild30Sort created their radio buttons; index i here and
     * sortRadioButton[i] always describe the same option, so a selected button's position maps
     * straight to its SortFunktion.
     */
    protected Bst.SortFunktion[] sortArray;

    protected Bst.SortFunktion aktSort;

    /**
     * Parallel to sortArray. At most one button starts selected, and none does when the
     * SuchContext's sort index lies outside 0 to size minus 1.
     */
    protected Button[] sortRadioButton;

    protected Button[] sucheInRadioButton;

    protected Text sucheInText;

    protected Button standortRadioNein;

    protected Button standortRadioNurHamburg;

    protected Button standortRadioNurBonn;

    protected Combo kategorieBox;
    
    protected Tree kategorieTree;

    protected Combo minZeitBox, maxZeitBox;

    protected Combo vonProdBox, bisProdBox;

    protected Combo vonErschBox, bisErschBox;

    protected Combo schriftartBox;

    protected Text maxAnzBandText;

    /**
     * Shared by createWerkTabelle and createSystematikTable; each call replaces the reference, and
     * the resize listener reads this field when the resize happens, not when the listener was
     * registered.
     */
    protected Table werkTable;

    /**
     * One entry per column of the most recently built table, sized from the length of the title
     * array given to the builder; createWerkTabelle sums these widths right after the builder
     * returns.
     */
    protected TableColumn[] werkTableColumns;

    // XXX Problem mit deutschen Umlauten, wenn Datein im UTF-8 gespeichert
    // werden?
    private final String[] tabTitelDaisy =  {
        "Name", "Titel", "Systematik", "Nr.", "Sprecher", "Dauer", "Bemerkung"
    };

    /**
     * Each title array fixes column count and order for one medium and list kind. The plain,
     * Bestellung and Archiv variants share their leading columns and differ only at the end:
     * Bemerkung, or Status and Bestellt, or Ausleihe and Rückgabe.
     */
    private final String[] tabTitelBestellungDaisy =  {
        "Name", "Titel", "Systematik", "Nr.", "Sprecher", "Dauer", "Status", "Bestellt"
    };

    private final String[] tabTitelArchivDaisy =  {
        "Name", "Titel", "Systematik", "Nr.", "Sprecher", "Dauer", "Ausleihe", "Rückgabe"
    };

    /**
     * Used for the Zimt search under both the Daisy and the Braille medium type; its widths and
     * alignments come from createWerkTableZimt.
     */
    private final String[] tabTitelZimt =  {
        "Name", "Titel", "Z-Nr.", "Katalog-Nr", "Produzent", "Medien", "Notiz"
    };

    private final String[] tabTitelBraille =  {
        "Name", "Titel", "Systematik", "Nr.", "Schrift", "Produktionsort",
        "#Bände", "Bemerkung"
    };

    private final String[] tabTitelBestellungBraille =  {
        "Name", "Titel", "Systematik", "Nr.", "Schrift", "Produktionsort",
        "#Bände", "Status", "Bestellt"
    };

    private final String[] tabTitelArchivBraille =  {
        "Name", "Titel", "Systematik", "Nr.", "Schrift", "Produktionsort",
        "#Bände", "Ausleihe", "Rückgabe"
    };

    /**
     * The Film arrays put Titel first, which is why createWerkTabelle gives the spare width to
     * column 0 for Film but to column 1 for the other media.
     */
    private final String[] tabTitelFilm =  {
        "Titel", "Systematik", "Name", "Nr.", "Dauer", "Bemerkung"
    };

    private final String[] tabTitelBestellungFilm =  {
        "Titel", "Systematik", "Name", "Nr.", "Dauer", "Status", "Bestellt"
    };

    private final String[] tabTitelArchivFilm =  {
        "Titel", "Systematik", "Name", "Nr.", "Dauer", "Ausleihe", "Rückgabe"
    };

    /**
     * Large-print order: #Bände comes before Schriftgröße, and the GD builders align the first
     * right and the second left.
     */
    private final String[] tabTitelGD =  {
        "Name", "Titel", "Systematik", "Nr.", "#Bände", "Schriftgröße",
        "Bemerkung"
    };

    private final String[] tabTitelBestellungGD =  {
        "Name", "Titel", "Systematik", "Nr.", "#Bände", "Schriftgröße",
        "Status", "Bestellt"
    };

    private final String[] tabTitelArchivGD =  {
        "Name", "Titel", "Systematik", "Nr.", "#Bände", "Schriftgröße",
        "Ausleihe", "Rückgabe"
    };

    /**
     * Two-column title set for createSystematikTable, which reads pTitels[0] and pTitels[1] and
     * sizes werkTableColumns by the array length.
     */
    protected final String[] tabTitelSystematik =  {
        "Name", "Anzahl Werke"
    };

    // persönliche Daten -----------------------
    protected Text detailText;
    
    protected StyledText detailStyledText;

    protected Text nutzerNummerText;

    protected Text anredeText;

    protected Text vorNameText;

    protected Text nachNameText;

    protected Text geburtsdatumText;

    protected Text eMailAdresseText;

    protected Text passwortText;

    protected Text passwortNeu1Text;

    protected Text passwortNeu2Text;

    protected Text adressZeile1Text;

    protected Text adressZeile2Text;

    protected Text adressZeile3Text;

    protected Text adressZeile4Text;

    protected Text libHinweisText;

    /**
     * Zero until lesePersoenlicheDaten has run; persoenlicheDatenVorhanden treats 0 as a missing
     * user number.
     */
    protected int nutzerNr;

    /**
     * The empty-string defaults hold only until lesePersoenlicheDaten copies in the user's values,
     * which may then be null; persoenlicheDatenVorhanden therefore tests for null as well as for
     * emptiness.
     */
    protected String anrede = "";

    protected String vorname = "";

    protected String nachname = "";

    /**
     * Stays null until the user data is read; persoenlicheDatenVorhanden does not check it.
     */
    protected Date geburtsdatum = null;

    protected String adressZeile1 = "";

    protected String adressZeile2 = "";

    protected String adressZeile3 = "";

    protected String adressZeile4 = "";

    protected String eMailAdresse = "";

    protected String passwort = "";

    /**
     * Both constructors only hand over to BMaske; no field declared here gets a value until a
     * subclass calls the read or create methods.
     */
    public BMaskenFelder() throws Exception
    {
        super();
    }

    /**
     * Same as the no-argument constructor, but passes pTitel on to BMaske.
     */
    public BMaskenFelder(String pTitel) throws Exception
    {
        super(pTitel);
    }

    /**
     * Refreshes the cached personal data: cTx.leseNutzer() runs first, then each field is copied
     * from cTx.getNutzer(), so the getters below return the values of this read. If leseNutzer
     * throws, the exception propagates and every field keeps its previous value.
     */
    protected void lesePersoenlicheDaten() throws Exception
    {
        cTx.leseNutzer();
        nutzerNr = cTx.getNutzer().getNutzNr();
        anrede = cTx.getNutzer().getAnrede();
        vorname = cTx.getNutzer().getVorname();
        nachname = cTx.getNutzer().getNachname();
        geburtsdatum = cTx.getNutzer().getGeburtsdatum();
        adressZeile1 = cTx.getNutzer().getAdrZeile1();
        adressZeile2 = cTx.getNutzer().getAdrZeile2();
        adressZeile3 = cTx.getNutzer().getAdrZeile3();
        adressZeile4 = cTx.getNutzer().getAdrZeile4();
        eMailAdresse = cTx.getNutzer().getEMail();
        passwort = cTx.getNutzer().getPasswort();
    }

    // liest die persoenlichen Daten neu ein und gibt true zurueck, falls
    // Vorname, Name, die ersten beiden Adresszeilen und die Nutzernummer gesetzt sind
    public boolean persoenlicheDatenVorhanden() throws Exception
    {
        // Reloads first, so the check sees the current user data rather than values cached by an
        // earlier read.
        lesePersoenlicheDaten();
        if (vorname == null || nachname == null || adressZeile1 == null || adressZeile1.length() == 0 || adressZeile2 == null
                || adressZeile2.length() == 0 || nutzerNr == 0) return false;
        return true;
    }

    /**
     * Builds the paging toolbar with the first, previous, next and last page items in that order;
     * pack sizes it to those four items before it is returned for the caller to place.
     */
    protected ToolBar createNaviToolBarTabelle(Composite pParent) throws Exception
    {
        ToolBar lToolBar = cTx.aktShell.createToolBar(pParent);
        createToolItem(lToolBar, BMenues.mFirstSeite);
        createToolItem(lToolBar, BMenues.mPriorSeite);
        createToolItem(lToolBar, BMenues.mNextSeite);
        createToolItem(lToolBar, BMenues.mLastSeite);
        lToolBar.pack();
        lToolBar.setEnabled(true);
        return lToolBar;
    }

    /**
     * Adds a toolbar with a single back item; unlike createNaviToolBarTabelle it neither packs nor
     * returns the toolbar.
     */
    protected void createZumMenuToolBar(Composite pParent) throws Exception
    {
        ToolBar lToolBar = cTx.aktShell.createToolBar(pParent);
        createToolItem(lToolBar, BMenues.mZurueck);
    }

    /**
     * Builds a vertical group of radio buttons, one for each sort option valid for the search
     * type, and fills sortArray and sortRadioButton in step. The button whose position equals
     * pSC.getSuchSortInd() starts selected. The returned outer composite holds the group.
     */
    protected Composite createBild30Sort(Composite pParent, SuchContext pSC) throws Exception
    {
        Composite lC = new Composite(pParent, SWT.NONE);
        final Group lCSort = new Group(lC, SWT.SHADOW_NONE);
        lCSort.setText("Sortierung der Treffer");
        // Only the group caption switches to the large label font here.
        if (cTx.getGrosseSchrift()) lCSort.setFont(Bst.grosserFontLabel);
        lCSort.setLayout(new RowLayout(SWT.VERTICAL));
        EnumSet.allOf(Bst.SortFunktion.class);
        // EnumSet.range includes both end points and follows the declaration order of
        // Bst.SortFunktion. Order-list searches therefore start at Bestellung, archive searches
        // run from name to EndDatumAb, and all other types run from name to genre, each giving a
        // different count.
        switch (pSC.getSuchtyp())
        {
            case SuchContext.suchtypBestListe:
                sortSet = EnumSet.range(Bst.SortFunktion.Bestellung, Bst.SortFunktion.genre);
                break;
            case SuchContext.suchtypArchiv:
                sortSet = EnumSet.range(Bst.SortFunktion.name, Bst.SortFunktion.EndDatumAb);
                break;
            default:
                sortSet = EnumSet.range(Bst.SortFunktion.name, Bst.SortFunktion.genre);
                break;
        }

        // Both arrays are sized from the chosen range so that index i names the same option in
        // each.
        sortArray = new Bst.SortFunktion[sortSet.size()];
        sortRadioButton = new Button[sortSet.size()];
        int i = 0;
        boolean lSelected = false;
        // EnumSet iterates in declaration order, so button positions follow enum order. The stored
        // sort index is a position within this range, so the same index can name a different
        // SortFunktion under another search type.
        Iterator lI = sortSet.iterator();
        while (lI.hasNext())
        {
            Bst.SortFunktion lEnum = (Bst.SortFunktion) lI.next();
            if (pSC.getSuchSortInd() == i)
                lSelected = true;
            else
                lSelected = false;
            sortRadioButton[i] = createRadioButton(lCSort, lEnum.getBezeichnung(), lSelected);
            sortArray[i++] = lEnum;
        }
        lCSort.pack();
        return lC;
    }

    /**
     * Runs the search for pSC off the UI thread and then shows one of four outcomes: an error
     * message, a no-answer message, a no-hits message, or the hit screen via zeigeNeuesBild. The
     * worker writes its outcome into pSC.result and any failure text into pSC's Fehlermeldung.
     * Those two values alone decide which outcome is shown.
     */
    protected void ermittleTrefferRest(final SuchContext pSC) throws Exception
    {
        // BusyIndicator runs this Runnable on the UI thread; it only starts the worker thread and
        // returns, so the REST calls themselves run outside event handling.
        Runnable lLongJob = new Runnable() {
            @Override
            public void run()
            {
                Thread lThread = new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Clears an error left over from an earlier search on the same
                        // SuchContext, so the check after the wait reports only failures of this
                        // run.
                        pSC.setFehlermeldung(null);
                        try
                        {
                            // Only the quick-search types and the new-works type issue a request
                            // here; for any other type pSC.result keeps whatever it held before.
                            switch (pSC.getSuchtyp())
                            {
                                case SuchContext.suchtypSchnellAlles:
                                    int lFamNr;
                                    pSC.addFormData("AutorTitel", pSC.getSuchbegriffNr());
                                    // The whole term is first tried as a combined author/title
                                    // search; the family fallback below runs only when this
                                    // returns zero hits.
                                    pSC.result = Bst.restClient.sucheWerk(pSC);

                                    // versuche zuerst aktuellen Suchbegriff zu finden
                                    int lAnzTreffer = pSC.result.getAnzTreffer();

                                    // hat nicht geklappt -> suche Familie
                                    if (lAnzTreffer == 0 && Bst.istNumerisch(pSC.getSuchbegriffNr(), false))
                                    {
                                        // Reached only with zero hits and a numeric term, which is
                                        // then taken as a family number: "4711" becomes famNr 4711
                                        // and is passed with 1 to sucheFamilienWerke. A number too
                                        // large for an int makes parseInt throw
                                        // NumberFormatException, and the Exception handler below
                                        // turns that into an error message.
                                        lFamNr = Integer.parseInt(pSC.getSuchbegriffNr());
                                        pSC.setFamNr(lFamNr);
                                        pSC.result = Bst.restClient.sucheFamilienWerke(pSC, 1);
                                    }
                                    break;
                                // Title-only and name-only quick searches differ solely in the
                                // form field that holds the term.
                                case SuchContext.suchtypSchnellTitel:
                                    pSC.addFormData("Titel", pSC.getSuchbegriffNr());
                                    pSC.result = Bst.restClient.sucheWerk(pSC);
                                    break;
                                case SuchContext.suchtypSchnellName:
                                    pSC.addFormData("Autor", pSC.getSuchbegriffNr());
                                    pSC.result = Bst.restClient.sucheWerk(pSC);
                                    break;
                                case SuchContext.suchtypNeueWerke:
                                    // Start date for new works: Bst.heute minus 30 calendar days,
                                    // with GregorianCalendar carrying across month and year
                                    // boundaries; the date is stored in pSC and also passed as the
                                    // string from Bst.getDatumStr.
                                    GregorianCalendar lGregDatum = new GregorianCalendar();
                                    lGregDatum.setTimeInMillis(Bst.heute.getTime());
                                    int lTage = 30;
                                    lGregDatum.add(Calendar.DATE, lTage * -1);
                                    Date lDatum = new Date(lGregDatum.getTimeInMillis());
                                    pSC.setNachtragDatumVon(lDatum);
                                    pSC.result = Bst.restClient.sucheNeueWerke(pSC, Bst.getDatumStr(lDatum));
                                    break;
                                // Suche nach Katalognummer, sonst nach Autor/Titel
                                case SuchContext.suchtypSchnellZimt:
                                    // Numeric input is sent as a catalogue number, anything else
                                    // as an author/title term; for example "12345" goes to
                                    // KatalogNummer and "Mond" to AutorTitel.
                                    if (Bst.istNumerisch(pSC.getSuchbegriffNr(), false))
                                        pSC.addFormData("KatalogNummer", pSC.getSuchbegriffNr());
                                    else
                                        pSC.addFormData("AutorTitel", pSC.getSuchbegriffNr());
                                    pSC.result = Bst.restClient.sucheWerk(pSC);
                                    break;
                                default:
                                    break;
                            }
                        } catch (ClientErrorException cex)
                        {
                            // Client errors from the REST layer keep their message so the UI
                            // thread can show it after the wait.
                            pSC.setFehlermeldung(cex.getMessage());
                        } catch (Exception e)
                        {
                            // Any other exception is reported the same way. If its message is
                            // null, the check after the wait sees no error and goes on to the
                            // result checks.
                            pSC.setFehlermeldung(e.getMessage());
                        } catch (Throwable t)
                        {
                            // Errors and other Throwables are not shown as a message but handed to
                            // Bst.abbruch.
                            Bst.abbruch("", t);
                        }
                        // Reached on success and after any caught failure: warteDone marks the
                        // work as finished, and Display.wake rouses the UI thread if it is
                        // sleeping in Display.sleep, so a waiting event loop notices the change.
                        cTx.warteDone();
                        cTx.display.wake();
                    }
                });
                // The Runnable returns as soon as the thread has started, so BusyIndicator's busy
                // cursor lasts only as long as starting the thread.
                lThread.start();
            }
        };
        // The wait screen appears before the worker starts and is disposed after showWhile
        // returns; the checks below then read what the worker wrote into pSC.
        cTx.zeigeWarteBild(Bst.appliName + " ermittelt Daten");
        BusyIndicator.showWhile(cTx.display, lLongJob);
        cTx.disposeWarteBild();
        // An error takes precedence over any result, so after a failure no result is shown, even a
        // partly filled one.
        if (pSC.getFehlermeldung() != null)
        {
            meldung("Fehler: " + pSC.getFehlermeldung());
            return;
        }
        // Null here means no request above assigned a value and none was there before, or the
        // client returned null; both are logged at level 3 and reported as no answer from the
        // server.
        if (pSC.result == null)
        {
            Bst.log(3, "Keine Antwort vom Renvotor-Server");
            meldung("Fehler: Keine Antwort vom Renvotor-Server");
            return;
        } 
        else
        {
            int lAnzTreffer = pSC.result.getAnzTreffer();
            // Zero hits shows the localized sKeineTreffer text; otherwise pSC, carrying its
            // result, is handed on to the hit screen.
            if (lAnzTreffer == 0)
            {
                meldung(cTx.gS("sKeineTreffer"));
                return;
            } 
            else
            {
                cTx.zeigeNeuesBild(Bst.trefferMaske, pSC);
            }
        }

    }

    // Die Rest-Trefferliste wird fuer die verschiedenen WerkTabellen mit
    // den entsprechenden Spalten erzeugt

    protected void createWerkTabelle(final Group pParent, ArrayList pListe, final SuchContext pSC) throws Exception
    {
        // Creates the hit table in pParent and lets one builder add columns and rows for the
        // current medium and search type. It then registers a resize listener that gives all spare
        // width to one column. spaltenNrBreit is that column's 0-based index. The Daisy Zimt case
        // sets no value, so it stays 0 there and Name widens. Every element of pListe must match
        // the XML type its builder casts to.
        int spaltenNrBreit = 0;
        // The GridData set below assumes pParent lays out its children with a GridLayout, and
        // FILL_BOTH lets the table take the cell in both directions.
        werkTable = createTableMulti(pParent, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        // Table height grows with screen height: 230 below 768 pixels, 230 plus the excess over
        // 768 for 768 to 907, and a flat 370 from 908 up. Example: a screen 800 pixels tall gives
        // 230 + 32 = 262, and 907 gives 369, so the steps join without a jump.
        int lBildschirmHoehe = cTx.display.getBounds().height;
        if (lBildschirmHoehe < 768)
            gridData.heightHint = 230;
        else
            if (lBildschirmHoehe < 908)
                gridData.heightHint = 230 + (cTx.display.getBounds().height - 768);
            else
                gridData.heightHint = 230 + 140;
        
        werkTable.setLayoutData(gridData);
        // The outer choice is the medium type from Bst.cTx, the inner one the search type; each
        // inner default covers every search type not listed.
        switch (Bst.cTx.getAktTypWerkNr())
        {
            case Bst.typWerkNrDaisy:
                switch (pSC.getSuchtyp())
                {
                    case SuchContext.suchtypBestListe:
                        createWerkTableBestellungDaisy(pListe, tabTitelBestellungDaisy);
                        spaltenNrBreit = 1; // 0-basierte Nummer der Spalte, die
                                            // die uebrige Breite bekommen soll
                        break;
                    case SuchContext.suchtypArchiv:
                        createWerkTableArchivDaisy(pListe, tabTitelArchivDaisy);
                        spaltenNrBreit = 1; // 0-basierte Nummer der Spalte, die
                                            // die uebrige Breite bekommen soll
                        break;
                    case SuchContext.suchtypSchnellZimt:
                        createWerkTableZimt(pListe, tabTitelZimt);
                        break;
                    default:
                        createWerkTableDaisy(pListe, tabTitelDaisy);
                        spaltenNrBreit = 1; // 0-basierte Nummer der Spalte, die
                                            // die uebrige Breite bekommen soll
                        break;
                }
                break; // Rest-DAiSY-Daten
            case Bst.typWerkNrBraille:
                switch (pSC.getSuchtyp())
                {
                    case SuchContext.suchtypBestListe:
                        createWerkTableBestellungBraille(pListe, tabTitelBestellungBraille);
                        spaltenNrBreit = 1; // 0-basierte Nummer der Spalte, die
                                            // die uebrige Breite bekommen soll
                        break;
                    case SuchContext.suchtypArchiv:
                        createWerkTableArchivBraille(pListe, tabTitelArchivBraille);
                        spaltenNrBreit = 1; // 0-basierte Nummer der Spalte, die
                                            // die uebrige Breite bekommen soll
                        break;
                    case SuchContext.suchtypSchnellZimt:
                        createWerkTableZimt(pListe, tabTitelZimt);
                        spaltenNrBreit = 1; // 0-basierte Nummer der Spalte, die
                                            // die uebrige Breite bekommen soll
                        break;
                    default:
                        createWerkTableBraille(pListe, tabTitelBraille);
                        spaltenNrBreit = 1; // 0-basierte Nummer der Spalte, die
                                            // die uebrige Breite bekommen soll
                        break;
                }
                break; // Rest-Braille-Liste
            // Film has no Zimt case, so a Zimt search falls through to the plain Film table; Film
            // columns start with Titel, hence index 0.
            case Bst.typWerkNrFilm:
                switch (pSC.getSuchtyp())
                {
                    case SuchContext.suchtypBestListe:
                        createWerkTableBestellungFilm(pListe, tabTitelBestellungFilm);
                        spaltenNrBreit = 0; // 0-basierte Nummer der Spalte, die
                                            // die uebrige Breite bekommen soll
                        break;
                    case SuchContext.suchtypArchiv:
                        createWerkTableArchivFilm(pListe, tabTitelArchivFilm);
                        spaltenNrBreit = 0; // 0-basierte Nummer der Spalte, die
                                            // die uebrige Breite bekommen soll
                        break;
                    default:
                        createWerkTableFilm(pListe, tabTitelFilm);
                        spaltenNrBreit = 0; // 0-basierte Nummer der Spalte, die
                                            // die uebrige Breite bekommen soll
                        break;
                }
                break; // Rest-Film-Liste
            // No Zimt case here either; Titel is column 1 in the large-print tables.
            case Bst.typWerkNrGD:
                switch (pSC.getSuchtyp())
                {
                    case SuchContext.suchtypBestListe:
                        createWerkTableBestellungGD(pListe, tabTitelBestellungGD);
                        spaltenNrBreit = 1; // 0-basierte Nummer der Spalte, die
                                            // die uebrige Breite bekommen soll
                        break;
                    case SuchContext.suchtypArchiv:
                        createWerkTableArchivGD(pListe, tabTitelArchivGD);
                        spaltenNrBreit = 1; // 0-basierte Nummer der Spalte, die
                                            // die uebrige Breite bekommen soll
                        break;
                    default:
                        createWerkTableGD(pListe, tabTitelGD);
                        spaltenNrBreit = 1; // 0-basierte Nummer der Spalte, die
                                            // die uebrige Breite bekommen soll
                        break;
                }
                break; // Rest-Grossdruck-Liste
            // For any other medium type no builder runs, and the width sum below reads
            // werkTableColumns as an earlier build left it.
            default:
                break;
        }

        // Sum of the initial column widths as the builder set them, for example 1090 for the
        // standard Daisy widths 210+290+130+60+160+70+170.
        int summe = 0;
        for (int s = 0; s < werkTableColumns.length; s++)
        {
            summe = summe + werkTableColumns[s].getWidth();
        }
        final int lSumBreiteCol = summe;
        // Copied into finals so the anonymous listener can capture them; they keep the widths and
        // column index of this build.
        final int breiteSpalte = spaltenNrBreit;
        // freien Platz bei Groessenaenderung der breiten Spalte zuschlagen
        final int lBreiteTitelSpalte = werkTableColumns[breiteSpalte].getWidth();
        // The listener sits on pParent, so it fires when the group is resized. It reads werkTable
        // and werkTableColumns as fields at that moment, while the captured widths and index stay
        // as they were at this call.
        pParent.addControlListener(new ControlAdapter() {

            @Override
            public void controlResized(ControlEvent e)
            {
                Rectangle area = werkTable.getParent().getClientArea();
                ScrollBar vBar = werkTable.getVerticalBar();
                // Usable width is the client area of the table's parent minus the table's trim and
                // the width of the vertical scrollbar.
                int width = area.width - werkTable.computeTrim(0, 0, 0, 0).width - vBar.getSize().x;

                // The wide column gets the usable width minus the other columns' build-time
                // widths. With the standard Daisy widths the others total 1090 - 290 = 800, so a
                // usable width of 1200 makes Titel 400 pixels wide.
                werkTableColumns[breiteSpalte].setWidth(width - (lSumBreiteCol - lBreiteTitelSpalte));
                // The table is then sized to the whole client area of its parent.
                werkTable.setSize(area.width, area.height);
            }
        });

    }

    /**
     * Adds the seven Daisy columns, with widths chosen by the large-font setting, then one row for
     * each list element from its getItem() array. pTitels needs exactly seven entries. Fewer fails
     * on pTitels[lCol], and more would leave empty slots in werkTableColumns that the width sum in
     * createWerkTabelle reads.
     */
    protected void createWerkTableDaisy(ArrayList pListe, String[] pTitels) throws Exception
    {
        int lCol = 0;
        // Spaltenbreite
        int[] lBreiteCol;
        werkTableColumns = new TableColumn[pTitels.length];
        // Large font widens Name and Nr. by 10 and narrows Systematik by 10, so the table totals
        // 1100 pixels against 1090 at standard size.
        if (cTx.getGrosseSchrift())
            lBreiteCol = new int[]
            {
                220, 290, 120, 70, 160, 70, 170
            };
        else
            lBreiteCol = new int[]
            {
                210, 290, 130, 60, 160, 70, 170
            }; // Standardbreite
        // "Name", "Titel", "Systematik", "Nr.", "Sprecher", "Dauer", "Bemerkung"
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        // Each lCol step advances exactly once per column, so the column index always equals the
        // title index and the width index; Nr. and Dauer are the only right-aligned columns.
        lCol++;
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Systematik-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Nummer-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Dauer
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Bemerkung-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // setSortDirection only sets the direction shown on the header; rows keep the order of
        // pListe.
        werkTable.setSortDirection(SWT.UP);
        // Each row's cells come from getItem() in column order; an empty list yields a table with
        // headers only.
        for (int i = 0; i < pListe.size(); i++)
        {
            String[] lItem = null;
            // Every list element must be a RenvotorWerkDaisyXML, otherwise the cast fails. The other
            // builders likewise expect their matching XML type.
            RenvotorWerkDaisyXML lT = (RenvotorWerkDaisyXML) pListe.get(i);
            lItem = lT.getItem();
            TableItem lTI = createTableItem(werkTable, SWT.NONE);
            lTI.setText(lItem);
        }
    }

    /**
     * Same leading columns as createWerkTableDaisy, but Bemerkung is replaced by Status (left) and
     * Bestellt (right), each 85 wide in both font modes. It needs exactly eight titles, and the
     * elements must be RenvotorBestellungDaisyXML.
     */
    protected void createWerkTableBestellungDaisy(ArrayList pListe, String[] pTitels) throws Exception
    {
        // "Name", "Titel", "Systematik", "Nr.", "Sprecher", "Dauer", "Status", "Bestellt"
        int lCol = 0;
        // Spaltenbreite
        int[] lBreiteCol;
        werkTableColumns = new TableColumn[pTitels.length];
        if (cTx.getGrosseSchrift())
            lBreiteCol = new int[]
            {
                220, 290, 120, 70, 160, 70, 85, 85
            };
        else
            lBreiteCol = new int[]
            {
                210, 290, 130, 60, 160, 70, 85, 85
            }; // Standardbreite
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Systematik-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Numer-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Dauer
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // "Status"
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // "Bestellt"
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        werkTable.setSortDirection(SWT.UP);
        for (int i = 0; i < pListe.size(); i++)
        {
            String[] lItem = null;
            RenvotorBestellungDaisyXML lT = (RenvotorBestellungDaisyXML) pListe.get(i);
            lItem = lT.getItem();
            TableItem lTI = createTableItem(werkTable, SWT.NONE);
            lTI.setText(lItem);
        }
    }

    /**
     * Like the Daisy order list, but the last two columns, Ausleihe and Rückgabe, are both
     * right-aligned and the rows come from RenvotorArchivDaisyXML.
     */
    protected void createWerkTableArchivDaisy(ArrayList pListe, String[] pTitels) throws Exception
    {
        // "Name", "Titel", "Systematik", "Nr.", "Sprecher", "Dauer", "Ausleihe", "R\u00fcckgabe"
        int lCol = 0;
        // Spaltenbreite
        int[] lBreiteCol;
        werkTableColumns = new TableColumn[pTitels.length];
        if (cTx.getGrosseSchrift())
            lBreiteCol = new int[]
            {
                220, 290, 120, 70, 160, 70, 85, 85
            };
        else
            lBreiteCol = new int[]
            {
                210, 290, 130, 60, 160, 70, 85, 85
            }; // Standardbreite
        // Name-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Titel-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Systematik-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Numer-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Sprecher-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Dauer-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // "Ausleihe"
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // "Rückgabe"
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        werkTable.setSortDirection(SWT.UP);
        for (int i = 0; i < pListe.size(); i++)
        {
            String[] lItem = null;
            RenvotorArchivDaisyXML lT = (RenvotorArchivDaisyXML) pListe.get(i);
            lItem = lT.getItem();
            TableItem lTI = createTableItem(werkTable, SWT.NONE);
            lTI.setText(lItem);
        }
    }

    /**
     * Seven columns for the Zimt search; both number columns, Z-Nr. and Katalog-Nr, are
     * right-aligned. The same builder serves the Daisy and the Braille medium type, and the
     * elements must be RenvotorZimtXML.
     */
    protected void createWerkTableZimt(ArrayList pListe, String[] pTitels) throws Exception
    {
        int lCol = 0;
        // Spaltenbreite
        int[] lBreiteCol;
        werkTableColumns = new TableColumn[pTitels.length];
        // Large font only widens Name, Titel and Katalog-Nr by 10 each; Z-Nr., Produzent, Medien
        // and Notiz keep the same width in both modes.
        if (cTx.getGrosseSchrift())
            lBreiteCol = new int[]
            {
                220, 250, 80, 70, 150, 200, 200
            };
        else
            lBreiteCol = new int[]
            {
                210, 240, 80, 60, 150, 200, 200
            }; // Standardbreite
        // "Name", "Titel", "Z-Nr.", "Katalog-Nr", "Produzent", "Medien", "Notiz"
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Zimt-Nr.
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Katalog-Nr.
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Medien-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Notiz-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        werkTable.setSortDirection(SWT.UP);
        for (int i = 0; i < pListe.size(); i++)
        {
            String[] lItem = null;
            RenvotorZimtXML lT = (RenvotorZimtXML) pListe.get(i);
            lItem = lT.getItem();
            TableItem lTI = createTableItem(werkTable, SWT.NONE);
            lTI.setText(lItem);
        }
    }

    /**
     * Six Film columns led by Titel at 310 pixels; only Nr. and Dauer are right-aligned. Unlike
     * the Daisy, Braille and GD builders, no sort direction is set.
     */
    protected void createWerkTableFilm(ArrayList pListe, String[] pTitels) throws Exception
    {
        int lCol = 0;
        // Spaltenbreite
        int[] lBreiteCol;
        werkTableColumns = new TableColumn[pTitels.length];
        // Large font moves 10 pixels from Systematik to Bemerkung, so both modes total 950 pixels.
        if (cTx.getGrosseSchrift())
            lBreiteCol = new int[]
            {
                310, 120, 240, 60, 60, 170
            };
        else
            lBreiteCol = new int[]
            {
                310, 130, 240, 60, 60, 160
            }; // Standardbreite
        // "Titel", "Systematik", "Name", "Nr.", "Dauer", "Bemerkung"
        int summe = 0;
        for (int lBreite : lBreiteCol)
        {
            summe = summe + lBreite;
        }
        @SuppressWarnings("hiding")
        int lSumBreiteCol = summe;

        // Titel-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Systematik-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Name-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Numer-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Dauer
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Bemerkung-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        for (int i = 0; i < pListe.size(); i++)
        {
            String[] lItem = null;
            RenvotorWerkFilmXML lT = (RenvotorWerkFilmXML) pListe.get(i);
            lItem = lT.getItem();
            TableItem lTI = createTableItem(werkTable, SWT.NONE);
            lTI.setText(lItem);
        }
    }

    /**
     * Film order list: the five leading Film columns, then Status and Bestellt, which are 85 wide
     * with large font and 80 otherwise; the elements must be RenvotorBestellungFilmXML.
     */
    protected void createWerkTableBestellungFilm(ArrayList pListe, String[] pTitels) throws Exception
    {
        // "Titel", "Systematik", "Name", "Nr.", "Dauer", "Status", "Bestellt"
        int lCol = 0;
        // Spaltenbreite
        int[] lBreiteCol;
        werkTableColumns = new TableColumn[pTitels.length];
        if (cTx.getGrosseSchrift())
            lBreiteCol = new int[]
            {
                310, 120, 240, 60, 60, 85, 85
            };
        else
            lBreiteCol = new int[]
            {
                310, 130, 240, 60, 60, 80, 80
            }; // Standardbreite
        int summe = 0;
        for (int lBreite : lBreiteCol)
        {
            summe = summe + lBreite;
        }
        @SuppressWarnings("hiding")
        int lSumBreiteCol = summe;

        // Titel-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Systematik-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Name-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Numer-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Dauer
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // "Status"
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // "Bestellt"
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        for (int i = 0; i < pListe.size(); i++)
        {
            String[] lItem = null;
            RenvotorBestellungFilmXML lT = (RenvotorBestellungFilmXML) pListe.get(i);
            lItem = lT.getItem();
            TableItem lTI = createTableItem(werkTable, SWT.NONE);
            lTI.setText(lItem);
        }
    }

    /**
     * Film archive list: the five leading Film columns, then the right-aligned Ausleihe and
     * Rückgabe; the elements must be RenvotorArchivFilmXML.
     */
    protected void createWerkTableArchivFilm(ArrayList pListe, String[] pTitels) throws Exception
    {
        // "Titel", "Systematik", "Name", "Nr.", "Dauer", "Ausleihe", "R\u00fcckgabe"
        int lCol = 0;
        // Spaltenbreite
        int[] lBreiteCol;
        werkTableColumns = new TableColumn[pTitels.length];
        if (cTx.getGrosseSchrift())
            lBreiteCol = new int[]
            {
                310, 120, 240, 60, 60, 85, 85
            };
        else
            lBreiteCol = new int[]
            {
                310, 130, 240, 60, 60, 80, 80
            }; // Standardbreite
        int summe = 0;
        for (int lBreite : lBreiteCol)
        {
            summe = summe + lBreite;
        }
        @SuppressWarnings("hiding")
        int lSumBreiteCol = summe;

        // Titel-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Systematik-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Name-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Numer-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Dauer
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Ausleihe
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Rückgabe
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        for (int i = 0; i < pListe.size(); i++)
        {
            String[] lItem = null;
            RenvotorArchivFilmXML lT = (RenvotorArchivFilmXML) pListe.get(i);
            lItem = lT.getItem();
            TableItem lTI = createTableItem(werkTable, SWT.NONE);
            lTI.setText(lItem);
        }
    }

    /**
     * Eight Braille columns; Produktionsort and #Bände are right-aligned next to the left-aligned
     * Schrift. The elements must be RenvotorWerkBrailleXML.
     */
    protected void createWerkTableBraille(ArrayList pListe, String[] pTitels) throws Exception
    {
        int lCol = 0;
        // Spaltenbreite
        int[] lBreiteCol;
        werkTableColumns = new TableColumn[pTitels.length];
        // Both width sets total 1130 pixels: large font takes width from Name, Titel and #Bände
        // and gives it to Nr. and Schrift, so the table does not get wider.
        if (cTx.getGrosseSchrift())
            lBreiteCol = new int[]
            {
                200, 270, 130, 70, 122, 130, 48, 160
            };
        else
            lBreiteCol = new int[]
            {
                210, 290, 130, 60, 100, 130, 50, 160
            }; // Standardbreite
        // "Name", "Titel", "Systematik", "Nr.", "Schrift", "Produktionsort", "#Bände", "Bemerkung"
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Systematik-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Numer-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Schriftart
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Produktionsort
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Set before the last columns exist; this does not matter, because the direction only
        // affects the header indicator.
        werkTable.setSortDirection(SWT.UP);
        // Anzahl Bänder
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Bemerkung-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        for (int i = 0; i < pListe.size(); i++)
        {
            String[] lItem = null;
            RenvotorWerkBrailleXML lT = (RenvotorWerkBrailleXML) pListe.get(i);
            lItem = lT.getItem();
            TableItem lTI = createTableItem(werkTable, SWT.NONE);
            lTI.setText(lItem);
        }
    }

    /**
     * Nine columns: the seven leading Braille columns plus Status and Bestellt at 80 pixels each
     * in both font modes; the elements must be RenvotorBestellungBrailleXML.
     */
    protected void createWerkTableBestellungBraille(ArrayList pListe, String[] pTitels) throws Exception
    {
        // "Name", "Titel", "Systematik", "Nr.", "Schrift", "Produktionsort", "#B\u00e4nde",
        // "Status", "Bestellt"
        int lCol = 0;
        // Spaltenbreite
        int[] lBreiteCol;
        werkTableColumns = new TableColumn[pTitels.length];
        if (cTx.getGrosseSchrift())
            lBreiteCol = new int[]
            {
                200, 270, 130, 70, 122, 130, 48, 80, 80
            };
        else
            lBreiteCol = new int[]
            {
                210, 290, 130, 60, 100, 130, 50, 80, 80
            }; // Standardbreite
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Systematik-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Numer-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Schriftart
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Produktionsort
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        werkTable.setSortDirection(SWT.UP);
        // Anzahl Bänder
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Status
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Bestellt
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        for (int i = 0; i < pListe.size(); i++)
        {
            String[] lItem = null;
            RenvotorBestellungBrailleXML lT = (RenvotorBestellungBrailleXML) pListe.get(i);
            lItem = lT.getItem();
            TableItem lTI = createTableItem(werkTable, SWT.NONE);
            lTI.setText(lItem);
        }
    }

    /**
     * Braille archive list: the seven leading Braille columns plus the right-aligned Ausleihe and
     * Rückgabe; the elements must be RenvotorArchivBrailleXML.
     */
    protected void createWerkTableArchivBraille(ArrayList pListe, String[] pTitels) throws Exception
    {
        // "Name", "Titel", "Systematik", "Nr.", "Schrift", "Produktionsort", "#B\u00e4nde",
        // "Ausleihe", "R\u00fcckgabe"
        int lCol = 0;
        // Spaltenbreite
        int[] lBreiteCol;
        werkTableColumns = new TableColumn[pTitels.length];
        if (cTx.getGrosseSchrift())
            lBreiteCol = new int[]
            {
                200, 270, 130, 70, 122, 130, 48, 80, 80
            };
        else
            lBreiteCol = new int[]
            {
                210, 290, 130, 60, 100, 130, 50, 80, 80
            }; // Standardbreite
        // Name-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Titel-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Systematik-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Numer-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Schriftart
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Produktionsort
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        werkTable.setSortDirection(SWT.UP);
        // Anzahl Bänder
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Ausleihe
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Rückgabe
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        for (int i = 0; i < pListe.size(); i++)
        {
            String[] lItem = null;
            RenvotorArchivBrailleXML lT = (RenvotorArchivBrailleXML) pListe.get(i);
            lItem = lT.getItem();
            TableItem lTI = createTableItem(werkTable, SWT.NONE);
            lTI.setText(lItem);
        }
    }

    /**
     * Seven large-print columns; #Bände is right-aligned and Schriftgröße left-aligned. The width
     * sets total 1100 pixels with large font and 1090 without, and the elements must be
     * RenvotorWerkGDXML.
     */
    protected void createWerkTableGD(ArrayList pListe, String[] pTitels) throws Exception
    {
        int lCol = 0;
        // Spaltenbreite
        int[] lBreiteCol;
        werkTableColumns = new TableColumn[pTitels.length];
        if (cTx.getGrosseSchrift())
            lBreiteCol = new int[]
            {
                220, 290, 120, 70, 70, 160, 170
            };
        else
            lBreiteCol = new int[]
            {
                210, 290, 130, 60, 70, 160, 170
            }; // Standardbreite
        // "Name", "Titel", "Systematik", "Nr.", "#Bände", "Schriftgröße", "Bemerkung"
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Systematik-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Numer-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Anzahl Bänder
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Schriftgroesse
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Bemerkung-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        werkTable.setSortDirection(SWT.UP);
        for (int i = 0; i < pListe.size(); i++)
        {
            String[] lItem = null;
            RenvotorWerkGDXML lT = (RenvotorWerkGDXML) pListe.get(i);
            lItem = lT.getItem();
            TableItem lTI = createTableItem(werkTable, SWT.NONE);
            lTI.setText(lItem);
        }
    }

    /**
     * Large-print order list: the six leading GD columns plus Status and Bestellt at 85 pixels
     * each; it needs exactly eight titles and RenvotorBestellungGDXML elements.
     */
    protected void createWerkTableBestellungGD(ArrayList pListe, String[] pTitels) throws Exception
    {
        // "Name", "Titel", "Systematik", "Nr.", "#Bände", "Schriftgröße", "Status",
        // "Bestellt"
        int lCol = 0;
        // Spaltenbreite
        int[] lBreiteCol;
        werkTableColumns = new TableColumn[pTitels.length];
        if (cTx.getGrosseSchrift())
            lBreiteCol = new int[]
            {
                220, 290, 120, 70, 70, 160, 85, 85
            };
        else
            lBreiteCol = new int[]
            {
                210, 290, 130, 60, 70, 160, 85, 85
            }; // Standardbreite
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Systematik-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Numer-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Anzahl Bänder
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Schriftgroesse
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Status
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Bestellt
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        werkTable.setSortDirection(SWT.UP);
        for (int i = 0; i < pListe.size(); i++)
        {
            String[] lItem = null;
            RenvotorBestellungGDXML lT = (RenvotorBestellungGDXML) pListe.get(i);
            lItem = lT.getItem();
            TableItem lTI = createTableItem(werkTable, SWT.NONE);
            lTI.setText(lItem);
        }
    }

    /**
     * Large-print archive list: the six leading GD columns plus the right-aligned Ausleihe and
     * Rückgabe; it needs exactly eight titles and RenvotorArchivGDXML elements.
     */
    protected void createWerkTableArchivGD(ArrayList pListe, String[] pTitels) throws Exception
    {
        // "Name", "Titel", "Systematik", "Nr.", "#Bände", "Schriftgröße", "Ausleihe", "R\u00fcckgabe"
        int lCol = 0;
        // Spaltenbreite
        int[] lBreiteCol;
        werkTableColumns = new TableColumn[pTitels.length];
        if (cTx.getGrosseSchrift())
            lBreiteCol = new int[]
            {
                220, 290, 120, 70, 70, 160, 85, 85
            };
        else
            lBreiteCol = new int[]
            {
                210, 290, 130, 60, 70, 160, 85, 85
            }; // Standardbreite
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Systematik-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Numer-Spalte
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Anzahl Bänder
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Schriftgroesse
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Ausleihe
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Rückgabe
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        werkTable.setSortDirection(SWT.UP);
        for (int i = 0; i < pListe.size(); i++)
        {
            String[] lItem = null;
            RenvotorArchivGDXML lT = (RenvotorArchivGDXML) pListe.get(i);
            lItem = lT.getItem();
            TableItem lTI = createTableItem(werkTable, SWT.NONE);
            lTI.setText(lItem);
        }
    }

    /**
     * Builds a two-column table in the shared werkTable field, using the same height rule as
     * createWerkTabelle. Unlike that method, it adds no resize listener, so both columns keep
     * their initial widths. The elements of pListe must be RenvotorSystematikXML.
     */
    protected void createSystematikTable(Group pParent, ArrayList pListe, String[] pTitels) throws Exception
    {

        int spaltenNrBreit = 0;
        werkTable = createTableMulti(pParent, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        int lBildschirmHoehe = cTx.display.getBounds().height;
        if (lBildschirmHoehe < 768)
            gridData.heightHint = 230;
        else
            if (lBildschirmHoehe < 908)
                gridData.heightHint = 230 + (cTx.display.getBounds().height - 768);
            else
                gridData.heightHint = 230 + 140;
        werkTable.setLayoutData(gridData);

        int lCol = 0;
        // Spaltenbreite
        int[] lBreiteCol;
        werkTableColumns = new TableColumn[pTitels.length];
        // Both branches give 300 and 150, so the large-font setting does not change these widths.
        if (cTx.getGrosseSchrift())
            lBreiteCol = new int[]
            {
                300, 150
            };
        else
            lBreiteCol = new int[]
            {
                300, 150
            };
        // Name Sytematik
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Anzahl Werken
        werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT, pTitels[lCol], lBreiteCol[lCol]);
        lCol++;
        // Only the header direction is set; rows appear in the order of pListe.
        werkTable.setSortDirection(SWT.UP);
        for (int i = 0; i < pListe.size(); i++)
        {
            String[] lItem = null;
            RenvotorSystematikXML lT = (RenvotorSystematikXML) pListe.get(i);
            lItem = lT.getItem();
            TableItem lTI = createTableItem(werkTable, SWT.NONE);
            lTI.setText(lItem);
        }
    }

    /**
     * Returns the user number cached by the last lesePersoenlicheDaten, or 0 if it has not run.
     */
    protected int getNutzerNr()
    {
        return nutzerNr;
    }

    /**
     * String form of the cached number: 42 gives "42", and before any read it gives "0".
     */
    protected String getNutzerNrStr()
    {
        return "" + nutzerNr;
    }

    /**
     * This and the getters below return the cached values: empty strings before
     * lesePersoenlicheDaten runs, and afterwards whatever the user object supplied, possibly null.
     */
    protected String getAnrede()
    {
        return anrede;
    }

    protected String getVorname()
    {
        return vorname;
    }

    protected String getNachname()
    {
        return nachname;
    }

    protected String getAdressZeile1()
    {
        return adressZeile1;
    }

    protected String getAdressZeile2()
    {
        return adressZeile2;
    }

    protected String getAdressZeile3()
    {
        return adressZeile3;
    }

    protected String getAdressZeile4()
    {
        return adressZeile4;
    }

    protected String getEMailAdresse()
    {
        return eMailAdresse;
    }

    /**
     * Changes only the cached field; the user object in cTx is not updated here, and the next
     * lesePersoenlicheDaten overwrites this value.
     */
    protected void setEMailAdresse(String pEMailAdresse)
    {
        eMailAdresse = pEMailAdresse;
    }
}
