package ZalnoBex;

/** Listener of SubDial's "Sub-Subnets" list on the To side; see Osubsf. */
class Osubst extends Osubsf
{
	Osubst(SubDial sd)
	{
		super(sd);
	}

	PetriUnit side()
	{
		return dial.To;
	}

	PetriUnit other()
	{
		return dial.From;
	}

	void setSide(Subnet s)
	{
		dial.To = s;
		dial.flab.setText("Dest. Subnet: " + s.name);
	}
}
