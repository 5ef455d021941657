/*
 * Shows a settings dialog that loads the stored preferences, institutions, billing addresses and
 * licensee data through the DBConnector, lets the user edit them, and writes back on save only the
 * values that differ from what was loaded. Choosing a theme previews it at once by installing a
 * FlatLaf look and feel. Cancelling or closing the window reinstalls the stored theme. Each list
 * button opens a NewInstitutionPopup or calls the connector directly, then reloads the list from
 * the connector and rebuilds the table model. The old* fields hold the values read at construction
 * so that save can compare against them. The constructor packs and shows the dialog itself, so
 * with a modal type the constructor returns only after the dialog is hidden.
 */
package ui;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.formdev.flatlaf.intellijthemes.FlatArcDarkIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatArcDarkOrangeIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatArcOrangeIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatCarbonIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatCobalt2IJTheme;
import com.formdev.flatlaf.intellijthemes.FlatCyanLightIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatDarkPurpleIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatDraculaIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatGradiantoDarkFuchsiaIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatGradiantoDeepOceanIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatGradiantoMidnightBlueIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatGradiantoNatureGreenIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatGrayIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatGruvboxDarkHardIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatHiberbeeDarkIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatHighContrastIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatNordIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatSolarizedLightIJTheme;
import com.formdev.flatlaf.intellijthemes.materialthemeuilite.FlatDraculaContrastIJTheme;
import com.formdev.flatlaf.intellijthemes.materialthemeuilite.FlatGitHubContrastIJTheme;
import com.formdev.flatlaf.intellijthemes.materialthemeuilite.FlatMaterialOceanicContrastIJTheme;
import com.formdev.flatlaf.intellijthemes.materialthemeuilite.FlatMaterialPalenightContrastIJTheme;
import com.formdev.flatlaf.intellijthemes.materialthemeuilite.FlatMoonlightIJTheme;
import com.formdev.flatlaf.intellijthemes.materialthemeuilite.FlatSolarizedDarkIJTheme;

import database.DBConnector;

import dataobjects.Institution;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import utils.HeaderlessTable;

/**
 * Settings dialog whose whole user interface is built and shown in the constructor; callers only
 * need to construct it.
 */
public class SettingsWindow extends JDialog {

	/**
	 * Source of every value the dialog shows and target of every change it saves; it must be set
	 * before initializeComponents runs.
	 */
	private DBConnector dbconnector;
	/**
	 * Table models for the two lists; column 0 of each holds the id that the edit and delete
	 * handlers read back.
	 */
	DefaultTableModel instmodel, rchnmodel;
	/**
	 * Lists last loaded from the connector; they are refetched after every add, edit or delete
	 * before the matching fill method rebuilds its table.
	 */
	ArrayList<Institution> institutions, rechnungsadressen;
	/**
	 * Licensee values as loaded, with null replaced by an empty string so the equals checks in the
	 * save handler never run on null.
	 */
	String oldname, oldnachname, oldadresse, oldplzort, oldberuf, oldiban, oldserial;
	/**
	 * oldtheme is an index into the theme combo box and the setTheme switch; oldschriftgroesse is
	 * the stored table font size.
	 */
	int oldtheme, oldschriftgroesse;

	private static final long serialVersionUID = 1L;

	/**
	 * Passes owner, title and modality to JDialog and stores the connector first, because
	 * initializeComponents reads from it immediately.
	 */
	public SettingsWindow(Window owner, String message, Dialog.ModalityType type, DBConnector connector) {
		super(owner, message, type);
		this.dbconnector = connector;

		initialize();
	}

	private void initialize() {
		initializeComponents();
	}

