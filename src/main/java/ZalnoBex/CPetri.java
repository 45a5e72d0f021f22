/*
 * Keeps a coloured Petri net, where every place token array, limit array and arc mode row has
 * COLOURS entries. It copies or pastes units between nets, decides which transitions may fire,
 * builds an uncoloured Petri from its place and transition lists, and reads and writes the net as
 * a text file. Saving writes sections in a fixed order: header, CPlaces, CTransitions, CSubnets,
 * CArcs, Comments, HighLights. Loading reads them in the same order, and each reader skips lines
 * until its own section header. Copying and pasting both create units first and arcs last, because
 * each copied arc finds its ends by looking up units already added to this net.
 */
package ZalnoBex;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

class CPetri extends Petri {
    /**
     * Column count for every token, limit and arc mode row. readPetri rejects a file whose
     * #Colours header differs from it, so changing it leaves files saved with the earlier value
     * unreadable.
     */
    public static int COLOURS = 3;
    CPetri (Subnet parent) {
	super (parent);
    }

    CPetri (Subnet parent, boolean asShell) {
	super (parent, asShell);
    }

    /**
     * Copies into this net every unit of pa that is selected, or every unit when copy is true.
     * Each copy keeps its source name, so later findByName calls using source names land on the
     * copies. Units come first and the arcs hanging off pa's transitions come last. For each
     * copied arc, each end (from, to, p, t) is looked up by name in this net and replaced only
     * when found; an end with no copy keeps whatever copyArc gave it.
     */
    public void cutSelected (CPetri pa, boolean copy) {
	CPlace pl;
	CTransition tr;
	Subnet sn;
	Arc ca;
	PetriUnit cm;
	PetriUnit hl;
	PetriUnit a;

	if (pa.Places != null){
	    PetriUnitList pul = pa.Places;
	    do {
		if ((pul.p.selected) || (copy)) {
		    pl = (((CPlace) pul.p).copyPlace ((CPlace) pul.p));
		    AddPlace (pl);
		    // Names the copy after AddPlace so it carries the source name, which the arc steps
		    // below pass to findByName.
		    pl.name = pul.p.name;
		}
		pul = pul.next;
	    }
	    while (pul!=null);
	}

	if (pa.Transitions != null){
	    PetriUnitList pul = pa.Transitions;
	    do {
		if ((pul.p.selected) || (copy)) {
		    tr = (((CTransition) pul.p).copyTransition ((CTransition) pul.p));
		    AddTransition (tr);
		    tr.name = pul.p.name;
		}
		pul = pul.next;
	    }
	    while (pul!=null);
	}

	if (pa.Subnets != null){
	    PetriUnitList pul = pa.Subnets;
	    do {
		if (pul.p.selected || copy) {
		    sn = ((Subnet) pul.p).copySubnet ((Subnet) pul.p);
		    AddSubnet (sn);
		    sn.name = pul.p.name;
		}
		pul = pul.next;
	    }
	    while (pul!=null);
	}

	if (pa.ArcFromSubnet != null){
	    PetriUnitList pul = pa.ArcFromSubnet;
	    do {
		// Subnet arcs are chosen by the first entry of their selected array only.
		if (((CArc) pul.p).selected[0] || copy) {
		    ca = ((CArc) pul.p).copyArc ((CArc) pul.p);
		    AddArcFromSubnet (ca);
		    ca.points = ((CArc) pul.p).copyPoints();
		    
		    a = findByName (((CArc) pul.p).from.name);
		    if (a != null) {
			ca.from = a;
		    }
		    a = findByName (((CArc) pul.p).to.name);
		    if (a != null) {
			ca.to = a;
		    }
		    a = findByName (((CArc) pul.p).p.name);
		    if (a != null) {
			ca.p = (CPlace) a;
		    }
		    a = findByName (((CArc) pul.p).t.name);
		    if (a != null) {
			ca.t = (CTransition) a;
		    }
		    // Runs after all four ends are reassigned, so it sees the copy's final ends.
		    ca.setBound ();
		}
		pul = pul.next;
	    }
	    while (pul!=null);
	}

	if (pa.Comments != null) {
	    PetriUnitList pul = pa.Comments;
	    do {
		if (pul.p.selected || copy) {
		    cm = ((Comment) pul.p).copyComment ((Comment) pul.p);
		    AddComment (cm);
		    cm.name = pul.p.name;
		}
		pul = pul.next;
	    }
	    while (pul!=null);
	}
	if (pa.HighLights != null) {
	    PetriUnitList pul = pa.HighLights;
	    do {
		if (pul.p.selected || copy) {
		    hl = ((HighLight) pul.p).copyHighLight ((HighLight) pul.p);
		    AddHighLights (hl);
		    hl.name = pul.p.name;
		}
		pul = pul.next;
	    } while (pul!=null);
	}
	
	// arcs whose both ends are selected, or all arcs when copy is true
 	if (pa.Transitions != null) {
	    PetriUnitList pul = pa.Transitions;
	    do {
		// Walks the source transition's input arcs. A copy is not put in a net-wide list; it is
		// prepended to ArcsIn or ArcsOut of the copied transition, chosen by toPlace, and that is
		// where writeArcs later finds it.
		PetriUnitList pul2 = ((CTransition) pul.p).ArcsIn;
		// Do ArcsIn
		if (pul2 != null) {
		    do {
			// Arcs with both ends selected are copied here, or all of them when copy is true.
			if ((((CArc) pul2.p).from.selected  && ((CArc) pul2.p).to.selected) || (copy)) {
			    ca = ((CArc)pul2.p);
			    Arc a2 = (((CArc) pul2.p).copyArc ((CArc) pul2.p));
			    a2.points = ((CArc) pul2.p).copyPoints();
			    // from
			    a = findByName (((CArc) pul2.p).from.name);
			    if (a != null)
				a2.from = a;
			    // to
			    a = findByName (((CArc) pul2.p).to.name);
			    if (a != null)
				a2.to = a;
			    // p
			    a = findByName (((CArc) pul2.p).p.name);
			    if (a != null) {
				a2.p = (CPlace) a;
			    }
			    // t
			    a = findByName (((CArc) pul2.p).t.name);
			    if (a != null) {
				a2.t = (CTransition) a;
				if (a2.toPlace){
				    a2.t.ArcsOut = new PetriUnitList (a2, a2.t.ArcsOut);
				}
				else {
				    a2.t.ArcsIn = new PetriUnitList (a2, a2.t.ArcsIn);
				}
			    }
			    a2.setBound ();
			}
			pul2 = pul2.next;
		    }
		    while (pul2!=null);
		}
		// DoArcsOut
		pul2 =  ((CTransition) pul.p).ArcsOut;
		if (pul2 != null) {
		    do {
			// Output arcs are copied the same way, but the copy is prepended to the copied
			// transition's ArcsOut only when toPlace is true.
			if ((((CArc) pul2.p).from.selected  &&((CArc) pul2.p).to.selected) || (copy)) {
			    ca = ((CArc) pul2.p);
			    Arc a2 = (((CArc) pul2.p).copyArc ((CArc) pul2.p));
			    a2.points = ((CArc) pul2.p).copyPoints();
			    // from
			    a = findByName (((CArc) pul2.p).from.name);
			    if (a != null) {
				a2.from = a;
			    }
			    // to
			    a = findByName (((CArc) pul2.p).to.name);
			    if (a != null) {
				a2.to = a;
			    }
			    // p
			    a = findByName (((CArc) pul2.p).p.name);
			    if (a != null) {
				a2.p = (CPlace) a;
			    }
			    // t
			    a = findByName (((CArc) pul2.p).t.name);
			    if (a != null) {
				a2.t = (CTransition) a;
				if (a2.toPlace){
				    a2.t.ArcsOut = new PetriUnitList (a2, a2.t.ArcsOut);
				}
			    }
			    a2.setBound ();
			}
			pul2 = pul2.next;
		    }
		    while (pul2!=null);
		}
		pul = pul.next;
	    }
	    while (pul!=null);
	}
    }

