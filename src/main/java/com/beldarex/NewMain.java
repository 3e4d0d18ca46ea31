/*
 * Starts the program by placing one TextEditor panel in a fixed-size 600 by 500 window, centred on
 * screen, whose closing ends the program.
 */
package com.beldarex;

import javax.swing.JFrame;

public class NewMain {

    public static void main(String[] args) {

        TextEditor panel = new TextEditor();
        JFrame frame = new JFrame();
        frame.setTitle("Quick Edit");
        frame.setSize(600, 500);
        frame.setDefaultCloseOperation(JFrame. EXIT_ON_CLOSE);
        frame.setResizable(false);
        frame.setLocationRelativeTo(null);
        frame.add(panel);
        frame.setVisible(true);
    }
}
