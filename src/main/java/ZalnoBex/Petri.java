/*
 * Holds one level of a hierarchical Petri net model: places, transitions, subnets, arcs whose ends
 * sit on subnets, comments and highlight boxes, each kept as a singly linked PetriUnitList.
 * Editing calls such as add, find, select, move, delete, cut and paste fan out over these lists.
 * Arcs between a place and a transition are linked into the transition's ArcsIn or ArcsOut and
 * into the place, and arcs whose ends land on subnets are also kept in ArcFromSubnet. writePetri
 * saves the net as a text file in fixed sections and calls writeSubnet for each subnet, and
 * readPetri reads the sections back in the same order, reading each subnet's file recursively
 * while the static lPetri marks the outermost read. paint and print draw the lists in a fixed
 * order after setting the shared static PetriUnitList.bound and PetriUnit.fontMetrics. The
 * enabling methods work out which transitions may fire, and an enabled immediate transition
 * switches every timed one off.
 */
package ZalnoBex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

public class Petri implements Cloneable
{
    /**
     * Each unit list is null when empty, and every method checks for null before delegating; most
     * add methods push new units at the head.
     */
    public PetriUnitList Places = null;
    public PetriUnitList Transitions=null;
    public PetriUnitList Subnets=null;
    /**
     * Arcs whose from and to ends are both non-transitions (type 3) once addArcByName has moved
     * ends in other nets onto subnet icons; they are hit-tested, painted, moved and saved apart
     * from the arcs held in transition lists.
     */
    public PetriUnitList ArcFromSubnet=null;
    public PetriUnitList Comments=null;
    /**
     * Highlight boxes kept in insertion order, because AddHighLights appends at the tail; paint
     * and print draw them before everything else.
     */
    public PetriUnitList HighLights=null;
    /**
     * Subnet whose inner net this is, null for the root; places and transitions read from file get
     * it as their Parent, and paint copies it into the static Arc.Parent.
     */
    public Subnet Parent;	
    /**
     * Drawing context holding the view scale and the Graphics used by paint and resetScale.
     */
    public Draw d;
    public String FileName=null;
    /**
     * Counters behind generated names such as "p3", "t0" and "s1"; reading bumps them once per
     * unit loaded, and the add methods keep incrementing until validName accepts the name.
     */
    int LowestPlace=0;
    int LowestTransition=0;
    int LowestSubnet=0;
    /**
     * Depth set by initLevels; writeArcs and writeSubnetArcs skip arcs whose place or transition
     * has a smaller Level than this net.
     */
    int Level;
    /**
     * Marks the root net: only then does writePetri renumber levels, and only then does
     * readSubnets give its subnets a null Parent.
     */
    boolean TopLevelPetri=false;

    public boolean changed=false;

    PetriUnitList ReversedPlaces=null;
    PetriUnitList ReversedTransitions=null;
    PetriUnitList ReversedSubnets=null;

    /**
     * Static marker of the outermost readPetri in progress; nested subnet reads find it already
     * set.
     */
    public static Petri lPetri=null;
    /**
     * Net whose Subnets list holds the subnet owning this net; readSubnets sets it before reading
     * the subnet's file so getPetriSubnet can search that list.
     */
    public Petri petriParent=null;
    /**
     * print(Graphics) overwrites both settings from the frame's controls on every call.
     */
    public float printScale=1.0f;
    public boolean printToFit=true;
    /**
     * Region to print in screen pixels; print divides it by d.scale, and null prints the whole
     * net.
     */
    public Rectangle printRect=null;

    /**
     * Every net gets its own Draw; TopLevelPetri stays false unless the two-argument constructor
     * sets it.
     */
    Petri(Subnet p)
    {
	Parent=p;
	d=new Draw();
    }
    Petri(Subnet p,boolean t)
    {
	Parent=p;
	d=new Draw();
	TopLevelPetri=t;
    }

    // unit types: 2 = place, 3 = transition, 4 = subnet
    void AddArc(int fx,int fy,int tx,int ty,int weight,int type)
    {
	// Picks up the units under the press and release points through Find; if either point hits
	// nothing, or the pair is place-place or transition-transition, no arc is made. A subnet end
	// opens a SubDial so the user picks the inner unit, and cancelling drops the arc. When both
	// ends are subnets the from choice is made in the first block, which then falls through, and
	// the arc is added in the second.
	PetriUnit p1 = Find(fx,fy);
	PetriUnit p2 = Find(tx,ty);

	if (p1==null || p2 ==null)
	    return;

	SubDial sd = new SubDial(this,p1,p2);
	Arc a;

	if (p1.getType()==4)
	{
	    sd.doFrom();
	    if (sd.canceled)
		return;
	    if (p2.getType()!=4)
	    {
		// Joins the chosen inner unit to p2 by name, then sets the drawn from end to the subnet
		// icon p1 and recomputes handle and bounds for that position.
		a=addArcByName(sd.SubnetFrom,sd.From.name,null,p2.name,weight,type);
		if (a==null)
		    return;
		a.from=p1;
		a.resetHandle();
		a.setBound();
		return;
	    }
	}

	if (p2.getType()==4)
	{
	    sd.doTo();
	    if (sd.canceled)
		return;
	    if (p1.getType()!=4)
	    {
		a=addArcByName(null,p1.name,sd.SubnetTo,sd.To.name,weight,type);
		if (a==null)
		    return;
		a.to=p2;
		a.resetHandle();
		a.setBound();
		return;
	    }
	    // Both ends are inside subnets: the names chosen by doFrom and doTo are joined, and the
	    // arc is drawn between the two icons.
	    a=addArcByName(sd.SubnetFrom,sd.From.name,sd.SubnetTo,sd.To.name,weight,type);
	    if (a==null)
		return;
	    a.to=p2;
	    a.from=p1;
	    a.resetHandle();
	    a.setBound();
	    return;
	}

	PetriUnit tu=null;
	// An arc drawn from a transition to a place with weight -1 is turned round so it is stored as
	// an input arc; dragging from t0 to p3 with weight -1 ends in AddArcIn(p3,t0).
	if (weight==-1 && p1.getType()==3)
	{
	    tu=p1;
	    p1=p2;
	    p2=tu;
	}

	if (p1.getType()==2 && p2.getType()==3)
	{
	    AddArcIn((Place)p1,(Transition)p2,weight,type);
	    return;
	}
	if (p1.getType()==3 && p2.getType()==2)
	{
	    AddArcOut((Place)p2,(Transition)p1,weight,type);
	    return;
	}
    }

    /**
     * Pushes at the head; the arc is not linked into any place or transition list here.
     */
    void AddArcFromSubnet(Arc a)
    {
	ArcFromSubnet=new PetriUnitList(a,ArcFromSubnet);
    }
    /**
     * Returns null, adding nothing, when the transition already has a weight -1 input arc from
     * this place; input arcs of other weights may repeat. Otherwise the transition makes the arc
     * and the place registers it too.
     */
    Arc AddArcIn(Place p,Transition t,int weight,int type)
    {
	Arc a;
	for (PetriUnitList c=t.ArcsIn; c!=null; c=c.next)
	    if (((Arc)c.p).p==p && ((Arc)c.p).weight==-1)
		return null;

	a=t.AddArcIn(p,weight,type);
	p.AddArc(a);
	return a;
    }

    /**
     * Unlike AddArcIn, any existing output arc to the same place blocks a second one, whatever its
     * weight, and yields null.
     */
    Arc AddArcOut(Place p,Transition t,int weight,int type)
    {
	Arc a;
	for (PetriUnitList c=t.ArcsOut; c!=null; c=c.next)
	    if (((Arc)c.p).p==p)
		return null;

	a=t.AddArcOut(p,weight,type);
	p.AddArc(a);
	return a;
    }
    void AddComment(PetriUnit c)
    {
	Comments=new PetriUnitList(c,Comments);
	c.setBound();
    }
    /**
     * Appends at the tail rather than pushing at the head, so the list keeps the order in which
     * boxes were added or read; an empty list just gets the one node.
     */
    void AddHighLights(PetriUnit c)
    {
	if (HighLights!=null)
	{
	    PetriUnitList p = HighLights;
	    while (p.next!=null)
		p=p.next;
	    p.next=new PetriUnitList(c,null);
	}
	else
	    HighLights = new PetriUnitList(c,HighLights);
	c.setBound();
    }
    /**
     * The place is pushed first and then always renamed, whatever name it had: "p"+LowestPlace is
     * tried and the counter advanced until validName finds no other unit with that name. Example:
     * LowestPlace 3 and a transition already called p3 gives tries p3 then p4, leaving the place
     * p4 and the counter at 5.
     */
    void AddPlace(Place p)
    {
	Places = new PetriUnitList(p,Places);
	do
	{
	    p.setName("p"+LowestPlace);
	    LowestPlace++;
	}
	while (!validName(p));

	p.setBound();
    }
    /**
     * Unlike places and transitions, a subnet keeps its own name when no other unit uses it; only
     * a clash makes it try "s"+LowestSubnet upward, and the name is settled before the push.
     */
    void AddSubnet(Subnet p)
    {
	System.out.println("Adding a subnet");
	while (!validName(p))
	{
	    p.setName("s"+LowestSubnet);
	    LowestSubnet++;
	}
	Subnets = new PetriUnitList(p,Subnets);
	p.setBound();
    }
    /**
     * Same scheme as AddPlace with "t" names: pushed, then renamed until validName accepts.
     */
    void AddTransition(Transition t)
    {
	Transitions = new PetriUnitList(t,Transitions);
	do
	{
	    t.setName("t"+LowestTransition);
	    LowestTransition++;
	}
	while (!validName(t));
	t.setBound();
    }
    /**
     * Hit test over places, then transitions, then subnets; the first list with a unit at (x,y)
     * wins, so a place lying over a transition is picked. Arcs, comments and highlights are not
     * searched, so AddArc can only join nodes.
     */
    PetriUnit Find(int x,int y)
    {
	PetriUnit u;
	if (Places!=null)
	{
	    u = Places.Find(x,y);
	    if (u!=null)
		return u;
	}
	if (Transitions!=null)
	{
	    u = Transitions.Find(x,y);
	    if (u!=null)
		return u;
	}
	if (Subnets!=null)
	    return Subnets.Find(x,y);
	return null;
    }

