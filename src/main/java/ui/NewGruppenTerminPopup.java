/*
 * Builds and shows a Swing dialog that either creates a new group appointment or edits an existing
 * one. Each participant gets a row for attendance, billable flag, hourly rate and a note, and
 * there is an RTF documentation pane and a list of attached files. The constructors only set
 * `dbconnector`, `selectedgroup` and possibly `gt`, then call `initialize`, which builds the whole
 * layout, loads participants and per-client appointments through `DBConnector`, and finally makes
 * the dialog visible. On save, the group appointment is written first, then one `EinzelTermin` per
 * participant, and then the stored files are brought in line with the dialog's file list. A
 * non-null `gt` means edit mode throughout.
 */
package ui;

import database.DBConnector;

import dataobjects.termin.EinzelTermin;
import dataobjects.termin.GruppenTermin;
import dataobjects.termintraeger.Gruppe;
import dataobjects.termintraeger.Klient;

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
import java.awt.font.TextAttribute;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jdatepicker.impl.JDatePanelImpl;
import org.jdatepicker.impl.JDatePickerImpl;
import org.jdatepicker.impl.UtilDateModel;

import rtf.AdvancedRTFEditorKit;

import utils.DateFormatter;

public class NewGruppenTerminPopup extends JDialog {


/**
 * The group whose participants, default rate and default time fill the dialog. When a group list
 * is given, it is replaced by the combo's actual selection. On a new-mode save it is set to the
 * group used, and the file sync looks up stored files through it.
 */
Gruppe selectedgroup = null;
/**
 * Appointment being edited. When it is non-null, `initialize` prefills from it and the save button
 * updates instead of inserting.
 */
GruppenTermin gt =  null;
ArrayList<Gruppe> groups;
private DBConnector dbconnector;
JComboBox<Gruppe> gruppenbox = null;
/**
 * Working list of files shown in the dialog. In edit mode it is replaced by the stored files, and
 * add/remove only change this list until save compares it with the database.
 */
private ArrayList<File> attacheddocuments = new ArrayList<>();
JList<File> documentslist = new JList<File>();
DefaultListModel<File> modeldocs = new DefaultListModel<>();
/**
 * Participants that get rows. New mode takes them from the group's clients, edit mode from the
 * appointment's own participant list. The save loops walk the same list, so each row's controls
 * are found again by the same `Klient` objects.
 */
ArrayList<Klient> gruppenklienten;
/**
 * Group appointment written by a new-mode save that later stopped on a per-client input error. It
 * stays null until the first save attempt.
 */
GruppenTermin gespeichert = null;
private static final long serialVersionUID = 1L;

	/**
	 * New-appointment mode where the user can pick among the open groups in `groups`;
	 * `selectedgroup` is only the preferred initial choice.
	 */
	public NewGruppenTerminPopup(Window owner, String message, Dialog.ModalityType type, DBConnector dbconnector,
			ArrayList<Gruppe> groups, Gruppe selectedgroup) {
		super(owner, message, type);
		this.dbconnector = dbconnector;
		this.selectedgroup = selectedgroup;
		initialize(groups);
	}
	
	/**
	 * Edit mode for `gt`. The group combo is fixed to `selectedgroup`, and rows, values, files and
	 * documentation come from the stored appointment.
	 */
	public NewGruppenTerminPopup(Window owner, String message, Dialog.ModalityType type, DBConnector dbconnector, Gruppe selectedgroup, GruppenTermin gt) {
		super(owner, message, type);
		this.dbconnector = dbconnector;
		this.gt = gt;
		this.selectedgroup = selectedgroup;
		initialize(null);
	}
	
	/**
	 * New-appointment mode for one fixed group, with the group combo disabled.
	 */
	public NewGruppenTerminPopup(Window owner, String message, Dialog.ModalityType type, DBConnector dbconnector, Gruppe selectedgroup) {
		super(owner, message, type);
		this.dbconnector = dbconnector;
		this.selectedgroup = selectedgroup;
		initialize(null);
	}
	
	/**
	 * Every component goes through the shared GridBagConstraints `topc`, whose fields carry over
	 * between adds, so each block resets the values it needs. For example, `gridheight` is set to
	 * 3 for the file list and set back to 1 for the next row. The method ends with
	 * `setVisible(true)`, so for a modal type the constructor only returns after the dialog
	 * closes.
	 */
	private void initialize(ArrayList<Gruppe> groups) {
		
		getContentPane().setLayout(new GridBagLayout());
		
		GridBagConstraints topc = new GridBagConstraints();
		
		topc.weightx=0.3;
		topc.weighty=0.1;
		topc.insets = new Insets(10,10,10,10);
		topc.gridx=0;
		topc.gridy=0;
		topc.gridwidth=2;
		topc.fill=GridBagConstraints.HORIZONTAL;
		JLabel title = new JLabel("Neuer Gruppentermin");
		title.setFont(new Font(null, Font.BOLD,20));
		getContentPane().add(title,topc);
		
		JLabel gruppelabel = new JLabel("Gruppe:");
		topc.insets = new Insets(2,10,2,10);
		topc.gridx=0;
		topc.gridy=1;
		topc.weightx=0.3;
		topc.weighty=0.0;
		topc.gridwidth=1;
		getContentPane().add(gruppelabel,topc);
		
		gruppenbox = new JComboBox<>();
		// Shows the group name in the combo instead of the object's default text.
		gruppenbox.setRenderer(new DefaultListCellRenderer(){
			
		@Override
		public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if(value instanceof Gruppe) {
				setText(((Gruppe) value).getGruppenname());
				} 
				return c;
			}
		});
		// Group list given: only groups that are not closed are offered.
		if(groups!=null) {
			for(Gruppe g: groups) {

				if(!g.isAbgeschlossen()) {
			gruppenbox.addItem(g);
				}
			}
			

			if(selectedgroup!=null) {
				gruppenbox.setSelectedItem(selectedgroup);
			}
			
			// selectedgroup is taken from what the combo really shows. setSelectedItem ignores an
			// item that is not in the list, so a closed or unknown group falls back to the first
			// open one. When no group is open, the dialog is not opened. The participant rows and
			// rates below depend on this value.
			selectedgroup = (Gruppe) gruppenbox.getSelectedItem();
			if(selectedgroup==null) {
				JOptionPane.showMessageDialog(getOwner(), "Es gibt keine aktive Gruppe!", "Fehler", JOptionPane.ERROR_MESSAGE);
				dispose();
				return;
			}

			// Participant rows, rates, time and documentation template are built for the group
			// chosen at construction, so choosing another group opens the dialog anew for it.
			gruppenbox.addActionListener(new ActionListener() {
			
				@Override
				public void actionPerformed(ActionEvent e) {
					// Compared by reference, so re-selecting the current group does nothing. The
					// replacement dialog gets the same list and the new choice, and this dialog is
					// hidden and disposed first.
					if(gruppenbox.getSelectedItem()!=selectedgroup) {
						NewGruppenTerminPopup.this.setVisible(false);
						NewGruppenTerminPopup.this.dispose();
						new NewGruppenTerminPopup(getOwner(), getTitle(), getModalityType(), dbconnector, groups, (Gruppe) gruppenbox.getSelectedItem());
					}
				}
			});
	
		}else {

			// Edit or fixed-group mode: the combo holds just the one group and is disabled, so it
			// needs no selection listener.
			gruppenbox.addItem(selectedgroup);
			gruppenbox.setEnabled(false);
		}

