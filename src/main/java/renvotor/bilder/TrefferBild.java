/*
 * Shows the result of a search held in `sc` as a paged, accessible SWT screen: either a list of
 * catalogue categories with new releases, or a table of works, orders, archive entries or Zimt
 * hits with a detail pane and action buttons. `initMaske` builds one of two views, chosen by the
 * field `bild`: the hit view or a view for choosing a sort order. Selecting a row runs
 * `setAktTreffer` and `zeigeWerkDetail`, which fill `aktWerk` and `aktBestellung`; the order,
 * priority, delete, download and audio-sample actions then read those fields and call
 * `Bst.restClient`. After a server call, the screen is rebuilt through `initMaskeUpdate`, either
 * by the paging functions or by `zeigeAktuelleSeite`, which first fetch the page named in
 * `sc.result`.
 */
package renvotor.bilder;

import renvotor.Bst;
import renvotor.RenvotorRestClient;
import renvotor.interfaces.RenvotorArchivBrailleXML;
import renvotor.interfaces.RenvotorArchivDaisyXML;
import renvotor.interfaces.RenvotorArchivFilmXML;
import renvotor.interfaces.RenvotorArchivGDXML;
import renvotor.interfaces.RenvotorBestellungBrailleXML;
import renvotor.interfaces.RenvotorBestellungDaisyXML;
import renvotor.interfaces.RenvotorBestellungFilmXML;
import renvotor.interfaces.RenvotorBestellungGDXML;
import renvotor.interfaces.RenvotorBestellungXML;
import renvotor.interfaces.RenvotorFehlerXML;
import renvotor.interfaces.RenvotorResultArchivBrailleXML;
import renvotor.interfaces.RenvotorResultArchivDaisyXML;
import renvotor.interfaces.RenvotorResultArchivFilmXML;
import renvotor.interfaces.RenvotorResultArchivGDXML;
import renvotor.interfaces.RenvotorResultBestellungBrailleXML;
import renvotor.interfaces.RenvotorResultBestellungDaisyXML;
import renvotor.interfaces.RenvotorResultBestellungFilmXML;
import renvotor.interfaces.RenvotorResultBestellungGDXML;
import renvotor.interfaces.RenvotorResultBestellungXML;
import renvotor.interfaces.RenvotorResultBrailleFamilieXML;
import renvotor.interfaces.RenvotorResultBrailleXML;
import renvotor.interfaces.RenvotorResultDaisyFamilieXML;
import renvotor.interfaces.RenvotorResultDaisyXML;
import renvotor.interfaces.RenvotorResultFilmFamilieXML;
import renvotor.interfaces.RenvotorResultFilmXML;
import renvotor.interfaces.RenvotorResultGDXML;
import renvotor.interfaces.RenvotorResultSystematikXML;
import renvotor.interfaces.RenvotorResultZimtXML;
import renvotor.interfaces.RenvotorSystematikXML;
import renvotor.interfaces.RenvotorWerkBrailleXML;
import renvotor.interfaces.RenvotorWerkDaisyXML;
import renvotor.interfaces.RenvotorWerkFilmXML;
import renvotor.interfaces.RenvotorWerkGDXML;
import renvotor.interfaces.RenvotorWerkXML;
import renvotor.interfaces.RenvotorZimtXML;
import renvotor.katalog.Profil;
import renvotor.tools.BMenues;
import renvotor.tools.RenvotorException;
import renvotor.tools.SuchContext;
import renvotor.tools.db.RenvotorDB;

import java.io.InputStream;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;

/**
 * One instance serves one search context for its whole life. Every rebuild, whether from paging,
 * cancel or the sort view, goes through `initMaskeUpdate`, which reuses the same fields. So the
 * button and profile fields keep their values across rebuilds unless they are assigned again.
 */
public class TrefferBild extends MenuBild {
    /**
     * Selects the view that `initMaske` builds. The constructor sets `bildTreffer`, and only
     * `sortTrefferFkt` switches it to `bildSort`; nothing in this class switches it back. Once in
     * the sort view, both `zurueckFkt` and `zeigeTrefferFkt` leave this screen.
     */
    private int bild;
    private static final int bildTreffer = 1;
    private static final int bildSort = 2;
    private SuchContext sc;
    /**
     * Set to true while the category list of new releases is built and to false while a work table
     * is built. `zurueckFkt` reads it: from a category's hit list, Back returns to the category
     * list, but from the category list itself it goes to the main menu.
     */
    private boolean neuerscheinungsmenu = false;
    /**
     * The profile at `cTx.getAktProfilInd()` in the profile list. It is set by `createMaske` only
     * when the user is logged in and the list is non-empty; otherwise it is null. The selection
     * listener for order lists dereferences it, and the download button for order lists requires
     * it to be non-null.
     */
    protected Profil aktProfil;
    /**
     * Its concrete class depends on both `sc.getTypWerkNr()` and `sc.getSuchtyp()`, for example a
     * Daisy order, a Braille archive entry or a Zimt hit. Every reader casts it to the matching
     * class.
     */
    private Object aktWerk;				// Aktueller Treffer
    /**
     * Non-null only for order-list searches. `setAktTreffer` clears it on each call and rebuilds
     * it from the first selected row. The priority and delete actions read it, so they depend on a
     * preceding selection.
     */
    private RenvotorBestellungXML aktBestellung;	// Aktuelle Bestellung
    /**
     * The button fields are assigned in `createBild60Tabelle` only for certain combinations of
     * search type, media type, login and profile. A field can therefore be null, or still hold the
     * value from an earlier build, when it is passed to `setButtonEnabled`.
     */
    private Button buttonAuswahlWerkBestellen;
    private Button buttonWerkFuerOnlineBestellen;
    private Button buttonFamTitelBestellen;
    private Button buttonHoerprobe;
    private Button buttonNormPrio;
    private Button buttonHohePrio;
    private Button buttonDelBest;
    private Button buttonDownload;
    private Button probeStopButton;
    private Button buttonErweiterteSuche;
    private Button buttonErweiterteSucheZuletzt;
    /**
     * Four rows of menu ids, labelled in the comments. Rows two and three are empty. The table
     * goes to `createMenuSet` in `createMaske` and to `createMaskenMenuBar` at the end of every
     * `initMaske` run.
     */
    private int[][] menuTab = {
            {BMenues.mZurueck, 					// Zurück
                    BMenues.mErweiterteSuche, 				// Erweiterte Suche
                    BMenues.mErweiterteSucheZuletzt, 				// Erweiterte Suche Zuletzt
                    BMenues.mToolbarTrenner,
                    BMenues.mDownloadInfo					// Download-Info
            },
            {},	// Bearbeiten
            {},							// Ansicht
            {								// Aktionen
                    BMenues.mBestellungNormPrio,		// Bestellung, Normale Prio 
                    BMenues.mBestellungHohePrio,		// Bestellung, Hohe Prio 
                    BMenues.mBestellungLoeschen,		// Bestellung löschen
                    BMenues.mAuswahlWerkBestellen,		// Auswahl Werk bestellen
                    BMenues.mBestellungFuerOnlineProfil,		// Auswahl für DAISY Online bestellen
                    BMenues.mAlleFamWerkeBestellen,		// Alle Bücher der Reihe bestellen
                    BMenues.mHoerprobe,		// Hörprobe abspielen
                    BMenues.mHoerprobeStop,		// Hörprobe Ende
                    BMenues.mDownload,		// Titel downloaden
                    BMenues.mAbbrechen,
                    BMenues.mFirstSeite,
                    BMenues.mLastSeite,
                    BMenues.mPriorSeite,
                    BMenues.mNextSeite,
                    BMenues.mZeigeTreffer,		// Zeige markierten Treffer
                    BMenues.mSortTreffer		// Sortieren
            }
    };

    /**
     * The constructor only stores the title and the context. The widgets are created later by
     * `createMaske` through `initMaske`. A new screen always starts in the hit view.
     */
    public TrefferBild(String pTitel, 		// Anzeigetext für Titel 
                       SuchContext pSC				// Such-Context
    ) throws Exception {
        super(pTitel);
        bild = bildTreffer;
        sc = pSC;
    } // end of TrefferBild


    // ****************************************************************
    @Override
    public void createMaske() throws Exception {
    // ****************************************************************
        aktProfil = null;
        // All three conditions must hold before `get` is called: logged in, list present, and at
        // least one entry. Otherwise `aktProfil` stays null, and so does the order-list download
        // button created in `createBild60Tabelle`.
        if (cTx.istAngemeldet() && 
                cTx.getProfilListe() != null &&
                cTx.getProfilListe().size() > 0) {

            aktProfil = (Profil) cTx.getProfilListe().get(
                    cTx.getAktProfilInd());
        }

        // The menu set is built once per screen from `menuTab`. Rebuilds through `initMaskeUpdate`
        // do not call `createMaske` again, so they keep it.
        menuSet = createMenuSet(menuTab, null);
        // Builds the first view with an empty status message.
        initMaske("");

    } // end of createMaske

    // ****************************************************************
    @Override
    protected void initMaskeUpdate(int pModus, String pMsg) throws Exception {
    // ****************************************************************
        if (detailStyledText != null) {
            // Only the styled detail widget is disposed here before rebuilding. The plain
            // `detailText` variant is not touched in this method.
            detailStyledText.dispose();
        }
        cTx.shellToAltShell();
        // `modus` is stored for the inherited code. Every caller in this class passes 0, which
        // takes the branch below.
        modus = pModus;
        if (modus == 0) {
            // Re-reads the current hit from `sc`. After paging or a refresh, `aktWerk` then
            // belongs to the newly fetched page before any detail code runs.
            aktWerk = sc.getAktOnlineTreffer();
        }
        initMaske(pMsg);
    } // end of initMaskeUpdate

    // ****************************************************************
    @Override
    protected void initMaske(Composite pParent, String pMsg) throws Exception {
    // ****************************************************************

        FormLayout lFL = new FormLayout();
        pParent.setLayout(lFL);
        Control lCLast = null;
        Composite lC90 = null;

        // Both inner cases of `bildTreffer` end with a return. So `bildTreffer` never falls
        // through into `bildSort`, and the status text, focus and menu-bar tail is repeated inside
        // each case.
        switch (bild) {
        // -----------------------------
        case bildTreffer:        // trefferBild
        // -----------------------------
            switch (sc.getSuchtyp()) {
            // The new-releases category list has no navigation toolbar. Paging keys and buttons
            // exist only on the work table built in the default branch.
            case SuchContext.suchtypNeueWerke:	// Neuerscheinungen (Liste der Systematik-Kategorien) 
                Composite lC20 = createBild20Neuerscheinungen(pParent);
                focus = werkTable;
                lC90 = createBild90Status(pParent);

                // The content fills the width and attaches to the status area `lC90` with offset
                // -10. `lC90` is attached to the 100 edge, so the content stretches down to just
                // above the status line.
                configureLayout(lC20, new FormAttachment(0, 0), 
                        new FormAttachment(0, 5), new FormAttachment(100, 0), 
                        new FormAttachment(lC90, -10));
                lCLast = lC20;	
                configureLayout(lC90, new FormAttachment(0, 0), 
                        null, new FormAttachment(100, 0), 
                        new FormAttachment(100, 0));
                statusText.setText(pMsg);
                setFocus();
                createMaskenMenuBar(menuTab);
                // Returns early, so the shared tail after the outer switch only runs for the sort
                // view.
                return;
            default:
                // For every other search type: a navigation toolbar plus the work table with its
                // detail pane and buttons.
                createNaviToolBarTabelle(pParent);
                Composite lC60 = createBild60Tabelle(pParent);
                focus = werkTable;
                lC90 = createBild90Status(pParent);

                configureLayout(lC60, new FormAttachment(0, 0), 
                        new FormAttachment(0, 5), new FormAttachment(100, 0), 
                        new FormAttachment(lC90, -10));
                lCLast = lC60;	
                configureLayout(lC90, new FormAttachment(0, 0), 
                        null, new FormAttachment(100, 0), 
                        new FormAttachment(100, 0));
                statusText.setText(pMsg);
                setFocus();
                createMaskenMenuBar(menuTab);
                return;
            }
        // -----------------------------
        case bildSort:         // sort
        // -----------------------------
            Composite lC30 = createBild30Sort(pParent, sc);

            Composite lCButtons = new Composite(pParent, SWT.NONE);
            FormLayout lFlButtons = new FormLayout();
            lCButtons.setLayout(lFlButtons);

            Button lZeigeTreffer = createActionButton(
                    lCButtons, BMenues.mZeigeTreffer);
            // As the shell's default button, `lZeigeTreffer` is triggered by Enter, so one key
            // press confirms the chosen sort order.
            cTx.aktShell.getShell().setDefaultButton(lZeigeTreffer);	
            configureLayout(lZeigeTreffer, new FormAttachment(0), 
                    new FormAttachment(0), null, null);
                
            lC90 = createBild90Status(pParent);

            configureLayout(lC30, new FormAttachment(0, 0), 
                    new FormAttachment(0, 5), new FormAttachment(100, 0), 
                    null);
            lCLast = lC30;
            // The button row is stacked 10 pixels below the sort composite and 10 pixels above the
            // status area.
            configureLayout(lCButtons, new FormAttachment(0, 0), 
                    new FormAttachment(lCLast, 10), new FormAttachment(100, 0), 
                    new FormAttachment(lC90, -10));
            configureLayout(lC90, new FormAttachment(0, 0), 
                    null, new FormAttachment(100, 0), 
                    new FormAttachment(100, 0));
            break;
        default:
            // Any value of `bild` other than the two constants aborts the build with a
            // `RenvotorException`.
            throw new RenvotorException("bild: " + bild);
        }
        // Reached only by the sort view. It sets the status message, puts the focus via `setFocus`
        // and builds the menu bar.
        statusText.setText(pMsg);
        setFocus();
        createMaskenMenuBar(menuTab);
    } // end of initMaske

