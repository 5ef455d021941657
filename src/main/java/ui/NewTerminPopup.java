/*
 * Shows a dialog that either creates a new appointment for a client or edits an existing one,
 * including its attached files and a rich-text documentation field. Each constructor stores the
 * connector, the client and, when editing, the existing EinzelTermin, then calls initialize.
 * initialize builds the GridBag form, wires every button, prefills the fields in edit mode and
 * finally shows the dialog. The save button validates the inputs and writes a new or updated
 * EinzelTermin through the DBConnector. It then syncs the attached files by comparing the working
 * list attacheddocuments with the files the connector reports for the appointment; fillDocuments
 * copies that list into the visible list model after every change.
 */
package ui;

import database.DBConnector;

import dataobjects.termin.EinzelTermin;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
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

public class NewTerminPopup extends JDialog{

	/**
	 * Appointment being edited; null means create mode. initialize and the save handler both
	 * branch on whether this is set.
	 */
	EinzelTermin t = null;
	private DBConnector dbconnector;
	JComboBox<Klient> klientbox = null;
	/**
	 * Client the appointment belongs to. In list mode it is replaced by the combo's initial item,
	 * and after a new appointment is saved by the client chosen then. It is not updated when the
	 * combo selection changes, so for new appointments the save handler reads the combo directly.
	 */
	Klient selectedKlient;
	/**
	 * Working set of files for the appointment. The Neu and Löschen buttons change only this list;
	 * nothing reaches the connector until save, where it is compared with the stored files.
	 */
	private ArrayList<File> attacheddocuments = new ArrayList<File>();
	JList<File> documentslist = new JList<File>();
	/**
	 * Display copy of attacheddocuments. fillDocuments rebuilds it, so direct edits here would be
	 * lost on the next refresh.
	 */
	DefaultListModel<File> modeldocs= new DefaultListModel<File>();
	private static final long serialVersionUID = 1L;
	
	/**
	 * Create mode with a choosable client: only clients whose isAbgeschlossen() is false are
	 * offered, and selectedKlient, if given and offered, is preselected.
	 */
	public NewTerminPopup(Window owner, String message, Dialog.ModalityType type, DBConnector connector,ArrayList<Klient> clients,Klient selectedKlient){
		super(owner,message,type);
		this.dbconnector=connector;
		this.selectedKlient=selectedKlient;
		initialize(clients);
		
	}
	/**
	 * Edit mode: clients is passed as null, so the combo holds only selectedKlient and is
	 * disabled, and the form is prefilled from t.
	 */
	public NewTerminPopup(Window owner, String message, Dialog.ModalityType type, DBConnector connector, Klient selectedKlient,EinzelTermin t){
		super(owner,message,type);
		this.dbconnector=connector;
		this.t=t;
		this.selectedKlient=selectedKlient;
		initialize(null);
	}
	/**
	 * Create mode for a fixed client: the combo is locked to selectedKlient.
	 */
	public NewTerminPopup(Window owner, String message, Dialog.ModalityType type, DBConnector connector,Klient selectedKlient){
		super(owner,message,type);
		this.dbconnector=connector;
		this.selectedKlient=selectedKlient;
		initialize(null);
	}
	