    /**
     * Recomputes every transition's enabled flag with setEnabled. When at least one immediate
     * transition (Type true) is enabled, it then clears Enabled on every timed one, so only
     * immediate transitions remain able to fire. Example: with an enabled immediate t1 and an
     * enabled timed t2, t2 ends disabled; with only t2 enabled, it stays enabled.
     */
    public void getEnabled () {
	PetriUnitList pul = Transitions;
	boolean found = false; // is an immediate transition enabled?
	while (pul != null) {
	    ((CTransition)pul.p).setEnabled ();
	    if (((Transition)(pul.p)).isEnabled() && ((CTransition)pul.p).Type) {
		found = true;
	    }
	    pul = pul.next;
	}

	if (found) {
	    pul = Transitions;
	    // The do-while needs a non-empty list; that holds because found is only set inside the
	    // first loop over Transitions.
	    do {
		Transition t = (CTransition)pul.p;
		if (!t.Type)
		    t.Enabled = false;
		pul = pul.next;
	    }
	    while (pul != null);
	}
    }
    
    /**
     * Pastes units of pa into this net as new, selected copies: those selected in pa, or all of
     * them when paste is true. Each copied source unit gets pasname set to its copy's name. The
     * arc steps then map each arc end through pasname with findByName on this net. An end whose
     * pasname is null is looked up by its own name in pa instead, so the arc points at pa's unit.
     */
    public void pasteSelected (CPetri pa, boolean paste) {
	CPlace pl;
	CTransition tr;
	Subnet sn;
	Arc ca;
	PetriUnit cm;
	PetriUnit hl;
	int i;

	// Deselects this net's units first, so that afterwards the selection marks the pasted copies.
	setSelect (false);
	
	// Places
	if (pa.Places != null) {
	    PetriUnitList pul = pa.Places;
	    do {
		if ((pul.p.selected) || (paste)) {
		    pl = (((CPlace) pul.p).copyPlace ((CPlace) pul.p));
		    AddPlace(pl);
		    pl.selected = true;
		    // Records on the source place the name its copy got in this net; the arcs pasted below
		    // use it to find the copy.
		    pul.p.pasname = pl.name;
		}
		pul = pul.next;
	    }
	    while (pul!=null);
	}
	    
	// Transitions
	if (pa.Transitions != null) {
	    PetriUnitList pul = pa.Transitions;
	    do {
		if ((pul.p.selected) || (paste)) {
		    tr = (((CTransition) pul.p).copyTransition ((CTransition) pul.p));
		    AddTransition(tr);
		    tr.selected = true;
		    pul.p.pasname = tr.name;
		} 
		pul = pul.next;
	    }
	    while (pul!=null);
	}

	// Subnets
	if (pa.Subnets != null) {
	    PetriUnitList pul = pa.Subnets;
	    do {
		if ((pul.p.selected) || (paste)) {
		    sn = (((Subnet) pul.p).copySubnet ((Subnet) pul.p));
		    AddSubnet (sn);
		    sn.selected = true;
		    pul.p.pasname = sn.name;
		}
		pul = pul.next;
	    }
	    while (pul!=null);
	}

	//  Arcs from subnets
	if (pa.ArcFromSubnet != null) {
	    PetriUnitList pul = pa.ArcFromSubnet;
	    do {
		// Subnet arcs are picked by their first selected entry, and the copy has every entry of
		// selected set true.
		if ((((CArc) pul.p).selected[0]) || paste) {
		    ca = ((CArc) pul.p).copyArc ((CArc) pul.p);
		    AddArcFromSubnet (ca);
		    ca.points = ((CArc) pul.p).copyPoints();
		    for (i=0; i<ca.selected.length; i++) {
			ca.selected[i] = true;
		    }
		    // from	
		    if (((CArc) pul.p).from.pasname != null) {
			ca.from = findByName (((CArc) pul.p).from.pasname);
		    }
		    else {
			ca.from = pa.findByName (((CArc) pul.p).from.name);
		    }
		    // to
		    if (((CArc) pul.p).to.pasname != null) {
			ca.to = findByName (((CArc) pul.p).to.pasname);
		    }
		    else {
			ca.to = pa.findByName (((CArc) pul.p).to.name);
		    }
		    // t
		    if (((CArc) pul.p).t.pasname != null) {
			ca.t = (CTransition) findByName (((CArc) pul.p).t.pasname);
		    }
		    else {
			ca.t = (CTransition) pa.findByName (((CArc) pul.p).t.name);
		    }
		    // p
		    if (((CArc) pul.p).p.pasname != null) {
			ca.p = (CPlace) findByName (((CArc) pul.p).p.pasname);
		    }
		    else {
			ca.p = (CPlace) pa.findByName (((CArc) pul.p).p.name);
		    }
		    ca.setBound ();
		}
		pul = pul.next;
	    }
	    while (pul!=null);
	}

	// Comments
	if (pa.Comments != null) {
	    PetriUnitList pul = pa.Comments;
	    do {
		if (pul.p.selected || paste) {
		    cm = ((Comment) pul.p).copyComment ((Comment) pul.p);
		    AddComment (cm);
		    cm.selected = true;
		    pul.p.pasname = cm.name;
		}
		pul = pul.next;
	    }
	    while (pul!=null);
	}
	
	// HighLights
	if (pa.HighLights != null){
	    PetriUnitList pul = pa.HighLights;
	    do {
		if (pul.p.selected || paste) {
		    hl = ((HighLight) pul.p).copyHighLight ((HighLight) pul.p);
		    AddHighLights (hl);
		    hl.selected = true;
		    pul.p.pasname = hl.name;
		}
		pul = pul.next;
	    }
	    while (pul!=null);
	}

 	// Arcs go last, after every unit has its pasname set; running this before the unit loops would
 	// make the pasname lookups miss the new copies.
 	if (pa.Transitions != null) {
	    PetriUnitList pul = pa.Transitions;
	    PetriUnitList pul2;
	    do {
		pul2 = ((CTransition) pul.p).ArcsIn;
		if (pul2 != null) {
		    do {
			if (((((CArc) pul2.p).from.selected) && (((CArc) pul2.p).to.selected)) || paste) {
			    ca = ((CArc) pul2.p).copyArc ((CArc) pul2.p);
			    ca.points = ((CArc) pul2.p).copyPoints();
			    for (i=0; i<ca.selected.length; i++) {
				ca.selected[i] = true;
			    }
			    // from
			    if (((CArc) pul2.p).from.pasname != null) {
				ca.from = findByName (((CArc) pul2.p).from.pasname);
			    }
			    else {
				ca.from = pa.findByName (((CArc) pul2.p).from.name);
			    }
			    // to
			    if (((CArc) pul2.p).to.pasname != null) {
				ca.to = findByName (((CArc) pul2.p).to.pasname);
			    }
			    else {
				ca.to = pa.findByName (((CArc) pul2.p).to.name);
			    }
			    // t
			    if (((CArc) pul2.p).t.pasname != null) {
				ca.t = (CTransition) findByName (((CArc) pul2.p).t.pasname);
				// The arc is registered only by prepending it to its transition's ArcsOut (toPlace
				// true) or ArcsIn; writeArcs reads arcs from these lists.
				if (ca.toPlace){
				    ca.t.ArcsOut = new PetriUnitList (ca, ca.t.ArcsOut);
				}
				else {
				    ca.t.ArcsIn = new PetriUnitList (ca, ca.t.ArcsIn);
				}
			    }
			    else {
				// Here ca.t is pa's own transition, so the arc is prepended to that transition's
				// lists in pa.
				ca.t = (CTransition) pa.findByName (((CArc) pul2.p).t.name);
				if (ca.toPlace){
				    ca.t.ArcsOut = new PetriUnitList (ca, ca.t.ArcsOut);
				}
				else {
				    ca.t.ArcsIn = new PetriUnitList (ca, ca.t.ArcsIn);
				}
			    }
			    // p
			    if (((CArc) pul2.p).p.pasname != null) {
				ca.p = (CPlace) findByName (((CArc) pul2.p).p.pasname);
			    }
			    else {
				ca.p = (CPlace) pa.findByName (((CArc) pul2.p).p.name);
			    }
			    ca.setBound ();
			}
			pul2 = pul2.next;
		    }
		    while (pul2!=null);
		}
		// Output arcs get the same treatment as input arcs, including the toPlace choice of list.
		pul2 =  ((CTransition) pul.p).ArcsOut;
		if (pul2 != null) {
		    do {
			if ((((CArc) pul2.p).from.selected  && ((CArc) pul2.p).to.selected) || (paste)) {
			    ca = ((CArc) pul2.p).copyArc ((CArc) pul2.p);
			    ca.points = ((CArc) pul2.p).copyPoints();
			    for (i=0; i<ca.selected.length; i++) {
				ca.selected[i] = true;
			    }
			    // from
			    if (((CArc) pul2.p).from.pasname != null) {
				ca.from = findByName (((CArc) pul2.p).from.pasname);
			    }
			    else {
				ca.from = pa.findByName (((CArc) pul2.p).from.name);
			    }
			    // to
			    if (((CArc) pul2.p).to.pasname != null) {
				ca.to = findByName (((CArc) pul2.p).to.pasname);
			    }
			    else {
				ca.to = pa.findByName (((CArc) pul2.p).to.name);
			    }
			    // t
			    if (((CArc) pul2.p).t.pasname != null) {
				ca.t = (CTransition) findByName (((CArc) pul2.p).t.pasname);
				if (ca.toPlace){
				    ca.t.ArcsOut = new PetriUnitList (ca, ca.t.ArcsOut);
				}
				else {
				    ca.t.ArcsIn = new PetriUnitList (ca, ca.t.ArcsIn);
				}
			    }
			    else {
				ca.t = (CTransition) pa.findByName (((CArc) pul2.p).t.name);
				if (ca.toPlace){
				    ca.t.ArcsOut = new PetriUnitList (ca, ca.t.ArcsOut);
				}
				else {
				    ca.t.ArcsIn = new PetriUnitList (ca, ca.t.ArcsIn);
				}
			    }
			    // p
			    if (((CArc) pul2.p).p.pasname != null) {
				ca.p = (CPlace) findByName (((CArc) pul2.p).p.pasname);
			    }
			    else {
				ca.p = (CPlace) pa.findByName (((CArc) pul2.p).p.name);
			    }
			    ca.setBound ();
			}
			pul2 = pul2.next;
		    }
		    while (pul2!=null);
		}
		pul = pul.next;
	    }
	    while (pul!=null);
	}
    }

