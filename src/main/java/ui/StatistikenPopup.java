/*
 * Shows a dialog of statistics over single appointments and group appointments loaded through the
 * DBConnector. The appointments are filtered by client status, billing status, time range,
 * institution and attendance. initialize builds the controls and hooks every filter to fillWerte.
 * fillWerte recounts everything, writes the summary labels and rebuilds the table from the map
 * terminliste. The table's model column 0 stays hidden and holds an owner/appointment id string.
 * The status-edit button and CellRenderer parse that string and look the appointment up again in
 * terminliste, so they depend on fillWerte having run. fillUmsatzEA sums a separate yearly revenue
 * into eaumsatzwert using its own checkboxes and year box.
 */
package ui;

import database.DBConnector;

import dataobjects.Institution;
import dataobjects.termin.EinzelTermin;
import dataobjects.termin.GruppenTermin;
import dataobjects.termin.Termin;
import dataobjects.termintraeger.Gruppe;
import dataobjects.termintraeger.Klient;
import dataobjects.termintraeger.TerminTraeger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Year;
import java.time.ZoneId;
import java.time.temporal.TemporalField;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.stream.Stream;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.jdatepicker.impl.JDatePanelImpl;
import org.jdatepicker.impl.JDatePickerImpl;
import org.jdatepicker.impl.UtilDateModel;

import utils.DateFormatter;

/**
 * Builds all of its state in the constructor. Each recomputation re-reads clients, groups and
 * appointments from the connector rather than caching them between runs.
 */
public class StatistikenPopup extends JDialog {
	
	/**
	 * Source of every list read here (clients, groups, institutions, appointments) and the target
	 * of status updates. It also supplies the admin flag and the table font size.
	 */
	private DBConnector dbconnector;
	JLabel klienteninstitutionwert = new JLabel("");
	JLabel umsatzproinstitutionwert = new JLabel("");
	JComboBox<Institution> institutionsbox = new JComboBox<Institution>();
	JRadioButton rdbtnallclients;
	JRadioButton rdbtnactiveclients;
	JRadioButton rdbtnabgeschlosseneclients;
	/**
	 * This and several other field initializers are replaced by fresh instances inside initialize.
	 * Listeners and panels therefore refer to the instances created there.
	 */
	JCheckBox checkboxoffen = new JCheckBox("Offen");
	JCheckBox checkboxverrechnet = new JCheckBox("Verrechnet");
	JCheckBox checkboxbezahlt = new JCheckBox("Bezahlt");
	JCheckBox checkboxuneinbr = new JCheckBox("Uneinbringlich");
	JCheckBox checkboxnv = new JCheckBox("Nicht Verrechenbar");
	JRadioButton rdbtnalltime = new JRadioButton();
	JRadioButton rdbtnselectedtime = new JRadioButton();
	JRadioButton rdbtnjahr = new JRadioButton();
	JRadioButton rdbtntoday = new JRadioButton();
	JRadioButton rdbtnweek = new JRadioButton();
	JRadioButton rdbtnmonth = new JRadioButton();
	JComboBox<String> jahrbox = new JComboBox<String>();
	JComboBox<String> jahrboxuebersicht = new JComboBox<String>();
	JRadioButton rdbtnanwesendalle = new JRadioButton();
	JRadioButton rdbtnnuranwesend = new JRadioButton();
	JRadioButton rdbtnnichtanwesend = new JRadioButton();
	JLabel anzahlklientenlabel;
	JLabel anzahlklientenmitterminenlabel;
	JLabel umsatzlabel;
	JLabel gruppenlabel;
	JLabel gruppenmitterminenlabel;
	JLabel anzahlterminelabel;
	JLabel anzahlgruppenterminelabel;
	JLabel anzahlgruppeneinzelterminelabel;
	JLabel anzahlklientenwert;
	JLabel anzahlklientenmitterminenwert;
	JLabel umsatzwert;
	JLabel gruppenwert;
	JLabel gruppenmitterminenwert;
	JLabel anzahlterminewert;
	JLabel anzahlgruppenterminewert;
	JLabel anzahlgruppeneinzelterminewert;
	JRadioButton rdbtnallinstitutions;
	JRadioButton rdbtnclientsperinstitution;
	JDatePickerImpl datePicker;
	JDatePickerImpl datePicker2;
	JTable list;
	/**
	 * Nine model columns. Column 0 carries the id string "<owner>_<appointment>" and is removed
	 * from the view, not from the model. The remaining columns come from Termin.toArray followed
	 * by two name cells.
	 */
	DefaultTableModel model = new DefaultTableModel(0,9);
	/**
	 * Maps each appointment shown in the table to its owner: a Klient for an EinzelTermin, a
	 * Gruppe for a GruppenTermin. fillWerte replaces it with a new map on every run, and
	 * CellRenderer reads it while painting.
	 */
	HashMap<Termin, TerminTraeger> terminliste = new HashMap<Termin, TerminTraeger>();
	private ArrayList<Klient> clients;
	DefaultTableModel einnahmenmodel;
	DefaultTableModel ausgabenmodel;
	JLabel eaumsatzwert = new JLabel("");
	JLabel eaumsatzgesamtwert = new JLabel("");
	JLabel easaldowert = new JLabel("");
	JCheckBox checkboxoffenea = new JCheckBox("Offen");
	JCheckBox checkboxverrechnetea = new JCheckBox("Verrechnet");
	JCheckBox checkboxbezahltea = new JCheckBox("Bezahlt");
	JComboBox<String> jahrboxea = new JComboBox<String>();

	
	private static final long serialVersionUID = 1L;
	
	/**
	 * First year offered in the year selector. The box lists every year from this one up to the
	 * current year.
	 */
	private static int BEGINYEAR = 2019;

	/**
	 * The connector is stored before initialize runs because initialize already queries it.
	 * initialize ends with setVisible(true), so with a modal type the constructor does not return
	 * until the dialog is closed.
	 */
	public StatistikenPopup(Window owner, String message, Dialog.ModalityType type, DBConnector connector) {
		super(owner , message, type);
		this.dbconnector = connector;
		initialize();
	}
	
