/*
 * Shows a dialog form that creates or edits one address record held in an Institution object,
 * stored either as an institution or as a Rechnungsadresse depending on a mode flag. The
 * constructor loads the existing record when an id is given. That loaded object, or its absence,
 * then decides the title, the button text and whether the form is prefilled. The submit listener
 * validates the text fields. It then either builds a new Institution or writes the fields back
 * into the loaded one, passes it to the matching DBConnector method and closes the dialog.
 */
package ui;

import database.DBConnector;

import dataobjects.Institution;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One form serves both Institution and Rechnungsadresse records; the mode flag given to the
 * constructor is the only thing that tells them apart.
 */
public class NewInstitutionPopup extends JDialog {

	private DBConnector dbconnector;
	/**
	 * Record being edited; stays null for a new entry, and every later null check on it chooses
	 * between create and edit.
	 */
	Institution inst;

	private static final long serialVersionUID = 1L;

	/**
	 * iid selects the record to edit, or is null to create one; institutionmode picks which
	 * getter, inserter and updater are used throughout.
	 */
	public NewInstitutionPopup(Window owner, String message, Dialog.ModalityType type,
			DBConnector connector, String iid, boolean institutionmode) {
		super(owner, message, type);

		this.dbconnector = connector;

		
		// Must run before initialize, since initialize reads inst to choose texts and prefill the
		// fields.
		if (iid != null) {
			if (institutionmode) {
				inst = this.dbconnector.getInstitution(iid);
			} else {
				inst = this.dbconnector.getRechnungsadresse(iid);
			}
		}

		initialize(institutionmode);
	}

