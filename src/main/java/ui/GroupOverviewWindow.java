/*
 * Shows one group (Gruppe) as a modal Swing dialog: a table of its group appointments, read-only
 * documentation of the selected one, its participants with their presence and payment status, and
 * files attached to the appointments. Selecting rows in the appointment table drives everything
 * else: the selection listener calls fillDoku and fillDocuments. The billing buttons act on each
 * participant's EinzelTermin behind each selected GruppenTermin. After any change, fillTermine
 * reloads the appointments from the DBConnector into the cached termine list and rebuilds the
 * table. getTerminByID then maps the hidden ID in model column 0 back to a GruppenTermin from that
 * cache.
 */
package ui;

import database.DBConnector;

import dataobjects.termin.EinzelTermin;
import dataobjects.termin.GruppenTermin;
import dataobjects.termin.Termin;
import dataobjects.termintraeger.Gruppe;
import dataobjects.termintraeger.Klient;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.StyledDocument;

import pelredex.Pelredex;

import rtf.AdvancedRTFEditorKit;

/**
 * Built and shown entirely from the constructor; initialize ends with setVisible(true), which for
 * a modal ModalityType blocks until the dialog closes.
 */
public class GroupOverviewWindow extends JDialog {
	/**
	 * Every read and write of appointments, files and invoices goes through this connector.
	 */
	private DBConnector dbconnector;
	
	/**
	 * The group whose appointments are shown; the edit button rereads it by ID to detect deletion.
	 */
	Gruppe g;
	
	/**
	 * Six columns: model column 0 holds the appointment ID and is removed from the view, and the
	 * last column holds the "IC" file marker drawn by IconRenderer.
	 */
	DefaultTableModel model;
	JTable list;
	/**
	 * Cache refreshed by fillTermine before the table rows are rebuilt; getTerminByID searches
	 * only this list, so an ID not in the latest load yields null.
	 */
	private ArrayList<GruppenTermin> termine;
	
	/**
	 * Shows the selected appointment's documentation, as RTF or plain text; it is not editable
	 * here.
	 */
	JTextPane dokupane;
	
	JList<File> documentslist = new JList<File>();
	JTable teilnehmerlist = new JTable();
	DefaultListModel<File> modeldocs = new DefaultListModel<File>();
	/**
	 * Three columns per participant: full name, "A" or "NA" from isAnwesend, and the
	 * EinzelTermin's bezahlt status.
	 */
	DefaultTableModel modelteilnehmer = new DefaultTableModel(0, 3);
	
	private ArrayList<File> attacheddocuments = new ArrayList<File>();
	
	/**
	 * When selected, fillDocuments lists all files of the group instead of only those of the
	 * selected appointments.
	 */
	JToggleButton toggle;
	
	
	/**
	 * Captured from the table in initialize; CellRenderer restores these before applying its
	 * value-based colour overrides.
	 */
	Color defForeground;
	Color defForegroundSelected;

	
	JLabel rechnungresultlabel;

	boolean resmode = false;
	
	public static final String PLATZHALTERSTRING_RECHNUNGSZEILE = "Artikel";
	public static final String PLATZHALTERSTRING_NAME = "PLATZHALTER_NAME";
	public static final String PLATZHALTERSTRING_ANSCHRIFT = "PLATZHALTER_ANSCHRIFT";
	public static final String PLATZHALTERSTRING_ORT = "PLATZHALTER_ORT";
	public static final String PLATZHALTERSTRING_UST = "PLATZHALTER_UST";
	
	/**
	 * Computed once when the class loads, from Pelredex.JARFILEPATH plus the db and Honorarnoten
	 * folders, each followed by the platform separator.
	 */
	public static String HONORARNOTENSTRING = Pelredex.JARFILEPATH+"db"+File.separator+"Honorarnoten"+File.separator;
	
	private static final long serialVersionUID = 1L;


	/**
	 * Opens with no appointment preselected, so the first row is selected after loading.
	 */
	public GroupOverviewWindow(JFrame owner, String message, ModalityType type, DBConnector connector, Gruppe g) {
		this(owner, message, type, connector, g, null);
	}