	/**
	 * Lays out rows 0 to 8 of the content pane: title, client status, billing status, time range,
	 * institution, attendance, summary panel, table, and footer. It then wires the listeners,
	 * computes the first values, packs and shows the dialog.
	 */
	private void initialize() {
		GridBagLayout gblayout = new GridBagLayout();
		getContentPane().setLayout(gblayout);
		
		// One constraints object is reused for every cell of the content pane. GridBagLayout
		// copies the constraints on each add, so changing fields between adds only affects later
		// components.
		GridBagConstraints topc = new GridBagConstraints();
		topc.weightx = 0.0;
		topc.weighty = 0.0;
		topc.insets = new Insets(10, 10, 10, 10);
		topc.gridx = 0;
		topc.gridy = 0;
		topc.fill = GridBagConstraints.HORIZONTAL;
		topc.gridwidth = 6;
		
		JLabel title = new JLabel("Verwaltung");
		title.setFont(new Font(null, Font.BOLD,26));
		getContentPane().add(title,topc);
		
		topc.insets = new Insets(5, 10, 5, 10);
		
		// Client status: exactly one of the three buttons is selected. fillWerte tests all three
		// for both clients and groups.
		ButtonGroup buttonGroup = new ButtonGroup();
		rdbtnallclients = new JRadioButton();
		rdbtnactiveclients = new JRadioButton();
		rdbtnabgeschlosseneclients = new JRadioButton();
		rdbtnallclients.setText("Alle KlientInnen");
		rdbtnactiveclients.setText("Aktive KlientInnen");
		rdbtnabgeschlosseneclients.setText("Abgeschlossene KlientInnen");
		rdbtnallclients.setSelected(true);
		buttonGroup.add(rdbtnallclients);
		buttonGroup.add(rdbtnactiveclients);
		buttonGroup.add(rdbtnabgeschlosseneclients);
		topc.gridx = 0;
		topc.gridy = 1;
		topc.fill = GridBagConstraints.HORIZONTAL;
		topc.gridwidth = 1;
		getContentPane().add(rdbtnallclients,topc);
		
		topc.gridx = 1;
		getContentPane().add(rdbtnactiveclients, topc);
		
		topc.gridx = 2;
		topc.gridwidth = 2;
		getContentPane().add(rdbtnabgeschlosseneclients, topc);
		
		// A GridLayout panel puts the five billing-status checkboxes side by side in one row,
		// spanning three grid columns.
		JPanel bezahltpanel = new JPanel();
		bezahltpanel.setLayout(new GridLayout());
		topc.gridx = 0;
		topc.gridy = 2;
		topc.gridwidth = 3;
		getContentPane().add(bezahltpanel,topc);
		
		checkboxoffen = new JCheckBox("Offen");
		// Offen, Verrechnet and Bezahlt start checked, while Uneinbringlich and Nicht Verrechenbar
		// start unchecked. The first statistics therefore leave out appointments with the last two
		// statuses.
		checkboxoffen.setSelected(true);
		topc.gridx = 0;
		topc.gridy = 2;
		topc.gridwidth = 1;
		bezahltpanel.add(checkboxoffen);
		
		checkboxverrechnet= new JCheckBox("Verrechnet");
		topc.gridx = 1;
		checkboxverrechnet.setSelected(true);
		bezahltpanel.add(checkboxverrechnet);
		
		checkboxbezahlt= new JCheckBox("Bezahlt");
		topc.gridx = 2;
		checkboxbezahlt.setSelected(true);
		bezahltpanel.add(checkboxbezahlt);
		
		checkboxuneinbr = new JCheckBox("Uneinbringlich");
		topc.gridx = 3;
		bezahltpanel.add(checkboxuneinbr);
		
		checkboxnv = new JCheckBox("Nicht Verrechenbar");
		topc.gridx = 4;
		bezahltpanel.add(checkboxnv);
		
		// Time-range group. All six buttons share one group, so exactly one range mode is active
		// when fillWerte evaluates the date condition.
		ButtonGroup buttonGroup2 = new ButtonGroup();
		rdbtnalltime = new JRadioButton();
		rdbtnselectedtime = new JRadioButton();
		rdbtnjahr = new JRadioButton();
		rdbtntoday = new JRadioButton();
		rdbtnweek = new JRadioButton();
		rdbtnmonth = new JRadioButton();
		jahrbox = new JComboBox<String>();
		rdbtnalltime.setText("All Time");
		rdbtnjahr.setText("Pro Jahr");
		rdbtnselectedtime.setText("Definierter Zeitraum");
		rdbtntoday.setText("Heute");
		rdbtnweek.setText("Woche");
		rdbtnmonth.setText("Monat");
		
		int year = Year.now().getValue();
		
		// Fills one entry per year from BEGINYEAR to now. In 2024 that gives the six strings
		// "2019" to "2024", and the last one (the current year) is preselected.
		for(int addedyear = BEGINYEAR; addedyear <= year; addedyear++) {
			jahrbox.addItem("" + addedyear);
		}
		jahrbox.setSelectedIndex(jahrbox.getItemCount()-1);
		// Pro Jahr is the initial time mode. The first computation therefore covers only
		// appointments of the current year.
		rdbtnjahr.setSelected(true);
		topc.gridx = 0;
		topc.gridy = 3;
		topc.gridwidth = 1;
		getContentPane().add(rdbtnalltime,topc);
		JPanel zeitpanel1 = new JPanel();
		zeitpanel1.setLayout(new GridBagLayout());
		GridBagConstraints zeitc = new GridBagConstraints();
		zeitc.gridx = 0;
		zeitc.gridy = 0;
		zeitc.weightx = 0.0;
		zeitc.weighty = 0.0;
		zeitc.insets = new Insets(5, 0, 5, 10);
		zeitc.fill = GridBagConstraints.HORIZONTAL;
		zeitpanel1.add(rdbtnjahr,zeitc);
		zeitc.gridx = 1;
		zeitpanel1.add(jahrbox,zeitc);
		topc.gridx = 1;
		topc.gridwidth = 1;
		getContentPane().add(zeitpanel1, topc);	
		
		topc.gridx = 2;
		topc.gridwidth = 1;
		JPanel zeitpanel2 = new JPanel();
		zeitpanel2.setLayout(new GridBagLayout());
		GridBagConstraints zeitc2 = new GridBagConstraints();
		getContentPane().add(zeitpanel2, topc);
		zeitc2.gridx = 0;
		zeitc2.gridy = 0;
		zeitc2.weightx = 0.0;
		zeitc2.weighty = 0.0;
		zeitc2.insets = new Insets(5, 0, 5, 10);
		zeitc2.fill = GridBagConstraints.HORIZONTAL;
		zeitpanel2.add(rdbtnselectedtime,zeitc2);
	
		// Month, week and today are added to the window only with admin options enabled. They
		// still join the button group, but without the admin flag they never appear and cannot be
		// chosen.
		if(dbconnector.isAdminOptionsEnabled() == true) {
			topc.gridx = 3;
			getContentPane().add(rdbtnmonth, topc);
			topc.gridx = 4;
			getContentPane().add(rdbtnweek, topc);
			topc.gridx = 5;
			getContentPane().add(rdbtntoday, topc);
		}
		buttonGroup2.add(rdbtnalltime);
		buttonGroup2.add(rdbtnjahr);
		buttonGroup2.add(rdbtnselectedtime);
		buttonGroup2.add(rdbtnmonth);
		buttonGroup2.add(rdbtnweek);
		buttonGroup2.add(rdbtntoday);
		
 
		// Start date of the user-defined range. fillWerte reads the text of the picker's field and
		// parses it with the pattern yyyy-MM-dd. Text the DateFormatter writes in another shape
		// would fail to parse, and no appointment would match the range.
		UtilDateModel datemodel = new UtilDateModel();
		
		Properties p = new Properties();
		p.put("text.today", "Today");
		p.put("text.month", "Month");
		p.put("text.year", "Year");
		JDatePanelImpl datePanel = new JDatePanelImpl(datemodel, p);
 
		datePicker = new JDatePickerImpl(datePanel, new DateFormatter());
		datePicker.setPreferredSize(new Dimension(150,20));
		zeitc2.gridx = 1;
		zeitpanel2.add(datePicker,zeitc2);
		
		
		// End date of the user-defined range. It is inclusive because fillWerte compares with <=
		// against this date at midnight.
		UtilDateModel datemodel2 = new UtilDateModel();
		
		Properties p2 = new Properties();
		p2.put("text.today", "Today");
		p2.put("text.month", "Month");
		p2.put("text.year", "Year");
		JDatePanelImpl datePanel2 = new JDatePanelImpl(datemodel2, p);
 
		datePicker2 = new JDatePickerImpl(datePanel2, new DateFormatter());
		datePicker2.setPreferredSize(new Dimension(150,20));
		zeitc2.gridx = 2;
		zeitpanel2.add(datePicker2,zeitc2);
		
		topc.gridx = 0;
		topc.gridy = 4;
		topc.gridwidth = 1;
		// Institution filter: "Alle Klienten" ignores institutions, while "Pro Institution" keeps
		// only clients whose institution string equals the selected institution's id.
		ButtonGroup buttonGroup3 = new ButtonGroup();
		rdbtnallinstitutions  = new JRadioButton("Alle Klienten");
		rdbtnclientsperinstitution  = new JRadioButton("Pro Institution");
		institutionsbox = new JComboBox<Institution>();
		buttonGroup3.add(rdbtnallinstitutions);
		buttonGroup3.add(rdbtnclientsperinstitution);
		getContentPane().add(rdbtnallinstitutions,topc);
		
		topc.gridx = 1;
		topc.gridwidth = 1;
		JPanel instpanel = new JPanel();
		instpanel.setLayout(new GridLayout());
		getContentPane().add(rdbtnclientsperinstitution,topc);
		
		topc.gridx = 2;
		institutionsbox.setPreferredSize(new Dimension(150,20));
		getContentPane().add(instpanel,topc);
		
		instpanel.add(institutionsbox);
		instpanel.add(new JPanel());
		
		rdbtnallinstitutions.setSelected(true);
		
		ButtonGroup buttonGroup4 = new ButtonGroup();
		rdbtnanwesendalle = new JRadioButton("Alle");
		rdbtnnuranwesend= new JRadioButton("Nur anwesend");
		rdbtnnichtanwesend= new JRadioButton("Nur nicht anwesend");
		buttonGroup4.add(rdbtnanwesendalle);
		buttonGroup4.add(rdbtnnuranwesend);
		buttonGroup4.add(rdbtnnichtanwesend);
		
		topc.gridx = 0;
		topc.gridy = 5;
		topc.gridwidth = 1;
		getContentPane().add(rdbtnanwesendalle,topc);
		topc.gridx = 1;
		getContentPane().add(rdbtnnuranwesend,topc);
		topc.gridx = 2;
		getContentPane().add(rdbtnnichtanwesend,topc);
		
		rdbtnanwesendalle.setSelected(true);
				
		// Shows the institution name in the box instead of the object's toString. Values that are
		// not Institution objects keep the default text.
		institutionsbox.setRenderer(new DefaultListCellRenderer() {
			
			private static final long serialVersionUID = 1L;

			@Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof Institution) {
                	setText(((Institution) value).getName());
                }
                return c;
            }
        });
		
		// The renderer is set before the items are added. addItem on an empty box makes the first
		// institution the selected one, which the per-institution filter reads. The box's action
		// listener is attached further down, so filling it here does not trigger fillWerte.
		ArrayList<Institution> institutions = dbconnector.getInstitutions();
		for(Institution i : institutions) {
			institutionsbox.addItem(i);
		}

		
		// Summary grid of label/value pairs in four columns and three rows, placed in row 6 of the
		// content pane.
		JPanel southPanel = new JPanel();
		GridBagLayout southgb = new GridBagLayout();
		southPanel.setLayout(southgb);
		
		GridBagConstraints southc = new GridBagConstraints();
		southc.gridx = 0;
		southc.gridy = 0;
		southc.weightx = 0.1;
		southc.weighty = 0.1;
		southc.insets = new Insets(4, 5, 4, 5);
		southc.fill = GridBagConstraints.HORIZONTAL;
		
		topc.gridx = 0;
		topc.gridy = 6;
		topc.gridwidth = 6;
		topc.fill = GridBagConstraints.BOTH;
		topc.insets = new Insets(20, 100, 20, 100);
		topc.weightx = 0.0;
		topc.weighty = 0.0;
		getContentPane().add(southPanel,topc);
		
		anzahlklientenlabel = new JLabel("KlientInnen mit Einzelterminen:");
		southPanel.add(anzahlklientenlabel,southc);
		
		// The placeholder texts are overwritten by fillWerte before the dialog is shown.
		anzahlklientenmitterminenwert = new JLabel("TODO");
		southc.gridx = 1;
		southPanel.add(anzahlklientenmitterminenwert,southc);
		
		gruppenmitterminenlabel = new JLabel("Gruppen:");
		southc.gridx = 0;
		southc.gridy = 1;
		gruppenmitterminenwert = new JLabel("TODO");
		southPanel.add(gruppenmitterminenlabel,southc);
		southc.gridx = 1;
		southPanel.add(gruppenmitterminenwert,southc);
		
		anzahlterminelabel = new JLabel("Einzelermine:");
		anzahlterminewert = new JLabel("TODO");
		southc.gridy = 0;
		southc.gridx = 2;
		southPanel.add(anzahlterminelabel,southc);
		southc.gridx = 3;
		southPanel.add(anzahlterminewert,southc);
		
		anzahlgruppenterminelabel = new JLabel("Gruppentermine:");
		anzahlgruppenterminewert = new JLabel("TODO");
		southc.gridy = 1;
		southc.gridx = 2;
		southPanel.add(anzahlgruppenterminelabel,southc);
		southc.gridx = 3;
		southPanel.add(anzahlgruppenterminewert,southc);
		
		anzahlgruppeneinzelterminelabel = new JLabel("KlientInnentermine in Gruppen:");
		anzahlgruppeneinzelterminewert = new JLabel("TODO");
		southc.gridy = 2;
		southc.gridx = 0;
		southPanel.add(anzahlgruppeneinzelterminelabel,southc);
		southc.gridx = 1;
		southPanel.add(anzahlgruppeneinzelterminewert,southc);
		
		umsatzlabel = new JLabel("Umsatz:");
		umsatzwert = new JLabel();
		southc.gridy = 2;
		southc.gridx = 2;
		southPanel.add(umsatzlabel,southc);
		southc.gridx = 3;
		southPanel.add(umsatzwert,southc);

		// Table of the filtered appointments backed by model. Rows are rebuilt from terminliste on
		// every fillWerte.
		list = new JTable(model);
		JScrollPane jpane = new JScrollPane(list);
		jpane.setPreferredSize(new Dimension(820, 435));
		topc.gridwidth = 6;
		topc.gridy = 7;
		topc.fill = GridBagConstraints.BOTH;
		topc.insets = new Insets(10, 100, 10, 100);
		topc.weightx = 1.0;
		topc.weighty = 1.0;
		getContentPane().add(jpane,topc);
		
		list.setShowVerticalLines(false);
		// A null default editor for Object makes the cells read-only. Double-clicking a row
		// therefore does not open an editor.
		list.setDefaultEditor(Object.class, null);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		int sg = dbconnector.getSchriftgroesse();
		list.setFont(new Font(null,Font.BOLD,sg));
		list.setFillsViewportHeight(true);
		// The table has no header, so column meaning comes only from position.
		list.setTableHeader(null);
		// Renderers are assigned while view and model indices still coincide, so columns 1 to 8
		// get CellRenderer. After column 0 is removed, model column 1 becomes view column 0, which
		// is the column CellRenderer pads with spaces.
		list.getColumnModel().getColumn(8).setCellRenderer(new CellRenderer());	
		list.getColumnModel().getColumn(7).setCellRenderer(new CellRenderer());
		list.getColumnModel().getColumn(6).setCellRenderer(new CellRenderer());
		list.getColumnModel().getColumn(5).setCellRenderer(new CellRenderer());
		list.getColumnModel().getColumn(4).setCellRenderer(new CellRenderer());		
		list.getColumnModel().getColumn(3).setCellRenderer(new CellRenderer());
		list.getColumnModel().getColumn(2).setCellRenderer(new CellRenderer());
		list.getColumnModel().getColumn(1).setCellRenderer(new CellRenderer());
		
		TableColumnModel tcm = list.getColumnModel();
		// Removing the column only hides it. The id string stays readable through
		// list.getModel().getValueAt(row, 0), which the edit button and CellRenderer rely on.
		tcm.removeColumn( tcm.getColumn(0) ); 
		
		list.addMouseListener(new MouseAdapter() {

		});
		
		// Every filter control re-runs fillWerte. This one calls it directly, while the others
		// defer the call with invokeLater so it runs after the current event has finished; both
		// paths run on the event dispatch thread.
		rdbtnallclients.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				fillWerte();
			}
			
		});
		rdbtnabgeschlosseneclients.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
		
		rdbtnactiveclients.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
		
		rdbtnallinstitutions.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
		
		rdbtnclientsperinstitution.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
		
		rdbtnalltime.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
		
		rdbtnjahr.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
				
		rdbtnselectedtime.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
				
		});
		
		rdbtnweek.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
				
		});
		
		rdbtnmonth.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
		
		rdbtntoday.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
		
		checkboxbezahlt.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
		
		checkboxnv.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
		
		checkboxoffen.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
		
		checkboxuneinbr.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
		
		checkboxverrechnet.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
		
		// A new institution only changes the result in per-institution mode, so in "Alle Klienten"
		// mode the selection change is ignored.
		institutionsbox.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
						if(rdbtnclientsperinstitution.isSelected()) {
							fillWerte();
						}
				}
				});
			}
			
		});
		
		// Recomputes even when another time mode is active. In that case the result is the same,
		// because the year is only read in Pro Jahr mode.
		jahrbox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
		
		// Picking a date recomputes immediately. The range filter only matches once both pickers
		// hold a parseable date.
		datePicker.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
		
		datePicker2.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
		
		rdbtnanwesendalle.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
		
		rdbtnnuranwesend.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
		
		rdbtnnichtanwesend.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{ 
					fillWerte();
				}
				});
			}
			
		});
		
		// Footer label showing how many table rows are selected. GridBagLayout sets its actual
		// size and position.
		JLabel terminanzahllabel = new JLabel("");
		terminanzahllabel.setSize(180, 25);
		terminanzahllabel.setLocation(780, 380);
		topc.gridwidth = 1;
		topc.gridy = 8;
		topc.gridx = 0;
		topc.fill = GridBagConstraints.HORIZONTAL;
		topc.insets = new Insets(0, 10, 10, 10);
		topc.weightx = 0.0;
		topc.weighty = 0.0;
		getContentPane().add(terminanzahllabel,topc);

		// Updates the footer on every selection change: no rows gives empty text, one row gives "1
		// Eintrag", and three rows give "3 Einträge".
		list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				if(list.getSelectedRowCount() == 0) {
					terminanzahllabel.setText("");
				}
				else if(list.getSelectedRowCount() == 1) {
					terminanzahllabel.setText(list.getSelectedRowCount() + " Eintrag");
				}
				else {
					terminanzahllabel.setText(list.getSelectedRowCount() + " Einträge");
				}
			}
			
		});


		// The status-edit button sits in footer row 8, column 3, and is added only with admin
		// options enabled.
		topc.gridx=3;
		JButton editsessionbutton = new JButton("...V-Status bearbeiten");
		if(dbconnector.isAdminOptionsEnabled() == true) {
			getContentPane().add(editsessionbutton,topc);
		}
		editsessionbutton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e)
			{
				SwingUtilities.invokeLater(new Runnable() { public void run() 
				{
					// Selected view rows are used directly as model rows. This holds because the
					// table has no sorter or filter, so the two row orders are the same.
					int selrowscount = list.getSelectedRows().length;
					if (selrowscount != 0) {
						ArrayList<EinzelTermin> selectedTermine = new ArrayList<EinzelTermin>();
						for(int i : list.getSelectedRows()) {
							// Splits the hidden id. "12_345" gives owner "12" and appointment
							// "345", while a group row like "g3_77" has an owner starting with
							// "g". The whole action stops at the first group row, before any
							// status is changed.
							String ids = list.getModel().getValueAt(i, 0).toString();
							String[] idsa = ids.split("_");
							String kid = idsa[0];
							if(kid.startsWith("g")) {
								JOptionPane.showMessageDialog(StatistikenPopup.this, "Gruppentermine können nicht bearbeitet werden!", "Fehler", JOptionPane.ERROR_MESSAGE);
								return;
							}
							String tid = idsa[1];
							// Loads all single appointments of the owner and keeps those whose id
							// text equals the parsed appointment id. This happens once per
							// selected row, so each row costs one connector query.
							for(EinzelTermin ter : dbconnector.getEinzelTermine(kid)) {
								if(tid.equals(ter.getId() + "")) {
									selectedTermine.add(ter);
								}
							}
						}
						String[] options = new String[] { "Offen","Verrechnet", "Bezahlt", "Nicht verrechenbar", "Uneinbringlich"};
						// showOptionDialog returns the index of the chosen option, 0 to 4 in the
						// order of options. Closing the dialog returns -1, which matches none of
						// the branches below, so no status is set. Each collected appointment is
						// still passed to updateTerminInternal.
						int x = JOptionPane.showOptionDialog (StatistikenPopup.this, "Welchen Status setzen?","Verrechnungsstatus bearbeiten", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
						for(EinzelTermin ter : selectedTermine) {
							if(x == 0) {
								ter.setBezahltStatus(EinzelTermin.BEZAHLTSTATUS_OFFEN);
							}
							if(x == 1) {
								ter.setBezahltStatus(EinzelTermin.BEZAHLTSTATUS_VERRECHNET);
							}
							if(x == 2) {
								ter.setBezahltStatus(EinzelTermin.BEZAHLTSTATUS_BEZAHLT);
							}
							if(x == 3) {
								ter.setBezahltStatus(EinzelTermin.BEZAHLTSTATUS_NICHTVERRECHENBAR);
							}
							if(x == 4) {
								ter.setBezahltStatus(EinzelTermin.BEZAHLTSTATUS_UNEINBRINGLICH);
							}
							dbconnector.updateTerminInternal(ter);
						}
						// Recomputes so counts, revenue and the table reflect the new statuses.
						fillWerte();
					}
					else {
						JOptionPane.showMessageDialog(StatistikenPopup.this,"Bitte Termin(e) auswählen!","Fehler",JOptionPane.ERROR_MESSAGE);
					}
				}
				});
			}

		});

		// Both computations run before pack, so the labels already hold their real texts when the
		// dialog sizes itself. setLocation then puts the dialog at the owner's top-left corner.
		fillWerte();
		fillUmsatzEA();
		
		pack();
		setLocation(this.getParent().getLocation());
		setVisible(true);
		
	}
	
	/**
	 * Running totals for fillUmsatzEA. umsatzea is the sum of matching rates, and
	 * umsatzeanichtbezahlt is the part whose status is Offen or Verrechnet. Both are reset at the
	 * start of each run.
	 */
	float umsatzea = 0.0f;
	float umsatzeanichtbezahlt = 0.0f;
	/**
	 * Sums the hourly rate of every single appointment and every participant appointment of group
	 * appointments whose status is checked in the ea checkboxes and whose year equals the
	 * selection in jahrboxea. The ea checkboxes start unchecked, so with none checked no
	 * appointment passes and the result is 0.00.
	 */
	private void fillUmsatzEA() {
		umsatzea = 0.0f;
		umsatzeanichtbezahlt = 0.0f;
		ArrayList<Klient> clients = dbconnector.getClients();
		for(Klient k : clients) {
			ArrayList<EinzelTermin> termine = dbconnector.getEinzelTermine(k);
			for(EinzelTermin t : termine) {
				String bezahltstatus = t.getBezahltStatus();
				if((checkboxbezahltea.isSelected() && bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_BEZAHLT)) ||
   				   (checkboxoffenea.isSelected() && bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_OFFEN)) || 
   				   (checkboxverrechnetea.isSelected() && bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_VERRECHNET))) 	{
					// The year is the text before the first "-" of the stored date. "2023-05-10"
					// gives "2023", which must equal the selected year string exactly.
					String dateselected = jahrboxea.getSelectedItem().toString();
	 					String[] valuesdate = t.getDatum().split("-");
						if(valuesdate.length > 0) {
							String jahr = valuesdate[0];
							if(jahr.equals(dateselected) ) {
								// Rates are stored as text with a comma decimal separator, so
								// "45,50" becomes "45.50" and then 45.5 before being added.
								umsatzea += Float.valueOf(t.getStundensatz().replace(",", "."));
								if(bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_OFFEN) || bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_VERRECHNET)) {
									umsatzeanichtbezahlt += Float.valueOf(t.getStundensatz().replace(",", "."));
								}
							}
						}
				}
			}
		}
		// Group appointments contribute once per participant. For each participant, the connector
		// supplies the single appointment tied to that group appointment, and its status, date and
		// rate are used.
		ArrayList<Gruppe> groups = dbconnector.getGroups();
		for(Gruppe g : groups) {
			ArrayList<GruppenTermin> termine = dbconnector.getGruppenTermine(g);
			for(GruppenTermin gt : termine) {
				ArrayList<Klient> teilnehmer = gt.getTeilnehmer();
				for(Klient k : teilnehmer) {
					EinzelTermin et = dbconnector.getEinzelTerminKlientfuerGruppenTermin(k, gt);
					String bezahltstatus = et.getBezahltStatus();
					if((checkboxbezahltea.isSelected() && bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_BEZAHLT)) ||
		   				   (checkboxoffenea.isSelected() && bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_OFFEN)) || 
		   				   (checkboxverrechnetea.isSelected() && bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_VERRECHNET))) 	{
						String dateselected = jahrboxea.getSelectedItem().toString();
		 					String[] valuesdate = et.getDatum().split("-");
							if(valuesdate.length > 0) {
								String jahr = valuesdate[0];
								if(jahr.equals(dateselected) ) {
									umsatzea += Float.valueOf(et.getStundensatz().replace(",", "."));
									if(bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_OFFEN) || bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_VERRECHNET)) {
										umsatzeanichtbezahlt += Float.valueOf(et.getStundensatz().replace(",", "."));
									}
								}
							}
					}
				}
			}
		}
		// "#0.00" always prints two decimals and at least one integer digit. 1234.5 prints as
		// 1234.50, with the decimal separator of the default locale.
		DecimalFormat f = new DecimalFormat("#0.00");
		eaumsatzwert.setText(f.format(umsatzea) + " €");
	}
	
	/**
	 * Recomputes every statistic from the current filter state. Single appointments are processed
	 * first, then group appointments through each participant's linked single appointment. The
	 * results go to the summary labels, and the matching appointments are collected in
	 * terminliste, from which the table is rebuilt.
	 */
	private void fillWerte() {
		int clientscount = 0;
		int groupscount = 0;
		int clientswithappointmentscount = 0;
		int groupswithappointmentscount = 0;
		// BigDecimal keeps the sum of decimal rates exact. Float addition, as in fillUmsatzEA, can
		// drift in the last digits.
		BigDecimal umsatz = new BigDecimal(0);
		int terminecount = 0;
		int termineanwesendcount = 0;
		// A new map per run, so appointments from the previous filter state disappear from the
		// table and from CellRenderer's lookups.
		terminliste = new HashMap<Termin, TerminTraeger>();
		ArrayList<Klient> clients = dbconnector.getClients();
		for(Klient k : clients) {
			if(rdbtnallclients.isSelected() || (rdbtnactiveclients.isSelected() && k.isAbgeschlossen() == false) || (rdbtnabgeschlosseneclients.isSelected() && k.isAbgeschlossen() == true)) {
				// The institution check compares the client's institution text with the selected
				// institution's id as text, so id 4 must match "4". Clients of the chosen
				// institution start out counted as having appointments; the decrement below
				// corrects this when none of their appointments pass.
				if(rdbtnallinstitutions.isSelected() || (rdbtnclientsperinstitution.isSelected() && k.getInstitution().equals(((Institution) institutionsbox.getSelectedItem()).getID() + ""))) {
					clientscount++;
					clientswithappointmentscount++;
				}
				ArrayList<EinzelTermin> termine = dbconnector.getEinzelTermine(k);
				// Snapshot of the appointment count before this client. It is used to tell whether
				// at least one of the client's appointments passed.
				int temptermincount = terminecount;
				for(EinzelTermin t : termine) {
					String bezahltstatus = t.getBezahltStatus();
					// Billing filter: an appointment passes when its status string equals the
					// constant of a checked box. With all five boxes unchecked, no single
					// appointment is counted.
					if((checkboxbezahlt.isSelected() && bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_BEZAHLT)) || 
					   (checkboxoffen.isSelected() && bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_OFFEN)) || 
					   (checkboxuneinbr.isSelected() && bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_UNEINBRINGLICH)) || 
					   (checkboxverrechnet.isSelected() && bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_VERRECHNET)) || 
					   (checkboxnv.isSelected() && bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_NICHTVERRECHENBAR))) 	{
						boolean datebetween = false;
						Date date = null;
						Date lowdate = null;
						Date highdate = null;
						String lowdatestring = null;
						String highdatestring = null;
 						String valuesdatestring = t.getDatum();
						// A null or empty date leaves date null. An unparsable date prints the
						// stack trace and also leaves date null, so such an appointment can only
						// pass in All Time mode.
						if(valuesdatestring != null && !valuesdatestring.equals("")) {
							try {
								date = new SimpleDateFormat("yyyy-MM-dd").parse(valuesdatestring);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						// Range mode needs both picker texts to be non-empty and parseable.
						// Otherwise lowdate or highdate stays null, and datebetween stays false
						// for every appointment.
						if(rdbtnselectedtime.isSelected()) {
							lowdatestring = datePicker.getJFormattedTextField().getText();
							highdatestring = datePicker2.getJFormattedTextField().getText();
							try {
							if(lowdatestring != null && !lowdatestring.equals("") && highdatestring != null && !highdatestring.equals("")) {
									lowdate = new SimpleDateFormat("yyyy-MM-dd").parse(lowdatestring);
									highdate = new SimpleDateFormat("yyyy-MM-dd").parse(highdatestring);
							}
							} catch (ParseException e) {
							e.printStackTrace();
							}
						}
						// Both bounds are today at midnight in the system zone. Parsed appointment
						// dates are also midnight, so only appointments dated today fall in the
						// range.
						if(rdbtntoday.isSelected()) {
							LocalDate today = LocalDate.now();
							lowdate = Date.from(today.atStartOfDay(ZoneId.systemDefault()).toInstant());
							highdate = lowdate;
						}
						if(rdbtnweek.isSelected()) {
							LocalDate today = LocalDate.now();
					        // Day 1 and day 7 of the week by the default locale's week definition.
					        // A locale starting weeks on Monday gives Monday to Sunday, one
					        // starting on Sunday gives Sunday to Saturday.
					        TemporalField fieldISO = WeekFields.of(Locale.getDefault()).dayOfWeek();
					        LocalDate start = today.with(fieldISO,1);
					        LocalDate end = today.with(fieldISO, 7);
							lowdate = Date.from(start.atStartOfDay(ZoneId.systemDefault()).toInstant());
							highdate = Date.from(end.atStartOfDay(ZoneId.systemDefault()).toInstant());
						}
						if(rdbtnmonth.isSelected()) {
							LocalDate today = LocalDate.now();
					        LocalDate start = today.withDayOfMonth(1);
					        // The last day comes from the month length with the leap-year flag. In
					        // February 2024 that is the 29th.
					        LocalDate end = today.withDayOfMonth(today.getMonth().length(today.isLeapYear()));
							lowdate = Date.from(start.atStartOfDay(ZoneId.systemDefault()).toInstant());
							highdate = Date.from(end.atStartOfDay(ZoneId.systemDefault()).toInstant());
						}
						// Both bounds are inclusive. With 2024-03-01 to 2024-03-31, an appointment
						// dated 2024-03-31 compares as equal to highdate and is counted.
						if(date != null && lowdate != null && highdate != null && date.compareTo(lowdate) >= 0 && date.compareTo(highdate) <= 0) {
							datebetween = true;
						}
						// Jahr mode compares the first four characters of a stored date that parsed
						// above with the year text. The other range modes depend only on
						// datebetween. Either way a missing or unparsable date does not match.
						if(rdbtnalltime.isSelected() || (rdbtnjahr.isSelected() && date != null && t.getDatum().substring(0, 4).equals(jahrbox.getSelectedItem())) || ((rdbtnselectedtime.isSelected() || rdbtnweek.isSelected() || rdbtnmonth.isSelected() || rdbtntoday.isSelected()) && datebetween)) {
							if(rdbtnallinstitutions.isSelected() || (rdbtnclientsperinstitution.isSelected() && k.getInstitution().equals(((Institution) institutionsbox.getSelectedItem()).getID() + ""))) {
								if(rdbtnanwesendalle.isSelected() || (rdbtnnichtanwesend.isSelected() && !t.isAnwesend()) || (rdbtnnuranwesend.isSelected() && t.isAnwesend())) {
									// Adds the rate after turning its comma into a dot, so "60,00"
									// adds 60.00. Every appointment passing all filters is
									// counted, its attendance tallied and its owner recorded for
									// the table.
									umsatz = umsatz.add(new BigDecimal(t.getStundensatz().replace(",", ".")));
									terminecount++;
									if(t.isAnwesend()) {
										termineanwesendcount++;
									}
									terminliste.put(t, k);
								}
							}
						}
					}
				}
				// If no appointment of this client passed, and the client had been counted above,
				// the earlier increment is taken back. For example, three clients pass the filters
				// but one has no matching appointment, which gives 2.
				if(temptermincount == terminecount && 
						(rdbtnallclients.isSelected() || (rdbtnactiveclients.isSelected() && k.isAbgeschlossen() == false) || (rdbtnabgeschlosseneclients.isSelected() && k.isAbgeschlossen() == true))	&&
						(rdbtnallinstitutions.isSelected() || (rdbtnclientsperinstitution.isSelected() && k.getInstitution().equals(((Institution) institutionsbox.getSelectedItem()).getID() + "")))) {
					clientswithappointmentscount--;
				}
			}
		}
		// Captures the single-appointment revenue. BigDecimal is immutable, so the group additions
		// below rebind umsatz and leave this value unchanged.
		BigDecimal umsatzeinzel = umsatz;
		
		ArrayList<Gruppe> groups = dbconnector.getGroups();
		int gruppenterminecount = 0;
		int gruppeneinzelterminecount = 0;
		int gruppeneinzeltermineanwesendcount = 0;
		for(Gruppe g : groups) {
			// Groups are filtered by status only. The institution filter is applied per
			// participant further down, so a group stays counted even when no participant belongs
			// to the institution.
			if(rdbtnallclients.isSelected() || (rdbtnactiveclients.isSelected() && g.isAbgeschlossen() == false) || (rdbtnabgeschlosseneclients.isSelected() && g.isAbgeschlossen() == true)) {
				int tempgruppeneinzelterminecount = gruppeneinzelterminecount;
				groupscount++;
				groupswithappointmentscount++;
				ArrayList<GruppenTermin> termine = dbconnector.getGruppenTermine(g);
				// Each group appointment is counted first and taken back below if none of its
				// participants' appointments passed the filters.
				for(GruppenTermin gt : termine) {
					boolean putgt = false;
					int tempgruppeneinzelterminecount2 = gruppeneinzelterminecount;
					gruppenterminecount++;
					ArrayList<Klient> teilnehmer = gt.getTeilnehmer();
					for(Klient k : teilnehmer) {
						ArrayList<EinzelTermin> termine2 = dbconnector.getGruppenTermine(k);
						// The group appointment's status, date, attendance and rate are judged per
						// participant through the participant's linked single appointment.
						EinzelTermin et = dbconnector.getEinzelTerminKlientfuerGruppenTermin(k, gt);							
						String bezahltstatus = et.getBezahltStatus();
						if((checkboxbezahlt.isSelected() && bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_BEZAHLT)) || 
								   (checkboxoffen.isSelected() && bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_OFFEN)) || 
								   (checkboxuneinbr.isSelected() && bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_UNEINBRINGLICH)) || 
								   (checkboxverrechnet.isSelected() && bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_VERRECHNET)) || 
								   (checkboxnv.isSelected() && bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_NICHTVERRECHENBAR))) 	{
							boolean datebetween = false;
							Date date = null;
							Date lowdate = null;
							Date highdate = null;
							String lowdatestring = null;
							String highdatestring = null;
	 						String valuesdatestring = et.getDatum();
							if(valuesdatestring != null && !valuesdatestring.equals("")) {
								try {
									date = new SimpleDateFormat("yyyy-MM-dd").parse(valuesdatestring);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							if(rdbtnselectedtime.isSelected()) {
								lowdatestring = datePicker.getJFormattedTextField().getText();
								highdatestring = datePicker2.getJFormattedTextField().getText();
								try {
								if(lowdatestring != null && !lowdatestring.equals("") && highdatestring != null && !highdatestring.equals("")) {
									lowdate = new SimpleDateFormat("yyyy-MM-dd").parse(lowdatestring);
									highdate = new SimpleDateFormat("yyyy-MM-dd").parse(highdatestring);
								}
								} catch (ParseException e) {
								e.printStackTrace();
								}
							}
							if(rdbtntoday.isSelected()) {
								LocalDate today = LocalDate.now();
								lowdate = Date.from(today.atStartOfDay(ZoneId.systemDefault()).toInstant());
								highdate = lowdate;
							}
							if(rdbtnweek.isSelected()) {
								LocalDate today = LocalDate.now();
						        TemporalField fieldISO = WeekFields.of(Locale.getDefault()).dayOfWeek();
						        LocalDate start = today.with(fieldISO,1);
						        LocalDate end = today.with(fieldISO, 7);
								lowdate = Date.from(start.atStartOfDay(ZoneId.systemDefault()).toInstant());
								highdate = Date.from(end.atStartOfDay(ZoneId.systemDefault()).toInstant());
							}
							if(rdbtnmonth.isSelected()) {
								LocalDate today = LocalDate.now();
						        LocalDate start = today.withDayOfMonth(1);
						        LocalDate end = today.withDayOfMonth(today.getMonth().length(today.isLeapYear()));
								lowdate = Date.from(start.atStartOfDay(ZoneId.systemDefault()).toInstant());
								highdate = Date.from(end.atStartOfDay(ZoneId.systemDefault()).toInstant());
							}
							if(date != null && lowdate != null && highdate != null && date.compareTo(lowdate) >= 0 && date.compareTo(highdate) <= 0) {
								datebetween = true;
							}
							if(rdbtnalltime.isSelected() || (rdbtnjahr.isSelected() && date != null && et.getDatum().substring(0, 4).equals(jahrbox.getSelectedItem())) || ((rdbtnselectedtime.isSelected() || rdbtnweek.isSelected() || rdbtnmonth.isSelected() || rdbtntoday.isSelected()) && datebetween)) {
								if(rdbtnallinstitutions.isSelected() || (rdbtnclientsperinstitution.isSelected() && k.getInstitution().equals(((Institution) institutionsbox.getSelectedItem()).getID() + ""))) {
									if(rdbtnanwesendalle.isSelected() || (rdbtnnichtanwesend.isSelected() && !et.isAnwesend()) || (rdbtnnuranwesend.isSelected() && et.isAnwesend())) {
										BigDecimal addwert = new BigDecimal(et.getStundensatz().replace(",", "."));
										umsatz = umsatz.add(addwert);
										gruppeneinzelterminecount++;
										if(et.isAnwesend()) {
											gruppeneinzeltermineanwesendcount++;
										}
										// Several participants can pass for the same group
										// appointment. putgt makes sure it enters terminliste
										// once, mapped to its Gruppe, while revenue and counts
										// still accrue per participant.
										if(putgt == false) {
											terminliste.put(gt, g);
											putgt = true;
										}
									}
								}
							}
						}
					}
					if(tempgruppeneinzelterminecount2 == gruppeneinzelterminecount && 
							(rdbtnallclients.isSelected() || (rdbtnactiveclients.isSelected() && g.isAbgeschlossen() == false) || (rdbtnabgeschlosseneclients.isSelected() && g.isAbgeschlossen() == true))) {
							gruppenterminecount--;
					}
				}
				// A group in which none of the appointments had a passing participant does not
				// count as a group with appointments.
				if(tempgruppeneinzelterminecount == gruppeneinzelterminecount && 
						(rdbtnallclients.isSelected() || (rdbtnactiveclients.isSelected() && g.isAbgeschlossen() == false) || (rdbtnabgeschlosseneclients.isSelected() && g.isAbgeschlossen() == true))) {
					groupswithappointmentscount--;
				}
			}
		}
		
		anzahlklientenmitterminenwert.setText(clientswithappointmentscount + "");
		gruppenmitterminenwert.setText(groupswithappointmentscount + "");
		// Shows total revenue with the single-appointment part in brackets. The group part is the
		// difference between the two figures.
		umsatzwert.setText(umsatz + " € (davon Einzel: " + umsatzeinzel + " €)");
		// Percentage of attended single appointments. For example, 7 attended out of 8 gives 87.5,
		// printed as 87.50. With zero appointments the value stays at its initial 1, avoiding a
		// division by zero.
		float anwesenheitsanteil = 1f;
		if(terminecount != 0) {
		anwesenheitsanteil = ((float) termineanwesendcount/terminecount)*100f;
		}
		DecimalFormat f = new DecimalFormat("#0.00");
		anzahlterminewert.setText(terminecount + " (davon anwesend: " + termineanwesendcount + ", " + f.format(anwesenheitsanteil) + " %)");
		anzahlgruppenterminewert.setText(gruppenterminecount + "");
		float gruppenanwesenheitsanteil = 1f;
		if(gruppeneinzelterminecount != 0) {
			gruppenanwesenheitsanteil = ((float) gruppeneinzeltermineanwesendcount/gruppeneinzelterminecount)*100f;
		}
		anzahlgruppeneinzelterminewert.setText(gruppeneinzelterminecount + " (davon anwesend: " + gruppeneinzeltermineanwesendcount + ", " + f.format(gruppenanwesenheitsanteil) + " %)");
		
		// Rows are removed from the last to the first, so the indices of the remaining rows do not
		// shift during removal.
		if(model.getRowCount() > 0) {
		    for(int i = model.getRowCount() - 1; i > -1; i--) {
		        model.removeRow(i);
		    }
		}
		ArrayList<Termin> keys = new ArrayList<Termin>();
		keys.addAll(terminliste.keySet());
		// Rows appear in Termin's natural ordering. Collections.sort requires the keys to be
		// Comparable, and Termin's compareTo decides the order.
		Collections.sort(keys);
		for(Termin t : keys) {
			String[] array = t.toArray();
			// The two extra name cells are first and last name for a client. For a group they are
			// the group name and an empty string.
			String[] client = new String[2];
			if(t instanceof EinzelTermin) {
				client[0] = ((Klient) terminliste.get(t)).getVorname();
				client[1] = ((Klient) terminliste.get(t)).getNachname();
			}
			else if(t instanceof GruppenTermin) {
				client[0] = ((Gruppe) terminliste.get(t)).getGruppenname();
				client[1] = "";
			}
			String gstring = "";
			if(t instanceof GruppenTermin) {
				gstring = "g";
			}
			// Overwrites the first cell with the id string that the edit button and CellRenderer
			// parse. Client 12 with appointment 345 gives "12_345", and group 3 with appointment
			// 77 gives "g3_77".
			array[0] = gstring + terminliste.get(t).getID() + "_" + t.getId();
			String[] row = Stream.of(array, client).flatMap(Stream::of).toArray(String[]::new);
			model.addRow(row);
		}
	}
	
	/**
	 * Colors table cells. Text turns gray for single appointments marked as absent, and cell
	 * values equal to the single letters N, B, V, U and O then set their own color. The first
	 * visible column is also indented. It finds the appointment of a row by parsing the hidden id
	 * and searching terminliste.
	 */
	class CellRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		//returns this as the cell component
	    public Component getTableCellRendererComponent(JTable table, Object value, 
					boolean isSelected, boolean hasFocus, int row, int column) {
	        super.getTableCellRendererComponent( 
	         table, value, isSelected, hasFocus, row, column);
	         // noFocusBorder removes the focus rectangle around the focused cell.
	         setBorder( noFocusBorder );
	         
	        if( value == null )
	            return this;
	        
	        setForeground(null);
			// The row index is used directly on the model. This works because the table has no
			// sorter, so view and model rows are the same.
			String ids = list.getModel().getValueAt(row, 0).toString();
			String[] idsa = ids.split("_");
			String kid = idsa[0];
			String tid = idsa[1];
			Termin t = null;
			// Scans every entry of terminliste for each painted cell. For group rows the parsed
			// owner carries a "g" prefix and never equals a plain id, so t stays null, and only
			// the letter checks below can color those cells.
			for(Termin ter : terminliste.keySet()) {
				if(tid.equals(ter.getId() + "") && kid.equals(terminliste.get(ter).getID() + "")) {
					t = ter;
				}
			}
			if(t != null && t instanceof EinzelTermin && ((EinzelTermin) t).isAnwesend() == false) {
				setForeground(Color.GRAY);
			}
			else {
				setForeground(null);
			}
			
			// The letter checks run after the attendance check and override it. An absent
			// appointment's cell holding "O" is red, and one holding "B" falls back to the default
			// color.
			if(value.equals("N")) {
	        	setForeground(Color.GRAY);
	        }
			if(value.equals("B")) {
	        	setForeground(null);
	        }
	        if(value.equals("V")) {
	        	setForeground(Color.GREEN);
	        }
	        if(value.equals("U")) {
	        	setForeground(Color.GRAY);
	        }
	        if(value.equals("O")) {
	        	setForeground(Color.RED);
	        }
	        // column is the view index, so this pads model column 1, the first visible column,
	        // with three leading spaces.
	        if(column == 0) {
	        	setText("   " + value);
	        }
	        return this;
	    }
	}


}