    /**
     * Skips to the CArcs [ line, then reads Edge ( blocks until a ] line. Each block holds a
     * numModes line, numModes rows of COLOURS integers, an integer arc type and an optional line
     * of (x,y) points. Then come zero or more SubnetFrom: lines, each followed by a path line,
     * then the from name, and the same for SubnetTo: and the to name. The arc is built by
     * addArcByName with weight 1 and given the modes read. Reading past the end of the file makes
     * readLine return null and the equals calls throw, which readPetri turns into -1.
     */
    protected void readArcs (BufferedReader bfr) throws IOException{
	String data = new String();
	CArc newArc;

	Vector fromPath = new Vector ();
	Vector toPath = new Vector();

	while (!(data = bfr.readLine()).equals ("CArcs ["));

	// The loop ends either here or through the return below, when a ] line appears between blocks.
	while (!data.equals("]")) {
	    while (!(data.equals ("Edge (")) && !data.equals ("]")){
		data = bfr.readLine ();
	    }
	    if (data.equals ("]")) {
		return;
	    }

	    String fromname, toname;
	    String[] fromspath, tospath;
	    Subnet from, to;
	    int[][] modes;
	    int i, j;
	    int ptype;

	    Point[] points = null;

	    fromPath = new Vector ();
	    toPath = new Vector ();
	    
	    System.out.println ("Data = "+data);

	    StringTokenizer st = new StringTokenizer (bfr.readLine(), " \n");

	    // Drops the numModes label and keeps the count.
	    st.nextToken ();
	    int numModes = (new Integer (st.nextToken())).intValue();
	    // One row per mode and one column per colour; for example, numModes 2 with COLOURS 3 reads
	    // two lines such as 1 0 0 and 0 2 0.
	    modes = new int [numModes][COLOURS];
	    for (i=0; i<numModes; i++) {
		st = new StringTokenizer (bfr.readLine(), " \n");
		for (j=0; j<COLOURS; j++) {
		    modes [i][j] = (new Integer (st.nextToken())).intValue();
		}
	    }
	    ptype = (new Integer (bfr.readLine())).intValue ();
	    // could be a list of points
	    data = (bfr.readLine());
	    // A points line is recognised only by containing (; otherwise this line is already the
	    // first line of the from part.
	    if (data.indexOf ("(") != -1) {
		// these are points
		Vector ip = new Vector ();
		// The delimiters strip brackets, commas and spaces, so (10,20) (30,40) yields the tokens
		// 10 20 30 40 and two Points, in order.
		st = new StringTokenizer (data, "(,) ");
		while (st.hasMoreTokens()) {
		    int x = (new Integer (st.nextToken())).intValue();
		    int y = (new Integer (st.nextToken())).intValue();
		    ip.addElement (new Point (x, y));
		}
		points = new Point [ip.size()];
		for (i=0; i<ip.size(); i++) {
		    points[i] = (Point) ip.elementAt (i);
		}
		data = bfr.readLine();
	    }

	    // Each SubnetFrom: marker is followed by one path element; the first other line is the
	    // from unit's name.
	    while (data.equals ("SubnetFrom:")) {
		fromPath.addElement (bfr.readLine());
		data = bfr.readLine ();
	    }
	    fromname = data.substring(0);
	    System.out.println ("\tFromname="+fromname);

	    // Same pattern for the to side; the loop exits with data holding the to name.
	    while ((data = bfr.readLine()).equals ("SubnetTo:")) {
		toPath.addElement (bfr.readLine ());
	    }
	    
	    toname = data.substring (0);
	    System.out.println ("\tToname="+toname);
	    // Reads the line after the to name; the skip loop below starts from it when looking for
	    // the block's closing ).
	    data = bfr.readLine ();

	    // The collected path elements are turned into the subnet holding each end, which
	    // addArcByName needs along with the names.
	    fromspath = getPath (fromPath);
	    tospath = getPath (toPath);

	    from = getSubnetFromPath (fromspath);
	    to  = getSubnetFromPath (tospath);
	    System.out.println ("from = "+from+":"+fromname);
	    System.out.println ("to = "+to+":"+toname);
	    Arc a;
	    if (points != null) {
		a = addArcByName (from, fromname, to, toname, 1, ptype, points);
	    }
	    else {
		a = addArcByName (from, fromname, to, toname, 1, ptype);
	    }
	    newArc = (CArc) a;

	    newArc.numModes = numModes;
	    newArc.modes = modes;

	    // Skips any remaining lines of the block up to the closing ), then reads one more line so
	    // the outer test sees the line after it.
	    while (data.equals(")") == false) {
		data = bfr.readLine();
	    }
	    data = bfr.readLine();
	    System.out.println ("Bracket = "+data);
	}
    }