	private void initialize(boolean institutionmode) {

		// // create ui elements
		getContentPane().setLayout(new GridBagLayout());
		// One constraints object is reused for every add. GridBagLayout copies it on each add, so
		// later changes do not move earlier components. Every value set stays in force until
		// changed again, which is why each row resets insets, width and weights.
		GridBagConstraints topc = new GridBagConstraints();
		topc.gridx = 0;
		topc.gridy = 0;
		topc.fill = GridBagConstraints.HORIZONTAL;
		topc.insets = new Insets(10, 10, 10, 10);
		// The grid has three columns: labels sit in column 0, and each row has either one field
		// spanning columns 1 and 2 or, for the Strasse and PLZ rows, two fields side by side.
		topc.gridwidth = 2;

		JLabel title = new JLabel("Neue Institution");
		// The title has four variants from the two flags, and edit mode overrides the create text.
		// For example, institutionmode false with a loaded record gives "Rechnungsadresse
		// bearbeiten".
		if (!institutionmode) {
			title.setText("Neue Rechnungsadresse");
		}
		if (inst != null) {
			if (institutionmode) {
				title.setText("Institution bearbeiten");
			} else {
				title.setText("Rechnungsadresse bearbeiten");
			}
		}
		title.setFont(new Font(null, Font.BOLD, 20));
		getContentPane().add(title, topc);

		// Name
		JLabel namelabel = new JLabel("Name");
		final JTextField namebox = new JTextField();
		topc.insets = new Insets(2, 10, 2, 0);
		topc.weightx = .2;
		topc.weighty = .2;
		topc.gridx = 0;
		topc.gridy = 1;
		topc.gridwidth = 1;
		getContentPane().add(namelabel, topc);

		topc.weightx = .8;
		topc.weighty = .8;
		topc.gridx = 1;
		topc.gridwidth = 2;
		topc.insets = new Insets(2, 10, 2, 10);
		getContentPane().add(namebox, topc);

		// STRASSE
		JLabel strasselabel = new JLabel("Strasse, #:");
		final JTextField strassebox = new JTextField();
		final JTextField nummerbox = new JTextField();

		topc.gridx = 0;
		topc.gridy = 2;
		topc.gridwidth = 1;
		topc.weightx = .2;
		topc.weighty = .2;
		topc.insets = new Insets(2, 10, 2, 0);
		getContentPane().add(strasselabel, topc);

		topc.gridx = 1;
		topc.weightx = .8;
		topc.weighty = .8;
		getContentPane().add(strassebox, topc);

		// The number box sits in column 2 with no left inset so it abuts the street box; gridwidth
		// is still 1 from the label above.
		topc.gridx = 2;
		topc.weightx = .15;
		topc.weighty = .15;
		topc.insets = new Insets(2, 0, 2, 10);
		getContentPane().add(nummerbox, topc);

		// ORT & PLZ
		JLabel ortlabel = new JLabel("PLZ, Ort:");
		final JTextField plzbox = new JTextField();
		final JTextField ortbox = new JTextField();

		topc.gridy = 3;
		topc.gridx = 0;
		topc.weightx = .2;
		topc.weighty = .2;
		// Resets the zero-right inset left over from the number box, which would otherwise carry
		// into this row.
		topc.insets = new Insets(2, 10, 2, 0);
		getContentPane().add(ortlabel, topc);

		topc.gridx = 1;
		topc.weightx = .8;
		topc.weighty = .8;
		getContentPane().add(plzbox, topc);

		topc.gridx = 2;
		topc.weightx = .15;
		topc.weighty = .15;
		topc.insets = new Insets(2, 0, 2, 10);
		getContentPane().add(ortbox, topc);

		// TELEFON
		JLabel telefonlabel = new JLabel("Telefon:");
		final JTextField telefonbox = new JTextField();

		topc.gridy = 4;
		topc.gridx = 0;
		topc.gridwidth = 1;
		topc.weightx = .2;
		topc.weighty = .2;
		topc.insets = new Insets(2, 10, 2, 0);
		getContentPane().add(telefonlabel, topc);

		topc.gridx = 1;
		topc.gridwidth = 2;
		topc.weightx = .8;
		topc.weighty = .8;
		topc.insets = new Insets(2, 10, 2, 10);
		getContentPane().add(telefonbox, topc);

		// MAIL
		JLabel maillabel = new JLabel("eMail:");
		final JTextField mailbox = new JTextField();

		topc.gridy = 5;
		topc.gridx = 0;
		topc.gridwidth = 1;
		topc.weightx = .2;
		topc.weighty = .2;
		topc.insets = new Insets(2, 10, 2, 0);
		getContentPane().add(maillabel, topc);

		topc.gridx = 1;
		topc.gridwidth = 2;
		topc.weightx = .8;
		topc.weighty = .8;
		topc.insets = new Insets(2, 10, 2, 10);
		getContentPane().add(mailbox, topc);

		// ANMERKUNG
		JLabel anmerkunglabel = new JLabel("Anmerkung:");
		final JTextField anmerkungbox = new JTextField();

		topc.gridy = 6;
		topc.gridx = 0;
		topc.gridwidth = 1;
		topc.weightx = .2;
		topc.weighty = .2;
		topc.insets = new Insets(2, 10, 2, 0);
		getContentPane().add(anmerkunglabel, topc);

		topc.gridx = 1;
		topc.gridwidth = 2;
		topc.weightx = .8;
		topc.weighty = .8;
		topc.insets = new Insets(2, 10, 2, 10);
		getContentPane().add(anmerkungbox, topc);

		// BUTTONS
		JButton anlegen = new JButton("Institution anlegen");
		if (!institutionmode) {
			anlegen.setText("Rechnungsadresse anlegen");
		}
		if (inst != null) {
			anlegen.setText(institutionmode ? "Institution speichern" : "Rechnungsadresse speichern");
		}
		topc.gridwidth = 3;
		topc.gridy = 7;
		topc.gridx = 0;
		topc.insets = new Insets(15, 15, 15, 15);
		// Buttons go in their own nested grid spanning all three columns, so their two-cell
		// placement is independent of the form's columns.
		JPanel buttonpanel = new JPanel(new GridBagLayout());
		getContentPane().add(buttonpanel, topc);

		// Coordinates from here on are cells of buttonpanel, not of the dialog.
		topc.gridy = 0;
		topc.gridx = 0;
		topc.insets = new Insets(10, 10, 10, 10);
		topc.gridwidth = 1;
		buttonpanel.add(anlegen, topc);
		anlegen.setPreferredSize(new Dimension(200, 30));
		anlegen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Any name other than the empty string passes this check, so a name of only spaces
				// is accepted.
				if (namebox.getText().equals("")
						|| namebox.getText().equals("")) {
					JOptionPane.showMessageDialog(NewInstitutionPopup.this,
							"Bitte Name eintragen!", "Fehler",
							JOptionPane.ERROR_MESSAGE);

				} else {

					// && binds tighter than ||, so each pair reads as "nonempty and contains a
					// semicolon". For example, Ort "A;B" makes the whole condition true, so
					// nothing is saved and the dialog stays open for correction.
					if (!namebox.getText().equals("")
							&& namebox.getText().contains(";")
							|| !strassebox.getText().equals("")
							&& strassebox.getText().contains(";")
							|| !nummerbox.getText().equals("")
							&& nummerbox.getText().contains(";")
							|| !mailbox.getText().equals("")
							&& mailbox.getText().contains(";")
							|| !anmerkungbox.getText().equals("")
							&& anmerkungbox.getText().contains(";")
							|| !plzbox.getText().equals("")
							&& plzbox.getText().contains(";")
							|| !ortbox.getText().equals("")
							&& ortbox.getText().contains(";")
							|| !telefonbox.getText().equals("")
							&& telefonbox.getText().contains(";")) {
						JOptionPane
								.showMessageDialog(
										NewInstitutionPopup.this,
										"Datenfehler dürfen keine Strichpunkte enthalten!",
										"Fehler", JOptionPane.ERROR_MESSAGE);
					} else {
						// On the create path the id is passed as null, and the seventh constructor
						// argument is always an empty string because the form has no field for it.
						if (inst == null) {
							Institution institution = new Institution(null,
									namebox.getText(), strassebox.getText(),
									nummerbox.getText(), plzbox.getText(),
									ortbox.getText(), "",
									telefonbox.getText(), mailbox.getText(),
									anmerkungbox.getText());

							if (institutionmode) {
								dbconnector.newInstitution(institution);
							} else {
								dbconnector.newRechnungsadresse(institution);
							}

						} else {
							// The edit path changes the loaded object in place, so any property
							// not on the form keeps its loaded value when passed to the update
							// method.
							inst.setName(namebox.getText());
							inst.setStrasse(strassebox.getText());
							inst.setStrassennummer(nummerbox.getText());
							inst.setPlz(plzbox.getText());
							inst.setOrt(ortbox.getText());
							inst.setTelefonnummer(telefonbox.getText());
							inst.setEmail(mailbox.getText());
							inst.setAnmerkung(anmerkungbox.getText());

							if (institutionmode) {
								dbconnector.updateInstitution(inst);
							} else {
								dbconnector.updateRechnungsadresse(inst);
							}
						}
						// The dialog closes only after the store call returns; the validation
						// errors above leave it open.
						setVisible(false);
						dispose();
					}
				}
			}
		});

		topc.gridx = 1;
		JButton abbrechen = new JButton("Abbrechen");
		abbrechen.setPreferredSize(new Dimension(200, 30));
		buttonpanel.add(abbrechen, topc);
		abbrechen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		});

		// Fill in Data if not null
		if (inst != null) {
			namebox.setText(inst.getName());
			strassebox.setText(inst.getStrasse());
			nummerbox.setText(inst.getStrassennummer());
			plzbox.setText(inst.getPlz());
			ortbox.setText(inst.getOrt());
			telefonbox.setText(inst.getTelefonnummer());
			mailbox.setText(inst.getEmail());
			anmerkungbox.setText(inst.getAnmerkung());
		}
		
		// // display ui elements
		
		this.setLocation(this.getParent().getLocation());
		this.pack();
		// Showing the dialog inside initialize, and so inside the constructor, means a modal
		// dialog blocks here until one of the buttons disposes it.
		this.setVisible(true);
	}
}
