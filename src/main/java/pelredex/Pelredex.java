/*
 * Builds and runs the main window of a client and appointment manager: a Swing frame with a
 * nine-column table that lists clients, groups or all of their appointments, plus buttons that
 * open dialogs, close or reopen records, write invoices and export documents. The constructor
 * derives the program folder, opens the database connector, installs the stored look and feel and
 * lays out the frame. Actions go through the one shared DBConnector, and those that open an edit
 * dialog or close or reopen a record end by calling fillTable, which reloads clients and groups
 * from the database and rebuilds the rows. The hidden first model column carries the id that
 * getClientByID and getGroupByID resolve against the lists fillTable loaded last. The nested
 * CellRenderer colors each cell from the same shared state: the selected view, terminliste and the
 * stored text colors.
 */
package pelredex;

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
import dataobjects.Person;
import dataobjects.termin.EinzelTermin;
import dataobjects.termin.GruppenTermin;
import dataobjects.termin.Termin;
import dataobjects.termintraeger.Gruppe;
import dataobjects.termintraeger.Klient;
import dataobjects.termintraeger.TerminTraeger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.plaf.ColorUIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import ui.GroupOverviewWindow;
import ui.KlientOverviewWindow;
import ui.NewClientPopup;
import ui.NewGroupPopup;
import ui.NewGruppenTerminPopup;
import ui.NewIndividualRechnungPopup;
import ui.NewTerminPopup;
import ui.SettingsWindow;
import ui.StatistikenPopup;

/**
 * Owns the frame and all state shared between the listeners; the listeners are anonymous classes
 * that read these fields at the moment they fire, not when they are registered.
 */
public class Pelredex {
	/**
	 * Program folder with a trailing slash, filled in by initialize; it stays empty until the
	 * first Pelredex is constructed, and being public and static it can be read without an
	 * instance.
	 */
	public static String JARFILEPATH = "";
	private JFrame frame;

	/**
	 * Holds the scaled logo; updateLogoUndSchriftgroesse replaces its icon at startup and after
	 * the settings dialog closes.
	 */
	JLabel label = new JLabel();
	/**
	 * Makes the four filter radios (active, all, closed, by institution) mutually exclusive, so
	 * fillTable sees exactly one filter once a default has been selected.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Makes the three view radios (clients, appointments, groups) mutually exclusive; fillTable,
	 * the renderer and most listeners branch on which of them is selected.
	 */
	private final ButtonGroup buttonGroup2 = new ButtonGroup();

	private String dbstring;
	public static int STANDARDSATZ = 60;
	/**
	 * Snapshot from the last fillTable, sorted; the id lookups search it, so it has to be
	 * refreshed together with the table rows or a row id could point at an outdated object or at
	 * none.
	 */
	private ArrayList<Klient> clients;
	private ArrayList<Gruppe> groups;
	JRadioButton rdbtnAktiveKlienten;
	JRadioButton rdbtnAlleKlienten;
	JRadioButton rdbtnAbgeschlosseneKlienten;
	JRadioButton rdbtnNachInstitution;
	JComboBox<Institution> comboBoxInstitution;
	JRadioButton rdbtnClients;
	JRadioButton rdbtnTermine;
	JRadioButton rdbtnGroups;

	JTable list;
	/**
	 * Index 0 to 26 into the look-and-feel list of setTheme; indexes 0 and 2 also switch the
	 * selected-row text to white.
	 */
	int theme = 0;

	/**
	 * Text colors read from the table after the look and feel is installed. CellRenderer resets
	 * each cell to one of them before any status coloring, so a color set for one cell does not
	 * carry over to the next cell painted by the same renderer.
	 */
	Color defForeground;
	Color defForegroundSelected;

	/**
	 * Nine columns: column 0 carries the row id (a client id, a group id, or
	 * "<owner>_<appointment>" in the appointments view) and is removed from the view; columns 1 to
	 * 8 show the values.
	 */
	DefaultTableModel model = new DefaultTableModel(0, 9);
	/**
	 * Maps each listed appointment to its client or group; fillTable rebuilds it in the
	 * appointments view and CellRenderer searches it to find the appointment behind a row.
	 * Appointments that are equal as map keys keep only the owner put last.
	 */
	HashMap<Termin, TerminTraeger> terminliste = new HashMap<>();

	/**
	 * Set in initialize, once JARFILEPATH is known.
	 */
	private String qsdirpath;

	private DBConnector dbconnector;
	/**
	 * Today's date, fixed when the window is built; the birthday check compares against it, so it
	 * does not move on while the program stays open past midnight.
	 */
	LocalDate date = LocalDate.now();

	/**
	 * Launch the application.
	 */

