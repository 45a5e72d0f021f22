/*
 * Shows a window that asks for an analysis server's host and port. When the submit button is
 * pressed, it closes itself and hands both texts, as typed, with DFrame.p to a new BDDClientUDP.
 * Only the titled constructor adds the fields and wires the button.
 */
package ZalnoBex;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class BDDAnalysisFrame extends JFrame {
    
    JButton submitButton = new JButton("Perform Analysis");
    
    JTextField serverLocationText = new JTextField("analysis-server.example",15);
    JTextField serverPortText = new JTextField("4016",5);
    
    JLabel serverLocationLabel = new JLabel("Server Location:",SwingConstants.RIGHT);
    JLabel serverPortLabel = new JLabel("Server Port:",SwingConstants.RIGHT);
    
    /**
     * Two rows of label and field pairs, filled in the order they are added: location first, then
     * port.
     */
    JPanel centerGridPanel = new JPanel(new GridLayout(2, 2));
    
    /**
     * Adds no components and no listener, so this frame has nothing to submit.
     */
    public BDDAnalysisFrame() {
        super();
    }
    
    public BDDAnalysisFrame(String title) {
        super(title);
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                submitAction();
            }
        }
        );
        centerGridPanel.add(serverLocationLabel);
        centerGridPanel.add(serverLocationText);
        centerGridPanel.add(serverPortLabel);
        centerGridPanel.add(serverPortText);
        getContentPane().add(centerGridPanel,BorderLayout.CENTER);
        getContentPane().add(submitButton,BorderLayout.SOUTH);
    }
    
    /**
     * Neither the host nor the port is checked here, so an empty or non-numeric port is passed on
     * unchanged.
     */
    public void submitAction() {
        dispose();
        String sLocation = serverLocationText.getText();
        String port = serverPortText.getText();
        new BDDClientUDP(sLocation, port, DFrame.p);
    }
    
} // class BDDAnalysisFrame