    /**
     * Loads a net saved by writePetri into this object. The first line must be #ColouredNet and
     * the second #Colours with a count equal to COLOURS; then each section reader runs in file
     * order. Returns 0 on success. Returns -1 for a wrong header, a colour count mismatch, a
     * missing file, an I/O error or any other exception, such as a parse error or reading past the
     * end of the file. Places and transitions read are prepended to this net's existing lists.
     */
    public int readPetri (String path) {
	BufferedReader bfr = null;
	try {
	    String rd;
	    bfr = new BufferedReader (new FileReader (path));

	    rd = bfr.readLine();
	    if (rd.equals ("#ColouredNet")) {
		StringTokenizer st = new StringTokenizer (bfr.readLine(), " \n");
		if (st.nextToken().equals ("#Colours")) {
		    // The count must match exactly, since every place and arc row is parsed with COLOURS
		    // columns.
		    if ((new Integer (st.nextToken())).intValue() == COLOURS) {
			readPlaces (bfr);
			readTransitions (bfr);
			readSubnets (bfr);
			readArcs (bfr);
			readComments (bfr);
			readHighLights (bfr);
		    }
		    else {
			return -1;
		    }
		}
		else {
		    return -1;
		}
	    }
	    else {
		return -1;
	    }
	}
	catch ( FileNotFoundException fnfe) { System.out.println( "Could not find file "+path); return -1; }
	catch ( IOException ioe) { System.out.println( "An I/O error occurred while trying to read "+path); return -1; }
	catch ( Exception e) { System.out.println( e.getMessage()); return -1; }
	finally {
	    try {
		// bfr is null when the FileReader could not be opened; the exception that close then
		// throws is swallowed by the empty catch. This finally block also runs before each return
		// -1 above.
		bfr.close ();
	    }
	    catch (Exception e) {

	    }
	}
	return 0;
    }