	/**
	 * Creates every component, wires the handlers and lays out six rows of the content pane:
	 * title, theme and size, institutions, billing addresses, licensee data, then the save and
	 * cancel buttons.
	 */
	private void initializeComponents() {
		JTextField namebox = new JTextField();
		JTextField nachnamebox = new JTextField();
		JTextField streetbox = new JTextField();
		JTextField plzortbox = new JTextField();
		JTextField berufbox = new JTextField();
		JTextField ibanbox = new JTextField();
		JTextField lizenzbox = new JTextField();

		JLabel title = new JLabel("Einstellungen");
		title.setFont(new Font(null, Font.BOLD, 20));
		JLabel vlabel = new JLabel("Pelredex v.1.0.1");
		vlabel.setHorizontalAlignment(JLabel.RIGHT);
		JLabel themelabel = new JLabel("Theme:");
		// The position of each item is the theme index: it is what the connector stores, and both
		// switch statements map it to a look and feel. Any new item needs a case with the same
		// index in both switches. There are 27 items, indices 0 to 26.
		final JComboBox<String> themebox = new JComboBox<String>();
		themebox.addItem("Hell");
		themebox.addItem("Dunkel");
		themebox.addItem("IntelliJ");
		themebox.addItem("Darcula");
		themebox.addItem("Orange");
		themebox.addItem("Arc Dunkel");
		themebox.addItem("Arc Dunkel - Orange");
		themebox.addItem("Carbon");
		themebox.addItem("Cobalt");
		themebox.addItem("Cyan Hell");
		themebox.addItem("Dunkel - Violett");
		themebox.addItem("Dracula 2");
		themebox.addItem("Fuchsia");
		themebox.addItem("Tiefer Ozean");
		themebox.addItem("Mitternachtsblau");
		themebox.addItem("Naturgrün");
		themebox.addItem("Grau");
		themebox.addItem("Groove Dunkel");
		themebox.addItem("Dunkelbiene");
		themebox.addItem("Kontrast");
		themebox.addItem("Nordisch");
		themebox.addItem("Moos Kontrast");
		themebox.addItem("Ozean 2");
		themebox.addItem("Blasse Nacht");
		themebox.addItem("Mondlicht");
		themebox.addItem("Solarlicht");
		themebox.addItem("Frühling");

		// The stored index is selected before the listener is attached, so opening the dialog does
		// not trigger a preview or reinstall the theme.
		oldtheme = dbconnector.getTheme();
		themebox.setSelectedIndex(oldtheme);
		themebox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// setup installs the look and feel for the whole application. Only this dialog is
				// redrawn here; the owner is redrawn on save, and cancel or closing the window
				// switches back to the stored theme.
				switch (themebox.getSelectedIndex()) {
					case 0 -> FlatLightLaf.setup();
					case 1 -> FlatDarkLaf.setup();
					case 2 -> FlatIntelliJLaf.setup();
					case 3 -> FlatDraculaIJTheme.setup();
					case 4 -> FlatArcOrangeIJTheme.setup();
					case 5 -> FlatArcDarkIJTheme.setup();
					case 6 -> FlatArcDarkOrangeIJTheme.setup();
					case 7 -> FlatCarbonIJTheme.setup();
					case 8 -> FlatCobalt2IJTheme.setup();
					case 9 -> FlatCyanLightIJTheme.setup();
					case 10 -> FlatDarkPurpleIJTheme.setup();
					case 11 -> FlatDraculaContrastIJTheme.setup();
					case 12 -> FlatGradiantoDarkFuchsiaIJTheme.setup();
					case 13 -> FlatGradiantoDeepOceanIJTheme.setup();
					case 14 -> FlatGradiantoMidnightBlueIJTheme.setup();
					case 15 -> FlatGradiantoNatureGreenIJTheme.setup();
					case 16 -> FlatGrayIJTheme.setup();
					case 17 -> FlatGruvboxDarkHardIJTheme.setup();
					case 18 -> FlatHiberbeeDarkIJTheme.setup();
					case 19 -> FlatHighContrastIJTheme.setup();
					case 20 -> FlatNordIJTheme.setup();
					case 21 -> FlatSolarizedDarkIJTheme.setup();
					case 22 -> FlatMaterialOceanicContrastIJTheme.setup();
					case 23 -> FlatMaterialPalenightContrastIJTheme.setup();
					case 24 -> FlatMoonlightIJTheme.setup();
					case 25 -> FlatSolarizedLightIJTheme.setup();
					case 26 -> FlatGitHubContrastIJTheme.setup();
				}
				// Reapplies UI delegates to this dialog's component tree so the newly installed
				// look and feel is visible in the preview.
				SwingUtilities.updateComponentTreeUI(SettingsWindow.this);
			}
		});

		JLabel groesselabel = new JLabel("Schriftgröße Tabellen: ");
		// Offered sizes are 9 to 14. The first addItem selects 9, and that selection stays if the
		// stored size is not one of these values.
		JComboBox<Integer> groessebox = new JComboBox<Integer>();
		groessebox.addItem(9);
		groessebox.addItem(10);
		groessebox.addItem(11);
		groessebox.addItem(12);
		groessebox.addItem(13);
		groessebox.addItem(14);

		oldschriftgroesse = dbconnector.getSchriftgroesse();
		// setSelectedItem compares with equals, so the autoboxed stored int matches the Integer
		// item of the same value; for example 12 selects the fourth entry.
		groessebox.setSelectedItem(oldschriftgroesse);

		JLabel adminoptionslabel = new JLabel("Entwickleroptionen: ");
		JCheckBox adminoptionsbox = new JCheckBox();
		adminoptionsbox.setSelected(dbconnector.isAdminOptionsEnabled());

		JLabel institutionenlabel = new JLabel("Institutionen");
		institutionenlabel.setFont(getFont().deriveFont(getFont().getStyle() | Font.BOLD));

		JLabel compactviewlabel = new JLabel("Kompakte Darstellung:");
		JCheckBox compactviewbox = new JCheckBox();
		compactviewbox.setSelected(dbconnector.isCompactViewEnabled());

		// Six columns, filled in order from Institution.toArray by fillInstitutionen.
		instmodel = new DefaultTableModel(0, 6);
		HeaderlessTable instliste = new HeaderlessTable(instmodel);
		// With single selection the selected row count is at most 1, so the "!= 1" checks below
		// in practice catch an empty selection.
		instliste.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The stored font size is read once here and used for both tables, so a changed size only
		// shows in tables created after the next save.
		int sg = dbconnector.getSchriftgroesse();
		instliste.setFont(new Font(null, Font.BOLD, sg));
		// Columns 1 to 5 get the no-focus-border renderer; column 0 is not given one because it is
		// removed from the view below.
		instliste.getColumnModel().getColumn(5).setCellRenderer(new CellRenderer3());
		instliste.getColumnModel().getColumn(4).setCellRenderer(new CellRenderer3());
		instliste.getColumnModel().getColumn(3).setCellRenderer(new CellRenderer3());
		instliste.getColumnModel().getColumn(2).setCellRenderer(new CellRenderer3());
		instliste.getColumnModel().getColumn(1).setCellRenderer(new CellRenderer3());
		JScrollPane pane = new JScrollPane(instliste);
		pane.setEnabled(false);
		// Removing the header view leaves the scroll pane with no column header row above the
		// table.
		pane.setColumnHeaderView(null);

		// hide the id column; it stays in the model for lookups
		TableColumnModel tcm = instliste.getColumnModel();
		tcm.removeColumn(tcm.getColumn(0));

		JButton neueInstitution = new JButton("Neu");
		neueInstitution.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The list is reloaded from the connector whether or not the popup changed
				// anything, so the table always shows the database state once the call returns.
				createInstitutionPopup(null);
				institutions = dbconnector.getInstitutions();
				fillInstitutionen();
			}
		});
		neueInstitution.setEnabled(true);

		JButton institutionBearbeiten = new JButton("Bearbeiten");
		institutionBearbeiten.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (instliste.getSelectedRowCount() != 1) {
					JOptionPane.showMessageDialog(SettingsWindow.this, "Bitte (eine) Institution auswählen!", "Fehler", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Column 0 is read through the model, not the table, because it is no longer part
				// of the table's view columns.
				String iid = instliste.getModel().getValueAt(instliste.getSelectedRow(), 0).toString();
				createInstitutionPopup(iid);
				institutions = dbconnector.getInstitutions();
				fillInstitutionen();
			}
		});
		institutionBearbeiten.setEnabled(true);

		JButton institutionLoeschen = new JButton("Löschen");
		institutionLoeschen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (instliste.getSelectedRowCount() != 1) {
					JOptionPane.showMessageDialog(SettingsWindow.this, "Bitte (eine) Institution auswählen!", "Fehler", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Refuses to delete when the model holds a single row, so at least one institution
				// always remains; for example, with rows A and B, deleting A works and deleting B
				// afterwards is refused.
				if (instliste.getModel().getRowCount() == 1) {
					JOptionPane.showMessageDialog(SettingsWindow.this, "Die letzte Institution kann nicht gelöscht werden!", "Fehler", JOptionPane.ERROR_MESSAGE);
					return;
				}
				String iid = instliste.getModel().getValueAt(instliste.getSelectedRow(), 0).toString();
				// A selected institution is deleted only when the connector reports no clients
				// assigned to it; otherwise an error is shown and the table is left unchanged.
				if (dbconnector.hasInstitutionClients(iid)) {
					JOptionPane.showMessageDialog(SettingsWindow.this, "Institution kann nicht gelöscht werden (Der Institution sind KlientInnen zugeordnet!)", "Fehler", JOptionPane.ERROR_MESSAGE);
				} else {
					dbconnector.deleteInstitution(iid);
					institutions = dbconnector.getInstitutions();
					fillInstitutionen();
				}
			}
		});
		institutionLoeschen.setEnabled(true);

		institutions = dbconnector.getInstitutions();
		fillInstitutionen();

		JLabel rechnungsadressenlabel = new JLabel("Rechnungsadressen");
		rechnungsadressenlabel.setFont(getFont().deriveFont(getFont().getStyle() | Font.BOLD));

		// Same six-column layout as the institution table, filled from Institution objects by
		// fillRechnungsadressen.
		rchnmodel = new DefaultTableModel(0, 6);
		HeaderlessTable rchnliste = new HeaderlessTable(rchnmodel);
		rchnliste.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		rchnliste.setFont(new Font(null, Font.BOLD, sg));
		rchnliste.getColumnModel().getColumn(5).setCellRenderer(new CellRenderer3());
		rchnliste.getColumnModel().getColumn(4).setCellRenderer(new CellRenderer3());
		rchnliste.getColumnModel().getColumn(3).setCellRenderer(new CellRenderer3());
		rchnliste.getColumnModel().getColumn(2).setCellRenderer(new CellRenderer3());
		rchnliste.getColumnModel().getColumn(1).setCellRenderer(new CellRenderer3());
		JScrollPane panerchn = new JScrollPane(rchnliste);
		panerchn.setEnabled(false);
		panerchn.setColumnHeaderView(null);

		TableColumnModel tcmrn = rchnliste.getColumnModel();
		// As with the institution table, only the view column is removed; the id stays at model
		// column 0.
		tcmrn.removeColumn(tcmrn.getColumn(0));

		JButton neueRechnungsadresse = new JButton("Neu");
		neueRechnungsadresse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Passing null opens the popup in create mode; the billing list is refetched
				// afterwards either way.
				createRechnungsadressenPopup(null);
				rechnungsadressen = dbconnector.getRechnungsadressen();
				fillRechnungsadressen();
			}
		});
		neueRechnungsadresse.setEnabled(true);

		JButton rechnungsadresseBearbeiten = new JButton("Bearbeiten");
		rechnungsadresseBearbeiten.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (rchnliste.getSelectedRowCount() != 1) {
					JOptionPane.showMessageDialog(SettingsWindow.this, "Bitte (eine) Rechnungsadresse auswählen!", "Fehler", JOptionPane.ERROR_MESSAGE);
					return;
				}
				String iid = rchnliste.getModel().getValueAt(rchnliste.getSelectedRow(), 0).toString();
				createRechnungsadressenPopup(iid);
				rechnungsadressen = dbconnector.getRechnungsadressen();
				fillRechnungsadressen();
			}
		});
		rechnungsadresseBearbeiten.setEnabled(true);

		JButton rechnungsadresseLoeschen = new JButton("Löschen");
		rechnungsadresseLoeschen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (rchnliste.getSelectedRowCount() != 1) {
					JOptionPane.showMessageDialog(SettingsWindow.this, "Bitte (eine) Rechnungsadresse auswählen!", "Fehler", JOptionPane.ERROR_MESSAGE);
					return;
				}
				String iid = rchnliste.getModel().getValueAt(rchnliste.getSelectedRow(), 0).toString();
				// Unlike institutions, billing addresses are deleted without a last-row or
				// assigned-clients check.
				dbconnector.deleteRechnungsadresse(iid);
				rechnungsadressen = dbconnector.getRechnungsadressen();
				fillRechnungsadressen();
			}
		});
		rechnungsadresseLoeschen.setEnabled(true);

		// Initial load; the handlers above repeat this fetch-and-fill pair after each change.
		rechnungsadressen = dbconnector.getRechnungsadressen();
		fillRechnungsadressen();

		JButton abbrechen = new JButton("Abbrechen");
		abbrechen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This local oldtheme hides the field and rereads the stored theme. If the preview
				// changed the global look and feel, setTheme reinstalls the stored one before the
				// dialog is disposed.
				int oldtheme = dbconnector.getTheme();
				int newtheme = themebox.getSelectedIndex();
				if (oldtheme != newtheme) {
					setTheme(oldtheme);
				}
				setVisible(false);
				dispose();
			}
		});
		// Closing the window cancels as well, so an unsaved theme preview is put back.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// doClick runs the cancel listener synchronously, so the theme is restored before
				// the close event finishes.
				abbrechen.doClick();
			}
		});

		JButton speichern = new JButton("Speichern");
		speichern.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Compares against the theme captured when the dialog opened. The new look and
				// feel is already installed by the preview, so only the owner's component tree
				// still needs redrawing.
				int newtheme = themebox.getSelectedIndex();
				if (oldtheme != newtheme) {
					dbconnector.setTheme(newtheme);
					SwingUtilities.updateComponentTreeUI(getParent());
				}
				// The combo box items are Integers, so the cast unboxes the selection; a size is
				// written only when it differs, for example 11 to 12.
				if (oldschriftgroesse != (int) groessebox.getSelectedItem()) {
					dbconnector.setSchriftgroesse((int) groessebox.getSelectedItem());
				}
				// getText on a text field returns an empty string rather than null, and the old
				// values were normalized to empty strings, so a field that was null and is left
				// empty writes nothing.
				String newname = namebox.getText();
				if (!oldname.equals(newname)) {
					dbconnector.setNutzerVorname(newname);
				}
				String newnachname = nachnamebox.getText();
				if (!oldnachname.equals(newnachname)) {
					dbconnector.setNutzerNachname(newnachname);
				}
				String newstreet = streetbox.getText();
				if (!oldadresse.equals(newstreet)) {
					dbconnector.setNutzerAnschrift(newstreet);
				}
				// The postal code and city field is stored through setNutzerOrt as one combined
				// string.
				String newplz = plzortbox.getText();
				if (!oldplzort.equals(newplz)) {
					dbconnector.setNutzerOrt(newplz);
				}
				String newberuf = berufbox.getText();
				if (!oldberuf.equals(newberuf)) {
					dbconnector.setNutzerBeruf(newberuf);
				}
				String newiban = ibanbox.getText();
				if (!oldiban.equals(newiban)) {
					dbconnector.setNutzerIBAN(newiban);
				}
				String newserial = lizenzbox.getText();
				if (!oldserial.equals(newserial)) {
					dbconnector.setNutzerSerial(newserial);
				}
				// Save hides and disposes the dialog without a theme rollback, so the previewed
				// look and feel stays installed.
				setVisible(false);
				dispose();
			}
		});

		// topc is reused for every row. GridBagLayout copies the constraints on each add, so
		// changing topc afterwards does not affect components already added.
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints topc = new GridBagConstraints();
		topc.weightx = 0;
		topc.weighty = 0;
		topc.insets = new Insets(10, 10, 10, 10);

		topc.gridx = 0;
		topc.gridy = 0;
		topc.fill = GridBagConstraints.HORIZONTAL;
		// The panel for theme and font size uses a two-column grid: labels weighted 0.2 in column
		// 0 and the combo boxes weighted 0.8 in column 1.
		JPanel northPanel = new JPanel(new GridBagLayout());
		getContentPane().add(title, topc);

		GridBagConstraints northc = new GridBagConstraints();
		northc.gridx = 0;
		northc.gridy = 0;
		northc.weightx = 0.2;
		northc.weighty = 0.2;
		northc.insets = new Insets(2, 0, 2, 0);
		northc.fill = GridBagConstraints.HORIZONTAL;
		northPanel.add(themelabel, northc);
		northc.gridx = 0;
		northc.gridy = 1;
		northPanel.add(groesselabel, northc);
		northc.gridx = 1;
		northc.gridy = 0;
		northc.weightx = 0.8;
		northc.weighty = 0.8;
		northPanel.add(themebox, northc);
		northc.gridx = 1;
		northc.gridy = 1;
		northPanel.add(groessebox, northc);
		northc.gridx = 0;
		northc.gridy = 2;
		northc.weightx = 0.2;
		northc.weighty = 0.2;
		northc.gridx = 1;
		northc.gridy = 2;
		northc.weightx = 0.8;
		northc.weighty = 0.8;
		northc.gridx = 0;
		northc.gridy = 3;
		northc.weightx = 0.2;
		northc.weighty = 0.2;
		northc.gridx = 1;
		northc.gridy = 3;
		northc.weightx = 0.8;
		northc.weighty = 0.8;

		topc.gridx = 0;
		topc.gridy = 1;
		getContentPane().add(northPanel, topc);

		JPanel institutionpanel = new JPanel(new GridBagLayout());
		GridBagConstraints institutionc = new GridBagConstraints();
		institutionc.gridx = 0;
		institutionc.gridy = 0;
		institutionc.weightx = 0.1;
		institutionc.weighty = 0.1;
		institutionc.fill = GridBagConstraints.HORIZONTAL;
		institutionpanel.add(institutionenlabel, institutionc);
		institutionc.gridx = 0;
		institutionc.gridy = 1;
		institutionc.gridwidth = 3;
		institutionc.fill = GridBagConstraints.BOTH;
		institutionc.weightx = 1;
		institutionc.weighty = 1;
		// The preferred size gives the scroll pane a fixed starting size of 600 by 120 that pack
		// honors; the table itself would otherwise set the height.
		pane.setPreferredSize(new Dimension(600, 120));
		institutionpanel.add(pane, institutionc);
		institutionc.gridx = 0;
		// The buttons go on grid row 3. Row 2 is empty and therefore takes no height in
		// GridBagLayout.
		institutionc.gridy = 3;
		institutionc.gridwidth = 1;
		institutionc.weightx = 0.1;
		institutionc.weighty = 0.1;
		institutionc.fill = GridBagConstraints.HORIZONTAL;
		institutionc.insets = new Insets(2, 10, 2, 10);
		institutionpanel.add(neueInstitution, institutionc);
		institutionc.gridx = 1;
		institutionpanel.add(institutionBearbeiten, institutionc);
		institutionc.gridx = 2;
		institutionpanel.add(institutionLoeschen, institutionc);

		// From this row on, topc fills both ways with weight 1, so the list panels take up the
		// extra space when the dialog is resized.
		topc.gridx = 0;
		topc.gridy = 2;
		topc.weightx = 1;
		topc.weighty = 1;
		topc.fill = GridBagConstraints.BOTH;
		getContentPane().add(institutionpanel, topc);

		JPanel rechnungpanel = new JPanel(new GridBagLayout());
		GridBagConstraints rechnungc = new GridBagConstraints();
		rechnungc.gridx = 0;
		rechnungc.gridy = 0;
		rechnungc.fill = GridBagConstraints.HORIZONTAL;
		rechnungc.weightx = 0.1;
		rechnungc.weighty = 0.1;
		rechnungpanel.add(rechnungsadressenlabel, rechnungc);
		rechnungc.gridx = 0;
		rechnungc.gridy = 1;
		rechnungc.gridwidth = 3;
		rechnungc.fill = GridBagConstraints.BOTH;
		rechnungc.weightx = 1;
		rechnungc.weighty = 1;
		// Same fixed starting size as the institution list, so both lists open equally tall.
		panerchn.setPreferredSize(new Dimension(600, 120));
		rechnungpanel.add(panerchn, rechnungc);
		rechnungc.gridx = 0;
		rechnungc.gridy = 2;
		rechnungc.gridwidth = 1;
		rechnungc.fill = GridBagConstraints.HORIZONTAL;
		rechnungc.weightx = 0.1;
		rechnungc.weighty = 0.1;
		rechnungc.insets = new Insets(2, 10, 2, 10);
		rechnungpanel.add(neueRechnungsadresse, rechnungc);
		rechnungc.gridx = 1;
		rechnungc.gridy = 2;
		rechnungpanel.add(rechnungsadresseBearbeiten, rechnungc);
		rechnungc.gridx = 2;
		rechnungc.gridy = 2;
		rechnungpanel.add(rechnungsadresseLoeschen, rechnungc);

		topc.gridx = 0;
		topc.gridy = 3;
		topc.weightx = 1;
		topc.weighty = 1;
		getContentPane().add(rechnungpanel, topc);

		// The licensee panel gets a smaller weight than the two list panels, so on resize most
		// extra space goes to the lists.
		topc.gridx = 0;
		topc.gridy = 4;
		topc.fill = GridBagConstraints.BOTH;
		topc.weightx = 0.2;
		topc.weighty = 0.2;
		JPanel lizenzpanel = new JPanel(new GridBagLayout());
		JLabel lizenznehmerlabel = new JLabel("Lizenznehmer (Daten für Rechnungserstellung)");
		lizenznehmerlabel.setFont(getFont().deriveFont(getFont().getStyle() | Font.BOLD));
		JLabel namelabel = new JLabel("Vorname (inkl. Titel): ");
		JLabel nachnamelabel = new JLabel("Nachname: ");
		JLabel streetlabel = new JLabel("Adresse (Straße und Nummer): ");
		JLabel plzortlabel = new JLabel("PLZ und Ort: ");
		JLabel beruflabel = new JLabel("Berufsbezeichnung: ");
		JLabel ibanlabel = new JLabel("IBAN: ");
		JLabel lizenzlabel = new JLabel("Lizenzschlüssel: ");
		// The loaded value goes into the text field before it is normalized; a null shows as an
		// empty field, and the stored comparison value becomes an empty string.
		oldname = dbconnector.getNutzerVorname();
		namebox.setText(oldname);
		if (oldname == null) {
			oldname = "";
		}
		oldnachname = dbconnector.getNutzerNachname();
		nachnamebox.setText(oldnachname);
		if (oldnachname == null) {
			oldnachname = "";
		}
		oldadresse = dbconnector.getNutzerAnschrift();
		streetbox.setText(oldadresse);
		if (oldadresse == null) {
			oldadresse = "";
		}
		oldplzort = dbconnector.getNutzerOrt();
		plzortbox.setText(oldplzort);
		if (oldplzort == null) {
			oldplzort = "";
		}
		oldberuf = dbconnector.getNutzerBeruf();
		berufbox.setText(oldberuf);
		if (oldberuf == null) {
			oldberuf = "";
		}
		oldiban = dbconnector.getNutzerIBAN();
		ibanbox.setText(oldiban);
		if (oldiban == null) {
			oldiban = "";
		}
		oldserial = dbconnector.getNutzerSerial();
		lizenzbox.setText(oldserial);
		if (oldserial == null) {
			oldserial = "";
		}
		// Labels sit in column 0 with weight 0.3 and text fields in column 1 with weight 0.7; the
		// title label spans both columns on row 0.
		GridBagConstraints lizenzc = new GridBagConstraints();
		lizenzc.gridx = 0;
		lizenzc.gridy = 0;
		lizenzc.gridwidth = 2;
		lizenzc.weightx = 0.3;
		lizenzc.weighty = 0.3;
		lizenzc.fill = GridBagConstraints.BOTH;
		lizenzpanel.add(lizenznehmerlabel, lizenzc);
		lizenzc.gridwidth = 1;
		lizenzc.gridy = 1;
		lizenzpanel.add(namelabel, lizenzc);
		lizenzc.gridx = 1;
		lizenzc.weightx = 0.7;
		lizenzc.weighty = 0.7;
		lizenzpanel.add(namebox, lizenzc);
		lizenzc.gridx = 0;
		lizenzc.gridy = 2;
		lizenzc.weightx = 0.3;
		lizenzc.weighty = 0.3;
		lizenzpanel.add(nachnamelabel, lizenzc);
		lizenzc.gridx = 1;
		lizenzc.weightx = 0.7;
		lizenzc.weighty = 0.7;
		lizenzpanel.add(nachnamebox, lizenzc);
		lizenzc.gridx = 0;
		lizenzc.gridy = 3;
		lizenzc.weightx = 0.3;
		lizenzc.weighty = 0.3;
		lizenzpanel.add(streetlabel, lizenzc);
		lizenzc.gridx = 1;
		lizenzc.weightx = 0.7;
		lizenzc.weighty = 0.7;
		lizenzpanel.add(streetbox, lizenzc);
		lizenzc.gridx = 0;
		lizenzc.gridy = 4;
		lizenzc.weightx = 0.3;
		lizenzc.weighty = 0.3;
		lizenzpanel.add(plzortlabel, lizenzc);
		lizenzc.gridx = 1;
		lizenzc.weightx = 0.7;
		lizenzc.weighty = 0.7;
		lizenzpanel.add(plzortbox, lizenzc);
		lizenzc.gridx = 0;
		lizenzc.gridy = 5;
		lizenzc.weightx = 0.3;
		lizenzc.weighty = 0.3;
		lizenzpanel.add(beruflabel, lizenzc);
		lizenzc.gridx = 1;
		lizenzc.weightx = 0.7;
		lizenzc.weighty = 0.7;
		lizenzpanel.add(berufbox, lizenzc);
		lizenzc.gridx = 0;
		lizenzc.gridy = 6;
		lizenzc.weightx = 0.3;
		lizenzc.weighty = 0.3;
		lizenzpanel.add(ibanlabel, lizenzc);
		lizenzc.gridx = 1;
		lizenzc.weightx = 0.7;
		lizenzc.weighty = 0.7;
		lizenzpanel.add(ibanbox, lizenzc);
		lizenzc.gridx = 0;
		lizenzc.gridy = 7;
		lizenzc.weightx = 0.3;
		lizenzc.weighty = 0.3;
		lizenzpanel.add(lizenzlabel, lizenzc);
		lizenzc.gridx = 1;
		lizenzc.weightx = 0.7;
		lizenzc.weighty = 0.7;
		lizenzpanel.add(lizenzbox, lizenzc);

		// A third column holds the action buttons on rows 1, 2, 5, 6 and 7 beside the fields,
		// anchored east with a left gap of 10.
		lizenzc.gridx = 2;
		lizenzc.gridy = 1;
		lizenzc.weightx = 0.3;
		lizenzc.weighty = 0.3;
		lizenzc.anchor = GridBagConstraints.EAST;
		lizenzc.insets = new Insets(0, 10, 0, 0);
		JButton rechnungbutton = new JButton("Upload Rechnungsdatei");
		// The label reflects whether an uploaded invoice file exists when the dialog opens; the
		// button's listener switches it after each upload or removal.
		if (dbconnector.isHonorarnoteUploaded()) {
			rechnungbutton.setText("Rechnungsdatei entfernen");
		}
		lizenzpanel.add(rechnungbutton, lizenzc);
		lizenzc.gridy = 2;
		JButton rechnungbearbeitenbutton = new JButton("Rechnungsvorlage bearbeiten");
		lizenzpanel.add(rechnungbearbeitenbutton, lizenzc);
		lizenzc.gridy = 5;
		JButton handbuchbutton = new JButton("Handbuch");
		lizenzpanel.add(handbuchbutton, lizenzc);
		lizenzc.gridy = 6;
		JButton lizenzbutton = new JButton("Lizenzvereinbarung");
		lizenzpanel.add(lizenzbutton, lizenzc);
		lizenzc.gridy = 7;
		JButton kontaktbutton = new JButton("Kontakt");
		lizenzpanel.add(kontaktbutton, lizenzc);

		handbuchbutton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The file name is appended directly to the static DBConnector.honvorlagepath
				// prefix, so the prefix must supply any trailing separator.
				File handbuch = new File(DBConnector.honvorlagepath + "Handbuch_KlientInnenverwaltung.pdf");
				Desktop desktop = Desktop.getDesktop();
				try {
					// Opens the file with the system's default application; an IOException shows
					// an error dialog and prints the stack trace.
					desktop.open(handbuch);
				} catch (IOException e1) {
					JOptionPane.showMessageDialog(SettingsWindow.this, "Fehler beim Öffnen des Handbuchs!", "Fehler", JOptionPane.ERROR_MESSAGE);
					e1.printStackTrace();
				}
			}
		});

		lizenzbutton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				File lizenzvertrag = new File(DBConnector.honvorlagepath + "Lizenzvertrag_KlientInnenverwaltung.pdf");
				Desktop desktop = Desktop.getDesktop();
				try {
					desktop.open(lizenzvertrag);
				} catch (IOException e1) {
					JOptionPane.showMessageDialog(SettingsWindow.this, "Fehler beim Öffnen des Handbuchs!", "Fehler", JOptionPane.ERROR_MESSAGE);
					e1.printStackTrace();
				}
			}
		});

		kontaktbutton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Any failure in building or opening the address is caught and only printed;
					// the user sees no message.
					Desktop.getDesktop().browse(new URL("http://www.pelredex.example/kv").toURI());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		rechnungbearbeitenbutton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The uploaded template, when one exists, takes priority over the standard file.
				File f = dbconnector.getHonorarnoteStandardFile();
				if (dbconnector.isHonorarnoteUploaded()) {
					f = dbconnector.getHonorarnoteUploadFile();
				}
				try {
					Desktop.getDesktop().open(f);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		rechnungbutton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// When a file is uploaded the button removes it; the label changes back only if
				// the file existed, so a missing file leaves the label as it was.
				if (dbconnector.isHonorarnoteUploaded()) {
					File f = dbconnector.getHonorarnoteUploadFile();
					if (f.exists()) {
						f.delete();
						rechnungbutton.setText("Upload Rechnungsdatei");
					}
				} else {
					JFileChooser jfc = new JFileChooser();
					jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					// Turning off the accept-all filter means only the Word filter for doc and
					// docx files is offered.
					jfc.setAcceptAllFileFilterUsed(false);
					jfc.addChoosableFileFilter(new FileNameExtensionFilter("Word", "doc", "docx"));
					int returnValue = jfc.showOpenDialog(SettingsWindow.this);
					// Nothing is uploaded unless the user approves the dialog and the chosen file
					// exists, so cancelling leaves the state and label unchanged.
					if (returnValue == JFileChooser.APPROVE_OPTION) {
						File selectedFile = jfc.getSelectedFile();
						if (selectedFile != null) {
							if (selectedFile.exists()) {
								dbconnector.uploadHonorarnote(selectedFile);
								rechnungbutton.setText("Rechnungsdatei entfernen");
							}
						}
					}
				}
			}
		});

		// Added with the row 4 constraints set before the licensee panel was built.
		getContentPane().add(lizenzpanel, topc);

		topc.gridx = 0;
		topc.gridy = 5;
		JPanel buttonPanel = new JPanel();
		GridBagConstraints buttonc = new GridBagConstraints();
		buttonc.gridx = 0;
		buttonc.gridy = 0;
		buttonc.weightx = 0.4;
		buttonc.weighty = 0.4;
		buttonc.insets = new Insets(10, 10, 10, 10);
		buttonc.fill = GridBagConstraints.BOTH;
		buttonPanel.setLayout(new GridBagLayout());
		// Both buttons get the same 100 by 30 preferred size; the version label takes the third
		// cell.
		abbrechen.setPreferredSize(new Dimension(100, 30));
		buttonPanel.add(speichern, buttonc);
		buttonc.gridx = 1;
		speichern.setPreferredSize(new Dimension(100, 30));
		buttonPanel.add(abbrechen, buttonc);
		buttonc.gridx = 2;
		buttonPanel.add(vlabel, buttonc);

		getContentPane().add(buttonPanel, topc);

		// pack sizes the dialog from the preferred sizes, the dialog is placed at the owner's
		// top-left corner, and setVisible then shows it and blocks when the modality is modal.
		pack();
		setLocation(getParent().getLocation());
		setVisible(true);
	}

	/**
	 * Same index-to-look-and-feel mapping as the theme preview listener, used by cancel to
	 * reinstall the stored theme. An index outside 0 to 26 matches no case and leaves the current
	 * look and feel in place.
	 */
	private void setTheme(int index) {
		switch (index) {
			case 0 -> FlatLightLaf.setup();
			case 1 -> FlatDarkLaf.setup();
			case 2 -> FlatIntelliJLaf.setup();
			case 3 -> FlatDraculaIJTheme.setup();
			case 4 -> FlatArcOrangeIJTheme.setup();
			case 5 -> FlatArcDarkIJTheme.setup();
			case 6 -> FlatArcDarkOrangeIJTheme.setup();
			case 7 -> FlatCarbonIJTheme.setup();
			case 8 -> FlatCobalt2IJTheme.setup();
			case 9 -> FlatCyanLightIJTheme.setup();
			case 10 -> FlatDarkPurpleIJTheme.setup();
			case 11 -> FlatDraculaContrastIJTheme.setup();
			case 12 -> FlatGradiantoDarkFuchsiaIJTheme.setup();
			case 13 -> FlatGradiantoDeepOceanIJTheme.setup();
			case 14 -> FlatGradiantoMidnightBlueIJTheme.setup();
			case 15 -> FlatGradiantoNatureGreenIJTheme.setup();
			case 16 -> FlatGrayIJTheme.setup();
			case 17 -> FlatGruvboxDarkHardIJTheme.setup();
			case 18 -> FlatHiberbeeDarkIJTheme.setup();
			case 19 -> FlatHighContrastIJTheme.setup();
			case 20 -> FlatNordIJTheme.setup();
			case 21 -> FlatSolarizedDarkIJTheme.setup();
			case 22 -> FlatMaterialOceanicContrastIJTheme.setup();
			case 23 -> FlatMaterialPalenightContrastIJTheme.setup();
			case 24 -> FlatMoonlightIJTheme.setup();
			case 25 -> FlatSolarizedLightIJTheme.setup();
			case 26 -> FlatGitHubContrastIJTheme.setup();
		}
	}

	/**
	 * Rows are removed from the last to the first so the remaining indices stay valid during
	 * removal. One row is then added per institution in list order, so an empty list leaves an
	 * empty table.
	 */
	private void fillInstitutionen() {
		if (instmodel.getRowCount() > 0) {
			for (int i = instmodel.getRowCount() - 1; i > -1; i--) {
				instmodel.removeRow(i);
			}
		}

		for (Institution inst : institutions) {
			instmodel.addRow(inst.toArray());
		}
	}

	/**
	 * Same clear-and-refill pattern as fillInstitutionen, applied to the billing address model.
	 */
	private void fillRechnungsadressen() {
		if (rchnmodel.getRowCount() > 0) {
			for (int i = rchnmodel.getRowCount() - 1; i > -1; i--) {
				rchnmodel.removeRow(i);
			}
		}

		for (Institution inst : rechnungsadressen) {
			rchnmodel.addRow(inst.toArray());
		}
	}

	/**
	 * A null id opens the popup in create mode, otherwise in edit mode for that id. The final
	 * argument is true here and false in createRechnungsadressenPopup, which is the only
	 * difference between the two methods.
	 */
	private void createInstitutionPopup(String iid) {
		if (iid == null) {
			new NewInstitutionPopup(SettingsWindow.this, "Neue Institution anlegen", Dialog.ModalityType.APPLICATION_MODAL, dbconnector, null, true);
		} else {
			new NewInstitutionPopup(SettingsWindow.this, "Institution bearbeiten", Dialog.ModalityType.APPLICATION_MODAL, dbconnector, iid, true);
		}
	}

	private void createRechnungsadressenPopup(String iid) {
		if (iid == null) {
			new NewInstitutionPopup(SettingsWindow.this, "Neue Institution anlegen", Dialog.ModalityType.APPLICATION_MODAL, dbconnector, null, false);
		} else {
			new NewInstitutionPopup(SettingsWindow.this, "Institution bearbeiten", Dialog.ModalityType.APPLICATION_MODAL, dbconnector, iid, false);
		}
	}

	/**
	 * Renders the list cells without the focus border, as the other windows' renderers do.
	 */
	class CellRenderer3 extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			// The superclass sets the value, colors and font for the cell; the border it picked
			// for a focused cell is then replaced by noFocusBorder, and the one shared renderer
			// instance is returned.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			setBorder(noFocusBorder);
			return this;
		}
	}
}
