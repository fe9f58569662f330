package renvotor.tools.bild;

import renvotor.RenvotorContext;
import renvotor.Bst;
import renvotor.tools.BMenues;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * <p>Grundlegende Funktionalitaet fuer Shell-Masken<br>
 * Die Maske wird auf die aktuelle DShell gelegt.
 * 
 * <p>Klasse fuellt die Menueleiste, Buttons und ToolItems aus den BMenues.<br>
 * Klasse beruecksichtigt Editier-Controls
 */
public abstract class BMaske
{ 
	
	/**
	 * Allgemeine Daten fuer alle Dialoge
	 */
	protected RenvotorContext	cTx	= Bst.cTx;

	/**
	 * Titel der Maske (Shell-Text)
	 */
	protected	String				maskenTitel;

	protected Text statusText;
	protected StyledText styledStatusText;
	/**
	 * Aktives Edit-Control; solange es gesetzt ist, fuehrt ESC nicht zurueck
	 */
	protected Control editControl;
	
	protected ShellAdapter shellListener;	
	private Listener traverseListener;	
	protected Listener keyListener;
	protected FocusListener focusListener;

	protected boolean bildAnzeigen = false;

	protected boolean bildAendern = true;

	protected Control focus = null;
	
	protected String leerFeld = "";

	/**
	 * Anwendungsrelevanter Modus - in default zunächst nur Anzeigen
	 */
	protected int modus;	

	/**
	 * Modi uebersichtlich in Konstanten dargestellt	
	 */
  protected final int modusAnzeigen = 0;
  protected final int modusNeu = 1;
  protected final int modusAendern = 2;
  protected final int modusLoeschen = 3;
	
	/**
	 * Aenderungen und Plausi-Status
	 */
	protected int anzAenderungen;
	protected boolean plausiAenderung;
	protected boolean plausiFormal;
	protected boolean plausiPflicht;
	protected boolean plausiUebernehmen;
	
	/**
	 * Set mit allen als Menue freigeschalteten Nummern
	 */
	protected HashSet menuSet;
	
	/**
	 * Menue-Nummern, die jeder Maske zusaetzlich angehaengt werden
	 */
	private int[] fktTabZusatz = {BMenues.mUeberRenvoTor, BMenues.mZeigeHilfe};

  
  /**
   * Hilfe-Text mit allen relevanten Tasten, FKT, und was die bewirken ....
   */
  private static final String hilfeTasten = 		
  	  "Hilfe - Funktionstastenbelegung:\n\n" +
  	  "F1 = Hilfe\n" +
  	  "SHIFT+F1 = Funktionstasten (diese Anzeige)\n" +
  	  "ALT+F1 = Wo bin ich (JAWS))\n" +
  	  "ALT+F4 = Zurück (Fenster schließen) \n" +
  	  "F5 = Aktualisieren\n" +
  	  "F12 = Sort aktuelle Spalte (Rechtsklick) \n" +
  	  "SHIFT+F12 = Sort aktuelle Spalte (SHIFT+Rechtsklick) \n" +
    "CTRL+F12 = Sort aktuelle Spalte (CTRL+Rechtsklick) \n" +
  	  "Escape = abbrechen \n";
  

	public BMaske()throws Exception
	{		
		initListener();
	}

	// ------------------------------------------------------------------
	//      I N I T   M A S K E
	// ------------------------------------------------------------------
	
	public BMaske(String pTitel)throws Exception
	{		
		maskenTitel = pTitel;
		initListener();
		// A shell is created only when the context holds none, so several masks can share the
		// current shell.
		if(cTx.aktShell == null)
		{
			cTx.aktShell = new DShell();
		}
		cTx.aktShell.setText(maskenTitel);
	}
	
	private void initListener()throws Exception
	{     
		// Closing the window through the system button is vetoed and routed to the back function,
		// so the context decides which view follows.
		shellListener = new ShellAdapter()
		{
			public void shellClosed(ShellEvent e)
			{
				e.doit = false;
				zurueckFkt();
			}     
		};      
    traverseListener = new org.eclipse.swt.widgets.Listener()
    {
      public void handleEvent(org.eclipse.swt.widgets.Event event)
      {
        try
        {
        	switch(event.detail)
        	{
        		case SWT.TRAVERSE_ESCAPE:
        			// ESC only leads back when no edit control is active or it was already
        			// disposed; otherwise the event passes on unchanged so the edit control can
        			// handle it.
        			if((editControl == null) || editControl.isDisposed())
        			{
        				// The back function runs after the key event, so the screen is not torn down
        				// under the focused widget while it still handles the event.
        				cTx.display.asyncExec(new Runnable(){
        					public void run(){
        						zurueckFkt();
        					}
        				});
        				// Setting detail to TRAVERSE_NONE and doit to false keeps SWT from also
        				// running its own escape traversal.
        				event.detail = SWT.TRAVERSE_NONE;
        				event.doit = false;
        			}
        			break;
          	default:
          } 
        }
        catch(Exception e)
        {
          Bst.abbruch("", e);
        }
      }
    };                                         
                  
    keyListener = new org.eclipse.swt.widgets.Listener()
    {
      public void handleEvent(org.eclipse.swt.widgets.Event kE)
      {
        try
        {
        	int lStateMask = kE.stateMask;
        	char lCharacter = kE.character;        	
        	        		
        	// CTRL+F1 zeigt die Bildgroesse
        	if(kE.keyCode == SWT.F1)
        	{
        		// CTRL+F1 is checked before the state mask switch and returns, so it never reaches
        		// the plain F1 help.
        		if((lStateMask & SWT.CTRL) != 0)
        		{
        			zeigeBildGroesse(cTx.aktShell.getTopMaske(), kE);
        			return;
        		}
        	}
        	
        	// The switch compares the whole state mask, so CTRL together with another modifier
        	// falls into the default branch and F1 there still opens the help.
        	switch(lStateMask)
        	{
        	case SWT.CTRL:
        		switch(kE.keyCode)
              {
                default:
              }
        		break;
        		
        	default:
        		switch(kE.keyCode)
        		{
        		case SWT.F1:
        			zeigeHilfe();
        			break;
        			
        		default:
        		}
        	}
        }
        catch(Exception e)
        {
          Bst.abbruch("", e);
        }
      }	
    };                                         
    
    focusListener = new FocusListener()
    {           
      public void focusGained(FocusEvent e)
      {                
        // The listener casts to Text, so it may only be attached to Text widgets; createText is
        // the only place shown that adds it.
        Text lText = (Text)e.widget;
        // Editable fields get their content fully selected on focus, so typing replaces the old
        // value; read-only fields are left alone.
        if(lText.getEditable())
        {
        	lText.selectAll();
        }
      }
      
      public void focusLost(FocusEvent e)
      {            
        Text lText = (Text)e.widget;                
        if(lText.getEditable())
        {
          if(lText.getSelectionCount() > 0)
          {
          	lText.clearSelection();
          }
        }
      }
    };
	}

