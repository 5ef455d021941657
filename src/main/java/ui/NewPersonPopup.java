/*
 * Shows a dialog form for creating or editing a Person attached to a Klient. When a person id is
 * given, the constructor loads that person. Its presence switches the title and button to edit
 * texts and prefills the five text fields. The save listener rejects an empty name or any
 * semicolon. It then either inserts a new Person linked to the Klient or writes the form back into
 * the loaded Person, and closes the dialog only after the store call.
 */
package ui;

import database.DBConnector;

import dataobjects.Person;
import dataobjects.termintraeger.Klient;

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

public class NewPersonPopup extends JDialog {

	private DBConnector dbconnector;
	/**
	 * Klient the new person is linked to; it must be non-null when no pid is given, because the
	 * create path calls k.getID().
	 */
	Klient k;
	/**
	 * Loaded person in edit mode, null in create mode.
	 */
	Person p;

	private static final long serialVersionUID = 1L;

	public NewPersonPopup(Window owner, String message, Dialog.ModalityType type,
			DBConnector connector, Klient k, String pid) {
		super(owner, message, type);

		this.dbconnector = connector;
		this.k = k;

		// Loading before initialize lets the form choose its texts and prefill from p.
		if (pid != null) {
			p = this.dbconnector.getPerson(pid);
		}

		initialize();
	}

	private void initialize() {

		// // create ui elements
		getContentPane().setLayout(new GridBagLayout());
		// Two-column grid with labels in column 0 at weight .2 and fields in column 1 at weight
		// .8. The insets set for the name row stay in force for every later row, since the reused
		// constraints are copied on each add.
		GridBagConstraints topc = new GridBagConstraints();
		topc.fill = GridBagConstraints.HORIZONTAL;
		topc.gridx = 0;
		topc.gridy = 0;
		topc.gridwidth = 2;

		JLabel title = new JLabel("Neue Person");
		if (p != null) {
			title.setText("Person bearbeiten");
		}
		title.setLocation(10, 10);
		title.setSize(200, 40);
		title.setFont(new Font(null, Font.BOLD, 20));
		getContentPane().add(title, topc);

		// FIRST LINE (NAME)
		JLabel namelabel = new JLabel("Name:");
		final JTextField namebox = new JTextField();

		topc.insets = new Insets(2, 10, 2, 10);
		topc.gridwidth = 1;

		topc.weightx = .2;
		topc.weighty = .2;
		topc.gridx = 0;
		topc.gridy = 1;
		getContentPane().add(namelabel, topc);

		topc.weightx = .8;
		topc.weighty = .8;
		topc.gridx = 1;
		getContentPane().add(namebox, topc);

		// SECOND LINE (Verbindung)
		JLabel verbindunglabel = new JLabel("Verbindung:");
		final JTextField verbindungfield = new JTextField();

		topc.gridx = 0;
		topc.gridy = 2;
		topc.weightx = .2;
		topc.weighty = .2;
		getContentPane().add(verbindunglabel, topc);

		topc.weightx = .8;
		topc.weighty = .8;
		topc.gridx = 1;
		getContentPane().add(verbindungfield, topc);

		// LINE (TELEFON)
		JLabel telefonlabel = new JLabel("Telefon:");
		final JTextField telefonbox = new JTextField();

		topc.gridx = 0;
		topc.gridy = 3;
		topc.weightx = .2;
		topc.weighty = .2;
		getContentPane().add(telefonlabel, topc);

		topc.gridx = 1;
		topc.weightx = .8;
		topc.weighty = .8;
		getContentPane().add(telefonbox, topc);

		// LINE (MAIL)
		JLabel maillabel = new JLabel("eMail:");
		final JTextField mailbox = new JTextField();

		topc.gridx = 0;
		topc.gridy = 4;
		topc.weightx = .2;
		topc.weighty = .2;
		getContentPane().add(maillabel, topc);

		topc.weightx = .8;
		topc.weighty = .8;
		topc.gridx = 1;
		getContentPane().add(mailbox, topc);

		// LINE (ANMERKUNG)
		JLabel anmerkunglabel = new JLabel("Anmerkung:");
		final JTextField anmerkungbox = new JTextField();

		topc.gridx = 0;
		topc.gridy = 5;
		topc.weightx = .2;
		topc.weighty = .2;
		getContentPane().add(anmerkunglabel, topc);

		topc.weightx = .8;
		topc.weighty = .8;
		topc.gridx = 1;
		getContentPane().add(anmerkungbox, topc);

		// Fill in Data if not null
		if (p != null) {
			namebox.setText(p.getName());
			verbindungfield.setText(p.getRelation());
			telefonbox.setText(p.getTelefonnummer());
			mailbox.setText(p.getEmail());
			anmerkungbox.setText(p.getAnmerkung());
		}

		// BUTTONS
		topc.gridwidth = 2;
		topc.gridy = 6;
		topc.gridx = 0;
		topc.insets = new Insets(15, 15, 15, 15);
		JPanel buttonpanel = new JPanel(new GridBagLayout());
		getContentPane().add(buttonpanel, topc);

		topc.gridy = 0;
		topc.gridx = 0;
		topc.gridwidth = 1;
		topc.insets = new Insets(10, 10, 10, 10);
		JButton anlegen = new JButton("Person anlegen");
		if (p != null) {
			anlegen.setText("Person speichern");
		}
		buttonpanel.add(anlegen, topc);
		anlegen.setPreferredSize(new Dimension(200, 30));
		anlegen.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// Only an exactly empty name is rejected.
				if (namebox.getText().equals("")
						|| namebox.getText().equals("")) {

					JOptionPane.showMessageDialog(NewPersonPopup.this,
							"Bitte Name eintragen!", "Fehler",
							JOptionPane.ERROR_MESSAGE);

				} else {
					// Checked on every field, empty or not, since an empty string never contains a
					// semicolon. For example, Telefon "1;2" fails, so the dialog stays open and
					// nothing is stored.
					if (!namebox.getText().contains(";")
							&& !verbindungfield.getText().contains(";")
							&& !telefonbox.getText().contains(";")
							&& !mailbox.getText().contains(";")
							&& !anmerkungbox.getText().contains(";")) {
						if (p == null) {
							// The new person gets a null id and the Klient's id, and is passed
							// together with the Klient to newPerson.
							Person person = new Person(null, k.getID(),
									namebox.getText(),
									verbindungfield.getText(),
									telefonbox.getText(), mailbox.getText(),
									anmerkungbox.getText());
							dbconnector.newPerson(k, person);
						} else {
							// The edit path updates the loaded Person in place; the Klient field
							// is not used here.
							p.setName(namebox.getText());
							p.setRelation(verbindungfield.getText());
							p.setTelefonnummer(telefonbox.getText());
							p.setEmail(mailbox.getText());
							p.setAnmerkung(anmerkungbox.getText());
							dbconnector.updatePerson(p);
						}

						// Closes only after the store call returns.
						setVisible(false);
						dispose();
					} else {
						JOptionPane
								.showMessageDialog(
										NewPersonPopup.this,
										"Datenfehler dürfen keine Strichpunkte enthalten!",
										"Fehler", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		JButton abbrechen = new JButton("Abbrechen");
		abbrechen.setPreferredSize(new Dimension(200, 30));
		topc.gridx = 1;
		buttonpanel.add(abbrechen, topc);
		abbrechen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		});

		// // display ui elements
		this.pack();
		
		this.setLocation(this.getParent().getLocation());
		// With a modal type this call blocks until a button disposes the dialog, so the
		// constructor returns only after that.
		this.setVisible(true);
	}
}
