package lib.lang;

import java.io.Serializable;

/**
 *         Classe immuable facilitant la manipulation des entiers de manière
 *         rotative. Par défaut l'ordre naturel est croissant, mais dans un
 *         contexte de rotations, l'entier 0 est plus grand ou égal à
 *         Integer.MAX_VALUE. Cette classe redéfinit donc la méthode
 *         compareTo() et conserve la fenêtre de rotation de l'entier.
 */
public class RotableInteger implements Serializable, Comparable<RotableInteger> {

	private final int window;

	private final int value;

	public RotableInteger(int value, int window) {
		// Zero is accepted even though the message says greater than zero; only negatives are
		// rejected.
		if (
			(this.value = value) < 0
		) throw new IllegalArgumentException("The value must be greater than zero.");
		if (
			(this.window = window) <= 0
		) throw new IllegalArgumentException("The window must be strictly positive.");
	}

	public String toString() {
		return value + "";
	}

	public int getWindow() {
		return window;
	}

	public int getValue() {
		return value;	
	}

	public RotableInteger getNext() {
		// Wraps from Integer.MAX_VALUE back to 0.
		int v = value != Integer.MAX_VALUE ? value + 1 : 0;
		return new RotableInteger(v, window);
	}

	public RotableInteger getPrevious() {
		// Wraps from 0 to Integer.MAX_VALUE.
		int v = value != 0 ? value - 1 : Integer.MAX_VALUE;
		return new RotableInteger(v, window);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof RotableInteger) {
			RotableInteger rotable = (RotableInteger) obj;
			// The window takes part in equality, so the same value with different windows is not
			// equal.
			return value == rotable.value & window == rotable.window;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return 31 * value + window;
	}

	@Override
	public int compareTo(RotableInteger o) {
		if (o.window != window)
			throw new ClassCastException("The rotable integers must have the same window.");
		// A value counts as greater when the other lies less than window steps behind it on the
		// ring. For example, with window 10, value 2 is greater than Integer.MAX_VALUE - 5.
		if (value == o.value)
			return 0;
		else if (value - window >= 0)
			if (value - o.value > 0 & value - o.value < window) return 1;
			else return -1;
		else if (o.value < value | o.value > Integer.MAX_VALUE - window + 1 + value) return 1;
		return -1;
	}
}
