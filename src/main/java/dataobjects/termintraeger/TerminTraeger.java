/*
 * Base type for appointment holders, holding an ID and closed flag that same-package subclasses
 * such as Gruppe assign directly.
 */
package dataobjects.termintraeger;

public abstract class TerminTraeger {

	String ID;
	boolean abgeschlossen;


	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	/**
	 * @return Ein String-Array mit dem Namen des Termintraegers
	 */
	public abstract String[] getFullNameArray();

	

	public boolean isAbgeschlossen() {
		return abgeschlossen;
	}

	public void setAbgeschlossen(boolean abgeschlossen) {
		this.abgeschlossen = abgeschlossen;
	}

}