    /**
     * Wider hit test over places, transitions (through FindAll, not Find), subnets, subnet arcs,
     * comments and then highlights, first hit winning, so a highlight is picked only when nothing
     * else is at the point.
     */
    PetriUnit FindAll(int x,int y)
    {
	PetriUnit u;
	if (Places!=null)
	{
	    u = Places.Find(x,y);
	    if (u!=null)
		return u;
	}
	if (Transitions!=null)
	{
	    u = Transitions.FindAll(x,y);
	    if (u!=null)
		return u;
	}
	if (Subnets!=null)
	{
	    u = Subnets.Find(x,y);
	    if (u!= null)
		return u;
	}
	if (ArcFromSubnet!=null)
	{
	    u = ArcFromSubnet.Find(x,y);
	    if (u!=null)
		return u;
	}

	if (Comments!=null)
	{
	    u = Comments.Find(x,y);
	    if (u!=null)
		return u;
	}
	if (HighLights!=null)
	{
	    u = HighLights.Find(x,y);
	    if (u!=null)
		return u;
	}
	return null;
    }
    /**
     * Subnet arcs are tried before the arcs reached through the transitions.
     */
    Arc FindArc(int x,int y)
    {
	Arc a;
	if (ArcFromSubnet!=null)
	{
	    a = (Arc)ArcFromSubnet.Find(x,y);
	    if (a!=null)
		return a;
	}

	if (Transitions!=null)
	    return Transitions.FindArc(x,y);

	return null;
    }

    Arc addArcByName(Subnet f,String fs,Subnet t,String ts,int weight,int type)
    {
	return addArcByName(f,fs,t,ts,weight,type,null);
    }

    /**
     * Joins two units given by name. f and t pick the nets the names live in, null meaning this
     * net and a subnet meaning its inner net. If fs names a transition in the from net, the arc
     * goes out of it to place ts in the to net; otherwise fs must be a place and ts a transition.
     * Null comes back when a name is missing or AddArcIn/AddArcOut refuses a duplicate.
     */
    Arc addArcByName(Subnet f,String fs,Subnet t,String ts,int weight,int type,Point[] points)
    {
	Arc newArc;
	Petri fromPetri;
	Petri toPetri;

	if (f==null)
	    fromPetri = this;
	else
	    fromPetri = f.getPetri();

	if (t==null)
	    toPetri = this;
	else
	    toPetri = t.getPetri();

	Transition nTrans=null;
	Place nPlace=null;

	if (fromPetri.Transitions!=null)
	    nTrans = (Transition)fromPetri.Transitions.findByName(fs);

	if (nTrans!=null) // then from a Transition
	{
	    if (toPetri.Places!=null)
		nPlace = (Place)toPetri.Places.findByName(ts);
	    if (nPlace==null || nTrans==null)
		return null;
	    newArc = AddArcOut(nPlace,nTrans,weight,type);
	}
	else
	{
	    if (toPetri.Transitions!=null)
		nTrans = (Transition)toPetri.Transitions.findByName(ts);
	    if (fromPetri.Places!=null)
		nPlace = (Place)fromPetri.Places.findByName(fs);
	    if (nPlace==null || nTrans==null)
		return null;
	    newArc = AddArcIn(nPlace,nTrans,weight,type);
	}

	if (newArc==null)
	    return newArc;

	// An end lying in another net is drawn on the subnet reached by following Parent links until
	// one has none, so an arc into a nested subnet ends on the icon at the top of that chain.
	if (fromPetri!=this)
	{
	    newArc.from = f;
	    while  (newArc.from.Parent!=null)
		newArc.from = newArc.from.Parent;
	}
	if (toPetri!=this)
	{
	    newArc.to = t;
	    while  (newArc.to.Parent!=null)
		newArc.to = newArc.to.Parent;
	}
  
	// neither end is a transition (3), so the arc belongs to a subnet
	if (newArc.from.getType() !=3 && 
	    newArc.to.getType() !=3)
	    AddArcFromSubnet(newArc);

	// Arcs with a subnet end need their handle placed again, since their ends were just moved onto
	// the icon.
	if (newArc.from.getType()==4 ||
	    newArc.to.getType()  ==4)
	{
	    newArc.resetHandle();
	    newArc.setBound();
	}

	// Bend points come from a file through readArcs; the array replaces the arc's own, and the
	// bounds of the arc, transition and place are recomputed to cover them.
	if (points!=null)
	{
	    newArc.points = points;
	    newArc.numpoints = points.length;
	    newArc.setBound();
	    nTrans.setBound();
	    nPlace.setBound();
	}

	return newArc;
    }

    /**
     * fss and tss name subnets directly inside this net; a name not found, or no subnets at all,
     * leaves null, which addArcByName reads as this net. The arc type is always 1.
     */
    void addArcWithSubnets(String fss,String fs,String tss,String ts,int weight)
    {
	Subnet fnSubnet=null;
	Subnet tnSubnet=null;

	if (Subnets!=null)
	{
	    fnSubnet = (Subnet)Subnets.findByName(fss);
	    tnSubnet = (Subnet)Subnets.findByName(tss);
	}
	addArcByName(fnSubnet,fs,tnSubnet,ts,weight,1);
    }

    /**
     * Copies the selected units of startPetri, or all of them when group is set, into this net.
     * Nodes are copied first, and each gets its source name back after its Add call has given it a
     * generated one, so the arc copies made afterwards can find their ends here by name. An arc
     * end with no match here keeps the reference copyArc gave it.
     */
    public void cutSelected(Petri startPetri, boolean group)
    {
	Object tmp=null;

	if (startPetri.Places!=null)
	    for (PetriUnitList c = startPetri.Places; c!=null; c=c.next)
		if (c.p.selected || group)
		{
		    // AddPlace always renames, so the source name is restored after it returns.
		    tmp =((Place)c.p).copyPlace((Place)c.p);
		    AddPlace((Place)tmp);
		    ((Place)tmp).name = c.p.name;
		}
	if (startPetri.Transitions!=null)
	    for (PetriUnitList c = startPetri.Transitions; c!=null; c=c.next)
		if (c.p.selected || group)
		{
		    tmp =((Transition)c.p).copyTransition((Transition)c.p);
		    AddTransition((Transition)tmp);
		    ((Transition)tmp).name = c.p.name;
		}
	if (startPetri.Subnets!=null)
	    for (PetriUnitList c = startPetri.Subnets; c!=null; c=c.next)
		if (c.p.selected || group)
		{
		    tmp =((Subnet)c.p).copySubnet((Subnet)c.p);
		    AddSubnet((Subnet)tmp);
		    ((Subnet)tmp).name = c.p.name;
		}
	if (startPetri.ArcFromSubnet!=null)
	    for (PetriUnitList c = startPetri.ArcFromSubnet; c!=null; c=c.next)
	    {
		// Subnet arcs use only the first entry of their selected array to decide.
		if (((Arc)c.p).selected[0] || group)
		{
		    tmp =((Arc)c.p).copyArc((Arc)c.p);
		    AddArcFromSubnet((Arc)tmp);
		    ((Arc)tmp).points = ((Arc)c.p).copyPoints();
		    PetriUnit tmp2;
		    tmp2 = findByName(((Arc)c.p).from.name);
		    if (tmp2!=null)
			((Arc)tmp).from = tmp2;
		    tmp2 = findByName(((Arc)c.p).to.name);
		    if (tmp2!=null)
			((Arc)tmp).to = tmp2;
		    tmp2 = findByName(((Arc)c.p).p.name);
		    if (tmp2!=null)
			((Arc)tmp).p = (Place)tmp2;
		    tmp2 = findByName(((Arc)c.p).t.name);
		    if (tmp2!=null)
			((Arc)tmp).t = (Transition)tmp2;
		    ((Arc)tmp).setBound();
		}
	    }
	if (startPetri.Comments!=null)
	    for (PetriUnitList c = startPetri.Comments; c!=null; c=c.next)
		if (c.p.selected || group)
		{
		    tmp =((Comment)c.p).copyComment((Comment)c.p);
		    AddComment((PetriUnit)tmp);
		    ((PetriUnit)tmp).name = c.p.name;
		}
	if (startPetri.HighLights!=null)
	    for (PetriUnitList c = startPetri.HighLights; c!=null; c=c.next)
		if (c.p.selected || group)
		{
		    tmp =((HighLight)c.p).copyHighLight((HighLight)c.p);
		    AddHighLights((PetriUnit)tmp);
		    ((PetriUnit)tmp).name = c.p.name;
		}

	// Arcs stored on transitions are copied last, once every node exists here, and only when both
	// drawn ends are selected unless group is set. A copy is pushed onto its transition's ArcsOut
	// when toPlace is set, else onto ArcsIn.
	if (startPetri.Transitions!=null)
	    for (PetriUnitList ctrans = startPetri.Transitions; ctrans!=null; ctrans=ctrans.next)
	    {
		for (PetriUnitList c = ((Transition)ctrans.p).ArcsIn; c!=null; c=c.next)
		    if ((((Arc)c.p).from.selected && ((Arc)c.p).to.selected) || group)
		    {
			PetriUnit tmp2;
			tmp =((Arc)c.p).copyArc((Arc)c.p);

			((Arc)tmp).points = ((Arc)c.p).copyPoints();
			tmp2 = findByName(((Arc)c.p).from.name);
			if (tmp2!=null)
			    ((Arc)tmp).from = tmp2;
			tmp2 = findByName(((Arc)c.p).to.name);
			if (tmp2!=null)
			    ((Arc)tmp).to = tmp2;
			tmp2 = findByName(((Arc)c.p).p.name);
			if (tmp2!=null)
			    ((Arc)tmp).p = (Place)tmp2;
			tmp2 = findByName(((Arc)c.p).t.name);
			if (tmp2!=null)
			{
			    ((Arc)tmp).t = (Transition)tmp2;
			    if (((Arc)tmp).toPlace)
				((Arc)tmp).t.ArcsOut=new PetriUnitList(((Arc)tmp),((Arc)tmp).t.ArcsOut);
			    else
				((Arc)tmp).t.ArcsIn=new PetriUnitList(((Arc)tmp),((Arc)tmp).t.ArcsIn);
			}
			((PetriUnit)tmp).setBound();		
		    }
		for (PetriUnitList c = ((Transition)ctrans.p).ArcsOut; c!=null; c=c.next)
		    if ((((Arc)c.p).from.selected && ((Arc)c.p).to.selected) || group)
		    {
			PetriUnit tmp2;
			tmp =((Arc)c.p).copyArc((Arc)c.p);
			((Arc)tmp).points = ((Arc)c.p).copyPoints();
			tmp2 = findByName(((Arc)c.p).from.name);
			if (tmp2!=null)
			    ((Arc)tmp).from = tmp2;
			tmp2 = findByName(((Arc)c.p).to.name);
			if (tmp2!=null)
			    ((Arc)tmp).to = tmp2;
			tmp2 = findByName(((Arc)c.p).p.name);
			if (tmp2!=null)
			    ((Arc)tmp).p = (Place)tmp2;
			tmp2 = findByName(((Arc)c.p).t.name);
			if (tmp2!=null)
			{
			    ((Arc)tmp).t = (Transition)tmp2;
			    if (((Arc)tmp).toPlace)
				((Arc)tmp).t.ArcsOut=new PetriUnitList(((Arc)tmp),((Arc)tmp).t.ArcsOut);
			}
			((PetriUnit)tmp).setBound();
		    }
		    }
    }