		topc.gridy=1;
		topc.gridx=1;
		topc.gridwidth=2;
		topc.weightx=0.9;
		topc.weighty=0.0;
		getContentPane().add(gruppenbox,topc);
		
	
		JLabel datumlabel = new JLabel("Datum:");
		topc.gridy=2;
		topc.gridx=0;
		topc.gridwidth=1;
		topc.weightx=0.3;
		topc.weighty=0.0;
		getContentPane().add(datumlabel,topc);
			
		// The properties give the date panel's button and field labels.
		UtilDateModel datemodel = new UtilDateModel();
		Properties p = new Properties();
		p.put("text.today", "Today");
		p.put("text.month", "Month");
		p.put("text.year", "Year");
				
		JDatePanelImpl datePanel = new JDatePanelImpl(datemodel,p);
		JDatePickerImpl datePicker = new JDatePickerImpl(datePanel,new DateFormatter());
		
		// Prefills today's date as year-month-day with two-digit month and day. `Calendar.MONTH`
		// is zero-based, hence the +1. For 5 March it gives month 2+1=3, so "03" and "05" are
		// used. In edit mode this is overwritten with the stored date further down.
		Calendar c = new GregorianCalendar();
		
		int month = c.get(Calendar.MONTH)+1;
		String monthstring = ""+month;
		if(month<10) {
			monthstring = "0"+monthstring;
		}
		
		int day = c.get(Calendar.DAY_OF_MONTH);
		String daystring = ""+day;
		if(day<10) {
			daystring = "0"+daystring;
		}
		
		datePicker.getJFormattedTextField().setText(""+c.get(Calendar.YEAR)+"-"+monthstring+"-"+daystring);
		topc.gridy=2;
		topc.gridx=1;
		topc.weightx=0.9;
		topc.weighty=0.0;
		getContentPane().add(datePicker,topc);
				
		
		JLabel dateilabel = new JLabel("Dateien:");
		topc.gridy=1;
		topc.gridx=3;
		topc.weightx=0.9;
		topc.weighty=0.0;
		getContentPane().add(dateilabel,topc);
		
		JButton dokumentanlegen = new JButton("Neu");
		topc.gridy=2;
		topc.gridx=4;
		topc.weightx=0.0;
		topc.weighty=0.0;
		getContentPane().add(dokumentanlegen,topc);
		