	/**
	 * Initialisierung einer Shell (Maske)
	 */
	protected abstract void initMaske(Composite pParent, String pMsg)throws Exception;
	
	/**
	 * Initialisierung einer Shell (Maske)
	 */
	protected void initMaske(String pMsg)throws Exception
	{
		if(cTx.aktShell == null)
		{		
			cTx.aktShell = new DShell();
			cTx.aktShell.setText(maskenTitel);
		}
		// The top mask built on the shell is registered with the shell before the close and
		// traverse listeners are attached.
		cTx.aktShell.setTopMaske(initMaske(cTx.aktShell.getShell(), pMsg));
		cTx.aktShell.addShellListener(shellListener, traverseListener);		
	}
	
	/**
	 * Initialisierung einer Shell (Maske)<br>
	 * @param
	 * - pShell: Shell, auf der die Topmaske erzeugt werden soll<br>
	 * - pMsg: Meldungstext fuer die Hauptmaske
	 * @hint  Ist die Shell nicht maximiert, wird sie mindestens 800 x 500 gross.
	 */
	protected Composite initMaske(Shell pShell, String pMsg)throws Exception
	{				
		FormLayout lFL = new FormLayout();		
		pShell.setLayout(lFL);
		Composite lTopMaske = new Composite(pShell, SWT.BORDER);
		// The top mask is attached to all four edges with no offsets, so it fills the whole client
		// area of the shell.
		configureLayout(lTopMaske, new FormAttachment(0, 0), new FormAttachment(0, 0), new FormAttachment(100, 0), new FormAttachment(100, 0));
		initMaske(lTopMaske, pMsg);								
		lTopMaske.pack();
		// A shell that is not maximised is packed to the preferred size of its content first, then
		// the maximised state from the context is applied.
		if(!cTx.getMaximiert()) 
		{
			pShell.pack();
		}
		Bst.cTx.aktShell.setMaximized(cTx.getMaximiert());
		pShell.layout(true);
		
		// A non maximised shell is placed at the client area origin with its computed size and
		// then enlarged to at least 800 by 500. Example: a computed size of 700 by 600 becomes 800
		// by 600.
		if(!pShell.getMaximized())
		{	
      Rectangle lCA = pShell.getClientArea();
      Point lShellSize = pShell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
      Rectangle lShellBounds = new Rectangle(lCA.x, lCA.y, lShellSize.x, lShellSize.y);
    	pShell.setBounds(lShellBounds);    	

      Point lSSize = pShell.getSize();        
      int lX = lSSize.x;
      int lY = lSSize.y;
      boolean lSetSize = false;
      if(lX < 800)
      {
        lX = 800;
        lSetSize = true;
      }
      if(lY < 500)
      {
        lY = 500;
        lSetSize = true;
      }
      if(lSetSize)
      {
        pShell.setSize(lX, lY);
      }          			
		}
		
		if(cTx.getTestBildGroesse())
		{
			Point lSSize = pShell.getSize();
			Rectangle lDR = cTx.display.getBounds();
			// The size view opens on its own when the shell is wider than the display plus 8
			// pixels or taller than the display; the extra 8 is a tolerance for width only.
			if((lSSize.x > lDR.width + 8) || (lSSize.y > lDR.height))
			{
				zeigeBildGroesse(lTopMaske, null);        
			}
		}		
		return lTopMaske;
	}	
	
	/**
	 * Initialisierung einer Shell (Maske)<br>
	 * Die Topmaske wird unter eine vorhandene Toolbar gelegt.
	 */
	protected Composite initMaskeNeu(Shell pShell, String pMsg)throws Exception
	{				
		FormLayout lFL = new FormLayout();		
		pShell.setLayout(lFL);
		Composite lTopMaske = new Composite(pShell, SWT.BORDER);
		// Left and top stay unattached so the top mask can be moved below an existing toolbar.
		configureLayout(lTopMaske, 
				null, null, new FormAttachment(100, 0), new FormAttachment(100, 0));
		initMaske(lTopMaske, pMsg);								
		
		if(pShell.getToolBar() != null)
		{			
			lTopMaske.moveBelow(pShell.getToolBar());							
		}
		lTopMaske.pack();		
		if(!cTx.getMaximiert()) 
		{
			pShell.pack();
		}
		Bst.cTx.aktShell.setMaximized(cTx.getMaximiert());
		
  	// These bounds are only logged; unlike initMaske no setBounds or minimum size is applied here.
  	Rectangle lCA = pShell.getClientArea();
    Point lShellSize = pShell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
  	Rectangle lShellBounds = new Rectangle(lCA.x, lCA.y, lShellSize.x, lShellSize.y);
  			
		if(Bst.cTx.aktShell.getToolBar() != null)
		{
			Rectangle lToolBounds = Bst.cTx.aktShell.getToolBar().getBounds(); 
			cTx.log(5, "TB: x/y: " + lToolBounds.x + "/" +lToolBounds.y + " w/h: " + lToolBounds.width + "/" + lToolBounds.height);
		}
		cTx.log(5, "x/y: " + lCA.x + "/" +lCA.y + " w/h: " + lShellSize.x + "/" + lShellSize.y);
		cTx.log(5, "nach setBounds: " + pShell.getMaximized());
		pShell.layout(true);
    
		if(cTx.getTestBildGroesse())
		{
			Point lSSize = pShell.getSize();
			Rectangle lDR = cTx.display.getBounds();
			if((lSSize.x > lDR.width + 8) || (lSSize.y > lDR.height))
			{
				zeigeBildGroesse(lTopMaske, null);        
			}
		}		
		return lTopMaske;
	}

