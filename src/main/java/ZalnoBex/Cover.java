/*
 * Builds the coverability graph of a Petri net and runs analyses over it. The constructor flattens
 * the places and transitions, including nested ones, into lists. Their order fixes each place's
 * index in a marking's count array and each transition's index in FinalEnabledTransitions.
 * constructCover must run first: it fills G, the deadlock and boundedness flags and the per-place
 * unbounded records. The other methods then walk G's marking chain, load each marking into the
 * places with setMarking and query transition enablement, so they all share and overwrite the
 * net's live token state.
 */
package ZalnoBex;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTextArea;

public class Cover  { 

    Petri p;
    PetriUnitList marks;
    PetriUnitList trans;

    Marking InitialMarking;
    Graph G; 
    int numplaces, numtrans; 
    boolean inhibitors=false, deadlocked, bounded;
    /**
     * Indexed like marks; true where the place has an arc of weight -1.
     */
    boolean[] inhibPlaces;
    boolean hasNoInhib=true, hasNoImed=true;
    /**
     * Indexed like marks; true where the place's limit is not -1, so its count must match exactly
     * in checkLimited.
     */
    boolean[] limitedPlaces;
    PetriUnitList deadTranses=null;
    boolean[] FinalEnabledTransitions;
    // Depth beyond which a marking is treated as possibly unbounded
    int critDepth=0;
    boolean[] possUnboundedPlaces;
    /**
     * Per place: the firing sequence recorded the first time that place was found to grow without
     * bound, or null.
     */
    PetriUnitList[] UnboundedSequence;
  
    // Scratch copy of a marking's token counts
    int[] remember=null;
    
    public Cover(Petri pIn) {
	p=pIn; 
	deadlocked=false; bounded=true;

	marks=null; numplaces=0;
	for(PetriUnitList pu = p.Places; pu!=null; pu=pu.next) {
	    marks = new PetriUnitList(pu.p,marks);
	}
	// The order of marks built here is the index order used by every count array, so places must
	// not be reordered after construction.
	marks = p.getAllSubPlaces(marks);
	for(PetriUnitList pu = marks; pu!=null; pu=pu.next) numplaces++;
	
	inhibPlaces = new boolean[numplaces]; limitedPlaces = new boolean[numplaces];
	// For example, 4 places give a critical depth of 200.
	critDepth=50*numplaces;
	int i = 0;

	for(PetriUnitList pu = marks; pu!=null; pu=pu.next, i++) {
	    for(PetriUnitList pul = ((Place)pu.p).arcs; pul!=null; pul=pul.next) {
		if(((Arc)pul.p).weight==-1) {
		    inhibPlaces[i]=true; hasNoInhib=false;
		    break;
		}
	    }
	    if(((Place)pu.p).limit!=-1) limitedPlaces[i]=true;
	}

	trans=null; numtrans=0;
	for(PetriUnitList pu = p.Transitions; pu!=null; pu=pu.next) {
	    trans = new PetriUnitList(pu.p,trans);
	}
	trans = p.getAllSubTrans(trans);
	for(PetriUnitList pu = trans; pu!=null; pu=pu.next) {
	    if(((Transition)pu.p).Type) hasNoImed=false;
	    for(PetriUnitList pul = ((Transition)pu.p).ArcsIn; pul!=null; pul=pul.next) {
		if(((Arc)pul.p).weight==-1) inhibitors=true;
	    }
	    for(PetriUnitList pul2 = ((Transition)pu.p).ArcsOut; pul2!=null; pul2=pul2.next) {
		if(((Arc)pul2.p).weight==-1) inhibitors=true;
	    }
	    numtrans++;
	}

	FinalEnabledTransitions = new boolean[numtrans];
	for(int j=0; j< numtrans; j++) {
	    FinalEnabledTransitions[j]=false;
	}

	hasNoInhib = !inhibitors;

	remember = new int[numplaces];
	UnboundedSequence = new PetriUnitList[numplaces];
	possUnboundedPlaces = new boolean[numplaces];
	for(int j=0; j<UnboundedSequence.length; j++) {
	    UnboundedSequence[j]=null;
	    possUnboundedPlaces[j]=false;
	}
    }
    
