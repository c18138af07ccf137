/*
 * Builds a right-click menu for a text area with a single item meant to copy the whole text. An
 * added listener selects all of the area's text, next to the standard copy action, which copies a
 * selection.
 */
package com.valrevex.drv6tools.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.text.DefaultEditorKit;

public class PopupMenu extends JPopupMenu
{
    public PopupMenu( final JTextArea text )
    {
        final JMenuItem copyItem = new JMenuItem(new DefaultEditorKit.CopyAction());
        copyItem.setText("Copy all to clipboard");
        copyItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                text.selectAll();
            }
        });
        add(copyItem);
    }
}