    /**
     * Skips to the CPlaces [ line and reads one place per line: (x,y), COLOURS initial token
     * counts, COLOURS limits, isPip or notPip, then the name. Example: (100,50) 1 0 2 5 5 5 notPip
     * P1 gives x 100, y 50, tokens {1,0,2}, limits {5,5,5} and iiPs false. The ] line that
     * writePetri emits has no tokens under these delimiters, which ends the loop.
     */
    protected void readPlaces (BufferedReader bfr) throws IOException {
	String data = new String ();
	CPlace newP;

	while (!(data = bfr.readLine()).equals ("CPlaces ["));
	StringTokenizer st = new StringTokenizer (bfr.readLine(), "(,) ]");
	
	while (st.hasMoreTokens()) {
	    int x, y, initTokens[] = new int [COLOURS], limit [] = new int [COLOURS];
	    
	    x = (new Integer (st.nextToken())).intValue();
	    y = (new Integer (st.nextToken())).intValue();
	    for (int i = 0; i < COLOURS; i++) {
		initTokens[i] = (new Integer (st.nextToken())).intValue();
	    }
	    for (int i = 0; i<COLOURS; i++) {
		limit[i] = (new Integer (st.nextToken())).intValue();
	    }

	    boolean iiPs;
	    // Any word other than isPip counts as false.
	    if (st.nextToken().equals ("isPip")) {
		iiPs = true;
	    }
	    else {
		iiPs = false;
	    }

	    String name = st.nextToken(); 
	    // For a name with spaces, nextToken with only \n as delimiter returns the rest of the
	    // line, including its leading space. So my place is rebuilt as my plus " place".
	    if (st.hasMoreTokens()) {
		name = new String(name+st.nextToken("\n"));
	    }
	    System.out.println (">>>>> Place name="+name);

	    newP = new CPlace (x, y, name, initTokens, limit, iiPs, Parent);
	    
	    // Bumps LowestPlace once per place read.
	    LowestPlace ++;

	    // Prepending leaves Places in the reverse of file order.
	    Places = new PetriUnitList (newP, Places);
	    
	    st = new StringTokenizer (bfr.readLine(), "(,) ]");
	}
    }