    /**
     * True when M1 has at least as many tokens as M2 in every place; {2,1} against {1,1} is true,
     * {0,3} against {1,1} is false.
     */
    public boolean canBeCovered(Marking M1,Marking M2) {
	for(int i=0; i<M1.n.length; i++) {
	    if(M1.n[i]<M2.n[i]) return false;
	}
	return true;
    }
    
    public boolean checkLimited(Marking M1, Marking M2) {
	for(int i=0; i<M1.n.length; i++) {
	    if(limitedPlaces[i]) { 
		if(M1.n[i]!=M2.n[i]) return false;
	    }
	}
	return true;
    }

    // Calls constructCoverHelper to do the real work
    // Catches OutOfMemoryError
    public PetriUnitList constructCover() {
	PetriUnitList rval = null;
	try { rval = constructCoverHelper(); } 
	catch( OutOfMemoryError oome ) {
	    G = null; // clear graph
	    System.gc(); // collect garbage
	}
	return rval;
    }
    
    /**
     * Expands markings in chain order through their next links: each marking is loaded into the
     * places, each enabled transition is fired from it, and the resulting marking is compared with
     * its ancestors to mark unbounded places.
     */
    public PetriUnitList constructCoverHelper() {

	Marking CurrentMarking, NewMarking, foundMarking;
	PetriUnitList enabled;

	Marking temporal;
	int firings=0;
	
	InitialMarking = new Marking();
	InitialMarking.set(numplaces,marks,p,null,null);
	InitialMarking.setUniqueNumber(1);
	G = new Graph(InitialMarking,this);

	NewMarking = new Marking();

	// START the coverability algorithm...

	for(CurrentMarking = InitialMarking; 
	    CurrentMarking != null; CurrentMarking=CurrentMarking.next) {

	    CurrentMarking.setMarking(marks);
	    enabled = p.retrieveEnabled(trans);
	    // deadTranses is rebuilt from scratch, so only the path to the last dead marking visited
	    // is kept; prepending while walking up Father links leaves it in firing order from the
	    // initial marking.
	    if(enabled==null) {
		deadlocked=true; deadTranses=null;
		Marking walk=CurrentMarking;
		while(walk.inFromTrans!=null) {
		    deadTranses = new PetriUnitList(walk.inFromTrans,deadTranses);
		    walk = walk.Father;
		}
	    }

	    // START for each enabled transition
	    
	    for(; enabled!=null; enabled=enabled.next) {

		// The marking is reloaded before every firing so each transition fires from the same state
		// rather than from the previous firing's result.
		CurrentMarking.setMarking(marks);
		((Transition)enabled.p).fire();

		NewMarking.set(numplaces,marks,p,CurrentMarking,(Transition)enabled.p);
		foundMarking = (Marking) G.MarkingsIn.get(NewMarking.toString());
		firings++;

		// INSERT: New Marking.
		if(foundMarking==null) G.addVertex(NewMarking);

		// COMPARE: with all its ancestors. 
		// If the new marking covers an ancestor, each growing place
		// gets -1 (or -2 when only possibly unbounded).
		for(temporal = NewMarking.Father; 
		    temporal!=null; 
		    temporal = temporal.Father) {
		    // Only ancestors of the same vanishing kind are compared.
		    if(NewMarking.Vanishing != temporal.Vanishing) continue;
		    if(!canBeCovered(NewMarking,temporal)) continue;
		    if(!hasNoImed) {
			if(!noLatentImmediateTransitions(NewMarking,temporal)) continue;
		    }
		    if(!hasNoInhib) {
			if(!diffInhibPlaces(NewMarking,temporal)) continue;
		    }
		    for(int i=0; i < NewMarking.n.length; i++) {
			if(checkLimited(NewMarking,temporal)) {
			    if(NewMarking.n[i] > temporal.n[i]) {
				if(NewMarking.possiblyUnbounded) {
				    NewMarking.n[i]= -2;
				    possUnboundedPlaces[i]=true;
				} 
				else {
				    NewMarking.n[i]= -1;
				    setRecurringSequence(i,NewMarking,temporal);
				}
				bounded=false; firings++; 
				foundMarking = (Marking) G.MarkingsIn.get(NewMarking.toString());
				if(foundMarking==null) G.addVertex(NewMarking);
			    }
			}
		    }
		}

		// INSERT: New Arc
		
		if(G.M == NewMarking) {
		    foundMarking=NewMarking;
		    NewMarking = new Marking();
		}
		CurrentMarking.addArc(foundMarking,(Transition)enabled.p);
		((Transition)enabled.p).unFire();


	    } // READY with for() loop
	    // for each enabled transition

	} // READY with for loop for Markings in the List. 

	// Leaves the net showing its initial marking after the search.
	InitialMarking.setMarking(marks);

	// The printed count is one less than the graph's marking count.
	int unique=G.numMarkings-1;
	System.out.println("Unique Markings: "+unique);
	System.out.println(" - End Of Graph Construction - ");
	G.numFirings=firings;
	return deadTranses;
    }
       
