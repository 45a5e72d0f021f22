package ZalnoBex;

/**
 * The constructor prepends, and next is null at the tail.
 */
class ArcList							// A linked list node pairing a marking with a transition.
{
    Marking m;
    Transition t;
    ArcList next;
    
    ArcList(Marking m, Transition t, ArcList next)
    {
        this.m = m;
        this.t = t;
        this.next = next;
    }
}