    /**
     * Does nothing: readArcs passes over the CSubnets section that writeSubnets saves, because it
     * skips lines until CArcs [.
     */
    protected void readSubnets (BufferedReader bfr) throws IOException {
	// CSubnets unused
    }

    /**
     * Skips to CTransitions [ and reads each transition as a header line: (x,y), orientation,
     * type, tip flag and name. The header is followed by a numModes line and a Modes { line. Each
     * mode then has a mode entry ( line, a numModes k line, a line of k integers and a rate r)
     * line, and a } line closes the modes. This is the exact layout writeTransitions produces;
     * every skipped readLine stands for one of those fixed lines.
     */
    protected void readTransitions (BufferedReader bfr) throws IOException {
	CTransition newT;
	String data = new String ();

	while (!(data = bfr.readLine ()).equals ("CTransitions ["));
	StringTokenizer st = new StringTokenizer (bfr.readLine(), "(,) ]");

	while (st.hasMoreTokens()) {
	    int x = (new Integer (st.nextToken())).intValue();
	    int y = (new Integer (st.nextToken())).intValue();

	    boolean orientation;
	    // Any word but horizontal counts as vertical (true), matching writeTransitions, which
	    // writes vertical for true.
	    if (st.nextToken().equals ("horizontal")) {
		orientation = false;
	    }
	    else {
		orientation = true;
	    }

	    boolean type;
	    // Any word but timed means immediate (Type true), the flag getEnabled uses to let
	    // immediate transitions take precedence.
	    if (st.nextToken().equals ("timed")) {
		type = false;
	    }
	    else {
		type = true;
	    }
	    
	    boolean iiTs; 
	    // Any word but notTip sets iiTs true.
	    if (st.nextToken().equals ("notTip")) {
		iiTs = false;
	    }
	    else {
		iiTs = true;
	    }

	    String name = st.nextToken();
	    if (st.hasMoreTokens()) {
		name = new String (name+st.nextToken("\n"));
	    }
	    System.out.println (">>>>> Transition name="+name);
	    st = new StringTokenizer (bfr.readLine(), " \n");
	    st.nextToken();
	    int numModes = (new Integer (st.nextToken())).intValue();
	    // Skips the Modes { line.
	    bfr.readLine();
	    Mode [] modes = new Mode [numModes];
	    for (int i = 0; i < numModes; i++) {
		// Skips the mode entry ( line.
		bfr.readLine();
		st = new StringTokenizer (bfr.readLine(), " \n");
		st.nextToken();
		int numCols = (new Integer (st.nextToken())).intValue();
		modes[i] = new Mode (numCols);
		st = new StringTokenizer (bfr.readLine(), " \n");
		for (int j =0;j < numCols; j++) {
		    modes[i].modes[j] = (new Integer (st.nextToken())).intValue();
		}
		// Adding ) to the delimiters strips the bracket that ends the rate line, so rate 2.5)
		// gives 2.5.
		st = new StringTokenizer (bfr.readLine(), " \n)");
		st.nextToken();
		modes[i].rate = (new Double (st.nextToken())).doubleValue();
	    }
	    // Skips the } that closes the modes.
	    bfr.readLine();
	    // The rate argument is fixed at 1.; the per-mode rates are carried in modes.
	    newT = new CTransition (x, y, name, 1., type, orientation, iiTs, Parent, numModes, modes);

	    // Bumps LowestTransition once per transition read.
	    LowestTransition ++;

	    Transitions = new PetriUnitList (newT, Transitions);

	    st = new StringTokenizer (bfr.readLine(), "(,) ]");
	}
    }

