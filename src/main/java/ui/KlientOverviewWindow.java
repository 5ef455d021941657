/*
 * Shows one client's appointments in a dialog and lets the user bill them, change their payment
 * status, delete them, read each one's documentation and reach attached files and invoices.
 * initialize builds a grid layout with the appointment table on the left, a column of action
 * buttons, a read-only documentation pane and a right column for the invoice and the documents,
 * then calls fillTermine to load the table through the DBConnector. Each table selection change
 * runs fillDoku, fillDocuments, fillRechnung and activateButtons in that order. Each of these maps
 * rows back to EinzelTermin objects through the id in hidden model column 0, using getTerminByID
 * and the cached termine list. The status and delete actions write through the connector and then
 * call fillTermine, so the cache and the table are rebuilt before the next lookup.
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

import dataobjects.termin.EinzelTermin;
import dataobjects.termintraeger.Klient;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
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
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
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

public class KlientOverviewWindow extends JDialog{

	/**
	 * Used for every read and write in this window, and also for the theme index, the table font
	 * size and the admin flag that decides whether the send button is shown.
	 */
	private DBConnector dbconnector;
	/**
	 * The client whose name, birth date and phone build the title and whose appointments fill the
	 * table; billing reads its address fields.
	 */
	Klient k;
	/**
	 * Model column 0 holds each appointment's id, and it stays in the model after being removed
	 * from the view. Rows are only appended in sorted order and no sorter is set, so a view row
	 * index can be passed straight to getValueAt on the model.
	 */
	DefaultTableModel model;
	
	JTable list;
	/**
	 * Replaced by every fillTermine call; getTerminByID searches only this list, so ids read from
	 * the table resolve only while it matches the rows on screen.
	 */
	private ArrayList<EinzelTermin> termine;
	JTextPane dokupane;
	JList<File> documentslist = new JList<File>();
	DefaultListModel<File> modeldocs = new DefaultListModel<>();
	/**
	 * Rebuilt from scratch on each fillDocuments call and copied into modeldocs for display.
	 */
	private ArrayList<File> attacheddocuments = new ArrayList<>();
	JToggleButton toggle;
	JLabel rechnungresultlabel;
	JButton rechnungbutton;
	JButton sendrechnungbutton;
	JButton terminloeschenbutton;
	/**
	 * Index into the case list of isThemeDark; CellRenderer uses it to pick colours for dark or
	 * light themes.
	 */
	int theme = 0;
	/**
	 * Default text colours captured from the table; CellRenderer restores one of them on every
	 * cell before applying its own colours, because the renderer component is reused from cell to
	 * cell.
	 */
	Color defForeground;
	Color defForegroundSelected;
	
	
	public static final String PLATZHALTERSTRING_RECHNUNGSZEILE = "Artikel"; 
	public static final String PLATZHALTERSTRING_NAME = "PLATZHALTER_NAME"; 
	public static final String PLATZHALTERSTRING_ANSCHRIFT = "PLATZHALTER_ANSCHRIFT"; 
	public static final String PLATZHALTERSTRING_ORT = "PLATZHALTER_ORT"; 
	public static final String PLATZHALTERSTRING_UST = "PLATZHALTER_UST"; 
	public static final String PLATZHALTERSTRING_UNTERSCHRIFT = "PLATZHALTER_UNTERSCHRIFT"; 
	public static final String PLATZHALTERSTRING_GRUSS = "PLATZHALTER_GRUSS"; 
	public static final String PLATZHALTERSTRING_RECHNUNGSDATUM = "PLATZHALTER_DATUM"; 
	public static final String PLATZHALTERSTRING_HNNUMMER = "PLATZHALTER_HNNUMMER"; 
	public static final String PLATZHALTERSTRING_KLIENT = "PLATZHALTER_KLIENT";
	/**
	 * Folder used to store and open invoices: JARFILEPATH, then "db", then "Honorarnoten", each
	 * followed by the separator. Invoice names stored on appointments are appended directly to it.
	 */
	public static String HONORARNOTENSTRING = Pelredex.JARFILEPATH+"db" + File.separator + "Honorarnoten" + File.separator;
	
	
	private static final long serialVersionUID = 1L;

	/**
	 * Create the dialog.
	 */
	public KlientOverviewWindow(JFrame owner, String message, Dialog.ModalityType type, DBConnector connector, Klient k) {
		super(owner, message, type); 
		this.dbconnector = connector;
		// The theme is read before initialize runs, because the selected-row colour and
		// CellRenderer both depend on it.
		theme = dbconnector.getTheme();
		this.k = k; 
		initialize();
	}
	public KlientOverviewWindow(JFrame owner, String message, Dialog.ModalityType type, DBConnector connector, Klient k, 
			String preselectedterminid) {
		super(owner, message, type); 
		this.dbconnector = connector;
		theme = dbconnector.getTheme();
		this.k = k; 
		// The id is forwarded to fillTermine, which selects that appointment's row once the table
		// is loaded.
		initialize(preselectedterminid);
	}

	/**
	 * Initialize the contents of the dialog.
	 */
	private void initialize() {
		// Passing null means no preselection, so fillTermine leaves the first row selected.
		initialize(null);
	}
	private void initialize(String preselectedterminid) {
		
		// Grid columns: 0 holds the table, 1 the button panel, 2 and 3 the documentation pane, and
		// 4 the invoice and document controls.
		this.getContentPane().setLayout(new GridBagLayout());
		
		GridBagConstraints topc = new GridBagConstraints();
		topc.fill = GridBagConstraints.HORIZONTAL;
		topc.gridx = 0;
		topc.gridy = 0;
		topc.gridwidth = 3;
		topc.weightx = 0.1d;
		topc.weighty = 0.1d;
		topc.insets = new Insets(10,10,10,10);
		// Title example: a full name followed by ", " and the birth date, then ", " and the phone
		// number; each part is added only when it is non-null and non-empty, so a client without a
		// phone gets just "name, birth date".
		String titlestring = k.getFullName();
		if(k.getGeburtsdatum() != null && !k.getGeburtsdatum().equals("")){
			titlestring += ", "+k.getGeburtsdatum();
		}
		if(k.getTelefonnummer() != null && !k.getTelefonnummer().equals("")){
			titlestring += ", "+k.getTelefonnummer();
		}
		JLabel title = new JLabel(titlestring);
		title.setFont(new Font(null, Font.BOLD, 26));
		this.getContentPane().add(title, topc);
		
		JButton edit = new JButton("Stammdaten ändern");
		topc.gridx = 4;
		topc.gridy = 0;
		topc.gridwidth = 1;
		edit.setPreferredSize(new Dimension(150, 30));
		this.getContentPane().add(edit, topc);
		edit.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unused")
				NewClientPopup popup = new NewClientPopup(KlientOverviewWindow.this, "KlientIn bearbeiten", 
						 Dialog.ModalityType.APPLICATION_MODAL, dbconnector, k);
				// After the edit popup returns, the client is looked up again by id. A null result
				// means it no longer exists, so this window closes; otherwise the title is rebuilt
				// from k using the same rules as at startup.
				if(dbconnector.getClientByID(k.getID()) == null){
					KlientOverviewWindow.this.setVisible(false);
					KlientOverviewWindow.this.dispose();
				}else{
					String titlestring = k.getFullName();
					if(k.getGeburtsdatum() != null && !k.getGeburtsdatum().equals("")){
						titlestring += ", "+k.getGeburtsdatum();
					}
					if(k.getTelefonnummer() != null && !k.getTelefonnummer().equals("")){
						titlestring += ", "+k.getTelefonnummer();
					}
					title.setText(titlestring);
				}
			}
		});
		
		JLabel terminuebersichtlabel = new JLabel("Terminübersicht");
		terminuebersichtlabel.setFont(new Font(null, Font.BOLD, 12));
		topc.insets = new Insets(2,10,2,10);
		topc.gridx = 0;
		topc.gridy = 1;
		this.getContentPane().add(terminuebersichtlabel, topc);
		
		// Filled by the table selection listener with the number of selected appointments.
		JLabel terminanzahllabel = new JLabel("");
		topc.weightx = 0.1d;
		topc.weighty = 0.1d;
		topc.gridx = 1;
		topc.gridy = 12;
		topc.insets = new Insets(2,10,15,10);
		this.getContentPane().add(terminanzahllabel, topc);
		topc.insets = new Insets(2,10,2,10); 
		
		// Six columns. Column 0 is the hidden id, the last column renders the file marker that
		// fillTermine appends to each row, and the columns in between show the appointment fields
		// from EinzelTermin.toArray.
		model = new DefaultTableModel(0, 6);
		list = new JTable(model);
		list.setShowVerticalLines(false);
		// A null default editor stops any cell from being edited in place, so a double click
		// reaches the mouse listener below instead.
		list.setDefaultEditor(Object.class, null); 
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		int sg = dbconnector.getSchriftgroesse();
		list.setFont(new Font(null, Font.BOLD, sg));
        // Widths and renderers are set by model index before column 0 is removed. removeColumn
        // drops it only from the view's column model, so its data stays readable through the
        // model.
        list.getColumnModel().getColumn(1).setPreferredWidth(25);
        list.getColumnModel().getColumn(2).setPreferredWidth(85);
        list.getColumnModel().getColumn(3).setPreferredWidth(75);
        list.getColumnModel().getColumn(4).setPreferredWidth(20);
        list.getColumnModel().getColumn(5).setPreferredWidth(20);
        list.getColumnModel().getColumn(4).setCellRenderer(new CellRenderer());
        list.getColumnModel().getColumn(3).setCellRenderer(new CellRenderer());
        list.getColumnModel().getColumn(2).setCellRenderer(new CellRenderer());
        list.getColumnModel().getColumn(1).setCellRenderer(new CellRenderer());
        list.getColumnModel().getColumn(5).setCellRenderer(new IconRenderer());
        TableColumnModel tcm = list.getColumnModel(); 
        tcm.removeColumn(tcm.getColumn(0));
		// Every selection change refreshes the documentation, documents, invoice area and delete
		// button from the new selection. The count label reads, for example, "1 Termin" for one
		// row and "3 Termine" for three rows, and is cleared when nothing is selected.
		list.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				fillDoku();
				fillDocuments();
				fillRechnung();
				activateButtons();
				if(list.getSelectedRowCount() == 0){
					terminanzahllabel.setText("");
				}else if(list.getSelectedRowCount() == 1){
					terminanzahllabel.setText(list.getSelectedRowCount()+" Termin");
				}else{
					terminanzahllabel.setText(list.getSelectedRowCount()+" Termine");
				}
			}
			
		});
		list.addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
		        // A double click opens the edit popup only when some row is selected;
		        // createTerminPopup still rejects a selection of more than one row.
		        if (e.getClickCount() == 2 && list.getSelectedRow() != -1) {
		           createTerminPopup();
		        }
		    }
		});
		list.setTableHeader(null);
		list.setFillsViewportHeight(true);
		
		defForeground = list.getForeground();
		defForegroundSelected = list.getSelectionForeground();
		// Themes 0 and 2 get white text on selected rows instead of the look and feel's own
		// selection foreground.
		if((theme == 0) || (theme == 2)){
			defForegroundSelected = new ColorUIResource(new Color(255,255,255));
		}
		
		JScrollPane jpane = new JScrollPane(list);
		jpane.setPreferredSize(new Dimension(250, 500));
		topc.gridx = 0;
		topc.gridy = 2;
		topc.gridheight = 11;
		topc.fill = GridBagConstraints.BOTH;
		topc.gridwidth = 1;
		topc.weightx = 0.5d;
		topc.weighty = 0.1d;
		topc.insets = new Insets(2,10,15,10);
		this.getContentPane().add(jpane, topc);
		topc.insets = new Insets(2,10,2,10); 
		topc.weightx = 0.1d;
		topc.weighty = 0.1d;
		
		topc.gridx = 1;
		JPanel terminbuttonpanel = new JPanel();
		terminbuttonpanel.setLayout(new GridBagLayout());
		GridBagConstraints terminbuttonc = new GridBagConstraints();
		topc.insets = new Insets(0,0,0,0); 
		topc.weightx = 0.1d;
		topc.weighty = 0.1d;
		
		// The panel is added with topc still at gridheight 11 from the table, so it spans the same
		// rows as the table; gridheight is reset to 1 right after.
		this.getContentPane().add(terminbuttonpanel, topc);
		topc.gridheight = 1;
		JButton neuerterminbutton = new JButton("Neuer Termin");
		neuerterminbutton.setPreferredSize(new Dimension(180, 30));
		terminbuttonc.gridx = 0;
		terminbuttonc.gridy = 0;
		terminbuttonc.fill = GridBagConstraints.HORIZONTAL;
		terminbuttonc.weightx = 0.1d;
		terminbuttonc.weighty = 0.0d;
		terminbuttonc.insets = new Insets(2,0,2,0);
		terminbuttonpanel.add(neuerterminbutton, terminbuttonc);
		neuerterminbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unused")
				NewTerminPopup popup = new NewTerminPopup(KlientOverviewWindow.this, "KlientIn bearbeiten", 
						 Dialog.ModalityType.APPLICATION_MODAL, dbconnector, k);
				// Reloads the table after the new-appointment popup returns, so a newly stored
				// appointment shows up.
				fillTermine();
			}
		});
		JButton terminbearbeitenbutton = new JButton("Termin bearbeiten");
		terminbearbeitenbutton.setPreferredSize(new Dimension(180, 30));
		terminbuttonc.gridy = 1;
		terminbuttonpanel.add(terminbearbeitenbutton, terminbuttonc);
		terminbearbeitenbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				createTerminPopup();
			}
		});
		JButton abrechnenbutton = new JButton("Rechnung erstellen");
		abrechnenbutton.setPreferredSize(new Dimension(180, 30));
		terminbuttonc.gridy = 2;
		terminbuttonc.insets = new Insets(20,2,2,2);
		terminbuttonpanel.add(abrechnenbutton, terminbuttonc);
		terminbuttonc.insets = new Insets(2,0,2,0);
		abrechnenbutton.addActionListener(new ActionListener(){
			// Address parts kept as fields of this listener object and overwritten on each click
			// before they are passed to createRechnung.
			String name = "";
			String strasse = "";
			String ort = "";
			public void actionPerformed(ActionEvent e) {
				int[] selrows = list.getSelectedRows();
				// Every selected appointment must be open before anything happens; the first one
				// that is not shows the error and aborts, so nothing is changed.
				for(int row:selrows){
					EinzelTermin t = getTerminByID(list.getModel().getValueAt(row, 0).toString());
					if(!t.getBezahltStatus().equals(EinzelTermin.BEZAHLTSTATUS_OFFEN)){
						JOptionPane.showMessageDialog(KlientOverviewWindow.this, 
								"Rechnung erstellen nur für offene Termine möglich.", "Fehler", JOptionPane.ERROR_MESSAGE);
						list.requestFocus();
						return;
					}
				}
				int answer = JOptionPane.showOptionDialog(KlientOverviewWindow.this, 
						"Rechnung erstellen?", "Sicher?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
				if(answer != JOptionPane.YES_OPTION){
					return;
				}
				ArrayList<EinzelTermin> rechnung_termine = new ArrayList<EinzelTermin>();				
				// Selection is read again after the confirmation dialog and walked from last to
				// first, so the invoice list is in reverse table order.
				selrows = list.getSelectedRows();
				for(int j = selrows.length-1 ; j >= 0 ; j--){
					int row = selrows[j];
					EinzelTermin t = getTerminByID(list.getModel().getValueAt(row, 0).toString());
					rechnung_termine.add(t);
				}
				// If a part is empty, the joined string starts with a space, which is stripped.
				// For example, an empty first name and the last name "Muster" give " Muster",
				// which becomes "Muster".
				this.name = k.getVorname()+" "+k.getNachname();
				if(name.startsWith(" ")){
					name = name.substring(1);
				}
				this.strasse = k.getStrasse() + " " + k.getStrassennummer();
				if(strasse.startsWith(" ")){
					strasse = strasse.substring(1);
				}
				this.ort = k.getPlz()+" "+k.getOrt();
				if(ort.startsWith(" ")){
					ort = ort.substring(1);
				}
				String geb = k.getGeburtsdatum();
				// Converts an ISO-style date such as "1990-04-12" into "12.04.1990"; any value
				// that does not split into exactly three parts is passed on unchanged.
				String[] gebparts = geb.split("-");
				if(gebparts.length == 3){
					geb = gebparts[2]+"."+gebparts[1]+"."+gebparts[0];
				}
				// A non-null file means the invoice was created. Only then are the appointments
				// marked as billed and linked to the file's name, not its full path.
				File rechnung = dbconnector.createRechnung(name, strasse, ort, rechnung_termine, true, KlientOverviewWindow.this, "", k.getFullName(), geb, k.getAnmerkung());
				if(rechnung!=null){
					for(EinzelTermin t:rechnung_termine){
						// toString is taken before the setters run, so the connector receives the
						// appointment's previous form together with the changed object.
						String oldtermin = t.toString();
						t.setBezahltStatus(EinzelTermin.BEZAHLTSTATUS_VERRECHNET);
						t.setRechnung(rechnung.getName());
						dbconnector.updateTerminWithoutDoku(k, oldtermin, t);
					}
					fillTermine();
				}
			}
		});
		JButton gesondertabrechnenbutton = new JButton("Gesondert abrechnen");
		gesondertabrechnenbutton.setPreferredSize(new Dimension(180, 30));
		terminbuttonc.gridy = 3; 
		terminbuttonpanel.add(gesondertabrechnenbutton, terminbuttonc);
		gesondertabrechnenbutton.addActionListener(new ActionListener(){
			String name = "";
			String strasse = "";
			String ort = "";
			public void actionPerformed(ActionEvent e) {
				// Capped at 10 appointments, checked before the status check. There is no yes/no
				// confirmation here; the invoice popup takes that role, and a null result from
				// showDialog leaves every appointment unchanged.
				if(list.getSelectedRowCount()>10){
					JOptionPane.showMessageDialog(KlientOverviewWindow.this, "Es können maximal 10 Termine gesondert abgerechnet werden", "Fehler", JOptionPane.ERROR_MESSAGE);
					return;
				}
				int[] selrows = list.getSelectedRows();
				for(int row:selrows){
					EinzelTermin t = getTerminByID(list.getModel().getValueAt(row, 0).toString());
					if(!t.getBezahltStatus().equals(EinzelTermin.BEZAHLTSTATUS_OFFEN)){
						JOptionPane.showMessageDialog(KlientOverviewWindow.this, 
								"Rechnung erstellen nur für offene Termine möglich.", "Fehler", JOptionPane.ERROR_MESSAGE);
						list.requestFocus();
						return;
					}
				}
				ArrayList<EinzelTermin> rechnung_termine = new ArrayList<EinzelTermin>();				
				selrows = list.getSelectedRows();
				for(int j = selrows.length-1 ; j >= 0 ; j--){
					int row = selrows[j];
					EinzelTermin t = getTerminByID(list.getModel().getValueAt(row, 0).toString());
					rechnung_termine.add(t);
				}
				this.name = k.getVorname()+" "+k.getNachname();
				if(name.startsWith(" ")){
					name = name.substring(1);
				}
				this.strasse = k.getStrasse() + " " + k.getStrassennummer();
				if(strasse.startsWith(" ")){
					strasse = strasse.substring(1);
				}
				this.ort = k.getPlz()+" "+k.getOrt();
				if(ort.startsWith(" ")){
					ort = ort.substring(1);
				}
				// The popup gets the last name on its own, in addition to the cleaned full name
				// and address.
				NewIndividualRechnungPopup d = new NewIndividualRechnungPopup(KlientOverviewWindow.this, 
						"Rechnung erstellen",  Dialog.ModalityType.APPLICATION_MODAL, 
						dbconnector, k.getNachname(), name, strasse, ort, true, rechnung_termine, k);
				File rechnung = d.showDialog();
				if(rechnung!=null){
					for(EinzelTermin t:rechnung_termine){
						String oldtermin = t.toString();
						t.setBezahltStatus(EinzelTermin.BEZAHLTSTATUS_VERRECHNET);
						t.setRechnung(rechnung.getName());
						dbconnector.updateTerminWithoutDoku(k, oldtermin, t);
					}
					fillTermine();
				}
			}
		});
		JButton bereitsabgerechnetbutton = new JButton("Bereits abgerechnet");
		bereitsabgerechnetbutton.setPreferredSize(new Dimension(180, 30));
		terminbuttonc.gridy = 4;
		terminbuttonpanel.add(bereitsabgerechnetbutton, terminbuttonc);
		bereitsabgerechnetbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Status transitions handled by these buttons: open appointments become billed
				// either through an invoice or here, where no invoice name is set; only billed
				// appointments can become paid or uncollectable.
				int[] selrows = list.getSelectedRows();
				for(int row:selrows){
					EinzelTermin t = getTerminByID(list.getModel().getValueAt(row, 0).toString());
					if(!t.getBezahltStatus().equals(EinzelTermin.BEZAHLTSTATUS_OFFEN)){
						JOptionPane.showMessageDialog(KlientOverviewWindow.this, 
								"Abrechnen nur für offene Termine möglich.", "Fehler", JOptionPane.ERROR_MESSAGE);
						list.requestFocus();
						return;
					}
				}
				int answer = JOptionPane.showOptionDialog(KlientOverviewWindow.this, 
						"Termine abgerechnet??", "Sicher?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
				if(answer != JOptionPane.YES_OPTION){
					return;
				}
				// Re-reads the selection after the modal confirmation, then updates each
				// appointment in place before one reload at the end.
				selrows = list.getSelectedRows();
				for(int row:selrows){
					EinzelTermin t = getTerminByID(list.getModel().getValueAt(row, 0).toString());
					String oldtermin = t.toString();
					t.setBezahltStatus(EinzelTermin.BEZAHLTSTATUS_VERRECHNET);
					dbconnector.updateTerminWithoutDoku(k, oldtermin, t);
				}
				fillTermine();
			}
		});
		JButton bezahltbutton = new JButton("Bezahlt");
		bezahltbutton.setPreferredSize(new Dimension(180, 30));
		terminbuttonc.gridy = 5;
		terminbuttonpanel.add(bezahltbutton, terminbuttonc);
		bezahltbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int[] selrows = list.getSelectedRows();
				for(int row:selrows){
					EinzelTermin t = getTerminByID(list.getModel().getValueAt(row, 0).toString());
					// Requires every selected appointment to be billed already; one appointment in
					// any other status blocks the whole batch.
					if(!t.getBezahltStatus().equals(EinzelTermin.BEZAHLTSTATUS_VERRECHNET)){
						JOptionPane.showMessageDialog(KlientOverviewWindow.this, 
								"Status \"Bezahlt\" nur für verrechnete Termine möglich.", "Fehler", JOptionPane.ERROR_MESSAGE);
						list.requestFocus();
						return;
					}
				}
				int answer = JOptionPane.showOptionDialog(KlientOverviewWindow.this, 
						"Termine bezahlt?", "Sicher?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
				if(answer != JOptionPane.YES_OPTION){
					return;
				}
				selrows = list.getSelectedRows();
				for(int row:selrows){
					EinzelTermin t = getTerminByID(list.getModel().getValueAt(row, 0).toString());
					String oldtermin = t.toString();
					t.setBezahltStatus(EinzelTermin.BEZAHLTSTATUS_BEZAHLT);
					dbconnector.updateTerminWithoutDoku(k, oldtermin, t);
				}
				fillTermine();
			}
		});
		JButton uneinbringlichbutton = new JButton("Uneinbringlich");
		uneinbringlichbutton.setPreferredSize(new Dimension(180, 30));
		terminbuttonc.gridy = 6;
		terminbuttonpanel.add(uneinbringlichbutton, terminbuttonc);
		uneinbringlichbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int[] selrows = list.getSelectedRows();
				for(int row:selrows){
					EinzelTermin t = getTerminByID(list.getModel().getValueAt(row, 0).toString());
					// Same rule as the paid button: only billed appointments can be marked
					// uncollectable, and one mismatch aborts all of them.
					if(!t.getBezahltStatus().equals(EinzelTermin.BEZAHLTSTATUS_VERRECHNET)){
						JOptionPane.showMessageDialog(KlientOverviewWindow.this, 
								"Status \"Uneinbringlich\" nur für verrechnete Termine möglich.", "Fehler", JOptionPane.ERROR_MESSAGE);
						list.requestFocus();
						return;
					}
				}
				int answer = JOptionPane.showOptionDialog(KlientOverviewWindow.this, 
						"Termine uneinbringlich?", "Sicher?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
				if(answer != JOptionPane.YES_OPTION){
					return;
				}
				selrows = list.getSelectedRows();
				for(int row:selrows){
					EinzelTermin t = getTerminByID(list.getModel().getValueAt(row, 0).toString());
					String oldtermin = t.toString();
					t.setBezahltStatus(EinzelTermin.BEZAHLTSTATUS_UNEINBRINGLICH);
					dbconnector.updateTerminWithoutDoku(k, oldtermin, t);
				}
				fillTermine();
			}
		});
		terminloeschenbutton = new JButton("Termin löschen");
		terminloeschenbutton.setPreferredSize(new Dimension(180, 30));
		terminbuttonc.gridy = 7;
		terminbuttonc.insets = new Insets(20,2,2,2);
		terminbuttonpanel.add(terminloeschenbutton, terminbuttonc);
		topc.insets = new Insets(2,0,2,0);
		terminloeschenbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Deletion works on exactly one appointment; zero or several selected rows show an
				// error.
				if(list.getSelectedRowCount()!=1){
					JOptionPane.showMessageDialog(KlientOverviewWindow.this, "Bitte (einen) Termin auswählen!",
							"Fehler", JOptionPane.ERROR_MESSAGE);
					return;
				}
				int answer = JOptionPane.showOptionDialog(KlientOverviewWindow.this, 
						"Termin undwiderruflich löschen? Termin und Dokumentation werden gelöscht. Nicht aber eine gegebenenfalls verknüpfte Rechnung!", "Sicher?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
				if(answer != JOptionPane.YES_OPTION){
					return;
				}
				// Attached files are deleted first, while the cached termine list still resolves
				// the selected row. The record and its documentation are then removed by the id
				// read from the hidden column.
				for(File f:dbconnector.getAllFilesForTermin(k, getSelectedTermin())){
					dbconnector.deleteFile(getSelectedTermin(), f, false);
				}
				String tid = list.getModel().getValueAt(list.getSelectedRow(), 0).toString();
				dbconnector.deleteTerminInklDoku(k, tid);
				fillTermine();
			}
		});
		
		// A filler panel with full weight in the last grid row takes the extra height, keeping the
		// buttons packed at the top.
		terminbuttonc.weightx = 1.0d;
		terminbuttonc.weighty = 1.0d;
		terminbuttonc.gridy = 8;
		terminbuttonpanel.add(new JPanel(), terminbuttonc);
		
		topc.insets = new Insets(2,10,2,10); 
		
		JLabel dokulabel = new JLabel("Dokumentation");
		dokulabel.setFont(new Font(null, Font.BOLD, 12));
		topc.gridx = 2;
		topc.gridy = 1;
		this.getContentPane().add(dokulabel, topc);
		
		
		dokupane = new JTextPane();
		// The RTF editor kit lets fillDoku parse documentation strings that begin with an RTF
		// header into styled text.
		dokupane.setEditorKit(new AdvancedRTFEditorKit());
		dokupane.setPreferredSize(new Dimension(800, 500));
		JScrollPane pane = new JScrollPane(dokupane);
		pane.setPreferredSize(new Dimension(800, 500));
		topc.gridy = 2;
		topc.gridx = 2;
		topc.fill = GridBagConstraints.BOTH;
		topc.gridwidth = 2;
		topc.gridheight = 11;
		topc.weightx = 1.0d;
		topc.weighty = 1.0d;
		topc.insets = new Insets(2,10,15,10);
		this.getContentPane().add(pane, topc);
		topc.weightx = 0.1d;
		topc.weighty = 0.1d;
		topc.fill = GridBagConstraints.HORIZONTAL;
		topc.gridwidth = 1;
		topc.gridheight = 1;
		// The pane is display-only: not editable and not focusable, although it is still listed in
		// the focus order set by fillTermine.
		pane.setEnabled(false);
		dokupane.setEditable(false);
		dokupane.setFocusable(false);

		
		
		JLabel rechnunglabel = new JLabel("Rechnung");
		rechnunglabel.setFont(new Font(null, Font.BOLD, 12));
		topc.gridy = 1;
		topc.gridx = 4;
		topc.weightx = 0.0d;
		topc.weighty = 0.0d;
		this.getContentPane().add(rechnunglabel, topc);
		
		topc.weightx = 0.0d;
		topc.weighty = 0.0d;
		topc.gridy = 2;
		topc.gridx = 4;
		// fillRechnung sets this label on every selection change; "Keine Rechnung" is also its
		// state when no invoice applies.
		rechnungresultlabel = new JLabel("Keine Rechnung");
		this.getContentPane().add(rechnungresultlabel, topc);
		topc.weightx = 0.1d;
		topc.weighty = 0.1d;
		
		rechnungbutton = new JButton("Rechnung öffnen");
		topc.gridy = 3;
		topc.gridx = 4;
		this.getContentPane().add(rechnungbutton, topc);
		rechnungbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// With exactly one selected appointment that has an invoice name, the file in the
				// invoice folder is opened. Every other case, including several selected rows,
				// opens a chooser instead. The chosen file's name only, not its folder, is stored
				// on each selected appointment, and opening later resolves that name against
				// HONORARNOTENSTRING.
				if(getSelectedTermin()!=null && !getSelectedTermin().getRechnung().equals("")){
					Desktop desktop = Desktop.getDesktop();
					try {
						desktop.open(new File(HONORARNOTENSTRING+getSelectedTermin().getRechnung()));
					} catch (IOException e1) {
						JOptionPane.showMessageDialog(KlientOverviewWindow.this, "Fehler beim Öffnen der Rechnung!", "Fehler", JOptionPane.ERROR_MESSAGE);
						e1.printStackTrace();
					}
				}else{
					JFileChooser jfc = new JFileChooser(new File(HONORARNOTENSTRING));
					int returnValue = jfc.showOpenDialog(KlientOverviewWindow.this);
					if(returnValue == JFileChooser.APPROVE_OPTION){
						File selectedFile = jfc.getSelectedFile();
						if(selectedFile!=null){
							ArrayList<EinzelTermin> termine = getSelectedTermine();
							for(EinzelTermin t:termine){
								String oldtermin = t.toString();
								t.setRechnung(selectedFile.getName());
								dbconnector.updateTerminWithoutDoku(k, oldtermin, t);
							}
						}
					}
					// Only the invoice area is refreshed here; the table rows are not reloaded.
					fillRechnung();
				}
				list.requestFocus();
			}
		});
		
		sendrechnungbutton = new JButton("Rechnung senden");
		topc.gridy = 4;
		topc.gridx = 4;
		// The button joins the layout only when admin options are on, but its listener is attached
		// either way and fillRechnung manages its enabled state.
		if(dbconnector.isAdminOptionsEnabled()){
			this.getContentPane().add(sendrechnungbutton, topc);
		}
		sendrechnungbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(getSelectedTermin()!=null && !getSelectedTermin().getRechnung().equals("")){
					File rechnung = new File(HONORARNOTENSTRING+getSelectedTermin().getRechnung());
					// The mail link carries only a subject; the invoice file itself is placed on
					// the system clipboard so it can be pasted into the message.
					String mailto = "mailto:";
					mailto += "?subject="+"Honorarnote";
					String cmd = "";
					
					// Check for Windows
					String os = System.getProperty("os.name").toLowerCase(); 
					// The start command is built only on Windows; elsewhere the empty command fails as an error.
					if (os.contains("win")) {
						cmd = "cmd.exe /c start \"\" \""+mailto+"\"";
					}
					FileTransferable ft = new FileTransferable(rechnung);
					
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					clipboard.setContents(ft, null);
					
					try {
						Runtime runtime = Runtime.getRuntime();
						runtime.exec(cmd);
					} catch (IOException | IllegalArgumentException e1) {
						JOptionPane.showMessageDialog(KlientOverviewWindow.this, "Fehler beim Senden der Rechnung!", "Fehler", JOptionPane.ERROR_MESSAGE);
						e1.printStackTrace();
					}
				}
			}
		});
		
		JLabel filelabel = new JLabel("Dokumente");
		filelabel.setFont(new Font(null, Font.BOLD, 12));
		topc.gridy = 5;
		topc.gridx = 4;
		this.getContentPane().add(filelabel, topc);
		
		// When pressed, the document list shows all of the client's files and group-appointment
		// files instead of only those of the selected appointments.
		toggle = new JToggleButton("Alle anzeigen");
		toggle.setSelected(false);
		topc.gridy = 6;
		topc.gridx = 4;
		this.getContentPane().add(toggle, topc);
		toggle.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				fillDocuments();
			}
		});
		
		documentslist.setModel(modeldocs);
		documentslist.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		documentslist.setFont(new Font(null, Font.BOLD, 12));
		
		// Shows only the file name; the default renderer would display File's toString, which is
		// the whole path.
		documentslist.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				
				if(value instanceof File){
					setText(((File)value).getName());
				}
				
				return c;
			}
		});
		
		topc.gridy = 7;
		topc.gridx = 4;
		topc.fill = GridBagConstraints.BOTH;
		topc.gridheight = 2;
		JScrollPane jpane2 = new JScrollPane(documentslist);
		jpane2.setPreferredSize(new Dimension(180, 100));
		jpane2.setMaximumSize(new Dimension(180, 100));
		topc.weightx = 0.3d;
		topc.weighty = 0.3d;
		this.getContentPane().add(jpane2, topc);
		topc.gridheight = 1;
		topc.weightx = 0.1d;
		topc.weighty = 0.1d;
		topc.fill = GridBagConstraints.HORIZONTAL;
		// At this point the table is still empty and the toggle is off, so the list starts empty
		// until fillTermine selects a row.
		fillDocuments();
		
		
		topc.gridy = 9;
		topc.gridx = 4;
		JButton dokumentoeffnen = new JButton("Öffnen");
		this.getContentPane().add(dokumentoeffnen, topc);
		dokumentoeffnen.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Opening needs exactly one selected file, and the file must still exist on disk.
				if(documentslist.getSelectedValuesList().size()!=1){
					JOptionPane.showMessageDialog(KlientOverviewWindow.this, "Bitte (nur eine) Datei auswählen!", "Fehler", JOptionPane.ERROR_MESSAGE);
				}else{	
					File selectedFile = documentslist.getSelectedValue();
					Desktop desktop = Desktop.getDesktop();
					if(selectedFile.exists()){
						try {
							desktop.open(selectedFile);
						} catch (IOException e1) {
							JOptionPane.showMessageDialog(KlientOverviewWindow.this, "Fehler beim Öffnen der Datei!", "Fehler", JOptionPane.ERROR_MESSAGE);
							e1.printStackTrace();
						}
					}else{
						JOptionPane.showMessageDialog(KlientOverviewWindow.this, "Ausgewählte Datei existiert nicht!", "Fehler", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		JButton dokumentanlegen = new JButton("Neu");
		dokumentanlegen.setEnabled(false);
		
		JButton dokumentloeschen = new JButton("Löschen");
		dokumentloeschen.setEnabled(false);
		
		JLabel picbox = new JLabel();
		topc.gridy = 10;
		topc.gridx = 4;
		picbox.setPreferredSize(new Dimension(180,200));
		topc.fill = GridBagConstraints.BOTH;
		this.getContentPane().add(picbox, topc);
		topc.fill = GridBagConstraints.HORIZONTAL;
		documentslist.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				// A preview appears only for exactly one selected file whose name ends in .jpg,
				// .png or .jpeg, with case-sensitive matching. The image is scaled to 200 by 200
				// whatever its aspect ratio; any other selection clears the preview.
				if(documentslist.getSelectedValuesList().size()!=1){
					picbox.setIcon(null);
				}else{
					File selectedFile = documentslist.getSelectedValue();
					if(selectedFile.getName().endsWith(".jpg") || selectedFile.getName().endsWith(".png") || 
							selectedFile.getName().endsWith(".jpeg")){
						ImageIcon imageIcon = new ImageIcon(selectedFile.getPath());
						Image image = imageIcon.getImage(); // transform it
						Image newimg = image.getScaledInstance(200, 200,  java.awt.Image.SCALE_SMOOTH); // scale it the smooth way
						imageIcon = new ImageIcon(newimg);  // transform it back
						picbox.setIcon(imageIcon);
					}else{
						picbox.setIcon(null);
					}
				}
			}
		});
		
		// Loads the appointments and applies the preselection before pack, so the dialog sizes
		// itself to filled components and opens at the owner's location.
		fillTermine(preselectedterminid);
		this.pack();
		this.setLocation(this.getParent().getLocation());
		this.setVisible(true);
		list.requestFocus();
	}
	
	private void fillTermine(){
		fillTermine(null);
	}
	private void fillTermine(String preselectedtermin){
		// When the reload returns as many appointments as rows currently shown, the selected row
		// index is kept and restored afterwards. For example, with 5 rows and row 3 selected, a
		// status change reloads 5 appointments and row 3 is selected again; after adding one, 6
		// does not equal 5, so row 0 is selected.
		Integer selectedRow = null;
		if(model instanceof DefaultTableModel){
			termine = dbconnector.getAllTermine(k);
			if(termine.size() == model.getRowCount()){
				selectedRow = list.getSelectedRow();
			}
			if(model.getRowCount() > 0){
				// Rows are removed from the last to the first, so removing one never shifts the
				// indices still to be removed.
				for(int i = model.getRowCount()-1; i > -1 ; i--){
					model.removeRow(i);
				}
			}
			// Sorting by EinzelTermin's natural order fixes the row order, and restored row
			// indices refer to that order.
			Collections.sort(termine);
			for(EinzelTermin t:termine){
				String[] rowarray = t.toArray();
				// The array grows by one slot for the marker: "IC" when the connector lists files
				// for the appointment, otherwise an empty string, which IconRenderer turns into an
				// icon or a blank cell.
				rowarray = Arrays.copyOf(rowarray, rowarray.length + 1);// extra column for the file icon marker
				ArrayList<File> terminfiles = dbconnector.getAllFilesForTermin(k, t);
				if(terminfiles.isEmpty()){
					rowarray[rowarray.length-1] = "";
				}else{
					rowarray[rowarray.length-1] = "IC";
				}
				model.addRow(rowarray);
				if(preselectedtermin != null){
					// Ids are compared as strings, so the preselected id must match t.getId()
					// converted to text.
					if(preselectedtermin.equals(t.getId()+"")){
						selectedRow = model.getRowCount() -1;
					}
				}
			}
			// The tab order cycles between the table and the documentation pane; it is set again
			// on every reload.
			Vector<Component> order = new Vector<Component>();
	        order.add(list);
	        order.add(dokupane);
	        NewClientPopup.MyOwnFocusTraversalPolicy newPolicy = new NewClientPopup.MyOwnFocusTraversalPolicy(order);
	        this.setFocusTraversalPolicy(newPolicy);
	        // Selecting the first row fires the selection listener, and the fill calls that follow
	        // bring the side panes in line with that row.
	        if(model.getRowCount()>0){
	        	list.setRowSelectionInterval(0, 0);
	        }
	        fillDoku();
	        fillDocuments();
			fillRechnung();
		}
		// Restoring a kept or preselected row fires the selection listener again, which repaints
		// the side panes for that row.
		if(selectedRow != null){
			list.getSelectionModel().setSelectionInterval(selectedRow, selectedRow); 
		}
	}
	
	/**
	 * Shows the documentation of the single selected appointment; with no selection or several
	 * selected rows the pane is emptied.
	 */
	private void fillDoku(){
		EinzelTermin tempt = getSelectedTermin();
		if(tempt != null){
			StyledDocument document = dokupane.getStyledDocument();
			EditorKit ek = dokupane.getEditorKit();
			String rtfstring = tempt.getDoku();
			if(rtfstring == null){
				rtfstring = "";
			}
			try {
				// Text that starts with the RTF header is parsed by the editor kit from the
				// string's bytes in the platform default charset; any other text, including an
				// empty or missing one, is inserted as plain text. Both branches clear the
				// document first so old content never mixes with new.
				if(!rtfstring.startsWith("{\\rtf")){
					document.remove(0, document.getLength());
					document.insertString(0, rtfstring, null);
				}else{
					document.remove(0, document.getLength());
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
		}else{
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
	 * Sets the invoice label, the open/link button and the send button from the current selection.
	 * The link mode ("Rechnung verknüpfen") is offered only for appointments without an invoice
	 * name whose status is billed, paid or uncollectable.
	 */
	private void fillRechnung(){
		EinzelTermin tempt = getSelectedTermin();
		if(tempt != null){
			if(tempt.getRechnung()==null || tempt.getRechnung().equals("")){
				if(tempt.getBezahltStatus().equals(EinzelTermin.BEZAHLTSTATUS_VERRECHNET)||
						tempt.getBezahltStatus().equals(EinzelTermin.BEZAHLTSTATUS_BEZAHLT) ||
						tempt.getBezahltStatus().equals(EinzelTermin.BEZAHLTSTATUS_UNEINBRINGLICH)){
					rechnungresultlabel.setText("Keine Rechnung");
					rechnungbutton.setText("Rechnung verknüpfen");
					rechnungbutton.setEnabled(true);
					sendrechnungbutton.setEnabled(false);
				}else{
					rechnungresultlabel.setText("Keine Rechnung");
					rechnungbutton.setText("Rechnung öffnen");
					rechnungbutton.setEnabled(false);
					sendrechnungbutton.setEnabled(false);
				}
			}else{
				String rngstring = tempt.getRechnung();
				// Long names are shortened to 26 characters: a 30-character name keeps its first
				// 23 characters plus "...".
				if(rngstring.length()>26){
					rngstring = rngstring.substring(0,23) +"...";
				}
				rechnungresultlabel.setText(rngstring);
				rechnungbutton.setText("Rechnung öffnen");
				rechnungbutton.setEnabled(true);
				sendrechnungbutton.setEnabled(true);
			}			
		}else{
			// With zero or several rows selected, sending is always off, and linking is enabled
			// only if every selected appointment passes the link condition; one failure switches
			// the button back to a disabled "Rechnung öffnen".
			ArrayList<EinzelTermin> termine = getSelectedTermine();
			sendrechnungbutton.setEnabled(false);
			if(!termine.isEmpty()){
				boolean alltermineverknüpfbar = true;
				for(EinzelTermin t:termine){
					if(!(t.getRechnung().equals("") &&
							(t.getBezahltStatus().equals(EinzelTermin.BEZAHLTSTATUS_VERRECHNET)||
							t.getBezahltStatus().equals(EinzelTermin.BEZAHLTSTATUS_BEZAHLT) ||
							t.getBezahltStatus().equals(EinzelTermin.BEZAHLTSTATUS_UNEINBRINGLICH)))){
						alltermineverknüpfbar = false;
					}
				}
				if(alltermineverknüpfbar){
					rechnungresultlabel.setText("Keine Rechnung");
					rechnungbutton.setText("Rechnung verknüpfen");
					rechnungbutton.setEnabled(true);
				}else{
					rechnungresultlabel.setText("Keine Rechnung");
					rechnungbutton.setText("Rechnung öffnen");
					rechnungbutton.setEnabled(false);
				}
			}else{
				rechnungresultlabel.setText("Keine Rechnung");
				rechnungbutton.setText("Rechnung öffnen");
				rechnungbutton.setEnabled(false);
			}
		}
	}
	
	/**
	 * Group appointments, those with a non-empty group id, cannot be deleted from here; the delete
	 * button is enabled for all other selections, including none or several rows.
	 */
	private void activateButtons(){
		EinzelTermin t = getSelectedTermin();
		if(t != null && t.getG_id() != null && !t.getG_id().equals("")){
			terminloeschenbutton.setEnabled(false);
		}else{
			terminloeschenbutton.setEnabled(true);
		}
				
	}
	
	/**
	 * Linear search of the cached list; returns null when the id is not in the last loaded list.
	 */
	private EinzelTermin getTerminByID(String ID){
		for(EinzelTermin t:termine){
			if(t.getId().equals(ID)){
				return t;
			}
		}
		return null;
	}
	
	/**
	 * Editing needs exactly one selected row. The table is reloaded after the popup returns, and
	 * the selected row is kept when the number of appointments is unchanged.
	 */
	private void createTerminPopup(){
		if(list.getSelectedRowCount()!=1){
			JOptionPane.showMessageDialog(KlientOverviewWindow.this, "Bitte (einen) Termin auswählen!", 
					"Fehler", JOptionPane.ERROR_MESSAGE);
			return;
		}
		NewTerminPopup popup = new NewTerminPopup(KlientOverviewWindow.this, "Termin bearbeiten",  
				Dialog.ModalityType.APPLICATION_MODAL, dbconnector, k, getSelectedTermin());
		fillTermine();
	}
	
	/**
	 * Returns null unless exactly one row is selected; several actions use that null to tell a
	 * single selection apart from a multi-selection.
	 */
	private EinzelTermin getSelectedTermin(){
		if(list.getSelectedRowCount()==1){
			EinzelTermin t = getTerminByID(list.getModel().getValueAt(list.getSelectedRow(), 0).toString());
			return t;
		}
		return null;
	}
	/**
	 * Keeps the selection order and may contain null entries for ids missing from the cache; an
	 * empty selection yields an empty list.
	 */
	private ArrayList<EinzelTermin> getSelectedTermine(){
		int[] selrows = list.getSelectedRows();
		ArrayList<EinzelTermin> termine = new ArrayList<EinzelTermin>();
		if(selrows.length==0){
			return termine;
		}
		for(int row:selrows){
			termine.add(getTerminByID(list.getModel().getValueAt(row, 0).toString()));
		}
		return termine;
	}
	
	/**
	 * Rebuilds the list of files. With the toggle on, it asks the connector for the client's files
	 * with a null appointment and adds the files of every group appointment listed for the client.
	 * With the toggle off, each selected row contributes its group appointment's files when it has
	 * a group id, and its own files otherwise.
	 */
	private void fillDocuments(){
		attacheddocuments = new ArrayList<File>();
		if(toggle.isSelected()){
			attacheddocuments = dbconnector.getAllFilesForTermin(k, null);
			for(EinzelTermin t:dbconnector.getGruppenTermine(k)){
				String gtid = t.getG_id();
				if(gtid != null){
					attacheddocuments.addAll(dbconnector.getAllFilesForTermin(dbconnector.getGruppenTerminByID(gtid)));
				}
			}
		}else{
			int rowcount = this.list.getSelectedRowCount();
			if(rowcount!=0){
				for(int rowindex:list.getSelectedRows()){
					EinzelTermin t = getTerminByID(list.getModel().getValueAt(rowindex, 0).toString());
					String gtid = null;
					if(t != null){
						gtid = t.getG_id();
					}
					if(gtid != null){
						attacheddocuments.addAll(dbconnector.getAllFilesForTermin(dbconnector.getGruppenTerminByID(gtid)));
					}else if(t != null){
						attacheddocuments.addAll(dbconnector.getAllFilesForTermin(k, t));
					}
				}
			}
		}
		// The display model is cleared and refilled, so files listed by more than one selected row
		// appear once per row.
		modeldocs.removeAllElements();
		for(File f:attacheddocuments){
			modeldocs.addElement(f);
		}
	}
	
	/**
	 * Method to capsulate all calls to get the current dark mode of theme from external library.
	 * @param index of theme
	 * @return if theme in laf is dark mode
	 */
	private boolean isThemeDark(int index){
		// Each case calls the static isLafDark through the theme class matching the stored index;
		// any index outside 0 to 26 yields false.
		switch (index){ 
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
	 * Colours the text columns. The selection colour is reset first; group appointments then get a
	 * yellow or green shade depending on attendance and on whether the theme is dark, and absent
	 * single appointments turn grey. Finally, a cell whose value is one of the status letters
	 * overrides the colour.
	 */
	public class CellRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, 
		Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{ 
		super.getTableCellRendererComponent( 
		table, value, isSelected, hasFocus, row, column);	
		
		setBorder( noFocusBorder );
		
		// Each cell resolves its appointment through the hidden id of its row, so colours follow
		// the cached list from the last fillTermine.
		EinzelTermin t = getTerminByID(list.getModel().getValueAt(row, 0).toString());
		
		if(isSelected){
		setForeground(defForegroundSelected);
		}else{
		setForeground(defForeground);
		}
		
		if(t!=null && t.getG_id()!=null && !t.getG_id().equals("")){
			if(t.isAnwesend()){
				if(isThemeDark(theme))
					setForeground(new Color(220, 220, 80));
				else
					setForeground(new Color(0, 100, 0));
			}else{
				if(isThemeDark(theme))
					setForeground(new Color(120, 120, 0));
				else
					setForeground(new Color(80, 180, 80));
			}
		}else{
			if(!t.isAnwesend()){
				setForeground(Color.GRAY);
			}
		}
		// The letter check runs last, so a status cell's colour wins over the attendance colours
		// above, while "B" keeps whatever colour was set before.
		if(value.equals("N")){
			setForeground(Color.GRAY);
		}else if(value.equals("B")){
			
		}else if(value.equals("V")){
			setForeground(Color.GREEN);
		}else if(value.equals("U")){
			setForeground(Color.GRAY);
		}else if(value.equals("O")){
			setForeground(Color.RED);
		}
		
		return this; 
		}
	}
	
	/**
	 * Renders the last column: the marker "IC" becomes the file icon loaded from JARFILEPATH plus
	 * "fileicon.png", and null or any other value shows a blank cell.
	 */
	class IconRenderer extends DefaultTableCellRenderer
	{
	    public IconRenderer()
	    {
	    }

	    @Override
	    public void setValue(Object value)
	    {
	       
	        if (value == null) {
	            setText("");
	            setIcon(null);
	        
	        } 
	        else if (value instanceof String  && ((String) value).equals("IC")){
	            
	            ImageIcon ic = new ImageIcon(Pelredex.JARFILEPATH+"fileicon.png");
	            setIcon(ic);
	        }
	        else {
	            setText("");
	            setIcon(null);           
	        }
	         
	    }
	}
	

	/**
	 * Wraps one file as a clipboard entry in the Java file-list format, which the send button uses
	 * so the invoice can be pasted into a mail.
	 */
	class FileTransferable implements Transferable {

		private final File file;

		public FileTransferable(File file) {
			this.file = file;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.javaFileListFlavor };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.javaFileListFlavor.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor)
				throws UnsupportedFlavorException, IOException {
			// Returns a one-element list each time it is called; the flavor argument is not
			// checked here.
			ArrayList<File> files = new ArrayList<>();
			files.add(file);
			return files;
		}
	}
	
}