    // Method depth is an estimate of unboundedness.
    // If you get past 50*numplaces then you have a chance of being unbounded.
    public boolean diffInhibPlaces(Marking M1,Marking M2) {
	if(diffInhibPlacesHelper(M1,M2)) return true;
	else {
	    if(M1.depth>critDepth) {
		M1.possiblyUnbounded = true;
		return true;
	    } else return false;
	}
    }

    /**
     * For each inhibitor place whose count differs between M1 and M2, every marking on the Father
     * path from M1 back to M2, M2 included, must hold a non-zero count there. M2 must be an
     * ancestor of M1, otherwise the walk runs off the root.
     */
    public boolean diffInhibPlacesHelper(Marking M1,Marking M2) {
	for(int i=0; i<numplaces; i++) {
	    if(inhibPlaces[i]) {
		if(M1.n[i] != M2.n[i]) {
		    Marking temp = M1.Father;
		    while(temp!=M2) {
			if(temp.n[i] == 0) return false;
			temp=temp.Father;
		    }
		    if(temp.n[i]==0) return false;
		}
	    }
	}
	return true;
    }

    /**
       Detects the final components of the graph and checks
       whether every transition is enabled in them.
    */
    public boolean doFinal() {
        System.out.println("Final Components Detection");
	if(G==null) return false;
	G.checkIntegrity();
	System.out.println("After Integrity Check");
        G.detectFinalComponents(); 
        G.printFinal();  
	System.out.println("Performing Liveness Check...");
        boolean live = finalEnabled();
	System.out.println("All done!");
	return live;
    }

    public void doStrongComponents() {
	System.out.println("Strong Components..........");
	if(G!=null) G.strongComponents();
	System.out.println("End of Strong Components...");
    }
    