    /**
     * Builds a new parentless Petri from this net's place and transition lists. Each list is first
     * copied node by node, which reverses its order and gives the following calls new nodes
     * holding the same unit objects. The copy goes through getAllSubPlaces or getAllSubTrans, and
     * the result's unfold becomes the new list. An empty result leaves the list null.
     */
    Petri unfold () {

	Petri p = new Petri (null);
	
	PetriUnitList pul = Places;
	PetriUnitList tul;

	PetriUnitList newPul = null;
	PetriUnitList newTul;

	while (pul != null) {
	    newPul = new PetriUnitList (pul.p, newPul);
	    pul = pul.next;
	}

	newPul = getAllSubPlaces (newPul);

	tul = Transitions;
	newTul = null;

	while (tul != null) {
	    newTul = new PetriUnitList (tul.p, newTul);
	    tul = tul.next;
	}
	newTul = getAllSubTrans (newTul);

	if (newPul != null) {
	    p.Places = newPul.unfold();
	}
	else {
	    p.Places = null;
	}
	if (newTul != null) {
	    p.Transitions = newTul.unfold();
	}
	else {
	    p.Transitions = null;
	}
	return p;
    }

    /**
     * Writes one Edge ( ... ) block per arc in each transition's ArcsIn and ArcsOut, in the layout
     * readArcs parses: numModes, the mode rows, the type, a line of (x,y) points, then the from
     * and to paths. Input arcs run from place to transition and output arcs from transition to
     * place, which fixes the order of the two path lines. Arcs whose place or transition has a
     * Level below this net's Level are only logged, not written.
     */
    protected void writeArcs (PrintWriter pw) {
	String data = new String(); 
	for (PetriUnitList pul=Transitions; pul!=null; pul = pul.next) {
	    CTransition t = (CTransition)pul.p;
	    // sort out arcsIn first
	    for (PetriUnitList pul2 = t.ArcsIn; pul2 != null; pul2 = pul2.next) {
		data = new String();
		data = data+"Edge (\n";
		CArc a = (CArc)pul2.p;
		// Both ends must be at this net's level or deeper.
		if ((a.p.Level >= Level) && (t.Level >= Level)) {
		    data = data+"numModes "+a.numModes+"\n";
		    for (int i=0; i<a.numModes; i++) {
			for (int j=0; j<COLOURS; j++) {
			    data = data +a.modes[i][j]+" ";
			}
			data = data+"\n";
		    }
		    data = data+a.type+"\n";
		    // Writes numpoints points; with numpoints 0 the line is left empty.
		    for (int i=0; i<a.numpoints; i++) {
			data = data +"("+a.points[i].x+","+a.points[i].y+") ";
		    }
		    data=data+"\n";
		    data = data+getPathFrom (a.p)+"\n";
		    data= data+getPathTo (t);
		    pw.println (data+"\n)");
		    System.out.println (data);
		}
		else {
		    System.out.println ("::::: Level = "+Level+", a.p.l = "+a.p.Level+", t.l = "+t.Level);
		}
	    }
	    // now sort out arcsOut
	    for (PetriUnitList pul2 = t.ArcsOut; pul2 != null; pul2 = pul2.next) {
		data = new String();
		data = data+"Edge (\n";
		CArc a = (CArc)pul2.p;
		if ((a.p.Level >= Level) && (t.Level >= Level)) {
		    data = data+"numModes "+a.numModes+"\n";
		    for (int i=0; i<a.numModes; i++) {
			for (int j=0; j<COLOURS; j++) {
			    data = data +a.modes[i][j]+" ";
			}
			data = data+"\n";
		    }
		    data = data+a.type+"\n";
		    for (int i=0; i<a.numpoints; i++) {
			data = data +"("+a.points[i].x+","+a.points[i].y+") ";
		    }
		    data=data+"\n";
		    data = data+getPathFrom (t)+"\n";
		    data= data+getPathTo (a.p);
		    pw.println (data+"\n)");
		    System.out.println (data);
		}
		else {
		    System.out.println ("::::: Level = "+Level+", a.p.l = "+a.p.Level+", t.l = "+t.Level);
		}
	    }
	}
    }
    
