/*
 * Builds an SWT search screen whose content depends on the search type in the shared context
 * Bst.aktSC. For an extended search it offers only a choice of where to search, and weiterFkt
 * turns that choice into a concrete search type and rebuilds the screen. For catalogue, profile or
 * archive searches it shows text fields, sort options, a category tree and range combos that
 * differ between Braille and other work types. zeigeTrefferFkt copies the widgets into the context
 * through setSuchkriterien, runs the REST search on a worker thread behind a wait screen, and then
 * opens the hit list. The widget fields are shared between the build methods and the read methods,
 * so both must follow the same Braille/non-Braille split.
 */
package renvotor.bilder;

import renvotor.Bst;
import renvotor.katalog.Profil;
import renvotor.katalog.Systematik;
import renvotor.tools.BMenues;
import renvotor.tools.RenvotorException;
import renvotor.tools.SuchContext;
import renvotor.tools.bild.BMaskenFelder;

import java.awt.event.ItemEvent;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Search mask. Widget fields such as suchNameText, kategorieTree, sortRadioButton, focus and
 * statusText are not declared here, so they come from BMaskenFelder or its ancestors; the build
 * methods fill them and setSuchkriterien and weiterFkt read them back.
 */
public class SuchBild extends BMaskenFelder {

  /**
   * Menu codes, passed both to createMenuSet and createMaskenMenuBar. The last row holds mWeiter and
   * mZeigeTreffer, the same codes used for the "weiter" and "Treffer zeigen" action buttons.
   */
  private int menuTab[][] = {{BMenues.mZurueck},new int[]{},new int[]{},{BMenues.mWeiter, BMenues.mZeigeTreffer}};

  /**
   * Only passes the window title on; the widgets are built later by createMaske.
   */
  public SuchBild(String pTitel)throws Exception{
    super(pTitel);
  }

  /**
   * The menu set is built from menuTab before initMaske runs with an empty status message. The
   * one-argument initMaske is inherited.
   */
  public void createMaske() throws Exception{
    menuSet = createMenuSet(menuTab,null);
    initMaske("");
  }
  
  /**
   * Used by weiterFkt to rebuild the screen after the search type has changed. cTx.shellToAltShell
   * runs first, then modus is stored and the mask is built again from the updated context.
   */
  protected void initMaskeUpdate(int pModus, String pMsg) throws Exception{
    cTx.shellToAltShell();
    modus = pModus;

    initMaske(pMsg);
  }

  @Override
  protected void initMaske(Composite pParent,String pMsg)throws Exception{ 
    // FormLayout positions the two parts through attachments. The status area lC90 is pinned at
    // 100%, and the search area is attached to lC90 with offset -10, which leaves a 10-pixel gap
    // between them.
    FormLayout lFL = new FormLayout();
    pParent.setLayout(lFL);
    
    // This is the same static context object that weiterFkt and zeigeTrefferFkt modify, so a
    // rebuild shows whatever they stored in it.
    SuchContext lSC = Bst.aktSC;

    // Both composites must exist before configureLayout runs, because lC10's attachment refers to
    // lC90.
    Composite lC10 = createBild10SuchFelder(pParent,lSC);
    Composite lC90 = createBild90Status(pParent);

    configureLayout(lC10,
        new FormAttachment(0,0),
        new FormAttachment(0,10),
        new FormAttachment(100,0),
        new FormAttachment(lC90,-10));
          
    configureLayout(lC90,
        new FormAttachment(0,0),
          null,
        new FormAttachment(100,0),
        new FormAttachment(100,0)      
    );
    // The message is empty when called from createMaske and from weiterFkt.
    statusText.setText(pMsg);
    // Gives focus to the widget chosen while building the fields, or to statusText if none was
    // chosen.
    setFocus();
    
    createMaskenMenuBar(menuTab);
  }//initMaske
  
