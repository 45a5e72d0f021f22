/*
 * Turns a Petri net into a text model file and turns the server's answer back into a sectioned
 * results file. The constructor collects every place and transition, including nested ones, and
 * numbers each with UniqueNumber. It then writes wmca.mod, where those numbers become the names
 * p0, p1… and t0, t1…. parseResults later maps those numbers back to hierarchical names and writes
 * a .steady file with three marker-delimited sections. The static getters read those sections back
 * out, and the method then opens the results window.
 */
package ZalnoBex;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class Steady {
  Petri P;
  /**
   * Flattened list of places, including nested ones; its order fixes the number each place is
   * written under.
   */
  PetriUnitList Places;
  PetriUnitList Transitions;
  PetriUnitList Arcs;
  DNAmacaClient cl;
  JFrame Window;
  /**
   * Raw server response; only the first length bytes are written out by parseResults.
   */
  byte[] results;
  int length;
  

  /**
   * Numbering must happen before writeModel, because every model line is built from UniqueNumber;
   * Window is not yet set here, so a write failure shows its dialog without a parent.
   */
  public Steady(Petri p, JFrame window) {
    P=p;
    setPlaces();
    setTransitions();
    writeModel();
    Window=window;
  }

  public static String getDistribution(String filename) {
    try (BufferedReader reader = new BufferedReader(new FileReader(filename))) {
      String results = new String();
      String line = reader.readLine();
      // The file is scanned to the begin marker and its contents are collected up to the end
      // marker. Each line gets a newline, plus one blank line at the end. Any failure, including a
      // missing marker, makes the method return null; the reader is closed either way.
      while (line.indexOf("\\begin{tokenDistribution}") == -1) {
        line = reader.readLine();
      }
      // Skips the begin marker line itself, so only the lines between the two markers are
      // collected.
      line=reader.readLine();
      while (line.indexOf("\\end{tokenDistribution}") == -1) {
        results = results + line + "\n";
        line=reader.readLine();
      }
      results = results + "\n";
      return results;
    }
    catch (Exception e) {
      return null;
    }
  }
  
  //return getting: "Sate Measure : Distibution of tokens on place ";
  String getDistributionName(String line) {
    Integer id = null;
    int start = line.indexOf("place p");
    start = start + "place p".length();
    // The number runs from just after "place p" to the line's last character, which is left out; a
    // line ending "place p12" plus one trailing character gives id 12.
    int end = line.length() - 1;

    // Non-digit text here throws NumberFormatException, which reaches the catch in parseResults.
    id = new Integer(line.substring(start, end));
    String name = getNameFromID(id.intValue(), Places);
    return "Sate Measure : Distibution of tokens on place " + name;
  }

  /**
   * Same marker scan as getDistribution, for the mean-tokens section; returns null if the file or
   * either marker is missing.
   */
  public static String getMeanTokens(String filename) {
    try (BufferedReader reader = new BufferedReader(new FileReader(filename))) {
      String results = new String();
      String line = reader.readLine();
      while (line.indexOf("\\begin{meanTokens}") == -1) {
        line = reader.readLine();
      }
      line=reader.readLine();
      while (line.indexOf("\\end{meanTokens}") == -1) {
        results = results + line + "\n";
        line=reader.readLine();
      }
      results = results + "\n";
      return results;
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * Walks the whole list rather than stopping at the first match, so the last unit with the number
   * wins; no match returns null. The heritage parts are joined with "::", so ["Net","Sub","p1"]
   * gives "Net::Sub::p1".
   */
  private String getNameFromID(int wanted, PetriUnitList units) {
    String returned = null;
    PetriUnitList list;
    list = units;
    while (list != null) {
      if (list.p.UniqueNumber == wanted) {
        String[] parts = list.p.getHeritage();
        returned = new String();
        for (int c = 0; c < parts.length; c++) {
          if (c != 0)
            returned = returned + "::";
          returned = returned + parts[c];
        }
      }
      list = list.next;
    }
    return returned;
  }
  
  String getStateName(String line) {
    Integer id = null;
    int start = line.indexOf("place p");
    String returned;
    // A line without "place p" is taken as a transition line; a line with neither phrase gives a
    // bad substring and the parse throws.
    if (start == -1) {
      start = line.indexOf("transition t");
      start = start + "transition t".length();
      int end = line.length() - 1;
      id = new Integer(line.substring(start, end));

      String name = getNameFromID(id.intValue(), Transitions);
      returned = "State Measure : Enabled probability for transition " + name;
    }
    else {
      start = start + "place p".length();
      int end = line.length() - 1;

      id = new Integer(line.substring(start, end));
      String name = getNameFromID(id.intValue(), Places);
      returned = "State Measure : Mean tokens on place " + name;
    }
    return returned;
  }

  /**
   * Same marker scan as getDistribution, for the transition-measures section.
   */
  public static String getThroughput(String filename) {
    try (BufferedReader reader = new BufferedReader(new FileReader(filename))) {
      String results = new String();
      String line = reader.readLine();
      while (line.indexOf("\\begin{transitionMeasures}") == -1) {
        line = reader.readLine();
      }
      line=reader.readLine();
      while (line.indexOf("\\end{transitionMeasures}") == -1) {
        results = results + line + "\n";
        line=reader.readLine();
      }
      results = results + "\n";
      return results;
    }
    catch (Exception e) {
      return null;
    }
  }

  //return getting: "Count Measure : Throughput for transition ";
  String getTransitionName(String line) {
    Integer id = null;
    int start = line.indexOf("transition t");
    start = start + "transition t".length();
    // Returns null when "transition t" ends the line, so no digits follow it.
    if (start >= line.length())
      return null;
    int end = line.length() - 1;

    id = new Integer(line.substring(start, end));
    String name = getNameFromID(id.intValue(), Transitions);
    return "Count Measure : Throughput for transition " + name;
  }
  
  /**
   * Saves the response to results.tmp and rereads it three times, once per section, into one
   * .steady file. The section markers written here are the ones the static getters search for. A
   * name ending in ".bim" becomes "x.res.steady" for "x.bim"; any other name just gets ".steady".
   */
  void parseResults (byte[] response, int len) {
    results=response;
    length=len;
    BufferedReader reader=null;
    PrintWriter writer=null;
    try { 
      String fName=P.getFileName();
      if (P.getFileName().endsWith(".bim")) {
        fName=P.getFileName().substring(0,P.getFileName().length()-4);
        fName=fName + ".res";
      }
      //Write the tmp file.
      FileOutputStream local=new FileOutputStream("results.tmp");
      local.write(results,0,length);
      local.close();
      reader = new BufferedReader(new FileReader("results.tmp"));
      writer = new PrintWriter(new FileWriter(fName + ".steady"));
      //Parse the tmp file;
      String line=reader.readLine();
      writer.println("\\begin{meanTokens}");
      // Pass one: each line containing "tokens" starts a block, which is copied up to, but not
      // including, the next line containing "distribution". Running out of lines inside a block
      // makes indexOf throw on null, which ends in the catch below.
      while (line != null) {
				if (line.indexOf("tokens") != -1) {
					writer.println(getStateName(line));
					line=reader.readLine();
					while (line.indexOf("distribution") == -1) {
						writer.println(line);
						line=reader.readLine();
					}
					writer.println();
				}
				line=reader.readLine();
      }
      writer.println("\\end{meanTokens}");
      reader.close();
      //parse transitions;
      reader = new BufferedReader(new FileReader("results.tmp"));
      writer.println("\\begin{transitionMeasures}");
      line=reader.readLine();
      while (line!=null) {
				if (line.indexOf("transition") != -1) {
					if (line.startsWith("State Measure"))
						line=getStateName(line);
					if (line.startsWith("Count Measure"))
						line=getTransitionName(line);
					writer.println(line);
					line=reader.readLine();
					if (line==null)
						break;
					// This loop stops on the next header line and keeps it in line, so the outer
					// loop checks that header instead of reading past it.
					while (line.indexOf("Measure") == -1) {
						writer.println(line);
						line=reader.readLine();
						if (line==null)
							break;
					}
					writer.println();
				}
				else
					line=reader.readLine();
      }
      writer.println("\\end{transitionMeasures}");
      reader.close();
      // Pass three finds each "tokens" block again and copies its distribution header and rows.
      reader = new BufferedReader(new FileReader("results.tmp"));
      writer.println("\\begin{tokenDistribution}");
      //while loop for name;
      line=reader.readLine();
      while (line != null) {
				if (line.indexOf("tokens") != -1) {
					line=getDistributionName(line);
					//getting this point, line holds the name;
					writer.println(line);
					//Skip ahead to the distribution header.
					line=reader.readLine();
					while (line.indexOf("distribution") == -1)
						line=reader.readLine();
					writer.println(line);
					//While the distibution is valid lines (contain 'e'). 
					line=reader.readLine();
					// For example, a row like "3 2.5e-01" is copied, and the first line without an
					// "e" ends the block.
					while (line.indexOf("e") != -1) {
						writer.println(line);
						line=reader.readLine();
					}
					writer.println();
				}
				line=reader.readLine();
      }
      writer.println("\\end{tokenDistribution}");
      reader.close();
      writer.close();
      JOptionPane.showMessageDialog(null, "The server has returned the results.", "ZalnoBex : Server returned", JOptionPane.INFORMATION_MESSAGE);

      Results resultsFrame = new Results(P);
      resultsFrame.setSize(500,500);
      // Centres the frame over Window: with Window at x=100 and 800 wide and a 500-wide frame, x =
      // 100 + 400 - 250 = 250.
      resultsFrame.setLocation((Window.getLocation().x+(Window.getBounds().width/2))-resultsFrame.getBounds().width/2, (Window.getLocation().y+(Window.getBounds().height/2))-resultsFrame.getBounds().height/2);
      resultsFrame.setResizable(false);
      resultsFrame.showPerformanceResults();
      resultsFrame.show();
      resultsFrame.toFront();
      resultsFrame.requestFocus();
      resultsFrame.repaint();
    }
    catch (Exception e) {
      System.out.println("HAHAHAHAHA");
      e.printStackTrace();
      System.out.println(e.getMessage());
      // Closes whatever was opened before reporting; the error dialog is queued on the Swing event
      // thread.
      if (writer != null)
        writer.close();
      try { if (reader != null) reader.close(); } catch (IOException ce) { }
      SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(Window, "The server's results could not be read: " + e, "ZalnoBex : Error", JOptionPane.ERROR_MESSAGE));
    }
     
  }
  
  private void printPath(PetriUnitList path) {
    PetriUnitList list=path;
    String[] parts;
    while (list != null) {
      parts = list.p.getHeritage();
      for (int c=0;c<parts.length;c++) {
      }
    list=list.next;
    }
  }
  
  /**
   * Prepending copies the top-level places in reverse order before getAllSubPlaces extends the
   * list. Numbering then starts at 0 in the final list order, and it overwrites UniqueNumber on
   * the shared Place objects.
   */
  void setPlaces() {
    int count=0;
    PetriUnitList list=P.Places;
    while (list!= null) {
      Places=new PetriUnitList(list.p,Places);
      list=list.next;
    }
    Places=P.getAllSubPlaces(Places);
    list=Places;
    while (list!=null) {
    list.p.UniqueNumber=count;
    list=list.next;
    count++;
    }
  }
  
  /**
   * Same scheme as setPlaces, for transitions.
   */
  void setTransitions() {
    int count=0;
    PetriUnitList list=P.Transitions;
    while (list!= null) {
      Transitions=new PetriUnitList(list.p,Transitions);
      list=list.next;
    }
    Transitions=P.getAllSubTrans(Transitions);
    list=Transitions;
    while (list!=null) {
    list.p.UniqueNumber=count;
    list=list.next;
    count++;
    }
  }
  
  /**
   * Input arcs subtract their weight from the place and output arcs add theirs; a weight-2 arc
   * from p3 gives "next->p3 = p3 - 2;". Input arcs of weight -1 only test for an empty place and
   * move no tokens.
   */
  void writeAction(Transition t,PrintWriter f) {
    Arc a;
    f.println("\t\t\\action{");
    PetriUnitList list=t.ArcsIn;
    while (list!=null) {
      a=(Arc)(list.p);
      if (a.weight!=-1) {
        String name="p" + a.p.UniqueNumber;
        f.println("\t\t\tnext->" + name + " = " + name + " - " + a.weight + ";");
      }
      list=list.next;
    }
    list=t.ArcsOut;
    while (list!=null) {
      a=(Arc)(list.p);
      String name="p" + a.p.UniqueNumber;
      f.println("\t\t\tnext->" + name + " = " + name + " + " + a.weight + ";");
      list=list.next;
    }
    f.println("\t\t}");
  }
  
  /**
   * Builds a conjunction over the input arcs: weight w becomes "p > w-1", meaning at least w
   * tokens, and weight -1 becomes "p == 0". A weight-3 arc from p2 gives "p2 > 2".
   */
  void writeCondition(Transition t, PrintWriter f) {
    Arc a;
    f.print("\t\t\\condition{");
    PetriUnitList list=t.ArcsIn;
    while (list!=null) {
      a=(Arc)(list.p);
      if (a.weight==-1)
        f.print("p" + a.p.UniqueNumber + " == 0 ");
      else
        f.print("p" + a.p.UniqueNumber + " > " + (a.weight-1) + " ");
      if (list.next!=null)
        f.print("&& ");
      list=list.next;
    }
    if (t.ArcsIn!=null) {
      f.println("\n\t\t}");
    }
    else
      //If no inputs, then fires all the time, so just print 1.
      f.println("1\t\t\n}");
  }
  
  /**
   * Uses the same tests as writeCondition wrapped in "? 1 : 0", so the mean of this expression is
   * the share of states in which the transition is enabled.
   */
  void writeExpression(Transition t, PrintWriter f) {
    Arc a;
    f.print("\t\t\t\\expression{ ");
    PetriUnitList list=t.ArcsIn;
    while (list!=null) {
      a=(Arc)(list.p);
      if (a.weight==-1)
        f.print("(p" + a.p.UniqueNumber + " == 0) ");
      else
        f.print("(p" + a.p.UniqueNumber + " > " + (a.weight-1) + ") ");
      if (list.next!=null)
        f.print("&& ");
      list=list.next;
    }
    if (t.ArcsIn!=null) {
      f.println("? 1 : 0 }");
    }
    else
      //If no inputs, then fires all the time, so just print 1.
      f.println("1 }");
  }

  
  void writeInitial(PrintWriter f) {
    f.println("\t\\initial{");
    PetriUnitList list=Places;
    while (list != null) {
      // Every entry in Places is cast to Place to read initTokens.
      f.println("\t\tp" + list.p.UniqueNumber + " = " + ((Place) (list.p)).initTokens + ";");
    list=list.next;
    }
    f.println("\t}");
  }
 


  /**
   * Writes to a fixed file in the working directory. The state vector, initial marking and
   * transitions go inside \model, and the measures follow it. Only opening the file can raise the
   * IOException; PrintWriter records later write errors instead of throwing.
   */
  void writeModel() {
    try {
      PrintWriter f = new PrintWriter(new FileWriter("wmca.mod"));
      f.println("\\model {");
      writeStateVector(f);
      writeInitial(f);
      writeTransitions(f);
      f.println("}");
      writePerformanceMeasures(f);
      f.close();
    }
    catch (IOException e) {
      JOptionPane.showMessageDialog(null, "The model file wmca.mod could not be written: " + e.getMessage(), "ZalnoBex : Error", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**
   * The measure names written here, such as "place p" and "transition t" followed by a number, are
   * what parseResults later searches for.
   */
  void writePerformanceMeasures(PrintWriter f) {
    f.println("\\performance{");
    writePlaceStateMeasures(f);
    writeTransitionStateMeasures(f);
    writeTransitionCountMeasures(f);
    f.println("}");
  }
  
  void writePlaceStateMeasures(PrintWriter f) {
    PetriUnitList list=Places;
    while (list != null) {
      f.println("\t\\statemeasure{Mean tokens on place p" + list.p.UniqueNumber + "} {");
      f.println("\t\t\\estimator{mean variance distribution}");
      f.println("\t\t\\expression {p" + list.p.UniqueNumber + "}");
      f.println("\t}");
      list=list.next;
    }
  }
  
  void writeStateVector(PrintWriter f) {
    // Declares one long variable per place, separated by commas, with the closing brace printed
    // after the last one.
    f.println("\t\\statevector{");
    String name=new String("p");
    f.print("\t\t\\type{long} {");
    PetriUnitList list=Places;
    while (list != null) {
      f.print(name + list.p.UniqueNumber);
      if (list.next!=null)
        f.print(", ");
      else
        f.println("}");
    list=list.next;
    }
    f.println("\t}");
  }
  
  void writeTransitionCountMeasures(PrintWriter f) {
    PetriUnitList list=Transitions;
    while (list != null) {
      // Only transitions with Type false get a throughput measure; these are the ones written with
      // \rate in writeTransitions.
      if (((Transition)list.p).Type==false) {
        f.println("\t\\countmeasure{Throughput for transition t" + list.p.UniqueNumber + "} {");
        f.println("\t\t\\estimator{mean}");
        f.println("\t\t\\precondition{1}");
        f.println("\t\t\\postcondition{1}");
        f.println("\t\t\\transition{t" + list.p.UniqueNumber + "}");
        f.println("\t}");
      }
      list=list.next;
    }
  }
  
  void writeTransitionStateMeasures(PrintWriter f) {
    PetriUnitList list=Transitions;
    while (list != null) {
      f.println("\t\\statemeasure{Enabled probability for transition t" + list.p.UniqueNumber + "} {");
      f.println("\t\t\\estimator{mean}");
      writeExpression((Transition)(list.p),f);
      f.println("\t}");
      list=list.next;
    }
  }

  void writeTransitions(PrintWriter f) {
    PetriUnitList list=Transitions;
    while (list != null) {
      f.println("\t\\transition{t" + list.p.UniqueNumber + "} {");
      writeCondition((Transition)(list.p),f);
      writeAction((Transition)(list.p),f);
      // Type decides whether Rate is written as \rate or as \weight.
      if (((Transition)list.p).Type==false) 
        f.println("\t\t\\rate{" + ((Transition)list.p).Rate + "}");
      else
        f.println("\t\t\\weight{" + ((Transition)list.p).Rate + "}");
      f.println("\t}");
      list=list.next;
    }
  }
}
