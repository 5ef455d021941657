/*
 * A modal dialog that collects an invoice's recipient, invoice date, tax rule, greeting style and
 * up to 20 line rows (quantity, description, rate), then passes them to the connector's
 * createRechnung. Each constructor stores the connector, and one also stores a client; all of them
 * then call initialize, which builds the form and pre-fills rows either from a list of single
 * appointments or from per-client appointment lists grouped by rate. The "Rechnung erstellen"
 * handler checks the rows, creates the invoice, stores the returned file in rechnung and disposes
 * the dialog. showDialog shows the dialog and returns that field, unless initialize set
 * zuvieleeintraege, in which case it reports an error and never shows the dialog.
 */
package ui;

import database.DBConnector;

import dataobjects.Institution;
import dataobjects.termin.EinzelTermin;
import dataobjects.termin.Termin;
import dataobjects.termintraeger.Klient;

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
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class NewIndividualRechnungPopup extends JDialog {
	
	/**
	 * Source of the address choices, the Word-mode flag that hides the greeting buttons, and the
	 * createRechnung call.
	 */
	private DBConnector dbconnector = null;
	
	/**
	 * Set only by the create handler, and read by showDialog after the modal setVisible returns.
	 */
	File rechnung = null;
	/**
	 * Client whose full name, birth date and note go onto the invoice; when it is null, the
	 * handler passes empty strings for these instead.
	 */
	Klient k = null;
	// The line-item rows: quantity, description and rate.
	ArrayList<JTextField> anzahlstunden = new ArrayList<JTextField>();
	ArrayList<JTextField> beschreibung = new ArrayList<JTextField>();
	ArrayList<JTextField> stundensatz = new ArrayList<JTextField>();
	/**
	 * Set by initialize when the grouped rows would need more than the 20 row fields; showDialog
	 * checks it before showing anything.
	 */
	boolean zuvieleeintraege = false;
	
	private static final long serialVersionUID = 1L;

	/**
	 * Blank form: empty header fields, §19 selected and the default single row.
	 */
	public NewIndividualRechnungPopup(Window owner, String message,
			Dialog.ModalityType modalityType, DBConnector connector) {
		super(owner, message, modalityType);
		dbconnector = connector;
		initialize("","","","",true, null, null);

	}
	
	
	/**
	 * One row per appointment, filled in initialize; k is kept so the create handler adds the
	 * client's details to the invoice.
	 */
	public NewIndividualRechnungPopup(Window owner, String message,
			Dialog.ModalityType modalityType, DBConnector connector, String dateiname, String empfaengername, String empfaengerstrassestring, String empfaengerort, boolean ust19, ArrayList<EinzelTermin> termine, Klient k) {
		super(owner, message, modalityType);
		dbconnector = connector;
		this.k = k;
		initialize(dateiname, empfaengername, empfaengerstrassestring, empfaengerort, ust19, termine, null);
	}
	
	
	

	/**
	 * The parameter anzahlstunden hides the field, so this. picks the text fields. leistungen and
	 * stundensaetze must hold at least as many entries as are copied, or get(i) throws; with an
	 * empty list the default row stays.
	 */
	public NewIndividualRechnungPopup(Window owner, String message,
			Dialog.ModalityType modalityType, DBConnector connector, String dateiname, String empfaengername, String empfaengerstrassestring, String empfaengerort, boolean ust19, ArrayList<String> anzahlstunden, ArrayList<String> leistungen, ArrayList<String> stundensaetze) {
		super(owner, message, modalityType);
		dbconnector = connector;
		initialize(dateiname, empfaengername, empfaengerstrassestring, empfaengerort, ust19, null, null);
		// The given rows replace the default row, up to the 20 rows there are.
		for(int i = 0; i < anzahlstunden.size() && i < this.anzahlstunden.size(); i++){
			this.anzahlstunden.get(i).setText(anzahlstunden.get(i));
			beschreibung.get(i).setText(leistungen.get(i));
			stundensatz.get(i).setText(stundensaetze.get(i));
		}
	}
	
	/**
	 * Rows are built from the open appointments in each client's list, one row per distinct rate,
	 * kept apart for single and group sessions.
	 */
	public NewIndividualRechnungPopup(Window owner, String message,
			Dialog.ModalityType modalityType, DBConnector connector, HashMap<Klient, ArrayList<EinzelTermin>> terminlisten) {
		super(owner, message, modalityType);
		dbconnector = connector;
		initialize("","","","",true, null, terminlisten);
	}
	
	
	/**
	 * Like the grouped constructor, but the header fields and tax choice are pre-filled as well.
	 */
	public NewIndividualRechnungPopup(Window owner, String message,
			Dialog.ModalityType modalityType, DBConnector connector, String dateiname, String empfaengername, String empfaengerstrassestring, String empfaengerort, boolean ust19, HashMap<Klient, ArrayList<EinzelTermin>> terminlisten) {
		super(owner, message, modalityType);
		dbconnector = connector;
		initialize(dateiname, empfaengername, empfaengerstrassestring, empfaengerort, ust19, null, terminlisten);
	}
	

	/**
	 * Builds every component, reusing the one constraints object topc for most adds, so each add
	 * takes whatever gridx, gridy, weights, insets and width were set before it; moving a block
	 * changes where later components land. The unchecked warning comes from the raw JList in the
	 * renderer.
	 */
	@SuppressWarnings("unchecked")
	private void initialize(String dateiname, String empfaengername, String empfaengerstrassestring, String empfaengerort, boolean ust19, ArrayList<EinzelTermin> termine, HashMap<Klient, ArrayList<EinzelTermin>> terminlisten) {
		getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints topc = new GridBagConstraints();
		topc.weightx = 0.1;
		topc.weighty = 0.1;
		topc.insets = new Insets(10, 10, 10, 10);
		topc.gridx = 0;
		topc.gridy = 0;
		topc.fill = GridBagConstraints.HORIZONTAL;
		topc.gridwidth = 2;
		JLabel title = new JLabel("Neue Rechnung");
		title.setFont(new Font(null, Font.BOLD, 20));
		getContentPane().add(title,topc);

		// Every row after the title uses tighter vertical insets.
		topc.insets = new Insets(2, 10, 2, 10);

		//RDBTNS fuer Grussauswahl:
		ButtonGroup buttonGroupgruss = new ButtonGroup();
		final JRadioButton rdbtngrussstandard, rdbtngrusssoneline, rdbtngrusssohne;
		rdbtngrussstandard = new JRadioButton();
		rdbtngrusssoneline = new JRadioButton();
		rdbtngrusssohne = new JRadioButton();
		JLabel grusslabel = new JLabel("Gruss: ");
		rdbtngrussstandard.setText("Standard");
		rdbtngrusssoneline.setText("Kurz");
		rdbtngrusssohne.setText("Ohne");
		
		JLabel rechnungsdatumlabel = new JLabel("Rechnungsdatum: ");
		final JTextField rechnungsdatumbox = new JTextField();
		
		//Adressenauswahl
		JButton uebertragbutton = new JButton("<- Adr. übertr.");
		// Column 2, row 5: the transfer button sits to the left of the address combo box in column
		// 3.
		topc.gridx = 2;
		topc.weightx = 0.8;
		topc.weighty = 0.8;
		topc.gridy = 5;
		topc.fill = GridBagConstraints.HORIZONTAL;
		topc.gridwidth = 1;
		getContentPane().add(uebertragbutton,topc);
		// Institutions come first, then billing addresses, in one combo box; addAll appends to the
		// list the connector returned.
		ArrayList<Institution> items = dbconnector.getInstitutions();
		items.addAll(dbconnector.getRechnungsadressen());
		
		final JComboBox<Institution> comboBoxInstitution = new JComboBox<Institution>(items.toArray(new Institution[0]));
		topc.gridx = 3;
		getContentPane().add(comboBoxInstitution,topc);
		// Shows each entry's name in the list and in the closed combo box, in place of its
		// toString text.
		comboBoxInstitution.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof Institution) {
                	Institution i = (Institution)value;
                    setText(i.getName());
                }
                return c;
            }
        });
		
		buttonGroupgruss.add(rdbtngrussstandard);
		buttonGroupgruss.add(rdbtngrusssoneline);
		buttonGroupgruss.add(rdbtngrusssohne);
		rdbtngrussstandard.setSelected(true);
		// Greeting buttons appear only when Word mode is off. Standard is selected either way, so
		// in Word mode the handler always passes greeting mode 0.
		if(!dbconnector.isRechnungsmodusWordEnabled()){
			topc.gridx = 3;
			topc.gridy = 1;
			topc.insets = new Insets(2,10,1,10);
			getContentPane().add(rdbtngrussstandard,topc);
			topc.gridy = 2;
			topc.insets = new Insets(1,10,2,10);
			getContentPane().add(rdbtngrusssoneline,topc);
			topc.gridy = 3;
			getContentPane().add(rdbtngrusssohne,topc);
			
			topc.insets = new Insets(2,10,2,10);
			topc.gridy = 1;
			topc.gridx = 2;
			getContentPane().add(grusslabel,topc);
		}
		
		// Row 4 holds the invoice date: its label in column 2 and the text field in column 3.
		topc.gridy = 4;
		topc.gridx = 3;
		rechnungsdatumbox.setPreferredSize(new Dimension(150,20));
		getContentPane().add(rechnungsdatumbox,topc);
		topc.gridy = 4;
		topc.gridx = 2;
		getContentPane().add(rechnungsdatumlabel,topc);

		JLabel namelabel = new JLabel("Dateiname:");
		final JTextField namebox = new JTextField();
		namebox.setPreferredSize(new Dimension(200, 20));
		topc.gridy = 1;
		topc.gridx = 0;
		topc.weightx = 0.1;
		topc.weighty = 0.1;
		topc.gridx = 1;
		topc.weightx = 0.8;
		topc.weighty = 0.8;
		namebox.setText(dateiname);

		JLabel empfaengerlabel = new JLabel("Empfänger Name:");
		final JTextField empfaengerbox = new JTextField();
		topc.gridy = 2;
		topc.gridx = 0;
		topc.weightx = 0.1;
		topc.weighty = 0.1;
		JPanel spacerpanel1 = new JPanel();
		spacerpanel1.setPreferredSize(new Dimension(20,20));
		getContentPane().add(spacerpanel1,topc);

		topc.gridy = 3;
		topc.gridx = 0;
		getContentPane().add(empfaengerlabel, topc);
		topc.gridx = 1;
		topc.weightx = 0.8;
		topc.weighty = 0.8;
		getContentPane().add(empfaengerbox,topc);
		empfaengerbox.setText(empfaengername);


		JLabel empfaengerstrasselabel = new JLabel("Empfänger Straße:");
		final JTextField empfaengerstrassebox = new JTextField();
		topc.gridy = 4;
		topc.gridx = 0;
		topc.weightx = 0.1;
		topc.weighty = 0.1;
		getContentPane().add(empfaengerstrasselabel, topc);
		topc.gridx = 1;
		topc.weightx = 0.8;
		topc.weighty = 0.8;
		getContentPane().add(empfaengerstrassebox,topc);
		empfaengerstrassebox.setText(empfaengerstrassestring);

		JLabel empfaengerortlabel = new JLabel("Empfänger Ort:");
		final JTextField empfaengerortbox = new JTextField();
		topc.gridy = 5;
		topc.gridx = 0;
		topc.weightx = 0.1;
		topc.weighty = 0.1;
		getContentPane().add(empfaengerortlabel, topc);
		topc.gridx = 1;
		topc.weightx = 0.8;
		topc.weighty = 0.8;
		getContentPane().add(empfaengerortbox,topc);
		empfaengerortbox.setText(empfaengerort);
		
		uebertragbutton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Copies the chosen address into the three recipient fields, e.g. street
				// "Hauptstraße" and number "5" give "Hauptstraße 5", and postcode plus town are
				// joined the same way.
				Institution inst = (Institution)comboBoxInstitution.getSelectedItem();
				empfaengerbox.setText(inst.getName());
				empfaengerstrassebox.setText(inst.getStrasse() + " " + inst.getStrassennummer());
				empfaengerortbox.setText(inst.getPlz() + " " + inst.getOrt());
			}});
		

		JLabel ustlabel = new JLabel("USt:");
		ButtonGroup buttonGroup = new ButtonGroup();
		final JRadioButton rdbtnust19, rdbtnust27;
		rdbtnust19 = new JRadioButton();
		rdbtnust27 = new JRadioButton();
		rdbtnust19.setText("§ 19 (Pth)");
		rdbtnust27.setText("§ 27 (Kleinunternehmer)");
		// Exactly one of the two buttons starts selected; the handler reads only whether the §19
		// button is selected.
		if(ust19) rdbtnust19.setSelected(true);
		else rdbtnust27.setSelected(true);
		buttonGroup.add(rdbtnust19);
		buttonGroup.add(rdbtnust27);
		topc.gridy = 6;
		topc.gridx = 0;
		topc.weightx = 0.1;
		topc.weighty = 0.1;
		getContentPane().add(ustlabel,topc);
		topc.gridy = 6;
		topc.gridx = 1;
		topc.weightx = 0.8;
		topc.weighty = 0.8;
		topc.gridwidth = 2;
		JPanel ustpanel = new JPanel();
		// A one-row, two-column grid puts the two tax buttons side by side.
		ustpanel.setLayout(new GridLayout(1,2));
		getContentPane().add(ustpanel,topc);

		GridBagConstraints ustc = new GridBagConstraints();
		ustc.weightx = 0;
		ustc.weighty = 0;
		ustc.insets = new Insets(0, 0, 0, 3);
		ustc.gridx =0;
		topc.weightx = 0.1;
		topc.weighty = 0.1;
		ustc.gridy = 0;
		ustc.fill = GridBagConstraints.HORIZONTAL;
		ustpanel.add(rdbtnust19);
		ustc.gridx = 1;
		topc.weightx = 0.8;
		topc.weighty = 0.8;
		
		ustpanel.add(rdbtnust27);
		topc.gridy = 7;
		topc.gridx = 0;
		topc.weightx = 0.1;
		topc.weighty = 0.1;
		topc.gridwidth = 1;
		JPanel spacerpanel = new JPanel();
		spacerpanel.setPreferredSize(new Dimension(20,20));
		// An empty 20×20 panel in row 7 leaves a gap before the line rows.
		getContentPane().add(spacerpanel,topc);

		topc.gridy = 8;
		topc.gridx = 0;

		JLabel leistunglabel = new JLabel("Leistung:");
		getContentPane().add(leistunglabel,topc);

		topc.gridx = 1;
		topc.weightx = 0.8;
		topc.weighty = 0.8;
		topc.gridwidth = 3;

		JPanel leistungspanel;


		topc.weightx = 0.8;
		topc.weighty = 0.8;
		topc.insets = new Insets(2, 10, 2, 50);
		// Builds 20 rows, placed at grid rows 8 to 27 in column 1 across three columns. Row i's
		// fields sit at index i in all three lists, and every later step depends on the three
		// lists staying the same length.
		for(int i = 0; i < 20; i++){
			final JTextField leistungbox1 = new JTextField();
			anzahlstunden.add(leistungbox1);
			final JTextField leistungbox2 = new JTextField();
			beschreibung.add(leistungbox2);
			final JTextField leistungbox3 = new JTextField();
			stundensatz.add(leistungbox3);

			leistungspanel = new JPanel();
			leistungspanel.setLayout(new GridBagLayout());

			topc.gridy = 8+i;
			getContentPane().add(leistungspanel, topc);

			GridBagConstraints lc = new GridBagConstraints();
			lc.weightx = 0.1;
			lc.weighty = 0.1;
			lc.insets = new Insets(0, 0, 0, 2);
			lc.gridx =0;
			lc.gridy = 0;
			lc.fill = GridBagConstraints.BOTH;
			// Quantity and rate get narrow preferred widths and low weights, so the description
			// field takes most of the extra width.
			leistungbox1.setPreferredSize(new Dimension(40,20));
			leistungspanel.add(leistungbox1,lc);
			lc.gridx = 1;
			lc.weightx = 0.9;
			lc.weighty = 0.9;
			leistungbox2.setPreferredSize(new Dimension(300,20));
			leistungspanel.add(leistungbox2,lc);
			lc.gridx = 2;
			lc.weightx = 0.1;
			lc.weighty = 0.1;
			leistungbox3.setPreferredSize(new Dimension(40,20));
			leistungspanel.add(leistungbox3,lc);
			
			// Appointment i fills row i with quantity 1; appointments past the twentieth get no
			// row. The date must split on "-" into at least three parts, which are reordered to
			// day.month.year, or values[2] throws.
			if(termine != null){
				if(termine.size() > i){
					leistungbox1.setText("1");
					EinzelTermin t = termine.get(i);
					String datum = t.getDatum();
					String[] values = datum.split("-");
					// A non-empty group id marks a group session, and the text says so; otherwise
					// the row is for a single session.
					if(t.getG_id() != null && !t.getG_id().equals("")){
						leistungbox2.setText("Psychotherapie Gruppe am " + values[2] + "." + values[1] + "." + values[0]);
					} else{
						leistungbox2.setText("Psychotherapie Einzel am " + values[2] + "." + values[1] + "." + values[0]);
					}
					leistungbox3.setText(t.getStundensatz());
				}
			}
		}
		
		// With no appointment list, row 0 gets a default row; the grouped fill below starts at row
		// 0 and overwrites it.
		if(termine == null || termine.isEmpty()){
		anzahlstunden.get(0).setText("1");
		beschreibung.get(0).setText("Einzelpsychotherapie");
		stundensatz.get(0).setText("65");
		}
		
		if(terminlisten != null && terminlisten.size() > 0){
			// The row index is shared across all clients. When the rate groups need more than the
			// 20 rows, no invoice is made, and showDialog says so.
			int eintraegeput = 0;
			for(Klient aktklient : terminlisten.keySet()){
				ArrayList<EinzelTermin> termineausliste = terminlisten.get(aktklient);
				// Counts, per rate string, how many open appointments this client has, kept
				// separately for single and group sessions. For example, single rates "65", "65"
				// and "80" give two rows: 2 at 65 and 1 at 80.
				HashMap<String, Integer> stundensaetzeeinzel = new HashMap<String, Integer>();
				HashMap<String, Integer> stundensaetzegruppe = new HashMap<String, Integer>();
				for(EinzelTermin t : termineausliste){
					String aktsatz = t.getStundensatz();
					// Only appointments whose status equals the open status are counted; any other
					// status leaves no row.
					if(t.getBezahltStatus().equals(Termin.BEZAHLTSTATUS_OFFEN)){
						if(t.getG_id() != null && !t.getG_id().equals("")){
							if(stundensaetzegruppe.containsKey(aktsatz)){
								stundensaetzegruppe.put(aktsatz, stundensaetzegruppe.get(aktsatz)+1);
							}else{
								stundensaetzegruppe.put(aktsatz, 1);
							}
						} else{
							if(stundensaetzeeinzel.containsKey(aktsatz)){
								stundensaetzeeinzel.put(aktsatz, stundensaetzeeinzel.get(aktsatz)+1);
							} else{
								stundensaetzeeinzel.put(aktsatz, 1);
							}
						}
					}
				}
				// Checked before any row of this client is written, so a client gets all of its
				// rows or none. For example, 18 rows used plus 2 single and 1 group rate gives 21
				// > 20, which stops the loop; rows already written for earlier clients keep their
				// text.
				if(eintraegeput + stundensaetzeeinzel.size() + stundensaetzegruppe.size() > anzahlstunden.size()){
					zuvieleeintraege = true;
					break;
				}
				// HashMap order decides the order of the rate rows inside a client; all single
				// rows come before the group rows.
				for(String satz : stundensaetzeeinzel.keySet()){
					JTextField leistungbox1 = anzahlstunden.get(eintraegeput);
					JTextField leistungbox2 = beschreibung.get(eintraegeput);
					JTextField leistungbox3 = stundensatz.get(eintraegeput);
					leistungbox1.setText(""+stundensaetzeeinzel.get(satz));
					leistungbox2.setText("Psychotherapie Einzel " + aktklient.getFullName());
					leistungbox3.setText(satz);
					eintraegeput++;
				}
				for(String satz : stundensaetzegruppe.keySet()){
					JTextField leistungbox1 = anzahlstunden.get(eintraegeput);
					JTextField leistungbox2 = beschreibung.get(eintraegeput);
					JTextField leistungbox3 = stundensatz.get(eintraegeput);
					leistungbox1.setText(""+stundensaetzegruppe.get(satz));
					leistungbox2.setText("Psychotherapie Gruppe " + aktklient.getFullName());
					leistungbox3.setText(satz);
					eintraegeput++;
				}
			}
		}



		JButton anlegen = new JButton("Rechnung erstellen");
		anlegen.setPreferredSize(new Dimension(200,30));
		anlegen.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// All three recipient fields must be non-empty; otherwise an error shows and the
				// dialog stays open.
				if(empfaengerbox.getText().equals("") || empfaengerstrassebox.getText().equals("") || empfaengerortbox.getText().equals("")){
					JOptionPane.showMessageDialog(NewIndividualRechnungPopup.this, "Bitte Daten eintragen!", "Fehler", JOptionPane.ERROR_MESSAGE);
				} else{
					String stunden = "";
					String leistung = "";
					String preis = "";
					ArrayList<String> stundenstring = new ArrayList<String>();
					ArrayList<String> leistungsstring = new ArrayList<String>();
					ArrayList<String> preisstring = new ArrayList<String>();
					// Rows with any empty field are skipped without a message; only complete rows
					// go onto the invoice.
					for(int i = 0; i < anzahlstunden.size(); i++){
						stunden = anzahlstunden.get(i).getText();
						leistung = beschreibung.get(i).getText();
						preis = stundensatz.get(i).getText();
						if(!stunden.equals("") && !leistung.equals("") && !preis.equals("")){
							boolean beistrichgefunden = false;
							// The rate may contain only digits and at most one comma, which must
							// be second or third from the end. For example, "65", "65,5" and
							// "65,50" pass, and "6,500" or "65.50" fail. The quantity and
							// description are not checked.
							for(int j = 0; j < preis.length(); j++){
								char c = preis.charAt(j);
								if(!Character.isDigit(c)){
									if(c == ','){
										if(beistrichgefunden){
											JOptionPane.showMessageDialog(NewIndividualRechnungPopup.this, "Bitte Stundensätze korrekt angeben (Entweder ganze Zahlen oder Dezimalzahlen mit Beistrich als Komma und zwei Nachkommastellen)!", "Fehler", JOptionPane.ERROR_MESSAGE);
											// Returning here leaves the dialog open with no
											// invoice created and rechnung unchanged.
											return;
										}
										beistrichgefunden = true;
										//es ist ein zweckmaessiger Beistrich, Überprüfen auf richtige Stelle
										if(preis.length()-2 == j || preis.length()-3 == j){
											// ok
										} else{
											JOptionPane.showMessageDialog(NewIndividualRechnungPopup.this,"Bitte Stundensätze korrekt angeben (Entweder ganze Zahlen oder Dezimalzahlen mit Beistrich als Komma und zwei Nachkommastellen)!", "Fehler", JOptionPane.ERROR_MESSAGE);
											return;
										}
									} else{
										
											JOptionPane.showMessageDialog(NewIndividualRechnungPopup.this, "Bitte Stundensätze korrekt angeben (Entweder ganze Zahlen oder Dezimalzahlen mit Beistrich als Komma und zwei Nachkommastellen)!", "Fehler", JOptionPane.ERROR_MESSAGE);
											return;
									}
								}
								
							}
							stundenstring.add(stunden);
							leistungsstring.add(leistung);
							preisstring.add(preis);
						}
					}
					// At least one complete row is needed before an invoice is created.
					if(stundenstring.isEmpty() || leistungsstring.isEmpty() || preisstring.isEmpty()){
						JOptionPane.showMessageDialog(NewIndividualRechnungPopup.this, "Bitte Daten eintragen!", "Fehler", JOptionPane.ERROR_MESSAGE);
					} else{
						boolean ust19 = rdbtnust19.isSelected();
						// Greeting mode passed on: 0 standard, 1 short, 2 none.
						int rechnungsmodus = 0;
						if(rdbtngrusssoneline.isSelected()) rechnungsmodus = 1;
						if(rdbtngrusssohne.isSelected()) rechnungsmodus = 2;
						if(k == null){
							rechnung = dbconnector.createRechnung(empfaengerbox.getText(), empfaengerstrassebox.getText(), empfaengerortbox.getText(), stundenstring, leistungsstring, preisstring, ust19, NewIndividualRechnungPopup.this, rechnungsmodus, rechnungsdatumbox.getText(), "", "", "");
						} else{
							String geb = k.getGeburtsdatum();
							// A birth date with three dash-separated parts becomes day.month.year;
							// any other form is passed as it stands.
							String[] gebparts = geb.split("-");
							if(gebparts.length == 3) geb = gebparts[2] + "." + gebparts[1] + "." + gebparts[0];
							rechnung = dbconnector.createRechnung(empfaengerbox.getText(), empfaengerstrassebox.getText(), empfaengerortbox.getText(), stundenstring, leistungsstring, preisstring, ust19, NewIndividualRechnungPopup.this, rechnungsmodus, rechnungsdatumbox.getText(), k.getFullName(), geb, k.getAnmerkung());
						}
						// Disposing ends the modal setVisible in showDialog, which then returns
						// the file stored just above.
						NewIndividualRechnungPopup.this.setVisible(false);
						NewIndividualRechnungPopup.this.dispose();
					}
				}
			}
		});
		JButton abbrechen = new JButton("Abbrechen");
		abbrechen.setPreferredSize(new Dimension(200,30));
		// A spacer at row 27, column 0, then the button panel at row 28 across three columns.
		topc.gridy = 27;
		topc.gridx = 0;
		topc.gridwidth = 1;
		topc.insets = new Insets(10,10,10,10);
		JPanel spacerpanel2 = new JPanel();
		spacerpanel2.setPreferredSize(new Dimension(20,20));
		getContentPane().add(spacerpanel2,topc);
		topc.gridy = 28;
		topc.gridx = 0;
		topc.gridwidth = 3;
		topc.weightx = 0.2;
		topc.weighty = 0.2;
		JPanel buttonpanel = new JPanel(new GridBagLayout());
		getContentPane().add(buttonpanel,topc);
		// topc is reused inside the button panel, so its grid position starts again at 0,0 there.
		topc.gridy = 0;
		topc.gridx = 0;
		topc.gridwidth = 1;
		
		buttonpanel.add(anlegen,topc);
		topc.gridx = 1;
		buttonpanel.add(abbrechen,topc);
		abbrechen.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Closes without creating an invoice, so showDialog returns whatever rechnung
				// already held, null here.
				NewIndividualRechnungPopup.this.setVisible(false);
				NewIndividualRechnungPopup.this.dispose();
			}

		});
		// Tab order: file name, the three recipient fields, the invoice date, then each row's
		// quantity, description and rate in turn. The combo box, buttons and radio buttons are not
		// in this list.
		Vector<Component> order = new Vector<Component>();
		order.add(namebox);
		order.add(empfaengerbox);
		order.add(empfaengerstrassebox);
		order.add(empfaengerortbox);
		order.add(rechnungsdatumbox);
		for(int i = 0; i < anzahlstunden.size(); i++){
			order.add(anzahlstunden.get(i));
			order.add(beschreibung.get(i));
			order.add(stundensatz.get(i));
		}
		// The policy class from NewClientPopup takes this ordered list of components.
		NewClientPopup.MyOwnFocusTraversalPolicy newPolicy = new NewClientPopup.MyOwnFocusTraversalPolicy(order);
		this.setFocusTraversalPolicy(newPolicy);
		pack();

		// Placed at the owner's top-left corner; this needs a non-null owner, because getParent
		// returns the owner window.
		setLocation(this.getParent().getLocation());
	}

	/**
	 * With a modal type, setVisible blocks until the dialog is disposed. Returns null after
	 * "Abbrechen", after closing the window, or when no invoice was created, as when the rows do
	 * not fit.
	 */
	public File showDialog(){
		// Checked before setVisible, so an oversized grouped invoice shows only the error message,
		// and the dialog is disposed without ever appearing.
		if(zuvieleeintraege){
			JOptionPane.showMessageDialog(getOwner(), "Zuviele Rechnungseinträge ausgewählt!", "Fehler", JOptionPane.ERROR_MESSAGE);
			dispose();
			return null;
		}
		// Returns whatever createRechnung gave back, which may itself be null.
		setVisible(true);
		return rechnung;
	}


}