	/**
	 * Schliessen der aktuellen Shell
	 */
	public void endeShell()throws Exception
	{
		cTx.aktShell.closeShell(true);
	}
	
	/* ---------------------------------------------------------------------------------------------
	 *                                 M E N U S 
	 *--------------------------------------------------------------------------------------------- */
	protected void initMenu()throws Exception
	{}
	
	/**
	 * Erstellt eine Set mit Menue-Nummern<br>
	 * Beruecksichtigt werden nur positive Nummern aus pTab, zu denen es ein Menue gibt.<br>
	 * @input
	 * pTab: Tabelle mit Menuenummern
	 * pSet: Eintraege der Nummern in pTab werden in Set pSet übertragen;
	 * bei null wird eine neue Set angelegt und um die Zusatz-Menues ergaenzt.
	 * @output
	 * Set mit Menue-Nummern <br>
	 */
	public HashSet createMenuSet(int[][] pTab, HashSet pSet)
	{
		HashSet lSet = null;			
		// With a caller set the numbers are added to that same set and the extra menu numbers are
		// not appended; only a fresh set gets them.
		if(pSet == null)
		{
			lSet = new HashSet();
		}
		else
		{
			lSet = pSet;
		}
		for(int i = 0; i < pTab.length; i++)
		{
			for(int j = 0; j < pTab[i].length; j++)
			{
				int lMenuNr = pTab[i][j];
				// Zero and negative entries, such as the -1 separator marker, never enter the set.
				if(lMenuNr > 0)
				{
					//nur wenn es das Menue auch gibt
					BMenues lM = BMenues.getMenu(lMenuNr);
					if(lM != null)
					{
						// A HashSet ignores duplicates anyway; the check only avoids a redundant
						// add.
						if(!lSet.contains(lMenuNr))
						{
							lSet.add(lMenuNr);
						}
					}
				}
			}
		}
		// ----------------------------------------------------------------------------- Standard-Zeug
		if(pSet == null)
		{	
			for(int i = 0; i < fktTabZusatz.length; i++)
			{
				int lMenuNr = fktTabZusatz[i];
				if(lMenuNr > 0)
				{
					//nur wenn es das Menue auch gibt
					BMenues lM = BMenues.getMenu(lMenuNr);
					if(lM != null)
					{
						if(!lSet.contains(lMenuNr))
						{
							lSet.add(lMenuNr);
						}
					}
				}
			}			
		}
		return lSet;
	}
	
	/**
	 * Erzeugt ein komplettes Maskenmenue<br>
	 */
	public void createMaskenMenuBar(int[][] pTab)throws Exception
	{		
		//fuer den gegebenen Modus wird zusaetzliche Tabelle verwendet
		int i = modus;
		// The row for the current mode is copied and the extra menu numbers are appended after it,
		// so modus must be a valid row index of pTab or the lookup fails with an index error.
		// Example: a row of 5 numbers plus the 2 extras gives a table of 7 entries.
		int j = pTab[i].length + fktTabZusatz.length;
		int[] lTab = new int[j];
		// After this loop j equals the length of the mode row and is used as the write position
		// for the appended extra numbers.
		for(j = 0; j < pTab[i].length; j++)
		{
			lTab[j] = pTab[i][j];				
		}				
		for(int k = 0; k < fktTabZusatz.length; k++)
		{
			lTab[j] = fktTabZusatz[k];
			j++;
		}

		Menu lBar = new Menu(cTx.aktShell.getShell(), SWT.BAR);
		cTx.aktShell.setMenuBar(lBar);
		
		HashMap lMenuMap = new HashMap();
		for(j = 0; j < lTab.length; j++)
		{				
			int lMenuNr = lTab[j];
			switch(lMenuNr)
			{
			// A value of -1 is skipped here; it creates no menu item.
			case BMenues.mToolbarTrenner:	//Trennlinie
				break;
			default:				
				/*
				 * Menue 1081 wird nur angezeigt, wenn ein Daisy-Download vorhanden ist
				 */
				boolean lZeigen = true;
				// Menu 1081 is left out whenever the context reports no Daisy download.
				if(lMenuNr == BMenues.mDownloadInfo)
				{
					if(!cTx.istMitDaisyDownload())
					{
						lZeigen = false;
					}
				}
				if(lZeigen)
				{
					// Only numbers already in menuSet become menu items, so menuSet must be filled
					// (for example by createMenuSet) before this method runs, otherwise the lookup
					// fails on null.
					if(menuSet.contains(lMenuNr))
					{
						BMenues lM = BMenues.getMenu(lMenuNr);
						createMenuBarTree(lMenuMap, lM);
					}
				}									
			}
		}
	}
	
	   
	/**
	 * Finds or creates the cascade item of the parent node, recursing up the tree until a level 1
	 * node, which is attached directly to the menu bar. Each created item is stored in pMap under
	 * its menu number, so a parent shared by several entries is created only once.
	 */
	private MenuItem getMenuParent(HashMap pMap, BMenues pNeu)throws Exception
	{
		BMenues lNodeP1 = (BMenues)pNeu.getParent();
		MenuItem lMenuP1 = (MenuItem)pMap.get(lNodeP1.getMenuNr());
		if(lMenuP1 == null)
		{
			// Level 1 parents hang on the shell's menu bar, so createMaskenMenuBar must have set
			// the bar before this is reached.
			if(lNodeP1.getLevel() == 1)
			{
				lMenuP1 = new MenuItem(cTx.aktShell.getShell().getMenuBar(), SWT.CASCADE);	
			}
			else
			{
				MenuItem lMenuP2 = getMenuParent(pMap, lNodeP1);
				lMenuP1 = new MenuItem(lMenuP2.getMenu(), SWT.CASCADE);
			}				
			lMenuP1.setText(lNodeP1.getMenuText());
			if(lNodeP1.getAltKey() != 0)
			{
				lMenuP1.setAccelerator(lNodeP1.getAltKey());
			}
			Menu lSubmenu = new Menu(cTx.aktShell.getShell(), SWT.DROP_DOWN);
			lMenuP1.setMenu(lSubmenu);
			
			// Recording the item makes later children of the same parent reuse it instead of
			// adding a duplicate cascade.
			pMap.put(lNodeP1.getMenuNr(), lMenuP1);
		}	
		return lMenuP1;
	}
	