    /**
     * Copies by writing this net to a fixed temp file in the working directory and reading it
     * back, so any file there with that name is overwritten. This net keeps its own file name.
     * Null when the temp file cannot be written.
     */
    Petri deepCopy(Subnet s)
    {
	Petri i;
	// writePetri overwrites FileName, so it is kept here and put back afterwards.
	String f = FileName;
	
	int w = writePetri("Current.Petri.Temp.bim");
	FileName = f;
	if (w!=0)
	    return null;

	// The copy is a fresh net with no Parent, filled by reading the temp file back, subnet files
	// included.
	i = new Petri(null);

	i.readPetri("Current.Petri.Temp.bim");

	return i;
    }

    public void deepCopy1()
    {
	// Each of the three node lists is replaced by what its deepCopy1 returns; deepCopy2 then works
	// on the lists as they stand, and deepCopy3 handles only ArcFromSubnet.
	if (Places!=null)
	    Places = (Places.deepCopy1());

	if (Transitions!=null)
	    Transitions = (Transitions.deepCopy1());

	if (Subnets!=null)
	    Subnets = (Subnets.deepCopy1());
    }
    public void deepCopy2()
    {
	if (Places!=null)
	    Places.deepCopy2();

	if (Transitions!=null)
	    Transitions.deepCopy2();

	if (Subnets!=null)
	    Subnets.deepCopy2();
    }
    public void deepCopy3()
    {
	if (ArcFromSubnet!=null)
	    ArcFromSubnet = ArcFromSubnet.deepCopy3();
    }

    /**
     * Removes p from whichever list holds it, comparing by object; an arc is first unlinked from
     * its transition and its place.
     */
    void delete(PetriUnit p)
    {
	if (p instanceof Arc)
	{
	    ((Arc)p).t.delete(p);
	    ((Arc)p).p.delete(p);
	}
	if (Places!=null)
	    Places=Places.deleteByObject(p);

	if (Transitions!=null)
	    Transitions=Transitions.deleteByObject(p);

	if (Subnets!=null)
	    Subnets=Subnets.deleteByObject(p);

	if (ArcFromSubnet!=null)
	{
	    ArcFromSubnet=ArcFromSubnet.deleteByObject(p);
	    // Deleting a subnet also passes it to removeArc on the subnet-arc list.
	    if (p.getType()==4)	// subnet
		ArcFromSubnet.removeArc(p);
	}

	if (Comments!=null)
	    Comments=Comments.deleteByObject(p);
	if (HighLights!=null)
	    HighLights=HighLights.deleteByObject(p);
    }

