package socket3.messages;

/**
 * Reconnait les messages de test de connexion "&lt;ping /&gt;" et "&lt;pong /&gt;".
 */
public class PingPong
{
	public static boolean isPing(String message)
	{
		// The constant comes first, so a null message returns false. Only the exact text matches,
		// with no surrounding spaces.
		return "<ping />".equals(message);
	}
	
	public static boolean isPong(String message)
	{
		return "<pong />".equals(message);
	}
}