    // Needs the final components detected by doFinal()
    public boolean finalEnabled() {
	boolean allLive=true;
	for(int comp=0; comp<G.totalComponents; comp++) {
	    if(G.finalComponents[comp]) {
		for(int j=0; j<numtrans; j++) FinalEnabledTransitions[j]=false;
		for(Marking M = G.first; M!=null; M=M.next) {
		    if(M.componentMemberNumber==comp) {
			M.setMarking(marks);
			int i=0; boolean immediateEnabled=false;
			for(PetriUnitList temptrans = trans; temptrans!=null; temptrans=temptrans.next) {
			    Transition t=(Transition)temptrans.p;
			    t.setEnabled();
			    // Type true marks an immediate transition; if any is enabled in this marking, the
			    // timed ones are forced off below and do not count.
			    if(t.isEnabled() && t.Type) immediateEnabled=true;
			}
			for(PetriUnitList temptrans = trans; temptrans!=null; temptrans=temptrans.next) {
			    Transition t=(Transition)temptrans.p;
			    if(immediateEnabled) {
				// FinalEnabledTransitions is cleared for each final component, so it holds only
				// the transitions enabled in this one.
				if(!t.Type) t.Enabled=false;
				else if(t.isEnabled()) FinalEnabledTransitions[i]=true;
			    } else {
				if(t.isEnabled()) FinalEnabledTransitions[i]=true;
			    }
			    // i follows the order of trans, matching the indices of FinalEnabledTransitions.
			    i++;
			}
		    }
		}
		boolean componentLive = true;
		for(int enind=0; enind<numtrans; enind++) {
		    if(FinalEnabledTransitions[enind]==false) { componentLive=false; allLive=false; }
		}
		if(!componentLive) System.out.println("Final Component "+comp+" is not live.");
		else System.out.println("Final Component "+comp+" is live.");
	    }
	}
	return(allLive);
    }

    /**
       getEnabledInComponent(comp) returns
       a list of the transitions enabled in only that component of the coverability
       graph.  Parameter (int comp) is the component number of the graph, which should 
       have already been decided by a different method (strongComponents(), etc.)
    */
    public PetriUnitList getEnabledInComponent(int comp) {
	PetriUnitList rList=null;
	// The chosen flags stop a transition from being added twice when it is enabled in several
	// markings of the component.
	for(PetriUnitList temptrans = trans; temptrans!=null; temptrans=temptrans.next) ((Transition)temptrans.p).chosen=false;
	for(Marking M = G.first; M!=null; M=M.next) {
	    if(M.componentMemberNumber==comp) {
		M.setMarking(marks);
		boolean immediateEnabled=false;
		for(PetriUnitList temptrans = trans; temptrans!=null; temptrans=temptrans.next) {
		    Transition t=(Transition)temptrans.p;
		    t.setEnabled();
		    if(t.isEnabled() && t.Type) immediateEnabled=true;
		}
		for(PetriUnitList temptrans = trans; temptrans!=null; temptrans=temptrans.next) {
		    Transition t=(Transition)temptrans.p;
		    if(immediateEnabled) {
			if(!t.Type) t.Enabled=false;
			else if(t.isEnabled() && !t.chosen) { t.chosen=true; rList=new PetriUnitList(t,rList); }
		    } else {
			if(t.isEnabled() && !t.chosen) { t.chosen=true; rList=new PetriUnitList(t,rList); }
		    }
		}
	    }
	}
	return rList;
    }
    
    // Returns the places flagged as possibly unbounded while the
    // graph was built.
    public PetriUnitList getPossiblyUnbounded() {
	// mar advances in step with i, so possUnboundedPlaces[i] is paired with the i-th place of
	// marks.
	PetriUnitList pl=null; PetriUnitList mar = marks; int i=0;
	while(i<numplaces) {
	    if(possUnboundedPlaces[i]==true) {
		pl=new PetriUnitList((Place)mar.p,pl);
	    }
	    i++; mar = mar.next;
	}
	return pl;
    }

    // Returns the places for which an unbounded firing sequence
    // was recorded.
    public PetriUnitList getUnbounded() {
	PetriUnitList pl = null; PetriUnitList mar = marks; int i=0;
	while(mar!=null) {
	    if(!(UnboundedSequence[i]==null)) {
		pl = new PetriUnitList((Place)mar.p,pl);
	    }
	    mar=mar.next; i++;
	}
	return pl;
    }
    