    /**
     * Each non-empty list drops its selected units and may become null.
     */
    void deleteSelected()
    {
	if (Places!=null)
	    Places=Places.deleteSelected();

	if (Transitions!=null)
	    Transitions=Transitions.deleteSelected(); 

	if (Subnets!=null)
	    Subnets=Subnets.deleteSelected();

	if (ArcFromSubnet!=null)
	    ArcFromSubnet=ArcFromSubnet.deleteSelected();
	if (Comments!=null)
	    Comments=Comments.deleteSelected();
	if (HighLights!=null)
	    HighLights=HighLights.deleteSelected();
    }
    /**
     * Looks in places, transitions, then subnets, and returns the first match; validName keeps
     * names generated by the Add methods distinct, so the order matters only for names set
     * otherwise, such as those cutSelected restores.
     */
    PetriUnit findByName(String n)
    {
	if (Places!=null)
	{
	    PetriUnit a = Places.findByName(n);
	    if (a!=null)
		return a;
	}
	if (Transitions!=null)
	{
	    PetriUnit a = Transitions.findByName(n);
	    if (a!=null)
		return a;
	}
	if (Subnets!=null)
	    return Subnets.findByName(n);
	return null;
    }
    /**
     * Head of the first non-empty list, in the order written, or null for an empty net; getBound
     * uses it only to seed a location.
     */
    PetriUnit findUnit()
    {
	if (Places!=null)	return Places.p;
	if (Transitions!=null)	return Transitions.p;
	if (Subnets!=null)	return Subnets.p;
	if (ArcFromSubnet!=null)        return ArcFromSubnet.p;
	if (Comments!=null)	return Comments.p;
	if (HighLights!=null)	return HighLights.p;

	return null;
    }
    /**
     * Threads plist through each direct subnet's getAllPlaces; this net's own places are not
     * added.
     */
    public PetriUnitList getAllSubPlaces(PetriUnitList plist)
    {
	for (PetriUnitList u = Subnets; u!=null; u=u.next)
	    plist = ((Subnet)u.p).getAllPlaces(plist);
	return plist;
    }
    public PetriUnitList getAllSubTrans(PetriUnitList plist)
    {
	for (PetriUnitList u = Subnets; u!=null; u=u.next)
	    plist = ((Subnet)u.p).getAllTransitions(plist);
	return plist;
    }
    /**
     * Starts the union at a real unit's location, because the empty Rectangle sits at (0,0) and
     * java.awt.Rectangle.add would otherwise stretch the result to the origin. With units spanning
     * (100,100)-(300,250) the bound is that span, not (0,0)-(300,250); an empty net gives
     * (0,0,0,0).
     */
    public Rectangle getBound()
    {
	Rectangle r = new Rectangle();
	PetriUnit u = findUnit();
	if (u!=null)
	    r.setLocation(u.x,u.y);
	if (ArcFromSubnet!=null)
	    r.add(ArcFromSubnet.getBound());

	if (Transitions!=null)
	    r.add(Transitions.getBound());

	if (Places!=null)
	    r.add(Places.getBound());

	if (Subnets!=null)
	    r.add(Subnets.getBound());

	if (Comments!=null)
	    r.add(Comments.getBound());
	if (HighLights!=null)
	    r.add(HighLights.getBound());
	return r;
    }
    /**
     * Every transition re-evaluates its own enabling first. If any immediate transition (Type
     * true) is then enabled, every timed one is forced off. Example: timed t0 and immediate t1
     * both able to fire leaves only t1 enabled.
     */
    public void getEnabled()
    {
	Transition t= null;
	PetriUnitList ctrans;
	boolean immEnabled=false;
	
	for (ctrans = Transitions; ctrans!=null; ctrans=ctrans.next) 
	{
	    t = (Transition)ctrans.p;
	    t.setEnabled();
	    if (t.isEnabled() && t.Type==true)
		immEnabled = true;

	    // Still go through them all because want to set enabling
	}

	// an enabled immediate transition disables all timed ones
	if (immEnabled)
	{
	    for (ctrans = Transitions; ctrans!=null; ctrans=ctrans.next) 
	    {
		t = (Transition)ctrans.p;
		if (!t.Type)
		    t.Enabled=false;
	    }
	}
	
	return;
    }
    /**
     * Same rule over list l, but timed transitions are cleared in this net's Transitions rather
     * than in l. Returns true only when an immediate transition in l is enabled; an enabled timed
     * one alone gives false.
     */
    public boolean getEnabled(PetriUnitList l)
    {
	Transition t= null;
	PetriUnitList ctrans;
	boolean immEnabled=false;
	boolean enab = false;

	for (ctrans = l; ctrans!=null; ctrans=ctrans.next) 
	{
	    t = (Transition)ctrans.p;
	    t.setEnabled();
	    if (t.isEnabled() && t.Type==true)
		immEnabled = true;
	    // Go through them all because want to set enabling
	}
	if (immEnabled)
	{
	    enab = true;
	    for (ctrans = Transitions; ctrans!=null; ctrans=ctrans.next) // Make sure enabled list 
	    {							         // uptodate
		t = (Transition)ctrans.p;
		if (!t.Type)
		    t.Enabled=false;	
	    }
	}
	return enab;
    }
    public String getFileName()
    {
	return FileName;
    }
    /**
     * Keeps the vector's order, innermost subnet first as read from the file.
     */
    String[] getPath(Vector v)
    {
	String path[] = new String[v.size()];
	for (int n=0; n<v.size(); n++)
	    path[n]=(String)v.elementAt(n);
	return path;
    }
    /**
     * Writes one arc end in the form readArcs expects. Each enclosing subnet, from the unit's
     * Parent outward, adds "SubnetFrom:" and its name on separate lines, and the unit's name
     * follows. Example: p2 in s1, itself in s0, gives SubnetFrom:, s1, SubnetFrom:, s0, p2. A unit
     * with no Parent gets the single entry "this".
     */
    protected String getPathFrom(PetriUnit u)
    {
	PetriUnit p;
	String fr=new String();
	if (u.Parent!=null)
	{
	    for (p=u.Parent; p!=null; p=p.Parent)
		fr =fr+"SubnetFrom:\n"+p.getName()+"\n";
	    fr=fr+u.getName();
	}
	else
	    fr=fr+"SubnetFrom:\nthis\n"+u.getName();
	return fr;	
    }
    /**
     * Same layout as getPathFrom, with "SubnetTo:" markers.
     */
    protected String getPathTo(PetriUnit u)
    {
	PetriUnit p;
	String fr=new String();
	if (u.Parent!=null)
	{
	    for (p=u.Parent; p!=null; p=p.Parent)
		fr+="SubnetTo:\n"+p.getName()+"\n";
	    fr+=u.getName();
	}
	else
	    fr=fr+"SubnetTo:\nthis\n"+u.getName();
	return fr;	
    }
    /**
     * Finds the Subnet whose inner net is p, searching the Subnets of p's petriParent, or this
     * net's own when p has none. Returns null at once when this net has no Parent, and also when
     * no subnet matches. readSubnets calls it with this to get the Parent for the subnets it
     * creates.
     */
    public Subnet getPetriSubnet(Petri p)
    {
	System.out.println("Robin's here");
	if (Parent==null)
	    return null;
	PetriUnitList c;
	if (p.petriParent==null)
	    c = Subnets; // top level
	else
	    c = p.petriParent.Subnets;

	for (;c!=null; c=c.next)
	{
	    System.out.println(((Subnet)c.p).getFileName());
	    if (((Subnet)c.p).getPetri() == p)
	    {
		return (Subnet)c.p;
	    }
	}
	System.out.println("About to return null");
	return null;
    }
    /**
     * Walks down from this net's subnets, one name per level, starting from the path's last
     * (outermost) name, as getPathFrom/getPathTo write the innermost first. An empty path returns
     * null, and so does a "this" entry unless a subnet has that name. addArcByName reads null as
     * this net.
     */
    Subnet getSubnetFromPath(String path[])
    {
	PetriUnitList c = Subnets;
	Subnet s=null;
	for (int n=path.length-1; n>=0; n--)
	{
	    s = returnSubnetByName(path[n],c);
	    if (s==null)
		return null;
	    // Descends into the found subnet's inner net for the next, inner name.
	    c = s.getPetri().Subnets;
	}
	return s;
    }
    /**
     * Gives p and its places and transitions level i, then recurses into its subnets. i is
     * incremented before each subnet and not reset, so siblings get rising levels: from the root
     * at 1, subnets s0 and s1 get 2 and 3, and a subnet inside s0 gets 3. Subnet units, arcs and
     * comments get no Level here.
     */
    protected void initLevels(Petri p,int i)
    {
	PetriUnitList c;
	p.Level=i;
	for (c = p.Places; c!=null; c=c.next)
	    c.p.Level = i;
	for (c = p.Transitions; c!=null; c=c.next)
	    c.p.Level = i;
	for (c = p.Subnets; c!=null; c=c.next)
	{
	    i++;
	    initLevels(((Subnet)c.p).getPetri(),i);
	}
    }
    protected boolean isCorrectLevel()
    {
	return false;
    }
    /**
     * Moves the selected units of every list by (x,y), then recomputes bounds across all lists.
     */
    void moveSelected(int x,int y)
    {
	if (Places!=null)
	    Places.moveSelected(x,y);
	if (Transitions!=null)
	    Transitions.moveSelected(x,y);
	if (Subnets!=null)
	    Subnets.moveSelected(x,y);
	if (ArcFromSubnet!=null)
	    ArcFromSubnet.moveSelected(x,y);
	if (Comments!=null)
	    Comments.moveSelected(x,y);
	if (HighLights!=null)
	    HighLights.moveSelected(x,y);
	resetBound();
    }
    void paint(Graphics g,int startx,int starty,int lastx,int lasty,int keyCode)
    {
	// only print text if zoomed in far enough.

	if (d.scale<0.7)  
	    d.printText=false;
	else
	    d.printText=true;

	// The clip is in screen pixels; dividing by the scale gives the visible area in model units,
	// stored in the static PetriUnitList.bound that print also sets. Example: clip (0,0,800,600)
	// at scale 2 gives (0,0,400,300).
	Rectangle bound = g.getClipBounds();

	// setup the Rectangle that holds the scaled viewable area
	PetriUnitList.bound.setSize((int)(bound.width/d.scale),(int)(bound.height/d.scale));
	PetriUnitList.bound.setLocation((int)(bound.x/d.scale),(int)(bound.y/d.scale));
	d.g=g;
	// Font size follows the zoom, 12 points at scale 1, and its metrics go into the static
	// PetriUnit.fontMetrics before any unit is painted.
	g.setFont(new Font("Serif",Font.PLAIN,(int)(12*d.scale)));
	PetriUnit.fontMetrics=g.getFontMetrics();	// Get Metrics
	
	// Highlights are painted first so every other unit is drawn over them.
	if (HighLights!=null)
	{
	    HighLights.p.setscale(d.scale);
	    HighLights.paint(d);		
	}

	// startx -1 means no drag is in progress; otherwise a blue line follows the pointer in screen
	// pixels, except in select and highlight modes.
	if (startx != -1)	// paint temporary line
	{
	    g.setColor(Color.blue);
	    if (keyCode!=PetriCanvas.SELECT && keyCode!=PetriCanvas.HIGHLIGHT)
		g.drawLine(startx,starty,lastx,lasty);
	}

	g.setColor(Color.black);

	// Arcs read the current subnet from this static, so it must be set before any arc is painted.
	// The lists then follow in the order comments, subnet arcs, transitions, places, subnets,
	// later ones drawn on top.
	Arc.Parent=Parent;
	if (Comments!=null)
	{
	    Comments.p.setscale(d.scale);
	    Comments.paint(d);
	}
	if (ArcFromSubnet!=null)
	{
	    ArcFromSubnet.p.setscale(d.scale);
	    ArcFromSubnet.paint(d);
	}
	if (Transitions!=null)
	{
	    Transitions.p.setscale(d.scale);
	    Transitions.paint(d);
	}
	if (Places!=null)
	{
	    Places.p.setscale(d.scale);
	    Places.paint(d);
	}
	if (Subnets!=null)
	{
	    Subnets.p.setscale(d.scale);
	    Subnets.paint(d);
	}
    }
    /**
     * Pastes the selected units of p, or all of them when group is set, into this net as new
     * selected units. Everything here is deselected first, so only the pasted copies end up
     * selected. Each copied node keeps the generated name its Add call gives it, and its source
     * records that name in pasname so that arcs can be joined to the copy.
     */
    public void pasteSelected(Petri p,boolean group)
    {	
	setSelect(false);
	PetriUnit tmp=null;

	if (p.Places!=null)
	    for (PetriUnitList c = p.Places; c!=null; c=c.next)
		if (c.p.selected || group)
		{
		    tmp =((Place)c.p).copyPlace((Place)c.p);
		    AddPlace((Place)tmp);
		    tmp.selected=true;
		    tmp.setBound();
		    c.p.pasname=tmp.name;
		}
	if (p.Transitions!=null)
	    for (PetriUnitList c = p.Transitions; c!=null; c=c.next)
		if (c.p.selected || group)
		{
		    tmp =((Transition)c.p).copyTransition((Transition)c.p);
		    AddTransition((Transition)tmp);
		    tmp.selected=true;
		    tmp.setBound();
		    c.p.pasname=tmp.name;
		}
	if (p.Subnets!=null)
	    for (PetriUnitList c = p.Subnets; c!=null; c=c.next)
		if (c.p.selected || group)
		{
		    tmp =((Subnet)c.p).copySubnet((Subnet)c.p);
		    AddSubnet((Subnet)tmp);
		    tmp.selected=true;
		    tmp.setBound();
		    c.p.pasname=tmp.name;
		}
	// Each arc end is looked up here by the source unit's pasname when it has one; otherwise the
	// end is the unit in p with the source's name, so an arc to a unit that was not pasted stays
	// joined to that unit in p.
	if (p.ArcFromSubnet!=null)
	    for (PetriUnitList c = p.ArcFromSubnet; c!=null; c=c.next)
		if (((Arc)c.p).selected[0] || group)
		{
		    Arc tmpOld = (Arc)c.p;
		    tmp =((Arc)c.p).copyArc((Arc)c.p);
		    AddArcFromSubnet((Arc)tmp);
		    ((Arc)tmp).points = ((Arc)c.p).copyPoints();
		    // Marks every entry of the copy's selected array, so the whole arc shows as selected.
		    for (int z=0; z<((Arc)tmp).selected.length; z++)
			((Arc)tmp).selected[z]=true;
		    if (tmpOld.from.pasname!=null)
			((Arc)tmp).from = findByName(tmpOld.from.pasname);
		    else 
			((Arc)tmp).from = p.findByName(tmpOld.from.name);
		    if (tmpOld.to.pasname!=null)
			((Arc)tmp).to = findByName(tmpOld.to.pasname);
		    else
			((Arc)tmp).to = p.findByName(tmpOld.to.name);
		    if (tmpOld.t.pasname!=null)
			((Arc)tmp).t = (Transition)findByName(tmpOld.t.pasname);
		    else
			((Arc)tmp).t = (Transition)p.findByName(tmpOld.t.name);
		    if (tmpOld.p.pasname!=null)
			((Arc)tmp).p = (Place)findByName(tmpOld.p.pasname);
		    else
			((Arc)tmp).p = (Place)p.findByName(tmpOld.p.name);
		    ((Arc)tmp).setBound();
		}

	if (p.Comments!=null)
	    for (PetriUnitList c = p.Comments; c!=null; c=c.next)
		if (c.p.selected || group)
		{
		    tmp =((Comment)c.p).copyComment((Comment)c.p);
		    AddComment(tmp);
		    tmp.selected=true;
		    tmp.setBound();
		    c.p.pasname=tmp.name;
		}
	if (p.HighLights!=null)
	    for (PetriUnitList c = p.HighLights; c!=null; c=c.next)
		if (c.p.selected || group)
		{
		    tmp =((HighLight)c.p).copyHighLight((HighLight)c.p);
		    AddHighLights(tmp);
		    tmp.selected=true;
		    tmp.setBound();
		    c.p.pasname=tmp.name;
		}

	// Transition arcs are pasted when both drawn ends are selected in p, or when group is set.
	// Each copy is also pushed onto its transition's ArcsOut when toPlace is set, else onto
	// ArcsIn; when the transition was not pasted, that is the transition in p.
	if (p.Transitions!=null)
	    for (PetriUnitList ctrans = p.Transitions; ctrans!=null; ctrans=ctrans.next)
	    {
		for (PetriUnitList c = ((Transition)ctrans.p).ArcsIn; c!=null; c=c.next)
		    if ((((Arc)c.p).from.selected && ((Arc)c.p).to.selected) || group)
		    {
			Arc tmpOld = (Arc)c.p;
			tmp =((Arc)c.p).copyArc((Arc)c.p);
			((Arc)tmp).points = ((Arc)c.p).copyPoints();
			for (int z=0; z<((Arc)tmp).selected.length; z++)
			    ((Arc)tmp).selected[z]=true;	
			if (tmpOld.from.pasname!=null)
			    ((Arc)tmp).from = findByName(tmpOld.from.pasname);
			else 
			    ((Arc)tmp).from = p.findByName(tmpOld.from.name);
			if (tmpOld.to.pasname!=null)
			    ((Arc)tmp).to = findByName(tmpOld.to.pasname);
			else
			    ((Arc)tmp).to = p.findByName(tmpOld.to.name);
			if (tmpOld.t.pasname!=null)
			{
			    ((Arc)tmp).t = (Transition)findByName(tmpOld.t.pasname);
			    if (((Arc)tmp).toPlace)
				((Arc)tmp).t.ArcsOut=new PetriUnitList(tmp,((Arc)tmp).t.ArcsOut);
			    else
				((Arc)tmp).t.ArcsIn=new PetriUnitList(tmp,((Arc)tmp).t.ArcsIn);
			}
			else
			{
			    ((Arc)tmp).t = (Transition)p.findByName(tmpOld.t.name);
			    if (((Arc)tmp).toPlace)
				((Arc)tmp).t.ArcsOut=new PetriUnitList(tmp,((Arc)tmp).t.ArcsOut);
			    else
				((Arc)tmp).t.ArcsIn=new PetriUnitList(tmp,((Arc)tmp).t.ArcsIn);
			}
			if (tmpOld.p.pasname!=null)
			    ((Arc)tmp).p = (Place)findByName(tmpOld.p.pasname);
			else
			    ((Arc)tmp).p = (Place)p.findByName(tmpOld.p.name);
			((Arc)tmp).setBound();
		    }
		for (PetriUnitList c = ((Transition)ctrans.p).ArcsOut; c!=null; c=c.next)
		    if ((((Arc)c.p).from.selected && ((Arc)c.p).to.selected) || group)
		    {
			Arc tmpOld = (Arc)c.p;
			tmp =((Arc)c.p).copyArc((Arc)c.p);
			((Arc)tmp).points = ((Arc)c.p).copyPoints();
			for (int z=0; z<((Arc)tmp).selected.length; z++)
			    ((Arc)tmp).selected[z]=true;
			if (tmpOld.from.pasname!=null)
			    ((Arc)tmp).from = findByName(tmpOld.from.pasname);
			else 
			    ((Arc)tmp).from = p.findByName(tmpOld.from.name);
			if (tmpOld.to.pasname!=null)
			    ((Arc)tmp).to = findByName(tmpOld.to.pasname);
			else
			    ((Arc)tmp).to = p.findByName(tmpOld.to.name);
			if (tmpOld.t.pasname!=null)
			{
			    ((Arc)tmp).t = (Transition)findByName(tmpOld.t.pasname);
			    if (((Arc)tmp).toPlace)
				((Arc)tmp).t.ArcsOut=new PetriUnitList(tmp,((Arc)tmp).t.ArcsOut);
			    else
				((Arc)tmp).t.ArcsIn=new PetriUnitList(tmp,((Arc)tmp).t.ArcsIn);

			}
			else
			{
			    ((Arc)tmp).t = (Transition)p.findByName(tmpOld.t.name);
			    if (((Arc)tmp).toPlace)
				((Arc)tmp).t.ArcsOut=new PetriUnitList(tmp,((Arc)tmp).t.ArcsOut);
			    else
				((Arc)tmp).t.ArcsIn=new PetriUnitList(tmp,((Arc)tmp).t.ArcsIn);

			}
			if (tmpOld.p.pasname!=null)
			    ((Arc)tmp).p = (Place)findByName(tmpOld.p.pasname);
			else
			    ((Arc)tmp).p = (Place)p.findByName(tmpOld.p.name);
			((Arc)tmp).setBound();
		    }
		    }
	
	resetBound();
    }
    /**
     * Console dump; for subnets, only the net of the head subnet is dumped after the list itself.
     */
    void print()
    {
	if (Places!=null)
	    Places.print();
	if (Transitions!=null)
	    Transitions.print();
	if (Subnets!=null)
	{
	    Subnets.print();
	    ((Subnet)Subnets.p).getPetri().print();
	}
    }			    
    /**
     * Prints onto a page; g must be a PrintGraphics, since the page size comes from its print job.
     */
    public void  print(Graphics g)
    {
	printToFit = DFrame.MyFrame.PrintToFit.isSelected();
	printScale = DFrame.MyFrame.scale;

	Rectangle sheet = new Rectangle(((PrintGraphics)g).getPrintJob().getPageDimension());

	Rectangle pBound;
	// Without printRect the whole net is printed, with 20 units added to its width and height.
	if (printRect==null)
	{
	    pBound = getBound();
	    pBound.width+=20;
	    pBound.height+=20;	    
	}
	else
	{
	    // printRect is in screen pixels, and dividing by d.scale gives model units;
	    // (200,100,400,300) at scale 2 gives (100,50,200,150).
	    pBound = new Rectangle(printRect);
	    pBound.x = (int)(pBound.x/d.scale);
	    pBound.y = (int)(pBound.y/d.scale);
	    pBound.width = (int)(pBound.width/d.scale);
	    pBound.height = (int)(pBound.height/d.scale);
	}

	PrintDraw pd = new PrintDraw(g,1.0f);
	// Fit mode takes the smaller of the width and height ratios so the area fits both ways; a
	// 612x792 page and a 1224x600 area give 0.5 and 1.32, so the scale is 0.5.
	if (printToFit)
	{
	    pd.scale=(float)sheet.width/pBound.width;
	    if (((float)sheet.height/pBound.height)<pd.scale)
		pd.scale=(float)sheet.height/pBound.height;
	}
	else
	    pd.scale=printScale;

	// Below scale 0.2 the labels are left out of the printout.
	if (pd.scale<.2)
	    pd.printText=false;

	// Shifts the origin so the area's scaled top-left corner lands at the page's top-left.
	g.translate((int)(-pBound.x*pd.scale),(int)(-pBound.y*pd.scale));

	// The static visible area is set in model units, as paint does.
	PetriUnitList.bound.setSize(pBound.width,pBound.height);
	PetriUnitList.bound.setLocation(pBound.x,pBound.y);

	g.setFont(new Font("Serif",Font.PLAIN,(int)(12*pd.scale)));
	PetriUnit.fontMetrics=g.getFontMetrics();	// Get Metrics

	// Drawn in the same order as paint, highlights below everything else; no drag line is drawn
	// here.
	if (HighLights!=null)
	{
	    HighLights.p.setscale(pd.scale);
	    HighLights.paint(pd);
	}

	g.setColor(Color.black);


	if (Comments!=null)
	{
		Comments.p.setscale(pd.scale);
		Comments.paint(pd);
	}
	if (ArcFromSubnet!=null)
	{
	    ArcFromSubnet.p.setscale(pd.scale);
	    ArcFromSubnet.paint(pd);
	}
	if (Transitions!=null)
	{
	    Transitions.p.setscale(pd.scale);
	    Transitions.paint(pd);
	}
	if (Places!=null)
	{
	    Places.p.setscale(pd.scale);
	    Places.paint(pd);
	}
	if (Subnets!=null)
	{
	    Subnets.p.setscale(pd.scale);
	    Subnets.paint(pd);
	}
	System.gc();
    }