	/**
	 * preselectedterminid is compared with each appointment's ID as a string, and the matching row
	 * is selected once the table is filled.
	 */
	public GroupOverviewWindow(JFrame owner, String message, ModalityType type, DBConnector connector, Gruppe g, String preselectedterminid) {
		super(owner, message, type);
		dbconnector = connector;
		this.g = g;
		initialize(preselectedterminid);
	}


	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		initialize(null);
	}
	
	/**
	 * Lays out a GridBagLayout whose columns are, from left to right: the appointment table at 0,
	 * the action buttons at 1, the documentation at 2 and 3, and labels, files and participants at
	 * 4. The single constraints object topc is mutated between adds, so each component takes
	 * whatever values were last set, and reordering these blocks changes the layout. It fills the
	 * data and shows the dialog at the end.
	 */
	private void initialize(String preselectedterminid) {
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints topc = new GridBagConstraints();
		topc.fill = GridBagConstraints.HORIZONTAL;
		
		topc.gridx = 0;
		topc.gridy = 0;
		topc.gridwidth = 3;
		topc.weightx = 0.1;
		topc.weighty = 0.1;
		topc.insets = new Insets(10, 10, 10, 10);
		
		String titlestring = g.getGruppenname();
		final JLabel title = new JLabel(titlestring);
		title.setFont(new Font(null, Font.BOLD,26));
		getContentPane().add(title, topc);
		
		
		JButton edit = new JButton("Gruppendaten ändern");
		edit.setPreferredSize(new Dimension(150, 30));
		topc.gridx = 4;
		topc.gridy = 0;
		topc.gridwidth = 1;
		getContentPane().add(edit, topc);
		edit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new NewGroupPopup(GroupOverviewWindow.this, "Gruppe bearbeiten", ModalityType.APPLICATION_MODAL, dbconnector, g);
				// The group popup may delete the group, so once it returns the group is looked up
				// again by ID; null closes this window, otherwise the title is refreshed from g.
				if (dbconnector.getGroupByID(g.getID()) == null) {
					//Group was deleted
					setVisible(false);
					dispose();
				} else {
					String titlestring = g.getGruppenname();
					title.setText(titlestring);
				}
			}
		});
		
		
		//Terminübersicht
		JLabel terminuebersichtlabel = new JLabel("Terminübersicht");
		topc.insets = new Insets(2, 10, 2, 10);
		topc.gridx = 0;
		topc.gridy = 1;
		int sg = dbconnector.getSchriftgroesse();
		terminuebersichtlabel.setFont(new Font(null, Font.BOLD,12));
		getContentPane().add(terminuebersichtlabel, topc);
		
		// Shows the number of selected rows, for example "3 Termine" when three are selected, and
		// is emptied when nothing is selected.
		final JLabel terminanzahllabel = new JLabel("");
		topc.gridx = 1;
		topc.gridy = 12;
		topc.insets = new Insets(2, 10, 15, 10);
		getContentPane().add(terminanzahllabel, topc);
		topc.insets = new Insets(2, 10, 2, 10);
		
		model = new DefaultTableModel(0,6);
		list = new JTable(model);
		list.setShowVerticalLines(false);
		// A null default editor makes every cell read-only, so a double-click opens the edit popup
		// instead of editing a cell.
		list.setDefaultEditor(Object.class, null);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.setFont(new Font(null, Font.BOLD, sg));
		
		list.getColumnModel().getColumn(1).setPreferredWidth(25);
		list.getColumnModel().getColumn(2).setPreferredWidth(85);
		list.getColumnModel().getColumn(3).setPreferredWidth(75);
		list.getColumnModel().getColumn(4).setPreferredWidth(20);
		list.getColumnModel().getColumn(5).setPreferredWidth(20);
		
		// Renderers are attached to TableColumn objects, so they stay with their columns after
		// column 0 is removed from the view below.
		list.getColumnModel().getColumn(4).setCellRenderer(new CellRenderer(list));
		list.getColumnModel().getColumn(3).setCellRenderer(new CellRenderer(list));
		list.getColumnModel().getColumn(2).setCellRenderer(new CellRenderer(list));
		list.getColumnModel().getColumn(1).setCellRenderer(new CellRenderer(list));
		list.getColumnModel().getColumn(5).setCellRenderer(new IconRenderer());
		
		
		// Removing the column only from the view keeps the ID in model column 0. Code reading the
		// ID therefore uses list.getModel().getValueAt(row, 0), and with no row sorter set, view
		// row indices equal model row indices.
		TableColumnModel tcm = list.getColumnModel();
		//hide terminid column
		tcm.removeColumn(tcm.getColumn(0));
		
		 // Fires on every selection change, including those caused by removing rows in
		 // fillTermine, so the documentation, participants and files always follow the current
		 // selection.
		 list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
		 	@Override
			public void valueChanged(ListSelectionEvent e) {
		 		fillDoku();
				fillDocuments();
		 		if (list.getSelectedRowCount() == 0) {
					terminanzahllabel.setText("");
				} else {
					terminanzahllabel.setText(list.getSelectedRowCount()+" Termine");
				}
		 	}
		}); 
		 //DoubleClick Listener
		 list.addMouseListener(new MouseAdapter() {
				// Handles only double-clicks on a selected row; createTerminPopup still rejects a
				// multi-row selection.
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						//get selected row
						if (list.getSelectedRow() != -1) {
							createTerminPopup();
						}
					}
				}
			});
		
		list.setTableHeader(null);
		list.setFillsViewportHeight(true);
		// Default colours are read before the theme check, and only the selected-row foreground is
		// overridden, to white, for theme values 0 and 2.
		defForeground = list.getForeground();
		defForegroundSelected = list.getSelectionForeground();
		int theme = dbconnector.getTheme();
		if (theme == 0 || theme == 2) {
			defForegroundSelected = new ColorUIResource(new Color(255, 255, 255));
		}
		
		JScrollPane jpane = new JScrollPane(list);
		jpane.setPreferredSize(new Dimension(250, 500));
		topc.gridx = 0;
		topc.gridy = 2;
		topc.gridheight = 11;
		topc.fill = GridBagConstraints.BOTH;
		topc.gridwidth = 1;
		topc.weightx = 0.4;
		topc.weighty = 0.1;
		topc.insets = new Insets(2, 10, 15, 10);
		getContentPane().add(jpane, topc);
		
		
		topc.insets = new Insets(2, 10, 2, 10);
		topc.weightx = 0.1;
		topc.weighty = 0.1;
		topc.gridx = 1;
		//Buttonpanel neben der Terminübersicht
		JPanel terminbuttonpanel = new JPanel();
		// Buttons are stacked in their own GridBagLayout panel, each in the next gridy row, and an
		// empty filler panel at the bottom takes the spare space.
		terminbuttonpanel.setLayout(new GridBagLayout());
		GridBagConstraints terminbuttonc = new GridBagConstraints();
		topc.insets = new Insets(0, 0, 0, 0);
		topc.weightx = 0.1;
		topc.weighty = 0.1;
		getContentPane().add(terminbuttonpanel, topc);
		topc.gridheight = 1;
		
		
		//neuer Termin
		JButton neuerterminbutton = new JButton("Neuer Termin");
		neuerterminbutton.setPreferredSize(new Dimension(180, 30));
		terminbuttonc.gridx = 0;
		terminbuttonc.gridy = 0;
		terminbuttonc.fill = GridBagConstraints.HORIZONTAL;
		terminbuttonc.weightx = 0.1;
		terminbuttonc.weighty = 0.0;
		terminbuttonc.insets = new Insets(2, 0, 2, 0);
		terminbuttonpanel.add(neuerterminbutton, terminbuttonc);
		
		// Runs after the popup constructor returns and reloads the table so a new appointment
		// appears.
		neuerterminbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new NewGruppenTerminPopup(GroupOverviewWindow.this, "Termin bearbeiten", ModalityType.APPLICATION_MODAL, dbconnector, g);
				fillTermine();
			}
		});
		
		
		//Termin bearbeiten
		JButton terminbearbeitenbutton = new JButton("Termin bearbeiten");
		terminbearbeitenbutton.setPreferredSize(new Dimension(180, 30));
		terminbuttonc.gridy = 1;
		terminbuttonpanel.add(terminbearbeitenbutton, terminbuttonc);
		
		terminbearbeitenbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createTerminPopup();
			}
		});
		
		
		//Rechnung erstellen
		JButton abrechnenbutton = new JButton("Rechnung erstellen");
		abrechnenbutton.setPreferredSize(new Dimension(180, 30));
		terminbuttonc.gridy = 2;
		terminbuttonc.insets = new Insets(20, 2, 2, 2);
		terminbuttonpanel.add(abrechnenbutton, terminbuttonc);
		terminbuttonc.insets = new Insets(2, 0, 2, 0);
		
		// Creates one invoice per client across all selected appointments, using only
		// EinzelTermine whose status is BEZAHLTSTATUS_OFFEN. It then marks those as
		// BEZAHLTSTATUS_VERRECHNET, linked to the invoice file name.
		abrechnenbutton.addActionListener(new ActionListener() {
			// Listener fields that are overwritten for each client in the loop below, so they only
			// hold the last client's values.
			String name = "";
			String strasse = "";
			String ort = "";
			
			public void actionPerformed(ActionEvent e) {
				//Termine zusammensuchen
				HashMap<Klient, ArrayList<EinzelTermin>> offenetermine = new HashMap<Klient, ArrayList<EinzelTermin>>();
				// Each selected row yields a GruppenTermin, and for each participant its
				// EinzelTermin is fetched; participants with no EinzelTermin or a status other
				// than open are skipped.
				int[] selrows = list.getSelectedRows();
				for (int row : selrows) {
					GruppenTermin gt = getTerminByID(list.getModel().getValueAt(row, 0).toString());
					ArrayList<Klient> tn = gt.getTeilnehmer();
					for (Klient c : tn) {
						EinzelTermin et = dbconnector.getEinzelTerminKlientfuerGruppenTermin(c, gt);
						if (et != null && et.getBezahltStatus().equals(Termin.BEZAHLTSTATUS_OFFEN)) {
							if (et.getBezahltStatus().equals(Termin.BEZAHLTSTATUS_OFFEN)) {
								if (offenetermine.keySet().contains(c)) {
									offenetermine.get(c).add(et);
								} else {
									ArrayList<EinzelTermin> lt = new ArrayList<EinzelTermin>();
									lt.add(et);
									offenetermine.put(c, lt);
								}
							}
						}
					}
				}
				//check offene
				if (offenetermine.isEmpty()) {
					//Nur für offene abrechenbar
					JOptionPane.showMessageDialog(GroupOverviewWindow.this, "Rechnung erstellen nur für offene Termine möglich.", "Fehler", JOptionPane.ERROR_MESSAGE);
					list.requestFocus();
					return;
				}
				//message box
				int answer = JOptionPane.showOptionDialog(GroupOverviewWindow.this, "Rechnung erstellen? Es wird eine Rechnung für jeden Klienten mit offenen Terminen zu den gewählten Terminen erstellt.", "Rechnung erstellen?", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, null, null);
				if (answer != JOptionPane.YES_OPTION) {
					return;
				}
				
				//loop through each klient
				for (Klient k : offenetermine.keySet()) {
					ArrayList<EinzelTermin> rechnung_termine = offenetermine.get(k);
					name = k.getFullName();
					if (name.startsWith(" ")) {
						name = name.substring(1);
					}
					strasse = k.getStrasse() + " " + k.getStrassennummer();
					if (strasse.startsWith(" ")) {
						strasse = strasse.substring(1);
					}
					ort = k.getPlz()+" "+k.getOrt();
					if (ort.startsWith(" ")) {
						ort = ort.substring(1);
					}
					// A date of three dash-separated parts is reordered to day.month.year, so
					// "1980-05-17" becomes "17.05.1980"; any other form is passed on unchanged.
					String geb = k.getGeburtsdatum();
					String[] gebparts = geb.split("-");
					if (gebparts.length == 3) {
						geb = gebparts[2] +"."+gebparts[1] +"."+gebparts[0];
					}
					
					// A null result means no invoice was produced for this client, and that
					// client's appointments stay open.
					File rechnung = dbconnector.createRechnung(name, strasse, ort, rechnung_termine, true, GroupOverviewWindow.this, "", k.getFullName(), geb, k.getAnmerkung());
					
					//set all termine to "verrechnet" and link them to the invoice
					if (rechnung != null) {
						for (EinzelTermin t : rechnung_termine) {
							// The string form from before the status change is captured and passed
							// with the changed object to updateTerminWithoutDoku.
							String oldtermin = t.toString();
							t.setBezahltStatus(Termin.BEZAHLTSTATUS_VERRECHNET);
							t.setRechnung(rechnung.getName());
							dbconnector.updateTerminWithoutDoku(k, oldtermin, t);
						}
					}
				}
				// Runs even if every invoice failed, so the table and participant statuses always
				// reflect what was stored.
				fillTermine();
			}
		});
		
		//Gesondert abrechnen
		final JButton gesondertabrechnenbutton = new JButton("Gesondert abrechnen");
		gesondertabrechnenbutton.setPreferredSize(new Dimension(180, 30));
		terminbuttonc.gridy = 3;
		terminbuttonpanel.add(gesondertabrechnenbutton, terminbuttonc);
		// Disabled, and no listener is attached to it.
		gesondertabrechnenbutton.setEnabled(false);
		
		//bereits abgerechnet
		JButton bereitsabgerechnetbutton = new JButton("Bereits abgerechnet");
		bereitsabgerechnetbutton.setPreferredSize(new Dimension(180, 30));
		terminbuttonc.gridy = 4;
		terminbuttonpanel.add(bereitsabgerechnetbutton, terminbuttonc);
		
		bereitsabgerechnetbutton.addActionListener(new ActionListener() {

			// Moves every open EinzelTermin of the selected appointments to
			// BEZAHLTSTATUS_VERRECHNET without creating or linking an invoice.
			public void actionPerformed(ActionEvent e) {
				//check offene Termine
				ArrayList<EinzelTermin> offenetermine = new ArrayList<EinzelTermin>();
				// Collecting happens before the confirmation, so an empty list shows an error and
				// the question is never asked.
				int[] selrows = list.getSelectedRows();
				for (int row : selrows) {
					GruppenTermin gt = getTerminByID(list.getModel().getValueAt(row, 0).toString());
					ArrayList<Klient> tn = gt.getTeilnehmer();
					for (Klient c : tn) {
						EinzelTermin et = dbconnector.getEinzelTerminKlientfuerGruppenTermin(c, gt);
						if (et != null && et.getBezahltStatus().equals(Termin.BEZAHLTSTATUS_OFFEN)) {
							offenetermine.add(et);
							
						}
					}
				}
				if (offenetermine.isEmpty()) {
					//Nur für offene abrechenbar
					JOptionPane.showMessageDialog(GroupOverviewWindow.this, "Abrechnen nur für offene Termine möglich.", "Fehler", JOptionPane.ERROR_MESSAGE);
					list.requestFocus();
					return;
				}
				
				//message box
				int answer = JOptionPane.showOptionDialog(GroupOverviewWindow.this, "Termine abgerechnet? Alle offene Termine aller Klienten für die gewählten Termine werden auf den Status \"Verrechnet\" gesetzt.", "Termine abgerechnet?", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, null, null);
				if (answer != JOptionPane.YES_OPTION) {
					return;
				}
				
				for (EinzelTermin et : offenetermine) {
					//set abgerechnet
					et.setBezahltStatus(Termin.BEZAHLTSTATUS_VERRECHNET);
					dbconnector.updateTerminInternal(et);
				}
				fillTermine();
			}
		});
		//bezahlt
		JButton bezahltbutton = new JButton("Bezahlt");
		bezahltbutton.setPreferredSize(new Dimension(180, 30));
		terminbuttonc.gridy = 5;
		terminbuttonpanel.add(bezahltbutton, terminbuttonc);
		
		bezahltbutton.addActionListener(new ActionListener() {
			
			// Moves EinzelTermine of the selected appointments from BEZAHLTSTATUS_VERRECHNET to
			// BEZAHLTSTATUS_BEZAHLT; open or other statuses are ignored.
			public void actionPerformed(ActionEvent e) {
				//check verrechnete Termine
				ArrayList<EinzelTermin> verrechnetetermine = new ArrayList<EinzelTermin>();
				int[] selrows = list.getSelectedRows();
				for (int row : selrows) {
					GruppenTermin gt = getTerminByID(list.getModel().getValueAt(row, 0).toString());
					ArrayList<Klient> tn = gt.getTeilnehmer();
					for (Klient c : tn) {
						EinzelTermin et = dbconnector.getEinzelTerminKlientfuerGruppenTermin(c, gt);
						if (et != null && et.getBezahltStatus().equals(Termin.BEZAHLTSTATUS_VERRECHNET)) {
							verrechnetetermine.add(et);
							
						}
					}
				}
				if (verrechnetetermine.isEmpty()) {
					//Nur für verrechnete möglich
					JOptionPane.showMessageDialog(GroupOverviewWindow.this, "Status \"Bezahlt\" nur für verrechnete Termine möglich.", "Fehler", JOptionPane.ERROR_MESSAGE);
					list.requestFocus();
					return;
				}
				//message box
				int answer = JOptionPane.showOptionDialog(GroupOverviewWindow.this, "Termine bezahlt? Alle verrechneten Termine aller Klienten für die gewählten Termine werden auf den Status \"Bezahlt\" gesetzt.", "Termine bezahlt?", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, null, null);
				if (answer != JOptionPane.YES_OPTION) {
					return;
				}
				
				for (EinzelTermin et : verrechnetetermine) {
					//set bezahlt
					et.setBezahltStatus(Termin.BEZAHLTSTATUS_BEZAHLT);
					dbconnector.updateTerminInternal(et);
				}
				fillTermine();
			}
		});
		
		
		//uneinbringlich
		final JButton uneinbringlichbutton = new JButton("Uneinbringlich");
		uneinbringlichbutton.setPreferredSize(new Dimension(180, 30));
		terminbuttonc.gridy = 6;
		terminbuttonpanel.add(uneinbringlichbutton, terminbuttonc);
		
		// Same flow as the paid button, but the target status is BEZAHLTSTATUS_UNEINBRINGLICH;
		// only entries currently BEZAHLTSTATUS_VERRECHNET are changed.
		uneinbringlichbutton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				//check verrechnete Termine
				ArrayList<EinzelTermin> verrechnetetermine = new ArrayList<EinzelTermin>();
				int[] selrows = list.getSelectedRows();
				for (int row : selrows) {
					GruppenTermin gt = getTerminByID(list.getModel().getValueAt(row, 0).toString());
					ArrayList<Klient> tn = gt.getTeilnehmer();
					for (Klient c : tn) {
						EinzelTermin et = dbconnector.getEinzelTerminKlientfuerGruppenTermin(c, gt);
						if (et != null && et.getBezahltStatus().equals(Termin.BEZAHLTSTATUS_VERRECHNET)) {
							verrechnetetermine.add(et);
							
						}
					}
				}
				if (verrechnetetermine.isEmpty()) {
					//Nur für verrechnete möglich
					JOptionPane.showMessageDialog(GroupOverviewWindow.this, "Status \"Uneinbringlich\" nur für verrechnete Termine möglich.", "Fehler", JOptionPane.ERROR_MESSAGE);
					list.requestFocus();
					return;
				}
				//message box
				int answer = JOptionPane.showOptionDialog(GroupOverviewWindow.this, "Termine uneinbringlich? Alle verrechneten Termine aller Klienten für die gewählten Termine werden auf den Status \"Uneinbringlich\" gesetzt.", "Termine abgerechnet?", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, null, null);
				if (answer != JOptionPane.YES_OPTION) {
					return;
				}
				
				for (EinzelTermin et : verrechnetetermine) {
					//set uneinbringlich
					et.setBezahltStatus(Termin.BEZAHLTSTATUS_UNEINBRINGLICH);
					dbconnector.updateTerminInternal(et);
				}
				fillTermine();
			}
		});
		
		
		//Termin löschen
		JButton terminloeschenbutton = new JButton("Termin löschen");
		terminloeschenbutton.setPreferredSize(new Dimension(180, 30));
		terminbuttonc.gridy = 7;
		terminbuttonc.insets = new Insets(20, 2, 2, 2);
		terminbuttonpanel.add(terminloeschenbutton, terminbuttonc);
		topc.insets = new Insets(2, 0, 2, 0);
		terminloeschenbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Deletion works on exactly one appointment; zero or several selected rows show an
				// error.
				if (list.getSelectedRowCount() != 1) {
					JOptionPane.showMessageDialog(GroupOverviewWindow.this, "Bitte (einen) Termin auswählen!", "Fehler", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				int answer = JOptionPane.showOptionDialog(GroupOverviewWindow.this, "Termin undwiderruflich löschen? Termin, Dateien und Dokumentation werden gelöscht. Nicht aber eine gegebenenfalls verknüpfte Rechnung!", "Sicher?", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, null, null);
				if (answer != JOptionPane.YES_OPTION) {
					return;
				}
				
				// Deletion runs in order: each participant's EinzelTermin with its documentation,
				// then the files of the group appointment, then the group appointment itself. The
				// table is only refilled afterwards, so getSelectedTermin still resolves the same
				// row in the file loop.
				String gtid = list.getModel().getValueAt(list.getSelectedRow(), 0).toString();
				GruppenTermin gt = getTerminByID(gtid);
				ArrayList<Klient> tn = gt.getTeilnehmer();
				for (Klient c : tn) {
					EinzelTermin et = dbconnector.getEinzelTerminKlientfuerGruppenTermin(c, gt);
					if (et != null) {
						dbconnector.deleteTerminInklDoku(et.getId());
					}
				}
				
				for (File f : dbconnector.getAllFilesForTermin(g, getSelectedTermin())) {
					dbconnector.deleteFile(gt, f, true);
				}
				
				dbconnector.deleteGruppenTerminInklDoku(g, gtid);
				
				fillTermine();
			}
		});
		
		//invisible filler
		terminbuttonc.weightx = 1;
		// The filler takes all spare weight, so the buttons above stay at the top of their panel.
		terminbuttonc.weighty = 1;
		terminbuttonc.gridy = 8;
		terminbuttonpanel.add(new JPanel(), terminbuttonc);
		
		topc.insets = new Insets(2, 10, 2, 10);
		
		
		//Dokumentation
		JLabel dokulabel = new JLabel("Dokumentation");
		dokulabel.setFont(new Font(null, Font.BOLD, 12));
		topc.gridx = 2;
		topc.gridy = 1;
		getContentPane().add(dokulabel, topc);
		
		dokupane = new JTextPane();
		// The RTF editor kit lets fillDoku read RTF documentation through dokupane.getEditorKit().
		dokupane.setEditorKit(new AdvancedRTFEditorKit());
		dokupane.setPreferredSize(new Dimension(800, 500));
		dokupane.setFont(new Font(null, Font.PLAIN, sg));
		JScrollPane pane = new JScrollPane(dokupane);
		pane.setPreferredSize(new Dimension(800, 500));
		topc.gridy = 2;
		topc.gridx = 2;
		topc.fill = GridBagConstraints.BOTH;
		topc.gridwidth = 2;
		topc.gridheight = 11;
		topc.weightx = 1;
		topc.weighty = 1;
		topc.insets = new Insets(2, 10, 15, 10);
		getContentPane().add(pane, topc);
		topc.weightx = 0.1;
		topc.weighty = 0.1;
		topc.fill = GridBagConstraints.HORIZONTAL;
		topc.gridwidth = 1;
		topc.gridheight = 1;
		
		// The pane is read-only and unfocusable, so the focus policy set in fillTermine can only
		// place focus on the table.
		pane.setEnabled(false);
		dokupane.setEditable(false);
		dokupane.setFocusable(false);
		
		
		//Rechnungen
		JLabel rechnunglabel = new JLabel("Rechnungen");
		rechnunglabel.setFont(new Font(null, Font.BOLD, 12));
		topc.gridy = 1;
		topc.gridx = 4;
		getContentPane().add(rechnunglabel, topc);
		
		
		
		topc.gridy = 2;
		topc.gridx = 4;
		rechnungresultlabel = new JLabel("Siehe Klientenübersicht");
		getContentPane().add(rechnungresultlabel, topc);
		
		
		//Hochgeladene Files
		JLabel filelabel = new JLabel("Dokumente");
		filelabel.setFont(new Font(null, Font.BOLD, 12));
		topc.gridy = 3;
		topc.gridx = 4;
		getContentPane().add(filelabel, topc);
		
		// Starts unselected, so initially only files of the selected appointments are listed.
		toggle = new JToggleButton("Alle anzeigen");
		toggle.setSelected(false);
		topc.gridy = 4;
		topc.gridx = 4;
		getContentPane().add(toggle, topc);
		
		toggle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fillDocuments();
			}
		});
		
		documentslist.setModel(modeldocs);
		documentslist.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		documentslist.setFont(new Font(null, Font.BOLD, 12));
		// Shows only the file name instead of the File's full path string; the base renderer still
		// handles colours and selection.
		documentslist.setCellRenderer(new DefaultListCellRenderer() {
			
			private static final long serialVersionUID = 1L;

		    @Override
		    public Component getListCellRendererComponent(
		            JList<?> list,
		            Object value,
		            int index,
		            boolean isSelected,
		            boolean cellHasFocus){
		        Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		        if (value instanceof File) {
		        	setText(((File)value).getName());
		        }

		        return c;
		    }
		});
		topc.gridy = 5;
		topc.gridx = 4;
		topc.fill = GridBagConstraints.BOTH;
		topc.gridheight = 2;
		JScrollPane jpane2 = new JScrollPane(documentslist);
		jpane2.setPreferredSize(new Dimension(180, 100));
		topc.weightx = 0.3;
		topc.weighty = 0.3;
		topc.insets = new Insets(2, 10, 0, 10);
		getContentPane().add(jpane2, topc);
		topc.gridheight = 1;
		topc.weightx = 0.1;
		topc.weighty = 0.1;
		topc.fill = GridBagConstraints.HORIZONTAL;
		
		// Runs before the first fillTermine, while the table is still empty, so the list starts
		// empty until rows are selected.
		fillDocuments();
		
		
		topc.gridy = 7;
		topc.gridx = 4;
		topc.insets = new Insets(2, 10, 0, 10);
		JButton dokumentoeffnen = new JButton("Öffnen");
		getContentPane().add(dokumentoeffnen, topc);
		topc.insets = new Insets(2, 10, 2, 10);
		dokumentoeffnen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opening needs exactly one selected file, and a missing file on disk is reported
				// instead of being passed to Desktop.open.
				if (documentslist.getSelectedValuesList().size() != 1) {
					JOptionPane.showMessageDialog(GroupOverviewWindow.this, "Bitte (nur eine) Datei auswählen!", "Fehler", JOptionPane.ERROR_MESSAGE);
				} else {
					File selectedFile = documentslist.getSelectedValue();
					//Open
					Desktop desktop = Desktop.getDesktop();
					
					if (selectedFile.exists()) {
						try {
							desktop.open(selectedFile);
						} catch (IOException e1) {
							JOptionPane.showMessageDialog(GroupOverviewWindow.this, "Fehler beim Öffnen der Datei!", "Fehler", JOptionPane.ERROR_MESSAGE);
							e1.printStackTrace();
						}
					} else {
						JOptionPane.showMessageDialog(GroupOverviewWindow.this, "Ausgewählte Datei existiert nicht!", "Fehler", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		
		final JLabel picbox = new JLabel();
		topc.gridy = 10;
		topc.gridx = 4;
		picbox.setPreferredSize(new Dimension(200, 200));
		
		
		 // Registered with an empty body, so selecting files has no side effect here.
		 documentslist.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
			}
		}); 
		
		JButton dokumentanlegen = new JButton("Neu");
		dokumentanlegen.setEnabled(false);
		JButton dokumentloeschen = new JButton("Löschen");
		dokumentloeschen.setEnabled(false);
		
		
		topc.insets = new Insets(10, 10, 2, 10);
		JLabel tnlabel = new JLabel("TeilnehmerInnen");
		tnlabel.setFont(new Font(null, Font.BOLD,12));
		topc.gridx = 4;
		topc.gridy = 8;
		getContentPane().add(tnlabel, topc);
		topc.insets = new Insets(2, 10, 2, 10);
		
		// Single selection, read-only cells, and the shared CellRenderer on all three columns, so
		// "NA" and status values are coloured.
		teilnehmerlist.setModel(modelteilnehmer);
		teilnehmerlist.setShowVerticalLines(false);
		teilnehmerlist.setDefaultEditor(Object.class, null);
		teilnehmerlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		teilnehmerlist.setFont(new Font(null, Font.BOLD, sg));
		teilnehmerlist.setTableHeader(null);
		teilnehmerlist.setFillsViewportHeight(true);
		teilnehmerlist.getColumnModel().getColumn(1).setCellRenderer(new CellRenderer(teilnehmerlist));
		teilnehmerlist.getColumnModel().getColumn(2).setCellRenderer(new CellRenderer(teilnehmerlist));
		teilnehmerlist.getColumnModel().getColumn(0).setCellRenderer(new CellRenderer(teilnehmerlist));
		
		teilnehmerlist.getColumnModel().getColumn(0).setPreferredWidth(250);
		teilnehmerlist.getColumnModel().getColumn(1).setPreferredWidth(30);
		teilnehmerlist.getColumnModel().getColumn(2).setPreferredWidth(20);
		
		JScrollPane jpane3 = new JScrollPane(teilnehmerlist);
		
		topc.gridy = 9;
		topc.fill = GridBagConstraints.BOTH;
		topc.weightx = .1;
		topc.weighty = .3;
		jpane3.setPreferredSize(new Dimension(200, 200));
		getContentPane().add(jpane3, topc);
		
		topc.weightx = 0.1;
		topc.weighty = 0.1;
		topc.fill = GridBagConstraints.HORIZONTAL;
		
		//Füllen
		fillTermine(preselectedterminid);
		
		// Sizing happens after the table is filled; setVisible(true) follows and blocks for modal
		// dialogs, so the focus request runs only once the dialog has closed.
		pack();
		setLocation(this.getParent().getLocation());
		setVisible(true);
		
		
		
		
		list.requestFocus();
	}
	