   /* ------------------------------------------------------------------------- */  
  private Composite createBild10SuchFelder(Composite pParent, SuchContext pSC)
      throws Exception{
    
    // Holds every search section. lCLast always points to the section placed most recently, so the
    // next section is attached 10 pixels after it and the sections stack in the order they are
    // created.
    Composite lC = new Composite (pParent, SWT.NONE);
    lC.setLayout(new FormLayout());
    
    Composite lCLast = null;

    // An unknown search type ends with a RenvotorException whose message carries the numeric type.
    int lSuchtyp = pSC.getSuchtyp();
    switch (lSuchtyp){
      // The extended search shows only the target list. The actual search fields appear after
      // weiterFkt sets one of the three concrete types and the mask is rebuilt.
      case SuchContext.suchtypErweitert: // erweiterte Suche
        Composite lC20 = createBild20SucheIn(lC,pSC);
        configureLayout(lC20,
            new FormAttachment(0,0),
            new FormAttachment(0,0),
            new FormAttachment(100,0),
            null          
        );
        // The radio button at the stored target index gets focus. That index must be lower than
        // the button count createBild20SucheIn sets: profiles + 2 when logged in, otherwise 1.
        focus = sucheInRadioButton[pSC.getSucheInInd()];
        lCLast = lC20;
        
        Button lWeiter =
          createActionButton(lC, BMenues.mWeiter);
        // With weiter as the shell's default button, pressing Enter triggers the same action as
        // the button.
        cTx.aktShell.getShell().setDefaultButton(lWeiter);
        configureLayout(lWeiter,
            new FormAttachment(0,0),
            new FormAttachment(lCLast,10),
            new FormAttachment(100,0),
            null         
        );

        break;
        
      // Catalogue, profile and archive searches share one form. Only the target name shown by
      // createBild21SucheIn differs between them.
      case SuchContext.suchtypKatalog: // Suche Katalog
      case SuchContext.suchtypBestListe: // Suche im Profil
      case SuchContext.suchtypArchiv: // Suche im Archiv
        
        // The horizontal RowLayout puts the target box and the text fields side by side.
        Group lC2125 = new Group (lC, SWT.SHADOW_NONE);
        lC2125.setLayout(new RowLayout(SWT.HORIZONTAL));
        createBild21SucheIn(lC2125,pSC);
        createBild25Suchbegriffe(lC2125,pSC);
        configureLayout(lC2125,
            new FormAttachment(0,0),
            new FormAttachment(0,0),
            new FormAttachment(100,0),
            null          
        );
        // The cursor starts in the name field for these search types.
        focus = suchNameText;
        lCLast = lC2125;        
        
        // The sort options and the category tree sit side by side. No right attachment is given,
        // so this group keeps its packed width instead of stretching.
        Group lC3050 = new Group (lC, SWT.SHADOW_NONE);
        lC3050.setLayout(new RowLayout(SWT.HORIZONTAL));
        createBild30Sort(lC3050,pSC);
        createBild52KategorieTree(lC3050,pSC);
        configureLayout(lC3050,
            new FormAttachment(0,0),
            new FormAttachment(lCLast,10),
            null,
            null          
        );   
        lCLast = lC3050;
        
       
        // Type 2 (Braille) gets production year and maximum volume count. Every
        // other type gets play time, production date and publication year. setSuchkriterien
        // follows the same split when it reads these widgets, so the two places must change
        // together.
        if (Bst.cTx.getAktTypWerkNr()!= Bst.typWerkNrBraille){ // nicht Punktschrift
          Composite lC60 = createBild60Spielzeit(lC,pSC);
          configureLayout(lC60,
            new FormAttachment(0,0),
            new FormAttachment(lCLast,10),
            new FormAttachment(100,0),
            null          
          );
          lCLast = lC60;
        
          Composite lC70 = createBild70Produktionsdatum(lC,pSC);
          configureLayout(lC70,
            new FormAttachment(0,0),
            new FormAttachment(lCLast,10),
            new FormAttachment(100,0),
            null          
          );
          lCLast = lC70;
          
          Composite lC72 = createBild72ErschJahr(lC,pSC);
          configureLayout(lC72,
              new FormAttachment(0,0),
              new FormAttachment(lCLast,10),
              new FormAttachment(100,0),
              null          
          );
          lCLast = lC72;
        }  
        else{
          // Braille works use a production-year range and a volume limit. This branch also assigns
          // vonProdBox and bisProdBox, so setSuchkriterien finds the production combos set in both
          // branches.
          Composite lC75 = createBild75Produktionsjahr(lC,pSC);
          configureLayout(lC75,
              new FormAttachment(0,0),
              new FormAttachment(lCLast,10),
              null,
              null          
          );
          lCLast = lC75;
        
          Composite lC85 = createBild85MaxAnzBand(lC,pSC);
          configureLayout(lC85,
              new FormAttachment(0,0),
              new FormAttachment(lCLast,10),
              null,
              null          
          );
          lCLast = lC85;
        }
          
        // The hit-list button is placed below the last section and replaces weiter as the default
        // button for Enter.
        Button lZeigeTreffer =
          createActionButton(lC, BMenues.mZeigeTreffer);
        cTx.aktShell.getShell().setDefaultButton(lZeigeTreffer);
        configureLayout(lZeigeTreffer,
          new FormAttachment(0,0),
          new FormAttachment(lCLast,10),
          new FormAttachment(100,0),
          null
        );                
       
        break;
        
      
      default:
        throw new RenvotorException("Suchtyp: "+lSuchtyp);
    }          
    // pack sizes the container to the sections attached inside it before it is returned.
    lC.pack();
    return lC;
  }//createBild10SuchFelder
    
  /* ------------------------------------------------------------------------- */  
  private Composite createBild20SucheIn(Composite pParent,SuchContext pSC)throws Exception{

    // Builds one radio button per search target and fills the context's parallel arrays with each
    // target's list number and name at the same index. Index 0 is always Katalog (-1); a logged-in
    // user then gets one entry per profile and a final Archiv (-2). Example: logged in with 2
    // profiles gives 4 entries: 0 Katalog, 1–2 profiles, 3 Archiv.
    Composite lC = new Composite (pParent, SWT.NONE);
    
    final Group lCSucheIn =new Group (lC, SWT.SHADOW_NONE);
    lCSucheIn.setText("Suche in:");
    if (cTx.getGrosseSchrift()) lCSucheIn.setFont(Bst.grosserFontLabel);
     
    RowLayout lGenRow = new RowLayout (SWT.VERTICAL);
    lCSucheIn.setLayout(lGenRow);    
    
    ArrayList lProfilListe = null;    
    
    int lAnzProfile = 0;
    int lAnzSucheIn = 0;
    if (cTx.istAngemeldet()){
      lProfilListe = cTx.getProfilListe();
      lAnzProfile  = lProfilListe.size();
      

      lAnzSucheIn  = lAnzProfile + 2; // Katalog + die Profile + Archiv
    }  
    else{
      // A user who is not logged in gets no profiles, so the count is 1 and only Katalog is
      // offered.
      lProfilListe = new ArrayList();
      lAnzProfile = lProfilListe.size();
      
      lAnzSucheIn = lAnzProfile + 1; // Katalog
    }
    // Arrays anlegen 
    pSC.createSucheArray(lAnzSucheIn); 
    // Sized like the arrays just created in the context, so button index i and the context's entry
    // i describe the same target.
    sucheInRadioButton = new Button[lAnzSucheIn];
    
    int i = 0;
    int lAktProfilNr = 0;
    Profil lProfil = null;
    boolean lSelected = false;
    for (i=0; i<lAnzSucheIn; i++){
      // Exactly the button at the stored index starts selected. If that index is out of range, no
      // button starts selected.
      if (pSC.getSucheInInd() == i)
        lSelected = true;
      else
        lSelected = false;
        
      if (i == 0){  
        lProfil = new Profil(cTx.getAktTypWerkNr(),-1,"Katalog");
      }  
      if (i > 0 && i < (lAnzSucheIn-1) ){
        // lAktProfilNr counts profiles separately because i is offset by one for the Katalog
        // entry.
        lProfil = (Profil) lProfilListe.get(lAktProfilNr++);
      }  
      // The lAnzSucheIn > 1 test keeps a single-entry list as Katalog. With one entry, i == 0 is
      // also the last index and would otherwise be replaced by Archiv.
      if (i == (lAnzSucheIn-1) && lAnzSucheIn > 1){    
        lProfil = new Profil(cTx.getAktTypWerkNr(),-2,"Archiv");
      }  
      
      sucheInRadioButton[i] = createRadioButton(lCSucheIn,lProfil.getProfLiName(),lSelected);
      // weiterFkt later switches on this number: -1 for Katalog, -2 for Archiv, anything else for
      // a profile.
      pSC.setSucheInProfLiNr(i,lProfil.getProfLiNr());    
      pSC.setSucheInString(i,lProfil.getProfLiName());
    }  
  
    lCSucheIn.pack();
    
    return (lC);
  }//createBild20SucheIn