    /**
     * Reads the Arcs section up to its "]". Each edge is the block that writeArcs produces: "Edge
     * (", weight, type, a line of bend points, SubnetFrom lines and the from name, SubnetTo lines
     * and the to name, then ")". An edge whose names do not resolve is dropped by addArcByName. If
     * the file ends before the header, readLine gives null and the equals call throws, which
     * readPetri turns into -1.
     */
    protected void readArcs(BufferedReader r) throws IOException
    {
	String line;
	Vector from = new Vector();
	Vector to = new Vector();

	while (!(line = r.readLine()).equals("Arcs ["));
	
	while (!line.equals("]"))
	{
	    while (!line.equals("Edge (") && !line.equals("]"))
		line = r.readLine();
	    if (line.equals("]"))
		return;

	    from = new Vector();
	    to = new Vector();
	    int weight = new Integer(r.readLine()).intValue();
	    int type = new Integer(r.readLine()).intValue();

	    line = r.readLine();

	    Point p[]=null;
	    // A line with "(" holds bend points; it splits on parentheses, commas and spaces into
	    // alternating x and y, so "(10,20) (30,40) " gives (10,20) and (30,40).
	    if (line.indexOf("(")!=-1) // got points
	    {
		Vector v=new Vector();
		StringTokenizer t = new StringTokenizer(line,"(,) ");
		while (t.hasMoreTokens())
		{
		    int x = new Integer(t.nextToken()).intValue();
		    int y = new Integer(t.nextToken()).intValue();
		    v.addElement(new Point(x,y));
		}
		p = new Point[v.size()];
		for (int k=0; k<v.size(); k++)
		    p[k] = (Point)v.elementAt(k);
		line = r.readLine();	// go to the next line
	    }

	    // Collects the SubnetFrom names, innermost first, until the line that is the unit's own
	    // name.
	    while (line.equals("SubnetFrom:"))
	    {
		line = r.readLine();
		from.addElement(line);
		line = r.readLine();
	    }

	    String fromName= line.substring(0);
	    System.out.println("\tFromname="+fromName);

	    line = r.readLine();

	    while (line.equals("SubnetTo:"))
	    {
		line = r.readLine();
		to.addElement(line);
		line = r.readLine();
	    }

	    String toName = line.substring(0);
	    System.out.println("\tToname="+toName);
	    
	    line = r.readLine();

	    // Each path becomes a subnet of this net, or null, which addArcByName reads as this net.
	    Subnet p1 = getSubnetFromPath(getPath(from));
	    Subnet p2 = getSubnetFromPath(getPath(to));

	    System.out.println("from = "+p1+":"+fromName);
	    System.out.println("to = "+p2+":"+toName);

	    if (p!=null)
		addArcByName(p1,fromName,p2,toName,weight,type,p);
	    else
		addArcByName(p1,fromName,p2,toName,weight,type);
	    // Skips to the edge's closing ")".
	    while (!line.equals(")"))
		line = r.readLine();
	}
    }