	private void createMenuBarTree(HashMap pMap, BMenues pNeu)throws Exception
	{				     
		MenuItem lMenuP1 = getMenuParent(pMap, pNeu);
		int lType = SWT.PUSH;
		if(pNeu.isCheckButton())
		{
			lType = SWT.CHECK;
		}				
		int lKey = pNeu.getTaste();
		// The function key has priority; the Alt key is only used as accelerator when no key is
		// set.
		if(lKey == 0)
		{
			lKey = pNeu.getAltKey();
		}
		final MenuItem lMenuP2 = createMenuItem(lMenuP1.getMenu(), lType, pNeu.getMenuText(), lKey, this, pNeu.getFktName());
		lMenuP2.setEnabled(pNeu.getEnabled());
		if(pNeu.isCheckButton())
		{
			setMenuChecked(lMenuP2, pNeu);
		}
		
		final String lHelpDateiName = pNeu.getHelpDateiName();
		lMenuP2.addHelpListener(new HelpListener()
		{
			public void helpRequested(HelpEvent e)
			{
				try
				{			
					// Without a help file name the user gets a fixed notice instead of the info
					// view.
					if(lHelpDateiName != null)
					{
						cTx.zeigeInfoBild(lHelpDateiName);	
					}							
					else
					{
						meldung("Es ist keine Hilfe verfügbar");
					}			
				}
				catch(Exception ex)
				{
					Bst.abbruch("", ex);
				}
			}
		});	
	}	
	
	/**
	 * Der Status fuer die Checkboxen der Menues wird hier gesetzt
	 */
	private void setMenuChecked(MenuItem pMenuItem, BMenues pNeu)throws Exception
	{
		// Only the listed menu numbers get their check state from the context; any other check
		// item stays unselected.
		switch(pNeu.getMenuNr())			
		{					
		case BMenues.mFensterMaximiert:
			pMenuItem.setSelection(cTx.getMaximiert());
			break;		
		case BMenues.mZeigeEndeMeldung:
			pMenuItem.setSelection(cTx.getZeigeEndeMeldung());
			break;				
		case BMenues.mZeigeAlleMeldungen:
			pMenuItem.setSelection(cTx.getZeigeAlleMeldungen());
			break;		
		case BMenues.mLoginDatenLoeschen:
			pMenuItem.setSelection(cTx.getLoginDatenLoeschen());
			break;			
		case BMenues.mGrosseSchrift:
			pMenuItem.setSelection(cTx.getGrosseSchrift());
			break;
		case BMenues.mFarbenVerwendet:
			pMenuItem.setSelection(cTx.getFarbenVerwendet());
			break;
		default:		
		}
	}

	
	/* ---------------------------------------------------------------------------------------------
	 *                                 Z E I L E N
	 *--------------------------------------------------------------------------------------------- */	
	/**
	 * Titelzeile mit linkem Alignment<br>
	 * @Hint  - Erzeugt in pParent eine neue Titelzeile und liefert die Titelzeile<br>
	 *          als Composite zurueck (damit Positionierung auf der Maske moeglich ist)<br>
	 */
	protected Composite createTitelZeile(Composite pParent, String pTitel)throws Exception
	{		
		Composite lC = new Composite(pParent, SWT.NONE);
		FillLayout lFL = new FillLayout(); 
		lFL.type = SWT.HORIZONTAL;  
		lC.setLayout(lFL);
		createLabel(lC, SWT.LEFT, pTitel);		
		return lC;
	}	

	protected Composite createBild90Status(Composite pParent)throws Exception
	{
		return createStatusZeile(pParent);
	}
	
	protected Composite createBild90StyledStatus(Composite pParent)throws Exception
	{
		return createStyledStatusZeile(pParent);
	}
		
	
	/**
	 * Konfiguriert die FormDaten<br>
	 * Beziehungen werden gesetzt, das Bezugssystem sind dabei die umliegenden Komponenten<br>
	 */
	public static void configureLayout(Control pC, FormAttachment pLeft, FormAttachment pTop, FormAttachment pRight, FormAttachment pBottom)throws Exception
	{
		configureLayout(pC, pLeft, pTop, pRight, pBottom, 0, 0);
	}
	