  /* ------------------------------------------------------------------------- */  
  private Composite createBild21SucheIn(Composite pParent,SuchContext pSC)throws Exception{

    // Shows the name of the target chosen in the extended search, using the index that weiterFkt
    // stored through setSucheInInd.
    Composite lC = new Composite (pParent, SWT.NONE);
    
    final Group lCSucheIn =new Group (lC, SWT.SHADOW_NONE);
    lCSucheIn.setText("Suche in:");
    if (cTx.getGrosseSchrift()) lCSucheIn.setFont(Bst.grosserFontLabel);
    
    RowLayout lGenRow = new RowLayout (SWT.VERTICAL);
    lCSucheIn.setLayout(lGenRow);    
  
    sucheInText =
      createText(lCSucheIn,SWT.BORDER,pSC.getSucheInString(pSC.getSucheInInd()),false);

    lCSucheIn.pack();
    
    return (lC);
  }//createBild21SucheIn
 
   /* ------------------------------------------------------------------------- */ 
private Composite createBild25Suchbegriffe(Composite pParent,SuchContext pSC)
    throws Exception{
    
    // Two-column grid with a label and a text field per row. Each field is prefilled from the
    // context, so returning to the mask shows the earlier input again.
    Composite lC = new Composite (pParent, SWT.NONE);
    
    GridLayout lGL = new GridLayout (2,false);
    lC.setLayout(lGL);    
    
    int lBreite = 200;
    
    Label lLabel = null;
    //Spalte1
    lLabel = createLabel(lC,SWT.LEFT,"Name");
    GridData lSpalte1 = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
    // The width hint on the first label sets the width of the label column.
    lSpalte1.widthHint = 120;
    lLabel.setLayoutData(lSpalte1);
    
    suchNameText =
      createText(lC,SWT.BORDER,"",true);
    suchNameText.setText(pSC.getSuchName());
    GridData lSpalte2 = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
    suchNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    ((GridData)suchNameText.getLayoutData()).widthHint = lBreite;
    
    
    lLabel = createLabel(lC,SWT.LEFT,"Titel");
    lLabel.setLayoutData(new GridData (GridData.BEGINNING,GridData.CENTER,false,true,1,1));  
    suchTitelText =
      createText(lC,SWT.BORDER,"",true);
    suchTitelText.setText(pSC.getSuchTitel());
    suchTitelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    ((GridData)suchTitelText.getLayoutData()).widthHint = lBreite;
    
    lLabel = createLabel(lC,SWT.LEFT,"Inhalt");  
    lLabel.setLayoutData(new GridData (GridData.BEGINNING,GridData.CENTER,false,true,1,1));
    suchInhaltText =
      createText(lC,SWT.BORDER,"",true);
    suchInhaltText.setText(pSC.getSuchInhalt());
    suchInhaltText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    ((GridData)suchInhaltText.getLayoutData()).widthHint = lBreite;
        
    lLabel = createLabel(lC,SWT.LEFT,"Katalog-Nr"); 
    lLabel.setLayoutData(new GridData (GridData.BEGINNING,GridData.CENTER,false,true,1,1));  
    suchKatalogNrText =
      createText(lC,SWT.BORDER,"",true);  
    suchKatalogNrText.setText(pSC.getSuchKatalogNr());
    suchKatalogNrText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    ((GridData)suchKatalogNrText.getLayoutData()).widthHint = lBreite;
        
    // The speaker field exists only for non-Braille works. setSuchkriterien reads suchSprecherText
    // under the same condition.
    if (Bst.cTx.getAktTypWerkNr()!= Bst.typWerkNrBraille){ // nicht Punktschrift
      lLabel = createLabel(lC,SWT.LEFT,"Sprecher"); 
      lLabel.setLayoutData(new GridData (GridData.BEGINNING,GridData.CENTER,false,true,1,1));
      suchSprecherText =
        createText(lC,SWT.BORDER,"",true);
      suchSprecherText.setText(pSC.getSuchSprecher());
      suchSprecherText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      ((GridData)suchSprecherText.getLayoutData()).widthHint = lBreite;
    }
  
    return (lC);
 }//createBild25Suchbegriffe
 
