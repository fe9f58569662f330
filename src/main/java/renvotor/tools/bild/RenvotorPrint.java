/*
 * Prints a text through the Java Print Service. drucken splits the text into pages at
 * Bst.neueSeite, lets the user pick a printer in a dialog and submits this object as a Printable
 * job. The print service then calls print with page indexes, and print draws the complete lines of
 * that page, each ended by Bst.nl, in a 10-point monospaced font, 12 points apart. seitenText
 * holds the page strings, and seitenPos holds per page the offset just past the last line read,
 * which getBestLine updates and print passes back as the next start.
 */
package renvotor.tools.bild;

import renvotor.Bst;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;

public class RenvotorPrint implements Printable {

	String bestellText;
	private int[] seitenPos;
	private String[] seitenText;

	/**
	 * Returns false when no printer accepts printable documents or the user cancels the dialog,
	 * and true once the job has been handed to the chosen service.
	 */
	public boolean drucken( String pText) throws Exception {

			Bst.cTx.log(5, "Druckauftrag vorbereiten");
			this.bestellText = pText;
			bestSeitenAufteilen();
		    DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
			
		    PrintRequestAttributeSet aset 
		      = new HashPrintRequestAttributeSet();

		    aset.add(OrientationRequested.PORTRAIT);
		    aset.add( new JobName("Bestellung", null));

		    PrintService[] services = 
		      PrintServiceLookup.lookupPrintServices(flavor, null);

		    if (services.length > 0) 
		    {
		    	int i = services.length;
		    	Bst.cTx.log(5, "Printer gefunden: " + i);
		    	PrintService defService = PrintServiceLookup.lookupDefaultPrintService();
		    	// The dialog opens at screen position 50,50 without an owner window, preselects
		    	// the default printer and may change the attributes in aset.
		    	PrintService service = ServiceUI.printDialog(null, 50, 50, 
		                                 services, 
		                                 defService, 
		                                 flavor, aset);
		        if (service != null) 
		        {
		        	Bst.cTx.log(5, "createPrintJob" );
		        	DocPrintJob job = service.createPrintJob();

		            Doc doc = new SimpleDoc(this, flavor, null);
	        		Bst.cTx.log(5, "print" );
	        		job.print(doc, aset);        		 
		         }
		        else
		        {
		        	Bst.cTx.log(5, "Drucken abgebrochen" );
		    		return false;
		        }
		    }
		    else
		    	return false;
			return true;
	}

	/* (non-Javadoc)
	 * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
	 */
	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex
			)
	{
		
		Bst.cTx.log(5, "Drucke Seite " + pageIndex);
		int z = 1;
		Graphics2D g2d = (Graphics2D)g;
		g2d.setFont(new Font("Monospaced", Font.PLAIN, 10));
		Bst.cTx.log(5, "Font = " + g2d.getFont().getFamily() + "/" + g2d.getFont().getFontName() + " " + g2d.getFont().getSize() );

		int line = 12;
		double x = pf.getImageableX();
		double y = pf.getImageableY() + line;
		double w = pf.getImageableWidth();
		double h = pf.getImageableHeight();

		double i;
		double xp;
		double yp;
		xp = x;
		yp = y;
		Bst.cTx.log(5,"start: " + x + "   " + y + "   " + w + "  " + h);
		
		Bst.cTx.log(5, "in print.........");
		Bst.cTx.log(5, "px= " + pf.getImageableX() + " py= " + pf.getImageableY() + 
				" piw= " + pf.getImageableWidth() + " pih= " + pf.getImageableHeight() +
				" pw= " + pf.getWidth() + " ph= " + pf.getHeight());
		i = y;
		// Valid page indexes run from 0 to the page count minus one; an index past that tells the
		// service the document has ended.
		if (pageIndex >= seitenPos.length)
		  return Printable.NO_SUCH_PAGE;
		
		// Reading the first line from offset 0 also resets seitenPos for this page, so the page is
		// drawn in full again when the service calls print twice for the same index.
		String lText = getBestLine(pageIndex, 0);
		// Seite ohne vollständige Zeile bleibt leer
		if (lText == null)
			return Printable.PAGE_EXISTS;
		// Each further line starts where getBestLine left seitenPos, right after the previous
		// Bst.nl.
		do
		{
			g2d.drawString(lText, (float)xp, (float)yp );
			Bst.cTx.log(5, "z: " + z + " = " + lText );
			yp = yp + line;
			i = i + line;
			z++;
		} while ((lText=getBestLine(pageIndex, seitenPos[pageIndex])) != null);
		Bst.cTx.log(5, "Zeilen geschrieben: " + (z-1) );
		
	    return Printable.PAGE_EXISTS;
	}

	// Text an den Seitenvorschüben (0x0c) in Seiten aufteilen
	private void bestSeitenAufteilen() throws Exception {
		
		int offset = 0;
		int offsetAlt = 0;
		int i;
		
		// Counts pages as separators plus one: with two separators the first two passes find them,
		// i reaches 3 and the third pass breaks, so both arrays get three slots.
		for (i=1;offset != -1;i++)
		{
			offset = bestellText.indexOf(Bst.neueSeite, offset);
			if (offset == -1) break;
			offset++;
		}
		Bst.cTx.log(5, "Anzahl Seiten: " + i);
		seitenPos = new int[(i)];
		seitenText = new String[(i)];
		offset = 0;
		offsetAlt = 0;
		for (i=0;offset != -1;i++)
		{
			offset = bestellText.indexOf(Bst.neueSeite, offset);
			if (offset == -1) break;
			seitenText[i] = new String(bestellText.substring(offsetAlt, offset));
			offset++;
			offsetAlt = offset;
		}
		// The text after the last separator, possibly empty, becomes the final page; i equals the
		// separator count here, which is the last slot.
		seitenText[i] = new String(bestellText.substring(offsetAlt));
		for (i=0;i<seitenPos.length;i++)
		{
			Bst.cTx.log(5, "Seite " + i + " lng: " + seitenText[i].length() );
		}
		
	}
	
	/**
	 * Returns the text from start up to the next Bst.nl of the page, or null when no Bst.nl
	 * follows, so text after the page's last Bst.nl is never printed. Example: page "ab" + Bst.nl
	 * + "c" with start 0 gives "ab" and sets seitenPos to 2 plus the length of Bst.nl.
	 */
	private String getBestLine( int seite, int start)
	{
		if (seite >= seitenPos.length)
			return null;
		int pos = 0;
		String bl = null;
		pos = seitenText[seite].indexOf(Bst.nl, start);
		if (pos == -1)
			return null;
		seitenPos[seite] = pos + Bst.nl.length();
		Bst.cTx.log(5, "Start = " + start + " pos = " + pos );
		bl = new String(seitenText[seite].substring(start, pos));
		return bl;
	}
	
}