    /**
     * Reads "(x,y) text" lines until one with no tokens, such as "]". After x, y and the first
     * word, nextToken("\n") switches the delimiters to newline, so the rest of the line is added
     * with its spaces kept: "(5,7) hello world" gives (5,7) and "hello world". Each comment is
     * pushed at the head.
     */
    protected void readComments(BufferedReader br) throws IOException
    {
	String line = new String();

	while (!(line = br.readLine()).equals("Comments ["));

	line = br.readLine();
	StringTokenizer c = new StringTokenizer(line,"(,) ]");

	while (c.hasMoreTokens())
	{
	    int x = new Integer(c.nextToken()).intValue();
	    int y = new Integer(c.nextToken()).intValue();
	    String name = c.nextToken();
	    if (c.hasMoreTokens())
		name = new String(name+c.nextToken("\n"));

	    Comment cm = new Comment(x,y,name);
	    AddComment(cm);
	    
	    line = br.readLine();
	    c  = new StringTokenizer(line,"(,) ]");
	}
    }

    protected void readHighLights(BufferedReader br) throws IOException
    {
	String line = new String();
	
	while (!(line = br.readLine()).equals("HighLights ["));

	line = br.readLine();
	StringTokenizer c = new StringTokenizer(line,"(,) ]");

	// Each line is "(x,y) (width,height) drawRGB fillRGB". The colours are packed RGB ints as written by
	// getRGB.
	while (c.hasMoreTokens())
	{
	    int x = new Integer(c.nextToken()).intValue();
	    int y = new Integer(c.nextToken()).intValue();
	    int width = new Integer(c.nextToken()).intValue();
	    int height = new Integer(c.nextToken()).intValue();
	    // new Color(int) takes the low 24 bits as RGB and makes the colour opaque; -65536, which
	    // getRGB gives for opaque red, reads back as red.
	    Color dc = new Color(new Integer(c.nextToken()).intValue());
 	    Color fc = new Color(new Integer(c.nextToken()).intValue());

	    HighLight hl = new HighLight(x,y,width+x,height+y,dc,fc);
	    AddHighLights(hl);
	    
	    line = br.readLine();
	    c  = new StringTokenizer(line,"(,) ]");
	}
    }

    /**
     * Sets FileName, then reads the six sections in the order writePetri writes them, each reader
     * scanning forward for its own header. Any failure, including a missing file, a bad number or
     * a section missing before end of file, returns -1 and leaves the units read so far in the
     * lists; 0 means every section was read.
     */
    public int readPetri(String filename)
    {
	BufferedReader br=null;
	boolean topLevel=false;
	
	FileName = filename;
	try
	{
	    br = new BufferedReader(new FileReader(filename));


	    // lPetri is set only by the outermost read in a nested chain. Subnet reads see it non-null
	    // and leave it alone, and only the outermost read clears it, also when it fails.
	    if (lPetri==null)
	    {
		petriParent=null;
		lPetri=this;
		topLevel=true;
	    }

	    readPlaces(br); 
	    readTransitions(br);
	    readSubnets(br);
	    readArcs(br);
	    readComments(br);
	    readHighLights(br);

	    if (topLevel)
		lPetri=null;

	    return 0;
	}
	catch (FileNotFoundException fnfe)
	{
	    return -1;
	}

	catch (IOException ioe)
	{
	    return -1;
	}
	catch (Exception e)
	{
	    return -1;
	}
	finally
	{
	    if (topLevel)
		lPetri=null;
	    try
	    {
		// If the file could not be opened, br is still null and the exception from this close is
		// swallowed.
		br.close();
	    }
	    catch (Exception e){}
	}
    }

    /**
     * Reads "(x,y) initTokens tokens limit isPip|notPip name" lines until one with no tokens;
     * isPip is set only for the exact word "isPip", and names may hold spaces, as in readComments.
     */
    protected void readPlaces(BufferedReader br) throws IOException
    {
	String line = new String();

	while (!(line = br.readLine()).equals("Places [")); // find the start

	line = br.readLine();//do first read;
	
	StringTokenizer p = new StringTokenizer(line,"(,) ]");

	while (p.hasMoreTokens())
	{
	    int x = new Integer(p.nextToken()).intValue();
	    int y = new Integer(p.nextToken()).intValue();
	    int inits = new Integer(p.nextToken()).intValue();
	    int toks = new Integer(p.nextToken()).intValue();
	    int limit = new Integer(p.nextToken()).intValue();
	    boolean isPip;
	    if (p.nextToken().equals("isPip"))
		isPip=true;
	    else
		isPip=false;
	    String name = p.nextToken();
	    if (p.hasMoreTokens())
		name = new String(name+p.nextToken("\n"));
	    System.out.println(">>>>> Place name="+name);

	    Place np = new Place(x,y,name,inits,limit,isPip,Parent);

	    // Counts the loaded places so that later generated names start past them.
	    LowestPlace++;

	    // Pushing each place reverses the file order; writePlaces writes the list reversed, so a
	    // save and load keep the list order: [p2,p1,p0] is written as p0,p1,p2 and read back as
	    // [p2,p1,p0].
	    Places=new PetriUnitList(np,Places);

	    line = br.readLine();
	    p  = new StringTokenizer(line,"(,) ]");
	}
    }

    /**
     * Reads "(x,y) file name" lines until one with no tokens; each subnet's own file is read at
     * once, recursively, and a failure there aborts this read.
     */
    protected void readSubnets(BufferedReader br) throws IOException
    {
	String line = new String();

	while (!(line = br.readLine()).equals("Subnets [")); // find the start

	line = br.readLine();//do first read;
	
	StringTokenizer s = new StringTokenizer(line,"(,) ]");

	while (s.hasMoreTokens())
	{
            System.out.println("11111111111111111");
	    int x = new Integer(s.nextToken()).intValue();
	    int y = new Integer(s.nextToken()).intValue();
	    String fname = s.nextToken();
	    System.out.println("Subnet Filename ="+fname);
	    String name = s.nextToken();
	    if (s.hasMoreTokens())
		name = new String(name+s.nextToken("\n"));
	    System.out.println(">>>> Subnet name="+name);
	    Subnet parentP;

	    // Subnets of the root get no Parent; deeper ones get the subnet that owns this net, found
	    // through petriParent.
	    if (TopLevelPetri==true)
		parentP = null;
	    else
	    {
                System.out.println("222222222222");
		parentP = getPetriSubnet(this);
                System.out.println("33333333333333333");
		if (parentP==null)
		    System.out.println("Error getting Subnet");
	    }
            System.out.println("44444444444444444");
	    Subnet snp = new Subnet(x,y,name,fname,parentP,true);
	    // The Subnet constructor must give the subnet an inner net; without one the read fails.
	    if (snp.getPetri() == null)
		throw new IOException();
            System.out.println("555555555555555");
	    LowestSubnet++;

	    AddSubnet(snp);

	    // Set before the recursive read so that getPetriSubnet, called inside it, searches this
	    // net's Subnets.
	    snp.getPetri().petriParent=this;

	    // lPetri is already set, so this nested read leaves it alone.
	    if (snp.getPetri().readPetri(fname)!=0)
		throw new IOException();
            System.out.println("666666666666666");
	    line = br.readLine();
	    s  = new StringTokenizer(line,"(,) ]");
	}
    }