  /* ------------------------------------------------------------------------- */
  private Group createBild50Kategorie(Composite pParent,SuchContext pSC)
      throws Exception{
    
    // Fills a combo with the category values the context loads in leseSystematik and preselects
    // the stored category index.
    Group lC = new Group (pParent, SWT.SHADOW_NONE);
    lC.setText(cTx.gS("sKatBuecherAus"));
    if (cTx.getGrosseSchrift()) lC.setFont(Bst.grosserFontLabel);
    
    FormLayout lFl = new FormLayout();
    lFl.marginHeight = 5;
    lC.setLayout(lFl);    
    
    pSC.leseSystematik();
    String[] lValues = (String[])pSC.getSystematikValues();        
    kategorieBox = createCombo(lC,lValues);
    
    Rectangle lRT = kategorieBox.getBounds();
    if (lRT.width < 800) lRT.width = 800;
    
    
    kategorieBox.select(pSC.getSuchKategorieInd());
    configureLayout(kategorieBox, 
        new FormAttachment (0, 10),
        new FormAttachment (0, 0),
        new FormAttachment (100, 0),
        null 
      );
    lC.pack();          
       
    return (lC);
 }//createBild50Kategorie
  /* ------------------------------------------------------------------------- */
 private Composite createBild52KategorieTree(Composite pParent,SuchContext pSC)
      throws Exception{
    
    // Builds the category tree from a flat list in which each entry carries its level. lTILevel[k]
    // holds the item added last at depth k, with the root at 0, so a new entry hangs under
    // lTILevel[depth-1]. The array has ten slots, root included.
    Composite lC = new Composite (pParent, SWT.NONE); 
    GridLayout lGL = new GridLayout (1,false);
    lC.setLayout(lGL);    
        
    GridData lSpalte1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1);
    lSpalte1.widthHint = 600;
    lSpalte1.heightHint = 250;
    cTx.getGrosseSchrift();

    // Called before the list is read from Bst.cTx below.
    pSC.leseSystematikArrayList();
    
    kategorieTree = createTree(lC);
    kategorieTree.setLayoutData(lSpalte1);
    
    
    TreeItem lTI = null;
    
    lTI = new TreeItem(kategorieTree,SWT.NONE);
    lTI.setText("Kategorie / Systematik");
    // lTIInd is the current depth; after the root it is 1, so level-1 entries hang under the root.
    int lTIInd = 0; // Index im Array=Index-1, Root zählt nicht mit
    TreeItem[] lTILevel = new TreeItem[10]; 
    lTILevel[lTIInd] = lTI; // TreeItem für Root-Ebene
    lTIInd++;  // TreeItem[0] ist Root
   
    ArrayList lListe = Bst.cTx.getSystematikArrayList();
    Systematik lSys;
    for (int i=0; i<lListe.size(); i++){
      lSys = (Systematik) lListe.get(i);
      Bst.log(3,"Sys: "+lSys.getSystematikStufe()+" "+lTIInd+"="+lSys.getSystematikKennung());
      // Depth grows only when an entry is exactly one level deeper than the current depth.
      // Example: from depth 1, a level-2 entry goes to depth 2 under the last level-1 item, a
      // level-1 entry drops back under the root, and a level-3 entry stays at depth 1.
      if ( lSys.getSystematikStufe() == lTIInd+1 )
        lTIInd++;
      if ( lSys.getSystematikStufe() < lTIInd ) 
        lTIInd = lSys.getSystematikStufe();
        
      lTI = new TreeItem(lTILevel[lTIInd-1],SWT.NONE);
      lTI.setText(lSys.getSystematikBezeichnung());
      // Selecting the item whose number matches the stored category restores the earlier choice.
      // setSuchKategorieTree reads the selection later.
      if (pSC.getSuchKategorieNr() == lSys.getSystematikNr())
        kategorieTree.setSelection(lTI);
             
      // This entry becomes the parent for any deeper entries that follow it.
      lTILevel[lTIInd] = lTI;
    }
    
    kategorieTree.computeSize(800,100,true); 
    lC.pack();          
       