    /**
     * Linear scan using Marking.same; the vector is changed in place and also returned.
     */
    public Vector insertUnique(Vector v, Marking m) {
	int j=0; boolean hasit=false;
	while(j<v.size()) {
	    if(m.same((Marking)v.elementAt(j))) {
		hasit=true; break;
	    }
	    j++;
	}
	if(!hasit) v.addElement(m);
	return v;
    }

    /**
     * Replaces each count that grew over POS with -1 and checks whether an immediate transition
     * would be enabled in that generalised marking. When every grown place is limited, or none
     * grew, it returns true without testing. CURR's counts are restored from remember on every
     * return path.
     */
    public boolean noLatentImmediateTransitions(Marking CURR, Marking POS) {
	if(CURR.Vanishing) return true;
	boolean didSet=true;
	for(int i=0; i<numplaces; i++) {
	    remember[i]=CURR.n[i];
	    if(CURR.n[i]>POS.n[i]) {
		CURR.n[i]=-1;
		if(!limitedPlaces[i]) didSet=false;
	    }
	}
	
	if(didSet) {
	    for(int i=0; i<numplaces; i++) CURR.n[i]=remember[i];
	    return true; }
	
	CURR.setMarking(marks);
	// This loop goes over the top-level p.Transitions list, not the flattened trans list.
	for(PetriUnitList pu=p.Transitions; pu!=null; pu=pu.next) {
	    ((Transition)pu.p).setEnabled();
	    if(((Transition)pu.p).isEnabled() && ((Transition)pu.p).Type) {
		for(int i=0; i<numplaces; i++) CURR.n[i]=remember[i];
		return false;
	    }
	}
	for(int i=0; i<numplaces; i++) CURR.n[i]=remember[i];
	return true;
    } 

    // Reports each firing that disables another enabled transition.
    public void performPersistent(JTextArea FOutArea) {
	Marking m = G.first;
	PetriUnitList Before=null, After=null;
	boolean persistent=true;
	
	while(m!=null) {
	    m.setMarking(marks);
	    Before = p.retrieveEnabled(trans);
	    for(PetriUnitList pu = Before; pu!=null; pu=pu.next) {
		// The marking is reloaded before each firing because fire() changes the places and no
		// unFire follows here.
		m.setMarking(marks);
		((Transition)pu.p).fire();
		After = p.retrieveEnabled(trans);
		if(!PetriUnitList.equalForPers(Before,After,pu.p)) {
		    if(persistent) {
			FOutArea.append("The net is not persistent,");
			persistent=false;
		    }
		    FOutArea.append("\nIn marking ");
		    m.printShort(FOutArea);
		    FOutArea.append(", firing ");
		    String[] tostr = pu.p.getHeritage();
		    String tostr2 = new String();
		    for(int z=0; z<tostr.length; z++) {
			tostr2=tostr2.concat(tostr[z]);
			if(z != tostr.length-1) {
			    tostr2=tostr2.concat("::");
			}
		    }
		    FOutArea.append(tostr2);
		    FOutArea.append(" disables:\n");
		    PetriUnitList enBefore = PetriUnitList.notIn(Before,After,pu.p);
		    while(enBefore!=null) {
			String[] tstr = enBefore.p.getHeritage();
			String tstr2 = new String();
			for(int z=0; z<tstr.length; z++) {
			    tstr2=tstr2.concat(tstr[z]);
			    if(z!=tstr.length-1) {
				tstr2=tstr2.concat("::");
			    }
			}
			FOutArea.append(tstr2);
			if(enBefore.next != null) {
			    FOutArea.append("; ");
			}
			enBefore = enBefore.next;
		    }
		}
	    }
	    m = m.next;
	}
	if(persistent==true) {
	    FOutArea.append("The net is Persistent.");
	}
    }

