package socket3.messages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.lang.RotableInteger;

import socket3.AckSocket;

/**
 * Message de sequence : encapsule un message avec le numero de sequence de l'emetteur, son
 * dernier acquittement (ack) et le dernier acquittement recu du pair (ackack).
 * Forme sur le reseau, sur une ligne : "SEQ seq ack ackack message".
 * Un message XML commence par '<', il ne peut donc pas etre pris pour un Seq.
 */
public class Seq
{
	/**
	 * matches() must cover the whole string. DOTALL lets the message span newlines, and the
	 * message may be empty, as in "SEQ 1 2 3 ".
	 */
	private static final Pattern PATTERN = Pattern.compile("SEQ (\\d{1,10}) (\\d{1,10}) (\\d{1,10}) (.*)", Pattern.DOTALL);
	
	private RotableInteger seq;
	private RotableInteger ack;
	private RotableInteger ackack;
	private String encapsuled;
	
	/**
	 * @return true si le message recu est un Seq
	 */
	public static boolean is(String message)
	{
		return PATTERN.matcher(message).matches();
	}
	
	/**
	 * Lit un Seq recu. Les entiers ont la fenetre de AckSocket, pour etre comparables aux siens.
	 * @param message un message tel que is(message) est vrai
	 */
	public Seq(String message)
	{
		Matcher matcher = PATTERN.matcher(message);
		// This rejects exactly the strings that is() rejects.
		if(!matcher.matches()) throw new IllegalArgumentException("Not a Seq message: " + message);
		
		// Each number is parsed from its decimal digits and given AckSocket's window.
		this.seq = new RotableInteger(Integer.parseInt(matcher.group(1)), AckSocket.CAPACITY);
		this.ack = new RotableInteger(Integer.parseInt(matcher.group(2)), AckSocket.CAPACITY);
		this.ackack = new RotableInteger(Integer.parseInt(matcher.group(3)), AckSocket.CAPACITY);
		this.encapsuled = matcher.group(4);
	}
	
	public Seq(RotableInteger seq, RotableInteger ack, RotableInteger ackack, String message)
	{
		this.seq = seq;
		this.ack = ack;
		this.ackack = ackack;
		this.encapsuled = message;
	}
	
	public RotableInteger getSeq()
	{
		return this.seq;
	}
	
	public RotableInteger getAck()
	{
		return this.ack;
	}
	
	public RotableInteger getAckack()
	{
		return this.ackack;
	}
	
	public String getEncapsuled()
	{
		return this.encapsuled;
	}
	
	/**
	 * @return la forme sur le reseau, la meme a chaque appel (renvoi apres reconnexion)
	 */
	public String builtMessage()
	{
		// The fields are joined with single spaces, in the order PATTERN reads them back.
		return "SEQ " + this.seq + " " + this.ack + " " + this.ackack + " " + this.encapsuled;
	}
	
	/**
	 * Deux Seq sont egaux s'ils ont le meme numero de sequence : c'est ainsi qu'un doublon est
	 * reconnu.
	 */
	@Override
	public boolean equals(Object obj)
	{
		// ack, ackack and the encapsulated text play no part in equality.
		return obj instanceof Seq && this.seq.equals(((Seq) obj).seq);
	}
}