    return (lC);
 }//createBild52KategorieTree
  /* ------------------------------------------------------------------------- */  
  private Composite createBild60Spielzeit(Composite pParent,SuchContext pSC)throws Exception{
    
    // A play-time range: two combos filled from the same table with a label between them,
    // preselected from the context. setSuchkriterien rejects the range unless the minimum index is
    // below the maximum index.
    Composite lC = new Composite(pParent, SWT.NONE);
    lC.setLayout(new RowLayout(SWT.VERTICAL));
    
    Group lCZeit = new Group (lC, SWT.SHADOW_NONE);
    FormLayout lFL = new FormLayout();
    lCZeit.setLayout(lFL);
    lCZeit.setText(cTx.gS("sSpielzeit"));
    if (cTx.getGrosseSchrift()) lCZeit.setFont(Bst.grosserFontLabel);
    
    Label lEsSollenLabel = createLabel(lCZeit,SWT.LEFT,cTx.gS("sSpielEsSollen"));
    configureLayout(lEsSollenLabel,
        new FormAttachment (0, 0),
        new FormAttachment (0, 5),
        new FormAttachment (100, 0),
        null         
      );   
      
    minZeitBox = createCombo(lCZeit, (String[])pSC.getZeitTab());
    minZeitBox.setSize (200, 100);
    configureLayout(minZeitBox,
        new FormAttachment (0, 10),
        new FormAttachment (lEsSollenLabel, 5),
        null,
        null         
      );            

    Label lUndLabel = createLabel(lCZeit,SWT.LEFT,cTx.gS("sUnd"));
    configureLayout(lUndLabel,
        new FormAttachment (minZeitBox, 10),
        new FormAttachment (lEsSollenLabel, 5),
        null,
        null         
      );
       
    maxZeitBox = createCombo(lCZeit, (String[])pSC.getZeitTab());
    maxZeitBox.setSize (200, 100);
    configureLayout(maxZeitBox,
        new FormAttachment (lUndLabel, 10),
        new FormAttachment (lEsSollenLabel,5),
        null,
        null         
      );
      
    minZeitBox.select(pSC.getMinSpieldauerInd());
    maxZeitBox.select(pSC.getMaxSpieldauerInd());
        
    lCZeit.pack();
    
    lC.pack();
    return lC;
  }
  
  /* ------------------------------------------------------------------------- */  
  private Composite createBild70Produktionsdatum(Composite pParent,SuchContext pSC)throws Exception{
    
    // Production-date range for non-Braille works, built like the play-time section. Both combos
    // use the context's production table and start at the stored indices.
    Composite lC = new Composite(pParent, SWT.NONE);
    lC.setLayout(new RowLayout(SWT.VERTICAL));
    
    Group lCProd =new Group (lC, SWT.SHADOW_NONE);
    FormLayout lFL = new FormLayout();
    lCProd.setLayout(lFL);
    lCProd.setText(cTx.gS("sProduktionsdatum"));
    if (cTx.getGrosseSchrift()) lCProd.setFont(Bst.grosserFontLabel);
    
    Label lEsSollenLabel = createLabel(lCProd,SWT.LEFT,cTx.gS("sProdEsSollen"));
    configureLayout(lEsSollenLabel,
        new FormAttachment (0, 0),
        new FormAttachment (0, 5),
        new FormAttachment (100, 0),
        null         
      );
         
    vonProdBox = createCombo(lCProd, (String[])pSC.getProdStrTab());
    vonProdBox.setSize (200, 100);
    configureLayout(vonProdBox,
        new FormAttachment (0, 10),
        new FormAttachment (lEsSollenLabel, 5),
        null,
        null         
      );            
      
    Label lUndLabel = createLabel(lCProd,SWT.LEFT,cTx.gS("sUnd"));
    configureLayout(lUndLabel,
        new FormAttachment (vonProdBox, 10),
        new FormAttachment (lEsSollenLabel, 5),
        null,
        null         
     );
       
    bisProdBox = createCombo(lCProd, (String[])pSC.getProdStrTab());
    bisProdBox.setSize (200, 100);
    configureLayout(bisProdBox,
        new FormAttachment (lUndLabel, 10),
        new FormAttachment (lEsSollenLabel, 5),
        new FormAttachment(100,-5),
        null         
      );  
      
    vonProdBox.select(pSC.getVonProdInd());
    bisProdBox.select(pSC.getBisProdInd());
        
    lCProd.pack();
    
    lC.pack();
    return lC;
  }
  /* ------------------------------------------------------------------------- */  
  private Composite createBild72ErschJahr(Composite pParent,SuchContext pSC)throws Exception{
    
    // Publication-year range. Films get their own title and label text. Here setSuchkriterien
    // allows equal start and end indices, unlike the other ranges.
    Composite lC = new Composite(pParent, SWT.NONE);
    lC.setLayout(new RowLayout(SWT.VERTICAL));
    
    Group lCErsch = new Group (lC, SWT.SHADOW_NONE);
    FormLayout lFL = new FormLayout();
    lCErsch.setLayout(lFL);
    if (Bst.cTx.getAktTypWerkNr() == Bst.typWerkNrFilm) // Film
      lCErsch.setText(cTx.gS("sErschJahrFilm"));
    else
      lCErsch.setText(cTx.gS("sErschJahr"));
    if (cTx.getGrosseSchrift()) lCErsch.setFont(Bst.grosserFontLabel);
    
    Label lEsSollenLabel;
    if (Bst.cTx.getAktTypWerkNr() == Bst.typWerkNrFilm) // Film
      lEsSollenLabel = createLabel(lCErsch,SWT.LEFT,cTx.gS("sErschFilmEsSollen"));
    else
      lEsSollenLabel = createLabel(lCErsch,SWT.LEFT,cTx.gS("sErschEsSollen"));
      
    configureLayout(lEsSollenLabel,
        new FormAttachment (0, 0),
        new FormAttachment (0, 5),
        new FormAttachment (100, 0),
        null         
      );
         
    vonErschBox = createCombo(lCErsch, (String[])pSC.getErschStrTab());
    vonErschBox.setSize (200, 100);
    configureLayout(vonErschBox,
        new FormAttachment (0, 10),
        new FormAttachment (lEsSollenLabel, 5),
        null,
        null         
      );            
      
    Label lUndLabel = createLabel(lCErsch,SWT.LEFT,cTx.gS("sUnd"));
    configureLayout(lUndLabel,
        new FormAttachment (vonErschBox, 10),
        new FormAttachment (lEsSollenLabel, 5),
        null,
        null         
      );
       
    bisErschBox = createCombo(lCErsch, (String[])pSC.getErschStrTab());
    bisErschBox.setSize (200, 100);
    configureLayout(bisErschBox,
        new FormAttachment (lUndLabel, 10),
        new FormAttachment (lEsSollenLabel, 5),
        null,
        null         
      );  
      
    vonErschBox.select(pSC.getVonErschInd());
    bisErschBox.select(pSC.getBisErschInd());
        
    lCErsch.pack();
    
    lC.pack();
    return lC;
  }
  /* ------------------------------------------------------------------------- */  
  private Composite createBild75Produktionsjahr(Composite pParent,SuchContext pSC)throws Exception{
    
    // Production-year range for Braille works. It fills the same vonProdBox and bisProdBox fields
    // as the date section but uses a year title.
    Composite lC = new Composite(pParent, SWT.NONE);
    lC.setLayout(new RowLayout(SWT.VERTICAL));
    
    Group lCProd = new Group (lC, SWT.SHADOW_NONE);
    FormLayout lFL = new FormLayout();
    lCProd.setLayout(lFL);
    lCProd.setText(cTx.gS("sProduktionsjahr"));
    if (cTx.getGrosseSchrift()) lCProd.setFont(Bst.grosserFontLabel);
    
    Label lEsSollenLabel = createLabel(lCProd,SWT.LEFT,cTx.gS("sProdEsSollen"));
    configureLayout(lEsSollenLabel,
        new FormAttachment (0, 0),
        new FormAttachment (0, 5),
        new FormAttachment (100, 0),
        null         
      );
         
    vonProdBox = createCombo(lCProd, (String[])pSC.getProdStrTab());
    vonProdBox.setSize (200, 100);
    configureLayout(vonProdBox,
        new FormAttachment (0, 10),
        new FormAttachment (lEsSollenLabel, 5),
        null,
        null         
      );            
      
    Label lUndLabel = createLabel(lCProd,SWT.LEFT,cTx.gS("sUnd"));
    configureLayout(lUndLabel,
        new FormAttachment (vonProdBox, 10),
        new FormAttachment (lEsSollenLabel, 5),
        null,
        null         
      );
       
    bisProdBox = createCombo(lCProd, (String[])pSC.getProdStrTab());
    bisProdBox.setSize (200, 100);
    configureLayout(bisProdBox,
        new FormAttachment (lUndLabel, 10),
        new FormAttachment (lEsSollenLabel, 5),
        new FormAttachment(100,-5),
        null         
      );  
      
    vonProdBox.select(pSC.getVonProdInd());
    bisProdBox.select(pSC.getBisProdInd());
        
    lCProd.pack();
    
    lC.pack();
    return lC;
  }
  
   /* ------------------------------------------------------------------------- */
  private Group createBild80Schriftart(Composite pParent,SuchContext pSC)
      throws Exception{
    
    // Fills a combo with the current library's font values and preselects the index stored in the
    // context.
    Group lC = new Group (pParent, SWT.SHADOW_NONE);
    lC.setText("Schriftart");
    if (cTx.getGrosseSchrift()) lC.setFont(Bst.grosserFontLabel);   
    
    FormLayout lFl = new FormLayout();
    lFl.marginHeight = 5;
    lC.setLayout(lFl);    
    
    schriftartBox = createCombo(lC,(String[])Bst.cTx.getAktLib().getSchriftartValues());
    schriftartBox.select(pSC.getSuchSchriftartInd());
    configureLayout(schriftartBox, 
        new FormAttachment (0, 10),
        new FormAttachment (0, 0),
        new FormAttachment (100, -5),
        null 
      );
    lC.pack();         
       
    return (lC);
  }//createBild80Schriftart
  
   /* ------------------------------------------------------------------------- */  
  private Composite createBild85MaxAnzBand(Composite pParent,SuchContext pSC)throws Exception{
    
    // Maximum number of volumes for Braille works. The group title states that 0 means any number.
    Composite lC = new Composite(pParent, SWT.NONE);
    lC.setLayout(new RowLayout(SWT.VERTICAL));
    
    Group lCBand =new Group (lC, SWT.SHADOW_NONE);
    FormLayout lFL = new FormLayout();
    lCBand.setLayout(lFL);
    lCBand.setText("Max Anzahl Bände, 0 = beliebig");
    if (cTx.getGrosseSchrift()) lCBand.setFont(Bst.grosserFontLabel);
    
    Label lLabel = createLabel(lCBand,SWT.LEFT,"Max Bände:");
    configureLayout(lLabel,
        new FormAttachment (0, 0),
        new FormAttachment (0, 5),
        new FormAttachment (100, 0),
        null         
      );
         
    maxAnzBandText =
          createText(lCBand,SWT.BORDER,"",true);
    // The current limit is shown as text, so a stored 0 appears as "0".
    maxAnzBandText.setText(""+pSC.getSuchMaxAnzBand());
    // nur Ziffern als Eingabe zulassen
    maxAnzBandText.addListener(SWT.Verify, new Listener() {
        // SWT.Verify fires before a change is applied, and e.text is the inserted text, typed or
        // pasted. Any character outside 0–9 cancels the whole insertion: pasting "12a" inserts
        // nothing. Deletions have empty text, so the loop does not run and they pass.
        public void handleEvent(Event e) {
            String string = e.text;
            char[] chars = new char[string.length()];
            string.getChars(0, chars.length, chars, 0);
            for (int i=0; i<chars.length; i++) {
                if (!('0' <= chars[i] && chars[i] <= '9')) {
                    e.doit = false;
                    return;
                }
            }
        }
    });
    configureLayout(maxAnzBandText,
        new FormAttachment (0, 10),
        new FormAttachment (lLabel, 20),
        new FormAttachment(100,-5),
        null         
      );
        
    
    lCBand.pack();
    
    lC.pack();
    return lC;
  }
    
  /* ------------------------------------------------------------------------- */
  private Group createBild87Standort(Composite pParent,SuchContext pSC)
      throws Exception{
    
    // Wraps the location group from createBild88Standort in an outer group with a 5-pixel margin.
    Group lC = new Group (pParent, SWT.SHADOW_NONE);
    
    FormLayout lFl = new FormLayout();
    lFl.marginHeight = 5;
    lC.setLayout(lFl);    
    
    Group lC88 = this.createBild88Standort(lC,pSC);        
    configureLayout(lC88, 
        new FormAttachment (0, 0),
        null,
        null,
        null 
    );
    
    lC.pack();
    
    return (lC);
 }//createBild87Standort
    
   /* ------------------------------------------------------------------------- */
  private Group createBild88Standort(Group pParent,SuchContext pSC)throws Exception{
    
    // Three location options in one horizontal group. The last option starts selected and the
    // other two start cleared.
    Group lC = new Group (pParent, SWT.SHADOW_NONE);
    lC.setText(cTx.gS("sStandortSuche"));
    if (cTx.getGrosseSchrift()) lC.setFont(Bst.grosserFontLabel);
    
    lC.setLayout(new RowLayout(SWT.HORIZONTAL));
    
    // erstes Radiobutton...
    standortRadioNurHamburg = createRadioButton(lC,cTx.gS("sStandortNurHamburg"),false); 
    standortRadioNurBonn = createRadioButton(lC,cTx.gS("sStandortNurBonn"),false);
    standortRadioNein = createRadioButton(lC,cTx.gS("sStandortNein"),true);
   
    lC.pack();
    return lC;
  }//createBild88Standort
  
      /* ------------------------------------------------------------------------- */
  //ItemListener
  public void itemStateChanged(ItemEvent e){
    // Any Throwable goes to Bst.abbruch together with the method name.
    try{
      e.getSource();
      
    }catch (Throwable t){
      Bst.abbruch("itemStateChanged",t);
    }  
  }//itemStateChanged
      /* ------------------------------------------------------------------------- */
  //PopupMenu listener
  public void popupMenuWillBecomeVisible(){
  }//popupMenuWillBecomeVisible
  public void popupMenuWillBecomeInvisible(){
  }//popupMenuWillBecomeInvisble

  /* ------------------------------------------------------------------------- */
  
  //Funktionen
  
  
  public void weiterFkt(){  
    // Finds the selected target button and turns its stored list number into a search type: -1
    // Katalog, -2 Archiv, any other value a profile whose number is also stored. Example: with 2
    // profiles, button 3 holds -2, so the type becomes suchtypArchiv. The index is stored so
    // createBild21SucheIn can show the target's name.
    try{
      SuchContext lSC = Bst.aktSC;
      
      for (int i=0; i<sucheInRadioButton.length; i++){
        if (sucheInRadioButton[i].getSelection()== true){
          int lProfLiNr =  lSC.getSucheInProfLiNr(i);
          switch (lProfLiNr){
            case -1: // Katalog
              lSC.setSuchtyp(SuchContext.suchtypKatalog);
              break;
            case -2: // Archiv
              lSC.setSuchtyp(SuchContext.suchtypArchiv);
              break;
            default: // Profil
              lSC.setSuchtyp(SuchContext.suchtypBestListe);
              lSC.setProfLiNr(lSC.getSucheInProfLiNr(i));
              break;
          }//switch
          lSC.setSucheInInd(i);
        }//if  
      }//for

      // Rebuilds with the new type, which sends createBild10SuchFelder into its search-field
      // branch. If no button was selected, the type is unchanged and the target list appears
      // again.
      initMaskeUpdate(0,"");
    }catch (Throwable t){
      Bst.abbruch("",t);
    }  
  }//weiterFkt
  
  public void zeigeTrefferFkt(){
    try{
      SuchContext lSC = Bst.aktSC;
      
      // reset is called before the widgets are read into the context.
      lSC.reset();
      
      // false means a range check failed; setSuchkriterien has already shown the message and moved
      // the focus.
      if (setSuchkriterien(lSC) == false) return;
          
      Bst.letzterSC = lSC; // fuer Neumalige Suche
      
      // showWhile runs lLongJob on the UI thread, but lLongJob only starts a worker thread and
      // returns. The REST search therefore runs off the UI thread, and the worker fills
      // lSC.result.
      Runnable lLongJob = new Runnable(){
        public void run(){
          Thread lThread = new Thread(new Runnable(){
            public void run(){
              try{    
                // Both catch branches fall through to warteDone, so the wait is released after a
                // failed search too, provided abbruch returns.
                lSC.result = Bst.restClient.sucheWerk(lSC);
              }catch(Exception e){
                Bst.abbruch("",e);
              }catch(Throwable t){
                Bst.abbruch("",t);
              }  
              cTx.warteDone();
              // call the display wake() method: so when the message loop
              // is called the next time, we can leave it: warteDone() ends the loop!
              cTx.display.wake();
            }    
          });
          lThread.start();
        }//run  
      }; //longJob    
      
      cTx.zeigeWarteBild(Bst.appliName+" ermittelt Daten"); 
      BusyIndicator.showWhile(cTx.display, lLongJob);
      cTx.disposeWarteBild();

      // With zero hits a message appears and the search mask stays open; otherwise the hit mask
      // opens with the same context.
      int lAnzTreffer = lSC.result.getAnzTreffer(); 
      if (lAnzTreffer == 0){
        meldung(cTx.gS("sKeineTreffer"));
        return;
      }  
      
      cTx.zeigeNeuesBild(Bst.trefferMaske, lSC);
      
    }catch (Throwable t){
      Bst.abbruch("",t);
    }
  }//zeigeTrefferFkt

  /* ------------------------------------------------------------------------- */
  private boolean setSuchkriterien(SuchContext pSC)throws Exception{
    // Copies each widget into the context and adds a form entry for each criterion with a value.
    // Returns false only when a range check fails, after showing a message and focusing the start
    // combo. Values stored before a failed check stay in the context until zeigeTrefferFkt resets
    // it on the next attempt.
    int i = 0;
    boolean lSuchkrit = false;
    
    //---------------------------- Suche in
    pSC.getSucheInProfLiNr(pSC.getSucheInInd());
    
    //------------------------------Suchbegriffe
    String lStr = null;
    
    lStr = suchNameText.getText();
    // An empty field stores "" and adds no form entry, so only filled fields reach the request.
    if (lStr != null && lStr.length() > 0){
      pSC.setSuchName(lStr);
      pSC.addFormData("Autor",lStr);
      lSuchkrit = true;
    }  
    else
      pSC.setSuchName("");
     
    lStr = suchTitelText.getText();
    if (lStr != null && lStr.length() > 0){
      pSC.setSuchTitel(lStr);
      pSC.addFormData("Titel",lStr);
      lSuchkrit = true;
    }  
    else
      pSC.setSuchTitel("");
       
    
    lStr = suchInhaltText.getText();
    if (lStr != null && lStr.length() > 0){
      pSC.setSuchInhalt(lStr);
      pSC.addFormData("Annotation",lStr);
      lSuchkrit = true;
    }  
    else
      pSC.setSuchInhalt("");
       
    
    lStr = suchKatalogNrText.getText();
    if (lStr != null && lStr.length() > 0){
      pSC.setSuchKatalogNr(lStr);
      pSC.addFormData("KatalogNummer",lStr);
      lSuchkrit = true;
    }  
    else
      pSC.setSuchKatalogNr("");
       
    if (Bst.cTx.getAktTypWerkNr()!= Bst.typWerkNrBraille){ // nicht Punktschrift
      lStr = suchSprecherText.getText();
      if (lStr != null && lStr.length() > 0){
        pSC.setSuchSprecher(lStr);
        pSC.addFormData("Sprecher",lStr);
        lSuchkrit = true;
      }  
      else
        pSC.setSuchSprecher("");
    }
    
    // sortArray and sortRadioButton must be parallel. The selected button's enum name and index
    // are stored; if several were selected the last one would win, and if none is selected the
    // stored sort is unchanged.
    for ( i=0; i < sortArray.length; i++ ){
      if (sortRadioButton[i].getSelection() == true){
        pSC.setSuchSort(sortArray[i].name());
        pSC.setSuchSortInd(i);
      }  
    }//for
    //---------------------------- Kategorien
    if (pSC.setSuchKategorieTree(kategorieTree)){
      pSC.addFormData("Kategorie",""+pSC.getSuchKategorieNr());
      lSuchkrit = true; 
    }
                                                   
    if (Bst.cTx.getAktTypWerkNr()!= Bst.typWerkNrBraille){
      // ------------------------ Spielzeit
      if (minZeitBox.getSelectionIndex() >= maxZeitBox.getSelectionIndex()){
        meldung(cTx.gS("sMinZeitGroesserMaxZeit"));
        minZeitBox.setFocus(); return false;
      }
      if (pSC.setSpieldauer(minZeitBox,maxZeitBox)){
        pSC.addFormData("SpieldauerVon",""+pSC.getMinSpieldauerMinuten());
        pSC.addFormData("SpieldauerBis",""+pSC.getMaxSpieldauerMinuten());
        lSuchkrit = true;
      }
      
   
    }//if nicht Punktschrift
    
    // The Braille production-year range and the non-Braille publication-year range both use the
    // keys ErscheinungsjahrVon and ErscheinungsjahrBis. A year of 0 means that end is open, so it
    // is not sent.
    if (Bst.cTx.getAktTypWerkNr()== Bst.typWerkNrBraille){
        // ------------------------ Produktionsjahr
        if (vonProdBox.getSelectionIndex() >= bisProdBox.getSelectionIndex())
          { meldung(cTx.gS("sVonProdGroesserBisProd")); 
            vonProdBox.setFocus(); return false;}
        
        if (pSC.setProduktionsjahr(vonProdBox,bisProdBox)){
          if (pSC.getVonProdJahr() != 0)
            pSC.addFormData("ErscheinungsjahrVon",""+pSC.getVonProdJahr()); 
          if (pSC.getBisProdJahr() != 0)
            pSC.addFormData("ErscheinungsjahrBis",""+pSC.getBisProdJahr());
          lSuchkrit = true;
        }  
       
        // The volume limit is sent only when setSuchMaxAnzBand returns true for the digit-only
        // field.
        if (pSC.setSuchMaxAnzBand(maxAnzBandText)){
          pSC.addFormData("MaxAnzBand",""+pSC.getSuchMaxAnzBand());
          lSuchkrit = true;
        }
      }//if Punktschrift
      else{
      // ------------------------ Produktionsdatum
        if (vonProdBox.getSelectionIndex() >= bisProdBox.getSelectionIndex())
          { meldung(cTx.gS("sVonProdGroesserBisProd")); 
            vonProdBox.setFocus(); return false;}
        
        // Null start or end dates are skipped. Set dates are formatted by Bst.getDatumStr and sent
        // as AusleihbarSeit and AusleihbarBis.
        if (pSC.setProduktionsdatum(vonProdBox,bisProdBox)){
          java.sql.Date lVon = pSC.getProdDatumVon();
          java.sql.Date lBis = pSC.getProdDatumBis();
          if (lVon != null)
            pSC.addFormData("AusleihbarSeit",Bst.getDatumStr(lVon)); 
          if (lBis != null)
            pSC.addFormData("AusleihbarBis",Bst.getDatumStr(lBis));
          lSuchkrit = true;
        }  
        
        //Erscheinungsdatum
        if (vonErschBox.getSelectionIndex() > bisErschBox.getSelectionIndex()){
          meldung(cTx.gS("sVonErschGroesserBisErsch"));
          vonErschBox.setFocus(); return false;
        }  
        if (pSC.setErschJahr(vonErschBox,bisErschBox)){
          if (pSC.getVonErschJahr() != 0)
            pSC.addFormData("ErscheinungsjahrVon",""+pSC.getVonErschJahr()); 
          if (pSC.getBisErschJahr() != 0)
            pSC.addFormData("ErscheinungsjahrBis",""+pSC.getBisErschJahr());
          lSuchkrit = true;
        }  
        
      }//else  
    
    // Returns true whenever all range checks pass, even if every field was left empty.
    return true;
  }//setSuchkriterien

  /* ------------------------------------------------------------------------- */  
  @Override
  public void zurueckFkt(){
    try{
      // Returns to the menu screen Bst.bMenuBildMaske.
      cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
    }catch (Throwable t){
      Bst.abbruch("",t);
    }
  }//zurueckFkt
  
  @Override
  public void zeigeHilfe(){
    try{
      // Opens the help page for the search.
      cTx.zeigeInfoBild("buchsuche.html");
    }catch (Throwable t){
      Bst.abbruch("",t);
    }
  }//zeigeHilfe
  /* ------------------------------------------------------------------------- */
  
  
  private void setFocus()throws Exception{
    // focus is null when no section chose a widget; it is cleared afterwards, so every build must
    // choose it again.
    if (focus == null) focus = statusText;
    focus.setFocus();
    focus = null;
  }//setFocus
}//SuchBild
