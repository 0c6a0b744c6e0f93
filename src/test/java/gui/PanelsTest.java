/*
 * Exercises the message bar and the bid list without a display: a bar showing two messages stays
 * visible until both are cancelled, and a proposal panel archives a bid only once a later one
 * arrives.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import gui.modegame.PanelProposal;
import model.Messages;

/**
 * Le bandeau des messages et la pile des annonces, sans écran.
 */
public class PanelsTest
{
	@Test
	public void aKeptMessageComesBackOnceThenTheBarCanBeHidden()
	{
		PanelError bar = new PanelError();
		bar.show(Messages.SERVER_REBOOT);
		bar.show(Messages.TABLE_FULL);
		// Cancelling the later message still leaves the earlier one shown, so the bar stays
		// visible.
		bar.cancelError(Messages.TABLE_FULL);
		assertTrue(bar.isVisible());
		bar.cancelError(Messages.SERVER_REBOOT);
		assertFalse(bar.isVisible());
	}

	@Test
	public void theFirstBidArchivesNothing()
	{
		PanelProposal proposal = new PanelProposal(0);
		proposal.addProp("Trèfle");
		assertEquals(0, proposal.getList().getModel().getSize());
		proposal.addProp("Pique");
		assertEquals(1, proposal.getList().getModel().getSize());
	}
}
