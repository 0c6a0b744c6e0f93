package model;

/** Permet de définir une position au ordre de la table          <br />
 *  METHODE IMPORTANT  A lire   !! ============                   <br /> 
 *  increase() Ex.: 0 -> 1                                       <br />
 *  decrease() Ex.: 1 -> 0                                       <br />
 *  getValue() retourne la valeur de la position. Si non affecté <br />
 *  retourne une exception                                       <br />
 *  resset() remet à modifier une position                       <br />
 *  getRelativeComparedToMe(int) Renvoi un int Ex.: 3 et 1 -> 2  <br />
 *  isXX() Regarde si la position est à la place XX sur la table <br />
 *  isBefore(Position) self.value + 1 == Position.value          */
public class Position {
	
	/** Constantes de positions */
	public final static int BOTTOM = 0;
	/**
	 * Seats go counter-clockwise by value from BOTTOM: LEFT, TOP, then RIGHT.
	 */
	public final static int LEFT = 1;
	public final static int TOP = 2;
	public final static int RIGHT = 3;
	
	/** Definit une position sur la table */
	private int position;

	public Position() {
		// -1 marks an unassigned seat; getValue, increase and decrease throw on it.
		this.position = -1;
	}
	
	public Position(int position) {
		if(position < 0 || position > 3) {
			throw new IllegalArgumentException("La position doit être comprise entre 0 et 3.");
		} else {
			this.position = position;
		}
	}

	public void setValue(int position) {
		if(position < 0 || position > 3) {
			throw new IllegalArgumentException("La position doit être comprise entre 0 et 3.");
		} else {
			this.position = position;
		}
	}
	
	public void setValue(Position position) {
		// Throws if the source position is unassigned.
		this.position = position.getValue();
	}
	
	public int getValue() {
		if(position == -1) {
			throw new RuntimeException("La position n'est pas attribuée");
		}
		return position;
	}
	
	public void resset() {
		position = -1;
	}
	
	/**
	 * Wraps around the table: 3 becomes 0.
	 */
	public void increase() {
		if(position == -1) {
			throw new RuntimeException("La position n'est pas attribuée");
		} else if(position == 3) {
			position = 0;
		} else {
			position++;
		}
	}
	
	/**
	 * Wraps around the table: 0 becomes 3.
	 */
	public void decrease() {
		if(position == -1) {
			throw new RuntimeException("La position n'est pas attribuée");
		} else if(position == 0) {
			position = 3;
		} else {
			position--;
		}
	}
	
	/** Regarde la position relative à une autre position */
	public int getRelativeComparedToMe(int myPosition) {
		if(this.position == -1) {
			return -1;
		}
		// Distance from the given seat to this one, mod 4: this 3 and given 1 give 2; this 1 and
		// given 3 give -2 + 4 = 2.
		int relative = this.position - myPosition;
		if(relative < 0) {
			relative += 4;
		}
		return relative;
	}
	
	/** Regarde la position relative à une autre position */
	public int getRelativeComparedToMe(Player me) {
		// An unseated player gives -1, which yields values from 0 to 4 rather than 0 to 3.
		return getRelativeComparedToMe(me.getPosition());
	}
	
	/** Regarde la position relative à la notre */
	public int getRelativeComparedToPlayer(int playerPosition) {
		if(this.position == -1) {
			return -1;
		}
		// Opposite direction from getRelativeComparedToMe: this 1 and given 3 give 2, this 3 and
		// given 0 give 1.
		int relative = playerPosition - this.position;
		if(relative < 0) {
			relative += 4;
		}
		return relative;
	}
	
	public boolean isBefore(int position) {
		// Throws for a value outside 0 to 3; true when this seat sits just before it, e.g. 3 is
		// before 0.
		Position temp = new Position(position);
		temp.decrease();
		if(this.getValue() == temp.getValue()) {
			return true;
		}
		return false;
	}
	
	public boolean isBefore(Position position) {
		return isBefore(position.getValue());
	}
	
	@Override
	public boolean equals(Object position) {
		// Throws if either position is unassigned or the argument is not a Position.
		if(this.getValue() == ((Position)position).getValue()) {
			return true;
		} 
		return false;
	}
	
	public boolean isBottom() {
		if(this.position == 0) {
			return true;
		}
		return false;
	}
	
	public boolean isRight() {
		if(this.position == 3) {
			return true;
		}
		return false;
	}
	
	public boolean isTop() {
		if(this.position == 2) {
			return true;
		}
		return false;
	}
	
	public boolean isLeft() {
		if(this.position == 1) {
			return true;
		}
		return false;
	}
}