    /**
     * Any count above 1, or a negative unbounded marker, makes the net unsafe; the search stops at
     * the first one found.
     */
    public void performSafeness(JTextArea FOutArea) {

	int i;
	for(Marking m=G.first; m!=null; m=m.next) {
	    i=0;
	    while(i<m.n.length) {
		if(m.n[i] > 1 || m.n[i] < 0) {
		    FOutArea.append("The net is not Safe.\n");
		    return;
		}
		i++;
	    }
	}
	FOutArea.append("The net is Safe.\n");
    }

    /**
     * Each line shows a marking as "[component]{counts}" followed by its successors in the same
     * form, then the place order that gives each count's position is printed.
     */
    public void printCover(JTextArea FOutArea) {
	int i;
	int total=0;
	for(Marking m=G.first; m!=null; m=m.next) {
	    total++;
	    FOutArea.append("["+m.componentMemberNumber+"]{");
	    i=0;
	    while(i<m.n.length) {
		FOutArea.append(""+m.n[i]);
		if(i!=m.n.length-1) FOutArea.append(",");
		i++;
	    }
	    FOutArea.append("} ");
	    for(ArcList al = m.arcList; al!=null; al=al.next) {
		FOutArea.append("["+al.m.componentMemberNumber+"]{");
		int j=0;
		while(j<al.m.n.length) {
		    FOutArea.append(""+al.m.n[j]);
		    if(j!=al.m.n.length-1) FOutArea.append(",");
		    j++;
		}
		FOutArea.append("} ");
		
	    }
	    
	    FOutArea.append("\n");
	    
	}
	
	FOutArea.append("Number of nodes in the coverability graph: "+total+"\n");
	PetriUnitList mar = marks; FOutArea.append("Ordering:\n");
	while(mar!=null) {
	    String[] tostr = mar.p.getHeritage();
	    String tostr2 = new String();
	    for(int z=0; z<tostr.length; z++) {
		tostr2=tostr2.concat(tostr[z]);
		if(z != tostr.length-1) 
		    tostr2=tostr2.concat("::");
	    }
	    
	    if(mar.next != null) {
		FOutArea.append(tostr2 + "; ");
	    } else FOutArea.append(tostr2);
	    mar=mar.next;
	}
    }

    public void resetInitial() {
	InitialMarking.setMarking(marks);
    }
	
    /**
     * Writes two files named from s with the suffixes .lab and .tra.
     */
    public void saveCoverabilityGraphToFile(String s) 
    {
	System.out.println("Printing Descriptions");
	G.printDescriptionsToFile(p,s+".lab");
	System.out.println("Printing Transitions");
	G.printTransitionsToFile(p,s+".tra");
	System.out.println("All done.");
    }

    /**
     * Only the first sequence found per place is kept. The list is built by prepending, so it
     * reads: transitions from the root to POS, a null entry, then the transitions from POS to CM.
     * For example, the path root -t1-> POS -t2-> A -t3-> CM gives t1, null, t2, t3.
     */
    public void setRecurringSequence(int index, Marking CM, Marking POS) {
	if(UnboundedSequence[index]!=null) return;
	PetriUnit ex=null;
	Marking trav = CM;
	while(!trav.equals(POS)) {
	    UnboundedSequence[index]=
		new PetriUnitList(trav.inFromTrans,UnboundedSequence[index]);
	    trav=trav.Father;
	}
	UnboundedSequence[index]=new PetriUnitList(ex,UnboundedSequence[index]);
	
	while(trav!=null) {
	    if(trav.inFromTrans!=null) {
		UnboundedSequence[index]=
		    new PetriUnitList(trav.inFromTrans,UnboundedSequence[index]);
	    }
	    trav=trav.Father;
	}
    }
    
    /**
     * Lookup is keyed by the marking's toString, so two markings with equal strings count as the
     * same.
     */
    public boolean uniqueIn(Marking m, Hashtable h) {
	Marking m2=null;
	
	m2 = (Marking)h.get(m.toString());
	
	if(m2==null) { // it was not there
	    return true;
	}
	
	return false;
    }

}
