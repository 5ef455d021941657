/*
 * Builds and shows a form for a group: its text fields plus a multi-select list of clients who
 * take part. Without a Gruppe a save passes a new Gruppe to newGroup; with one it prefills the
 * fields, preselects the current participants, writes changes through the setters on that object,
 * calls updateGroup, and offers deletion. Everything happens in initialize and ends with showing
 * the dialog. The Tab order comes from NewClientPopup.MyOwnFocusTraversalPolicy.
 */
package ui;

import database.DBConnector;

import dataobjects.termintraeger.Gruppe;
import dataobjects.termintraeger.Klient;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import pelredex.Pelredex;

/**
 * Dialog for creating or editing a Gruppe and choosing its participants.
 */
public class NewGroupPopup extends JDialog {

	/**
	 * Source of the client lists and target of every save and delete.
	 */
	private DBConnector dbconnector;
	/**
	 * Null in create mode; the listeners read it when clicked.
	 */
	Gruppe g;

	private static final long serialVersionUID = 1L;

	public NewGroupPopup(Window owner, String message, Dialog.ModalityType type,
			DBConnector connector) {
		// Passes a null group, which selects create mode.
		this(owner, message, type, connector, null);
	}

	public NewGroupPopup(Window owner, String message, Dialog.ModalityType type,
			DBConnector connector, Gruppe g) {
		super(owner, message, type);

		this.dbconnector = connector;
		// A null g means create mode. Otherwise the dialog edits this same object in place, so the
		// caller sees the changes after the constructor returns.
		this.g = g;

		// When type is modal, the constructor returns only after the dialog is closed.
		initialize();
	}

