package ZalnoBex;

import java.io.File;
import java.io.FileNotFoundException;

/** Reads the net a subnet stands for from its own net file. */
class Export
{
	Petri importWam(String fileName, Subnet s) throws FileNotFoundException
	{
		// A null name, a missing file or a directory all give FileNotFoundException.
		if (fileName == null || !new File(fileName).isFile())
			throw new FileNotFoundException(fileName);
		Petri p = new Petri(s);
		// A read error is only printed, and the net read so far is still returned.
		if (p.readPetri(fileName) != 0)
			System.out.println("An error occurred reading subnet " + fileName);
		// readSubnets cannot find s while its net is being built, so the subnets read here are
		// given their parent now.
		for (PetriUnitList l = p.Subnets; l != null; l = l.next)
			if (l.p.Parent == null)
				l.p.Parent = s;
		return p;
	}
}