    /**
     * Appends ".bim" when missing. Returns 0 on success, and -1 when the file cannot be written.
     */
    public int writePetri (String path) {
	try {
	    // For example, net becomes net.bim, and net.bim stays as it is.
	    if (!path.endsWith (".bim")) {
		path = path+".bim";
	    }
	    PrintWriter pw = new PrintWriter (new FileWriter (path));
	    String data;
	    // Levels are set only from a top-level net, before writeArcs compares them.
	    if (TopLevelPetri) {
		initLevels (this, 1);
	    }
	    pw.println ("#ColouredNet");
	    // readPetri reads the file back only while this value equals COLOURS.
	    pw.println ("#Colours "+COLOURS);
	    
	    // Each subnet goes through writeSubnet before this file's sections are written.
	    PetriUnitList pul = Subnets;
	    while (pul != null) {
		writeSubnet ((Subnet)pul.p);
		pul = pul.next;
	    }

	    data = new String ("CPlaces [");
	    pw.println (data);
	    writePlaces (pw);
	    pw.println ("]\n");
	    
	    data = new String ("CTransitions [");
	    pw.println (data);
	    writeTransitions (pw);
	    pw.println ("]\n");
	    
	    data = new String ("CSubnets [");
	    pw.println (data);
	    writeSubnets (pw);
	    pw.println ("]\n");

	    data = new String ("CArcs [");
	    pw.println (data);
	    writeArcs (pw);
	    // Does nothing for coloured nets, so the CArcs section holds only the blocks from
	    // writeArcs.
	    writeSubnetArcs (pw);
	    pw.println ("]"); 
	    data = new String ("Comments [");
	    pw.println (data);
	    writeComments (pw);
	    pw.println ("]");
	    data = new String ("HighLights [");
	    pw.println (data);
	    writeHighLights (pw);
	    pw.println ("]");
	    pw.close ();
	    // PrintWriter does not throw on write errors; checkError after close reports whether any
	    // occurred.
	    return pw.checkError () ? -1 : 0;
	}
	catch (Exception e) {
	    System.out.println (e.getMessage());
	    System.out.println ("There was an error writing "+path);
	    return -1;
	}
    }

    /**
     * Writes one line per place in the layout readPlaces parses, using centre coordinates, for
     * example (100,50) 1 0 2 5 5 5 notPip P1.
     */
    protected void writePlaces (PrintWriter pw) {
	String data = new String();
 	for (PetriUnitList pul=Places; pul != null; pul = pul.next) {
	    data = new String();
	    CPlace p = (CPlace) pul.p;
	    data = "("+p.getCenterX()+"," +p.getCenterY()+")";
	    for (int i = 0; i<COLOURS; i++) {
		data = data + " " + p.initTokens[i];
	    }
	    for (int i = 0; i<COLOURS; i++) {
		data = data +" "+p.limit[i];
	    }
	    if (p.isiPs()) {
		data = data+" isPip";
	    }
	    else {
		data = data +" notPip";
	    }
	    pw.println (data+" "+p.getName());
	}
    }

    protected void writeSubnetArcs (PrintWriter pw) {
	// subnet arcs are not written for coloured nets
    }

    /**
     * Writes (x,y) filename name for each subnet inside CSubnets; readSubnets ignores these lines.
     */
    protected void writeSubnets (PrintWriter pw) {
	PetriUnitList pul;
	String data = new String();
	for (pul = Subnets; pul != null; pul = pul.next) {
	    data = new String();
	    Subnet s = (Subnet) pul.p;
	    data = "("+s.getCenterX()+","+s.getCenterY()+")";
	    data = data +" "+s.getFileName();
	    pw.println (data+" "+s.getName()); 
	}
    }

    /**
     * Writes each transition as a multi-line block: the header line, numModes and Modes {. Next
     * comes one mode entry group per mode, holding its column count, its values separated by
     * single spaces and its rate followed by ). A } closes the block. readTransitions depends on
     * this exact line count.
     */
    protected void writeTransitions (PrintWriter pw) {
	String data = new String();
	for (PetriUnitList pul = Transitions; pul != null; pul = pul.next) {
	    data = new String();
	    CTransition t = (CTransition) pul.p;
	    data = "("+t.getCenterX()+","+t.getCenterY()+")";
	    if (t.Orientation) {
		data = data+" vertical";
	    }
	    else {
		data = data+" horizontal";
	    }
	    if (t.Type) {
		data = data+" immediate";
	    }
	    else {
		data = data+" timed";
	    }
	    // The trailing space separates the flag from the name on the same line.
	    if (t.isiPs()) {
		data = data+" isTip ";
	    }
	    else {
		data = data+" notTip ";
	    }
	    data = data+t.getName()+"\n";
	    data = data+"numModes "+t.numModes+"\n"; 
	    data = data+"Modes {\n";
	    for (int i = 0; i<t.numModes; i++) {
		data = data+"mode entry (\n";
		// Each mode writes its own column count, taken from the array length, which
		// readTransitions uses to size the Mode.
		data = data+"numModes "+t.modes[i].modes.length+"\n";
		for (int j=0; j<t.modes[i].modes.length; j++) {
		    if (j>0) {
			data = data+" ";
		    }
		    data = data+t.modes[i].modes[j];
		}
		data = data+"\nrate "+t.modes[i].rate; 
		data = data+")\n";
	    }
	    pw.println (data+"}");
	}
    }
}