		// The chooser opens in the home directory. Only an approved choice is appended to the
		// working list, which is then redrawn. Nothing is uploaded until save.
		dokumentanlegen.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				JFileChooser jfc = new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
				int returnValue = jfc.showOpenDialog(null);
				if (returnValue == JFileChooser.APPROVE_OPTION) {
				  File selectedFile = jfc.getSelectedFile();
		
				attacheddocuments.add(selectedFile);
				fillDocuments();
				}
			}
		});
		
		JButton dokumentloeschen = new JButton("Löschen");
		topc.gridy=3;
		topc.gridx=4;
		topc.weightx=0.0;
		topc.weighty=0.0;
		getContentPane().add(dokumentloeschen,topc);
		
		
		// Single selection, with each row showing only the file name rather than the full path.
		documentslist.setModel(modeldocs);
		documentslist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		documentslist.setFont(new Font(null, Font.BOLD, 12));
		documentslist.setCellRenderer(new DefaultListCellRenderer() {
			

			private static final long serialVersionUID = 1L;
			
		@Override
	    public Component getListCellRendererComponent(JList<?> list,Object value, int index, boolean isSelected, boolean cellHasFocus) {
			 Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			 if(value instanceof File) {
			  setText(((File) value).getName());
			 }
			 return c;
		 }
		});
					 
		
		topc.gridy=2;
		topc.gridx=3;
		topc.gridheight=3;
		topc.fill=GridBagConstraints.BOTH;
		topc.weightx=0.5;
		topc.weighty=0.2;
		documentslist.setPreferredSize(new Dimension(100, 50));
		getContentPane().add(documentslist,topc);
		
		// Must run before the `fillDocuments` call below so the stored files appear. This replaces
		// the list object that the add and delete buttons work on.
		if(gt!=null) {
		attacheddocuments = dbconnector.getAllFilesForTermin(selectedgroup, gt);
		}
		
		fillDocuments();
		
		// With single selection the count is 0 or 1, so the message appears when nothing is
		// selected. Removal only affects the working list, and the stored file is deleted on save.
		dokumentloeschen.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				if(documentslist.getSelectedValuesList().size()!=1) {
					JOptionPane.showMessageDialog(NewGruppenTerminPopup.this, "Bitte (nur eine) Datei auswählen!", "Fehler", JOptionPane.ERROR_MESSAGE);
				} else {
					File selectedFile = documentslist.getSelectedValue();
					attacheddocuments.remove(selectedFile);
					fillDocuments();
				}
			}
		});
		
		JLabel uhrzeitlabel = new JLabel("Uhrzeit:");
		topc.gridy=3;
		topc.gridx=0;
		topc.weightx=0.3;
		topc.weighty=0.0;
		topc.gridheight=1;
		getContentPane().add(uhrzeitlabel,topc);
		
		
		// Pressing Enter here clicks the save button through the action bound near the end of this
		// method.
		JTextField uhrzeitbox = new JTextField();
		
		topc.gridy=3;
		topc.gridx=1;
		topc.weightx=0.9;
		topc.weighty=0.0;
		getContentPane().add(uhrzeitbox,topc);
		
		
		// Participant grid with its own constraints `tnc`: row 0 holds headers and each client
		// takes one row below it.
		JPanel teilnehmerpanel = new JPanel();
		teilnehmerpanel.setLayout(new GridBagLayout());
		GridBagConstraints tnc = new GridBagConstraints();
		
		tnc.weightx=0.1;
		tnc.weighty=0.1;
		tnc.insets = new Insets(2,10,2,10);
		tnc.gridx=0;
		tnc.gridy=0;
		tnc.fill=GridBagConstraints.HORIZONTAL;
		
		
			gruppenklienten = null;
		if(gt==null) {
		gruppenklienten = dbconnector.getClientsForGroup(selectedgroup);
		} else {
		gruppenklienten = getKlientsForGruppentermin();
		}
		
		topc.gridy=5;
		topc.gridx=0;
		topc.weightx=0.9;
		topc.weighty=0.0;
		topc.gridwidth=5;
		topc.insets = new Insets(15,10,15,10);
		getContentPane().add(teilnehmerpanel,topc);

		JLabel teilnehmerlabel = new JLabel("Teilnehmer");
		teilnehmerpanel.add(teilnehmerlabel,tnc);
		teilnehmerlabel.setFont(teilnehmerlabel.getFont().deriveFont(this.getFont().getStyle() | Font.BOLD));
		JLabel anwesendlabel = new JLabel("Anw.");
		anwesendlabel.setFont(anwesendlabel.getFont().deriveFont(this.getFont().getStyle() | Font.BOLD));
		tnc.gridx=1;
		teilnehmerpanel.add(anwesendlabel,tnc);
		JLabel verrlabel = new JLabel("Verr.");
		verrlabel.setFont(verrlabel.getFont().deriveFont(this.getFont().getStyle() | Font.BOLD));
		tnc.gridx=2;
		teilnehmerpanel.add(verrlabel,tnc);
		JLabel honorarlabel = new JLabel("Honorar");
		honorarlabel.setFont(honorarlabel.getFont().deriveFont(this.getFont().getStyle() | Font.BOLD));
		tnc.gridx=3;
		teilnehmerpanel.add(honorarlabel,tnc);
		JLabel anmerkunglabel = new JLabel("Anmerkung");
		anmerkunglabel.setFont(anmerkunglabel.getFont().deriveFont(this.getFont().getStyle() | Font.BOLD));
		tnc.gridx=4;
		teilnehmerpanel.add(anmerkunglabel,tnc);

		
		// more than 10 participants: headers for a second column block
		if(gruppenklienten.size()>10) {
			teilnehmerlabel = new JLabel("Teilnehmer");
			teilnehmerlabel.setFont(teilnehmerlabel.getFont().deriveFont(this.getFont().getStyle() | Font.BOLD));
			tnc.insets = new Insets(2,20,2,10);
			tnc.gridx=5;
			teilnehmerpanel.add(teilnehmerlabel,tnc);
			
			tnc.insets = new Insets(2,10,2,10);
			anwesendlabel = new JLabel("Anw.");
			anwesendlabel.setFont(anwesendlabel.getFont().deriveFont(this.getFont().getStyle() | Font.BOLD));
			tnc.gridx=6;
			teilnehmerpanel.add(anwesendlabel,tnc);
			verrlabel = new JLabel("Verr.");
			verrlabel.setFont(verrlabel.getFont().deriveFont(this.getFont().getStyle() | Font.BOLD));
			tnc.gridx=7;
			teilnehmerpanel.add(verrlabel,tnc);
			honorarlabel = new JLabel("Honorar");
			honorarlabel.setFont(honorarlabel.getFont().deriveFont(this.getFont().getStyle() | Font.BOLD));
			tnc.gridx=8;
			teilnehmerpanel.add(honorarlabel,tnc);
			anmerkunglabel = new JLabel("Anmerkung");
			anmerkunglabel.setFont(anmerkunglabel.getFont().deriveFont(this.getFont().getStyle() | Font.BOLD));
			tnc.gridx=9;
			teilnehmerpanel.add(anmerkunglabel,tnc);
				
		}
		// Counts rows placed so far. It decides the grid position of each client and, after the
		// loop, the height of the documentation pane.
		int clientcount=0;
		
		String klientennamen = "";
		// Maps from each participant to that row's controls. Save reads attendance, billable flag,
		// rate and note back through these maps.
		HashMap<Klient,JCheckBox> anwboxen = new HashMap<>();
		HashMap<Klient,JCheckBox> verrboxen = new HashMap<>();
		HashMap<Klient,JTextField> stundensaetze = new HashMap<>();
		HashMap<Klient,JTextField> anmboxen = new HashMap<>();

		// The first ten clients fill columns 0–4 in rows 1–10, and later ones move to columns 5–9
		// with the row shifted back by ten. For example, the 12th client has `clientcount` 11, so
		// `vertikal` becomes 12-10=2 and `horizontal` 5, giving row 2 in columns 5–9.
		for(Klient k: gruppenklienten) {
			int vertikal = clientcount+1;
			int horizontal = 0;
			if(clientcount>9) {
				vertikal=vertikal-10;
				horizontal+=5;
				// Wider left gap only for the name cell of the second block. It is reset to the
				// normal insets right after the name is added.
				tnc.insets = new Insets(2,20,2,10);
			}
			
			tnc.gridy=vertikal;
			JLabel tn1 = new JLabel(k.getVorname()+" "+k.getNachname());
			tnc.gridx=0+horizontal;
			teilnehmerpanel.add(tn1,tnc);

			tnc.insets = new Insets(2,10,2,10);
			JCheckBox box1 = new JCheckBox();
			tnc.gridx=1+horizontal;
			teilnehmerpanel.add(box1,tnc);
			// New rows default to present, billable and the group's hourly rate with an empty
			// note.
			box1.setSelected(true);
			anwboxen.put(k, box1);
			JCheckBox box2 = new JCheckBox();
			tnc.gridx=2+horizontal;
			teilnehmerpanel.add(box2,tnc);
			box2.setSelected(true);
			verrboxen.put(k, box2);
			JTextField stundensatz = new JTextField();
			stundensatz.setText(selectedgroup.getStundensatz()+"");
				
			tnc.gridx=3+horizontal;
			teilnehmerpanel.add(stundensatz,tnc);
			stundensaetze.put(k, stundensatz);
			JTextField anmerkung = new JTextField();
			tnc.gridx=4+horizontal;
			teilnehmerpanel.add(anmerkung,tnc);
			anmboxen.put(k, anmerkung);
			
			// Edit mode: a client with a stored appointment gets its values. A client without one
			// keeps the defaults, and the edit save skips that client.
			if(gt!=null) {
				EinzelTermin t = getTerminforKlient(k);
				if(t!=null) {
					
					box1.setSelected(t.isAnwesend());
					// Only the not-billable status unchecks the box. Every other status, such as
					// open, shows as billable.
					if(t.getBezahltStatus().equals(EinzelTermin.BEZAHLTSTATUS_NICHTVERRECHENBAR)) {
						box2.setSelected(false);
					} else {
						box2.setSelected(true);
					}
					stundensatz.setText(t.getStundensatz());
					anmerkung.setText(t.getAnmerkung());
				} 
			}
	
			// Collects one "First Last: " line per client for the documentation template inserted
			// when the pane is empty.
			klientennamen = klientennamen +k.getVorname()+" "+k.getNachname()+": \n";
			clientcount++;
		}
		
		// fewer participants leave room for a taller documentation field
		int abzug = 0;
		if(clientcount<10) {
		// Each missing participant below ten adds 25 pixels. With 4 clients, `abzug` is 25*6=150,
		// giving a height of 300+150=450. With 0 clients it would be 550, which the cap of 500
		// cuts down. Ten or more clients give 300.
		abzug = 25*(10-clientcount);
		}
		
		JPanel buttonpanel = new JPanel();
		
		// Two columns. The save button is added before cancel further down, so it appears on the
		// left.
		buttonpanel.setLayout(new GridLayout(0, 2, 5, 5));
		
		topc.gridx=0;
		topc.gridy=6;
		topc.gridwidth=3;
		topc.insets = new Insets(10,10,10,10);
		topc.weightx=1.0;
		topc.weighty=0.0;
		getContentPane().add(buttonpanel,topc);
		
		topc.insets = new Insets(2,10,2,10);
		
		JButton abbrechen  = new JButton("Abbrechen");
		abbrechen.setPreferredSize(new Dimension(200,30));
		// Closes without writing anything. Rows stored by an earlier interrupted new-mode save
		// stay in the database.
		abbrechen.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				NewGruppenTerminPopup.this.setVisible(false);
				NewGruppenTerminPopup.this.dispose();

				
			}
		});
		

		JLabel dokulabel = new JLabel("Dokumentation");
		dokulabel.setFont(dokulabel.getFont().deriveFont(this.getFont().getStyle() | Font.BOLD));
	
		topc.gridx=0;
		topc.gridy=7;
		topc.weightx=0.3;
		topc.weighty=0.0;
		topc.gridwidth=1;
		topc.gridheight=1;
		getContentPane().add(dokulabel,topc);
		
		// The RTF editor kit decides what `getText` returns at save. On load, a string starting
		// with the RTF header goes back through `setText`.
		final JTextPane dokupane = new JTextPane();
		dokupane.setEditorKit(new AdvancedRTFEditorKit());
		// Read as `(300+abzug > 500) ? 500 : 300+abzug`, so the height stays between 300 and 500.
		dokupane.setPreferredSize(new Dimension(800,300+abzug>500 ? 500 : 300+abzug));
	
		JScrollPane pane = new JScrollPane(dokupane);
		pane.setPreferredSize(new Dimension(800,300+abzug>500 ? 500 : 300+abzug));

		
		topc.gridx=0;
		topc.gridy=8;
		topc.gridwidth=4;
		topc.gridheight=1;
		topc.fill=GridBagConstraints.BOTH;
		topc.insets = new Insets(10,10,20,10);
		topc.weightx=1.0;
		topc.weighty=1.0;
		getContentPane().add(pane,topc);
		
		
		topc.insets = new Insets(10,10,10,10);
		
		// Side column next to the documentation pane: a style button in row 0, the colour label in
		// row 1, the colour grid in row 2, and an empty panel with full weight in row 3 that takes
		// up spare space so the controls stay at the top.
		JPanel textbuttonpanel = new JPanel();
		textbuttonpanel.setLayout(new GridBagLayout());
		GridBagConstraints buttonc = new GridBagConstraints();
		buttonc.weightx=0.0;
		buttonc.weighty=0.0;
		buttonc.gridx=0;
		buttonc.gridy=0;
		buttonc.fill=GridBagConstraints.HORIZONTAL;
		
		JPanel textcolorpanel = new JPanel();
		textcolorpanel.setLayout(new GridBagLayout());
		GridBagConstraints farbc = new GridBagConstraints();
		farbc.gridx=0;
		farbc.gridy=0;
		farbc.insets = new Insets(1,1,1,1);
	
		topc.gridx=4;
		topc.gridy=8;
		topc.gridwidth=1;
		topc.gridheight=1;
		topc.weightx=0.0;
		topc.weighty=0.0;
		
		getContentPane().add(textbuttonpanel,topc);
		
		JButton fettbutton = new JButton("F");
		JButton kursivbutton = new JButton("K");
		JButton unterstrichenbutton = new JButton("U");
		
		Font fettButtonFont = new Font(fettbutton.getFont().getName(), Font.BOLD, fettbutton.getFont().getSize());
		fettbutton.setFont(fettButtonFont);
		Font kursivButtonFont = new Font(fettbutton.getFont().getName(), Font.ITALIC, fettbutton.getFont().getSize());
		kursivbutton.setFont(kursivButtonFont);
		Map<TextAttribute, Integer> fontAttributes = new HashMap<>();
        fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        Font boldUnderline = new Font("Serif", Font.PLAIN, 12).deriveFont(fontAttributes);
        unterstrichenbutton.setFont(boldUnderline);
		
		
		// Does nothing without a selection. The new bold value is the opposite of the first
		// selected character's, and it is applied to the whole selection. Because replace is true,
		// every selected character also takes the first character's other attributes. For example,
		// a selection starting in bold text becomes entirely plain.
		fettbutton.addActionListener(new ActionListener() {
		
			@Override
			public void actionPerformed(ActionEvent e) {
				
				StyledDocument doc = (StyledDocument) dokupane.getDocument();
				int selectionend = dokupane.getSelectionEnd();
				int selectionstart = dokupane.getSelectionStart();
				
				if(selectionstart==selectionend) {
					return;
				}
				Element element = doc.getCharacterElement(selectionstart);
		        AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				
				StyleConstants.setBold(asNew, !StyleConstants.isBold(as));
				doc.setCharacterAttributes(selectionstart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		// Same toggle logic as bold, but for italic, based on the first selected character.
		kursivbutton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc = (StyledDocument) dokupane.getDocument();
				int selectionend = dokupane.getSelectionEnd();
				int selectionstart = dokupane.getSelectionStart();
				
				if(selectionstart==selectionend) {
					return;
				}
				Element element = doc.getCharacterElement(selectionstart);
		        AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				
				StyleConstants.setItalic(asNew, !StyleConstants.isItalic(as));
				doc.setCharacterAttributes(selectionstart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		// Same toggle logic as bold, but for underline, based on the first selected character.
		unterstrichenbutton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc = (StyledDocument) dokupane.getDocument();
				int selectionend = dokupane.getSelectionEnd();
				int selectionstart = dokupane.getSelectionStart();
				
				if(selectionstart==selectionend) {
					return;
				}
				Element element = doc.getCharacterElement(selectionstart);
		        AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				
				StyleConstants.setUnderline(asNew, !StyleConstants.isUnderline(as));
				doc.setCharacterAttributes(selectionstart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		textbuttonpanel.add(fettbutton, buttonc);
		
		// Nine swatches are laid out 3×3 in `textcolorpanel`. Each one only sets the foreground
		// colour of the selection.
		JLabel farblabel1 = new JLabel("Textfarbe: ");
		JButton farbbutton1 = new JButton("");
		farbbutton1.setPreferredSize(new Dimension(25,25));
		farbbutton1.setBackground(Color.black);
		JButton farbbutton2 = new JButton("");
		farbbutton2.setPreferredSize(new Dimension(25,25));
		farbbutton2.setBackground(Color.red);
		JButton farbbutton3 = new JButton("");
		farbbutton3.setBackground(Color.blue);
		farbbutton3.setPreferredSize(new Dimension(25,25));
		JButton farbbutton4 = new JButton("");
		farbbutton4.setPreferredSize(new Dimension(25,25));
		farbbutton4.setBackground(Color.yellow);
		JButton farbbutton5 = new JButton("");
		farbbutton5.setPreferredSize(new Dimension(25,25));
		farbbutton5.setBackground(Color.green);
		JButton farbbutton6 = new JButton("");
		farbbutton6.setPreferredSize(new Dimension(25,25));
		farbbutton6.setBackground(Color.magenta);
		JButton farbbutton7 = new JButton("");
		farbbutton7.setPreferredSize(new Dimension(25,25));
		farbbutton7.setBackground(Color.pink);
		JButton farbbutton8 = new JButton("");
		farbbutton8.setPreferredSize(new Dimension(25,25));
		farbbutton8.setBackground(Color.CYAN);
		JButton farbbutton9 = new JButton("");
		farbbutton9.setPreferredSize(new Dimension(25,25));
		farbbutton9.setBackground(Color.white);
		
		buttonc.gridy=1;
		
		buttonc.insets = new Insets(10,0,0,0);
		textbuttonpanel.add(farblabel1,buttonc);
		buttonc.gridy=2;
		textbuttonpanel.add(textcolorpanel,buttonc);
		buttonc.gridy=3;
		buttonc.weightx=1.0;
		buttonc.weighty=1.0;
		textbuttonpanel.add(new JPanel(),buttonc);
		
		
		farbc.weightx=0.0;
		farbc.weighty=0.0;
		
		textcolorpanel.add(farbbutton1, farbc);
		farbc.gridx=1;
		textcolorpanel.add(farbbutton2, farbc);
		farbc.gridx=2;
		textcolorpanel.add(farbbutton3, farbc);
		farbc.gridx=0;
		farbc.gridy=1;
		textcolorpanel.add(farbbutton4, farbc);
		
		farbc.gridx=1;
		textcolorpanel.add(farbbutton5, farbc);
		farbc.gridx=2;
		textcolorpanel.add(farbbutton6, farbc);
		farbc.gridx=0;
		farbc.gridy=2;
		textcolorpanel.add(farbbutton7, farbc);
		farbc.gridx=1;
		textcolorpanel.add(farbbutton8, farbc);
		farbc.gridx=2;
		textcolorpanel.add(farbbutton9, farbc);
		
		// Keeps the first selected character's other attributes and sets the colour. Since replace
		// is true, the whole selection takes those attributes. For example, selecting text that
		// begins in italic makes all of it italic and black.
		farbbutton1.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc = (StyledDocument) dokupane.getDocument();
				int selectionend = dokupane.getSelectionEnd();
				int selectionstart = dokupane.getSelectionStart();
				
				if(selectionstart==selectionend) {
					return;
				}
				Element element = doc.getCharacterElement(selectionstart);
		        AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				
				StyleConstants.setForeground(asNew, Color.black);
				doc.setCharacterAttributes(selectionstart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		farbbutton2.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc = (StyledDocument) dokupane.getDocument();
				int selectionend = dokupane.getSelectionEnd();
				int selectionstart = dokupane.getSelectionStart();
				
				if(selectionstart==selectionend) {
					return;
				}
				Element element = doc.getCharacterElement(selectionstart);
		        AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				
				StyleConstants.setForeground(asNew, Color.red);
				doc.setCharacterAttributes(selectionstart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		farbbutton3.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc = (StyledDocument) dokupane.getDocument();
				int selectionend = dokupane.getSelectionEnd();
				int selectionstart = dokupane.getSelectionStart();
				
				if(selectionstart==selectionend) {
					return;
				}
				Element element = doc.getCharacterElement(selectionstart);
		        AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				
				StyleConstants.setForeground(asNew, Color.blue);
				doc.setCharacterAttributes(selectionstart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		farbbutton4.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc = (StyledDocument) dokupane.getDocument();
				int selectionend = dokupane.getSelectionEnd();
				int selectionstart = dokupane.getSelectionStart();
				
				if(selectionstart==selectionend) {
					return;
				}
				Element element = doc.getCharacterElement(selectionstart);
		        AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				
				StyleConstants.setForeground(asNew, Color.yellow);
				doc.setCharacterAttributes(selectionstart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		farbbutton5.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc = (StyledDocument) dokupane.getDocument();
				int selectionend = dokupane.getSelectionEnd();
				int selectionstart = dokupane.getSelectionStart();
				
				if(selectionstart==selectionend) {
					return;
				}
				Element element = doc.getCharacterElement(selectionstart);
		        AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				
				StyleConstants.setForeground(asNew, Color.green);
				doc.setCharacterAttributes(selectionstart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		farbbutton6.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc = (StyledDocument) dokupane.getDocument();
				int selectionend = dokupane.getSelectionEnd();
				int selectionstart = dokupane.getSelectionStart();
				
				if(selectionstart==selectionend) {
					return;
				}
				Element element = doc.getCharacterElement(selectionstart);
		        AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				
				StyleConstants.setForeground(asNew, Color.magenta);
				doc.setCharacterAttributes(selectionstart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		farbbutton7.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc = (StyledDocument) dokupane.getDocument();
				int selectionend = dokupane.getSelectionEnd();
				int selectionstart = dokupane.getSelectionStart();
				
				if(selectionstart==selectionend) {
					return;
				}
				Element element = doc.getCharacterElement(selectionstart);
		        AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				
				StyleConstants.setForeground(asNew, Color.pink);
				doc.setCharacterAttributes(selectionstart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		farbbutton8.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc = (StyledDocument) dokupane.getDocument();
				int selectionend = dokupane.getSelectionEnd();
				int selectionstart = dokupane.getSelectionStart();
				
				if(selectionstart==selectionend) {
					return;
				}
				Element element = doc.getCharacterElement(selectionstart);
		        AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				
				StyleConstants.setForeground(asNew, Color.cyan);
				doc.setCharacterAttributes(selectionstart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		farbbutton9.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc = (StyledDocument) dokupane.getDocument();
				int selectionend = dokupane.getSelectionEnd();
				int selectionstart = dokupane.getSelectionStart();
				
				if(selectionstart==selectionend) {
					return;
				}
				Element element = doc.getCharacterElement(selectionstart);
		        AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				
				StyleConstants.setForeground(asNew, Color.white);
				doc.setCharacterAttributes(selectionstart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
	
		JButton anlegen  = new JButton("Termin anlegen");
		anlegen.setPreferredSize(new Dimension(200,30));
		buttonpanel.add(anlegen);
		buttonpanel.add(abbrechen);
		
		anlegen.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// The plain text is used for input checks, and the formatted text from the editor
				// kit is what is stored.
				StyledDocument sd = dokupane.getStyledDocument();
				dokupane.getEditorKit();
				
				
				String dokupaneformattedtext = "";
				String dokupaneplaintext = "";
					
				try {
					dokupaneplaintext = sd.getText(0,sd.getLength());
					dokupaneformattedtext = dokupane.getText();
		        } catch(BadLocationException e4) {
		           System.out.println("RTF-Exception!");
		           e4.printStackTrace();
		        }
				
				GruppenTermin ter = null;
				
				// Date, time and documentation are all checked before anything is written. Any
				// failure shows a message and keeps the dialog open.
				if(datePicker.getJFormattedTextField().getText().equals("")) {
					JOptionPane.showMessageDialog(NewGruppenTerminPopup.this, "Bitte Datum eintragen!", "Fehler", JOptionPane.ERROR_MESSAGE);
				} else if((!datePicker.getJFormattedTextField().getText().equals("")&&datePicker.getJFormattedTextField().getText().contains(";"))||
						(!uhrzeitbox.getText().equals("")&&uhrzeitbox.getText().contains(";"))||
						(!dokupaneplaintext.equals("")&&dokupaneplaintext.contains(";"))) {
					JOptionPane.showMessageDialog(NewGruppenTerminPopup.this, "Datenfehler dürfen keine Strichpunkte enthalten!", "Fehler", JOptionPane.ERROR_MESSAGE);
				} else if(dokupaneplaintext.contains("\\")){
					JOptionPane.showMessageDialog(NewGruppenTerminPopup.this, "Dokumentation darf keine Backslashes (\"\\\") enthalten!", "Fehler", JOptionPane.ERROR_MESSAGE);
				} else {
				if(gt==null) {
				// New mode reads the group from the combo, which in group-list mode equals
				// `selectedgroup`.
				Gruppe g = (Gruppe) gruppenbox.getSelectedItem();
				// A save stopped by an input error below has stored the group appointment and the
				// rows of earlier clients. They are removed before storing again.
				if(gespeichert!=null) {
					for(Klient k: gruppenklienten) {
						EinzelTermin t = dbconnector.getEinzelTerminKlientfuerGruppenTermin(k, gespeichert);
						if(t!=null) {
							dbconnector.deleteTerminInklDoku(k, t.getId());
						}
					}
					dbconnector.deleteGruppenTerminInklDoku(g, gespeichert.getId());
				}
				// The count runs after the interrupted save's appointment has been removed, so it
				// does not count itself. With three appointments already stored, `size()` is 3 > 2
				// and the save stops.
				if(dbconnector.getDemo()) {
					if(dbconnector.getGruppenTermine(g).size()>2) {
						JOptionPane.showMessageDialog(NewGruppenTerminPopup.this, "In der Demo-Version können nur 3 Gruppentermine angelegt werden!", "Fehler", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				// Created without an id. The per-client rows below use `ter.getId()` after
				// `newGruppenTermin`, so they link to whatever id `ter` holds once it has been
				// written.
				ter = new GruppenTermin(null,g.getID(),datePicker.getJFormattedTextField().getText(),uhrzeitbox.getText(),dokupaneformattedtext, gruppenklienten);
				dbconnector.newGruppenTermin(g, ter);
				// Set before any per-client check, so a later return in this loop leaves a record
				// for the next save to delete.
				gespeichert = ter;
				for(Klient k: gruppenklienten) {
					String stundensatz = stundensaetze.get(k).getText();
					String bezahltstatus = EinzelTermin.BEZAHLTSTATUS_OFFEN;
					String anmerkung = anmboxen.get(k).getText();
					boolean anwesend = anwboxen.get(k).isSelected();
					if(!verrboxen.get(k).isSelected()) {
						bezahltstatus = EinzelTermin.BEZAHLTSTATUS_NICHTVERRECHENBAR;
					}
					
					// This check runs per client after the group appointment has been written.
					// Returning here leaves the group appointment and the rows of earlier clients
					// stored until the next save removes them, and the dialog stays open.
					if(!anmerkung.equals("")&&anmerkung.contains(";")) {
						JOptionPane.showMessageDialog(NewGruppenTerminPopup.this, "Datenfehler dürfen keine Strichpunkte enthalten!", "Fehler", JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					// A rate may contain only digits and at most one comma, and that comma must be
					// second- or third-to-last. "80", "80,5" and "80,50" pass, while "8,500"
					// (comma at 1 in length 5) and "80.5" fail. An empty rate passes because the
					// loop does not run.
					boolean beistrichgefunden = false;
					String stndnstz = stundensatz;
					for(int j=0;j<stndnstz.length();j++) {
						char c = stndnstz.charAt(j);
						if(!Character.isDigit(c)) {
							if(c!=',') {
								JOptionPane.showMessageDialog(NewGruppenTerminPopup.this, "Bitte Stundensätze korrekt angeben (Entweder ganze Zahlen oder Dezimalzahlen mit Beistrich als Komma und zwei Nachkommastellen)!", "Fehler", JOptionPane.ERROR_MESSAGE);
								return;
							}
							if(beistrichgefunden) {
								JOptionPane.showMessageDialog(NewGruppenTerminPopup.this, "Bitte Stundensätze korrekt angeben (Entweder ganze Zahlen oder Dezimalzahlen mit Beistrich als Komma und zwei Nachkommastellen)!", "Fehler", JOptionPane.ERROR_MESSAGE);
								return;
							}
							beistrichgefunden=true;
							if(stndnstz.length()-2!=j&&stndnstz.length()-3!=j) {
								JOptionPane.showMessageDialog(NewGruppenTerminPopup.this, "Bitte Stundensätze korrekt angeben (Entweder ganze Zahlen oder Dezimalzahlen mit Beistrich als Komma und zwei Nachkommastellen)!", "Fehler", JOptionPane.ERROR_MESSAGE);
								return;
							}
							
						}
						
					}
					
					EinzelTermin kliententermin = new EinzelTermin(null,k.getID(),ter.getId(), "", null, null, "", stundensatz, anwesend, bezahltstatus, anmerkung, "", "");
					dbconnector.newTermin(k, kliententermin);
				}
				// The file sync below looks up stored files through this group.
				selectedgroup = g;
				} else {
					// Keeps the stored id. The group record is updated before any per-client
					// check, so a return in the loop below leaves it and earlier clients' rows
					// updated, and the dialog stays open.
					ter = new GruppenTermin(gt.getId(),selectedgroup.getID(),datePicker.getJFormattedTextField().getText(),uhrzeitbox.getText(),dokupaneformattedtext, gruppenklienten);
					dbconnector.updateGruppentermin(selectedgroup, gt, ter);
					for(Klient k: gruppenklienten) {
						String stundensatz = stundensaetze.get(k).getText();
						String anmerkung = anmboxen.get(k).getText();
						boolean anwesend = anwboxen.get(k).isSelected();
						
						
						
						if(!anmerkung.equals("")&&anmerkung.contains(";")) {
							JOptionPane.showMessageDialog(NewGruppenTerminPopup.this, "Datenfehler dürfen keine Strichpunkte enthalten!", "Fehler", JOptionPane.ERROR_MESSAGE);
							return;
						}
						
						boolean beistrichgefunden = false;
						String stndnstz = stundensatz;
						for(int j=0;j<stndnstz.length();j++) {
							char c = stndnstz.charAt(j);
							if(!Character.isDigit(c)) {
								if(c!=',') {
									JOptionPane.showMessageDialog(NewGruppenTerminPopup.this, "Bitte Stundensätze korrekt angeben (Entweder ganze Zahlen oder Dezimalzahlen mit Beistrich als Komma und zwei Nachkommastellen)!", "Fehler", JOptionPane.ERROR_MESSAGE);
									return;
								}
								if(beistrichgefunden) {
									JOptionPane.showMessageDialog(NewGruppenTerminPopup.this, "Bitte Stundensätze korrekt angeben (Entweder ganze Zahlen oder Dezimalzahlen mit Beistrich als Komma und zwei Nachkommastellen)!", "Fehler", JOptionPane.ERROR_MESSAGE);
									return;
								}
								beistrichgefunden=true;
								if(stndnstz.length()-2!=j&&stndnstz.length()-3!=j) {
									JOptionPane.showMessageDialog(NewGruppenTerminPopup.this, "Bitte Stundensätze korrekt angeben (Entweder ganze Zahlen oder Dezimalzahlen mit Beistrich als Komma und zwei Nachkommastellen)!", "Fehler", JOptionPane.ERROR_MESSAGE);
									return;
								}
							}
						}
							
						// Clients without a stored row are skipped. The edit path never creates
						// new per-client appointments.
						EinzelTermin t = getTerminforKlient(k);
						if(t==null) {
							continue;
						}
						
						// The stored status and invoice link are carried over unless one of the
						// branches below changes them.
						String bezahltstatus = t.getBezahltStatus();
						String rechnungstring = t.getRechnung();
			
						// Unchecking billable on an appointment that has an invoice link, or that
						// is no longer open, asks before the status is set and the invoice link is
						// cleared. The invoice itself is left as it is. An open appointment is
						// switched without asking.
						if(!verrboxen.get(k).isSelected()) {	
							if(!t.getBezahltStatus().equals(EinzelTermin.BEZAHLTSTATUS_NICHTVERRECHENBAR)) {
								if(!rechnungstring.equals("")) {
									int answer = JOptionPane.showOptionDialog(NewGruppenTerminPopup.this, "Achtung: Der Bezahlstatus von "+k.getFullName()+" wurde auf \"Nicht verrechenbar\" gesetzt, obwohl bereits eine Rechnung zu diesem Termin zugeordnet ist. Wenn Sie fortfahren, wird der Bezahlstatus auf \"Nicht verrechenbar\" gesetzt und die Verknüpfung zur Rechnung entfernt. Die Rechnung selbst wird jedoch nicht gelöscht! \n Soll der Bezahlstatus auf \"Nicht verrechenbar\" gesetzt werden?",k.getFullName()+": Bezahlstatus Nicht verrechenbar",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,null,null,null);
									if(answer==JOptionPane.YES_OPTION) {
										bezahltstatus = EinzelTermin.BEZAHLTSTATUS_NICHTVERRECHENBAR;
										rechnungstring= "";
									}
								} else if(!t.getBezahltStatus().equals(EinzelTermin.BEZAHLTSTATUS_OFFEN)) {
									int answer = JOptionPane.showOptionDialog(NewGruppenTerminPopup.this, "Achtung: Der Bezahlstatus von "+k.getFullName()+" wurde auf \"Nicht verrechenbar\" gesetzt, obwohl der Termin bereits verrechnet ist. Bitte achten sie darauf, die zugehörige Rechnung zu korrigieren. \n Soll der Bezahlstatus auf \"Nicht verrechenbar\" gesetzt werden?",k.getFullName()+": Bezahlstatus Nicht verrechenbar",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,null,null,null);
									if(answer==JOptionPane.YES_OPTION) {
										bezahltstatus = EinzelTermin.BEZAHLTSTATUS_NICHTVERRECHENBAR;
										rechnungstring= "";
									}
								
								} else {
									bezahltstatus = EinzelTermin.BEZAHLTSTATUS_NICHTVERRECHENBAR;
								}
							}
							
						} 
						// Re-checking billable only turns not-billable back into open. Other
						// stored statuses and invoice links are kept.
						if(verrboxen.get(k).isSelected()){
							if(t.getBezahltStatus().equals(EinzelTermin.BEZAHLTSTATUS_NICHTVERRECHENBAR)) {
								bezahltstatus = EinzelTermin.BEZAHLTSTATUS_OFFEN;

							}
						}
						if(t!=null) {
							// Writes the row with the appointment's id, the edited values and the
							// possibly cleared invoice link.
							EinzelTermin newtermin = new EinzelTermin(t.getId(), k.getID(), gt.getId(), "", null, null, "", stundensatz, anwesend, bezahltstatus, anmerkung, rechnungstring, "");
							dbconnector.updateTermin(k, t, newtermin);
						}
					}
				}
				
				
				// Syncs files by set difference using `File.equals`, which compares paths. With
				// stored {a, b} and listed {b, c}, a is deleted and c is written. In edit mode
				// `ter` carries `gt`'s id.
				ArrayList<File> existingfiles = dbconnector.getAllFilesForTermin(selectedgroup, ter);
				ArrayList<File> deletefiles = new ArrayList<>(existingfiles);
				deletefiles.removeAll(attacheddocuments);
				ArrayList<File> savefiles = new ArrayList<>(attacheddocuments);
				savefiles.removeAll(existingfiles);
				
				for(File f: deletefiles) {
					// The local file is deleted when present, then its database entry. A failure
					// only shows a message, and the loop and the closing of the dialog go on.
					if(f.exists()) {
					f.delete();
					}
					boolean deleted = dbconnector.deleteFile(ter,f, true);
					if(!deleted) {
						JOptionPane.showMessageDialog(NewGruppenTerminPopup.this, "Fehler beim Löschen der Datei!", "Fehler", JOptionPane.ERROR_MESSAGE);
					}
				}
				
				for(File f: savefiles) {
					// Result 1 and result 2 each get their own message, and any other result
					// passes silently.
					int erg = dbconnector.writeFile(ter,f, true);
					if(erg==1) {
						JOptionPane.showMessageDialog(NewGruppenTerminPopup.this, "Fehler: Datei existiert bereits.", "Fehler", JOptionPane.ERROR_MESSAGE);
					}
					if(erg==2) {
						JOptionPane.showMessageDialog(NewGruppenTerminPopup.this, "Fehler beim Hochladen der Datei!", "Fehler", JOptionPane.ERROR_MESSAGE);
					}
				}
				
				// Reached after every check has passed and all writes have been attempted,
				// whatever the file results were.
				NewGruppenTerminPopup.this.setVisible(false);
				NewGruppenTerminPopup.this.dispose();
				}
			}
		});
		
		// Edit mode overwrites today's date and sets time, documentation and the button and title
		// texts.
		if(gt!=null) {
			datePicker.getJFormattedTextField().setText(gt.getDatum());
			uhrzeitbox.setText(gt.getUhrzeit());
			
			StyledDocument document = dokupane.getStyledDocument();
			dokupane.getEditorKit();
			String rtfstring = gt.getDoku();
			
			// A missing documentation string is treated as empty, so the template below is
			// inserted.
			if(rtfstring==null) {
				rtfstring = "";
			}
			try {
				// if reading from DB string starts with {\rtf is a proper rtf string else it is only plain text
				if(!rtfstring.startsWith("{\\rtf")) {
				  document.insertString(0, rtfstring, null);
				} else {
					dokupane.setText(rtfstring);
				}
			} catch (BadLocationException e1) {
				System.out.println("RTFException!");
				e1.printStackTrace();
			};
			
			anlegen.setText("Speichern");
			title.setText("Termin bearbeiten");
			
		} else {
		
					 // New mode starts with the group's usual time.
					 uhrzeitbox.setText(selectedgroup.getUhrzeit());

		}
			
		// Inserts the template only when the pane is still empty: always in new mode, and in edit
		// mode when nothing was stored. It lists the participant names collected in the row loop.
		StyledDocument sd = dokupane.getStyledDocument();
		try {
		String dokupanetext = sd.getText(0,sd.getLength());
			
		if(dokupanetext.equals("")) {	
		String dokustring = "Erwärmung:\n\nSpielphase:\n\n";
		dokustring = dokustring + klientennamen;
		dokustring = dokustring +"\n\nIntegration: \n\nAbschluss: \n\nAnmerkungen für das nächste Mal: \n\nFehlende Teilnehmer:\n\n";
		
		StyledDocument document = dokupane.getStyledDocument();
		try {
		  document.insertString(0, dokustring, null);
		} catch (BadLocationException e1) {
			System.out.println("RTFException!");
			e1.printStackTrace();
		};

		}
		} catch(BadLocationException e2) {
			System.out.println("RTFException!");
			e2.printStackTrace();
		}
		// Sizes the dialog to its components and puts the cursor in the time field.
		pack();
		uhrzeitbox.requestFocus();
		
		// Enter in the time field runs the same save path, checks included, as clicking the
		// button.
		AbstractAction action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

			@Override
            public void actionPerformed(ActionEvent e) {
				anlegen.doClick();
            }
        };
		
		uhrzeitbox.addActionListener(action);

	
		// Opens at the owner's screen position. For a modal type, `setVisible` blocks here until
		// the dialog is closed.
		setLocation(this.getParent().getLocation());
		setVisible(true);
	
	}
	
	/**
	 * Rebuilds the list model from the working list in order. It is called after every change to
	 * that list.
	 */
	private void fillDocuments() {
		modeldocs.removeAllElements();
		for(File f: attacheddocuments) {
			
			modeldocs.addElement(f);
		}
		
	}

	/**
	 * Looks up the client's appointment that belongs to `gt`. It is only called when `gt` is
	 * non-null.
	 */
	private EinzelTermin getTerminforKlient(Klient k) {
		return dbconnector.getEinzelTerminKlientfuerGruppenTermin(k, gt);
	
	}
	
	/**
	 * Returns the edited appointment's participant list. It is only called in edit mode, so the
	 * null branch is not reached from this file.
	 */
	private ArrayList<Klient> getKlientsForGruppentermin() {
		
		if(gt!=null) {
			return gt.getTeilnehmer();
		}
		return null;
	}
}