	/**
	 * Konfiguriert die FormDaten<br>
	 * Beziehungen werden gesetzt, das Bezugssystem sind dabei die umliegenden Komponenten<br>
	 */
	public static void configureLayout(Control pC, FormAttachment pLeft, FormAttachment pTop, FormAttachment pRight, FormAttachment pBottom, 
			int pWidth)throws Exception
	{
		configureLayout(pC, pLeft, pTop, pRight, pBottom, pWidth, 0);
	}
	
	/**
	 * Konfiguriert die FormDaten<br>
	 * Beziehungen werden gesetzt, das Bezugssystem sind dabei die umliegenden Komponenten<br>
	 */
	public static void configureLayout(Control pC, FormAttachment pLeft, FormAttachment pTop, FormAttachment pRight, FormAttachment pBottom, 
			int pWidth, int pHeight)throws Exception
	{
		FormData lFd = new FormData(); 
		// Null attachments and zero sizes are left out of the FormData, so the layout keeps its
		// defaults for them; an explicit width or height of 0 cannot be set this way.
		if(pLeft != null) 
		{
			lFd.left = pLeft;
		} 
		if(pTop != null) 
		{
			lFd.top = pTop;
		} 
		if(pRight != null) 
		{
			lFd.right = pRight;
		} 
		if(pBottom != null) 
		{
			lFd.bottom = pBottom;
		} 
		if(pWidth != 0) 
		{
			lFd.width = pWidth;
		} 
		if(pHeight != 0) 
		{
			lFd.height = pHeight;
		} 
		pC.setLayoutData(lFd);
	}	
	
	/**
	 * Erzeugt in pParent eine neue Statusziele und liefert die<br>
	 * Statuszeile als Composite zurueck (damit Positionierung auf der Maske moeglich ist)<br>
	 */
	protected Composite createStatusZeile(Composite pParent)throws Exception
	{		
		Composite lC = new Composite(pParent, SWT.NONE);
		
		FormLayout lFL = new FormLayout();
		lC.setLayout(lFL);
				
		Label lStatusLabel = createLabel(lC, SWT.LEFT, "Status");
		configureLayout(lStatusLabel, new FormAttachment(0, 0), new FormAttachment(0, 0), null, new FormAttachment(100, 0));

		statusText = createText(lC, SWT.BORDER, "", false);
		// The status text starts 10 pixels right of the label and stretches to the right edge.
		configureLayout(statusText, new FormAttachment(lStatusLabel, 10), new FormAttachment(0, 0), new FormAttachment(100, 0), new FormAttachment(100, 0));
		
		lC.pack();
		return lC;
	}
	
	/**
	 * Erzeugt in pParent eine neue StyledStatusZiele und liefert die<br>
	 * StyledStatuszeile als Composite zurueck (damit Positionierung auf der Maske moeglich ist)<br>
	 */
	protected Composite createStyledStatusZeile(Composite pParent)throws Exception
	{		
		Composite lC = new Composite(pParent, SWT.NONE);
		
		FormLayout lFL = new FormLayout();
		lC.setLayout(lFL);
				
		Label lStatusLabel = createLabel(lC, SWT.LEFT, "Status");
		configureLayout(lStatusLabel, new FormAttachment(0, 0), new FormAttachment(0, 0), null, new FormAttachment(100, 0));

		styledStatusText = createStyledText(lC, SWT.BORDER, "", false);
		// StyledText does not receive the large font in createStyledText, so it is set here
		// separately.
		if(cTx.getGrosseSchrift())
		{
			styledStatusText.setFont(Bst.grosserFontText);
		}
		configureLayout(styledStatusText, new FormAttachment(lStatusLabel, 10), new FormAttachment(0, 0), new FormAttachment(100, 0), new FormAttachment(100, 0));
		
		lC.pack();
		return lC;
	}
	
	
	/* ---------------------------------------------------------------------------------------------
	 *                                 B U T T O N S 
	 *--------------------------------------------------------------------------------------------- */	
	
	protected Button createButton(Composite pParent, BMenues pMenu)throws Exception
	{
		Button lButton = createButton(pParent, pMenu.getMenuText(), this, pMenu.getFktName(), pMenu.getEnabled(), pMenu.getFarbe());
		
		Image lImage = cTx.getIcon(pMenu);
		if(lImage != null)
		{
			lButton.setImage(lImage);
		}
		return lButton;
	}	
	
