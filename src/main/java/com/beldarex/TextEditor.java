/*
 * Builds a one-panel text editor whose buttons share the text area, the field f1 and the path held
 * in filename. Opening a file loads it into the area and sets filename, and saving writes the area
 * back to that path. Creating a file takes two steps: the create button disables the other buttons
 * and enables f1, then Enter takes the typed name, writes the current text there and restores the
 * buttons. f1 serves both for typing the name and for showing status messages.
 */
package com.beldarex;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class TextEditor extends JPanel implements ActionListener
{
    JButton b1 = new JButton("OpenFile");
    JButton b2 = new JButton("SaveFile");
    JButton b3 = new JButton("Create New File");
    JButton b4 = new JButton("Enter");
    JTextField f1 = new JTextField(15);
    JLabel l2 = new JLabel();
    JLabel l3 = new JLabel("Current File:");
    JTextArea area = new JTextArea(26,52);
    JScrollPane scroll = new JScrollPane(area);
    JFileChooser chooser  = new JFileChooser();
    /**
     * Path that Save writes to; it is null until a file is opened or created, so saving before
     * that ends in the Save Failed message.
     */
    String filename;

    public TextEditor(){

        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        add(b1);
        add(b2);
        add(b3);
        add(f1);
        add(b4);
        add(l3);
        add(l2);
        add(scroll);
        setBackground(Color.lightGray);
        setVisible(true);
        f1.setEnabled(false);
        b4.setEnabled(false);

        b1.addActionListener(e -> {
            chooser.showOpenDialog(null);
            try {
                // A null selection makes f.getAbsolutePath throw NullPointerException, which the
                // empty catch ignores, so the area and filename stay as they were.
                File f =chooser.getSelectedFile();
                FileReader reader = new FileReader(f.getAbsolutePath());
                BufferedReader br = new BufferedReader(reader);
                // read replaces the whole content of the area with the file's text; the null
                // argument is the stream description.
                area.read(br, null);
                br.close();
                // Only a file that was read becomes the one Save writes to.
                filename = f.getAbsolutePath();
                area.requestFocus();
                l2.setText(filename);
            }catch(IOException ioex) {
                f1.setText("Open Failed");
            }catch(NullPointerException nullex) {

            }

        });

        b2.addActionListener(event ->{
            try {

                FileWriter fw = new FileWriter(filename);
                PrintWriter pw = new PrintWriter(fw);
                String str = area.getText();
                pw.print(str);
                pw.close();
                f1.setText("File Saved");
            }catch(IOException ioexception) {
                f1.setText("Save Failed");
            }catch(NullPointerException nullexception) {
                f1.setText("Save Failed");
            }

        });

        b3.addActionListener(actionevent ->{

            b1.setEnabled(false);
            b2.setEnabled(false);
            f1.setEnabled(true);
            b4.setEnabled(true);
            b3.setEnabled(false);
            // Clearing the field removes any earlier status message before the new file name is
            // typed.
            f1.setText(null);

        });

        b4.addActionListener(enterfilename ->{

            f1.setEnabled(false);
            b4.setEnabled(false);
            b1.setEnabled(true);
            b2.setEnabled(true);
            b3.setEnabled(true);
            // The typed text is used as given, so a bare name resolves against the working
            // directory.
            filename = f1.getText();
            f1.setText("File Created");
            l2.setText(filename);
            try{

                // FileWriter creates the file or truncates an existing one, and the area's current
                // text is written into it, so the new file starts with whatever is being edited.
                FileWriter fw2 = new FileWriter(filename);
                PrintWriter pw2 = new PrintWriter(fw2);
                String str2 = area.getText();
                pw2.print(str2);
                pw2.close();

            }catch(IOException createfile){
                f1.setText("Create Failed");

            }
        });

    }


    @Override
    public void actionPerformed(ActionEvent ae) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