    // *****************************************************
    private Composite createBild20Neuerscheinungen(Composite pParent
    ) throws Exception {
    // *****************************************************

        neuerscheinungsmenu = true;
        Control lCLast = null;
        Composite lC = new Composite(pParent, SWT.NONE);
        FormLayout lFL = new FormLayout();
        lC.setLayout(lFL);
        // The cast assumes `sc.result` holds the systematic category list. It is reached only when
        // `initMaske` sees `suchtypNeueWerke`.
        ArrayList lTL = ((RenvotorResultSystematikXML) sc.result).getTrefferliste();

        String lStr = " Rubriken mit Neuerscheinungen";
        int lAnzTreffer = sc.result.getAnzTreffer();

        // Example: page 2 of 5 with 42 hits gives "Seite-Nr 2 von 5 - 42 Rubriken mit
        // Neuerscheinungen". Here the text becomes the outer group's caption.
        String lTitelStr = "Seite-Nr " + sc.result.getAktSeiteNr() + " von " +
                sc.result.getAnzSeiten() + 
                " - " + lAnzTreffer + lStr;

        Group lCTable = new Group(lC, SWT.SHADOW_NONE);
        lCTable.setText(lTitelStr);
        if (cTx.getGrosseSchrift()) {
            lCTable.setFont(Bst.grosserFontLabel);
        }
        
        // A final copy of the title for the anonymous accessibility listener, which can only
        // capture effectively final locals.
        final String lTrefferStr = lTitelStr;
        FormLayout lFLgTable = new FormLayout();
        lCTable.setLayout(lFLgTable);

        Group lCGroup = new Group(lCTable, SWT.SHADOW_NONE);
        configureLayout(lCGroup, 
                new FormAttachment(0), new FormAttachment(0, 5),
                new FormAttachment(100), new FormAttachment(100));
        GridLayout lGLgGroup = new GridLayout();
        lCGroup.setLayout(lGLgGroup);

        // ------------------------
        // Table nach Systematik
        // ------------------------

        createSystematikTable(lCGroup, lTL, tabTitelSystematik);

        // Screen readers get the page title as the table's accessible name. The default name is
        // computed by `super.getName` first and then overwritten by `e.result`.
        Accessible lWerkAccessible = werkTable.getAccessible();
        lWerkAccessible.addAccessibleListener(
                new AccessibleAdapter() {
                    @Override
                    public void getName(AccessibleEvent e) {
                        super.getName(e);
                        e.result = lTrefferStr;
                    }
                });
        // In this view, Enter in the table only posts a status message. The hits for the selected
        // category are loaded by `zeigeTrefferFkt` through the "Zeige Treffer" button below, which
        // is the shell's default button.
        werkTable.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent e) {
                        try {
                            if (e.character == SWT.CR) {
                                meldung("Zeige Treffer");
                            }
                        } catch(Exception kEx) {
                            // `keyPressed` cannot throw checked exceptions, so any failure is
                            // passed to `Bst.abbruch` as text.
                            Bst.abbruch(kEx + "");
                        }
                    }
                });


        Composite lCButtons = new Composite(lC, SWT.NONE);
        FormLayout lFlButtons = new FormLayout();
        lCButtons.setLayout(lFlButtons);
        Button lZeigeTreffer = createActionButton(
                lCButtons, BMenues.mZeigeTreffer);
        // This default button replaces any earlier default button of the shell, because each
        // rebuild creates a new one.
        cTx.aktShell.getShell().setDefaultButton(lZeigeTreffer);	
        configureLayout(lZeigeTreffer, new FormAttachment(0), 
                new FormAttachment(0), null, null);
        lCLast = lZeigeTreffer;

        // The category group fills the area from 10 pixels below the top down to 10 pixels above
        // the button row. The button row is attached to the bottom.
        configureLayout(lCTable, new FormAttachment(0, 0), 
                new FormAttachment(0, 10), new FormAttachment(100, 0), 
                new FormAttachment(lCButtons, -10));
        configureLayout(lCButtons, new FormAttachment(0, 0), 
                null, null, new FormAttachment(100, 0));


        // The pack order runs from the innermost group to the outer composite, so each container
        // is sized after its children.
        lCGroup.pack();
        lCTable.pack();
        lC.pack();
        return lC;

    } // end of createBild20Neuerscheinungen 


    // *****************************************************
    private Composite createBild60Tabelle(Composite pParent
    ) throws Exception {
    // *****************************************************

        neuerscheinungsmenu = false;
        Control lCLast = null;
        Composite lC = new Composite(pParent, SWT.NONE);
        FormLayout lFL = new FormLayout();
        lC.setLayout(lFL);
        ArrayList lTL = null;

        int lAnzTreffer = 0;
        String lTitelStr = null;
        String lStr = null;

        // The label suffix for the title depends only on the search type. Example: an order list
        // on page 1 of 3 with 25 hits gives "Seite-Nr 1 von 3 - 25 Bestellungen".
        switch(sc.getSuchtyp()) {
        case SuchContext.suchtypBestListe: 	// Bestellungen
            lStr = " Bestellungen";
            break;
        case SuchContext.suchtypArchiv: 	// Archiv
            lStr = " Archiveinträge";
            break;
        case SuchContext.suchtypSchnellZimt: 	// Zimt
            lStr = " Zimt-Treffer";
            break;
            // Voreinstellung
        default:
            lStr = " Suchtreffer";
            break;
        }
        

        // The result class depends on both media type and search type. Daisy and Braille have a
        // Zimt case; Film and large print do not, so their Zimt searches fall to the plain result
        // cast. An unknown media type leaves `lTL` null.
        switch(sc.getTypWerkNr()) {

        case Bst.typWerkNrDaisy: 		// Daisy
            
            switch(sc.getSuchtyp()) {
            case SuchContext.suchtypBestListe: 
                lTL = ((RenvotorResultBestellungDaisyXML) sc.result).
                getTrefferliste();
                break;
            case SuchContext.suchtypArchiv: 
                lTL = ((RenvotorResultArchivDaisyXML) sc.result).
                getTrefferliste();
                break;
            case SuchContext.suchtypSchnellZimt: 
                lTL = ((RenvotorResultZimtXML) sc.result).
                getTrefferliste();
                break;
            default:
                lTL = ((RenvotorResultDaisyXML) sc.result).
                getTrefferliste();           
            break;
            }
            break;
            
        case Bst.typWerkNrBraille: 		// Braille
            
            switch(sc.getSuchtyp()) {
            case SuchContext.suchtypBestListe: 
                lTL = ((RenvotorResultBestellungBrailleXML) sc.result).
                getTrefferliste();
                break;
            case SuchContext.suchtypArchiv: 
                lTL = ((RenvotorResultArchivBrailleXML) sc.result).
                getTrefferliste();
                break;
            case SuchContext.suchtypSchnellZimt: 
                lTL = ((RenvotorResultZimtXML) sc.result).
                getTrefferliste();
                break;
            default:
                lTL = ((RenvotorResultBrailleXML) sc.result).
                getTrefferliste();           
            break;
            }
            break;
            
        case Bst.typWerkNrFilm:	// Film
            
            switch(sc.getSuchtyp()) {
            case SuchContext.suchtypBestListe: 
                lTL = ((RenvotorResultBestellungFilmXML) sc.result).
                getTrefferliste();
                break;
            case SuchContext.suchtypArchiv: 
                lTL = ((RenvotorResultArchivFilmXML) sc.result).
                getTrefferliste();
                break;
            default:
                lTL = ((RenvotorResultFilmXML) sc.result).
                getTrefferliste();           
            break;
            }
            break;
            
        case Bst.typWerkNrGD:	// Grossdruck
            
            switch(sc.getSuchtyp()) {
            case SuchContext.suchtypBestListe: 
                lTL = ((RenvotorResultBestellungGDXML) sc.result).
                getTrefferliste();
                break;
            case SuchContext.suchtypArchiv: 
                lTL = ((RenvotorResultArchivGDXML) sc.result).
                getTrefferliste();
                break;
            default:
                lTL = ((RenvotorResultGDXML) sc.result).
                getTrefferliste();           
            break;
            }
            break;
            
        default:
            break;
        } // end of switch typWerkNr
                
                // The page and hit counts come from the common result interface, whatever concrete
                // class was cast above.
                lAnzTreffer = sc.result.getAnzTreffer();

                lTitelStr = "Seite-Nr " + sc.result.getAktSeiteNr() + " von " +
                sc.result.getAnzSeiten() + 
                " - " + lAnzTreffer + lStr;

                // With zero hits, the list is emptied so the table shows no rows. The method then
                // returns after the table is laid out, without a detail pane, buttons or selection
                // listener.
                if (lAnzTreffer == 0) {
                    lTL.clear();
                }
                // Unlike the category view, the title is set on the inner group `lCGroup`; the
                // outer group carries only the font.
                Group lCTable = new Group(lC, SWT.SHADOW_NONE);

                if (cTx.getGrosseSchrift()) {
                    lCTable.setFont(Bst.grosserFontLabel);
                }
                final String lTrefferStr = lTitelStr;
                FormLayout lFLgTable = new FormLayout();
                lCTable.setLayout(lFLgTable);

                Group lCGroup = new Group(lCTable, SWT.SHADOW_NONE);
                lCGroup.setText(lTitelStr);
                configureLayout(lCGroup, 
                        new FormAttachment(0), new FormAttachment(0, 15),
                        new FormAttachment(100), new FormAttachment(100));
                GridLayout lGLgGroup = new GridLayout();
                lCGroup.setLayout(lGLgGroup);

                // ------------------------
                // Table nach Treffern
                // ------------------------
                createWerkTabelle(lCGroup, lTL, sc);

                Accessible lWerkAccessible = werkTable.getAccessible();
                lWerkAccessible.addAccessibleListener(
                        new AccessibleAdapter() {
                            @Override
                            public void getName(AccessibleEvent e) {
                                super.getName(e);
                                e.result = lTrefferStr;
                            }
                        });
                // Key map for the hit table: Enter jumps to the detail pane, Ctrl+Home and
                // Ctrl+End go to the first and last page, PageUp and PageDown step one page,
                // Delete removes an order (order lists only), and Ctrl+C copies the selection. The
                // `stateMask` tests compare with `==`, so the Ctrl shortcuts fire only when Ctrl
                // is the sole modifier.
                werkTable.addKeyListener(
                        new KeyAdapter() {
                            public void keyPressed(KeyEvent e) {
                                try {
                                    if (e.character == SWT.CR) {
                                        // Uses the same `cTx.istDetailStyledText()` test that
                                        // decided which detail widget was created below. This
                                        // keeps focus going to the widget that exists.
                                        if (cTx.istDetailStyledText()) {
                                            detailStyledText.setFocus();
                                        } else {
                                            detailText.setFocus();
                                        }
                                    }
                                    // CTRL + Pos1
                                    if (e.stateMask == SWT.CTRL && 
                                            e.keyCode == SWT.HOME) {
                                        Bst.log(5, "first");
                                        firstSeiteFkt();
                                    }
                                    // PageUp
                                    if (e.keyCode == SWT.PAGE_UP) {
                                        Bst.log(5, "prior");
                                        priorSeiteFkt();
                                    }
                                    // PageDown
                                    if (e.keyCode == SWT.PAGE_DOWN) {
                                        Bst.log(5, "next");
                                        nextSeiteFkt();
                                    }
                                    // CTRL + Ende
                                    if (e.stateMask == SWT.CTRL && 
                                            e.keyCode == SWT.END) {
                                        Bst.log(5, "last");
                                        lastSeiteFkt();
                                    }
                                    // Delete (Bestellungen)
                                    if (e.character == SWT.DEL && 
                                            sc.getSuchtyp() == SuchContext.suchtypBestListe) {
                                        deleteBestellungFkt();
                                    }
                                    // CTRL + c
                                    if (e.stateMask == SWT.CTRL && 
                                            e.keyCode == 'c') {
                                        // With no selected row, Ctrl+C shows a message instead of
                                        // copying.
                                        if (werkTable.getSelectionCount() == 0) {
                                            meldung("Es ist nichts ausgewählt!");
                                        } else {
                                            cTx.copyAuswahlToClipboard(werkTable);
                                        }
                                    }
                                } catch(Exception kEx) {
                                    Bst.abbruch(kEx + "");
                                }
                            }
                        });


                lCGroup.pack();
                lCTable.pack();

                // Keine Treffer
                if (lAnzTreffer == 0) {
                    configureLayout(lCTable, new FormAttachment(0, 0), 
                            new FormAttachment(0, 10), new FormAttachment(100, 0), 
                            new FormAttachment(100, 0));
                    lC.pack();
                    return lC;
                }
                // -----------------
                // Select-Listener
                // -----------------

                werkTable.addListener(SWT.Selection, 
                        new Listener() {
                            public void handleEvent(Event event) {
                                try {
                                    zeigeWerkDetail();
                                    switch(sc.getSuchtyp()) {
                                    case SuchContext.suchtypBestListe: 	// Bestellungen
                                        if (aktBestellung == null) break;	// keine Auswahl
                                        // The priority number picks which of the two priority
                                        // buttons is active. A value of 10 enables "normal
                                        // priority" and disables "high". A value of 5 enables
                                        // "high" and disables "normal".
                                        if (aktBestellung.getBestPrioNr() >= 10) {
                                            setButtonEnabled(BMenues.mBestellungNormPrio, buttonNormPrio, true);
                                            setButtonEnabled(BMenues.mBestellungHohePrio, buttonHohePrio, false);
                                        } else {
                                            setButtonEnabled(BMenues.mBestellungNormPrio, buttonNormPrio, false);
                                            setButtonEnabled(BMenues.mBestellungHohePrio, buttonHohePrio, true);
                                        }
                                        // Download is offered only when the current profile list
                                        // is `Bst.downloadProfLiNr` and the order's status is not
                                        // `bestStatusWartet`. All other profile lists disable it.
                                        int lProfLiNr = aktProfil.getProfLiNr();
                                        if (lProfLiNr == Bst.downloadProfLiNr) {
                                            if (aktBestellung.getBestStatusNr() == RenvotorBestellungXML.bestStatusWartet) {
                                                setButtonEnabled(BMenues.mDownload, buttonDownload, false);                                                        
                                            } else {
                                                setButtonEnabled(BMenues.mDownload, buttonDownload, true);
                                            }
                                        } else {
                                            setButtonEnabled(BMenues.mDownload, buttonDownload, false);
                                        }

                                        break;
                                        // Voreinstellung
                                    default: break;
                                    }
                                } catch (Exception e) {
                                    Bst.abbruch("", e);
                                }
                            }
                        }
                );

                // Reselects the row whose index `sc` last stored through `setAktTreffer`. A
                // rebuild after paging or refreshing therefore starts on that index.
                werkTable.setSelection(sc.getAktOnlineTrefferNr());

                Group lCText = new Group(lC, SWT.SHADOW_NONE);

                lTitelStr = "Detail";
                lCText.setText(lTitelStr);
                if (cTx.getGrosseSchrift()) {
                    lCText.setFont(Bst.grosserFontLabel);
                }
                FormLayout lFLgText = new FormLayout();
                lCText.setLayout(lFLgText);

                Group lCTextGroup = new Group(lCText, SWT.SHADOW_NONE);
                configureLayout(lCTextGroup, 
                        new FormAttachment(0), new FormAttachment(0),
                        new FormAttachment(100), new FormAttachment(100));
                GridLayout lGLgTextGroup = new GridLayout();
                lGLgTextGroup.marginHeight = 0;
                lCTextGroup.setLayout(lGLgTextGroup);

                // Example for the detail pane height: a screen height below 768 gives 150. A
                // height of 800 gives 150 + (800 - 768) = 182. From 828 upward it gives 210, which
                // matches the formula's value at 828 (150 + 60).
                GridData gridData = new GridData(GridData.FILL_BOTH);

                // kleiner Bildschirm?
                int lBildschirmHoehe = cTx.display.getBounds().height;
                if (lBildschirmHoehe < 768) {
                    gridData.heightHint = 150;
                } else if (lBildschirmHoehe < 828) {
                    gridData.heightHint = 150 + (cTx.display.getBounds().height - 768);
                } else {
                    gridData.heightHint = 210;
                }
                gridData.widthHint = 1200;

                // Only one of `detailStyledText` or `detailText` is created, chosen by
                // `cTx.istDetailStyledText()`. `zeigeWerkDetail` and the Enter handlers use the
                // same test.
                if (cTx.istDetailStyledText()) {
                    detailStyledText = createStyledText(lCTextGroup, 
                            SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP, "",
                            false);
                    detailStyledText.setLayoutData(gridData);
                    detailStyledText.addKeyListener(
                            new KeyAdapter() {
                                public void keyPressed(KeyEvent e) {
                                    try {
                                        // Enter in the detail pane returns focus to the table,
                                        // pairing with the table's Enter handler above.
                                        if (e.character == SWT.CR) {
                                            werkTable.setFocus();
                                        }
                                    } catch(Exception kEx) {
                                        Bst.abbruch(kEx + "");
                                    }
                                }
                            });
                } else {
                    detailText = createText(lCTextGroup, 
                            SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP, "",
                            false);
                    detailText.setLayoutData(gridData);
                    detailText.addKeyListener(
                            new KeyAdapter() {
                                public void keyPressed(KeyEvent e) {
                                    try {
                                        if (e.character == SWT.CR) {
                                            werkTable.setFocus();
                                        }
                                    } catch(Exception kEx) {
                                        Bst.abbruch(kEx + "");
                                    }
                                }
                            });
                }

                // -----------------------
                // Anzeige des ersten Treffers
                // -----------------------
                zeigeWerkDetail();

                lCText.pack();

                // `liste` collects the buttons in the order they should be tabbed through.
                // Creation and layout run as two separate passes, so both passes must test the
                // same conditions.
                Composite lCButtons = new Composite(lC, SWT.NONE);
                ArrayList<Control> liste = new ArrayList<Control>();
                FormLayout lFlButtons = new FormLayout();
                lCButtons.setLayout(lFlButtons);

                // --- Erster Button: Auswahl bestellen ---
                if (sc.getSuchtyp() != SuchContext.suchtypBestListe &&
                        sc.getSuchtyp() != SuchContext.suchtypSchnellZimt) {
                    // The "order selection" button is created for all search types except order
                    // lists and Zimt. The layout pass at the matching condition further down uses
                    // it as the leftmost button.
                    buttonAuswahlWerkBestellen = createActionButton(
                            lCButtons, BMenues.mAuswahlWerkBestellen);
                    liste.add(buttonAuswahlWerkBestellen);
                }

                // The creation pass switches on `cTx.getAktTypWerkNr()`. The layout switch further
                // down repeats each condition exactly. A button created here but skipped there, or
                // the reverse, would be attached wrongly or not at all.
                switch (cTx.getAktTypWerkNr()) {
                // -----------------------------------
                case Bst.typWerkNrDaisy: 			// Daisy
                    // -----------------------------------
                    // ---  Daisy-Online ---
                    if (sc.getSuchtyp() != SuchContext.suchtypBestListe && 
                            sc.getSuchtyp() != SuchContext.suchtypSchnellZimt &&
                            cTx.istMitDaisyDownload()) {
                        // The online-order and download buttons for Daisy appear only outside
                        // order lists and Zimt, and only when `cTx.istMitDaisyDownload()` holds.
                        buttonWerkFuerOnlineBestellen = createActionButton(
                                lCButtons, BMenues.mBestellungFuerOnlineProfil);
                        liste.add(buttonWerkFuerOnlineBestellen);
                        buttonDownload = createActionButton(
                                lCButtons, BMenues.mDownload);                 
                        liste.add(buttonDownload);
                    }
                    // The audio-sample buttons for Daisy are present in every search type except
                    // Zimt, including order lists and archive.
                    if (sc.getSuchtyp() != SuchContext.suchtypSchnellZimt) {
                        // --- Hörprobe ---
                        buttonHoerprobe = createActionButton(
                                lCButtons, BMenues.mHoerprobe);
                        liste.add(buttonHoerprobe);
                        probeStopButton = createActionButton(
                                lCButtons, BMenues.mHoerprobeStop);
                        liste.add(probeStopButton);
                    }
                    // ---  End of Daisy-Online ---
                    break;
                    // -----------------------------------
                case Bst.typWerkNrBraille: 			// Braille
                    // -----------------------------------
                    // --- Braille-Online ---
                    if (sc.getSuchtyp() != SuchContext.suchtypBestListe && 
                            sc.getSuchtyp() != SuchContext.suchtypSchnellZimt &&
                            cTx.istMitBrailleDownload()) {

                        buttonWerkFuerOnlineBestellen = createActionButton(
                                lCButtons, BMenues.mBestellungFuerOnlineProfil);
                        liste.add(buttonWerkFuerOnlineBestellen);
                        buttonDownload = createActionButton(
                                lCButtons, BMenues.mDownload);                 
                        liste.add(buttonDownload);
                    }
                    // --- End of Braille-Online ---
                    break;
                    // -----------------------------------
                case Bst.typWerkNrFilm:				// Film
                    // -----------------------------------
                    if (Bst.inst != Bst.Inst.DZB && Bst.inst != Bst.Inst.NBH) {
                        // Film buttons are only built when `Bst.inst` is `DZB` or `NBH`. Every
                        // other value leaves Film hits without media-specific buttons.
                        break;
                    }
                    // --- Film-Online ---
                    if (sc.getSuchtyp() != SuchContext.suchtypBestListe && 
                            cTx.istMitDaisyDownload()) {

                        buttonWerkFuerOnlineBestellen = createActionButton(
                                lCButtons, BMenues.mBestellungFuerOnlineProfil);
                        liste.add(buttonWerkFuerOnlineBestellen);
                    }
                    // For Film, the audio-sample buttons do not depend on the search type, while
                    // the online-order button also requires that the search is not an order list.
                    buttonHoerprobe = createActionButton(
                            lCButtons, BMenues.mHoerprobe);
                    liste.add(buttonHoerprobe);
                    probeStopButton = createActionButton(
                            lCButtons, BMenues.mHoerprobeStop);
                    liste.add(probeStopButton);
                    // --- End of Film-Online ---
                    break;
               default:        // trefferBild
                   break;
                }

                //
                // --- Button "Normale Priorität" (Bestellungen)
                if (sc.getSuchtyp() == SuchContext.suchtypBestListe) {
                    // The priority and delete buttons exist only for order lists. The selection
                    // listener and the initial detail view enable or disable them.
                    buttonNormPrio = createActionButton(
                            lCButtons, BMenues.mBestellungNormPrio);
                    liste.add(buttonNormPrio);
                    // --- Button "Hohe Priorität" (Bestellungen)
                    buttonHohePrio = createActionButton(
                            lCButtons, BMenues.mBestellungHohePrio);
                    liste.add(buttonHohePrio);
                    // --- Button "Löschen" (Bestellungen)
                    buttonDelBest = createActionButton(
                            lCButtons, BMenues.mBestellungLoeschen);
                    liste.add(buttonDelBest);
                }

                // The layout pass starts here. The first button is attached to the left edge, and
                // each later one is placed 3 pixels to the right of `lCLast`.
                if (sc.getSuchtyp() != SuchContext.suchtypBestListe &&
                        sc.getSuchtyp() != SuchContext.suchtypSchnellZimt) {
                    configureLayout(buttonAuswahlWerkBestellen, new FormAttachment(0), 
                            new FormAttachment(0), null, null);
                    lCLast = buttonAuswahlWerkBestellen;
                }

                switch (cTx.getAktTypWerkNr()) {
                // -----------------------------------
                case Bst.typWerkNrDaisy: 			// Daisy
                    // -----------------------------------
                    // ---  Daisy-Online ---
                    if (sc.getSuchtyp() != SuchContext.suchtypBestListe && 
                            sc.getSuchtyp() != SuchContext.suchtypSchnellZimt &&
                            cTx.istMitDaisyDownload()) {
                        // The Daisy layout repeats the creation conditions from the first switch,
                        // so `buttonWerkFuerOnlineBestellen` and `buttonDownload` are the
                        // instances created in this build.
                        configureLayout(buttonWerkFuerOnlineBestellen, new FormAttachment(lCLast, 3), 
                                new FormAttachment(0), null, null);
                        lCLast = buttonWerkFuerOnlineBestellen;
                        configureLayout(buttonDownload, new FormAttachment(lCLast, 3), 
                                new FormAttachment(0), null, null);
                        lCLast = buttonDownload;
                    }
                    if (sc.getSuchtyp() != SuchContext.suchtypSchnellZimt) {
                        // --- Hörprobe ---
                        configureLayout(buttonHoerprobe, new FormAttachment(lCLast, 3), 
                                new FormAttachment(0), null, null);
                        lCLast = buttonHoerprobe;
                        configureLayout(probeStopButton, new FormAttachment(lCLast, 3), 
                                new FormAttachment(0), null, null);
                        lCLast = probeStopButton;
                    }
                    // ---  End of Daisy-Online ---
                    break;
                    // -----------------------------------
                case Bst.typWerkNrBraille: 			// Braille
                    // -----------------------------------
                    // --- Braille-Online ---
                    if (sc.getSuchtyp() != SuchContext.suchtypBestListe && 
                            sc.getSuchtyp() != SuchContext.suchtypSchnellZimt &&
                            cTx.istMitBrailleDownload()) {
                        configureLayout(buttonWerkFuerOnlineBestellen, new FormAttachment(lCLast, 3), 
                                new FormAttachment(0), null, null);
                        lCLast = buttonWerkFuerOnlineBestellen;
                        configureLayout(buttonDownload, new FormAttachment(lCLast, 3), 
                                new FormAttachment(0), null, null);
                        lCLast = buttonDownload;
                    }
                    // --- End of Braille-Online ---
                    break;
                    // -----------------------------------
                case Bst.typWerkNrFilm:			// Film
                    // -----------------------------------
                    if (Bst.inst != Bst.Inst.DZB && Bst.inst != Bst.Inst.NBH) {
                        break;
                    }
                    // --- Film-Online ---
                    if (sc.getSuchtyp() != SuchContext.suchtypBestListe) {
                        if (cTx.istMitDaisyDownload()) {
                            configureLayout(buttonWerkFuerOnlineBestellen, new FormAttachment(lCLast, 3), 
                                    new FormAttachment(0), null, null);
                            lCLast = buttonWerkFuerOnlineBestellen;
                        }
                    }
                    // For Film (`DZB` or `NBH` only), the sample buttons follow either the
                    // online-order button or, when that button is absent, the `lCLast` set by the
                    // earlier passes.
                    configureLayout(buttonHoerprobe, new FormAttachment(lCLast, 3), 
                            new FormAttachment(0), null, null);
                    lCLast = buttonHoerprobe;
                    configureLayout(probeStopButton, new FormAttachment(lCLast, 3), 
                            new FormAttachment(0), null, null);
                    lCLast = probeStopButton;
                    // --- End of Film-Online ---
                    break;
                default:        // trefferBild
                    break;
                }


                // --- Button "für ganze Familie bestellen" ---
                if (sc.getSuchtyp() != SuchContext.suchtypBestListe &&
                        sc.getSuchtyp() != SuchContext.suchtypSchnellZimt) {
                    // Ordering a whole family is offered wherever single ordering is: outside
                    // order lists and Zimt. `zeigeWerkDetail` disables it for works whose family
                    // number is 0.
                    buttonFamTitelBestellen = createActionButton(
                            lCButtons, BMenues.mAlleFamWerkeBestellen);
                    liste.add(buttonFamTitelBestellen);
                    configureLayout(buttonFamTitelBestellen, new FormAttachment(lCLast, 3), 
                            new FormAttachment(0), null, null);
                    lCLast = buttonFamTitelBestellen;
                }

                // --- Button "Normale Priorität" (Bestellungen)
                if (sc.getSuchtyp() == SuchContext.suchtypBestListe) {
                    configureLayout(buttonNormPrio, new FormAttachment(lCLast, 3), 
                            new FormAttachment(0), null, null);
                    lCLast = buttonNormPrio;
                    // --- Button "Hohe Priorität" (Bestellungen)
                    configureLayout(buttonHohePrio, new FormAttachment(lCLast, 3), 
                            new FormAttachment(0), null, null);
                    lCLast = buttonHohePrio;
                    // --- Button "Löschen" (Bestellungen)
                    configureLayout(buttonDelBest, new FormAttachment(lCLast, 3), 
                            new FormAttachment(0), null, null);
                    lCLast = buttonDelBest;
                    if (cTx.istMitDaisyDownload() && 
                        (aktProfil != null && 
                            aktProfil.getProfLiNr() == Bst.downloadProfLiNr)) {
                        // In an order list on the download profile with Daisy download enabled, a
                        // download button is added. It sits 40 pixels right of "Löschen" but is
                        // inserted at index 0 of `liste`, so it comes first in the tab order.
                        buttonDownload = createActionButton(
                                lCButtons, BMenues.mDownload);                 
                        liste.add(0, buttonDownload);
                        // Besonders weite Trennung zu "Löschen"
                        configureLayout(buttonDownload, new FormAttachment(lCLast, 40), 
                                new FormAttachment(0), null, null);
                        lCLast = buttonDownload;
                    }
                }
                
     
                // --- Button "Sortierung" (nicht für Zimt) ---
                if (sc.getSuchtyp() != SuchContext.suchtypSchnellZimt) {
                    // Every search type except Zimt gets a sort button. It switches this screen to
                    // the sort view through `sortTrefferFkt`.
                    Button lButtonSort = createActionButton(
                            lCButtons, BMenues.mSortTreffer);	                
                    configureLayout(lButtonSort, new FormAttachment(lCLast, 3), 
                            new FormAttachment(0), null, null);
                    lCLast = lButtonSort;
                    liste.add(lButtonSort);
                }

                // --- Button "Erweiterte Suche" ---
                buttonErweiterteSuche =
                    createActionButton(lCButtons, BMenues.mErweiterteSuche);
                configureLayout(buttonErweiterteSuche, new FormAttachment(lCLast, 3),
                        new FormAttachment(0), null, null);
                lCLast = buttonErweiterteSuche;
                liste.add(buttonErweiterteSuche);

                // "Extended search, last" appears only when `Bst.letzterSC` holds a context;
                // `erweiterteSucheZuletztFkt` reuses that context.
                if (Bst.letzterSC != null) {
                    // --- Button "Erw. Suche zuletzt" ---
                    buttonErweiterteSucheZuletzt = 
                        createActionButton(lCButtons, BMenues.mErweiterteSucheZuletzt);
                    configureLayout(buttonErweiterteSucheZuletzt, new FormAttachment(lCLast, 3),
                            new FormAttachment(0), null, null);
                    lCLast = buttonErweiterteSucheZuletzt;
                    liste.add(buttonErweiterteSucheZuletzt);
                }


                // The tab list fixes keyboard navigation to the order of `liste` rather than the
                // visual left-to-right order.
                Control[] listArr = new Control[liste.size()]; 
                listArr = liste.toArray(listArr);
                lCButtons.setTabList(listArr);                 

                // The vertical stack runs table, detail group, button row. The button row is
                // attached to the bottom edge, and the other two are attached upward with 10-pixel
                // gaps.
                configureLayout(lCTable, new FormAttachment(0, 0), 
                        new FormAttachment(0, 10), new FormAttachment(100, 0), 
                        new FormAttachment(lCText, -10));
                configureLayout(lCText, new FormAttachment(0, 0), 
                        null, new FormAttachment(100, 0), 
                        new FormAttachment(lCButtons, -10));
                configureLayout(lCButtons, new FormAttachment(0, 0), 
                        null, null, new FormAttachment(100, 0));

                // For plain searches, the order and download actions are enabled only when logged
                // in. Order lists, archive and Zimt leave these buttons as they were created.
                switch (sc.getSuchtyp()) {
                case SuchContext.suchtypBestListe: 	// Bestellungen
                case SuchContext.suchtypArchiv: 	// Archiv
                case SuchContext.suchtypSchnellZimt: 	// Zimt
                    break;
                    // Voreinstellung
                default:
                    if (cTx.istAngemeldet()) {
                        setButtonEnabled(BMenues.mAuswahlWerkBestellen, buttonAuswahlWerkBestellen, true);
                        setButtonEnabled(BMenues.mBestellungFuerOnlineProfil, buttonWerkFuerOnlineBestellen, true);
                        setButtonEnabled(BMenues.mDownload, buttonDownload, true);
                    } else {
                        setButtonEnabled(BMenues.mAuswahlWerkBestellen, buttonAuswahlWerkBestellen, false);
                        setButtonEnabled(BMenues.mBestellungFuerOnlineProfil, buttonWerkFuerOnlineBestellen, false);
                        setButtonEnabled(BMenues.mDownload, buttonDownload, false);
                    }
                    break;
                }


                lC.pack();
                return lC;

    } // end of createBild60Tabelle


    // ***************************************
    public void bestellungNormPrioFkt() {
/* ****************************************
        Bestellung der Priorität "Normal" 
     **************************************** */
    // ***************************************

        try {

            // `getSelectionIndex` returns -1 when no row is selected. The method then shows a
            // message and returns without contacting the server.
            int lSel = werkTable.getSelectionIndex();
            // kein Titel gewählt
            if (lSel == -1) {
                meldung(cTx.gS("yKeineAuswahl"));
                werkTable.setFocus();
                return;
            }
            // Frage, ob die Priorität geändert werden soll
            Object[] lArgs = {aktBestellung.getName1(), 
                    aktBestellung.getTitel()};
            // The question names the order's `getName1` and title. It uses `aktBestellung`, which
            // the last selection set for this order list.
            String lMsg = MessageFormat.format(cTx.gS("ySollBestNormPrio"),
                    lArgs);

            // Anything but Yes cancels and returns focus to the table.
            int lRes = frage(lMsg, cTx.gS("dBestellung"));
            if (lRes != SWT.YES) {
                werkTable.setFocus();
                return;
            }
            // Rest: Bestellung normal priorisieren
            int lStatus = Bst.restClient.bestWerkPrio(cTx.getAktTypWerkNr(), 
                    sc.getProfLiNr(), 
                    (int) aktBestellung.getKatalogNr(), false);
            // Every status other than 200 and 408 is reported as a failed change.
            if (lStatus != RenvotorRestClient.statusOK) {
                // Any status other than `statusOK` and `status408` keeps the user on this screen
                // with a failure message.
                if (lStatus != RenvotorRestClient.status408) {
                    werkTable.setFocus();
                    meldung("Die Bestellung konnte nicht geändert werden");               		
                    return;
                } else if (lStatus == RenvotorRestClient.status408) {
                    // On `status408`, the login flag is cleared and the main menu mask is shown,
                    // so the user must log in again.
                    cTx.setAngemeldet(false);
                    meldung("Zeitablauf - bitte neu anmelden (login)");               		
                    cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
                    return;
                }
            }
            // Statusmeldung über geänderte Bestellung
            meldung("Die Bestellung wurde geändert");
            // evtl. Änderung in den Trefferliste
            if (sc.result.getAktSeiteNr() == 1) {
                // On page 1 the page is reloaded in place. On any other page, `firstSeiteFkt`
                // jumps to page 1. Either way the order list is fetched again from the server.
                zeigeAktuelleSeite();
            } else {
                firstSeiteFkt();
            }

        } catch (Throwable t) {
            // Every exception or error from this action, including a null `aktBestellung`, ends in
            // `Bst.abbruch`.
            Bst.abbruch("", t);
        }
    } // end of bestellungNormPrio    	


    // ***************************************
    public void bestellungHohePrioFkt() {
/* ****************************************
        Bestellung der Priorität "Hoch" 
     **************************************** */
    // ***************************************

        try {

            // Same flow as `bestellungNormPrioFkt`: selection check, question, `bestWerkPrio` with
            // `true` as last argument, status handling, then reload of page 1.
            int lSel = werkTable.getSelectionIndex();
            // kein Titel gewählt
            if (lSel == -1) {
                meldung(cTx.gS("yKeineAuswahl"));
                werkTable.setFocus();
                return;
            }
            // Frage, ob die Priorität geändert werden soll
            Object[] lArgs = {aktBestellung.getName1(), 
                    aktBestellung.getTitel()};
            String lMsg = MessageFormat.format(cTx.gS("ySollBestHohePrio"),
                    lArgs);

            int lRes = frage(lMsg, cTx.gS("dBestellung"));
            if (lRes != SWT.YES) {
                werkTable.setFocus();
                return;
            }
            // Rest: Bestellung hoch priorisieren
            int lStatus = Bst.restClient.bestWerkPrio(cTx.getAktTypWerkNr(), 
                    sc.getProfLiNr(), 
                    (int) aktBestellung.getKatalogNr(), true);
            // Here too, only `status408` logs the user out; every other non-OK status reports that
            // the order could not be changed.
            if (lStatus != RenvotorRestClient.statusOK) {
                if (lStatus != RenvotorRestClient.status408) {
                    meldung("Die Bestellung konnte nicht geändert werden");
                    werkTable.setFocus();
                    return;
                } else if (lStatus == RenvotorRestClient.status408) {
                    cTx.setAngemeldet(false);
                    meldung("Zeitablauf - bitte neu anmelden (login)");               		
                    cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
                    return;
                }
            }
            // Statusmeldung über geänderte Bestellung
            meldung("Die Bestellung wurde geändert");
            // evtl. Änderung in den Trefferliste
            if (sc.result.getAktSeiteNr() == 1) {
                zeigeAktuelleSeite();
            } else {
                firstSeiteFkt();
            }

        } catch (Throwable t) {
            Bst.abbruch("", t);
        }

    } // end of bestellungHohePrio    	

    // ***************************************
    public void deleteBestellungFkt() {       
/* ****************************************
        Aktuelle Bestellung löschen 
     **************************************** */
    // ***************************************

        try {

            // As with the priority actions, a missing selection stops before the question.
            int lSel = werkTable.getSelectionIndex();
            // kein Titel gewählt
            if (lSel == -1) {
                meldung(cTx.gS("yKeineAuswahl"));
                werkTable.setFocus();
                return;
            }

            // Frage
            Object[] lArgs = {aktBestellung.getName1(), 
                    aktBestellung.getTitel()};
            String lMsg = MessageFormat.format(cTx.gS("ySollBuchGeloescht"), 
                    lArgs);

            int lRes = frage(lMsg, cTx.gS("dBestellung"));
            if (lRes != SWT.YES) {
                werkTable.setFocus();
                return;
            }

            RenvotorFehlerXML lRenvotorFehler = null;            
            // `delBestWerk` returns either a `RenvotorFehlerXML` with a status and text, or an
            // `Integer` status. The two are told apart with `instanceof` below.
            Object lRet = Bst.restClient.delBestWerk(cTx.getAktTypWerkNr(),
                    sc.getProfLiNr(), (int) aktBestellung.getKatalogNr());

            int lStatus = -1;
            lMsg = "";

            // The server's error text is shown as is, and the method ends without reloading.
            if (lRet instanceof RenvotorFehlerXML) {              	
                lRenvotorFehler = (RenvotorFehlerXML) lRet;
                lStatus = lRenvotorFehler.getStatusNr();
                lMsg = lRenvotorFehler.getFehlertext();
                meldung(lMsg);
                werkTable.setFocus();
                return;
            }  
            lStatus = (Integer) lRet;

            // After a successful delete, `zeigeAktuelleSeite` reloads the same page. If it is now
            // empty, it shows "no hits" and leaves through `zurueckFkt`.
            if (lStatus == RenvotorRestClient.statusOK) {
                meldung("Die Bestellung wurde gelöscht");
                zeigeAktuelleSeite();
            } else if (lStatus == RenvotorRestClient.status400) {
                meldung("Die Bestellung konnte nicht gelöscht werden");
                werkTable.setFocus();
            } else if (lStatus == RenvotorRestClient.status408) {
                cTx.setAngemeldet(false);
                meldung("Zeitablauf - bitte neu anmelden (login)");               		
                cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
            }

        } catch (Throwable t) {
            Bst.abbruch("", t);
        }

    } // end of deleteBestellungFkt 


    // *******************************
    public void werkBestellenFkt() {
/* ********************************
        Werke des Kataloges bestellen 
     ******************************** */
    // *******************************

        try {

            int[] lSel = null;

            // All selected row indices are passed on. An empty array runs no loop iteration in
            // `bestelleWerkeOnline`, which still reports 0 ordered works.
            lSel = getSelectedTreffer();
            // 1. Frage: Bestellungen bestätigen ?
            if (cTx.getZeigeAlleMeldungen()) {
                // The bulk confirmation applies only to two or more rows and only when
                // `getZeigeAlleMeldungen` is set. A single row is confirmed inside
                // `bestelleWerkeOnline`.
                if (lSel.length > 1) {
                    Object[] lArgs = {lSel.length};
                    String lMsg = MessageFormat.format(cTx.gS("ySollAuswahlWerkBestellt"),
                            lArgs);

                    int ret = frage(lMsg, cTx.gS("dBestellung"));
                    if (ret != SWT.YES) {
                        return;
                    }
                }
            }

            ArrayList lTL = null;
            // The plain and archive lists are supported per media type. Other search types use the
            // plain result class, and an unknown media type leaves `lTL` null.
            switch(sc.getTypWerkNr()) {
            case Bst.typWerkNrDaisy: 	// Daisy
                lTL = sc.getSuchtyp() == SuchContext.suchtypArchiv ? ((RenvotorResultArchivDaisyXML) sc.result).getTrefferliste() : ((RenvotorResultDaisyXML) sc.result).getTrefferliste();
                break;
            case Bst.typWerkNrBraille: 	// Braille
                lTL = sc.getSuchtyp() == SuchContext.suchtypArchiv ? ((RenvotorResultArchivBrailleXML) sc.result).getTrefferliste() : ((RenvotorResultBrailleXML) sc.result).getTrefferliste();
                break;
            case Bst.typWerkNrFilm: 	// Film
                lTL = sc.getSuchtyp() == SuchContext.suchtypArchiv ? ((RenvotorResultArchivFilmXML) sc.result).getTrefferliste() : ((RenvotorResultFilmXML) sc.result).getTrefferliste();
                break;
            case Bst.typWerkNrGD: 	// Grossdruck
                lTL = sc.getSuchtyp() == SuchContext.suchtypArchiv ? ((RenvotorResultArchivGDXML) sc.result).getTrefferliste() : ((RenvotorResultGDXML) sc.result).getTrefferliste();
                break;
            default:
                break;
            }

            // Orders go to the profile list of the current media type.
            bestelleWerkeOnline(lTL, lSel, cTx.getAktProfLiNr(cTx.getAktTypWerkNr()));

            werkTable.setFocus();

        } catch (Throwable t) {
            Bst.abbruch("", t);
        }

    } // end of werkBestellen()


    // ***************************************
    public void werkFuerDaisyOnlineBestellenFkt() {
/* ****************************************
        Werke für Daisy-Online bestellen 
     **************************************** */
    // ***************************************

        try {

            int[] lSel = null;

            // The flow is the same as `werkBestellenFkt`, except for the question text and the
            // target list, which is `Bst.downloadProfLiNr`.
            lSel = getSelectedTreffer();
            // 1. Frage: Bestellungen bestätigen ?
            if (cTx.getZeigeAlleMeldungen()) {
                if (lSel.length > 1) {
                    Object[] lArgs = {lSel.length};
                    String lMsg = MessageFormat.format(cTx.gS("ySollAuswahlWerkFuerDaisyOnlineBestellt"),
                            lArgs);

                    int ret = frage(lMsg, cTx.gS("dBestellung"));
                    if (ret != SWT.YES) {
                        return;
                    }
                }
            }

            ArrayList lTL = null;
            // Order lists leave `lTL` null in every media branch, and large print has no branch at
            // all.
            switch(sc.getTypWerkNr()) {
            // -------------------------
            case Bst.typWerkNrDaisy: 	// Daisy
                // -------------------------
                switch(sc.getSuchtyp()) {
                case SuchContext.suchtypBestListe: 
                    break;
                case SuchContext.suchtypArchiv: 
                    lTL = ((RenvotorResultArchivDaisyXML) 
                            sc.result).getTrefferliste();
                    break;
                default:
                    lTL = ((RenvotorResultDaisyXML) sc.result).getTrefferliste();           
                break;
                }
                break;
                // -------------------------
            case Bst.typWerkNrBraille: 	// Braille
                // -------------------------
                switch(sc.getSuchtyp()) {
                case SuchContext.suchtypBestListe: 
                    break;
                case SuchContext.suchtypArchiv: 
                    lTL = ((RenvotorResultArchivBrailleXML) 
                            sc.result).getTrefferliste();
                    break;
                default:
                    lTL = ((RenvotorResultBrailleXML) 
                            sc.result).getTrefferliste();           
                break;
                }
                break;
                // -------------------------
            case Bst.typWerkNrFilm: 	// Film
                // -------------------------
                switch(sc.getSuchtyp()) {
                case SuchContext.suchtypBestListe: 
                    break;
                case SuchContext.suchtypArchiv: 
                    lTL = ((RenvotorResultArchivFilmXML) 
                            sc.result).getTrefferliste();
                    break;
                default:
                    lTL = ((RenvotorResultFilmXML) 
                            sc.result).getTrefferliste();           
                break;
                }
                break;
            default:
                break;
            }

            // The download profile list is the target, so `bestelleWerkeOnline` chooses the
            // Daisy-online question text.
            bestelleWerkeOnline(lTL, lSel, Bst.downloadProfLiNr);

            werkTable.setFocus();

        } catch (Throwable t) {
            Bst.abbruch("", t);
        }

    } // end of werkFuerDaisyOnlineBestellen

    // ********************************
    public void alleFamTitelBestellenFkt() {
/* ****************************************
        Alle Titel der Familie bestellen 
     **************************************** */
    // ***************************************

        try {

            int lFamNr = 0;
            // The family number is read from the current hit through the common `RenvotorWerkXML`
            // type, whatever concrete hit class `aktWerk` has.
            lFamNr = (int) ((RenvotorWerkXML) aktWerk).getFamNr();

            bestelleFamilieOnline(lFamNr);

            werkTable.setFocus();

        } catch (Throwable t) {
            Bst.abbruch("", t);
        }

    } // end of alleFamTitelBestellenFkt


    // **********************************************************
    private void bestelleWerkeOnline(
    // **********************************************************
            ArrayList pTrefferListe,      // enth. alle Treffer
            int[] pSel,                   // Selektionen
            int pProfLiNr                 // ProfilListe, in die die Bestellung eingetragen werden soll
    ) throws Exception {
    // ***************************************************

        if (cTx.istAngemeldet() && 
                cTx.getAktProfLiNr(cTx.getAktTypWerkNr()) == 0) {
            // A logged-in user without a profile list for the current media type (number 0) cannot
            // order. A user who is not logged in passes both checks.
            meldung("Eine Bestellung ist nicht möglich, Sie müssen sich " +
                    "für " + Bst.typWerkStr[cTx.getAktTypWerkNr()] +
            		" erst anmelden.");
            return;
        }
        if (cTx.istAngemeldet() && !cTx.istRestVerbindungOK() && 
                !cTx.testRestVerbindung()) {           
            // The connection is tested only when `istRestVerbindungOK` is false. The order is
            // refused only if that test also fails.
            String lMsg = "Bestellungen für Daisy-Online können nur " + 
                "online vorgenommen werden.\n" +
                "Bitte stellen Sie eine Verbindung zur Bücherei her und " +
                "bestellen Sie erneut.";
            meldung(lMsg);
            return;
        }
        boolean lJaFuerAlle = false;
        // Counts the works for which no early return or skip happened. The summary message reports
        // this count.
        int lAnzBestellt = 0;        
        for (int i = 0; i < pSel.length; i++) {
            int lAktNr = pSel[i];
            boolean lFrage = true;	// Default: Frage vor Bestellen
            // `pSel` holds row indices of the current page, which index `pTrefferListe` directly.
            // So the list must be the one the table was built from.
            RenvotorWerkXML lWerk = (RenvotorWerkXML) pTrefferListe.get(lAktNr);

            // Outside archive searches, a work already in the archive triggers a question. Any
            // answer but Yes skips only that work.
            if (sc.getSuchtyp() != SuchContext.suchtypArchiv && lWerk.istImArchiv()) {
                Object[] lArgs = {lWerk.getTitel()};
                String lMsg = MessageFormat.format(cTx.gS("yBereitsArchiv"), 
                        lArgs);

                int lRes = frage(lMsg, cTx.gS("dBestellung"));
                if (lRes != SWT.YES) {
                    continue;
                }
            }
            // With exactly one selected work, a second question with catalogue number, name and
            // title follows, but only when `getZeigeAlleMeldungen` is set. The text differs for
            // the download profile list.
            if (pSel.length == 1 && lFrage) {
                Object[] lArgs = {(int) lWerk.getKatalogNr(), 
                        lWerk.getName1(), lWerk.getTitel()};
                String lMsg = null;
                if (pProfLiNr == Bst.downloadProfLiNr) {
                    lMsg = MessageFormat.format(cTx.gS("ySollWerkFuerDaisyOnlineBestellt"), lArgs);
                } else {
                    lMsg = MessageFormat.format(cTx.gS("ySollWerkBestellt"), lArgs);
                }
                if (cTx.getZeigeAlleMeldungen()) {
                    int lRes = frage(lMsg, cTx.gS("dBestellung"));
                    if (lRes != SWT.YES) {
                        continue;
                    }
                }
            }

            // Rest: Werk bestellen
            Object lRet = Bst.restClient.bestelleWerk(cTx.getAktTypWerkNr(), 
                    pProfLiNr, 
                    (int) lWerk.getKatalogNr(),
                    false);

            RenvotorResultBestellungXML lResult = null;
            RenvotorBestellungXML lBestXML = null;

            int lStatus = 0;

            // A result object means success, and its first order is taken. Any other return value
            // is cast to an `Integer` status.
            if (lRet instanceof RenvotorResultBestellungXML) {              	
                lResult = (RenvotorResultBestellungXML) lRet;
                lStatus = RenvotorRestClient.statusOK;
                ArrayList lBestListe = lResult.getTrefferliste();
                lBestXML = (RenvotorBestellungXML) lBestListe.get(0);
            } else {
                lStatus = (Integer) lRet;
            }

            // `status400` and `status475` skip the current work with a message and go on with the
            // next one. `status408` and `status503` end the whole method at once, before the
            // commit and the summary. Any other non-OK status is counted like a success.
            if (lStatus != RenvotorRestClient.statusOK) {
                if (lStatus == RenvotorRestClient.status400) {
                    meldung("Fehler bei Bestellung für " + lWerk.getKatalogNr());
                    continue;
                } else if (lStatus == RenvotorRestClient.status408) {
                    cTx.setAngemeldet(false);
                    meldung("Zeitablauf - bitte neu anmelden (login)");               		
                    return;
                } else if (lStatus == RenvotorRestClient.status475) {
                    meldung("Werk ist bereits bestellt: " + lWerk.getKatalogNr());
                    continue;
                } else if (lStatus == RenvotorRestClient.status503) {
                    meldung("Keine Internetverbindung?");
                    return;
                }
            }       
            lAnzBestellt++;
        }

        // The commit runs once, after all selected works, and only when no early return occurred.
        RenvotorDB.commit();

        // Neue Bestellungen vorhanden ?
        if (lAnzBestellt > 0) {
            // At least one counted order marks the profile lists for refreshing.
            cTx.setProfLiAktualisieren(true);
        }

        // Example: three selected works where one returns `status475` give a count of 2 in the
        // `yBuecherBestellt` message.
        Object[] lArgs = {lAnzBestellt};
        String lMsg = MessageFormat.format(
                cTx.gS("yBuecherBestellt"), 
                lArgs);
        meldung(lMsg);
        cTx.log(5, lMsg);

        return;
    } // end of bestelleWerkeOnline

    // **********************************************************
    private boolean bestelleFamilieOnline(
    // **********************************************************
            int pFamNr                    // Familie, die bestellt werden soll
    ) throws Exception {
    // ***************************************************

        if (cTx.istAngemeldet() && 
                cTx.getAktProfLiNr(cTx.getAktTypWerkNr()) == 0) {
            // These are the same two preconditions as for single works, with a family-specific
            // message text.
            meldung("Eine Bestellung ist nicht möglich, Sie müssen sich " +
                    "für " + Bst.typWerkStr[cTx.getAktTypWerkNr()] +
            		" erst anmelden.");
            return false;
        }
        if (cTx.istAngemeldet() && !cTx.istRestVerbindungOK() && 
                !cTx.testRestVerbindung()) {           
            String lMsg = "Eine Bestellung für eine Familie kann nur " + 
            "online vorgenommen werden.\n" +
            "Bitte stellen Sie eine Verbindung zur Bücherei her und " +
            "bestellen Sie erneut.";
            meldung(lMsg);
            return false;
        }

        // A new context for the family search is stored in `Bst.famSC` and filled with page 1 of
        // that family's works. Only the title from this context is used here.
        Bst.famSC = new SuchContext(Bst.cTx.getAktTypWerkNr(),
                SuchContext.suchtypSchnellAlles);
        Bst.famSC.setFamNr(pFamNr);
        Bst.famSC.result = Bst.restClient.sucheFamilienWerke(Bst.famSC, 1);

        String lFamTitel = null;

        // The family title comes from the result class of `sc`'s media type. An unknown type
        // leaves it null, and the question is then formatted with null.
        switch(sc.getTypWerkNr()) {
        // -------------------------
        case Bst.typWerkNrDaisy: 	// Daisy
            // -------------------------
            lFamTitel = ((RenvotorResultDaisyFamilieXML) Bst.famSC.result).getFamTitel();
            break;
            // ---------------------------------                                                                      
        case Bst.typWerkNrBraille: 	// Braille
            // ---------------------------------                                                                      
            lFamTitel = ((RenvotorResultBrailleFamilieXML) Bst.famSC.result).getFamTitel();
            break;
            // ---------------------------------                                                                      
        case Bst.typWerkNrFilm: 	// Film
            // ---------------------------------                                                                      
            lFamTitel = ((RenvotorResultFilmFamilieXML) Bst.famSC.result).getFamTitel();
            break;
        case Bst.typWerkNrGD: 	// Grossdruck: das Ergebnis hat keinen Familientitel, die Werke tragen ihn
            // Read from the first work, so the large-print family search must return at least one
            // work.
            lFamTitel = ((RenvotorWerkXML) ((RenvotorResultGDXML) Bst.famSC.result).getTrefferliste().get(0)).getFamTitel();
            break;
        default:
            break;
        }

        // Frage
        Object[] lArgs = {lFamTitel };
        String lMsg = MessageFormat.format(cTx.gS("ySollFamilieBestellt"), 
                lArgs);

        // One confirmation covers the whole family; No returns false without any order.
        int lRes = frage(lMsg, cTx.gS("dBestellung"));
        if (lRes != SWT.YES) {
            return false;
        }

        int lStatus = Bst.restClient.bestelleFamilie(
                cTx.getAktTypWerkNr(), cTx.getAktProfLiNr(cTx.getAktTypWerkNr()), 
                pFamNr, 
                false);

        // `status400`, `status408` and `status503` return false with a message. Any other status
        // continues as success.
        if (lStatus != RenvotorRestClient.statusOK) {
            if (lStatus == RenvotorRestClient.status400) {
                meldung("Fehler bei Bestellung für Familie " + lFamTitel);
                return false;
            } else if (lStatus == RenvotorRestClient.status408) {
                cTx.setAngemeldet(false);
                meldung("Zeitablauf - bitte neu anmelden (login)");               		
                return false;
            } else if (lStatus == RenvotorRestClient.status503) {
                meldung("Keine Internetverbindung?");
                return false;
            }
        }

        // Profilliste und Bestellliste aktualisieren
        cTx.aktualisierenProfilListe(cTx.getAktTypWerkNr());		
        // The profile list and the order list of the current media type are refreshed before the
        // commit.
        cTx.aktualisierenBestListe(cTx.getAktTypWerkNr(), 
                cTx.getAktProfLiNr(cTx.getAktTypWerkNr()));		

        // The commit follows the refreshes, and the success message reuses `lArgs` with the family
        // title.
        RenvotorDB.commit();

        // Statusmeldung
        lMsg = MessageFormat.format(cTx.gS("yFamilieBestellt"), 
                lArgs);
        meldung(lMsg);
        cTx.log(5, lMsg);
        return true;

    } // end of bestelleFamilieOnline


    // ***************************************
    @Override
    public void downloadFkt() {
/* ****************************************
        Download Daisy Buch
     **************************************** */
    // ***************************************

        try {

            // While a background download runs, no new download is started.
            if (cTx.istDownloadBGAktiv()) {
                meldung("Diese Funktion ist derzeit nicht zulässig, " +
                        "Ein Download läuft");
                werkTable.setFocus();
                return;
            }

            int lSel = werkTable.getSelectionIndex();
            // kein Titel gewählt
            if (lSel == -1) {
                meldung(cTx.gS("yKeineAuswahl"));
                werkTable.setFocus();
                return;
            }

            // An order list downloads the selected order directly. Archive and every other search
            // type first place an order through `bestDownload`.
            switch(sc.getSuchtyp()) {
            // -------------------------
            case SuchContext.suchtypBestListe: 	// Bestellungen
                // -------------------------
                if (!downloadDaisy(aktBestellung, true, true)) {
                    werkTable.setFocus();
                    return;
                }
                werkTable.setFocus();
                break;
                // -------------------------
            case SuchContext.suchtypArchiv: 	// Archiv
                // -------------------------
                RenvotorBestellungXML lBest = sc.getTypWerkNr() == Bst.typWerkNrBraille ? new RenvotorBestellungXML((RenvotorArchivBrailleXML) aktWerk) : new RenvotorBestellungXML((RenvotorArchivDaisyXML) aktWerk);
                lBest.setProfLiNr(Bst.downloadProfLiNr);
                bestDownload(lBest);
                werkTable.setFocus();
                break;
                // -------------------------
            default: // Wie Archiv: keine Bestellung
                // -------------------------
                lBest = sc.getTypWerkNr() == Bst.typWerkNrBraille ? new RenvotorBestellungXML((RenvotorWerkBrailleXML) aktWerk) : new RenvotorBestellungXML((RenvotorWerkDaisyXML) aktWerk);
                lBest.setProfLiNr(Bst.downloadProfLiNr);
                bestDownload(lBest);
                werkTable.setFocus();
                break;
            }		
        } catch (Throwable t) {
            Bst.abbruch("", t);
        }
    } // end of downloadFkt

    // ***************************************
    private boolean bestDownload(RenvotorBestellungXML pBest) throws Exception {
/* ****************************************
        Bestellt und  download Daisy Buch
     **************************************** */
    // ***************************************

        Object[] lArgs = {pBest.getName1(), pBest.getTitel()};
        // The loan question uses name and title from the order built by the caller.
        String lMsg = MessageFormat.format(cTx.gS("ySollWerkAusleihe"), lArgs);
        int lRes = frage(lMsg, cTx.gS("dBestellung"));
        if (lRes != SWT.YES) {
            return false;
        }
        // Rest: Werk für den Download bestellen
        Object lRet = Bst.restClient.bestelleWerk(cTx.getAktTypWerkNr(), 
                Bst.downloadProfLiNr, (int) pBest.getKatalogNr(), 
                false);

        RenvotorResultBestellungXML lResult = null;
        RenvotorBestellungXML lBestXML = null;
        RenvotorFehlerXML lRenvotorFehler = null;
        lMsg = "";
        int lStatus = 0;        

        // Three return shapes are handled: a result with the new order, an error object whose text
        // is shown, or an `Integer` status.
        if (lRet instanceof RenvotorResultBestellungXML) {              	
            lResult = (RenvotorResultBestellungXML) lRet;
            lStatus = RenvotorRestClient.statusOK;
            ArrayList lBestListe = lResult.getTrefferliste();
            lBestXML = (RenvotorBestellungXML) lBestListe.get(0);
        } else {
            if (lRet instanceof RenvotorFehlerXML) { 
                lRenvotorFehler = (RenvotorFehlerXML) lRet;
                lStatus = lRenvotorFehler.getStatusNr();
                lMsg = lRenvotorFehler.getFehlertext();
                meldung(lMsg);
                werkTable.setFocus();
                return false;
            }
            lStatus = (Integer) lRet;
        }

        // Vorher schon bestellt -> Kein Fehler
        if (lStatus == RenvotorRestClient.status475) {
            // An earlier order (`status475`) is not treated as an error. The download uses the
            // locally built `pBest` instead of a server order, and the page is not reloaded.
            if (!downloadDaisy(pBest, true, false)) {
                werkTable.setFocus();
                return false;
            }
            return true;
        }

        // After a fresh order, the download uses the server's order from the result. Then the page
        // is reloaded so the new state appears.
        if (lStatus == RenvotorRestClient.statusOK) {
            if (!downloadDaisy(lBestXML, true, false)) {
                werkTable.setFocus();
                return false;
            }
            zeigeAktuelleSeite();
        } else if (lStatus == RenvotorRestClient.status400) {
            meldung("Fehler bei Bestellung für " + pBest.getKatalogNr());
            return false;
        } else if (lStatus == RenvotorRestClient.status408) {
            cTx.setAngemeldet(false);
            meldung("Zeitablauf - bitte neu anmelden (login)");               		
            return false;
        } else if (lStatus == RenvotorRestClient.status503) {
            meldung("Keine Internetverbindung?");
            return false;
        }

        return true;
    } // end of bestDownload


    // ***************************************
    public void zeigeWerkDetail() throws Exception {
/* ****************************************
        Aktuelle Werkdetails anzeigen
     **************************************** */
    // ***************************************

        setAktTreffer();
        // `setAktTreffer` must run first: it stores the selected index in `sc` and sets `aktWerk`
        // and `aktBestellung`, which the casts below read.
        StringBuffer lsb = null; 

        switch(sc.getTypWerkNr()) {
        // -------------------------
        case Bst.typWerkNrDaisy: 			// Daisy
            // -------------------------
            switch(sc.getSuchtyp()) {
            // ------------------------------------
            case SuchContext.suchtypBestListe: 	// Bestellungen
                // ------------------------------------
                RenvotorBestellungDaisyXML lTBD = (RenvotorBestellungDaisyXML) aktWerk;
                // Daisy and large-print details are built with the library's short name, while
                // Braille and Film details take no argument.
                lsb = lTBD.getDetailDaisy(cTx.getAktLib().getLibKurzName());  
                // A family number of 0 disables the "order whole family" action, and any other
                // value enables it. The same rule repeats in every branch except Zimt, which
                // leaves the button state unchanged.
                if (lTBD.getFamNr() == 0) {
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, false);
                } else { 
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, true);
                }
                break;
                // ------------------------------------
            case SuchContext.suchtypArchiv: 	// Archiv
                // ------------------------------------
                RenvotorArchivDaisyXML lTAD = (RenvotorArchivDaisyXML) aktWerk;
                lsb = lTAD.getDetailDaisy(cTx.getAktLib().getLibKurzName());  
                if (lTAD.getFamNr() == 0) {
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, false);
                } else { 
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, true);
                }
                break;
                // -------------------------
            case SuchContext.suchtypSchnellZimt: 	// Zimt
                // -------------------------
                RenvotorZimtXML lTZ = (RenvotorZimtXML) aktWerk;
                lsb = lTZ.getDetailZimt(cTx.getAktLib().getLibKurzName());  
                break;
                // Voreinstellung
            default: 
                RenvotorWerkDaisyXML lTD = (RenvotorWerkDaisyXML) aktWerk;
                lsb = lTD.getDetailDaisy(cTx.getAktLib().getLibKurzName());  
                if (lTD.getFamNr() == 0) {
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, false);
                } else { 
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, true);
                }
                break;
            }                    
            break;
            // -------------------------
        case Bst.typWerkNrBraille: 			// Braille
            // -------------------------
            switch(sc.getSuchtyp()) {
            // ------------------------------------
            case SuchContext.suchtypBestListe: 	// Bestellungen
                // ------------------------------------
                RenvotorBestellungBrailleXML lTBB = (RenvotorBestellungBrailleXML) aktWerk;
                lsb = lTBB.getDetailBraille();  
                if (lTBB.getFamNr() == 0) {
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, false);
                } else { 
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, true);
                }
                break;
                // ------------------------------------
            case SuchContext.suchtypArchiv: 	// Archiv
                // ------------------------------------
                RenvotorArchivBrailleXML lTAB = (RenvotorArchivBrailleXML) aktWerk;
                lsb = lTAB.getDetailBraille();  
                if (lTAB.getFamNr() == 0) {
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, false);
                } else { 
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, true);
                }
                break;
                // -------------------------
            case SuchContext.suchtypSchnellZimt: 	// Zimt
                // -------------------------
                RenvotorZimtXML lTZ = (RenvotorZimtXML) aktWerk;
                lsb = lTZ.getDetailZimt(cTx.getAktLib().getLibKurzName());  
                break;
                // Voreinstellung
            default: 
                RenvotorWerkBrailleXML lTB = (RenvotorWerkBrailleXML) aktWerk;
                lsb = lTB.getDetailBraille();  
                if (lTB.getFamNr() == 0) {
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, false);
                } else { 
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, true);
                }
                break;
            }                    
            break;
            // -------------------------
        case Bst.typWerkNrFilm: 			// Film
            // -------------------------
            switch(sc.getSuchtyp()) {
            // ------------------------------------
            case SuchContext.suchtypBestListe: 	// Bestellungen
                // ------------------------------------
                RenvotorBestellungFilmXML lTBF = (RenvotorBestellungFilmXML) aktWerk;
                lsb = lTBF.getDetailFilm();  
                if (lTBF.getFamNr() == 0) {
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, false);
                } else { 
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, true);
                }
                break;
                // ------------------------------------
            case SuchContext.suchtypArchiv: 	// Archiv
                // ------------------------------------
                RenvotorArchivFilmXML lTAF = (RenvotorArchivFilmXML) aktWerk;
                lsb = lTAF.getDetailFilm();  
                if (lTAF.getFamNr() == 0) {
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, false);
                } else { 
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, true);
                }
                break;
                // Voreinstellung
            default: 
                RenvotorWerkFilmXML lTF = (RenvotorWerkFilmXML) aktWerk;
                lsb = lTF.getDetailFilm();  
                if (lTF.getFamNr() == 0) {
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, false);
                } else { 
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, true);
                }
                break;
            }                    
            break;
            // -------------------------
        case Bst.typWerkNrGD:					// Grossdruck
            // -------------------------
            switch(sc.getSuchtyp()) {
            // ------------------------------------
            case SuchContext.suchtypBestListe: 	// Bestellungen
                // ------------------------------------
                RenvotorBestellungGDXML lTBD = (RenvotorBestellungGDXML) aktWerk;
                lsb = lTBD.getDetailGD(cTx.getAktLib().getLibKurzName());  
                if (lTBD.getFamNr() == 0) {
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, false);
                } else { 
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, true);
                }
                break;
                // ------------------------------------
            case SuchContext.suchtypArchiv: 	// Archiv
                // ------------------------------------
                RenvotorArchivGDXML lTAD = (RenvotorArchivGDXML) aktWerk;
                lsb = lTAD.getDetailGD(cTx.getAktLib().getLibKurzName());  
                if (lTAD.getFamNr() == 0) {
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, false);
                } else { 
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, true);
                }
                break;
                // Voreinstellung
            default: 
                RenvotorWerkGDXML lTD = (RenvotorWerkGDXML) aktWerk;
                lsb = lTD.getDetailGD(cTx.getAktLib().getLibKurzName());  
                if (lTD.getFamNr() == 0) {
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, false);
                } else { 
                    setButtonEnabled(BMenues.mAlleFamWerkeBestellen, buttonFamTitelBestellen, true);
                }
                break;
            }                    
            break;
        default:
            break;
        }

        // The text goes into whichever detail widget `createBild60Tabelle` created, chosen by the
        // same `istDetailStyledText` test.
        if (cTx.istDetailStyledText()) {
            detailStyledText.setText(lsb.toString());
        } else {
            detailText.setText(lsb.toString());
        }

    } // end of zeigeWerkDetail


    // **********************************************************
    private void setAktTreffer(
    ) throws Exception {
    // ***************************************************

        aktBestellung = null;
        // `aktBestellung` is cleared first, so it stays null for every search type except order
        // lists.
        int i = 0;

        // Only the first selected row counts. With no selection, `aktWerk` keeps its previous
        // value and `sc`'s stored index is unchanged.
        int[] lSel = getSelectedTreffer();

        if (lSel.length != 0) {
            i = lSel[0];
            // Storing the index in `sc` lets a rebuild reselect this row in `createBild60Tabelle`.
            sc.setAktOnlineTrefferNr(i);
            aktWerk = sc.getAktOnlineTreffer();

            switch(sc.getTypWerkNr()) {
            // -------------------------
            case Bst.typWerkNrDaisy: 			// Daisy
                // -------------------------
                switch(sc.getSuchtyp()) {
                // ------------------------------------
                case SuchContext.suchtypBestListe: 	// Bestellungen
                    // ------------------------------------
                    RenvotorBestellungDaisyXML lTBD = (RenvotorBestellungDaisyXML) aktWerk;
                    // For Daisy order lists, the hit is wrapped in a `RenvotorBestellungXML` for
                    // the priority and delete actions. The other media types do the same below.
                    aktBestellung = new RenvotorBestellungXML(lTBD);
                    break;
                    // ------------------------------------
                case SuchContext.suchtypArchiv: 	// Archiv
                    // ------------------------------------
                    RenvotorArchivDaisyXML lTAD = (RenvotorArchivDaisyXML) aktWerk;
                    // The non-order branches only cast `aktWerk`. Java throws `ClassCastException`
                    // here if the hit does not have the expected class.
                    break;
                    // -------------------------
                case SuchContext.suchtypSchnellZimt: 	// Zimt
                    // -------------------------
                    RenvotorZimtXML lTZ = (RenvotorZimtXML) aktWerk;
                    break;
                    // Voreinstellung
                default: 
                    RenvotorWerkDaisyXML lTD = (RenvotorWerkDaisyXML) aktWerk;
                    break;
                }                    
                break;
                // -------------------------
            case Bst.typWerkNrBraille: 			// Braille
                // -------------------------
                switch(sc.getSuchtyp()) {
                // ------------------------------------
                case SuchContext.suchtypBestListe: 	// Bestellungen
                    // ------------------------------------
                    RenvotorBestellungBrailleXML lTBB = (RenvotorBestellungBrailleXML) aktWerk;
                    aktBestellung = new RenvotorBestellungXML(lTBB);
                    break;
                    // ------------------------------------
                case SuchContext.suchtypArchiv: 	// Archiv
                    // ------------------------------------
                    RenvotorArchivBrailleXML lTAB = (RenvotorArchivBrailleXML) aktWerk;
                    break;
                    // -------------------------
                case SuchContext.suchtypSchnellZimt: 	// Zimt
                    // -------------------------
                    RenvotorZimtXML lTZ = (RenvotorZimtXML) aktWerk;
                    break;
                    // Voreinstellung
                default: 
                    RenvotorWerkBrailleXML lTB = (RenvotorWerkBrailleXML) aktWerk;
                    break;
                }                    
                break;
                // -------------------------
            case Bst.typWerkNrFilm: 			// Film
                // -------------------------
                switch(sc.getSuchtyp()) {
                // ------------------------------------
                case SuchContext.suchtypBestListe: 	// Bestellungen
                    // ------------------------------------
                    RenvotorBestellungFilmXML lTBF = (RenvotorBestellungFilmXML) aktWerk;
                    aktBestellung = new RenvotorBestellungXML(lTBF);
                    break;
                    // ------------------------------------
                case SuchContext.suchtypArchiv: 	// Archiv
                    // ------------------------------------
                    RenvotorArchivFilmXML lTAF = (RenvotorArchivFilmXML) aktWerk;
                    break;
                    // Voreinstellung
                default: 
                    RenvotorWerkFilmXML lTF = (RenvotorWerkFilmXML) aktWerk;
                    break;
                }                    
                break;
                // -------------------------
            case Bst.typWerkNrGD: 				// Grossdruck
                // -------------------------
                switch(sc.getSuchtyp()) {
                // ------------------------------------
                case SuchContext.suchtypBestListe: 	// Bestellungen
                    // ------------------------------------
                    RenvotorBestellungGDXML lTBD = (RenvotorBestellungGDXML) aktWerk;
                    aktBestellung = new RenvotorBestellungXML(lTBD);
                    break;
                    // ------------------------------------
                case SuchContext.suchtypArchiv: 	// Archiv
                    // ------------------------------------
                    RenvotorArchivGDXML lTAD = (RenvotorArchivGDXML) aktWerk;
                    break;
                    // Voreinstellung
                default: 
                    RenvotorWerkGDXML lTD = (RenvotorWerkGDXML) aktWerk;
                    break;
                }                    
                break;
            default:
                break;
            }
        }
    } // end of setAktTreffer

    // ***************************************
    @Override
    public void erweiterteSucheFkt() {
    // ***************************************
        try {
            // Starts an empty extended search for the current media type. It replaces `Bst.aktSC`
            // and opens the search mask.
            Bst.aktSC = new SuchContext(cTx.getAktTypWerkNr(), 
                    SuchContext.suchtypErweitert);
            cTx.zeigeNeuesBild(Bst.suchMaske);
        } catch (Throwable t) {
            Bst.abbruch("", t);
        }
        
    } // end of erweiterteSucheFkt

    // ***************************************
    @Override
    public void erweiterteSucheZuletztFkt() {
    // ***************************************
        try {
            // Without a stored last search, this behaves like a new extended search.
            if (Bst.letzterSC == null) {
                erweiterteSucheFkt();
                return;
            }
            // The stored context object itself becomes the active one, not a new context built
            // from it.
            Bst.aktSC = Bst.letzterSC;
            cTx.zeigeNeuesBild(Bst.suchMaske);
        } catch (Throwable t) {
            Bst.abbruch("", t);
        }

    } // end of erweiterteSucheZuletztFkt


    // **********************************************************
    private int[] getSelectedTreffer(
    // **********************************************************
    ) throws Exception {
    // ***************************************************

        return werkTable.getSelectionIndices();
    } // end of getSelectedTreffer


    // ******************************************
    public void speichernFkt() {
    } // end of speichernFkt

    // ******************************************
    @Override
    public void abbrechenFkt() {
    // ******************************************

        try {
            // Gleiches Bild wieder zeigen
            initMaskeUpdate(0, "");
        } catch (Throwable t) {
            Bst.abbruch("", t);
        }

    } // end of abbrechenFkt

    // ******************************************
    public void firstSeiteFkt() {
    // ******************************************

        try {
            // Page 1 is already shown, so no request is made.
            if (sc.result.getAktSeiteNr() == 1) {
                meldung("Die erste Seite wird angezeigt");
                return;
            }
            // The target page is written into `sc.result` before `sucheWerkBlaettern(sc)` is
            // called. The returned result then replaces `sc.result`, and the screen is rebuilt
            // from it.
            sc.result.setAktSeiteNr(1);
            sc.result = Bst.restClient.sucheWerkBlaettern(sc);
            initMaskeUpdate(0, "");
        } catch (Throwable t) {
            Bst.abbruch("", t);
        }

    } // end of firstSeiteFkt

    // ******************************************
    public void priorSeiteFkt() {
    // ******************************************

        try {
            // Page 1 has no predecessor, so only a message is shown.
            if (sc.result.getAktSeiteNr() == 1) {
                meldung("Keine vorherige Seite");
                return;
            }
            // Example: on page 3 the page number becomes 2 before the request is sent.
            sc.result.setAktSeiteNr(sc.result.getAktSeiteNr() - 1);
            sc.result = Bst.restClient.sucheWerkBlaettern(sc);
            initMaskeUpdate(0, "");
        } catch (Throwable t) {
            Bst.abbruch("", t);
        }

    } // end of priorSeiteFkt

    // ******************************************
    public void zeigeAktuelleSeite() {
    // ******************************************

        try {
            // Reloads the page number already stored in `sc.result`. This is used after order
            // changes and deletes.
            sc.result = Bst.restClient.sucheWerkBlaettern(sc);
            // An empty page shows "no hits" and leaves the screen through `zurueckFkt` instead of
            // building an empty table.
            if (sc.result.getAnzTreffer() == 0) {
                meldung(cTx.gS("sKeineTreffer"));
                zurueckFkt();
                return;
            }
            initMaskeUpdate(0, "");
        } catch (Throwable t) {
            Bst.abbruch("", t);
        }

    } // end of zeigeAktuelleSeite

    // ******************************************
    public void nextSeiteFkt() {
    // ******************************************

        try {
            // Example: on page 5 of 5 there is no next page, so only a message is shown.
            if (sc.result.getAktSeiteNr() == sc.result.getAnzSeiten()) {
                meldung("Keine weitere Seite");
                return;
            }
            // Example: on page 2 of 5 the page number becomes 3.
            sc.result.setAktSeiteNr(sc.result.getAktSeiteNr() + 1);
            sc.result = Bst.restClient.sucheWerkBlaettern(sc);
            initMaskeUpdate(0, "");
        } catch (Throwable t) {
            Bst.abbruch("", t);
        }

    } // end of nextSeiteFkt

    // ******************************************
    public void lastSeiteFkt() {
    // ******************************************

        try {
            // On the last page nothing is requested.
            if (sc.result.getAktSeiteNr() == sc.result.getAnzSeiten()) {
                meldung("Die letzte Seite wird angezeigt");
                return;
            }
            // The page number jumps to the total page count, for example from 1 directly to 5.
            sc.result.setAktSeiteNr(sc.result.getAnzSeiten());
            sc.result = Bst.restClient.sucheWerkBlaettern(sc);
            initMaskeUpdate(0, "");
        } catch (Throwable t) {
            Bst.abbruch("", t);
        }

    } // end of lastSeiteFkt

    // ******************************************
    @Override
    public void zurueckFkt() {
    // ******************************************

        try {
            // From the sort view, Back goes to the main menu.
            if (bild == bildSort) {
                cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
                return;
            } 
            // A hit list reached from the new-releases categories goes back to the category list.
            // The search type is reset, and `ermittleTrefferRest` runs the search for `Bst.aktSC`
            // again.
            if (sc.istSucheNeueWerke() && !neuerscheinungsmenu) {
                sc.setSuchtyp(SuchContext.suchtypNeueWerke);
                ermittleTrefferRest(Bst.aktSC);
            } else {
                cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
            }
        } catch (Throwable t) {
            Bst.abbruch("", t);
        }
        
    } // end of zurueckFkt()

    // ***************************************************
    @Override
    public void zeigeHilfe() {
    // ***************************************************

        try {
            // Opens the help page for this screen.
            cTx.zeigeInfoBild("treffer.html");
        } catch (Throwable t) {
            Bst.abbruch("", t);
        }

    } // end of zeigeHilfe

    // ***************************************
    public void daisyHoerprobeFkt() {
/* ****************************************
        Lese aktuelle Daisy-Hörprobe
    ********************************** */
    // ***************************************

        try {

            // Only one audio sample may play at a time.
            if (cTx.istProbeAktiv()) {
                meldung("Bitte beenden Sie zunächst die laufende Hörprobe.");
                return;
            }

            // Suche das aktuelle Buch
            int[] lSel = getSelectedTreffer();
            // At least one row must be selected.
            if (lSel.length == 0) {
                meldung("Kein Werk ausgewählt.");
                return;
            }

            int lAktNr = lSel[0];
            int lKatalogNr = 0;
            // The work is taken from `sc`'s stored current hit. `setAktTreffer` set that hit from
            // the first selected row, not from `lAktNr`.
            aktWerk = sc.getAktOnlineTreffer();

            // Only Daisy and Film works have a catalogue number read here. Any other media type
            // throws, and `Bst.abbruch` handles it.
            switch(sc.getTypWerkNr()) {
            // ---------------------------
            case Bst.typWerkNrDaisy: 			// Daisy	
                // ---------------------------
                RenvotorWerkDaisyXML lTD = (RenvotorWerkDaisyXML) aktWerk;
                lKatalogNr = (int) lTD.getKatalogNr();
                break;
                // ---------------------------
            case Bst.typWerkNrFilm: 			// Film	
                // ---------------------------
                RenvotorWerkFilmXML lTF = (RenvotorWerkFilmXML) aktWerk;
                lKatalogNr = (int) lTF.getKatalogNr();
                break;
            default:
                throw new Exception("Werktyp: " + sc.getTypWerkNr());
            }

            // An effectively final copy, so the anonymous `Runnable` below can capture it.
            int lKatalogNrPlay = lKatalogNr;

            Bst.log(3, "Hörprobe K-Nr: " + lKatalogNrPlay);

 
            // Abspielen in eigenem Thread
            Runnable lLongJob = new Runnable() {
                // The worker thread sets the "sample active" flag, fetches the stream and plays it
                // if it is non-null, then clears the flag. An exception goes to `Bst.abbruch`.
                @Override
                public void run(){
                	try {
                	cTx.setProbeAktiv(true);
                    cTx.log(5, "Start Hörprobe: " );

                    InputStream lStream = 
                        Bst.restClient.getDaisyProbe(cTx.getAktTypWerkNr(), lKatalogNrPlay);
                    
                    if (lStream != null) {                    
                        cTx.playProbe(lStream);
                    }

                    cTx.setProbeAktiv(false);
                	} catch(Exception e2) {
                		Bst.abbruch("", e2);
                	}
                }
            };

            // The request and playback run off the UI thread, so the stop button can take focus
            // and be used meanwhile.
            new Thread(lLongJob).start();
            probeStopButton.setFocus();

        } catch (Throwable t) {
            Bst.abbruch("", t);
        }

    } // end of daisyHoerprobe


    // ***************************************
    public void daisyHoerprobeStopFkt() {
/* ****************************************
        Hörprobe stoppen
     **************************************** */
    // ***************************************
        try {
            // The message appears only when `stopProbe` reports that it stopped something; focus
            // always returns to the table.
            if (cTx.stopProbe()) {
                meldung("Die Hörprobe wurde beendet.");
            }
            werkTable.setFocus();
        } catch (Throwable t) {
            Bst.abbruch("", t);
        }
    } // end of daisyHoerprobeStop

    // ***************************************
    public void zeigeTrefferFkt() {
/* ****************************************
        Zeigt Treffer zur gewählten Rubrik bzw. Sortierung an 
     **************************************** */
    // ***************************************

        try {

            ArrayList lTL;
            
            // `lSC` is `Bst.aktSC` itself. Changes made below alter the shared context, which is
            // then searched and handed to the new hit screen.
            SuchContext lSC = Bst.aktSC;
            
            switch (bild) {

            case bildTreffer:
                // In the hit view this method works on the category list: the selected category
                // defines a new catalogue search.
                int lSel = werkTable.getSelectionIndex();
                // kein Titel gewählt
                if (lSel == -1) {
                    meldung(cTx.gS("yKeineAuswahl"));
                    werkTable.setFocus();
                    return;
                }

                lTL = ((RenvotorResultSystematikXML) sc.result).getTrefferliste();
                RenvotorSystematikXML lSystematik = 
                    (RenvotorSystematikXML) lTL.get(lSel);

                // Datum für "ausleihbar seit" im Bezug auf alte Suche
                Date lDatum = Bst.aktSC.getNachtragDatumVon();

                // Neuer Such-Context
                lSC.reset();
                // The date was read from `Bst.aktSC` before `lSC.reset()`, so the value passed on
                // is the one from the previous search.
                lSC.setSuchtyp(SuchContext.suchtypKatalog);
                // The new search has two form fields: the category's systematic number and the
                // formatted date.
                lSC.addFormData("Kategorie", "" + 
                        lSystematik.getSystematikNr());
                lSC.addFormData("AusleihbarSeit", Bst.getDatumStr(lDatum));

                break;

            case bildSort:        
                // Die neuen Parameter kopieren 
                for (int i = 0; i < sortArray.length; i++) {
                    // Copies the name and index of the selected sort option into the context. The
                    // last selected entry in array order wins.
                    if (sortRadioButton[i].getSelection()) {
                        lSC.setSuchSort(sortArray[i].name());
                        lSC.setSuchSortInd(i);
                    }
                }

                break;

            default:
                // Any other value of `bild` aborts with an exception.
                throw new RenvotorException("Bild: " + bild);

            }

            // Anstoßen der Suche
            Runnable lLongJob = new Runnable() {
                // `BusyIndicator.showWhile` runs this on the calling thread. It starts a worker
                // thread for the search, and that thread calls `warteDone` and `display.wake` even
                // after a failure.
                @Override
                public void run(){
                    Thread lThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                    				lSC.result = Bst.restClient.sucheWerk(lSC);
                            } catch (Exception e) {
                            	Bst.abbruch("", e);
                            } catch (Throwable t) {
                            	Bst.abbruch("", t);
                            }


                            // Wartebild beenden
                            cTx.warteDone();
                            cTx.display.wake();              		
                        }                        	
                    });

                    lThread.start();
                }
            };
                
            // The wait screen is shown before the search job starts and disposed after `showWhile`
            // returns.
            cTx.zeigeWarteBild(Bst.appliName + " ermittelt Daten");
            BusyIndicator.showWhile(cTx.display, lLongJob);
            cTx.disposeWarteBild();

            // No hits shows only a message and stays on this screen. Otherwise the hit mask opens
            // with `lSC`.
            int lAnzTreffer = lSC.result.getAnzTreffer();
            if (lAnzTreffer == 0) {
                meldung(cTx.gS("sKeineTreffer"));
            } else {
            	cTx.zeigeNeuesBild(Bst.trefferMaske, lSC);
            }
            
        } catch (Throwable t) {
            Bst.abbruch("", t);
        }

    } // end of zeigeTrefferFkt

    
    // ***************************************************
    public void sortTrefferFkt() {
    // ***************************************************

        try {
            // neues Bild sortieren
            bild = bildSort;
            // `bild` is switched before the rebuild, so `initMaskeUpdate` produces the sort view.
            initMaskeUpdate(0, "Neue Sortierung der Treffer wählen");
        } catch (Throwable t) {
            Bst.abbruch("", t);
        }

    } // end of sortTreffer

    // ***************************************
    private void setFocus() throws Exception {
    // ***************************************

        if (focus == null) {
            // If no builder chose a focus control, the status text gets the focus.
            focus = statusText;
        }
        focus.setFocus();
        // The choice is cleared, so the next build must pick its focus control again.
        focus =  null;
    } // end of setFocus
}
