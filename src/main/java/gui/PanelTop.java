/*
 * Stacks the error panel above the announcement panel in a single bar.
 */
package gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class PanelTop extends JPanel
{
	public PanelTop(PanelError panelError, PanelAnnouncement panelAnnouncement)
	{
		setLayout(new BorderLayout());
		add(panelError, BorderLayout.PAGE_START);
		add(panelAnnouncement, BorderLayout.PAGE_END);
	}
}