    /**
     * Reads "(x,y) vertical|horizontal immediate|timed rate isTip|notTip name" lines. Orientation
     * is true unless the word is "horizontal", Type (immediate) is true unless "timed", and isTIP
     * is true unless "notTip"; the rate is parsed as a double.
     */
    protected void readTransitions(BufferedReader br) throws IOException
    {
	String line = new String();

	while (!(line = br.readLine()).equals("Transitions ["));

	line = br.readLine();
	StringTokenizer t = new StringTokenizer(line,"(,) ]");

	while (t.hasMoreTokens())
	{
	    int x = new Integer(t.nextToken()).intValue();
	    int y = new Integer(t.nextToken()).intValue();
	    boolean orient;
	    if (t.nextToken().equals("horizontal"))
		orient=false;
	    else
		orient=true;
	    boolean type;
	    if (t.nextToken().equals("timed"))
		type=false;
	    else
		type=true;
	    double timeLimit = new Double(t.nextToken()).doubleValue(); 
	    boolean isTIP;
	    if (t.nextToken().equals("notTip"))
		isTIP = false;
	    else
		isTIP = true;
	    String name = t.nextToken();
	    if (t.hasMoreTokens())
	    name = new String(name+t.nextToken("\n"));

	    Transition nt = new Transition(x,y,name,timeLimit,type,orient,isTIP,Parent);

	    LowestTransition++;        // Keeps track of the names

	    // Pushed at the head, so with writeTransitions' reversed output the list order survives a
	    // save and load.
	    Transitions=new PetriUnitList(nt,Transitions);

	    line = br.readLine();
	    t  = new StringTokenizer(line,"(,) ]");
	}
    }
    public void resetBound()
    {
	if (Places!=null)
	    Places.resetBound();
	if (Transitions!=null)
	    Transitions.resetBound();
	if (Subnets!=null)
	    Subnets.resetBound();
	if (ArcFromSubnet!=null)
	    ArcFromSubnet.resetBound();
	if (Comments!=null)
	    Comments.resetBound();
	if (HighLights!=null)
	    HighLights.resetBound();
    }
    /**
     * Passes the view scale to the node, comment and highlight lists and recomputes their bounds.
     */
    void resetScale()
    {
 	if (Comments!=null)
 	{
 	    Comments.p.setscale(d.scale);
 	    Comments.setBound();
 	}
 	if (HighLights!=null)
 	{
 	    HighLights.p.setscale(d.scale);
 	    HighLights.setBound();
 	}

	if (Places!=null)
	{
	    Places.p.setscale(d.scale);
	    Places.setBound();
	}
	if (Transitions!=null)
	{
	    Transitions.p.setscale(d.scale);
	    Transitions.setBound();		
	}
	if (Subnets!=null)
	{
	    Subnets.p.setscale(d.scale);
	    Subnets.setBound();		
	}
    }
    /**
     * Returns a new list of the transitions in ctrans that may fire, each one re-evaluated. The
     * first loop stops at the first enabled immediate transition. If there is one, only enabled
     * immediate transitions are collected and every timed one is forced off; otherwise every
     * enabled transition is collected. The result runs in reverse order of ctrans: [t0 timed, t1
     * immediate, t2 immediate] with t0 and t1 able to fire gives [t1] and disables t0.
     */
    public PetriUnitList retrieveEnabled(PetriUnitList ctrans)
    {
	Transition t;
	PetriUnitList enabledSoFar = null;
	boolean immEnabled = false;

	// first check whether any immediate transition is enabled
	for (PetriUnitList cc=ctrans; cc!=null; cc=cc.next)
	    if (((Transition)cc.p).Type==true)
	    {
		((Transition)cc.p).setEnabled();
		if (((Transition)cc.p).isEnabled())
		{
		    immEnabled=true;
		    break;
		}
	    }
	if (immEnabled)
	{
	    for (PetriUnitList c=ctrans; c!=null; c=c.next)
	    {
		t = (Transition)c.p;
		if (t.Type==true)
		{
		    t.setEnabled();
		    if (t.isEnabled())
			enabledSoFar = new PetriUnitList(t,enabledSoFar);
		}
		else
		    t.Enabled=false;
	    }
	}
	else
	{
	    for (PetriUnitList c=ctrans; c!=null; c=c.next)
	    {
		t = (Transition)c.p;
		t.setEnabled();
		if (t.isEnabled())
		    enabledSoFar = new PetriUnitList(t,enabledSoFar);
	    }
	}
	return enabledSoFar;
    }

    /**
     * Exact, case-sensitive match on the name over l; null when l is empty or holds no such name.
     */
    Subnet returnSubnetByName(String pname,PetriUnitList l)
    {
	for (PetriUnitList c = l; c!=null; c=c.next)
	    if (c.p.getName().equals(pname))
		return (Subnet)c.p;
	return null;
    }
    /**
     * Builds new nodes in reverse order that share the units, leaving c unchanged; [a,b,c] gives
     * [c,b,a], one node gives a copy of it, and null gives null.
     */
    public PetriUnitList reverseList(PetriUnitList c)
    {
	PetriUnitList rCons=null;
	PetriUnitList rTrans=new PetriUnitList();;
	if (c==null)
	    return null;
	
	rTrans.p = c.p;
	rTrans.next=null;
	if (c.next == null)
	    rCons = rTrans;
	for (PetriUnitList cc=c.next; cc!=null; cc=cc.next)
	{
	    rCons=new PetriUnitList();
	    rCons.p = cc.p;
	    rCons.next = rTrans;
	    rTrans = rCons;
	}
	return rCons;
    }
    /**
     * Calls isEnabled on each direct subnet for its effect; the results are not kept.
     */
    public void setEnabledSubnets()
    {
	for (PetriUnitList c = Subnets; c!=null; c=c.next)
	    ((Subnet)c.p).isEnabled();
    }
    public void setFileName(String s)
    {
	FileName = s;
    }
    public void setSelect(boolean b)
    {
	if (Places!=null)
	    Places.setSelect(b);
	if (Transitions!=null)
	    Transitions.setSelect(b);
	if (Subnets!=null)
	    Subnets.setSelect(b);
	if (ArcFromSubnet!=null)
	    ArcFromSubnet.setSelect(b);
	if (Comments!=null)
	    Comments.setSelect(b);
	if (HighLights!=null)
	    HighLights.setSelect(b);
    }
    public void setSelect(boolean b,Rectangle selectR)
    {
	if (Places!=null)
	    Places.setSelect(b,selectR);
	if (Transitions!=null)
	    Transitions.setSelect(b,selectR);
	if (Subnets!=null)
	    Subnets.setSelect(b,selectR);
	if (ArcFromSubnet!=null)
	    ArcFromSubnet.setSelect(b,selectR);
	if (Comments!=null)
	    Comments.setSelect(b,selectR);
	if (HighLights!=null)
	    HighLights.setSelect(b,selectR);
    }
    public void toggleSelect(Rectangle selectR)
    {
	if (Places!=null)
	    Places.toggleSelect(selectR);
	if (Transitions!=null)
	    Transitions.toggleSelect(selectR);
	if (Subnets!=null)
	    Subnets.toggleSelect(selectR);
	if (ArcFromSubnet!=null)
	    ArcFromSubnet.toggleSelect(selectR);
	if (Comments!=null)
	    Comments.toggleSelect(selectR);
	if (HighLights!=null)
	    HighLights.toggleSelect(selectR);
    }

