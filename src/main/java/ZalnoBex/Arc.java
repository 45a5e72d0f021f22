package ZalnoBex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Endpoints are held twice: from/to give the drawing direction, and p/t give the place and
 * transition whatever the direction. A weight of -1 marks an inhibitor arc. Type 0 is a spline and
 * type 1 is a straight line.
 */
public class Arc extends PetriUnit					// This class defines the Arc class which inherits from several of the default functionalities
// of an abstract Petrinet object. An arc handles properties that are mostly unique to itself.
// These properties include the points and handles that define its spline and location.
{
    public int weight;
    public int type = 0;
    public PetriUnit from;
    public PetriUnit to;
    public Place p;
    public Transition t;
    /**
     * Handles in drawing order from source to target. Only the first numpoints entries are live,
     * and selected runs parallel to them.
     */
    public Point[] points;
    public boolean toPlace;
    public boolean[] selected;
    public int numpoints;
    
    public static Subnet Parent = null;
    
    int handleSpot = -1;
    
    JDialog ADialog;
    JTextField ADPWeightval;
    JCheckBox splnCheck;
    JCheckBox inhCheck;
    
    /**
     * addHandle must run before setBound, because setBound reads points[0].
     */
    Arc(PetriUnit f, int w, PetriUnit g, Place p, Transition t, int type)
    {
        this.type = type;
        from = f;
        to = g;
        this.p = p;
        this.t = t;
        weight = w;
        numpoints = 0;
        points = new Point[10];
        selected = new boolean[10];
        // The arc points into the place only when the target is that same place object.
        toPlace = (g == p);
        for(int a=0;a<10;a++)
            selected[a]=false;
        addHandle();
        setBound();
    }
    
    /**
     * Reads the weight text and the checkboxes back into the arc. If the text is not a number, an
     * error box opens at the dialog's position and the dialog stays open.
     */
    public void ADOKButtonAction(ActionEvent e) //OK button pressed after attribute change.
    {
        try
        {
            // Empty text gives weight -1 with Inhibitor ticked and 1 otherwise. The inhibitor
            // listener clears the field, so this is the normal path after toggling it.
            if(ADPWeightval.getText().equals(""))
            {
                if(inhCheck.isSelected())
                    weight = -1;
                else
                    weight = 1;
                if(splnCheck.isSelected())
                    type = 0;
                else
                    type = 1;
                ADialog.dispose();
                return;
            }
            Integer temp = new Integer(ADPWeightval.getText());
            weight = temp.intValue();
            if(weight<0)
                weight = -1; //Limit weight to non-negative (or -1)
            // Ticking Inhibitor overrides any typed weight. A typed 0 is kept as 0.
            if(inhCheck.isSelected())
                weight = -1;
            if(splnCheck.isSelected())
                type = 0;
            else
                type = 1;
            ADialog.dispose();
        }
        
        catch( NumberFormatException except )
        {
            JOptionPane errPane = new JOptionPane("Invalid Number!", JOptionPane.ERROR_MESSAGE);
            JDialog errDialog = errPane.createDialog(DFrame.MyFrame, "Error!");
            errDialog.setLocation(ADialog.getLocation().x,ADialog.getLocation().y);
            errDialog.show();
        }
    }
    
    /**
     * Adds the first default handle when there are none. Otherwise it inserts a handle at
     * handleSpot, as set by in(). With handleSpot at -1 and handles present, nothing changes.
     */
    void addHandle()
    {
        if(numpoints < 1)
        {
            numpoints = 1; //We always have at least one handle.
            points[0]=new Point();
            // Example: from (0,0) and to (100,0) give a spline handle at (50,-10) and a line
            // handle at (50,0).
            if(type==0)
            {
                // For a spline arc, the (single) handle is raised by [(y-y2) / 10, (x1 - x2) / 10].
                // This provides the nice curves at -.1 gradient, and still handles horizontal arcs.
                points[0].x = (from.x+to.x)/2 - (from.y-to.y)/10;
                points[0].y = (from.y+to.y)/2 + (from.x-to.x)/10;
            }
            else // Otherwise, (line arc) it is in the middle.
            {
                points[0].x = (from.x+to.x)/2;
                points[0].y = (from.y+to.y)/2;
            }
            return;
        }
        // The shift below writes index numpoints after the increment, so the array needs at least
        // the old count plus two slots. Growing rebuilds selected, which drops any selection.
        if(points.length < numpoints+3)
        {
            Point[] temppoints = points;
            points = new Point[temppoints.length+10];
            selected = new boolean[temppoints.length+10];
            for(int a=0; a<numpoints; a++)
            {
                points[a] = temppoints[a];
                selected[a] = false;
            }
        }
        if(handleSpot > -1 && numpoints>0)
        {
            int p1x, p1y, p2x, p2y;
            numpoints++;
            int a = numpoints;
            while(a>handleSpot)
            {
                points[a] = points[a-1];
                selected[a] = selected[a-1];
                a--;
            }
            // After the shift, a equals handleSpot. The new handle goes at the midpoint of its
            // neighbours, using the source node before the first handle and the target node after
            // the last.
            if(a>0)
            {
                p1x = points[a-1].x;
                p1y = points[a-1].y;
            }
            else
            {
                p1x = from.x;
                p1y = from.y;
            }
            if(a<numpoints-1)
            {
                p2x = points[a+1].x;
                p2y = points[a+1].y;
            }
            else
            {
                p2x = to.x;
                p2y = to.y;
            }
            points[a] = new Point();
            selected[a] = false;
            points[a].x = (p1x + p2x)/2;
            points[a].y = (p1y + p2y)/2;
        }
// We shouldn't really be in the else case unless we use add handle with a point not in a handleSpot.
        return;
    }
    
    public boolean canFireFrom()		// And input or inhibitor arc is enabled if its weight
    {
        if(weight<0)
        {											// Inhibitor arcs are enabled only when the place holds no tokens.
            if(p.tokens==0)
                return true;
            else
                return false;
        }
        // A weight of 0 is always enabled here when the place's count is not negative.
        if(weight<=p.tokens)
            return true;			// If there are enough tokens in the input place, or the place's
        if(p.tokens<0)
            return true;					// capacity is infinite, we can fire from it.
        return false;
    }
    
    public boolean canFireTo()	// And output arc is deemed enabled if firing the arc would not
    {									// cause the place's capacity to overflow.
        // A negative limit means no limit. Example: limit 5, tokens 3, weight 2 is enabled,
        // because 5 >= 3+2.
        if(p.limit<0)
            return true;
        if(p.limit>=p.tokens+weight)
            return true;
        return false;
    }
    
    /**
     * The copy keeps anArc's number of handles; the caller gives it their positions with
     * copyPoints.
     */
    public Arc copyArc(Arc anArc)   // Returns an arc with the same properties as anArc. Also sets toPlace.
    {
        Arc aCopy = new Arc(anArc.from,anArc.weight,anArc.to,anArc.p,anArc.t,anArc.type);
        aCopy.toPlace = toPlace;
        aCopy.numpoints = anArc.numpoints;
        aCopy.selected = new boolean[anArc.points.length];
        return aCopy;
    }
    
    public Point[] copyPoints()		// Returns a Point[] with the property that all points in points are null,
    {										// in which case they will remain null, thus creating a "null" array.
        // In any other non-null case, the point at a given entry of points[] is
        // copied into a new copy array, also at that position.  I.e.: points[a]!=null -> copy[a].x==points[a].x;
        Point[] copy = new Point[points.length];
        for(int a=0; a<points.length; a++)
            if(points[a]!=null)
            {
                copy[a] = new Point();
                copy[a].x=points[a].x;
                copy[a].y=points[a].y;
            }
        return copy;
    }
    
    /**
     * Relinks all four endpoints to their nodes' copy fields, so those must already point at the
     * copied nodes.
     */
    public void deepCopy2()		// There exist no separate "deep" and "shallow" copies for arcs.
    {
        from = from.copy;
        to = to.copy;
        p = (Place)p.copy;
        t = (Transition)t.copy;
    }
    
    public void delete()
    {
    }
    
    boolean deleteSelected()		// If all the handles are selected, all of them,
    {										// and thus the arc itself must be deleted.
        // The inner while re-tests index a because removeHandle shifts the next handle into it.
        // Handles removed before returning true stay removed.
        for (int a = 0; a<numpoints; a++)
            while(a<numpoints && selected[a])
            {
                if(numpoints==1)
                    return true;
                handleSpot = a;
                removeHandle();
            }
        return false;
    }
    
    /**
     * A modal dialog: show() blocks until OK disposes it. The arc counts as place-to-transition
     * when it appears in t.ArcsIn.
     */
    public void dialog() {       // Used to display an arc's attributes in a dialog window.
        ADialog = new JDialog(DFrame.MyFrame,
        "Arc Attributes", true);
        Container contentPane = new JPanel();
        contentPane.setLayout(new GridLayout(4,2));
        JButton OKButton = new JButton();
        JLabel ASrc = new JLabel("Arc Source:");
        String sourceText = new String();
        String destText = new String();
        PetriUnitList tempList = t.ArcsIn;
        boolean placeSource = false;
        while(tempList != null)
        {
            if(tempList.p == this)
                placeSource = true;
            tempList = tempList.next;
        }
        if(placeSource)
        {
            // Node names are joined by "::", so a heritage of {"a","b"} reads "a::b".
            String[] sourcex = p.getHeritage();
            for(int a=0; a< sourcex.length; a++)
            {
                sourceText = sourceText.concat(sourcex[a]);
                if(a!=sourcex.length-1)
                    sourceText = sourceText.concat("::");
            }
            String[] destx = t.getHeritage();
            for(int a=0; a< destx.length; a++)
            {
                destText  = destText.concat(destx[a]);
                if(a!=destx.length-1)
                    destText  = destText.concat("::");
            }
        }
        else
        {
            String[] sourcex = t.getHeritage();
            for(int a=0; a< sourcex.length; a++)
            {
                sourceText = sourceText.concat(sourcex[a]);
                if(a!=sourcex.length-1)
                    sourceText = sourceText.concat("::");
            }
            String[] destx = p.getHeritage();
            for(int a=0; a< destx.length; a++)
            {
                destText  = destText.concat(destx[a]);
                if(a!=destx.length-1)
                    destText  = destText.concat("::");
            }
        }
        JLabel ASrcval = new JLabel(sourceText);
        JLabel ADest = new JLabel("Arc Destination:");
        JLabel ADestval = new JLabel(destText);
        JLabel APWeight = new JLabel("Weight:");
        ADPWeightval = new JTextField();
        Integer temp = new Integer(weight);
        ADPWeightval.setText(temp.toString());
        ADPWeightval.setColumns(10);
        OKButton.setText("OK");
        OKButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                ADOKButtonAction(e);
            }
            
        });
        ADPWeightval.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                ADOKButtonAction(e);
            }
            
        });
        splnCheck = new JCheckBox("Spline", (type==0));
        inhCheck = new JCheckBox("Inhibitor", (weight==-1));
        // Inhibitor is disabled when the target's type is 2 or when this arc is in t.ArcsOut.
        if(to.getType()!=2)
        {
            PetriUnitList arcList = t.ArcsOut;
            while(arcList != null)
            {
                if(arcList.p == this)
                {
                    inhCheck.setEnabled(false);
                    break;
                }
                arcList = arcList.next;
            }
        }
        else
            inhCheck.setEnabled(false);
        if(weight==-1)
        {
            ADPWeightval.setText("");
            ADPWeightval.setEnabled(false);
        }
        inhCheck.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ADPWeightval.setEnabled(!ADPWeightval.isEnabled());
                ADPWeightval.setText("");
                ADPWeightval.repaint();
            }
        }
        );
        ADialog.getContentPane().add(contentPane, BorderLayout.CENTER);
        contentPane.add(ASrc);
        contentPane.add(ASrcval);
        contentPane.add(ADest);
        contentPane.add(ADestval);
        contentPane.add(APWeight);
        contentPane.add(ADPWeightval);
        contentPane.add(splnCheck);
        contentPane.add(inhCheck);
        ADialog.getContentPane().add(OKButton, BorderLayout.SOUTH);
        ADialog.pack();
        ADialog.setLocation(DFrame.MyFrame.getLocation().x + DFrame.MyFrame.getBounds().width/2 - ADialog.getBounds().width/2, DFrame.MyFrame.getLocation().y + DFrame.MyFrame.getBounds().height/2 - ADialog.getBounds().height/2);
        ADialog.show();
    }
    
    /**
     * Weights of 0 or less remove nothing, and a place with a negative token count is left as it
     * is.
     */
    public void fireFrom()			// If the arc has a negative weight, the enablement of the arc may
    {									// be dependent on nohting at all, as in the case with inhibitor
        if(weight<=0)				// arcs. Thus we assume it fires "properly".
            return;
        if(p.tokens<0)
            return;
        p.tokens -= weight;
    }
    
    public void fireTo()
    {
        if(p.tokens>=0)
            p.tokens += weight;
    }
    
    /**
     * Prepends one node for each handle inside r, with the handle index in extra. The list comes
     * back unchanged when no handle matches.
     */
    PetriUnitList getSelected(Rectangle r, PetriUnitList x)
    {
        for(int a = 0; a<numpoints;a++)
            if(r.contains(points[a]))
            {
                x = new PetriUnitList(this, x);
                x.extra = a;
            }
        return x;
    }
    
    public int getType()
    {
        return 1;
    }
    
    /**
     * A hit means the point lies within 3 units of a handle on both axes. handleSpot is left on
     * that handle for move, isSelected, addHandle and removeHandle, or set to -1 on a miss.
     */
    boolean in(int x, int y)
    {
        for(handleSpot = 0; handleSpot<numpoints; handleSpot++)
            if(points[handleSpot].x-x>-4&&points[handleSpot].x-x<4)
                if(points[handleSpot].y-y>-4&&points[handleSpot].y-y<4)
                    return true;
        handleSpot = -1;
        return false;
    }
    
    /**
     * Valid only after in() returned true, since index -1 throws.
     */
    boolean isSelected()
    {
        return selected[handleSpot];
    }
    
    void move(int x, int y)
    {
        if(handleSpot>-1)
        {
            points[handleSpot].x += x;
            points[handleSpot].y += y;
        }
    }
    
    boolean moveSelected(int x, int y)
    {
        for(int handleSpot2 = 0; handleSpot2<numpoints; handleSpot2++)
        {
            if(selected[handleSpot2])
            {
                points[handleSpot2].x += x;
                points[handleSpot2].y += y;
            }
        }
        return false;
    }
    
    /**
     * Draws a Catmull-Rom chain from the source centre, through every handle, to the target's
     * edge. The first control point repeats the start and the last repeats the end, so the curve
     * passes through both.
     */
    void paint(Draw parent)
    {
        if(numpoints<1)
            return;	//If there are no handles, we don't draw.
        if(from == Parent || to == Parent)
            return;  //We don't draw arcs going to or from the Parent subnet.
        //ordered pairs for the catmull-rom lines.
        float ax=0,bx=0,cx=0,px=0,ay=0,by=0,cy=0,py=0;
        
        //first control point.
        int p0x = (int)(from.getCenterX()*scale);
        int p0y = (int)(from.getCenterY()*scale);
        
        //second control point, also the starting point.
        int p1x = p0x;
        int p1y = p0y;
        
        //third control point.
        int p2x = (int)(points[0].x*scale);
        int p2y = (int)(points[0].y*scale);
        
        //fourth control point, also the end point.
        int p3x, p3y;
        
        for(int xx=0; xx<numpoints; xx++)
            if(selected[xx]){
                parent.g.setColor(selectedColor);
                parent.g.fillRect((int)(points[xx].x*scale)-four, (int)(points[xx].y*scale)-four, eight+1, eight+1);
            }
        // This is the direction from the last handle to the target centre, used to find where the
        // arc meets the target's edge.
        int dx = points[numpoints-1].x-to.getCenterX(); //points for working out
        int dy = points[numpoints-1].y-to.getCenterY(); //arc annotation, etc.
        int dx2, dy2;
        parent.resetPoints();
        parent.addPoint(p0x,p0y);
        if(weight==-1){
            parent.g.setColor(Color.red); //Inhibitor arcs are drawn in red.
        }
        else{
            parent.g.setColor(Color.black); //For 'normal' arcs.
        }
        if(parent.drawHandles)
            parent.g.fillRect(p2x-two, p2y-two, four, four);
        if(weight>1&&scale>=.7){
            Integer temp = new Integer(weight);
            parent.g.drawString(temp.toString(), p2x,p2y-ten);
        }
        // Each pass draws the segment p1->p2, with p0 and p3 as neighbours. Past the last handle
        // p3 is the edge point, and on the final pass it repeats p2. After the loop p1 is the end
        // point.
        for(int b = 1; b<=numpoints+1; b++)
        {
            if(b<numpoints)
            {
                p3x = (int)(points[b].x*parent.scale);
                p3y = (int)(points[b].y*parent.scale);
                if(parent.drawHandles)
                    parent.g.fillRect(p3x-two, p3y-two, four, four);
            }
            else if(b==numpoints)
            {
                p3x = to.xEdge(dx,dy);
                p3y = to.yEdge(dx,dy);
            }
            else
            {
                p3x = p2x;
                p3y = p2y;
            }
            if(type==0){
                // These are the cubic coefficients of the standard Catmull-Rom form with tension
                // one half. The point at t is ((a t^3 + b t^2 + c t) and p1, with a, b and c
                // halved as below.
                ax = -p0x + 3*p1x - 3*p2x + p3x;
                bx = 2*p0x - 5*p1x + 4*p2x - p3x;
                cx = -p0x + p2x;
                px = p1x;
                ay = -p0y + 3*p1y - 3*p2y + p3y;
                by = 2*p0y - 5*p1y + 4*p2y - p3y;
                cy = -p0y + p2y;
                py = p1y;
                ax = ax/2;
                bx = bx/2;
                cx = cx/2;
                ay = ay/2;
                by = by/2;
                cy = cy/2;
                parent.catmullRom(ax, bx, cx, px, ay, by, cy, py, 10);
                
            }
            else
                parent.addPoint(p1x, p1y);
            p0x = p1x;
            p1x = p2x;
            p2x = p3x;
            p0y = p1y;
            p1y = p2y;
            p2y = p3y;
        }
        parent.addPoint(p1x, p1y);
        parent.drawPoints();		// Draw the points we just added in a single spline or polygon.
        if(weight==-1){
            parent.background = Color.lightGray;
            parent.edge = Color.red;
            parent.circle(p1x,p1y,five);
            parent.edge = Color.black;
        }
        else{
            float dx3,dy3;
            // The arrow direction runs from the point 75% along the last segment to the end, so it
            // follows the curve's final bend.
            if(type==0){
                float u = .75f;
                dx3 = ax*u*u*u + bx*u*u + cx*u +px;
                dy3 = ay*u*u*u + by*u*u + cy*u +py;
                dx3 = p1x-dx3;
                dy3 = p1y-dy3;
            }
            else{
                dx3 = p1x-p0x;
                dy3 = p1y-p0y;
            }
            // Example: d = (10,0) puts the back corners at p1 + five*(-1, 1) and p1 + five*(-1,
            // -1).
            float scaleFactor = (float)five/(float)Math.sqrt(dx3*dx3+dy3*dy3);
            dx2 = p1x+(int)(scaleFactor*(-dx3-dy3)); //Arrowheads are as long as they are wide.
            dy2 = p1y+(int)(scaleFactor*(dx3-dy3)); //Arrowhead is drawn (roughly)
            dx = p1x+(int)(scaleFactor*(-dx3+dy3)); //halfway between halfway of
            dy = p1y+(int)(scaleFactor*(-dy3-dx3)); //the line and the corner of the end node.
            int[] drX = new int[3];
            int[] drY = new int[3];
            drX[0] = p1x;
            drX[1] = dx2;
            drX[2] = dx;
            drY[0] = p1y;
            drY[1] = dy2;
            drY[2] = dy;
            parent.g.fillPolygon(drX, drY, 3); //Draw the arrowhead.
        }
    }
    
    void print()
    {
        from.printname();
        to.printname();
    }
    
    /**
     * True when p is either endpoint.
     */
    boolean removeArc(PetriUnit p)
    {
        if(from == p)
            return true;
        if(to == p)
            return true;
        return false;
    }
    
    /**
     * The last handle is never removed. Afterwards handleSpot equals numpoints, so callers must
     * set it again before the next removal.
     */
    void removeHandle()
    {
        if(handleSpot>-1&&numpoints>1)
        {
            numpoints--;
            while(handleSpot<numpoints)
            {
                points[handleSpot] = points[handleSpot+1];
                selected[handleSpot] = selected[handleSpot+1];
                handleSpot++;
            }
        }
        return;
    }
    
    /**
     * Only handle a is tested.
     */
    boolean removeSelected(Rectangle r, int a)
    {
        if(r.contains(points[a]))
            return true;
        return false;
    }
    
    void resetHandle()	// Moves a single unselected handle back to its default position.
    {
        if(numpoints==1)
        {
            if(selected[0]){
                return;
            }
            if(type==0){
                points[0].x = (from.x+to.x)/2 - (from.y-to.y)/10;
                points[0].y = (from.y+to.y)/2 + (from.x-to.x)/10;
            }
            else{
                points[0].x = (from.x+to.x)/2;
                points[0].y = (from.y+to.y)/2;
            }
        }
    }
    
    /**
     * The bound is in unscaled model coordinates and padded by 10 on every side.
     */
    void setBound()		// Set the bound for this arc.  We add the bounds of the two nodes that
    {							// the arc joins together.
        if(bound==null)
            bound = new Rectangle();
        if(bound==null)
            System.out.println("We appear to have run out of memory.");
        if(from.bound==null||to.bound==null)
            System.out.println("We appear to have run out of memory oops.");
        bound.setSize(1,1);
        bound.setLocation(from.x, from.y);
        bound.add(from.bound);
        bound.add(to.bound);
        if(type==1)    //If this is a straight line arc, its handles and end nodes cover the entire arc.
        {
            for(int a=0; a<numpoints; a++)
                bound.add(points[a]);
            bound.x-=10;
            bound.y-=10;
            bound.width+=20;
            bound.height+=20;
            return;
        }
        // The spline bound starts its first segment at the source's edge point rather than its
        // centre. It then samples each segment at t = 0.1 through 0.9.
        int p0x = points[0].x-from.getCenterX();
        int p0y = points[0].y-from.getCenterY();
        int q1x = 0;
        int q1y = 0;
        int q2x = 0;
        int q2y = 0;
        int q3x = 0;
        int q3y = 0;
        int q4x = 0;
        int q4y = 0;
        
        
        int p1x = from.getCenterX();
        int p1y = from.getCenterY();
        int p2x = from.xEdge(p0x,p0y);
        int p2y = from.yEdge(p0x,p0y);
        int p3x = points[0].x;
        int p3y = points[0].y;
        int nextX, nextY;
        int temp1, temp2;
        int dx = points[numpoints-1].x-to.getCenterX();
        int dy = points[numpoints-1].y-to.getCenterY();
        for(int s = 1; s<=numpoints+1; s++){
            if(s<numpoints){
                nextX = points[s].x;
                nextY = points[s].y;
            }
            else if(s==numpoints){
                nextX = to.xEdge(dx,dy);
                nextY = to.yEdge(dx,dy);
            }
            else{
                nextX = to.getCenterX();
                nextY = to.getCenterY();
            }
            // q1 is the cubic coefficient, q2 the quadratic, q4 the linear and q3 the constant.
            // Integer division truncates them.
            temp1 = -p1x + 3*p2x - 3*p3x + nextX;
            temp2 = 2*p1x - 5*p2x + 4*p3x - nextX;
            q1x = temp1/2;
            q2x = temp2/2;
            q4x = -p1x + p3x;
            q3x = p2x;
            temp1 = -p1y + 3*p2y - 3*p3y + nextY;
            temp2 = 2*p1y - 5*p2y + 4*p3y - nextY;
            q1y = temp1/2;
            q2y = temp2/2;
            q4y = -p1y + p3y;
            q3y = p2y;
            q4x = q4x/2;
            q4y = q4y/2;
            // Every segment gets ten steps.
            temp1 = 10;
            bound.add(p2x, p2y);
            for(float f=1F/temp1;f<=.99;f+=1F/temp1){
                temp2 = (int)(q3x+q4x*f);
                temp2+= (int)(q2x*f*f);
                temp2+= (int)(q1x*f*f*f);
                int temp3 = (int)(q3y+q4y*f);
                temp3+= (int)(q2y*f*f);
                temp3+= (int)(q1y*f*f*f);
                bound.add(temp2, temp3);
            }
            p1x = p2x;
            p2x = p3x;
            p3x = nextX;
            p1y = p2y;
            p2y = p3y;
            p3y = nextY;
        }
        bound.x-=10;
        bound.y-=10;
        bound.width+=20;
        bound.height+=20;
    }
    
    public void setSelect(boolean b)
    {
        for(int a=0; a<numpoints; a++)
            selected[a] = b;
    }
    
    public void setSelect(boolean b, Rectangle r)
    {
        for(int a=0; a<numpoints; a++)
            if(r.contains(points[a]))
                selected[a] = b;
    }
    
    public void toggleSelect(Rectangle r){
        for(int a=0; a<numpoints; a++)
            if(r.contains(points[a]))
                selected[a]=!selected[a];
    }
    
    public void unFireFrom()		// For arcs that are unbound, there is no "unfiring" and from which to be done.  The arc is deemed to always
    {									// be enabled and thus, to fire "properly".
        if(weight<=0)
            return;
        if(p.tokens<0)
            return;
        p.tokens += weight;
    }
    /**
     * Subtracts the weight regardless of the place's token count.
     */
    public void unFireTo()			// Again, infinite-capacity arcs are allways "enabled" and thus fire "properly".
    {
        p.tokens -= weight;
    }
}
