package BDDPack;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

import ZalnoBex.Arc;
import ZalnoBex.Petri;
import ZalnoBex.PetriUnit;
import ZalnoBex.PetriUnitList;
import ZalnoBex.Place;
import ZalnoBex.Transition;

/**
 * A net flattened for the BDD analysis server: every place and transition of the top net and of
 * all its subnets, taken when the BDDPetri is made. The bytes are UTF-8 text, one item a line,
 * each line ended by "\n", fields split by single spaces:
 *
 * <pre>
 * places N
 * place TOKENS CAPACITY NAME          N lines; the places are numbered 0 to N-1 in this order
 * transitions M
 * transition KIND RATE ARCS NAME      M times, each followed by its ARCS arc lines:
 * in PLACE WEIGHT                       input arc from place number PLACE
 * inhibitor PLACE                       inhibitor arc (weight -1 in the net)
 * out PLACE WEIGHT                      output arc to place number PLACE
 * </pre>
 *
 * TOKENS is the initial marking, CAPACITY the place's limit or -1 for none. KIND is "immediate"
 * or "timed" and RATE a decimal such as 1.0 or 2.5E-4. A NAME is the unit's heritage joined by
 * "::" (e.g. "s1::p0"), and ends its line so it may hold spaces. Input and inhibitor lines come
 * before output lines: the order in which a transition fires its arcs.
 */
public class BDDPetri
{
	/**
	 * The text is fixed when the object is made, so later edits of the net do not show in print or
	 * toByteArray.
	 */
	private String text;

	public BDDPetri(Petri p)
	{
		// The order of these vectors numbers the places and transitions. Top-net units come first,
		// then the subnets' units.
		Vector<Place> places = new Vector<Place>();
		Vector<Transition> transitions = new Vector<Transition>();
		// Subnet is not visible here, so the subnets' units come through the Petri's own walks.
		for (PetriUnitList l = p.Places; l != null; l = l.next)
			places.addElement((Place) l.p);
		for (PetriUnitList l = p.getAllSubPlaces(null); l != null; l = l.next)
			places.addElement((Place) l.p);
		for (PetriUnitList l = p.Transitions; l != null; l = l.next)
			transitions.addElement((Transition) l.p);
		for (PetriUnitList l = p.getAllSubTrans(null); l != null; l = l.next)
			transitions.addElement((Transition) l.p);

		StringBuffer b = new StringBuffer("places ").append(places.size()).append("\n");
		for (int i = 0; i < places.size(); i++)
		{
			Place pl = places.elementAt(i);
			// For example, "place 1 -1 s1::p0" is one initial token with no capacity.
			b.append("place ").append(pl.initTokens).append(" ").append(pl.limit).append(" ").append(name(pl)).append("\n");
		}
		b.append("transitions ").append(transitions.size()).append("\n");
		for (int i = 0; i < transitions.size(); i++)
		{
			Transition t = transitions.elementAt(i);
			// The arc lines go to a separate buffer because their count n has to be written on the
			// transition line before them.
			StringBuffer arcs = new StringBuffer();
			int n = 0;
			// n counts input, inhibitor and output arcs together, matching the lines added to
			// arcs.
			for (PetriUnitList l = t.ArcsIn; l != null; l = l.next, n++)
			{
				Arc a = (Arc) l.p;
				// Any negative input weight acts as an inhibitor in Arc.canFireFrom.
				if (a.weight < 0)
					arcs.append("inhibitor ").append(places.indexOf(a.p)).append("\n");
				else
					arcs.append("in ").append(places.indexOf(a.p)).append(" ").append(a.weight).append("\n");
			}
			// Output lines follow all input and inhibitor lines, as the format requires.
			for (PetriUnitList l = t.ArcsOut; l != null; l = l.next, n++)
			{
				Arc a = (Arc) l.p;
				// indexOf gives the place's position in places, which is the number its place line
				// was written under.
				arcs.append("out ").append(places.indexOf(a.p)).append(" ").append(a.weight).append("\n");
			}
			// Type true is immediate. The rate prints as Java writes a double, so a transition
			// with two arcs gives e.g. "transition timed 1.0 2 t0".
			b.append("transition ").append(t.Type ? "immediate" : "timed").append(" ").append(t.Rate).append(" ")
				.append(n).append(" ").append(name(t)).append("\n").append(arcs);
		}
		text = b.toString();
	}

	private static String name(PetriUnit u)
	{
		return String.join("::", u.getHeritage());
	}

	public void print()
	{
		System.out.print(text);
	}

	public byte[] toByteArray()
	{
		// UTF-8 keeps names with non-ASCII letters intact on the wire.
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