	/**
	 * Builds the whole form in grid order: row 0 title, rows 1–7 client, date, time, rate,
	 * presence, billable and note, row 8 the action buttons, rows 9–10 the documentation editor.
	 * Column 3 holds the file list and column 4 its buttons and the formatting tools.
	 */
	private void initialize(ArrayList<Klient> clients){
		this.getContentPane().setLayout(new GridBagLayout());
		// One constraints object is reused for every add, so each placement must reset every field
		// it relies on; a leftover value such as gridheight or insets carries into the next
		// component.
		GridBagConstraints topc = new GridBagConstraints();
		
		topc.weightx=0.3;
		topc.weighty=0.1;
		topc.insets = new Insets(10,10,10,10);
		topc.gridx=0;
		topc.gridy=0;
		topc.gridwidth=2;
		topc.fill=GridBagConstraints.HORIZONTAL;
		JLabel title = new JLabel("Neuer Termin");
		title.setFont(new Font(null,Font.BOLD,20));
		this.getContentPane().add(title,topc);
		
		JLabel klientlabel = new JLabel("KlientIn:");
		
		topc.insets = new Insets(2,10,2,10);
		topc.gridx=0;
		topc.gridy=1;
		topc.weightx=0.3;
		topc.weighty=0.0;
		topc.gridwidth=1;
		this.getContentPane().add(klientlabel,topc);
		
		JLabel stundensatzlabel = new JLabel("Stundensatz:");
		
		topc.gridy=4;
		topc.gridx=0;
		topc.weightx=0.3;
		topc.weighty=0.0;
		this.getContentPane().add(stundensatzlabel,topc);
		
				
		// Uses the default-locale NumberFormat, but the save handler checks the raw text itself
		// and accepts only digits and at most one comma.
		JTextField stundensatzbox = new JFormattedTextField(NumberFormat.getInstance());
		
		topc.gridx=1;
		topc.weightx=0.9;
		topc.weighty=0.0;
		
		this.getContentPane().add(stundensatzbox,topc);
		
		klientbox= new JComboBox<Klient>();
		
		// Shows each client by getFullName() instead of its toString().
		klientbox.setRenderer(new DefaultListCellRenderer(){
			@Override
			public Component getListCellRendererComponent(
			        JList list,Object value,int index,
			        boolean isSelected,boolean cellHasFocus) {
			    Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			    if (value instanceof Klient) {
			        setText(((Klient) value).getFullName());
			    }
			    return c;
			}
		});
		
		
		if(clients!=null){
			for(Klient k : clients){
				// Clients marked abgeschlossen are skipped and cannot be picked for a new
				// appointment.
				if(!k.isAbgeschlossen())klientbox.addItem(k);
			}
			if(selectedKlient!=null)klientbox.setSelectedItem(selectedKlient);
			// Reads back the combo so the field matches what is shown. For a non-editable combo,
			// setSelectedItem ignores an item that is not in the list, so a filtered-out client
			// leaves the first added client selected.
			selectedKlient=(Klient)klientbox.getSelectedItem();
			// Added after the initial selection so that selection does not fire it; the rate for
			// the start client is set below. Each later switch overwrites whatever rate was typed.
			klientbox.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					stundensatzbox.setText(((Klient) klientbox.getSelectedItem()).getStundensatz()+"");
					
				}
				
			});
		}else{
			// Single fixed entry; disabling the combo keeps the appointment bound to this client.
			klientbox.addItem(selectedKlient);
			klientbox.setEnabled(false);
		}
		
		topc.gridy=1;
		topc.gridx=1;
		topc.gridwidth=2;
		topc.weightx=0.9;
		topc.weighty=0.0;
		
		
		this.getContentPane().add(klientbox,topc);
		
		
		// Initial rate comes from the client; in edit mode it is overwritten further down by the
		// appointment's own stored rate.
		stundensatzbox.setText(selectedKlient.getStundensatz()+"");
		
		
		JLabel datumlabel = new JLabel("Datum:");
		
		topc.gridy=2;
		topc.gridx=0;
		topc.gridwidth=1;
		topc.weightx=0.3;
		topc.weighty=0.0;
		this.getContentPane().add(datumlabel,topc);
		
		
		
		// The Properties supply the picker's captions for its today, month and year controls.
		UtilDateModel datemodel = new UtilDateModel();
		Properties p = new Properties();
		p.put("text.today", "Today");
		p.put("text.month", "Month");
		p.put("text.year", "Year");
		final JDatePanelImpl datePanel = new JDatePanelImpl(datemodel,p);
		final JDatePickerImpl datePicker = new JDatePickerImpl(datePanel,new DateFormatter());
		GregorianCalendar c = new GregorianCalendar();
		// Calendar.MONTH is zero-based, hence the +1. Month 3 and day 5 are padded to "03" and
		// "05", so the field starts as the current year followed by -03-05.
		int month=c.get(Calendar.MONTH)+1;
		String monthstring=month+"";
		if(month<10)monthstring="0"+monthstring;
		int day=c.get(Calendar.DAY_OF_MONTH);
		String daystring=day+"";
		if(day<10)daystring="0"+daystring;
		
		String date=c.get(Calendar.YEAR)+"-"+monthstring+"-"+daystring;
		datePicker.getJFormattedTextField().setText(date);
		
		
		topc.gridy=2;
		topc.gridx=1;
		topc.weightx=0.9;
		topc.weighty=0.0;
		this.getContentPane().add(datePicker,topc);
		
		
		JLabel dateilabel = new JLabel("Dateien:");
		
		
		// The "Dateien" label sits in column 3 above the file list, which starts one row lower.
		topc.gridy=2;
		topc.gridx=3;
		topc.weightx=0.9;
		topc.weighty=0.0;
		this.getContentPane().add(dateilabel,topc);
		
		JButton dokumentanlegen = new JButton("Neu");
		
		topc.gridy=3;
		topc.gridx=4;
		topc.weightx=0.0;
		topc.weighty=0.0;
		
		this.getContentPane().add(dokumentanlegen,topc);
		// Opens a chooser at the home directory; on approval the file is appended to the working
		// list and the view refreshed. Duplicates are not filtered, so choosing the same file
		// twice lists it twice.
		dokumentanlegen.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				JFileChooser jfc = new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory()); 
				int returnValue = jfc.showOpenDialog(null);
				if(returnValue==JFileChooser.APPROVE_OPTION){
					File selectedFile = jfc.getSelectedFile();
					attacheddocuments.add(selectedFile);
					fillDocuments();
				}
				
				
			}
		});
		
		JButton dokumentloeschen = new JButton("Löschen");
		
		topc.gridy=4;
		topc.gridx=4;
		this.getContentPane().add(dokumentloeschen,topc);
		
		topc.weightx=0.0;
		topc.weighty=0.0;
		topc.fill= GridBagConstraints.HORIZONTAL;
		
		documentslist.setModel(modeldocs);
		// Single selection, so at most one file can be chosen for removal.
		documentslist.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		documentslist.setFont(new Font(null,Font.BOLD,12));
		// Shows each file by its bare name; the full path stays in the model.
		documentslist.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getListCellRendererComponent(
			        JList<?> list,Object value,int index,
			        boolean isSelected,boolean cellHasFocus) {
			    Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			    if (value instanceof File) {
			        setText(((File) value).getName());
			    }
			    return c;
			}
		});
		
		// The list spans rows 3 to 7 in column 3 and takes part of the spare height.
		topc.gridy=3;
		topc.gridx=3;
		topc.gridheight=5;
		topc.fill=GridBagConstraints.BOTH;
		topc.weightx=0.5;
		topc.weighty=0.2;
		
		documentslist.setPreferredSize(new Dimension(150,100));
		
		this.getContentPane().add(documentslist,topc);
		
		// Restoring fill and gridheight here keeps every later component from also spanning five
		// rows.
		topc.fill= GridBagConstraints.HORIZONTAL;
		topc.gridheight=1;
		
		
		// In edit mode the stored files replace the empty working list, so the comparison at save
		// starts from no changes. The Neu and Löschen listeners read the field, so they see this
		// replacement even though they were added earlier.
		if(t!=null){
			attacheddocuments=dbconnector.getAllFilesForTermin(selectedKlient,t);
		}
		fillDocuments();
		
		
		dokumentloeschen.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Because the list allows only one selection, this in effect rejects a click with
				// nothing selected.
				if(documentslist.getSelectedValuesList().size()!=1){
					JOptionPane.showMessageDialog(NewTerminPopup.this,"Bitte (nur eine) Datei auswählen!","Fehler",JOptionPane.ERROR_MESSAGE);
				}else{
					File selectedFile =documentslist.getSelectedValue();
					// remove matches by File.equals and drops only the first equal entry.
					attacheddocuments.remove(selectedFile);
					fillDocuments();
				}
			}
		});
		
		
		
		topc.gridy=3;
		topc.gridx=0;
		topc.weightx=0.3;
		topc.weighty=0.0;
		JLabel uhrzeitlabel = new JLabel("Uhrzeit:");
		
		this.getContentPane().add(uhrzeitlabel,topc);
		
		final JTextField uhrzeitbox = new JTextField();
		topc.gridx=1;
		topc.weightx=0.9;
		topc.weighty=0.0;
		this.getContentPane().add(uhrzeitbox,topc);
		
		
		topc.gridy=5;
		topc.gridx=0;
		topc.weightx=0.3;
		topc.weighty=0.0;
		final JLabel anwesendlabel = new JLabel("Anwesend:");
		this.getContentPane().add(anwesendlabel,topc);
		
		// Presence defaults to Ja; the ButtonGroup keeps exactly one of the two selected.
		ButtonGroup buttonGroup = new ButtonGroup();
		final JRadioButton rdbtnanwesendja = new JRadioButton();
		final JRadioButton rdbtnanwesendnein = new JRadioButton();
		rdbtnanwesendja.setText("Ja");
		rdbtnanwesendnein.setText("Nein");
		rdbtnanwesendja.setSelected(true);
		buttonGroup.add(rdbtnanwesendja);
		buttonGroup.add(rdbtnanwesendnein);
		JPanel anwesendpanel = new JPanel();
		anwesendpanel.setLayout(new GridLayout(0,2));
		topc.gridx=1;
		topc.weightx=0.9;
		topc.weighty=0.0;
		this.getContentPane().add(anwesendpanel,topc);
		anwesendpanel.add(rdbtnanwesendja);
		anwesendpanel.add(rdbtnanwesendnein);
		
		topc.gridy=6;
		topc.gridx=0;
		topc.weightx=0.3;
		topc.weighty=0.0;
		JLabel verrechenbarlabel = new JLabel("Verrechenbar:");
		this.getContentPane().add(verrechenbarlabel,topc);
		
		// Billable defaults to Ja; this choice decides the payment status written at save.
		ButtonGroup buttonGroup2 = new ButtonGroup();
		final JRadioButton rdbtnverrechnenja = new JRadioButton();
		final JRadioButton rdbtnverrechnennein = new JRadioButton();
		rdbtnverrechnenja.setText("Ja");
		rdbtnverrechnennein.setText("Nein");
		rdbtnverrechnenja.setSelected(true);
		buttonGroup2.add(rdbtnverrechnenja);
		buttonGroup2.add(rdbtnverrechnennein);
		JPanel verrechenbarpanel = new JPanel();
		verrechenbarpanel.setLayout(new GridLayout(0,2));
		topc.gridx=1;
		topc.weightx=0.9;
		topc.weighty=0.0;
		this.getContentPane().add(verrechenbarpanel,topc);
		verrechenbarpanel.add(rdbtnverrechnenja);
		verrechenbarpanel.add(rdbtnverrechnennein);
		
		
		topc.gridy=7;
		topc.gridx=0;
		topc.weightx=0.3;
		topc.weighty=0.0;
		JLabel anmlabel = new JLabel("Anmerkung:");
		this.getContentPane().add(anmlabel,topc);
		
		final JTextField anmbox=new JTextField();
		topc.gridx=1;
		topc.weightx=0.9;
		topc.weighty=0.0;
		this.getContentPane().add(anmbox,topc);
		
		// Save and Cancel share one two-column panel in row 8, spanning three columns.
		JPanel buttonpanel = new JPanel();
		buttonpanel.setLayout(new GridLayout(0,2,5,5));
		topc.gridx=0;
		topc.gridy=8;
		topc.gridwidth=3;
		topc.insets = new Insets(10,10,10,10);
		topc.weightx=1;
		topc.weighty=0.2;
		this.getContentPane().add(buttonpanel,topc);
		
		// Back to the narrow insets the following rows expect.
		topc.insets = new Insets(2,10,2,10);
		
		
		JButton abbrechen = new JButton("Abbrechen");
		abbrechen.setPreferredSize(new Dimension(200,30));
		// Closes without writing anything; the working file list is simply discarded with the
		// dialog.
		abbrechen.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				NewTerminPopup.this.setVisible(false);
				NewTerminPopup.this.dispose();
			}
		});
		
		topc.gridx=0;
		topc.gridy=9;
		topc.weightx=0.3;
		topc.weighty=0.0;
		JLabel dokulabel = new JLabel("Dokumentation");
		// Derives a bold variant of the label's own font.
		dokulabel.setFont(dokulabel.getFont().deriveFont(getFont().getStyle() | Font.BOLD));
		this.getContentPane().add(dokulabel,topc);
		
		final JTextPane dokupane = new JTextPane();
		// The RTF kit makes getText and setText work on RTF, which the save handler stores and the
		// edit prefill reads back.
		dokupane.setEditorKit(new AdvancedRTFEditorKit());
		JScrollPane pane=new JScrollPane(dokupane);
		dokupane.setPreferredSize(new Dimension(800,500));
		JButton fettbutton = new JButton("F");
		JButton kursivbutton = new JButton("K");
		JButton unterstrichenbutton = new JButton("U");
		
		// Each toolbar button shows its own effect: bold F, italic K and an underlined U.
		Font fettButtonFont = new Font(fettbutton.getFont().getName(),Font.BOLD,fettbutton.getFont().getSize());
		fettbutton.setFont(fettButtonFont);
		Font kursivButtonFont = new Font(fettbutton.getFont().getName(),Font.ITALIC,fettbutton.getFont().getSize());
		kursivbutton.setFont(kursivButtonFont);
		Map<TextAttribute,Integer> fontAttributes = new HashMap<TextAttribute,Integer>();
		fontAttributes.put(TextAttribute.UNDERLINE,TextAttribute.UNDERLINE_ON);
		Font boldUnderline = new Font("Serif",Font.PLAIN,12).deriveFont(fontAttributes);
		unterstrichenbutton.setFont(boldUnderline);
		
		// Toggles bold on the selected range; does nothing when no text is selected.
		fettbutton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc =(StyledDocument) dokupane.getDocument();
				int selectionEnd= dokupane.getSelectionEnd();
				int selectionStart=dokupane.getSelectionStart();
				if(selectionStart == selectionEnd){
					return;
				}
				// The current state is read only from the character at the selection start. If
				// that character is bold, the whole range becomes non-bold, even where the rest of
				// it is not bold.
				Element element = doc.getCharacterElement(selectionStart);
				AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				StyleConstants.setBold(asNew,  !StyleConstants.isBold(as));
				// With replace set to true the range gets exactly asNew. Every selected character
				// takes the first character's other attributes too, such as its color, plus the
				// toggled flag; the length equals selectionEnd minus selectionStart.
				doc.setCharacterAttributes(selectionStart, dokupane.getSelectedText().length(), asNew, true);
				
			}
		});
		
		// Same pattern as bold, toggling italic from the first selected character.
		kursivbutton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc =(StyledDocument) dokupane.getDocument();
				int selectionEnd= dokupane.getSelectionEnd();
				int selectionStart=dokupane.getSelectionStart();
				if(selectionStart == selectionEnd){
					return;
				}
				Element element = doc.getCharacterElement(selectionStart);
				AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				StyleConstants.setItalic(asNew,  !StyleConstants.isItalic(as));
				doc.setCharacterAttributes(selectionStart, dokupane.getSelectedText().length(), asNew, true);
				
			}
		});
		
		// Same pattern as bold, toggling underline from the first selected character.
		unterstrichenbutton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc =(StyledDocument) dokupane.getDocument();
				int selectionEnd= dokupane.getSelectionEnd();
				int selectionStart=dokupane.getSelectionStart();
				if(selectionStart == selectionEnd){
					return;
				}
				Element element = doc.getCharacterElement(selectionStart);
				AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				StyleConstants.setUnderline(asNew,  !StyleConstants.isUnderline(as));
				doc.setCharacterAttributes(selectionStart, dokupane.getSelectedText().length(), asNew, true);
				
			}
		});
		pane.setPreferredSize(new Dimension(800,500));
		
		// The editor spans four columns in row 10 and takes all spare width and height; the larger
		// bottom inset leaves room below it.
		topc.gridx=0;
		topc.gridy=10;
		topc.gridwidth=4;
		topc.gridheight=1;
		topc.fill=GridBagConstraints.BOTH;
		topc.insets = new Insets(10,10,20,10);
		topc.weightx=1;
		topc.weighty=1;
		
		this.getContentPane().add(pane,topc);
		topc.insets = new Insets(10,10,10,10);
		// Tool column beside the editor: the bold button, a color label, a 3x3 color grid and a
		// filler.
		JPanel textbuttonpanel = new JPanel();
		textbuttonpanel.setLayout(new GridBagLayout());
		GridBagConstraints buttonc = new GridBagConstraints();
		buttonc.weightx=0.0;
		buttonc.weighty=0.0;
		buttonc.gridx=0;
		buttonc.gridy=0;
		buttonc.fill = GridBagConstraints.BOTH;
		JPanel textcolorpanel = new JPanel();
		textcolorpanel.setLayout(new GridBagLayout());
		GridBagConstraints farbc = new GridBagConstraints();
		
		
		farbc.gridx=0;
		farbc.gridy=0;
		farbc.insets= new Insets(1,1,1,1);
		// Placed in column 4 of row 10, beside the editor, with no stretch.
		topc.gridx=4;
		topc.gridy=10;
		topc.gridwidth=1;
		topc.gridheight=1;
		topc.weightx=0;
		topc.weighty=0;
		
		this.getContentPane().add(textbuttonpanel,topc);
		fettbutton.setVerticalAlignment(SwingConstants.CENTER);
		
		textbuttonpanel.add(fettbutton,buttonc);
		JLabel farblabel1=new JLabel("Textfarbe: ");
		farblabel1.setAlignmentX(Component.LEFT_ALIGNMENT);
		farblabel1.setVerticalAlignment(SwingConstants.CENTER);
		
		// Nine swatch buttons, 25 pixels square, whose background shows the color they apply.
		JButton farbbutton1 = new JButton("");
		farbbutton1.setBackground(Color.black);
		farbbutton1.setPreferredSize(new Dimension(25,25));
		JButton farbbutton2 = new JButton("");
		farbbutton2.setBackground(Color.red);
		farbbutton2.setPreferredSize(new Dimension(25,25));
		JButton farbbutton3 = new JButton("");
		farbbutton3.setBackground(Color.blue);
		farbbutton3.setPreferredSize(new Dimension(25,25));
		JButton farbbutton4 = new JButton("");
		farbbutton4.setBackground(Color.yellow);
		farbbutton4.setPreferredSize(new Dimension(25,25));
		JButton farbbutton5 = new JButton("");
		farbbutton5.setBackground(Color.green);
		farbbutton5.setPreferredSize(new Dimension(25,25));
		JButton farbbutton6 = new JButton("");
		farbbutton6.setBackground(Color.magenta);
		farbbutton6.setPreferredSize(new Dimension(25,25));
		JButton farbbutton7 = new JButton("");
		farbbutton7.setBackground(Color.pink);
		farbbutton7.setPreferredSize(new Dimension(25,25));
		JButton farbbutton8 = new JButton("");
		farbbutton8.setBackground(Color.CYAN);
		farbbutton8.setPreferredSize(new Dimension(25,25));
		JButton farbbutton9 = new JButton("");
		farbbutton9.setBackground(Color.white);
		farbbutton9.setPreferredSize(new Dimension(25,25));
		
		
		buttonc.gridy=1;
		buttonc.insets=new Insets(10,0,0,0);
		textbuttonpanel.add(farblabel1,buttonc);
		
		buttonc.gridy=2;
		textbuttonpanel.add(textcolorpanel,buttonc);
		
		// The filler p1 takes the spare space of the tool column, keeping the button, label and
		// color grid packed at the top.
		buttonc.gridy=3;
		buttonc.weightx=1.0;
		buttonc.weighty=1.0;
		JPanel p1 = new JPanel();
		textbuttonpanel.add(p1,buttonc);
		
		buttonc.gridx=1;
		buttonc.gridy=2;
		JPanel p2 = new JPanel();
		
		
		
		// Fills the color grid row by row: black, red, blue, then yellow, green, magenta, then
		// pink, cyan, white.
		farbc.weightx=0.0;
		farbc.weighty=0.0;
		textcolorpanel.add(farbbutton1,farbc);
		farbc.gridx=1;
		textcolorpanel.add(farbbutton2,farbc);
		farbc.gridx=2;
		textcolorpanel.add(farbbutton3,farbc);
		farbc.gridx=0;
		farbc.gridy=1;
		textcolorpanel.add(farbbutton4,farbc);
		farbc.gridx=1;
		textcolorpanel.add(farbbutton5,farbc);
		farbc.gridx=2;
		textcolorpanel.add(farbbutton6,farbc);
		farbc.gridx=0;
		farbc.gridy=2;
		textcolorpanel.add(farbbutton7,farbc);
		farbc.gridx=1;
		textcolorpanel.add(farbbutton8,farbc);
		farbc.gridx=2;
		textcolorpanel.add(farbbutton9,farbc);
		
		
		
		// Each swatch sets the foreground color of the selection. Other attributes are copied from
		// the first selected character and applied with replace set to true, so mixed bold or
		// italic within the range becomes uniform; an empty selection is ignored.
		farbbutton1.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc =(StyledDocument) dokupane.getDocument();
				int selectionEnd= dokupane.getSelectionEnd();
				int selectionStart=dokupane.getSelectionStart();
				if(selectionStart == selectionEnd){
					return;
				}
				Element element = doc.getCharacterElement(selectionStart);
				AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				StyleConstants.setForeground(asNew, Color.black);
				doc.setCharacterAttributes(selectionStart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		farbbutton2.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc =(StyledDocument) dokupane.getDocument();
				int selectionEnd= dokupane.getSelectionEnd();
				int selectionStart=dokupane.getSelectionStart();
				if(selectionStart == selectionEnd){
					return;
				}
				Element element = doc.getCharacterElement(selectionStart);
				AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				StyleConstants.setForeground(asNew, Color.red);
				doc.setCharacterAttributes(selectionStart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		farbbutton3.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc =(StyledDocument) dokupane.getDocument();
				int selectionEnd= dokupane.getSelectionEnd();
				int selectionStart=dokupane.getSelectionStart();
				if(selectionStart == selectionEnd){
					return;
				}
				Element element = doc.getCharacterElement(selectionStart);
				AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				StyleConstants.setForeground(asNew, Color.blue);
				doc.setCharacterAttributes(selectionStart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		farbbutton4.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc =(StyledDocument) dokupane.getDocument();
				int selectionEnd= dokupane.getSelectionEnd();
				int selectionStart=dokupane.getSelectionStart();
				if(selectionStart == selectionEnd){
					return;
				}
				Element element = doc.getCharacterElement(selectionStart);
				AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				StyleConstants.setForeground(asNew, Color.yellow);
				doc.setCharacterAttributes(selectionStart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		farbbutton5.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc =(StyledDocument) dokupane.getDocument();
				int selectionEnd= dokupane.getSelectionEnd();
				int selectionStart=dokupane.getSelectionStart();
				if(selectionStart == selectionEnd){
					return;
				}
				Element element = doc.getCharacterElement(selectionStart);
				AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				StyleConstants.setForeground(asNew, Color.green);
				doc.setCharacterAttributes(selectionStart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		farbbutton6.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc =(StyledDocument) dokupane.getDocument();
				int selectionEnd= dokupane.getSelectionEnd();
				int selectionStart=dokupane.getSelectionStart();
				if(selectionStart == selectionEnd){
					return;
				}
				Element element = doc.getCharacterElement(selectionStart);
				AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				StyleConstants.setForeground(asNew, Color.magenta);
				doc.setCharacterAttributes(selectionStart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		farbbutton7.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc =(StyledDocument) dokupane.getDocument();
				int selectionEnd= dokupane.getSelectionEnd();
				int selectionStart=dokupane.getSelectionStart();
				if(selectionStart == selectionEnd){
					return;
				}
				Element element = doc.getCharacterElement(selectionStart);
				AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				StyleConstants.setForeground(asNew, Color.pink);
				doc.setCharacterAttributes(selectionStart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		farbbutton8.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc =(StyledDocument) dokupane.getDocument();
				int selectionEnd= dokupane.getSelectionEnd();
				int selectionStart=dokupane.getSelectionStart();
				if(selectionStart == selectionEnd){
					return;
				}
				Element element = doc.getCharacterElement(selectionStart);
				AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				StyleConstants.setForeground(asNew, Color.cyan);
				doc.setCharacterAttributes(selectionStart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		farbbutton9.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				StyledDocument doc =(StyledDocument) dokupane.getDocument();
				int selectionEnd= dokupane.getSelectionEnd();
				int selectionStart=dokupane.getSelectionStart();
				if(selectionStart == selectionEnd){
					return;
				}
				Element element = doc.getCharacterElement(selectionStart);
				AttributeSet as = element.getAttributes();
				MutableAttributeSet asNew = new SimpleAttributeSet(as.copyAttributes());
				StyleConstants.setForeground(asNew, Color.white);
				doc.setCharacterAttributes(selectionStart, dokupane.getSelectedText().length(), asNew, true);
			}
		});
		
		
		
		
		
		// Labelled for create mode; edit mode relabels it Speichern.
		final JButton anlegen = new JButton("Termin anlegen");
		anlegen.setPreferredSize(new Dimension(200,30));
		buttonpanel.add(anlegen);
		buttonpanel.add(abbrechen);
		
		anlegen.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Save handler: validates, writes the appointment, syncs files and closes. Any
				// failed check shows a message and returns with the dialog still open and nothing
				// written.
				StyledDocument sd =dokupane.getStyledDocument();
				String dokupaneformattedtext = "";
				String dokupaneplaintext = "";
				try {
					// The plain text is used only for validation; the RTF text from getText is
					// what gets stored.
					dokupaneplaintext = sd.getText(0, sd.getLength());
					dokupaneformattedtext = dokupane.getText();
				} catch (BadLocationException e4) {
					System.out.println("RTF-Exception!");
					e4.printStackTrace();
				}
				
				EinzelTermin ter = null;
				// Checks run in order: empty date, semicolons in any text field or the
				// documentation, backslashes in the documentation, then the rate format.
				if(datePicker.getJFormattedTextField().getText().equals("")){
					JOptionPane.showMessageDialog(NewTerminPopup.this,"Bitte Datum eintragen!","Fehler",JOptionPane.ERROR_MESSAGE);
					
				}else if(
						(!datePicker.getJFormattedTextField().getText().equals("")&&datePicker.getJFormattedTextField().getText().contains(";"))||
						(!uhrzeitbox.getText().equals("")&&uhrzeitbox.getText().contains(";"))||
						(!stundensatzbox.getText().equals("") && stundensatzbox.getText().contains(";"))||
						(!uhrzeitbox.getText().equals("")&&uhrzeitbox.getText().contains(";"))||
						(!anmbox.getText().equals("") && anmbox.getText().contains(";"))||
						(!dokupaneplaintext.equals("") && dokupaneplaintext.contains(";"))
				){
					JOptionPane.showMessageDialog(NewTerminPopup.this, "Datenfehler dürfen keine Strichpunkte enthalten!","Fehler",JOptionPane.ERROR_MESSAGE);
					
					
					
				}else if(dokupaneplaintext.contains("\\")){
					// Only the documentation's plain text is checked for backslashes; the other
					// fields may contain them.
					JOptionPane.showMessageDialog(NewTerminPopup.this, "Dokumentation darf keine Backslashes (\"\\\") enthalten!","Fehler",JOptionPane.ERROR_MESSAGE);
				}else{

					// Rate check: only digits and at most one comma are allowed, and the comma
					// must leave one or two digits after it. An empty rate passes because the loop
					// never runs.
					boolean beistrichgefunden = false;
					String stndnstz = stundensatzbox.getText();
					for(int j = 0; j<stndnstz.length();j++){
						char c = stndnstz.charAt(j);
						
						if(!Character.isDigit(c)){
							if(c!=','){
								JOptionPane.showMessageDialog(NewTerminPopup.this, "Bitte Stundensätze korrekt angeben (Entweder ganze Zahlen oder Dezimalzahlen mit Beistrich als Komma und zwei Nachkommastellen)!", "Fehler", JOptionPane.ERROR_MESSAGE);
								return;
							}else{
								if(beistrichgefunden==true){
									JOptionPane.showMessageDialog(NewTerminPopup.this, "Bitte Stundensätze korrekt angeben (Entweder ganze Zahlen oder Dezimalzahlen mit Beistrich als Komma und zwei Nachkommastellen)!", "Fehler", JOptionPane.ERROR_MESSAGE);
									return;
								}else{
									beistrichgefunden=true;
								}
								// For "80,50" the comma is at index 2 and the length is 5, so 5-3
								// matches; "80,5" matches 4-2. In "8,505" the comma at index 1
								// matches neither 3 nor 2 and is rejected.
								if((stndnstz.length()-2)!=j&&(stndnstz.length()-3)!=j){
									JOptionPane.showMessageDialog(NewTerminPopup.this, "Bitte Stundensätze korrekt angeben (Entweder ganze Zahlen oder Dezimalzahlen mit Beistrich als Komma und zwei Nachkommastellen)!", "Fehler", JOptionPane.ERROR_MESSAGE);
									return;
								}
							}
						}
					}
					
					// Create mode: the client comes from the combo, since selectedKlient does not
					// follow combo changes.
					if(t==null){
						Klient k = (Klient)klientbox.getSelectedItem();
						if(dbconnector.getDemo()==true){
							ArrayList<EinzelTermin> termine = dbconnector.getAllTermine(k);
							// In demo mode a client with 3 or more stored appointments is refused;
							// with 2 the save goes ahead and creates the third.
							if(termine.size()>2){
								JOptionPane.showMessageDialog(NewTerminPopup.this, "In der Demo-Version können nur 3 Termine pro KlientIn angelegt werden!", "Fehler", JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
						// A new appointment starts as BEZAHLTSTATUS_OFFEN unless Nein is chosen
						// for billable.
						String bezahltstatusstring=EinzelTermin.BEZAHLTSTATUS_OFFEN;
						if(rdbtnverrechnennein.isSelected()==true)bezahltstatusstring= EinzelTermin.BEZAHLTSTATUS_NICHTVERRECHENBAR;
						// The id argument is null and the position that carries rechnungstring in
						// the update branch is empty.
						ter = new EinzelTermin(null,k.getID(),null,datePicker.getJFormattedTextField().getText(),null,null,uhrzeitbox.getText(),stundensatzbox.getText(),rdbtnanwesendja.isSelected(),bezahltstatusstring,anmbox.getText(),"",dokupaneformattedtext);
						dbconnector.newTermin(k, ter);
						// The file sync below looks up files through selectedKlient, so it must
						// point at the client the appointment was just saved for.
						selectedKlient=k;
					}else{
						// Edit mode keeps the stored status and invoice reference unless the
						// billable choice changes them.
						String bezahltstatusstring = t.getBezahltStatus();
						String rechnungstring = t.getRechnung();
						// Switching to Nein only matters if the appointment is not already
						// BEZAHLTSTATUS_NICHTVERRECHENBAR.
						if(rdbtnverrechnennein.isSelected()==true && (!t.getBezahltStatus().equals(EinzelTermin.BEZAHLTSTATUS_NICHTVERRECHENBAR))){
							if(!rechnungstring.equals("")){
								// With an invoice linked, Yes sets the status and clears the link;
								// No keeps the old status and invoice although the radio shows
								// Nein.
								int answer=JOptionPane.showOptionDialog(NewTerminPopup.this, "Achtung: Der Bezahlstatus wurde auf \"Nicht verrechenbar\" gesetzt, obwohl bereits eine Rechnung zu diesem Termin zugeordnet ist. Wenn Sie fortfahren, wird der Bezahlstatus auf \"Nicht verrechenbar\" gesetzt und " +
										"die Verknüpfung zur Rechnung entfernt. Die Rechnung selbst wird jedoch nicht gelöscht! \n Soll der Bezahlstatus auf \"Nicht verrechenbar\" gesetzt werden?", "Bezahlstatus Nicht verrechenbar", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
								if(answer==JOptionPane.YES_OPTION){
									bezahltstatusstring=EinzelTermin.BEZAHLTSTATUS_NICHTVERRECHENBAR;
									rechnungstring="";
								}
							}else{
								// No invoice but a status other than OFFEN: a confirmation is
								// needed, and No again keeps the old status.
								if(!t.getBezahltStatus().equals(EinzelTermin.BEZAHLTSTATUS_OFFEN)){
									int answer = JOptionPane.showOptionDialog(NewTerminPopup.this, "Achtung: Der Bezahlstatus wurde auf \"Nicht verrechenbar\" gesetzt, obwohl der Termin bereits verrechnet ist. Bitte achten sie darauf, die zugehörige Rechnung zu korrigieren. \n Soll der Bezahlstatus auf \"Nicht verrechenbar\" gesetzt werden?", "Bezahlstatus Nicht verrechenbar", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
									if(answer==JOptionPane.YES_OPTION){
										bezahltstatusstring=EinzelTermin.BEZAHLTSTATUS_NICHTVERRECHENBAR;
										rechnungstring="";
									}
								}else{
									// An open appointment without an invoice switches silently.
									bezahltstatusstring=EinzelTermin.BEZAHLTSTATUS_NICHTVERRECHENBAR;
								}
								
							}
						}
						// Ja on a previously non-billable appointment reopens it as OFFEN; any
						// other status is kept unchanged.
						if(rdbtnverrechnenja.isSelected()==true&&t.getBezahltStatus().equals(EinzelTermin.BEZAHLTSTATUS_NICHTVERRECHENBAR)){
							bezahltstatusstring=EinzelTermin.BEZAHLTSTATUS_OFFEN;
						}
						
						
						// Keeps the stored id and G_id; the date is read from the picker's text
						// field even when the picker is hidden, so a locked appointment keeps its
						// date.
						ter = new EinzelTermin(t.getId(),selectedKlient.getID(),t.getG_id(),datePicker.getJFormattedTextField().getText(),"","",uhrzeitbox.getText(),stundensatzbox.getText(),rdbtnanwesendja.isSelected(),bezahltstatusstring,anmbox.getText(),rechnungstring,dokupaneformattedtext);
						dbconnector.updateTermin(selectedKlient, t, ter);
					
					}
					
					// Set difference in both directions by File.equals: stored {a,b} against
					// working {b,c} deletes a and saves c, leaving b untouched.
					ArrayList<File> existingfiles = dbconnector.getAllFilesForTermin(selectedKlient,ter);
					ArrayList<File> deletefiles = new ArrayList<File>(existingfiles);
					deletefiles.removeAll(attacheddocuments);
					ArrayList<File> savefiles = new ArrayList<File>(attacheddocuments);
					savefiles.removeAll(existingfiles);
					
					
					// Removes the local copy if present, then the connector entry; each failure
					// shows its own message and the loop continues.
					for(File f : deletefiles){
						if(f.exists())f.delete();
						boolean deleted = dbconnector.deleteFile(ter, f,false);
						if(!deleted){
							JOptionPane.showMessageDialog(NewTerminPopup.this,"Fehler beim Löschen der Datei!","Fehler",JOptionPane.ERROR_MESSAGE);
						}
					}
					for(File f : savefiles){
						// writeFile result 1 means the file already exists and 2 an upload error;
						// any other value shows nothing.
						int erg = dbconnector.writeFile(ter, f,false);
						if(erg==1) JOptionPane.showMessageDialog(NewTerminPopup.this,"Fehler: Datei existiert bereits.","Fehler",JOptionPane.ERROR_MESSAGE);
						if(erg==2) JOptionPane.showMessageDialog(NewTerminPopup.this,"Fehler beim Hochladen der Datei!","Fehler",JOptionPane.ERROR_MESSAGE);
					}
					
					
					// Closes only after every write and file step has run, whatever their results.
					NewTerminPopup.this.setVisible(false);
					NewTerminPopup.this.dispose();
					
				}
			}
		});
		
		// Edit mode prefill; it runs after all listeners are attached, and setting the text fields
		// here fires none of them.
		if(t!=null){
			datePicker.getJFormattedTextField().setText(t.getDatum());
			uhrzeitbox.setText(t.getUhrzeit());
			stundensatzbox.setText(t.getStundensatz());
			// Both radios are set explicitly so the prefill never depends on the defaults chosen
			// above.
			rdbtnanwesendja.setSelected(t.isAnwesend());
			
			rdbtnanwesendnein.setSelected(!t.isAnwesend());
			String bezahltstatus = t.getBezahltStatus();
			// Every status other than BEZAHLTSTATUS_NICHTVERRECHENBAR shows as billable Ja.
			rdbtnverrechnenja.setSelected(!bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_NICHTVERRECHENBAR));
			rdbtnverrechnennein.setSelected(bezahltstatus.equals(EinzelTermin.BEZAHLTSTATUS_NICHTVERRECHENBAR));
			anmbox.setText(t.getAnmerkung());
			
			StyledDocument document = dokupane.getStyledDocument();
			String rtfstring = t.getDoku();
			// A missing documentation is shown as an empty editor.
			if(rtfstring==null)rtfstring="";
			try {
				// Text without the RTF header is inserted as plain text; text that starts with it
				// is parsed by the RTF kit through setText.
				if(!rtfstring.startsWith("{\\rtf")){
					document.insertString(0, rtfstring, null);
					
				}else{
					dokupane.setText(rtfstring);
				}
			} catch (BadLocationException e1) {
				System.out.println("RTFException!");
				e1.printStackTrace();
			}
			// A non-empty G_id locks the date, time, files and documentation. The hidden picker is
			// replaced by a label in the same cell, while rate, presence, billable and note stay
			// editable.
			if(t.getG_id()!=null&&(!t.getG_id().equals(""))	){
				datePicker.setVisible(false);
				JLabel datelabel = new JLabel(t.getDatum());
				topc.gridy=2;
				topc.gridx=1;
				topc.gridwidth=1;
				topc.insets = new Insets(2,10,2,10);
				topc.weightx=0.3;
				topc.weighty=0.0;
				this.getContentPane().add(datelabel,topc);
				dokumentanlegen.setEnabled(false);
				dokumentloeschen.setEnabled(false);
				dokupane.setEditable(false);
				dokupane.setFocusable(false);
				fettbutton.setEnabled(false);
				kursivbutton.setEnabled(false);
				unterstrichenbutton.setEnabled(false);
				farbbutton1.setEnabled(false);
				farbbutton2.setEnabled(false);
				farbbutton3.setEnabled(false);
				farbbutton4.setEnabled(false);
				farbbutton5.setEnabled(false);
				farbbutton6.setEnabled(false);
				farbbutton7.setEnabled(false);
				farbbutton8.setEnabled(false);
				farbbutton9.setEnabled(false);
				uhrzeitbox.setEnabled(false);
				
			}
			
			
			// Relabel for editing; the save handler decides create or update by t, not by these
			// texts.
			anlegen.setText("Speichern");
			title.setText("Termin bearbeiten");
		}
		
		
		
		// Packed after the edit-mode label is added, so its size is included.
		this.pack();
		uhrzeitbox.requestFocus();
		// Pressing Enter in the time field fires a JTextField action event, which is routed to the
		// save button as if it were clicked.
		AbstractAction action = new AbstractAction() {
		  public void actionPerformed(ActionEvent e) {
		    anlegen.doClick();
		  }
		};
		uhrzeitbox.addActionListener( action ) ;
		
		// Opens at the owner's top-left corner.
		this.setLocation(getParent().getLocation());
		// For a modal type this call blocks until the dialog is disposed, so the constructor
		// returns only after Save or Cancel.
		this.setVisible(true);
	}
	

	/**
	 * Rebuilds the list model from attacheddocuments in list order; it must be called after every
	 * change to that list for the view to match.
	 */
	private void fillDocuments() {
		modeldocs.removeAllElements();
		for(File f : attacheddocuments) modeldocs.addElement(f);
		
	}
	
	

}
