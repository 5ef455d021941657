/*
 * Builds and shows a form for one client. With no Klient it collects the fields and hands a new
 * Klient to newClient; with one it prefills the fields, saves by calling the setters on that same
 * object and then updateClient, and offers deletion. In edit mode it also lists the client's
 * persons and reloads them through fillPersons after each add, edit or delete. Everything happens
 * inside initialize, which builds the controls, collects them into a focus order, fills in data,
 * installs MyOwnFocusTraversalPolicy and finally shows the dialog. The listeners read the fields
 * and k only when clicked.
 */
package ui;

import database.DBConnector;

import dataobjects.Institution;
import dataobjects.Person;
import dataobjects.termintraeger.Klient;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import pelredex.Pelredex;

/**
 * Dialog for creating a Klient, or for editing one together with its persons.
 */
public class NewClientPopup extends JDialog {

	/**
	 * Source of institutions and persons and target of every save and delete.
	 */
	private DBConnector dbconnector;
	/**
	 * Read by the listeners when a button is clicked, so it decides create or edit mode for the
	 * whole dialog.
	 */
	Klient k;
	/**
	 * Created only in edit mode; fillPersons and selectedPerson depend on it and are only reached
	 * from that mode.
	 */
	private DefaultTableModel personmodel;

	private static final long serialVersionUID = 1L;

	public NewClientPopup(Window owner, String message, Dialog.ModalityType type,
			DBConnector connector) {
		// Passes a null client, which selects create mode.
		this(owner, message, type, connector, null);
	}

	public NewClientPopup(Window owner, String message, Dialog.ModalityType type,
			DBConnector connector, Klient k) {
		super(owner, message, type);

		this.dbconnector = connector;
		// A null k means create mode. Otherwise the dialog edits this same object in place, so the
		// caller sees the changes after the constructor returns.
		this.k = k;

		// When type is modal, the constructor returns only after the dialog is closed.
		initialize();
	}

	private void initialize() {

		// // create ui elements
		getContentPane().setLayout(new GridBagLayout());
		// The shared constraints are copied on each add, so later changes affect only later
		// components.
		GridBagConstraints topc = new GridBagConstraints();
		// The title spans all three columns of the form grid.
		topc.gridx = 0;
		topc.gridy = 0;
		topc.fill = GridBagConstraints.HORIZONTAL;
		topc.insets = new Insets(10, 10, 10, 10);
		topc.gridwidth = 3;

		JLabel title = new JLabel("Neue KlientIn");
		if (k != null) {
			title.setText("KlientIn bearbeiten");
		}
		// A null family name gives the default font; only weight and size are set.
		title.setFont(new Font(null, Font.BOLD, 20));
		getContentPane().add(title, topc);

		final JTextField vornamebox = new JTextField();
		addRow(topc, 1, "Vorname:", vornamebox, null);
		final JTextField nachnamebox = new JTextField();
		addRow(topc, 2, "Nachname:", nachnamebox, null);
		final JTextField geburtsdatumbox = new JTextField();
		addRow(topc, 3, "Geburtsdatum (JJJJ-MM-TT):", geburtsdatumbox, null);
		final JTextField strassebox = new JTextField();
		final JTextField nummerbox = new JTextField();
		addRow(topc, 4, "Strasse, #:", strassebox, nummerbox);
		final JTextField plzbox = new JTextField();
		final JTextField ortbox = new JTextField();
		addRow(topc, 5, "PLZ, Ort:", plzbox, ortbox);
		final JTextField telefonbox = new JTextField();
		addRow(topc, 6, "Telefon:", telefonbox, null);
		final JTextField mailbox = new JTextField();
		addRow(topc, 7, "eMail:", mailbox, null);
		// Prefilled with the standard rate for new clients; edit mode overwrites it with the
		// stored value.
		final JTextField stundensatzbox = new JTextField("" + Pelredex.STANDARDSATZ);
		addRow(topc, 8, "Stundensatz:", stundensatzbox, null);
		final JTextField anmerkungbox = new JTextField();
		addRow(topc, 9, "Anmerkung:", anmerkungbox, null);

		// The box holds the Institution objects themselves; the client stores only the ID.
		final JComboBox<Institution> institutionbox = new JComboBox<Institution>();
		// The first institution added becomes the default selection.
		for (Institution inst : dbconnector.getInstitutions()) {
			institutionbox.addItem(inst);
		}
		institutionbox.setRenderer(new DefaultListCellRenderer() {

			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// The superclass sets colours and selection state; only the text is replaced by
				// the name, and other values keep the default text.
				Component c = super.getListCellRendererComponent(list, value, index, isSelected,
						cellHasFocus);
				if (value instanceof Institution) {
					setText(((Institution) value).getName());
				}
				return c;
			}
		});
		addRow(topc, 10, "Institution:", institutionbox, null);