    /**
     * Arcs, highlights and comments accept any name. Other units clash only with a different
     * object of the same name among transitions, places or subnets, so a unit already in a list
     * does not clash with itself; AddPlace relies on this, since it pushes before naming.
     */
    public boolean validName(PetriUnit p)
    {
	PetriUnitList c;

	if (p instanceof Arc || p instanceof HighLight || p instanceof Comment)
	    return true;

	for (c = Transitions; c!=null; c=c.next) // check down local list
	    if (p.name.equals(c.p.getName()))
		if (p != c.p)
		    return false;
	for (c = Places; c!=null; c=c.next) // check down local list
	    if (p.name.equals(c.p.getName()))
		if (p != c.p)
		    return false;
	for (c = Subnets; c!=null; c=c.next) // check down local list
	    if (p.name.equals(c.p.getName()))
		if (p != c.p)
		    return false;
	return true;
    }
    /**
     * Writes an Edge block for every input and output arc of each transition, oldest transition
     * first. Input arcs run from the place to the transition and output arcs the other way, with
     * ends written by getPathFrom and getPathTo for readArcs. Arcs whose place or transition has a
     * lower Level than this net are skipped.
     */
    protected void writeArcs(PrintWriter pw)
    {
	PetriUnitList startPTrans,startPArc;
	Transition t;
	Arc a;
	String string = new String();

	for (startPTrans = reverseList(Transitions); startPTrans!=null; startPTrans = startPTrans.next)
	{
	    t = (Transition)startPTrans.p;
	    for (startPArc = t.ArcsIn; startPArc!=null; startPArc=startPArc.next)
	    {
		string = new String();		
		string+="Edge (\n";
		a = (Arc)startPArc.p;
		if (a.p.Level<Level || t.Level<Level)	// figure out if at the correct level
		    continue;		
		string+=a.weight+"\n";
		string+=a.type+"\n";
		for (int z=0; z<a.numpoints; z++)
		    string+="("+a.points[z].x+","+a.points[z].y+") ";
		string+="\n";
		string=string+getPathFrom(a.p)+"\n";
		string=string+getPathTo(t)+"\n";
		pw.println(string+")");
	    }
	    for (startPArc = t.ArcsOut; startPArc!=null; startPArc=startPArc.next)
	    {
		string = new String();		
		string+="Edge (\n";
		a = (Arc)startPArc.p;
		if (a.p.Level<Level || t.Level<Level)	// figure out if at the correct level
		    continue;		
		string+=a.weight+"\n";
		string+=a.type+"\n";
		for (int z=0; z<a.numpoints; z++)
		    string+="("+a.points[z].x+","+a.points[z].y+") ";
		string+="\n";
		string=string+getPathFrom(t)+"\n";
		string=string+getPathTo(a.p);
		pw.println(string+"\n)");
	    }
	}
    }
    /**
     * One "(x,y) text" line per comment, head first; readComments pushes each at the head, so a
     * save and load reverse the list order.
     */
    protected void writeComments(PrintWriter pw)
    {
	String string = new String();
	PetriUnitList c;
	Comment p;

	for (c = Comments; c!=null; c=c.next)
	{
	    string = new String();
	    p = (Comment)c.p;
	    string+="("+p.x+","+p.y+") ";
	    pw.println(string+p.getName());
	}
    }
    /**
     * One "(x,y) (x2,y2) drawRGB fillRGB" line per box, head first; AddHighLights appends on
     * reading, so the order is kept.
     */
    protected void writeHighLights(PrintWriter pw)
    {
	String string = new String();
	PetriUnitList c;
	HighLight p;

	for (c = HighLights; c!=null; c=c.next)
	{
	    string = new String();
	    p = (HighLight)c.p;
	    string+="("+p.x+","+p.y+") ";
	    string+="("+p.x2+","+p.y2+") ";
	    string+=p.drawColor.getRGB()+" ";
	    pw.println(string+p.fillColor.getRGB());
	}
    }
    /**
     * The sections must be written in the order the readers scan: Places, Transitions, Subnets,
     * Arcs, Comments, HighLights. Appends ".bim" when missing. Returns 0 on success and -1 when
     * the file cannot be written.
     */
    public int writePetri(String filename)
    {
	PrintWriter pw;
	try
	{
	    // "net" becomes "net.bim"; the adjusted name becomes FileName even if the write then
	    // fails.
	    if (!filename.endsWith(".bim"))
		filename+=".bim";

	    FileName = filename;
	    pw = new PrintWriter(new FileWriter(filename));

	    // Levels are renumbered only from the root, so the Level checks in writeArcs and
	    // writeSubnetArcs compare values from one numbering.
	    if (TopLevelPetri)
		initLevels(this,1);

	    pw.println("#PetriNet");

	    // Subnet nets are written before the Subnets section, because writeSubnet may change a
	    // subnet's file name to .bim and writeSubnets must record the new name.
	    for (PetriUnitList p = Subnets; p!=null; p=p.next)
		writeSubnet((Subnet)p.p);
	    
	    pw.println(new String("Places ["));
	    
	    writePlaces(pw);
	    
	    pw.println("]\n");

	    pw.println(new String("Transitions ["));
	    
	    writeTransitions(pw);
	    
		pw.println("]\n");
		pw.println(new String("Subnets ["));
		
		writeSubnets(pw);
		
		pw.println("]\n");
		pw.println(new String("Arcs ["));
	    
	    // The Arcs section holds this net's own transition arcs first, then the arcs crossing into
	    // direct subnets.
	    writeArcs(pw);
	    writeSubnetArcs(pw);
	    
	    pw.println("]");
	    pw.println(new String("Comments ["));
	    
	    writeComments(pw);
	    
	    pw.println("]");
	    pw.println(new String("HighLights ["));
	    
	    writeHighLights(pw);

	    pw.println("]");

	    pw.close();
	    // PrintWriter does not throw on write errors; checkError after close reports any error met
	    // while writing or closing.
	    return pw.checkError() ? -1 : 0;
	}
	catch (Exception e) { return -1; }
    }

    /**
     * One "(x,y) initTokens tokens limit isPip|notPip name" line per place, oldest first through
     * reverseList, with the centre as the position.
     */
    protected void writePlaces(PrintWriter pw)
    {
	PetriUnitList startPPlace;
	String string = new String();

    	for (startPPlace = reverseList(Places); startPPlace!=null; startPPlace = startPPlace.next)
	{
	    Place p = (Place)startPPlace.p;
	    string = "("+p.getCenterX()+","+p.getCenterY()+")";
	    string+=" "+p.initTokens+" "+p.tokens;
	    string+=" "+p.limit;
	    if (p.isiPs())
		string+=" isPip ";
	    else
		string+=" notPip";
	    pw.println(string+" "+p.getName());
	}
    }

    /**
     * Example: "net.wam" becomes "net.bim", and the subnet's net is written to that file. Other
     * names are left as they are.
     */
    protected void writeSubnet(Subnet s) throws IOException
    {
	String fName;

	// Modify file extension to be .bim;
	fName = s.getFileName();
	if (fName.endsWith(".wam"))
	{
	    fName = fName.substring(0,fName.length()-3)+"bim";
	    // A failed subnet write throws, and writePetri turns that into -1.
	    if (s.getPetri().writePetri(fName)!=0)
		throw new IOException("Cannot write "+fName);
	}
	s.setFileName(fName);

	s.getPetri().print();
    }

    /**
     * Writes Edge blocks for arcs on the transitions of each direct subnet whose isiPs is true,
     * but only when the arc's place has a different getParent from the transition and neither end
     * has a lower Level than this net.
     */
    protected void writeSubnetArcs(PrintWriter pw)
    {
	PetriUnitList startPSub,startPTrans,startPArc;
	Transition t;
	Arc a;
	String string = new String();

	for (startPSub = Subnets; startPSub!=null; startPSub = startPSub.next)
	    for (startPTrans = ((Subnet)startPSub.p).getPetri().Transitions; startPTrans!=null; startPTrans = startPTrans.next)
	    {
		t = (Transition)startPTrans.p;
		if (!t.isiPs())
		    continue;
		for (startPArc = t.ArcsIn; startPArc!=null; startPArc=startPArc.next)
		{
		    a = (Arc)startPArc.p;
		    if (a.p.Level<Level || t.Level<Level)	// figure out if at the correct level
			continue;	
		    if (a.p.getParent() == t.getParent())	// they are on the same subnet
			continue;
		    string = new String();		
		    string+="Edge (\n";
		    string+=a.weight+"\n";
		    string+=a.type+"\n";
		    for (int z=0; z<a.numpoints; z++)
			string+="("+a.points[z].x+","+a.points[z].y+") ";
		    string+="\n";
		    string=string+getPathFrom(a.p)+"\n";
		    string=string+getPathTo(t)+"\n";
		    pw.println(string+")\n");
		}
 		for (startPArc = t.ArcsOut; startPArc!=null; startPArc=startPArc.next)
 		{
 		    a = (Arc)startPArc.p;
 		    if (a.p.Level<Level || t.Level<Level)	// figure out if at the correct level
 			continue;		
 		    if (a.p.getParent() == t.getParent())	// they are on the same subnet
 			continue;
 		    string = new String();		
 		    string+="Edge (\n";
 		    string+=a.weight+"\n";
 		    string+=a.type+"\n";
 		    for (int z=0; z<a.numpoints; z++)
 			string+="("+a.points[z].x+","+a.points[z].y+") ";
 		    string+="\n";
 		    string=string+getPathFrom(t)+"\n";
		    string=string+getPathTo(a.p)+"\n";
 		    pw.println(string+")\n");
 		}
	    }
    }

    /**
     * One "(x,y) file name" line per subnet; readSubnets reads the file name as a single token,
     * while the name may hold spaces.
     */
    protected void writeSubnets(PrintWriter pw)
    {
	String string = new String();
	PetriUnitList c;
	Subnet p;

	for (c = Subnets; c!=null; c=c.next)
	{
	    string = new String();
	    p = (Subnet)c.p;
	    string+="("+p.getCenterX()+","+p.getCenterY()+")";
	    string+=" "+p.getFileName();
	    pw.println(string+" "+p.getName());
	}
    }
    /**
     * One line per transition in the layout readTransitions expects, oldest first through
     * reverseList, with the rate written as it stands.
     */
    protected void writeTransitions(PrintWriter pw)
    {
	PetriUnitList startPTrans;
	Transition t;
	String string = new String();

    	for (startPTrans = reverseList(Transitions); startPTrans!=null; startPTrans = startPTrans.next)
	{
	    string = new String();
	    t = (Transition)startPTrans.p;
	    string+="("+t.getCenterX()+","+t.getCenterY()+")";
	    if (t.Orientation)
		string += " vertical";
	    else
		string += " horizontal";
	    if (t.Type)
		string += " immediate";
	    else
		string += " timed";
            string += " "+t.Rate;
	    if (t.isiPs())
		string += " isTip ";
	    else
		string += " notTip ";
	    pw.println(string+t.getName());
	}
    }
}