	/**
	 * Button, der beim Auswaehlen die Funktion pFktName von pCl per Reflection aufruft
	 */
	protected Button createButton(Composite pParent, String pText, final Object pCl, final String pFktName, 
			boolean pEnabled, final Color pBtnFarbe)throws Exception
	{		
		final Button lButton = new Button(pParent, SWT.PUSH);
		if(cTx.getGrosseSchrift())
		{
			lButton.setFont(Bst.grosserFontButton);
		}
		lButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				try
				{
					// The function is looked up by name as a public method without parameters on
					// the class of pCl; a missing or failing method ends in Bst.abbruch, not in an
					// exception to the caller.
					Method lM = pCl.getClass().getMethod(pFktName, null);
					lM.invoke(pCl, null);
				}
				catch(Exception ex)
				{
					Bst.abbruch("MenuItem", ex);
				}
			}
		});
		// The colour is only painted when a colour is given and the context has colours switched
		// on.
		if((pBtnFarbe != null) && cTx.getFarbenVerwendet())
		{
			lButton.addPaintListener(new PaintListener()
			{				
				@Override
				public void paintControl(PaintEvent pPE)
				{
					// Disabled buttons skip the overlay, so they keep the normal disabled look.
					if(lButton.isEnabled())
					{
						pPE.gc.setBackground(pBtnFarbe);
						pPE.gc.setAlpha(Bst.cSAlpha);
						// The fill leaves 1 pixel at each side for the border. Example: a 100 by
						// 30 button is filled from 1,1 with 98 by 28.
						pPE.gc.fillRectangle(1, 1, lButton.getBounds().width-2, lButton.getBounds().height-2);
					}
				}
			});
		}
		lButton.setText(pText);
		lButton.setEnabled(pEnabled);
		lButton.addListener(SWT.KeyDown, keyListener);
		return lButton;
	}
	
	protected Button createCheckButton(Composite pParent, String pText, boolean pSelected)throws Exception
	{
		Button lButton = new Button(pParent, SWT.CHECK);
		lButton.setText(pText);
		if(cTx.getGrosseSchrift())
		{
			lButton.setFont(Bst.grosserFontCheckButton);
		}
		lButton.setSelection(pSelected);
		lButton.addListener(SWT.KeyDown, keyListener);
		return lButton;
	}	
	
	protected Button createRadioButton(Composite pParent, String pText, boolean pSelected)throws Exception
	{
		Button lButton = new Button(pParent, SWT.RADIO);
		lButton.setText(pText);
		if(cTx.getGrosseSchrift())
		{
			lButton.setFont(Bst.grosserFontRadioButton);
		}
		lButton.setSelection(pSelected);
		lButton.addListener(SWT.KeyDown, keyListener);
		return lButton;
	}
	
	/**
	 * Button waehlen, fuellen, konfigurieren
	 */
	protected Button createActionButton(Composite pParent, int pMenuNr)throws Exception
	{		
		Button lButton = null;
		// Returns null when the number is not in menuSet, so callers must check the result before
		// using the button.
		if(menuSet.contains(pMenuNr))
		{
			BMenues lM = BMenues.getMenu(pMenuNr);
			lButton = createButton(pParent, lM);
		}
		return lButton;
	}	
	
	/**
	 * Menue-Taste enablen/disablen
	 * @param
	 *  pMenuNr : Nummer (ZahlWort) in den Konstanten der BMenues
	 */
	public void setActionEnabled(int pMenuNr, boolean pEnabled)throws Exception
	{
		// Only the menu entry's state changes; widgets already created from it are not updated
		// here, which is why setButtonEnabled sets the button as well.
		BMenues lM = BMenues.getMenu(pMenuNr);
		if(lM != null)
		{
			lM.setEnabled(pEnabled);
		}
	}
	
	/**
	 * Menue-Tasten enablen/disablen
	 * @param
	 *  pMenuNrArray : Array mit Nummern (ZahlWort) in den Konstanten der BMenues
	 */
	public void setActionsEnabled(int[] pMenuNrArray, boolean pEnabled)throws Exception
	{
		for(int i = 0; i < pMenuNrArray.length; i++)
		{
			setActionEnabled(pMenuNrArray[i], pEnabled);
		}
	}
	
	/**
	 * Menue-Taste enablen/disablen und entsprechenden Button ebenso
	 */
	public void setButtonEnabled(int pMenuNr, Button pButton, boolean pEnabled)throws Exception
	{
		setActionEnabled(pMenuNr, pEnabled);				
		// A null or disposed button is skipped, so this can be called after the mask was closed.
		if((pButton != null) && !pButton.isDisposed())
		{
			pButton.setEnabled(pEnabled);
		}
	}	
	
	/* ---------------------------------------------------------------------------------------------
	 *                                 COMBOS
	 *--------------------------------------------------------------------------------------------- */
	protected Combo createCombo(Composite pParent, String[] pData)
	{
		Combo lCombo = new Combo(pParent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		if(cTx.getGrosseSchrift())
		{
			lCombo.setFont(Bst.grosserFontCombo);
		}
		setComboContents(lCombo, pData);
		lCombo.addListener(SWT.KeyDown, keyListener);		
		return lCombo;
	}	
	public void setComboContents(Combo pCombo, String[] pData)
	{
		// The old entries are removed first, so calling this again replaces the list rather than
		// extending it.
		pCombo.removeAll();
		for(int i = 0; i < pData.length; i++)
		{
			pCombo.add(pData[i]);
		}
	}	
	
	/**
	 * Tree mit Rahmen und Scrollbars, horizontal gefuellt
	 */
	protected Tree createTree(Composite pParent)
	{
		Tree lTree = new Tree(pParent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		lTree.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if(cTx.getGrosseSchrift())
		{
			lTree.setFont(Bst.grosserFontCombo);
		}
		lTree.addListener(SWT.KeyDown, keyListener);
		return lTree;
	}
	
	/* ---------------------------------------------------------------------------------------------
	 *                               L I S T E N der V E R S C H I E D E N S T E N T Y P E N
	 *--------------------------------------------------------------------------------------------- */	
	public List createList(Composite pParent, int pTyp)throws Exception
	{
		List lList = new List(pParent, pTyp);
		if(cTx.getGrosseSchrift())
		{
			lList.setFont(Bst.grosserFontList);
		}
		return lList;
	}
	
	/**
	 * Eine Tabelle mit nur EINER selektierbaren Zeile<br>
	 * mit Kopfzeile, Linien, Rahmen und Scrollbars
	 */
	protected Table createTableSingle(Composite pParent, int pMode)throws Exception
	{
		Table lTable = new Table(pParent, pMode | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		if(cTx.getGrosseSchrift())
		{
			lTable.setFont(Bst.grosserFontTable);
		}
		lTable.setHeaderVisible(true);
		lTable.setLinesVisible(true);		
		lTable.addListener(SWT.KeyDown, keyListener);		
		return lTable;
	}
	
	protected Table createTableMulti(Composite pParent, int pMode)throws Exception
	{
		Table lTable = new Table(pParent, pMode | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		if(cTx.getGrosseSchrift())
		{
			lTable.setFont(Bst.grosserFontTable);
		}
		lTable.setHeaderVisible(true);
		lTable.setLinesVisible(true);		
		lTable.addListener(SWT.KeyDown, keyListener);		
		return lTable;
	}
	
	/**
	 * Tabellensaeule erzeugen, mit Width
	 */
	protected TableColumn createTableColumn(Table pTable, int pStyle, String pTitle, int pWidth)throws Exception
	{
		TableColumn lTC = new TableColumn(pTable, pStyle);
		lTC.setText(pTitle);
		lTC.setResizable(true);
		lTC.setWidth(pWidth);
		return lTC;
	}
	
	/**
	 * Tabellenzeile erzeugen, mit grosser Schrift, wenn gewuenscht
	 */
	protected TableItem createTableItem(Table pTable, int pStyle)throws Exception
	{
		TableItem lTI = new TableItem(pTable, pStyle);		
		if(cTx.getGrosseSchrift())
		{
			lTI.setFont(Bst.grosserFontTableItem);
		}
		return lTI;
	}
	
	/* ---------------------------------------------------------------------------------------------
	 *                                F E L D E R 
	 *--------------------------------------------------------------------------------------------- */	
	
	/**
	 * Ein Feld-Label, mit Text und wie gehabt mit grosser Schrift, wenn gewuenscht<br>
	 * und einem Style (z.B. SWT.WRAP, SWT.BORDER, SWT.SEPARATOR)
	 **/
	protected Label createLabel(Composite pC, int pTyp, String pText)throws Exception
	{
		Label lLabel = new Label(pC, pTyp);
		if(cTx.getGrosseSchrift())
		{
			lLabel.setFont(Bst.grosserFontLabel);
		}
		lLabel.setText(pText);
		return lLabel;
	}	
	
	public Text createText(Composite pC, int pTyp, String pText, boolean pEdit)throws Exception
	{
		Text lText = new Text(pC, pTyp);
		if(cTx.getGrosseSchrift())
		{
			lText.setFont(Bst.grosserFontText);
		}
		lText.setText(pText);
		lText.setEditable(pEdit);
		lText.addListener(SWT.KeyDown, keyListener);
		lText.addFocusListener(focusListener);
		return lText;
	}	
	
	public StyledText createStyledText(Composite pC, int pTyp, String pText, boolean pEdit)throws Exception
	{
		StyledText lText = new StyledText(pC, pTyp);				
		lText.setText(pText);
		lText.setEditable(pEdit);
		lText.addListener(SWT.KeyDown, keyListener);		
		return lText;
	}
	
	
	/**
	 * Liefert "" statt null, sonst den Text unveraendert
	 */
	protected String getTextNotNull(String pText)throws Exception
	{
		if(pText == null)
		{
			return "";
		}
		return pText;
	}	
	
	/* ---------------------------------------------------------------------------------------------
	 *                                T R E E 
	 *--------------------------------------------------------------------------------------------- */	
	/**
	 * Gibt einen SWT-Tree mit voller Zeilenauswahl und Scrollbars zurück.
	 */
	protected Tree createTree(Composite pParent, int pMode)
	{
		Tree lTree = new Tree(pParent, pMode | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);		
		lTree.addListener(SWT.KeyDown, keyListener);		
		return lTree;
	}
	
	/**
	 * Treesaeule erzeugen, mit Width
	 */
	protected TreeColumn createTreeColumn(Tree pTree, int pStyle, String pTitle, int pWidth)throws Exception
	{
		TreeColumn lTC = new TreeColumn(pTree, pStyle);
		lTC.setText(pTitle);
		lTC.setResizable(true);
		lTC.setWidth(pWidth);
		return lTC;
	}
	
	/* ---------------------------------------------------------------------------------------------
	 *                                TOOLITEMS
	 *--------------------------------------------------------------------------------------------- */	
	protected ToolItem createToolItem(ToolBar pParent, int pMenuNr)throws Exception
	{
		ToolItem lItem = null;
		// Returns null when the number is not in menuSet, the same as createActionButton.
		if(menuSet.contains(pMenuNr))
		{
			BMenues lM = BMenues.getMenu(pMenuNr);
			lItem = createToolItem(pParent, lM);
		}
		return lItem;
	}
	
	protected ToolItem createToolItem(ToolBar pParent, BMenues pMenu)throws Exception
	{		
		ToolItem lItem = createToolItem(pParent, pMenu.getMenuText(), this, pMenu.getFktName(), pMenu.getEnabled());
		
		Image lImage = cTx.getIcon(pMenu);
		if(lImage != null)
		{
			lItem.setImage(lImage);
		}
		return lItem;
	}
	
	protected ToolItem createToolItem(ToolBar pParent, String pText, final Object pCl, final String pFktName, boolean pEnabled)throws Exception
	{
		ToolItem lItem = new ToolItem(pParent, SWT.PUSH);
		lItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				try
				{
					Method lM = pCl.getClass().getMethod(pFktName, null);
					lM.invoke(pCl, null);
				}
				catch(Exception ex)
				{
					Bst.abbruch("MenuItem", ex);
				}
			}
		});
		lItem.setText(pText);
		lItem.setEnabled(pEnabled);
		lItem.addListener(SWT.KeyDown, keyListener);		
		return lItem;
	}
	
	
	
	/* ---------------------------------------------------------------------------------------------
	 *                                 EINZELNE MENUITEMS
	 *--------------------------------------------------------------------------------------------- */																					

	/**
	 * Eigentliche Menuepunkt-Erzeugung, d.h. letztendlich den Listener
	 */
	public MenuItem createMenuItem(Menu pSubmenu, String pText, int pAccelerator, final Object pCl, final String pFktName)throws Exception
	{
		return createMenuItem(pSubmenu, SWT.PUSH, pText, pAccelerator, pCl, pFktName);
	}

	/**
	 * Eigentliche Menuepunkt-Erzeugung, d.h. letztendlich den Listener
	 */
	public MenuItem createMenuItem(Menu pSubmenu, int pType, String pText, int pAccelerator, final Object pCl, final String pFktName)throws Exception
	{
		MenuItem lItem = new MenuItem(pSubmenu, pType);
		lItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				try
				{
					Method lM = pCl.getClass().getMethod(pFktName, null);
					lM.invoke(pCl, null);
				}
				catch(Exception ex)
				{
					Bst.abbruch("MenuItem", ex);
				}
			}
		});
		lItem.setText(pText);
		// An accelerator of 0 sets no key.
		lItem.setAccelerator(pAccelerator);
		return lItem;
	}

	/* ---------------------------------------------------------------------------------------------
	 *                                F U N K T I O N E N 
	 *--------------------------------------------------------------------------------------------- */														
	/**
	 * Stellt eine Frage ueber den Context, eine reine Vereinfachung
	 */
	protected int frage(String pFrText, String pFrTitel)throws Exception
	{
		return cTx.frage(pFrText, pFrTitel);
	}
	
	/**
	 * Ausgabe einer Meldung mit dem Standard-Hinweistitel
	 */
	protected void meldung(String pText)throws Exception
	{
		cTx.meldung(pText, cTx.gS("yHinweisText"));
	}
	
	protected void meldung(String pText, String pTitel)throws Exception
	{
		cTx.meldung(pText, pTitel);
	}
	
	/**
	 * Gibt eine Fehlermeldung zum Text msgName aus und setzt den Focus auf f
	 */
	protected void meldung(Control f, String msgName)throws Exception
	{
		// The control name in the message is always the fixed placeholder shown here.
		String lAccName = "???";
		meldung("Fehler in " + lAccName  + " - " + cTx.gS(msgName));
		// Focus moves to the faulty field only after the message was shown.
		f.setFocus();  			  		
	}
	
	/* ---------------------------------------------------------------------------------------------
	 *                   M A S K E N (W E C H S E L) F U N K T I O N E N
	 *--------------------------------------------------------------------------------------------- */																					
	/**
	 * Zurueck-Funktion: laesst den Context ein neues Bild zeigen
	 **/	
	public void zurueckFkt()
	{
		try
		{
			// Any error, including Errors, is passed to Bst.abbruch so the caller of the listener
			// never sees an exception.
			cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
		}
		catch(Throwable t)
		{
			Bst.abbruch("", t);
		}
	}

	// --------------------------------------------------------------
	/**
	 * Anzeige der Hilfe-FKT-Tasten als Meldung
	 **/
	// --------------------------------------------------------------
	public void zeigeHilfe()
	{
		zeigeHilfeTasten();
	}
	
  public void zeigeHilfeTasten()
  {
    try
    {
      // Shows the fixed key overview built as a constant in this class; SHIFT+F1 is only listed in
      // that text, the key listener itself maps plain F1 here.
      cTx.meldung(hilfeTasten);
    }
    catch(Exception e)
    {
      Bst.abbruch("", e);
    }
  }
  
  /**
   * Antwort für "Über diese FKT"<br>
   */
  public void aboutFkt()
  {
  	try
		{
  		String lMsg = Bst.appliName + " Version " + Bst.appliVersion;
  		meldung(lMsg);
		}
		catch(Exception e)
		{
			Bst.abbruch("", e);
		}
  }
  
  
  /**
   * Anzeige der Bildgröße von Shell, aktuellem Feld, Topmaske und deren Children<br>
   * @param
   * - pTopMaske : aufsetzendes Composite, wegen Children<br>
   * - kE : Event des aktuellen Feldes oder null<br>
   */
  protected void zeigeBildGroesse(Composite pTopMaske, Event kE)
  {
    try
    {      
      Control lControl = null;
      if(kE != null)
      {
      	// The event widget is cast to Control; this holds for the key events registered in this
      	// class.
      	lControl = (Control)kE.widget;
      }
      Point lSLocation = cTx.aktShell.getShell().getLocation();
      Point lSSize = cTx.aktShell.getShell().getSize();
      Rectangle lCA = cTx.aktShell.getShell().getClientArea();      
      Rectangle lDR = cTx.display.getBounds();
      StringBuffer lb = new StringBuffer(512);
      lb.append("BildGröße:" + "Bild: W = " + lSSize.x + " H = " + lSSize.y + " X = " + lSLocation.x + " Y = " + lSLocation.y + 
                "\nClient: " + lCA.toString() + 
                "\nDevice: " + lDR.toString());
      if(lControl != null)
      {
        lSSize = lControl.getSize();
        lSLocation = lControl.getLocation();
        lb.append("\nAkt. Feld: " + "W = " + lSSize.x + " H = " + lSSize.y + " X = " + lSLocation.x + " Y = " + lSLocation.y);
      }
      lSSize = pTopMaske.getSize();
      lSLocation = pTopMaske.getLocation();
      lb.append("\nTop: " + "W = " + lSSize.x + " H = " + lSSize.y + " X = " + lSLocation.x + " Y = " + lSLocation.y);
      // Children are numbered by their index in the top mask, so the numbers follow creation
      // order.
      Control[] lCtrlArray = pTopMaske.getChildren();
      for(int i = 0; i < lCtrlArray.length; i++)
      {
        lSSize = lCtrlArray[i].getSize();
        lSLocation = lCtrlArray[i].getLocation();
        lb.append("\n" + i + " W = " + lSSize.x + " H = " + lSSize.y + " X = " + lSLocation.x + " Y = " + lSLocation.y);  
      }
      meldung(lb.toString());
    }
    catch(Exception e)
    {
      Bst.abbruch("", e);
    }
  }
}