		final JTextField hvzahlbox = new JTextField();
		addRow(topc, 11, "HV-Zahl:", hvzahlbox, null);
		final JTextField richternamebox = new JTextField();
		addRow(topc, 12, "Richter Name:", richternamebox, null);
		// A fixed choice; when the form is filled, a stored value other than m or w leaves m
		// selected, and a save then stores m.
		final JComboBox<String> richtergeschlechtbox = new JComboBox<String>(
				new String[] { "m", "w" });
		addRow(topc, 13, "Richter Geschlecht:", richtergeschlechtbox, null);
		final JTextField weisungbox = new JTextField();
		addRow(topc, 14, "Weisung:", weisungbox, null);
		final JTextField zuweiserbox = new JTextField();
		addRow(topc, 15, "Zuweiser:", zuweiserbox, null);

		// The order of this vector becomes the Tab order. Components must be added before the
		// focus policy is built near the end of initialize, because the policy copies the vector.
		Vector<Component> order = new Vector<Component>();
		order.add(vornamebox);
		order.add(nachnamebox);
		order.add(geburtsdatumbox);
		order.add(strassebox);
		order.add(nummerbox);
		order.add(plzbox);
		order.add(ortbox);
		order.add(telefonbox);
		order.add(mailbox);
		order.add(stundensatzbox);
		order.add(anmerkungbox);
		order.add(institutionbox);
		order.add(hvzahlbox);
		order.add(richternamebox);
		order.add(richtergeschlechtbox);
		order.add(weisungbox);
		order.add(zuweiserbox);