/**
 * Reloads with no preselection; the previously selected row is kept only if the appointment count
 * is unchanged.
 */
private void fillTermine() {
	fillTermine(null);
}
	
	/**
	 * 
	 * @param preselectedtermin String - optional param to pre-select a row on calling of method
	 */
	private void fillTermine(String preselectedtermin) {
		
		//Remember selected Row
		Integer selectedRow = null;
		
		// The branch runs whenever model is non-null, which it is once initialize has created it.
		if (model instanceof DefaultTableModel) {
			// termine is replaced before rows are removed, so selection events fired during
			// removal resolve IDs against the new list, and missing IDs give null, which fillDoku
			// and fillDocuments handle.
			termine = dbconnector.getGruppenTermine(g);
			
			//keep the selected row if the number of termine is unchanged
			if (termine.size() == model.getRowCount()) {
				// For example, with four appointments and row 2 selected, an edit that keeps four
				// appointments reselects row 2. If one is added, the counts 5 and 4 differ and the
				// selection falls back to row 0. getSelectedRow gives -1 when nothing is selected.
				selectedRow = list.getSelectedRow();
			}
			
			
			
			// Rows are removed from the end, so the indices still to be removed stay valid.
			if (model.getRowCount() > 0) {
				for (int i = model.getRowCount() - 1; i > -1; i--) {
					model.removeRow(i);
				}
			}
			
			// Sorting relies on GruppenTermin's natural ordering; row order and the remembered row
			// index both depend on it.
			Collections.sort(termine);
			
			for (GruppenTermin t : termine) {
				// The row is toArray's values plus one extra cell for the file marker, so the ID
				// must come first to land in hidden column 0.
				String[] rowarray = t.toArray();
				//extend array size for icon
				rowarray = Arrays.copyOf(rowarray, rowarray.length+1);
				
				
				// "IC" marks appointments with at least one attached file; IconRenderer draws an
				// icon for exactly that string.
				if (dbconnector.getAllFilesForTermin(g, t).isEmpty()) {
					rowarray[rowarray.length-1] = "";
				} else {
					rowarray[rowarray.length-1] = "IC";
				}
					
				model.addRow(rowarray);
				
				// If several IDs matched, the last matching row would win; a preselected ID also
				// overrides the row remembered above.
				if (preselectedtermin != null) {
					if (preselectedtermin.equals(t.getId()+"")) {
						selectedRow = model.getRowCount()-1;
					}
				}
				
			}
			
			// The focus order is rebuilt on each reload: the table first, then the documentation
			// pane.
			Vector<Component> order = new Vector<Component>();
			order.add(list);
			order.add(dokupane);
			
			NewClientPopup.MyOwnFocusTraversalPolicy newPolicy = new NewClientPopup.MyOwnFocusTraversalPolicy(order);
			this.setFocusTraversalPolicy(newPolicy);
			
			// Row 0 is selected first so the detail views are filled; a remembered or preselected
			// row then replaces it below.
			if (model.getRowCount() > 0) {
				list.setRowSelectionInterval(0, 0);
			}
			fillDoku();
			fillDocuments();
			
		}
		
		// This runs after fillDoku and fillDocuments; the selection listener refills them for the
		// final row.
		if (selectedRow != null) {
			list.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
		}
		
	}
	
	/**
	 * Rebuilds the participant table and documentation for a single selected appointment; with
	 * zero or several rows selected it empties both.
	 */
	private void fillDoku() {
			GruppenTermin tempt = getSelectedTermin();
			
			if (modelteilnehmer.getRowCount() > 0) {
				for (int i = modelteilnehmer.getRowCount() - 1; i > -1; i--) {
					modelteilnehmer.removeRow(i);
				}
			}
			
			// The participant table was already emptied above; only participants that have an
			// EinzelTermin for this appointment get a row again.
			if (tempt != null) {
				StyledDocument document = dokupane.getStyledDocument();
				EditorKit ek = dokupane.getEditorKit();
				
				// A null documentation is treated as empty text.
				String rtfstring = tempt.getDoku();
				if (rtfstring == null) {
					rtfstring = "";
				}
				try {
					// Text starting with "{\\rtf" is parsed by the editor kit; anything else,
					// including an empty string, is inserted literally.
					if (!rtfstring.startsWith("{\\rtf")) {
						//plain text
						document.remove(0, document.getLength());
						document.insertString(0, rtfstring, null);
					} else {
						document.remove(0, document.getLength());
						// getBytes uses the platform default charset before the RTF kit parses the
						// bytes.
						ByteArrayInputStream bais = new ByteArrayInputStream(rtfstring.getBytes());
						ek.read(bais, document, 0);
					}
				} catch (IOException e1) {
					System.out.println("RTFException!");
					e1.printStackTrace();
				} catch (BadLocationException e1) {
					System.out.println("RTFException!");
					e1.printStackTrace();
				}
				
				ArrayList<Klient> teilnehmer = tempt.getTeilnehmer();
				for (Klient k : teilnehmer) {
					EinzelTermin et = dbconnector.getEinzelTerminKlientfuerGruppenTermin(k, tempt);
					// A participant with no EinzelTermin is not listed; otherwise presence maps to
					// "A" when isAnwesend is true and "NA" when it is false.
					if (et != null) {
						String anwstr = "A";
						if (!et.isAnwesend()) {
							anwstr = "NA";
						}
						modelteilnehmer.addRow(new String[] { k.getVorname() + " " + k.getNachname(), anwstr, et.getBezahltStatus()});
					}
				}
				
			} else {
				// With no single selection only the documentation text is cleared; the participant
				// table is already empty.
				StyledDocument document = dokupane.getStyledDocument();
				try {
					document.remove(0, document.getLength());
				} catch (BadLocationException e1) {
					System.out.println("RTFException!");
					e1.printStackTrace();
				}
			}
	}
	
	
	/**
	 * Linear search in the cached termine list; it returns null when no appointment's ID equals
	 * the given string.
	 */
	private GruppenTermin getTerminByID(String ID) {
		for (GruppenTermin t : termine) {
			if (t.getId().equals(ID)) {
				return t;
			}
		}
		return null;
	}
	
	
	/**
	 * Editing needs exactly one selected row; the table is reloaded after the popup returns so
	 * changes appear.
	 */
	private void createTerminPopup() {
		if (list.getSelectedRowCount() != 1) {
			JOptionPane.showMessageDialog(GroupOverviewWindow.this, "Bitte (einen) Termin auswählen!", "Fehler", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		new NewGruppenTerminPopup(GroupOverviewWindow.this, "Termin bearbeiten", ModalityType.APPLICATION_MODAL, dbconnector, g, getSelectedTermin());
		fillTermine();
	}
	
	/**
	 * Returns null unless exactly one row is selected, even if several appointments are
	 * highlighted.
	 */
	private GruppenTermin getSelectedTermin() {
		if (list.getSelectedRowCount() == 1) {
			
			GruppenTermin t = getTerminByID(list.getModel().getValueAt(list.getSelectedRow(), 0).toString());
			return t;
		}
		return null;
	}
	
	/**
	 * Returns an empty list when nothing is selected; an entry is null when a row's ID is missing
	 * from the cache.
	 */
	private ArrayList<GruppenTermin> getSelectedTermine() {
		int[] selrows = list.getSelectedRows();
		ArrayList<GruppenTermin> termine = new ArrayList<GruppenTermin>();
		if (selrows.length == 0) {
			return termine;
		}
		
		for (int rowIndex : selrows) {
			termine.add(getTerminByID(list.getModel().getValueAt(rowIndex, 0).toString()));
		}
		
		return termine;
	}
	
	/**
	 * Replaces the list contents each call: either all group files, by passing null as the
	 * appointment, or the files of each selected appointment in row order.
	 */
	private void fillDocuments() {
		attacheddocuments = new ArrayList<File>();
		
		if (toggle.isSelected()) {
			//all Files
			attacheddocuments = dbconnector.getAllFilesForTermin(g, null);
		} else {
			//selected Files
			int rowcount = list.getSelectedRowCount();
			// Rows whose ID cannot be resolved are skipped instead of passing null to
			// getAllFilesForTermin.
			if (rowcount != 0) {
				for (int rowindex : list.getSelectedRows()) {
					GruppenTermin t = getTerminByID(list.getModel().getValueAt(rowindex, 0).toString());
					if (t != null) {
						attacheddocuments.addAll(dbconnector.getAllFilesForTermin(g, t));
					}
				}
			}
		}
		
		// The list model is cleared and refilled instead of being swapped, so documentslist keeps
		// the same model.
		modeldocs.removeAllElements();
		for (File f : attacheddocuments) {
			modeldocs.addElement(f);
		}
		
	}
	
	
	
	
	
	/**
	 * Shared renderer for the appointment and participant tables that removes the focus border and
	 * colours cells by exact string value.
	 */
	@SuppressWarnings("serial")
	class CellRenderer extends DefaultTableCellRenderer {
		
		/**
		 * Colours are applied only when a table was given; both tables in this class pass
		 * themselves.
		 */
		JTable referencedTable;
		
		public CellRenderer(JTable referencedTable) {
			this.referencedTable = referencedTable;
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The base call sets the text and default colours, and the focus border is then
			// replaced so the focused cell shows no outline.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			setBorder(noFocusBorder);
			if (referencedTable != null) {
				// The renderer component is reused for every cell, so the foreground is reset on
				// each call before any override.
				if (isSelected) {
					setForeground(defForegroundSelected);
				} else {
					setForeground(defForeground);
				}
				
				// Later checks win; for example "NA" turns red, "O" red, "V" green, and "N" or "U"
				// grey. "B" keeps the default colour.
				if (value.equals("NA")) {
					setForeground(Color.red);
				}
				
				if (value.equals("N")) {
					setForeground(Color.GRAY);
				}
				
				if (value.equals("B")) {
				}
				
				if (value.equals("V")) {
					setForeground(Color.GREEN);
				}
				
				if (value.equals("U")) {
					setForeground(Color.GRAY);
				}
				
				if (value.equals("O")) {
					setForeground(Color.RED);
				}
			}
			return this;
		}
	}
	
	
	/**
	 * Draws the file icon in the last table column for the "IC" marker and leaves other cells
	 * blank.
	 */
	@SuppressWarnings("serial")
	class IconRenderer extends DefaultTableCellRenderer {

		public IconRenderer() {
	        super();
    
	    }
	    
		@Override
	    public void setValue(Object value) {
			if (value == null) {
				setText("");
				setIcon(null);
			} else {
				// The icon is loaded from the path under Pelredex.JARFILEPATH on every call; any
				// value other than "IC" clears both text and icon.
				if (value instanceof String && ((String)value).equals("IC")) {
					ImageIcon ic = new ImageIcon(Pelredex.JARFILEPATH+"fileicon.png");
					setIcon(ic);
				} else {
					setText("");
					setIcon(null);
				}
			}
			
		}
			          
	}
	
}