	public static void main(String[] args) {
		// Builds the window on the Swing event thread, as Swing requires; an exception during
		// construction is only printed, and no window is shown then.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					Pelredex window = new Pelredex();
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public Pelredex() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		// Derives the program directory from where this class file was loaded. The three cuts at
		// "/" drop the class file name, the package folder and one more level, and keep the
		// trailing slash. Inside a jar the path reads like
		// "file:/C:/kv/app.jar!/pelredex/Pelredex.class". The cuts give
		// "file:/C:/kv/", and removing the six characters "file:/" leaves "C:/kv/".
		String thisClassesResourcePath = Pelredex.class.getName().replace('.', '/') + ".class";
		URL resource = ClassLoader.getSystemResource(thisClassesResourcePath);
		String cp = resource.getPath();
		String wd = cp.substring(0, cp.lastIndexOf("/"));
		wd = wd.substring(0, wd.lastIndexOf("/"));
		wd = wd.substring(0, wd.lastIndexOf("/") + 1);
		// Only the jar form carries the "file:" prefix, because a jar URL's path begins with it; a
		// class loaded from a folder has a plain path and skips this step.
		if (wd.startsWith("file:")) {
			wd = wd.substring(6, wd.length());
		}

		// The six-character cut also took off the leading slash, so it is put back: "C:/kv/"
		// becomes "/C:/kv/", the form used both in the ucanaccess URL and in File paths below.
		wd = "/" + wd;

		try {
			// Undoes URL escaping in folder names, e.g. "/C:/my%20kv/" becomes "/C:/my kv/";
			// URLDecoder also turns any '+' into a space. If the encoding error is thrown, the
			// undecoded path is kept.
			wd = URLDecoder.decode(wd, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		JARFILEPATH = wd;
		// Target folder of the confirmation, admission and closing documents; the document export
		// options open it in the desktop file browser after writing.
		qsdirpath = JARFILEPATH + "db" + File.separator + "Quartalsbestaetigungen" + File.separator;

		dbstring = "jdbc:ucanaccess://" + JARFILEPATH + "kvdb" + ".accdb";
		dbconnector = new DBConnector(dbstring);
		// The theme is read and installed before the frame, the table and the buttons are created,
		// so those components take the chosen look and feel.
		theme = dbconnector.getTheme(frame);
		setTheme(theme);

		// Dummies to prevent Nullpointer
		rdbtnAktiveKlienten = new JRadioButton("Aktive");
		rdbtnAlleKlienten = new JRadioButton("Alle");
		rdbtnAbgeschlosseneKlienten = new JRadioButton("Abgeschlossene");
		rdbtnNachInstitution = new JRadioButton();
		// This box is replaced by a filled one at the institution panel further down. Listeners
		// read the field when they fire, so they reach the replacement; until then any code sees
		// an empty box whose selected item is null.
		comboBoxInstitution = new JComboBox<Institution>();
		rdbtnClients = new JRadioButton("KlientInnen");
		rdbtnTermine = new JRadioButton("Termine");
		rdbtnGroups = new JRadioButton("Gruppen");

		frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// isDemo is called before getDemo, here and again in the settings listener; the title
		// gains a demo marker when getDemo reports true.
		dbconnector.isDemo();
		if (dbconnector.getDemo())
			frame.setTitle("KlientInnenverwaltung Anna Beispiel (Demo)");
		else
			frame.setTitle("KlientInnenverwaltung Anna Beispiel");

		frame.getContentPane().setLayout(new GridBagLayout());
		// One constraints object is reused for every component: GridBagLayout stores a copy when a
		// component is added, so later changes to topc only affect later additions. Columns 0 to 3
		// hold title, action buttons, view radios, table and bottom buttons; column 4 holds logo,
		// filter radios, institution choice and the side buttons.
		GridBagConstraints topc = new GridBagConstraints();

		topc.fill = GridBagConstraints.HORIZONTAL;
		topc.gridx = 0;
		topc.gridy = 0;
		topc.weightx = 0.1;
		topc.weighty = 0.1;
		topc.insets = new Insets(2, 10, 2, 10);

		list = new JTable(model);

		// With a null default editor no cell can be edited, so a double click selects the row and
		// reaches the mouse listener below instead of starting an edit.
		list.setDefaultEditor(Object.class, null);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		int sg = dbconnector.getSchriftgroesse();
		list.setFont(new Font(null, Font.BOLD, sg));
		// No header is installed, so the columns show without titles.
		list.setTableHeader(null);
		// Renderers go on model columns 1 to 8 while column 0 is still in the view; the
		// TableColumn objects keep their renderers after the id column is removed below.
		list.getColumnModel().getColumn(8).setCellRenderer(new CellRenderer());
		list.getColumnModel().getColumn(7).setCellRenderer(new CellRenderer());
		list.getColumnModel().getColumn(6).setCellRenderer(new CellRenderer());
		list.getColumnModel().getColumn(5).setCellRenderer(new CellRenderer());
		list.getColumnModel().getColumn(4).setCellRenderer(new CellRenderer());
		list.getColumnModel().getColumn(3).setCellRenderer(new CellRenderer());
		list.getColumnModel().getColumn(2).setCellRenderer(new CellRenderer());
		list.getColumnModel().getColumn(1).setCellRenderer(new CellRenderer());
		TableColumnModel tcm = list.getColumnModel();
		// column 0 holds the ids and stays hidden
		tcm.removeColumn(tcm.getColumn(0));

		// Opens the detail window for a double-clicked row, the same dispatch as the Details
		// button: clients and groups by their row id, appointments by splitting
		// "<owner>_<appointment>" at '_'. Example: "g7_15" opens group "7" with appointment "15"
		// preselected, "3_15" opens client "3" with it. The table is refilled after the window
		// call returns.
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					if (list.getSelectedRow() != -1) {
						if (rdbtnClients.isSelected()) {
							Klient k = getClientByID(list.getModel().getValueAt(list.getSelectedRow(), 0).toString());
							createEditClientPopup(k);
						} else if (rdbtnTermine.isSelected()) {
							String ids = list.getModel().getValueAt(list.getSelectedRow(), 0).toString();
							String[] idsa = ids.split("_");
							String traegerid = idsa[0];
							String tid = idsa[1];
							if (traegerid.startsWith("g")) {
								Gruppe g = getGroupByID(traegerid.substring(1));
								createEditGroupPopup(g, tid);
							} else {
								Klient k = getClientByID(traegerid);
								createEditClientPopup(k, tid);
							}
						} else if (rdbtnGroups.isSelected()) {
							Gruppe g = getGroupByID(list.getModel().getValueAt(list.getSelectedRow(), 0).toString());
							createEditGroupPopup(g);
						}
						fillTable();
					}
				}
			}
		});
		list.setFillsViewportHeight(true);
		JScrollPane jpane = new JScrollPane(list);

		// The table spans rows 3 to 11 (gridheight 9) over columns 0 to 3 and gets the largest
		// weights, so it takes most of any extra window space.
		topc.fill = GridBagConstraints.BOTH;
		topc.gridx = 0;
		topc.gridy = 3;
		topc.gridheight = 9;
		topc.gridwidth = 4;

		topc.insets = new Insets(2, 25, 2, 10);

		topc.weightx = 1;
		topc.weighty = 0.5;
		frame.getContentPane().add(jpane, topc);

		// Back to the values the single-cell buttons and radios below expect: one cell, horizontal
		// fill, small weights.
		topc.weightx = 0.1;
		topc.weighty = 0.1;
		topc.fill = GridBagConstraints.HORIZONTAL;
		topc.gridheight = 1;
		topc.gridwidth = 1;

		JButton btnKlientHinzufgen = new JButton("KlientIn hinzufügen");
		btnKlientHinzufgen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createNewClientPopup();
			}
		});
		btnKlientHinzufgen.setPreferredSize(new Dimension(232, 31));
		topc.gridx = 0;
		topc.gridy = 1;
		frame.getContentPane().add(btnKlientHinzufgen, topc);

		topc.insets = new Insets(2, 10, 2, 10);
		JButton klientabschliessen = new JButton("KlientIn abschließen");
		klientabschliessen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// More than one selected row and no selected row are both refused before any
				// database call.
				if (list.getSelectedRowCount() > 1) {
					JOptionPane.showMessageDialog(frame, "Bitte nur einen Eintrag auswählen!", "Fehler",
							JOptionPane.ERROR_MESSAGE);
				} else {
					if (list.getSelectedRowCount() == 0) {
						JOptionPane.showMessageDialog(frame, "Bitte Eintrag auswählen!", "Fehler",
								JOptionPane.ERROR_MESSAGE);
					} else {
						// Only the client and groups views act; in the appointments view neither
						// branch runs, and the view listener disables this button there. The
						// refill lets the closed record drop out of the active filter.
						if (rdbtnClients.isSelected()) {
							Klient k = getClientByID(list.getModel().getValueAt(list.getSelectedRow(), 0).toString());
							dbconnector.closeClient(k);
							JOptionPane.showMessageDialog(frame, "KlientIn " + k.getFullName() + " abgeschlossen.",
									"Erfolg", JOptionPane.INFORMATION_MESSAGE);
							fillTable();
						}
						if (rdbtnGroups.isSelected()) {
							Gruppe g = getGroupByID(list.getModel().getValueAt(list.getSelectedRow(), 0).toString());
							dbconnector.closeGroup(g);
							JOptionPane.showMessageDialog(frame,
									"Gruppe " + g.getGruppenname() + " abgeschlossen.",
									"Erfolg", JOptionPane.INFORMATION_MESSAGE);
							fillTable();
						}
					}
				}
			}
		});
		klientabschliessen.setPreferredSize(new Dimension(232, 31));
		topc.gridx = 1;
		topc.gridy = 1;
		frame.getContentPane().add(klientabschliessen, topc);

		JButton buttonklientreaktivieren = new JButton("KlientIn reaktivieren");
		buttonklientreaktivieren.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (list.getSelectedRowCount() > 1) {
					JOptionPane.showMessageDialog(frame, "Bitte nur einen KlientIn auswählen!", "Fehler",
							JOptionPane.ERROR_MESSAGE);
				} else {
					if (list.getSelectedRowCount() == 0) {
						JOptionPane.showMessageDialog(frame, "Bitte KlientIn auswählen!", "Fehler",
								JOptionPane.ERROR_MESSAGE);
					} else {
						// Same row checks as closing; reopening calls openClient or openGroup and
						// refills so the record shows under the active filter again.
						if (rdbtnClients.isSelected()) {
							Klient k = getClientByID(list.getModel().getValueAt(list.getSelectedRow(), 0).toString());
							dbconnector.openClient(k);
							JOptionPane.showMessageDialog(frame, "KlientIn " + k.getFullName() + " aktiviert.",
									"Erfolg", JOptionPane.INFORMATION_MESSAGE);
							fillTable();
						}
						if (rdbtnGroups.isSelected()) {
							Gruppe g = getGroupByID(list.getModel().getValueAt(list.getSelectedRow(), 0).toString());
							dbconnector.openGroup(g);
							JOptionPane.showMessageDialog(frame,
									"Gruppe " + g.getGruppenname() + " aktiviert.",
									"Erfolg", JOptionPane.INFORMATION_MESSAGE);
							fillTable();
						}
					}
				}
			}
		});
		buttonklientreaktivieren.setPreferredSize(new Dimension(232, 31));
		topc.gridx = 2;
		topc.gridy = 1;
		frame.getContentPane().add(buttonklientreaktivieren, topc);

		// Each filter radio only refills the table; fillTable reads which filter is selected.
		rdbtnAktiveKlienten.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fillTable();
			}
		});
		buttonGroup.add(rdbtnAktiveKlienten);
		topc.gridx = 4;
		topc.gridy = 3;
		topc.insets = new Insets(2, 10, 2, 25);
		frame.getContentPane().add(rdbtnAktiveKlienten, topc);

		buttonGroup.add(rdbtnAlleKlienten);
		topc.gridx = 4;
		topc.gridy = 4;
		frame.getContentPane().add(rdbtnAlleKlienten, topc);
		rdbtnAlleKlienten.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fillTable();
			}
		});
		buttonGroup.add(rdbtnAbgeschlosseneKlienten);
		topc.gridx = 4;
		topc.gridy = 5;
		frame.getContentPane().add(rdbtnAbgeschlosseneKlienten, topc);
		rdbtnAbgeschlosseneKlienten.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fillTable();
			}
		});

		buttonGroup.add(rdbtnNachInstitution);
		topc.gridx = 4;
		topc.gridy = 6;
		rdbtnNachInstitution.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fillTable();
			}
		});

		// setSelected fires no ActionEvent, so setting the default filter here and the default
		// view below fills nothing; initialize calls fillTable once near its end.
		rdbtnAktiveKlienten.setSelected(true);

		// Checkbox instituioncombo
		JPanel instipanel = new JPanel(new GridBagLayout());

		// The institution radio and combo box share one cell of the main grid (column 4, row 6)
		// through this inner panel, and the combo box gets most of its width.
		GridBagConstraints instic = new GridBagConstraints();
		instic.fill = GridBagConstraints.HORIZONTAL;
		instic.gridx = 0;
		instic.gridy = 0;
		instic.weightx = 0.0;
		instipanel.add(rdbtnNachInstitution, instic);

		frame.getContentPane().add(instipanel, topc);
		topc.insets = new Insets(2, 10, 2, 10);

		buttonGroup2.add(rdbtnClients);
		topc.gridx = 0;
		topc.gridy = 2;
		topc.insets = new Insets(2, 25, 2, 10);
		frame.getContentPane().add(rdbtnClients, topc);
		// Switching views relabels and enables the three action buttons to match the records
		// shown, then refills the table for the new view.
		rdbtnClients.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (rdbtnClients.isSelected()) {
					btnKlientHinzufgen.setText("KlientIn hinzufügen");
					buttonklientreaktivieren.setText("KlientIn reaktivieren");
					klientabschliessen.setText("KlientIn abschließen");
					buttonklientreaktivieren.setEnabled(true);
					klientabschliessen.setEnabled(true);
					rdbtnNachInstitution.setEnabled(true);
					comboBoxInstitution.setEnabled(true);
					fillTable();
				}
			}
		});
		rdbtnClients.setSelected(true);
		buttonGroup2.add(rdbtnTermine);
		topc.gridx = 1;
		topc.gridy = 2;
		frame.getContentPane().add(rdbtnTermine, topc);
		// In the appointments view close and reopen are disabled, since their listeners only
		// handle the client and groups views.
		rdbtnTermine.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (rdbtnTermine.isSelected()) {
					btnKlientHinzufgen.setText("KlientIn hinzufügen");
					buttonklientreaktivieren.setText("KlientIn reaktivieren");
					klientabschliessen.setText("KlientIn abschließen");
					buttonklientreaktivieren.setEnabled(false);
					klientabschliessen.setEnabled(false);
					rdbtnNachInstitution.setEnabled(true);
					comboBoxInstitution.setEnabled(true);
					fillTable();
				}
			}
		});

		buttonGroup2.add(rdbtnGroups);
		topc.gridx = 2;
		topc.gridy = 2;
		frame.getContentPane().add(rdbtnGroups, topc);
		topc.insets = new Insets(2, 10, 2, 10);
		// Groups have no institution filter: it is disabled, and if it was the selected filter the
		// active filter is selected instead, because fillTable would otherwise show no groups at
		// all.
		rdbtnGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (rdbtnGroups.isSelected()) {
					buttonklientreaktivieren.setText("Gruppe reaktivieren");
					buttonklientreaktivieren.setEnabled(true);
					klientabschliessen.setText("Gruppe abschließen");
					klientabschliessen.setEnabled(true);
					btnKlientHinzufgen.setText("Neue Gruppe");
					rdbtnNachInstitution.setEnabled(false);
					comboBoxInstitution.setEnabled(false);
					if (rdbtnNachInstitution.isSelected())
						rdbtnAktiveKlienten.setSelected(true);
					fillTable();
				}
			}
		});

		// The box that stays in use, filled with the institutions the connector returns at
		// startup; it is filled only here.
		comboBoxInstitution = new JComboBox<Institution>(dbconnector.getInstitutions().toArray(new Institution[0]));
		topc.gridx = 4;
		topc.gridy = 6;
		topc.insets = new Insets(2, 10, 2, 25);

		instic.gridx = 1;
		instic.gridy = 0;
		instic.weightx = 0.95;
		instipanel.add(comboBoxInstitution, instic);

		topc.insets = new Insets(2, 10, 2, 10);

		// Choosing an institution also selects the institution filter; that setSelected fires no
		// ActionEvent, so fillTable runs once, from here.
		comboBoxInstitution.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rdbtnNachInstitution.setSelected(true);
				fillTable();
			}
		});

		// Shows each institution's name instead of its toString text; other values keep the
		// default text.
		comboBoxInstitution.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof Institution) {
					this.setText(((Institution) value).getName());
				}
				return c;
			}
		});

		// Holds the logo label in column 4, spanning rows 0 to 2.
		JPanel panel = new JPanel();

		topc.gridx = 4;
		topc.gridy = 0;
		topc.gridheight = 3;
		topc.insets = new Insets(2, 10, 2, 10);
		frame.getContentPane().add(panel, topc);
		topc.insets = new Insets(2, 10, 2, 25);
		topc.gridheight = 1;
		// Has to run after the table and the frame exist, because it sets the table font and the
		// frame's icons.
		updateLogoUndSchriftgroesse();

		panel.add(label);

		JLabel lblPelredex = new JLabel("KlientInnen-Verwaltung");
		lblPelredex.setHorizontalAlignment(SwingConstants.LEFT);
		lblPelredex.setFont(new Font(null, Font.PLAIN, 53));
		topc.gridx = 0;
		topc.gridy = 0;
		topc.weightx = 0.1;
		topc.weighty = 0.4;
		topc.gridwidth = 4;
		topc.insets = new Insets(2, 25, 2, 10);
		frame.getContentPane().add(lblPelredex, topc);

		topc.insets = new Insets(2, 10, 2, 10);
		topc.weightx = 0.1;
		topc.weighty = 0.1;
		topc.gridwidth = 1;
		
		JButton btnRechnungErstellen = new JButton("Rechnung erstellen");
		btnRechnungErstellen.setPreferredSize(new Dimension(232, 31));
		topc.gridx = 4;
		topc.gridy = 8;
		topc.fill = GridBagConstraints.HORIZONTAL;
		topc.weighty = 1;
		// An empty panel with weighty 1 in row 8 takes the vertical slack, which pushes the
		// invoice and document buttons toward the bottom of column 4.
		frame.getContentPane().add(new JPanel(), topc);
		topc.weighty = 0.1;
		topc.gridy = 9;
		topc.insets = new Insets(25, 10, 2, 25);
		frame.getContentPane().add(btnRechnungErstellen, topc);
		topc.insets = new Insets(2, 10, 2, 10);

		// In the client and appointment views, collects the selected clients (none in the
		// appointments view) with their single appointments and lets the invoice dialog create one
		// invoice; in the groups view the dialog opens with the connector only. With exactly one
		// client the dialog gets the name, street with number and postal code with town prefilled.
		btnRechnungErstellen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (rdbtnClients.isSelected() || rdbtnTermine.isSelected()) {
					ArrayList<Klient> ks = new ArrayList<Klient>();
					if (rdbtnClients.isSelected() && list.getSelectedRowCount() == 1) {
						ks.add(getClientByID(list.getModel().getValueAt(list.getSelectedRow(), 0).toString()));
					}
					if (rdbtnClients.isSelected() && list.getSelectedRowCount() > 1) {
						int[] rows = list.getSelectedRows();
						for (int row : rows) {
							ks.add(getClientByID(list.getModel().getValueAt(row, 0).toString()));
						}
					}
					// Each client maps to the list getAllTermine returns; the loops below count
					// and later update only the appointments whose status is open.
					HashMap<Klient, ArrayList<EinzelTermin>> tersperk = new HashMap<Klient, ArrayList<EinzelTermin>>();
					for (Klient k : ks) {
						tersperk.put(k, dbconnector.getAllTermine(k));
					}
					File rechnung = null;
					
					// one invoice row per client and distinct open hourly rate, at most 20 rows
					int rowscount = 0;
					for (Klient aktklient : tersperk.keySet()) {
						ArrayList<EinzelTermin> termineausliste = tersperk.get(aktklient);
						// Rates are told apart by their strings. Example: one client with open
						// appointments at "60", "60" and "80" adds 2 rows, a second client with
						// one open "60" adds 1 more, 3 in all.
						ArrayList<String> usedsaetze = new ArrayList<String>();
						for (EinzelTermin t : termineausliste) {
							String aktsatz = t.getStundensatz();
							if (t.getBezahltStatus().equals(Termin.BEZAHLTSTATUS_OFFEN)) {
								if (!usedsaetze.contains(aktsatz)) {
									usedsaetze.add(aktsatz);
								}
							}
						}
						rowscount += usedsaetze.size();
					}
					
					// Above 20 rows the invoice is refused before any dialog opens, and nothing is
					// changed.
					if (rowscount > 20) {
						JOptionPane.showMessageDialog(frame, "Zuviele Rechnungseinträge ausgewählt!", "Fehler",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					// The warning appears only when at least one open appointment will be billed.
					if (!tersperk.isEmpty() && rowscount > 0) {
						JOptionPane.showMessageDialog(frame,
								"Eine Rechnung wird für alle offenen Termine der gewählten Klienten erzeugt. "
										+ "Alle Termine werden auf 'Verrechnet' gesetzt. "
										+ "Zu diesen Terminen wird die Rechnung verknüpft!",
								"Achtung", JOptionPane.INFORMATION_MESSAGE);
					}
					// With no selected client ks is empty, and the multi-client form receives an
					// empty map.
					if (ks.size() == 1) {
						Klient adrklient = ks.get(0);
						NewIndividualRechnungPopup d = new NewIndividualRechnungPopup(frame, "Rechnung erstellen",
								Dialog.ModalityType.APPLICATION_MODAL, dbconnector, "", adrklient.getFullName(),
								adrklient.getStrasse() + " " + adrklient.getStrassennummer(),
								adrklient.getPlz() + " " + adrklient.getOrt(), true, tersperk);
						rechnung = d.showDialog();
					} else {
						NewIndividualRechnungPopup d = new NewIndividualRechnungPopup(frame, "Rechnung erstellen",
								Dialog.ModalityType.APPLICATION_MODAL, dbconnector, tersperk);
						rechnung = d.showDialog();
					}
					// A null result means no invoice was written and nothing changes. Otherwise
					// each open appointment in the map becomes "verrechnet" and records the
					// invoice file name; its string form is taken before the setters run and
					// passed along with the changed object.
					if (rechnung != null) {
						for (Klient aktklient : tersperk.keySet()) {
							ArrayList<EinzelTermin> termineausliste = tersperk.get(aktklient);
							for (EinzelTermin t : termineausliste) {
								if (t.getBezahltStatus().equals(Termin.BEZAHLTSTATUS_OFFEN)) {
									String oldtermin = t.toString();
									t.setBezahltStatus(EinzelTermin.BEZAHLTSTATUS_VERRECHNET);
									t.setRechnung(rechnung.getName());
									dbconnector.updateTerminWithoutDoku(aktklient, oldtermin, t);
								}
							}
						}
					}
				} else {
					NewIndividualRechnungPopup d = new NewIndividualRechnungPopup(frame, "Rechnung erstellen",
							Dialog.ModalityType.APPLICATION_MODAL, dbconnector);
					d.showDialog();
				}
			}
		});

		JButton btnRechnungOeffnen = new JButton("Rechnungen anzeigen");
		btnRechnungOeffnen.setPreferredSize(new Dimension(232, 31));
		topc.gridy = 10;
		topc.insets = new Insets(2, 10, 2, 25);
		frame.getContentPane().add(btnRechnungOeffnen, topc);
		topc.insets = new Insets(2, 10, 2, 10);

		btnRechnungOeffnen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Opens the invoice folder under the program folder in the desktop's file
					// browser; a failure is only printed.
					Desktop.getDesktop().open(new File(JARFILEPATH + "db" + File.separator + "Honorarnoten"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		});

		topc.insets = new Insets(10, 25, 25, 10);
		
		JButton btnNeuerTermin = new JButton("Neuer Termin");
		btnNeuerTermin.setPreferredSize(new Dimension(232, 31));
		topc.gridy = 12;
		topc.gridx = 0;
		topc.fill = GridBagConstraints.HORIZONTAL;
		frame.getContentPane().add(btnNeuerTermin, topc);

		btnNeuerTermin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createNewTerminPopup();
			}
		});
		
		JButton settingsbutton = new JButton("Einstellungen");
		settingsbutton.setPreferredSize(new Dimension(120, 31));
		topc.gridy = 12;
		topc.gridx = 3;
		topc.insets = new Insets(10, 10, 25, 10);
		frame.getContentPane().add(settingsbutton,topc);
		topc.insets = new Insets(2, 10, 2, 10);
		
		// After the modal settings dialog returns, the stored theme index, logo, table font,
		// selection colors and title are read again. setTheme is not called here; the new index
		// chooses the logo variant and the selected-row text color.
		settingsbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new SettingsWindow(frame, "Einstellungen", Dialog.ModalityType.APPLICATION_MODAL, dbconnector);
				theme = dbconnector.getTheme();
				updateLogoUndSchriftgroesse();
				defForeground = list.getForeground();
				defForegroundSelected = list.getSelectionForeground();
				if (theme == 0 || theme == 2) {
					defForegroundSelected = new ColorUIResource(Color.WHITE);
				}
				dbconnector.isDemo();
				if (dbconnector.getDemo())
					frame.setTitle("KlientInnenverwaltung Anna Beispiel (Demo)");
				else
					frame.setTitle("KlientInnenverwaltung Anna Beispiel");
			}
		});

		JButton testdb = new JButton("DB-Options");
		testdb.setBounds(355, 656, 232, 31);
		// Offers to create the database or to migrate data from the old layout; the dialog returns
		// 0 or 1 for the options and -1 when closed, which runs neither branch.
		testdb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String[] options = { "DB erstellen", "DB migrieren" };
				int x;
				x = JOptionPane.showOptionDialog(null, "Was nu?", "Einstellungen", JOptionPane.DEFAULT_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
				if (x == 0) {
					dbconnector.createDatabase();
				}
				if (x == 1) {
					// Reads the old clients and groups; the results of getInstitutionsOLD and
					// getRechnungsadressenOLD are discarded.
					ArrayList<Klient> clients = dbconnector.getClientsOLD();
					ArrayList<Gruppe> groups = dbconnector.getGroupsOLD();
					dbconnector.getInstitutionsOLD();
					dbconnector.getRechnungsadressenOLD();

					ArrayList<Klient> clientsold = dbconnector.getClientsOLD();
					ArrayList<Gruppe> groupsold = dbconnector.getGroupsOLD();

					// Old-to-new id tables: clients and groups keyed by old id, group appointments
					// keyed by the old group id followed directly by the old appointment id.
					HashMap<String, String> clientidmappings = new HashMap<String, String>();
					HashMap<String, String> groupidmappings = new HashMap<String, String>();
					HashMap<String, String> gtidmappings = new HashMap<String, String>();

					// ids mapping for klienten and terminträger

					for (Klient c : clients) {
						String oldid = c.getID();
						// The id is read again after newClient, and that value is stored as the
						// client's new id.
						dbconnector.newClient(c);
						clientidmappings.put(oldid, c.getID());
					}

					for (Gruppe g : groups) {
						String oldid = g.getID();
						// Participants are switched to their new client ids before the group is
						// stored, so the stored membership names migrated clients; a participant
						// missing from the map gets null.
						for (Klient c : g.getTeilnehmer()) {
							c.setID(clientidmappings.get(c.getID()));
						}
						dbconnector.newGroup(g);
						groupidmappings.put(oldid, g.getID());
					}
					// gruppenzuordnung gtids
					for (Gruppe g : groupsold) {
						// Each old group appointment is stored again under the new group id with
						// its documentation and files; its id is read before and after
						// newGruppenTermin to fill gtidmappings.
						ArrayList<GruppenTermin> termineg = dbconnector.getGruppenTermineOLD(g);
						for (GruppenTermin gt : termineg) {
							gt.setG_id(groupidmappings.get(g.getID())); // matching g_ids
							gt.setDoku(dbconnector.getDokuOLD(g, gt));
							ArrayList<File> files = dbconnector.getAllFilesForTerminOLD(g, gt);
							String oldid = gt.getId();
							dbconnector.newGruppenTermin(g, gt);
							String newid = gt.getId();
							gtidmappings.put(g.getID() + oldid, newid);
							for (File f : files) {
								dbconnector.writeFile(gt, f, true);
							}
						}
					}
					// Counts the single appointments that received a group appointment id; it is
					// only printed at the end.
					int count = 0;

					for (Klient c : clientsold) {

						ArrayList<EinzelTermin> terminek = dbconnector.getAllTermineOLD(c);
						ArrayList<Person> persons = dbconnector.getAllPersonsForClientOLD(c);

						for (EinzelTermin et : terminek) {
							et.setK_id(clientidmappings.get(c.getID())); // matching k_ids
							ArrayList<File> files = null;
							// An id starting with "g" marks a single appointment tied to a group
							// appointment. Every old group appointment's assignment string is
							// scanned: pairs are separated by ',' and split at '-', the first part
							// an old client id compared through clientidmappings with this
							// appointment's new client id, the second compared with this
							// appointment's id. These appointments copy no documentation or files.
							if (et.getId().startsWith("g")) { // matching g_ids
								for (Gruppe g : groupsold) {
									ArrayList<GruppenTermin> termineg = dbconnector.getGruppenTermineOLD(g);
									for (GruppenTermin gt : termineg) {
										String result = dbconnector.getZuordnungsstringGruppenTermineOLD(g, gt.getId());
										for (String pair : result.split(",")) {
											String k = pair.split("-")[0];
											String gtidcollected = pair.split("-")[1];
											if (!et.getK_id().equals(clientidmappings.get(k))) {
												continue;
											}

											if (!et.getId().equals(gtidcollected)) {
												continue;
											}

											et.setG_id(gtidmappings.get(g.getID() + gt.getId()));
											count++;
										}
									}
								}
							} else {
								et.setDoku(dbconnector.getDokuOLD(c, et));
								files = dbconnector.getAllFilesForTerminOLD(c, et);
							}

							// Stored after the group link is set; files are written with false
							// here and with true for group appointments above.
							dbconnector.newTermin(c, et);
							if (files != null) {
								for (File f : files) {
									dbconnector.writeFile(et, f, false);
								}
							}
						}

						// The client's persons are moved to the new client id before being stored.
						for (Person p : persons) {
							p.setClientID(clientidmappings.get(c.getID()));
							dbconnector.newPerson(c, p);
						}
					}
					System.out.println("Migration beendet! " + count + " GTIDs in Einzelterminen gesetzt.");
					return;
				}
			}
		});
		
		JButton btnDetails = new JButton("Details");
		btnDetails.setPreferredSize(new Dimension(232, 31));
		topc.gridy = 7;
		topc.gridx = 4;
		topc.fill = GridBagConstraints.HORIZONTAL;
		topc.insets = new Insets(2, 10, 2, 25);

		frame.getContentPane().add(btnDetails, topc);
		btnDetails.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Requires exactly one row, then dispatches like the double click handler and
				// refills the table after the window closes.
				if (list.getSelectedRowCount() > 1) {
					JOptionPane.showMessageDialog(frame, "Bitte nur einen Eintrag auswählen!", "Fehler",
							JOptionPane.ERROR_MESSAGE);
				} else {
					if (list.getSelectedRowCount() == 0) {
						JOptionPane.showMessageDialog(frame, "Bitte Eintrag auswählen!", "Fehler",
								JOptionPane.ERROR_MESSAGE);
					} else {
						if (rdbtnClients.isSelected()) {
							Klient k = getClientByID(list.getModel().getValueAt(list.getSelectedRow(), 0).toString());
							createEditClientPopup(k);
						} else if (rdbtnTermine.isSelected()) {
							String ids = list.getModel().getValueAt(list.getSelectedRow(), 0).toString();
							String[] idsa = ids.split("_");
							String traegerid = idsa[0];
							String tid = idsa[1];
							if (traegerid.startsWith("g")) {
								Gruppe g = getGroupByID(traegerid.substring(1));
								createEditGroupPopup(g, tid);
							} else {
								Klient k = getClientByID(traegerid);
								createEditClientPopup(k, tid);
							}
						} else if (rdbtnGroups.isSelected()) {
							Gruppe g = getGroupByID(list.getModel().getValueAt(list.getSelectedRow(), 0).toString());
							createEditGroupPopup(g);
						}
						fillTable();
					}
				}
			}
		});
		
		JButton btnStatistiken = new JButton("Terminübersicht");
		btnStatistiken.setPreferredSize(new Dimension(232, 31));
		topc.gridy = 11;
		topc.gridx = 4;
		frame.getContentPane().add(btnStatistiken, topc);
		topc.insets = new Insets(2, 10, 2, 10);
		
		btnStatistiken.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createStatistikenPopup();
			}
		});
		
		JButton exportdokubutton = new JButton("Dokumente");
		exportdokubutton.setPreferredSize(new Dimension(232, 31));
		topc.gridy = 12;
		topc.gridx = 4;
		topc.insets = new Insets(2, 10, 25, 25);
		frame.getContentPane().add(exportdokubutton, topc);
		topc.insets = new Insets(2, 10, 2, 10);
		exportdokubutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The option list depends on the forensic setting: two Word exports, or seven
				// entries adding confirmations and admission, readmission, closing and termination
				// documents. x is the chosen index, -1 when the dialog is closed, which matches
				// none of the branches below.
				String[] options;
				if (dbconnector.isForensicSettingEnabled())
					options = new String[] { "Dokumentation/Klient (.docx)", "Dokumentation/Gruppe (.docx)",
							"Quartalsbestätigung", "Aufnahme", "Wiederaufnahme", "Abschluss", "Abbruch" };
				else
					options = new String[] { "Dokumentation/Klient (.docx)", "Dokumentation/Gruppe (.docx)" };
				int x = JOptionPane.showOptionDialog(frame, "Welche Dokumentation soll erstellt werden?",
						"Dokumentation exportieren", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
						options, options[0]);
				// Client documentation needs exactly one row naming a client: a client row, or in
				// the appointments view one of a client's appointments; group rows are refused.
				if (x == 0) {
					if (list.getSelectedRowCount() > 1) {
						JOptionPane.showMessageDialog(frame, "Bitte nur einen Klient auswählen!", "Fehler",
								JOptionPane.ERROR_MESSAGE);
					} else {
						if (list.getSelectedRowCount() == 0) {
							JOptionPane.showMessageDialog(frame, "Bitte Klient auswählen!", "Fehler",
									JOptionPane.ERROR_MESSAGE);
						} else {
							if (rdbtnClients.isSelected()) {
								Klient k = getClientByID(
										list.getModel().getValueAt(list.getSelectedRow(), 0).toString());
								int y = JOptionPane.showConfirmDialog(frame,
										"Zahlungsdaten (Stundensatz, Rechnungsstatus) ausgeben?",
										"Dokumentation exportieren", JOptionPane.YES_NO_OPTION);
								// Only NO_OPTION turns payment data off. Closing the confirm
								// dialog returns -1 and keeps it on.
								boolean zahlung = true;
								if (y == JOptionPane.NO_OPTION)
									zahlung = false;
								createDokuWordFileForClient(k, zahlung);
							} else if (rdbtnTermine.isSelected()) {
								String ids = list.getModel().getValueAt(list.getSelectedRow(), 0).toString();
								String[] idsa = ids.split("_");
								String kid = idsa[0];
								if (kid.startsWith("g")) {
									JOptionPane.showMessageDialog(frame, "Bitte Klient auswählen!", "Fehler",
											JOptionPane.ERROR_MESSAGE);
									return;
								} else {
									Klient k = getClientByID(kid);
									int y = JOptionPane.showConfirmDialog(frame,
											"Zahlungsdaten (Stundensatz, Bezahltstatus) ausgeben?",
											"Dokumentation exportieren", JOptionPane.YES_NO_OPTION);
									boolean zahlung = true;
									if (y == JOptionPane.NO_OPTION)
										zahlung = false;
									createDokuWordFileForClient(k, zahlung);
								}
							} else if (rdbtnGroups.isSelected()) {
								JOptionPane.showMessageDialog(frame, "Bitte Klient auswählen!", "Fehler",
										JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
					}
				}
				// Group documentation: in the appointments view a row id starting with "g" gives
				// the group. In the groups view idsa[0] is the part before the first '_', the
				// whole id when it has none.
				if (x == 1) {
					if (list.getSelectedRowCount() > 1) {
						JOptionPane.showMessageDialog(frame, "Bitte nur eine Gruppe auswählen!", "Fehler",
								JOptionPane.ERROR_MESSAGE);
					} else {
						if (list.getSelectedRowCount() == 0) {
							JOptionPane.showMessageDialog(frame, "Bitte Gruppe auswählen!", "Fehler",
									JOptionPane.ERROR_MESSAGE);
						} else {
							if (rdbtnClients.isSelected()) {
								JOptionPane.showMessageDialog(frame, "Bitte Gruppe auswählen!", "Fehler",
										JOptionPane.ERROR_MESSAGE);
								return;
							} else if (rdbtnTermine.isSelected()) {
								String ids = list.getModel().getValueAt(list.getSelectedRow(), 0).toString();
								String[] idsa = ids.split("_");
								String gid = idsa[0];
								if (gid.startsWith("g")) {
									Gruppe g = getGroupByID(gid.substring(1));
									int y = JOptionPane.showConfirmDialog(frame,
											"Zahlungsdaten (Stundensatz, Bezahltstatus) ausgeben?",
											"Dokumentation exportieren", JOptionPane.YES_NO_OPTION);
									boolean zahlung = true;
									if (y == JOptionPane.NO_OPTION)
										zahlung = false;
									createDokuWordFileForGruppe(g, zahlung);
								} else {
									Gruppe g = getGroupByID(
											list.getModel().getValueAt(list.getSelectedRow(), 0).toString());
									// A client's appointment ("<kid>_<tid>") names no group.
									if (g == null) {
										JOptionPane.showMessageDialog(frame, "Bitte Gruppe auswählen!", "Fehler",
												JOptionPane.ERROR_MESSAGE);
										return;
									}
									int y = JOptionPane.showConfirmDialog(frame,
											"Zahlungsdaten (Stundensatz, Bezahltstatus) ausgeben?",
											"Dokumentation exportieren", JOptionPane.YES_NO_OPTION);
									boolean zahlung = true;
									if (y == JOptionPane.NO_OPTION)
										zahlung = false;
									createDokuWordFileForGruppe(g, zahlung);
								}
							} else if (rdbtnGroups.isSelected()) {
								String ids = list.getModel().getValueAt(list.getSelectedRow(), 0).toString();
								String[] idsa = ids.split("_");
								String gid = idsa[0];
								Gruppe g = getGroupByID(gid);
								int y = JOptionPane.showConfirmDialog(frame,
										"Zahlungsdaten (Stundensatz, Bezahltstatus) ausgeben?",
										"Dokumentation exportieren", JOptionPane.YES_NO_OPTION);
								boolean zahlung = true;
								if (y == JOptionPane.NO_OPTION)
									zahlung = false;
								createDokuWordFileForGruppe(g, zahlung);
							}
						}
					}
				}
				// Confirmations accept several rows. Cancelling any of the four prompts gives null
				// and stops before anything is written, while empty answers pass. Rows run in
				// order: a group appointment row stops the loop after earlier rows were written,
				// the groups view stops at the first row, and in both cases the folder is not
				// opened.
				if (x == 2) { // BESTAETIGUNGEN
					if (list.getSelectedRowCount() == 0) {
						JOptionPane.showMessageDialog(frame, "Bitte Klient(en) auswählen!", "Fehler",
								JOptionPane.ERROR_MESSAGE);
					} else {
						int[] selected = list.getSelectedRows();
						String datum = JOptionPane.showInputDialog(frame, "Datum: ");
						String monat1 = JOptionPane.showInputDialog(frame, "Beginnmonat: ");
						String monat2 = JOptionPane.showInputDialog(frame, "Endmonat:");
						String jahr = JOptionPane.showInputDialog(frame, "Jahr:");
						if (datum == null || monat1 == null || monat2 == null || jahr == null) {
							JOptionPane.showMessageDialog(frame, "Bitte alle Werte definieren!", "Fehler",
									JOptionPane.ERROR_MESSAGE);
							return;
						}

						for (int row : selected) {
							if (rdbtnClients.isSelected()) {
								Klient k = getClientByID(list.getModel().getValueAt(row, 0).toString());
								createQuartalsbestaetigungWien(k, datum, monat1, monat2, jahr);
							} else if (rdbtnTermine.isSelected()) {
								String ids = list.getModel().getValueAt(row, 0).toString();
								String[] idsa = ids.split("_");
								String kid = idsa[0];
								if (kid.startsWith("g")) {
									JOptionPane.showMessageDialog(frame, "Bitte Klient(en) auswählen!", "Fehler",
											JOptionPane.ERROR_MESSAGE);
									return;
								} else {
									Klient k = getClientByID(kid);
									createQuartalsbestaetigungWien(k, datum, monat1, monat2, jahr);
								}
							} else {
								JOptionPane.showMessageDialog(frame, "Bitte Klient(en) auswählen!", "Fehler",
										JOptionPane.ERROR_MESSAGE);
								return;
							}

						}
						try {
							Desktop.getDesktop().open(new File(qsdirpath));
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
				// Same row handling as the confirmations, asking for a date and an admission date.
				if (x == 3) { // AUFNAHMEN
					if (list.getSelectedRowCount() == 0) {
						JOptionPane.showMessageDialog(frame, "Bitte Klient(en) auswählen!", "Fehler",
								JOptionPane.ERROR_MESSAGE);
					} else {
						int[] selected = list.getSelectedRows();
						String datum = JOptionPane.showInputDialog(frame, "Datum: ");
						String aufnahmedatum = JOptionPane.showInputDialog(frame, "Aufnahmedatum: ");
						if (datum == null || aufnahmedatum == null) {
							JOptionPane.showMessageDialog(frame, "Bitte alle Werte definieren!", "Fehler",
									JOptionPane.ERROR_MESSAGE);
							return;
						}

						for (int row : selected) {
							if (rdbtnClients.isSelected()) {
								Klient k = getClientByID(list.getModel().getValueAt(row, 0).toString());
								dbconnector.createAufnahmeWordFileForClient(k, datum, aufnahmedatum);
							} else if (rdbtnTermine.isSelected()) {
								String ids = list.getModel().getValueAt(row, 0).toString();
								String[] idsa = ids.split("_");
								String kid = idsa[0];
								if (kid.startsWith("g")) {
									JOptionPane.showMessageDialog(frame, "Bitte Klient(en) auswählen!", "Fehler",
											JOptionPane.ERROR_MESSAGE);
									return;
								} else {
									Klient k = getClientByID(kid);
									dbconnector.createAufnahmeWordFileForClient(k, datum, aufnahmedatum);
								}
							} else {
								JOptionPane.showMessageDialog(frame, "Bitte Klient(en) auswählen!", "Fehler",
										JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
						try {
							Desktop.getDesktop().open(new File(qsdirpath));
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
				// Same row handling as the confirmations, asking only for a date.
				if (x == 4) { // WIEDERAUFNAHMEN
					if (list.getSelectedRowCount() == 0) {
						JOptionPane.showMessageDialog(frame, "Bitte Klient(en) auswählen!", "Fehler",
								JOptionPane.ERROR_MESSAGE);
					} else {
						int[] selected = list.getSelectedRows();
						String datum = JOptionPane.showInputDialog(frame, "Datum: ");
						if (datum == null) {
							JOptionPane.showMessageDialog(frame, "Bitte alle Werte definieren!", "Fehler",
									JOptionPane.ERROR_MESSAGE);
							return;
						}

						for (int row : selected) {
							if (rdbtnClients.isSelected()) {
								Klient k = getClientByID(list.getModel().getValueAt(row, 0).toString());
								dbconnector.createWiederaufnahmeWordFileForClient(k, datum);
							} else if (rdbtnTermine.isSelected()) {
								String ids = list.getModel().getValueAt(row, 0).toString();
								String[] idsa = ids.split("_");
								String kid = idsa[0];
								if (kid.startsWith("g")) {
									JOptionPane.showMessageDialog(frame, "Bitte Klient(en) auswählen!", "Fehler",
											JOptionPane.ERROR_MESSAGE);
									return;
								} else {
									Klient k = getClientByID(kid);
									dbconnector.createWiederaufnahmeWordFileForClient(k, datum);
								}
							} else {
								JOptionPane.showMessageDialog(frame, "Bitte Klient(en) auswählen!", "Fehler",
										JOptionPane.ERROR_MESSAGE);
								return;
							}

						}
						try {
							Desktop.getDesktop().open(new File(qsdirpath));
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
				// Same prompts and row handling as the confirmations, passed to the closing
				// document.
				if (x == 5) { // ABSCHLUESSE
					if (list.getSelectedRowCount() == 0) {
						JOptionPane.showMessageDialog(frame, "Bitte Klient(en) auswählen!", "Fehler",
								JOptionPane.ERROR_MESSAGE);
					} else {
						int[] selected = list.getSelectedRows();
						String datum = JOptionPane.showInputDialog(frame, "Datum: ");
						String monat1 = JOptionPane.showInputDialog(frame, "Beginnmonat: ");
						String monat2 = JOptionPane.showInputDialog(frame, "Endmonat:");
						String jahr = JOptionPane.showInputDialog(frame, "Jahr:");
						if (datum == null || monat1 == null || monat2 == null || jahr == null) {
							JOptionPane.showMessageDialog(frame, "Bitte alle Werte definieren!", "Fehler",
									JOptionPane.ERROR_MESSAGE);
							return;
						}

						for (int row : selected) {
							if (rdbtnClients.isSelected()) {
								Klient k = getClientByID(list.getModel().getValueAt(row, 0).toString());
								dbconnector.createAbschlussWordFileForClient(k, datum, monat1, monat2, jahr);
							} else if (rdbtnTermine.isSelected()) {
								String ids = list.getModel().getValueAt(row, 0).toString();
								String[] idsa = ids.split("_");
								String kid = idsa[0];
								if (kid.startsWith("g")) {
									JOptionPane.showMessageDialog(frame, "Bitte Klient(en) auswählen!", "Fehler",
											JOptionPane.ERROR_MESSAGE);
									return;
								} else {
									Klient k = getClientByID(kid);
									dbconnector.createAbschlussWordFileForClient(k, datum, monat1, monat2, jahr);
								}
							} else {
								JOptionPane.showMessageDialog(frame, "Bitte Klient(en) auswählen!", "Fehler",
										JOptionPane.ERROR_MESSAGE);
								return;
							}

						}
						try {
							Desktop.getDesktop().open(new File(qsdirpath));
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
				// Same row handling as the confirmations, asking only for a date.
				if (x == 6) { // ABBRUECHE
					if (list.getSelectedRowCount() == 0) {
						JOptionPane.showMessageDialog(frame, "Bitte Klient(en) auswählen!", "Fehler",
								JOptionPane.ERROR_MESSAGE);
					} else {
						int[] selected = list.getSelectedRows();
						String datum = JOptionPane.showInputDialog(frame, "Datum: ");
						if (datum == null) {
							JOptionPane.showMessageDialog(frame, "Bitte alle Werte definieren!", "Fehler",
									JOptionPane.ERROR_MESSAGE);
							return;
						}

						for (int row : selected) {
							if (rdbtnClients.isSelected()) {
								Klient k = getClientByID(list.getModel().getValueAt(row, 0).toString());
								dbconnector.createAbbruchWordFileForClient(k, datum);
							} else if (rdbtnTermine.isSelected()) {
								String ids = list.getModel().getValueAt(row, 0).toString();
								String[] idsa = ids.split("_");
								String kid = idsa[0];
								if (kid.startsWith("g")) {
									JOptionPane.showMessageDialog(frame, "Bitte Klient(en) auswählen!", "Fehler",
											JOptionPane.ERROR_MESSAGE);
									return;
								} else {
									Klient k = getClientByID(kid);
									dbconnector.createAbbruchWordFileForClient(k, datum);
								}
							} else {
								JOptionPane.showMessageDialog(frame, "Bitte Klient(en) auswählen!", "Fehler",
										JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
						try {
							Desktop.getDesktop().open(new File(qsdirpath));
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
		
		// First fill, after every radio and listener exists; the default selections made above
		// fired no events.
		fillTable();

		JLabel terminanzahllabel = new JLabel("");
		terminanzahllabel.setHorizontalAlignment(SwingConstants.RIGHT);
		topc.gridy = 2;
		topc.gridx = 3;
		topc.fill = GridBagConstraints.HORIZONTAL;
		frame.getContentPane().add(terminanzahllabel, topc);

		list.getSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
			// when selection changes
			if (list.getSelectedRowCount() == 0) {
				terminanzahllabel.setText("");
			} else {
				// Example: one selected row shows "1 Eintrag", three show "3 Einträge".
				int rowcount = list.getSelectedRowCount();
				if (rowcount == 1)
					terminanzahllabel.setText(list.getSelectedRowCount() + " Eintrag");
				else
					terminanzahllabel.setText(list.getSelectedRowCount() + " Einträge");
			}
		});

		// Taken after the look and feel is installed and before the frame is shown; the renderer
		// reads them whenever it paints.
		defForeground = list.getForeground();
		defForegroundSelected = list.getSelectionForeground();
		if (theme == 0 || theme == 2) {
			defForegroundSelected = new ColorUIResource(Color.WHITE);
		}

		frame.pack();

		// setSize after pack replaces the packed size with a fixed larger one.
		if (dbconnector.isAdminOptionsEnabled())
			frame.setSize(new Dimension(1400, 850)); // show bigger window if admin options are enabled

		// check first start
		if (dbconnector.isFirstStart()) {
			JOptionPane.showMessageDialog(frame,
					"Willkommen in der Pelredex! Wenn Sie eine Einführung möchten, finden Sie "
							+ "im Bereich \"Einstellungen\" das Benutzerhandbuch, das alle wesentlichen Aspekte beschreibt. "
							+ "Dort können Sie ebenfalls Ihre persönlichen Daten eintragen, die dann auch im Zuge der Honorarnotenerstellung "
							+ "für Termine verwendet werden. Viel Freude!",
					"Willkommen!", JOptionPane.INFORMATION_MESSAGE);
			// Cleared right after the welcome message, so the message appears on the first start
			// only.
			dbconnector.setFirstStart(false);
		}
	}

	/**
	 * Reloads clients and groups from the database and rebuilds every row for the current view and
	 * filter. The client and groups views add each record's own array; the appointments view first
	 * gathers matching appointments into terminliste and then adds one row per appointment. The
	 * lists loaded here are the ones getClientByID and getGroupByID search for the ids in the new
	 * rows.
	 */
	private void fillTable() {
		if (model instanceof DefaultTableModel) {
			clients = dbconnector.getClients();
			groups = dbconnector.getGroups();
			Collections.sort(clients);
			if (model.getRowCount() > 0) {
				// Rows are removed from the last index down, so each removal leaves the indexes
				// still to be removed unchanged.
				for (int i = model.getRowCount() - 1; i > -1; i--) {
					model.removeRow(i);
				}
			}
			terminliste = new HashMap<Termin, TerminTraeger>();
			for (Klient client : clients) {
				// Active and closed are exclusive per client and the filter radios are exclusive
				// among themselves, so each client is added at most once.
				if (rdbtnClients.isSelected()) {
					if (rdbtnAktiveKlienten.isSelected() && !client.isAbgeschlossen())
						model.addRow(client.toArray());
					if (rdbtnAbgeschlosseneKlienten.isSelected() && client.isAbgeschlossen())
						model.addRow(client.toArray());
					if (rdbtnAlleKlienten.isSelected()) {
						model.addRow(client.toArray());
					}
					// Shows only clients whose institution text equals the selected Institution's
					// id as text, and none while there is no institution to select. Closed clients
					// never appear under this filter.
					if (rdbtnNachInstitution.isSelected() && comboBoxInstitution.getSelectedItem() != null
							&& client.getInstitution()
									.equals(((Institution) comboBoxInstitution.getSelectedItem()).getID() + "")
							&& !client.isAbgeschlossen()) {
						model.addRow(client.toArray());

					}
				}

				// Appointments view: the same four filters pick the clients whose single
				// appointments are gathered.
				if (rdbtnTermine.isSelected()) {
					if (rdbtnAktiveKlienten.isSelected() && !client.isAbgeschlossen()
							|| rdbtnAbgeschlosseneKlienten.isSelected() && client.isAbgeschlossen()
							|| rdbtnAlleKlienten.isSelected()
							|| rdbtnNachInstitution.isSelected() && comboBoxInstitution.getSelectedItem() != null
									&& client.getInstitution()
											.equals(((Institution) comboBoxInstitution.getSelectedItem()).getID() + "")
									&& !client.isAbgeschlossen()) {
						for (EinzelTermin t : dbconnector.getEinzelTermine(client)) {
							terminliste.put(t, client);
						}
					}
				}
			}
			for (Gruppe g : groups) {
				if (rdbtnGroups.isSelected()) {
					if (rdbtnAktiveKlienten.isSelected() && !g.isAbgeschlossen())
						model.addRow(g.toArray());
					if (rdbtnAbgeschlosseneKlienten.isSelected() && g.isAbgeschlossen())
						model.addRow(g.toArray());
					if (rdbtnAlleKlienten.isSelected())
						model.addRow(g.toArray());
				}
				// Group appointments follow only the active, closed and all filters, so under the
				// institution filter the appointments view lists no group appointments.
				if (rdbtnTermine.isSelected()) {
					if (rdbtnAktiveKlienten.isSelected() && !g.isAbgeschlossen()
							|| rdbtnAbgeschlosseneKlienten.isSelected() && g.isAbgeschlossen()
							|| rdbtnAlleKlienten.isSelected()) {
						for (GruppenTermin gt : dbconnector.getGruppenTermine(g)) {
							terminliste.put(gt, g);
						}
					}
				}

			}

			if (rdbtnTermine.isSelected()) {
				ArrayList<Termin> keys = new ArrayList<Termin>();
				keys.addAll(terminliste.keySet());
				// Sorted by Termin's own ordering, so the row order does not depend on HashMap
				// order.
				Collections.sort(keys);
				for (Termin t : keys) {
					String[] array = t.toArray();
					String[] namearray = terminliste.get(t).getFullNameArray();
					TerminTraeger tt = terminliste.get(t);
					String ttstr = "";
					if (tt instanceof Gruppe)
						ttstr = "g";
					// Example: a group with id 7 and appointment 15 gives "g7_15", a client with
					// id 3 and the same appointment id gives "3_15".
					ttstr += tt.getID();
					// id column: "<traegerid>_<terminid>", group ids prefixed with "g"
					array[0] = ttstr + "_" + t.getId();
					// The row is the appointment's array with its first entry replaced by the id,
					// followed by the owner's name array. DefaultTableModel pads a shorter row
					// with nulls up to its nine columns and drops entries beyond them.
					String[] row = Stream.of(array, namearray).flatMap(Stream::of)
							.toArray(String[]::new);
					model.addRow(row);
				}
			}

		}
	}

	/**
	 * Linear search of the list from the last fillTable; returns null for an id not in it.
	 */
	private Klient getClientByID(String ID) {
		for (Klient k : clients) {
			if (k.getID().equals(ID))
				return k;
		}
		return null;
	}
	
	private Gruppe getGroupByID(String ID) {
		for (Gruppe g : groups) {
			if (g.getID().equals(ID))
				return g;
		}
		return null;
	}

	private ArrayList<Klient> getClients() {
		return clients;
	}

	/**
	 * Opens the new-client dialog in the client and appointment views and the new-group dialog in
	 * the groups view, then refills the table.
	 */
	private void createNewClientPopup() {
		if (rdbtnClients.isSelected() || rdbtnTermine.isSelected()) {
			new NewClientPopup(frame, "Neuen Klient anlegen", Dialog.ModalityType.APPLICATION_MODAL, dbconnector);
		}
		if (rdbtnGroups.isSelected()) {
			new NewGroupPopup(frame, "Neue Gruppe anlegen", Dialog.ModalityType.APPLICATION_MODAL, dbconnector);
		}
		fillTable();
	}

	private void createEditClientPopup(Klient k) {
		createEditClientPopup(k, null);
	}

	/**
	 * Opens the group overview with an appointment preselected (null for none) and refills the
	 * table after the call returns.
	 */
	private void createEditGroupPopup(Gruppe g, String preselectedterminid) {
		new GroupOverviewWindow(frame, "Übersicht Gruppe", Dialog.ModalityType.APPLICATION_MODAL, dbconnector, g,
				preselectedterminid);
		fillTable();
	}

	private void createEditClientPopup(Klient k, String preselectedterminid) {
		new KlientOverviewWindow(frame, "Übersicht KlientIn", Dialog.ModalityType.APPLICATION_MODAL, dbconnector, k,
				preselectedterminid);
		fillTable();
	}

	private void createEditGroupPopup(Gruppe g) {
		createEditGroupPopup(g, null);
	}

	/**
	 * Client and appointment views: each selected client gets its own dialog in turn, preselected.
	 * With no selected client, always so in the appointments view, one dialog opens without
	 * preselection, or an error appears when no client exists. Groups view: exactly one selected
	 * group opens the group appointment dialog; otherwise an error names the cause.
	 */
	private void createNewTerminPopup() {
		if (rdbtnClients.isSelected() || rdbtnTermine.isSelected()) {
			ArrayList<Klient> ks = new ArrayList<Klient>();
			if (rdbtnClients.isSelected() && list.getSelectedRowCount() == 1) {
				ks.add(getClientByID(list.getModel().getValueAt(list.getSelectedRow(), 0).toString()));
			}
			if (rdbtnClients.isSelected() && list.getSelectedRowCount() > 1) {
				int[] rows = list.getSelectedRows();
				for (int row : rows) {
					ks.add(getClientByID(list.getModel().getValueAt(row, 0).toString()));
				}
			}
			if (ks.size() == 0) {
				if (getClients().size() == 0)
					JOptionPane.showMessageDialog(frame, "Bitte legen Sie zuerst eine KlientIn an.", "Fehler",
							JOptionPane.ERROR_MESSAGE);
				else {
					new NewTerminPopup(frame, "Neuen Termin anlegen", Dialog.ModalityType.APPLICATION_MODAL,
							dbconnector, getClients(), null);
				}
			}
			for (Klient k : ks) {
				new NewTerminPopup(frame, "Neuen Termin anlegen", Dialog.ModalityType.APPLICATION_MODAL, dbconnector,
						getClients(), k);
			}

		}

		if (rdbtnGroups.isSelected()) {
			Gruppe g = null;
			if (list.getSelectedRowCount() == 1) {
				g = getGroupByID(list.getModel().getValueAt(list.getSelectedRow(), 0).toString());
				new NewGruppenTerminPopup(frame, "Neuen Gruppentermin anlegen", Dialog.ModalityType.APPLICATION_MODAL,
						dbconnector, groups, g);
			} else {
				if (groups.size() == 0)
					JOptionPane.showMessageDialog(frame, "Bitte legen Sie zuerst eine Gruppe an.", "Fehler",
							JOptionPane.ERROR_MESSAGE);
				else
					JOptionPane.showMessageDialog(frame, "Bitte wählen Sie eine Gruppe aus!", "Fehler",
							JOptionPane.ERROR_MESSAGE);
			}
		}

		fillTable();
	}
	
	private void createStatistikenPopup() {
		new StatistikenPopup(frame, "Statistik", Dialog.ModalityType.APPLICATION_MODAL, dbconnector);
	}

	/**
	 * Suggests "<yyyyMMdd>_Dokumentation_<first name>_<last name>.docx" in the save dialog. A name
	 * without any dot gets ".docx" appended, e.g. "bericht" becomes "bericht.docx"; a name with a
	 * dot must already end in ".docx", so "bericht.txt" is refused. Returns the connector's
	 * result, or "" when cancelled or refused.
	 */
	private String createDokuWordFileForClient(Klient k, boolean zahlung) {
		JFileChooser jfc = new JFileChooser();
		jfc.setFileFilter(new MyFilter(".docx"));
		jfc.setAcceptAllFileFilterUsed(false);

		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
		String dateString = dateFormatter.format(date);
		String output = dateString + "_Dokumentation_" + k.getVorname() + "_" + k.getNachname() + ".docx";

		jfc.setSelectedFile(new File(output));
		int returnValue = jfc.showSaveDialog(null);
		if (returnValue == JFileChooser.APPROVE_OPTION) {
			File selectedFile = jfc.getSelectedFile();
			if (!selectedFile.getName().contains(".")) { // no extension given
				File newFile = new File(selectedFile.getParentFile(), selectedFile.getName() + ".docx");
				selectedFile = newFile;

			}
			if (selectedFile.getName().endsWith(".docx"))
				return dbconnector.createDokuWordFileForClient(k, selectedFile, zahlung);
			else
				JOptionPane.showMessageDialog(frame, "Bitte .docx Datei verwenden.", "Fehler",
						JOptionPane.ERROR_MESSAGE);
		}
		return "";

	}

	/**
	 * Same save dialog and name rules as the client export, with the group name in the suggested
	 * file name.
	 */
	private String createDokuWordFileForGruppe(Gruppe g, boolean zahlung) {
		JFileChooser jfc = new JFileChooser();
		jfc.setFileFilter(new MyFilter(".docx"));
		jfc.setAcceptAllFileFilterUsed(false);

		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
		String dateString = dateFormatter.format(date);
		String output = dateString + "_Dokumentation_" + g.getGruppenname() + ".docx";

		jfc.setSelectedFile(new File(output));
		int returnValue = jfc.showSaveDialog(null);
		if (returnValue == JFileChooser.APPROVE_OPTION) {
			File selectedFile = jfc.getSelectedFile();
			if (!selectedFile.getName().contains(".")) { // no extension given
				File newFile = new File(selectedFile.getParentFile(), selectedFile.getName() + ".docx");
				selectedFile = newFile;

			}
			if (selectedFile.getName().endsWith(".docx"))
				return dbconnector.createDokuWordFileForGruppe(g, selectedFile, zahlung);
			else
				JOptionPane.showMessageDialog(frame, "Bitte .docx Datei verwenden.", "Fehler",
						JOptionPane.ERROR_MESSAGE);
		}
		return "";

	}

	/**
	 * Passes straight to the connector; date, months and year go on exactly as typed into the
	 * prompts.
	 */
	private String createQuartalsbestaetigungWien(Klient k, String datum, String beginnmonat, String endmonat,
			String jahr) {

		return dbconnector.createQuartalsbestaetigungWordFileForClient(k, datum, beginnmonat, endmonat, jahr);
	}
	
	/**
	 * Picks Logo3 for dark themes and Logo2 otherwise, scaled to 280 pixels square for the side
	 * label, reapplies the table font size from the settings and sets the frame's icon list. Has
	 * to run after the table and the frame exist.
	 */
	public void updateLogoUndSchriftgroesse() {
		ImageIcon image = new ImageIcon(JARFILEPATH + "Logo2.png");
		if (isThemeDark(theme)) {
			image = new ImageIcon(JARFILEPATH + "Logo3.png");
		}
		Image img = image.getImage();
		Image newimg = img.getScaledInstance(280, 280, java.awt.Image.SCALE_SMOOTH);
		ImageIcon newIcon = new ImageIcon(newimg);
		label.setIcon(newIcon);
		
		int sg = dbconnector.getSchriftgroesse();
		list.setFont(new Font(null, Font.BOLD, sg));

		// Taskbarlogo Festlegen
		ImageIcon imagetaskbaricon = new ImageIcon(JARFILEPATH + "Logo3.png");
		Image imagetaskbar = imagetaskbaricon.getImage();
		Image iconimage = imagetaskbar.getScaledInstance(64, 64, java.awt.Image.SCALE_SMOOTH);
		new ImageIcon(JARFILEPATH + "Logo2.png");
		imagetaskbar = imagetaskbaricon.getImage();
		Image iconimage3 = imagetaskbar.getScaledInstance(64, 64, java.awt.Image.SCALE_SMOOTH);
		imagetaskbaricon = image;
		imagetaskbar = imagetaskbaricon.getImage();
		Image iconimage2 = imagetaskbar.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH);

		// The list holds Logo3 at 64 pixels, the theme logo at 32 pixels and Logo3 at 64 pixels
		// again, in that order.
		List<Image> icons = new ArrayList<Image>();
		icons.add(iconimage);
		icons.add(iconimage2);
		icons.add(iconimage3);

		frame.setIconImages(icons);
	}

	/**
	 * Installs the look and feel for a stored index 0 to 26; any other index installs none and
	 * leaves the current one in place.
	 */
	private void setTheme(int index) {
		switch (index) {
		case 0:
			FlatLightLaf.setup();
			break;
		case 1:
			FlatDarkLaf.setup();
			break;
		case 2:
			FlatIntelliJLaf.setup();
			break;
		case 3:
			FlatDraculaIJTheme.setup();
			break;
		case 4:
			FlatArcOrangeIJTheme.setup();
			break;
		case 5:
			FlatArcDarkIJTheme.setup();
			break;
		case 6:
			FlatArcDarkOrangeIJTheme.setup();
			break;
		case 7:
			FlatCarbonIJTheme.setup();
			break;
		case 8:
			FlatCobalt2IJTheme.setup();
			break;
		case 9:
			FlatCyanLightIJTheme.setup();
			break;
		case 10:
			FlatDarkPurpleIJTheme.setup();
			break;
		case 11:
			FlatDraculaContrastIJTheme.setup();
			break;
		case 12:
			FlatGradiantoDarkFuchsiaIJTheme.setup();
			break;
		case 13:
			FlatGradiantoDeepOceanIJTheme.setup();
			break;
		case 14:
			FlatGradiantoMidnightBlueIJTheme.setup();
			break;
		case 15:
			FlatGradiantoNatureGreenIJTheme.setup();
			break;
		case 16:
			FlatGrayIJTheme.setup();
			break;
		case 17:
			FlatGruvboxDarkHardIJTheme.setup();
			break;
		case 18:
			FlatHiberbeeDarkIJTheme.setup();
			break;
		case 19:
			FlatHighContrastIJTheme.setup();
			break;
		case 20:
			FlatNordIJTheme.setup();
			break;
		case 21:
			FlatSolarizedDarkIJTheme.setup();
			break;
		case 22:
			FlatMaterialOceanicContrastIJTheme.setup();
			break;
		case 23:
			FlatMaterialPalenightContrastIJTheme.setup();
			break;
		case 24:
			FlatMoonlightIJTheme.setup();
			break;
		case 25:
			FlatSolarizedLightIJTheme.setup();
			break;
		case 26:
			FlatGitHubContrastIJTheme.setup();
			break;
		}
	}
	/**
	 * Answers per index whether the theme counts as dark, which picks the logo; indexes outside 0
	 * to 26 count as light.
	 */
	private boolean isThemeDark(int index) {
		switch (index) {
		case 0:
			return FlatLightLaf.isLafDark();
		case 1:
			return FlatDarkLaf.isLafDark();
		case 2:
			return FlatIntelliJLaf.isLafDark();
		case 3:
			return FlatDraculaIJTheme.isLafDark();
		case 4:
			return FlatArcOrangeIJTheme.isLafDark();
		case 5:
			return FlatArcDarkIJTheme.isLafDark();
		case 6:
			return FlatArcDarkOrangeIJTheme.isLafDark();
		case 7:
			return FlatCarbonIJTheme.isLafDark();
		case 8:
			return FlatCobalt2IJTheme.isLafDark();
		case 9:
			return FlatCyanLightIJTheme.isLafDark();
		case 10:
			return FlatDarkPurpleIJTheme.isLafDark();
		case 11:
			return FlatDraculaContrastIJTheme.isLafDark();
		case 12:
			return FlatGradiantoDarkFuchsiaIJTheme.isLafDark();
		case 13:
			return FlatGradiantoDeepOceanIJTheme.isLafDark();
		case 14:
			return FlatGradiantoMidnightBlueIJTheme.isLafDark();
		case 15:
			return FlatGradiantoNatureGreenIJTheme.isLafDark();
		case 16:
			return FlatGrayIJTheme.isLafDark();
		case 17:
			return FlatGruvboxDarkHardIJTheme.isLafDark();
		case 18:
			return FlatHiberbeeDarkIJTheme.isLafDark();
		case 19:
			return FlatHighContrastIJTheme.isLafDark();
		case 20:
			return FlatNordIJTheme.isLafDark();
		case 21:
			return FlatSolarizedDarkIJTheme.isLafDark();
		case 22:
			return FlatMaterialOceanicContrastIJTheme.isLafDark();
		case 23:
			return FlatMaterialPalenightContrastIJTheme.isLafDark();
		case 24:
			return FlatMoonlightIJTheme.isLafDark();
		case 25:
			return FlatSolarizedLightIJTheme.isLafDark();
		case 26:
			return FlatGitHubContrastIJTheme.isLafDark();
		}
		return false;
	}

	/**
	 * Colors cells by selection, attendance, status letters and birthdays.
	 */
	class CellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		public CellRenderer() {
			super();
		}

		/**
		 * One renderer instance paints many cells, so the foreground is reset on every call before
		 * status colors are applied; each later check overrides the earlier ones.
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {

			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Dropping the focus border keeps the focused cell looking like its neighbors.
			setBorder(noFocusBorder);

			if (value == null)
				return this;

			// column is the view index: with the id column hidden, view column 0 is model column
			// 1, and its text is indented by three spaces.
			if (column == 0) {
				this.setText("   " + value);
			}

			if (isSelected)
				this.setForeground(defForegroundSelected);
			else
				this.setForeground(defForeground);

			// In the appointments view a single appointment marked absent is drawn gray in every
			// cell of its row. The row id is read from the model with the view row index and split
			// as in the click handlers, and the owner id is compared without its "g". Each painted
			// cell searches all of terminliste, and the last match wins.
			if (rdbtnTermine.isSelected()) {
				String ids = list.getModel().getValueAt(row, 0).toString();
				String[] idsa = ids.split("_");
				String traegerid = idsa[0];
				if (traegerid.startsWith("g"))
					traegerid = traegerid.substring(1);
				String tid = idsa[1];
				Termin t = null;
				for (Termin ter : terminliste.keySet()) {
					if (tid.equals(ter.getId() + "") && traegerid.equals(terminliste.get(ter).getID() + "")) {
						t = ter;
					}
				}

				if (t != null) {
					if (t instanceof EinzelTermin) {
						if (!((EinzelTermin) t).isAnwesend())
							this.setForeground(Color.GRAY);
					}
				}
			}

			// These exact one-letter values are recolored in any column and view, and they
			// override the gray given to absent appointments.
			if (value.equals("N")) {
				this.setForeground(Color.GRAY);
			}

			if (value.equals("V")) {
				this.setForeground(Color.GREEN);
			}

			if (value.equals("U")) {
				this.setForeground(Color.GRAY);
			}

			if (value.equals("O")) {
				this.setForeground(Color.RED);
			}
			
			//Geburtstagskontrolle
			if (rdbtnClients.isSelected() && value.toString().length() == 10 && value.toString().contains("-")) {
				try {
					LocalDate gebdatum = LocalDate.parse(value.toString());
					gebdatum = gebdatum.withYear(date.getYear());
					if (gebdatum.isEqual(date)) {
						this.setForeground(Color.RED);
					}
				} catch (DateTimeParseException e) {
					// not a yyyy-MM-dd date, such as a phone number: drawn as it is
				}
			}
			
			return this;
		}
	}
}