		// PERSONS (edit mode only, because a new person needs the client's ID)
		if (k != null) {
			JLabel personenlabel = new JLabel("Personen");
			personenlabel.setFont(new Font(null, Font.BOLD, 12));
			// Rows 16 to 18 exist only in edit mode; in create mode they stay empty and take no
			// space, so the button row at 19 sits right under the fields.
			topc.gridx = 0;
			topc.gridy = 16;
			topc.gridwidth = 3;
			topc.insets = new Insets(10, 10, 2, 10);
			getContentPane().add(personenlabel, topc);

			// Columns follow Person.toArray. Column 0 holds the person ID.
			personmodel = new DefaultTableModel(new String[] { "ID", "Name", "Beziehung",
					"Telefon", "eMail", "Anmerkung" }, 0);
			final JTable personlist = new JTable(personmodel);
			// With no editor registered for Object, cells cannot be edited in place; changes go
			// through the person dialog.
			personlist.setDefaultEditor(Object.class, null);
			personlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// hide the id column; it stays in the model for lookups
			TableColumnModel tcm = personlist.getColumnModel();
			// Removing the column from the view keeps model column 0, from which selectedPerson
			// reads the person ID.
			tcm.removeColumn(tcm.getColumn(0));
			// Loads the rows once now; each person button reloads them after its change.
			fillPersons();

			JScrollPane personpane = new JScrollPane(personlist);
			personpane.setPreferredSize(new Dimension(450, 100));
			topc.gridy = 17;
			topc.insets = new Insets(2, 10, 2, 10);
			getContentPane().add(personpane, topc);

			JPanel personbuttonpanel = new JPanel(new GridBagLayout());
			topc.gridy = 18;
			getContentPane().add(personbuttonpanel, topc);

			// These grid values are positions inside personbuttonpanel's own layout.
			topc.gridy = 0;
			topc.gridwidth = 1;
			JButton personneu = new JButton("Person hinzufügen");
			personneu.setPreferredSize(new Dimension(200, 30));
			personbuttonpanel.add(personneu, topc);
			personneu.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Called with no person ID, unlike the edit button; the table is then reloaded
					// from the database rather than changed directly.
					new NewPersonPopup(NewClientPopup.this, "Neue Person anlegen",
							Dialog.ModalityType.APPLICATION_MODAL, dbconnector, k, null);
					fillPersons();
				}
			});

			topc.gridx = 1;
			JButton personbearbeiten = new JButton("Person bearbeiten");
			personbearbeiten.setPreferredSize(new Dimension(200, 30));
			personbuttonpanel.add(personbearbeiten, topc);
			personbearbeiten.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// selectedPerson has already shown an error when this is null, so nothing else
					// is done.
					String pid = selectedPerson(personlist);
					if (pid != null) {
						new NewPersonPopup(NewClientPopup.this, "Person bearbeiten",
								Dialog.ModalityType.APPLICATION_MODAL, dbconnector, k, pid);
						fillPersons();
					}
				}
			});

			topc.gridx = 2;
			JButton personloeschen = new JButton("Person löschen");
			personloeschen.setPreferredSize(new Dimension(200, 30));
			personbuttonpanel.add(personloeschen, topc);
			personloeschen.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String pid = selectedPerson(personlist);
					if (pid != null) {
						// Deletes without a confirmation question, unlike the client delete, and
						// reloads the table afterwards.
						dbconnector.deletePerson(k, pid);
						fillPersons();
					}
				}
			});
			// Person buttons follow the fields in the Tab order.
			order.add(personneu);
			order.add(personbearbeiten);
			order.add(personloeschen);
		}

		// BUTTONS
		JButton anlegen = new JButton("KlientIn anlegen");
		if (k != null) {
			anlegen.setText("KlientIn speichern");
		}
		// Reset from whatever the last addRow or the person section left in the shared
		// constraints.
		topc.gridwidth = 3;
		topc.gridy = 19;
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
				// Vorname and Nachname are required. On any validation error the dialog stays open
				// with the typed values kept.
				if (vornamebox.getText().equals("") || nachnamebox.getText().equals("")) {
					// The check uses equals, so a name made only of spaces is accepted.
					JOptionPane.showMessageDialog(NewClientPopup.this,
							"Bitte Name eintragen!", "Fehler",
							JOptionPane.ERROR_MESSAGE);

				} else if (vornamebox.getText().contains(";")
						|| nachnamebox.getText().contains(";")
						|| geburtsdatumbox.getText().contains(";")
						|| strassebox.getText().contains(";")
						|| nummerbox.getText().contains(";")
						|| plzbox.getText().contains(";")
						|| ortbox.getText().contains(";")
						|| telefonbox.getText().contains(";")
						|| mailbox.getText().contains(";")
						|| stundensatzbox.getText().contains(";")
						|| anmerkungbox.getText().contains(";")
						|| hvzahlbox.getText().contains(";")
						|| richternamebox.getText().contains(";")
						|| weisungbox.getText().contains(";")
						|| zuweiserbox.getText().contains(";")) {
					// Institution and Richter Geschlecht are not checked, because they come from
					// the combo boxes rather than from typed text.
					JOptionPane
							.showMessageDialog(
									NewClientPopup.this,
									"Datenfehler dürfen keine Strichpunkte enthalten!",
									"Fehler", JOptionPane.ERROR_MESSAGE);
				} else {
					// Only the ID is kept; the Institution object itself stays in the combo box.
					String institutionID = ((Institution) institutionbox.getSelectedItem())
							.getID();
					String richtergeschlecht = (String) richtergeschlechtbox.getSelectedItem();
					if (k == null) {
						// The id is null for a new client; newClient sets it. A new client is
						// never abgeschlossen.
						Klient klient = new Klient(null, vornamebox.getText(),
								nachnamebox.getText(), geburtsdatumbox.getText(),
								strassebox.getText(), nummerbox.getText(), plzbox.getText(),
								ortbox.getText(), telefonbox.getText(), mailbox.getText(),
								stundensatzbox.getText(), false, hvzahlbox.getText(),
								richternamebox.getText(), richtergeschlecht,
								weisungbox.getText(), anmerkungbox.getText(), institutionID,
								zuweiserbox.getText());
						// The created object is not kept here; k stays null and the dialog closes
						// right after.
						dbconnector.newClient(klient);
					} else {
						// In edit mode the caller's object is changed in place before the update
						// call is made. The abgeschlossen state is left as it is.
						k.setVorname(vornamebox.getText());
						k.setNachname(nachnamebox.getText());
						k.setGeburtsdatum(geburtsdatumbox.getText());
						k.setStrasse(strassebox.getText());
						k.setStrassennummer(nummerbox.getText());
						k.setPlz(plzbox.getText());
						k.setOrt(ortbox.getText());
						k.setTelefonnummer(telefonbox.getText());
						k.setEmail(mailbox.getText());
						k.setStundensatz(stundensatzbox.getText());
						k.setAnmerkung(anmerkungbox.getText());
						k.setInstitution(institutionID);
						k.setHvzahl(hvzahlbox.getText());
						k.setRichtername(richternamebox.getText());
						k.setRichtergeschlecht(richtergeschlecht);
						k.setWeisung(weisungbox.getText());
						k.setZuweiser(zuweiserbox.getText());
						// The setters have already run, so the caller's object holds the values
						// that are sent here.
						dbconnector.updateClient(k);
					}
					// The dialog closes only after a successful save path.
					setVisible(false);
					// setVisible(false) ends the modal wait in initialize, so the constructor
					// returns; dispose then frees the window.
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
				// Leaves k untouched, because the setters run only in the save listener.
				setVisible(false);
				dispose();
			}
		});
		order.add(anlegen);
		order.add(abbrechen);

		if (k != null) {
			topc.gridx = 2;
			JButton loeschen = new JButton("KlientIn löschen");
			loeschen.setPreferredSize(new Dimension(200, 30));
			buttonpanel.add(loeschen, topc);
			loeschen.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// With null options, the dialog shows the standard yes and no buttons of
					// YES_NO_OPTION.
					int answer = JOptionPane.showOptionDialog(NewClientPopup.this,
							"Soll die KlientIn " + k.getFullName()
									+ " inklusive aller Termine und Personen wirklich gelöscht werden?",
							"Sicher?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
							null, null, null);
					// Anything but an explicit yes keeps the client, including closing the
					// question.
					if (answer != JOptionPane.YES_OPTION) {
						return;
					}
					// The dialog closes right after the delete, so k is not used again here.
					dbconnector.deleteClient(k);
					setVisible(false);
					dispose();
				}
			});
			order.add(loeschen);
		}

		// Fill in Data if not null
		if (k != null) {
			// Runs after all controls and listeners exist. The listeners read the boxes only on
			// click, so these values are what a save sends back if left unchanged.
			vornamebox.setText(k.getVorname());
			nachnamebox.setText(k.getNachname());
			geburtsdatumbox.setText(k.getGeburtsdatum());
			strassebox.setText(k.getStrasse());
			nummerbox.setText(k.getStrassennummer());
			plzbox.setText(k.getPlz());
			ortbox.setText(k.getOrt());
			telefonbox.setText(k.getTelefonnummer());
			mailbox.setText(k.getEmail());
			stundensatzbox.setText(k.getStundensatz());
			anmerkungbox.setText(k.getAnmerkung());
			// Matches by ID text and does not stop at the first hit, so the last match wins; with
			// no match the first institution stays selected and is what a save would store.
			for (int i = 0; i < institutionbox.getItemCount(); i++) {
				if (institutionbox.getItemAt(i).getID().equals(k.getInstitution())) {
					institutionbox.setSelectedIndex(i);
				}
			}
			hvzahlbox.setText(k.getHvzahl());
			richternamebox.setText(k.getRichtername());
			richtergeschlechtbox.setSelectedItem(k.getRichtergeschlecht());
			weisungbox.setText(k.getWeisung());
			zuweiserbox.setText(k.getZuweiser());
		}

		// Built after the last control is added, so the copied order contains every control,
		// including the edit-mode buttons.
		setFocusTraversalPolicy(new MyOwnFocusTraversalPolicy(order));

		// // display ui elements
		this.setLocation(this.getParent().getLocation());
		this.pack();
		// Must come last: for a modal dialog this call blocks until the dialog is hidden.
		this.setVisible(true);
	}

	/**
	 * Adds one row to the dialog: the label in column 0 and the field across columns 1 and 2, or,
	 * when second is given, the field in column 1 and the short second field in column 2.
	 */
	private void addRow(GridBagConstraints topc, int row, String label, Component field,
			Component second) {
		// Overwrites gridy, gridx, gridwidth, weights and insets in the caller's constraints and
		// leaves them at the last component's values, which later code must reset.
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
		// Example: row 4 puts strassebox in column 1 with weight .8 and nummerbox in column 2 with
		// weight .15, so the street field takes most of the width.
		if (second == null) {
			topc.gridwidth = 2;
			topc.insets = new Insets(2, 10, 2, 10);
			getContentPane().add(field, topc);
		} else {
			getContentPane().add(field, topc);
			topc.gridx = 2;
			topc.weightx = .15;
			topc.weighty = .15;
			topc.insets = new Insets(2, 0, 2, 10);
			getContentPane().add(second, topc);
		}
	}

	/**
	 * The ID of the selected person, or null after asking for a selection.
	 */
	private String selectedPerson(JTable personlist) {
		// With single selection the count is 0 or 1, so this catches the case where nothing is
		// selected.
		if (personlist.getSelectedRowCount() != 1) {
			JOptionPane.showMessageDialog(NewClientPopup.this, "Bitte Eintrag auswählen!", "Fehler",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// The table has no row sorter, so the view row is also the model row.
		return personmodel.getValueAt(personlist.getSelectedRow(), 0).toString();
	}

	/**
	 * Reloads the person table of the edited client from the database.
	 */
	private void fillPersons() {
		// Clears all rows first, so repeated reloads never show a person twice.
		personmodel.setRowCount(0);
		for (Person p : dbconnector.getAllPersonsForClient(k)) {
			// Each row must start with the person ID, which stays in hidden model column 0.
			personmodel.addRow(p.toArray());
		}
	}

	/**
	 * Moves the focus through the given components in their order, wrapping around at both ends.
	 * A component not in the list is treated as standing just before the first one.
	 */
	public static class MyOwnFocusTraversalPolicy extends FocusTraversalPolicy {

		/**
		 * A private copy, so changes to the caller's vector after construction do not change the
		 * order.
		 */
		private Vector<Component> order;

		public MyOwnFocusTraversalPolicy(Vector<Component> order) {
			this.order = new Vector<Component>(order);
		}

		public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
			// Example: with 20 components, index 19 gives 0, and an unknown component gives -1 + 1
			// = 0, the first. The order must not be empty, because % 0 throws.
			int idx = (order.indexOf(aComponent) + 1) % order.size();
			return order.get(idx);
		}

		public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
			// The first component and an unknown one, whose index -1 gives -2, both wrap to the
			// last.
			int idx = order.indexOf(aComponent) - 1;
			if (idx < 0) {
				idx = order.size() - 1;
			}
			return order.get(idx);
		}

		public Component getDefaultComponent(Container focusCycleRoot) {
			// The first component of the order is the one that gets focus when the dialog opens.
			return order.get(0);
		}

		public Component getLastComponent(Container focusCycleRoot) {
			return order.lastElement();
		}

		public Component getFirstComponent(Container focusCycleRoot) {
			return order.get(0);
		}
	}
}