	private void initialize() {

		// // create ui elements
		getContentPane().setLayout(new GridBagLayout());
		// The shared constraints are copied on each add, so later changes affect only later
		// components.
		GridBagConstraints topc = new GridBagConstraints();
		topc.gridx = 0;
		topc.gridy = 0;
		topc.fill = GridBagConstraints.HORIZONTAL;
		topc.insets = new Insets(10, 10, 10, 10);
		// The title spans both columns of this two-column form.
		topc.gridwidth = 2;

		JLabel title = new JLabel("Neue Gruppe");
		if (g != null) {
			title.setText("Gruppe bearbeiten");
		}
		title.setFont(new Font(null, Font.BOLD, 20));
		getContentPane().add(title, topc);

		final JTextField namebox = new JTextField();
		addRow(topc, 1, "Gruppenname:", namebox);
		// Prefilled with the standard rate; edit mode overwrites it with the stored value.
		final JTextField stundensatzbox = new JTextField("" + Pelredex.STANDARDSATZ);
		addRow(topc, 2, "Stundensatz:", stundensatzbox);
		final JTextField terminbox = new JTextField();
		addRow(topc, 3, "Termin:", terminbox);
		final JTextField uhrzeitbox = new JTextField();
		addRow(topc, 4, "Uhrzeit:", uhrzeitbox);
		final JTextField frequenzbox = new JTextField();
		addRow(topc, 5, "Frequenz:", frequenzbox);
		final JTextField anmerkungbox = new JTextField();
		addRow(topc, 6, "Anmerkung:", anmerkungbox);

		// TEILNEHMER: the active clients, plus current participants who are already
		// abgeschlossen, so that saving does not drop them silently.
		ArrayList<Klient> teilnehmer = new ArrayList<Klient>();
		if (g != null) {
			// In create mode this stays empty, so no client is preselected.
			teilnehmer = dbconnector.getClientsForGroup(g);
		}
		Vector<Klient> clients = new Vector<Klient>();
		for (Klient c : dbconnector.getClients()) {
			// Only clients not marked abgeschlossen are offered.
			if (!c.isAbgeschlossen()) {
				clients.add(c);
			}
		}
		for (Klient c : teilnehmer) {
			// contains uses Klient.equals, so a participant already listed under a different
			// object with the same ID is not added twice.
			if (!clients.contains(c)) {
				clients.add(c);
			}
		}
		// Sorts by Nachname, then Vorname, ignoring case, through Klient.compareTo. Sorting must
		// come before the selection loop below, because that loop selects by list index.
		Collections.sort(clients);

		final JList<Klient> clientlist = new JList<Klient>(clients);
		// Several participants can be chosen at once, in separate ranges.
		clientlist.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		clientlist.setCellRenderer(new DefaultListCellRenderer() {

			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected,
						cellHasFocus);
				if (value instanceof Klient) {
					// Shows Vorname Nachname instead of Klient.toString, which is the full
					// delimited row.
					setText(((Klient) value).getFullName());
				}
				return c;
			}
		});
		// Klient.equals compares by ID, so the participants match the list entries.
		for (int i = 0; i < clients.size(); i++) {
			if (teilnehmer.contains(clients.get(i))) {
				// Selects each index on its own, adding to the current selection, so scattered
				// participants stay selected together.
				clientlist.addSelectionInterval(i, i);
			}
		}
		JScrollPane clientpane = new JScrollPane(clientlist);
		clientpane.setPreferredSize(new Dimension(250, 200));
		// The scroll pane, not the list, goes into the grid, so its preferred size sets the size
		// of this row.
		addRow(topc, 7, "TeilnehmerInnen:", clientpane);

		// BUTTONS
		JButton anlegen = new JButton("Gruppe anlegen");
		if (g != null) {
			anlegen.setText("Gruppe speichern");
		}
		topc.gridwidth = 2;
		topc.gridy = 8;
		topc.gridx = 0;
		topc.insets = new Insets(15, 15, 15, 15);
		JPanel buttonpanel = new JPanel(new GridBagLayout());
		getContentPane().add(buttonpanel, topc);

		// These grid values are positions inside buttonpanel's own layout, not the dialog's.
		topc.gridy = 0;
		topc.gridx = 0;
		topc.insets = new Insets(10, 10, 10, 10);
		topc.gridwidth = 1;
		buttonpanel.add(anlegen, topc);
		anlegen.setPreferredSize(new Dimension(200, 30));
		anlegen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A name is required. On any validation error the dialog stays open with the typed
				// values kept.
				if (namebox.getText().equals("")) {
					JOptionPane.showMessageDialog(NewGroupPopup.this,
							"Bitte Name eintragen!", "Fehler",
							JOptionPane.ERROR_MESSAGE);

				} else if (namebox.getText().contains(";")
						|| stundensatzbox.getText().contains(";")
						|| terminbox.getText().contains(";")
						|| uhrzeitbox.getText().contains(";")
						|| frequenzbox.getText().contains(";")
						|| anmerkungbox.getText().contains(";")) {
					JOptionPane
							.showMessageDialog(
									NewGroupPopup.this,
									"Datenfehler dürfen keine Strichpunkte enthalten!",
									"Fehler", JOptionPane.ERROR_MESSAGE);
				} else {
					// getSelectedValuesList gives the chosen clients in list order; an empty
					// selection saves a group with no participants.
					ArrayList<Klient> selected = new ArrayList<Klient>(
							clientlist.getSelectedValuesList());
					if (g == null) {
						// The id is null for a new group; newGroup sets it. The fourth argument
						// (stundensaetze) is empty, because no field on this form supplies it.
						Gruppe gruppe = new Gruppe(null, namebox.getText(),
								stundensatzbox.getText(), "", terminbox.getText(),
								uhrzeitbox.getText(), frequenzbox.getText(),
								anmerkungbox.getText(), false, selected);
						dbconnector.newGroup(gruppe);
					} else {
						// In edit mode the caller's object is changed in place before the update
						// call is made.
						g.setGruppenname(namebox.getText());
						g.setStundensatz(stundensatzbox.getText());
						g.setTermin(terminbox.getText());
						g.setUhrzeit(uhrzeitbox.getText());
						g.setFrequenz(frequenzbox.getText());
						g.setAnmerkung(anmerkungbox.getText());
						// Replaces the participant list as a whole, so clients left unselected are
						// no longer included.
						g.setTeilnehmer(selected);
						dbconnector.updateGroup(g);
					}
					// The dialog closes only after a successful save path.
					setVisible(false);
					// Hiding ends the modal wait in initialize, so the constructor returns to the
					// caller.
					dispose();
				}
			}
		});

		topc.gridx = 1;
		JButton abbrechen = new JButton("Abbrechen");
		abbrechen.setPreferredSize(new Dimension(200, 30));
		buttonpanel.add(abbrechen, topc);
		abbrechen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Leaves g untouched, because its setters run only in the save listener.
				setVisible(false);
				dispose();
			}
		});

		// The Tab order follows the rows on screen, then the buttons; the delete button is
		// appended only in edit mode.
		Vector<Component> order = new Vector<Component>();
		order.add(namebox);
		order.add(stundensatzbox);
		order.add(terminbox);
		order.add(uhrzeitbox);
		order.add(frequenzbox);
		order.add(anmerkungbox);
		order.add(clientlist);
		order.add(anlegen);
		order.add(abbrechen);

		if (g != null) {
			topc.gridx = 2;
			JButton loeschen = new JButton("Gruppe löschen");
			loeschen.setPreferredSize(new Dimension(200, 30));
			buttonpanel.add(loeschen, topc);
			loeschen.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int answer = JOptionPane.showOptionDialog(NewGroupPopup.this,
							"Soll die Gruppe " + g.getGruppenname()
									+ " inklusive aller Termine wirklich gelöscht werden?",
							"Sicher?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
							null, null, null);
					// Anything but an explicit yes keeps the group, including closing the
					// question.
					if (answer != JOptionPane.YES_OPTION) {
						return;
					}
					// The dialog closes right after the delete, so g is not used again here.
					dbconnector.deleteGroup(g);
					setVisible(false);
					dispose();
				}
			});
			order.add(loeschen);
		}

		// Fill in Data if not null
		if (g != null) {
			// The participant selection was already set when the list was built; only the text
			// fields are filled here.
			namebox.setText(g.getGruppenname());
			stundensatzbox.setText(g.getStundensatz());
			terminbox.setText(g.getTermin());
			uhrzeitbox.setText(g.getUhrzeit());
			frequenzbox.setText(g.getFrequenz());
			anmerkungbox.setText(g.getAnmerkung());
		}

		// Built after every control, including the edit-mode delete button, is in the order.
		setFocusTraversalPolicy(new NewClientPopup.MyOwnFocusTraversalPolicy(order));

		// // display ui elements
		this.setLocation(this.getParent().getLocation());
		this.pack();
		// Shown last, because for a modal dialog this call blocks until the dialog is hidden.
		this.setVisible(true);
	}

	/**
	 * Adds one row to the dialog: the label in column 0 and the field in column 1.
	 */
	private void addRow(GridBagConstraints topc, int row, String label, Component field) {
		// Unlike the client form's addRow, the field always takes column 1 alone, and the
		// constraints are left at the field's values.
		topc.gridy = row;
		topc.gridx = 0;
		topc.gridwidth = 1;
		topc.weightx = .2;
		topc.weighty = .2;
		topc.insets = new Insets(2, 10, 2, 0);
		getContentPane().add(new JLabel(label), topc);

		topc.gridx = 1;
		topc.weightx = .8;
		topc.weighty = .8;
		topc.insets = new Insets(2, 10, 2, 10);
		getContentPane().add(field, topc);
	}
}
