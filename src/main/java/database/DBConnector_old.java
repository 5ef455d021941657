/*
 * Stores clients, groups, institutions, billing addresses, persons, appointments, documentation
 * texts, attachments and income and expense entries as comma-separated text lines below the folder
 * in dbstring, and builds invoice PDFs and Word documents from them. Top-level files hold one
 * record per line; each client or group ID also gets its own folder with an appointment file, a
 * persons file, a doku subfolder with one text file per appointment and a files subfolder for
 * attachments named <ID>_<appointmentID>_<name>. Every read reopens and parses its file, updates
 * rewrite the whole file with each occurrence of the old record's toString text swapped for the
 * new one, and deletes swap it for an empty string, which the appointment, person and income
 * readers skip. The getMax...ID methods scan stored records for the highest numeric ID. Invoices
 * come from a LaTeX template, a batch file and a modal dialog as the wait, and Word documents are
 * built with Apache POI.
 */
package database;

import dataobjects.EinkunftAusgabe;
import dataobjects.Institution;
import dataobjects.Person;
import dataobjects.termin.EinzelTermin;
import dataobjects.termin.GruppenTermin;
import dataobjects.termin.Termin;
import dataobjects.termintraeger.Gruppe;
import dataobjects.termintraeger.Klient;
import dataobjects.termintraeger.TerminTraeger;

import java.awt.Component;
import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JOptionPane;

import org.apache.commons.dbutils.DbUtils;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * Holds only path settings plus four text fields used while filling the invoice template; no
 * records are cached, so each call sees the files as they are at that moment.
 */
public class DBConnector_old {
	
	//folderpath needs a ending backslash.
	private String dbstring;
	/**
	 * These top-level file names are concatenated straight onto dbstring, as dbstring +
	 * clientsfile.
	 */
	private String clientsfile;
	private String institutionsfile;
	private String rechnungsadressenfile;
	private String einkuenftefile;
	private String ausgabenfile;
	private String personsfile;
	/**
	 * terminfile and personsfile are suffixes inside an entity's own folder: for ID 12 the
	 * appointment path is <dbstring>12\12<terminfile>.
	 */
	private String terminfile;
	private String dokufile;
	private String groupsfile;
	
	/**
	 * Leaves every path field null, so the file methods need the nine-argument constructor to find
	 * anything.
	 */
	public DBConnector_old()
	{
		
	}
	
	/**
	 * The parameters come in a different order from the fields: groupsfile, einkuenftefile and
	 * ausgabenfile follow terminfile, so callers must pass them in exactly this order.
	 */
	public DBConnector_old(String dbstring, String clientsfile, String institutionsfile,
			String rechnungsadressenfile, String personsfile, String terminfile,
			String groupsfile, String einkuenftefile, String ausgabenfile)
	{
		this.dbstring = dbstring;
		this.clientsfile = clientsfile;
		this.institutionsfile = institutionsfile;
		this.rechnungsadressenfile = rechnungsadressenfile;
		this.personsfile = personsfile;
		this.terminfile = terminfile;
		this.groupsfile = groupsfile;
		dokufile = dokufile;
		this.einkuenftefile = einkuenftefile;
		this.ausgabenfile = ausgabenfile;
	}

	/**
	 * Used with String.split, so it is read as a regular expression, values cannot contain commas,
	 * and trailing empty fields vanish: "7,a,," splits to ["7","a"].
	 */
	public static String COMMA_DELIMITER = ",";
	
	/**
	 * Parses each line of the clients file, read as Cp1252, into a Klient; unlike the appointment
	 * readers it does not skip blank lines, so every line becomes a record.
	 */
	public ArrayList<Klient> getClients()
	{
		ArrayList<Klient> clients = new ArrayList<Klient>();
		try (BufferedReader br = new BufferedReader(
				new InputStreamReader(new BufferedInputStream(
						new FileInputStream(dbstring + clientsfile)), Charset.forName("Cp1252"))))
		{
			String line;
			
			while((line = br.readLine()) != null)
			{
				String[] values = line.split(COMMA_DELIMITER);
				clients.add(new Klient(Arrays.asList(values)));
			}
			
			br.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while getClients()");
		}
		catch(IOException ex)
		{
			System.out.println("IOException while getClients()");
		}
		return clients;
	}
	
	/**
	 * Keys the clients by ID; when two lines share an ID the later line in the file wins, as put
	 * overwrites.
	 */
	public HashMap<String, Klient> getClientsMap()
	{
		HashMap<String, Klient> clientsmap = new HashMap<String, Klient>();
		
		for(Klient k : getClients())
		{
			clientsmap.put(k.getID(), k);
		}
		
		return clientsmap;
	}
	
	/**
	 * Rereads the whole clients file on each call and returns the first client whose ID matches,
	 * or null when none does.
	 */
	public Klient getClientByID(String ID)
	{
		Klient k;
		
		for(Iterator<Klient> it = getClients().iterator(); it.hasNext();)
		{
			k = it.next();
			if(k.getID().equals(ID))
			{
				return k;
			}
		}
		
		return null;
	}
	
	public ArrayList<Klient> getClientsForGroup(Gruppe g)
	{
		ArrayList<Klient> clients = getClients();
		ArrayList<Klient> returnclients = new ArrayList<Klient>();
		
		//TODO: do something here, where we iterate over all clients to know if they take part in the group
		
		return returnclients;
	}
	
	/**
	 * Same line-by-line parsing as getClients, applied to the groups file in Cp1252.
	 */
	public ArrayList<Gruppe> getGroups()
	{
		ArrayList<Gruppe> groups = new ArrayList<Gruppe>();
		try (BufferedReader br = new BufferedReader(
				new InputStreamReader(new BufferedInputStream(
						new FileInputStream(dbstring + groupsfile)), Charset.forName("Cp1252")))) 
		{
			String line;
			while((line = br.readLine()) != null)
			{
				String[] values = line.split(COMMA_DELIMITER);
				groups.add(new Gruppe(Arrays.asList(values)));	
			}
			br.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while getGroups()");
		}
		catch(IOException ex)
		{
			System.out.println("IOException while getGroups()");
		}
		return groups;
	}
	
	/**
	 * Reads through FileReader, which uses the platform default charset rather than the Cp1252
	 * used for clients and groups.
	 */
	public ArrayList<Institution> getInstitutions()
	{
		ArrayList<Institution> institutions = new ArrayList<Institution>();
		try (BufferedReader br = new BufferedReader(new FileReader(dbstring + institutionsfile))) 
		{
			String line;
			while((line = br.readLine()) != null)
			{
				String[] values = line.split(COMMA_DELIMITER);
				institutions.add(new Institution(Arrays.asList(values)));
			}
			
			br.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while getInstitutions()");
		}
		catch(IOException ex)
		{
			System.out.println("IOException while getInstitutions()");
		}
		return institutions;
	}
	

	/**
	 * Parses the billing-address file into the same Institution type; its error messages are the
	 * same text as getInstitutions prints.
	 */
	public ArrayList<Institution> getRechnungsadressen()
	{
		ArrayList<Institution> institutions = new ArrayList<Institution>();
		try (BufferedReader br = new BufferedReader(new FileReader(dbstring + rechnungsadressenfile))) 
		{
			String line;
			while((line = br.readLine()) != null)
			{
				String[] values = line.split(COMMA_DELIMITER);
				institutions.add(new Institution(Arrays.asList(values)));
			}
			
			br.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while getInstitutions()");
		}
		catch(IOException ex)
		{
			System.out.println("IOException while getInstitutions()");
		}
		return institutions;
	}

	public void newClient(Klient client)
	{
		// Appends as Cp1252, the charset in which getClients and the update methods read and
		// rewrite the file.
		try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dbstring + clientsfile, true), Charset.forName("Cp1252"))))
		{
			// client.toString() has to give the exact line text that updateClient, closeClient and
			// openClient later search for, so it must match what was appended here.
			bw.write(client.toString());
			bw.newLine();			
			bw.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while newClients()");
		}
		catch(IOException ex)
		{
			System.out.println("IOException while newClients()");
		}
	}
	
	/**
	 * Every line is rewritten with replace, which takes the old and the new record text literally.
	 * Every line containing the old text changes, not only the first. The lines are fully collected
	 * before Files.write overwrites the same file, so reading is finished before writing starts.
	 * Returns 0 on success, 1 on I/O failure.
	 */
	public int updateClient(Klient oldclient, Klient newclient)
	{
		Path path = Paths.get(dbstring + clientsfile);
		try
		{
			Stream<String> lines = Files.lines(path, Charset.forName("Cp1252"));
			String oldclientstring = oldclient.toString();
			String newclientstring = newclient.toString();
			List<String> replaced = lines.map(line -> line.replace(oldclientstring, newclientstring)).collect(Collectors.toList());
			Files.write(path, replaced, Charset.forName("Cp1252"));
			lines.close();
			return 0;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			return 1;
		}  
	}
	
	//newgroup
	public void newGroup(Gruppe g)
	{
		try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dbstring + groupsfile, true), Charset.forName("Cp1252"))))
		{
			bw.write(g.toString());
			bw.newLine();			
			bw.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while newGrup()");
		}
		catch(IOException ex)
		{
			System.out.println("IOException while newGroup()");
		}
	}
	
	/**
	 * Same replace rewrite as updateClient, on the groups file: 0 on success, 1 on I/O failure.
	 */
	public int updateGroup(Gruppe oldgroup, Gruppe newgroup)
	{
		Path path = Paths.get(dbstring + groupsfile);
		try
		{
			Stream<String> lines = Files.lines(path, Charset.forName("Cp1252"));
			String oldgroupstring = oldgroup.toString();
			String newgroupstring = newgroup.toString();
			List<String> replaced = lines.map(line -> line.replace(oldgroupstring, newgroupstring)).collect(Collectors.toList());
			Files.write(path, replaced, Charset.forName("Cp1252"));
			lines.close();
			return 0;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			return 1;
		}  
	}
	
	/**
	 * Appends the person's text line to <dbstring><id>\<id><personsfile>, creating the file first
	 * if needed; the client folder is expected to exist, because createNewFile does not create
	 * parent folders and its IOException is only printed.
	 */
	public void newPerson(Klient k, Person p)
	{
		try
		{
			String clientID = k.getID();
			File tmpDirFile = new File(dbstring + clientID + "\\" + clientID + personsfile);
			boolean existsFile = tmpDirFile.exists();
			if(!existsFile)
			{
				tmpDirFile.createNewFile();
			}
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpDirFile, true), Charset.forName("Cp1252")));
			bw.write(p.toString());
			bw.newLine();
			bw.close();
				
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while newPerson()");
		}
		catch(IOException e)
		{
			System.out.println("IOException while newPerson()" + e);
		}
	}
	
	/**
	 * Appends the group appointment to the group's appointment file, creating the group folder and
	 * file if missing, then stores doku as that appointment's documentation file.
	 */
	public void newGruppenTermin(Gruppe g, GruppenTermin gt, String doku)
	{
		try
		{
			String groupid = g.getID();
			File tmpDirFile = new File(dbstring + groupid + "\\" + groupid + terminfile);
			File tmpDirDir = new File(dbstring + groupid + "\\");
			boolean existsFile = tmpDirFile.exists();
			boolean existsDir = tmpDirDir.exists();
			// mkdir creates only the last folder level, so dbstring itself must already exist for
			// this to succeed.
			if(!existsDir)
			{
				tmpDirDir.mkdir();
			}
			if(!existsFile)
			{
				tmpDirFile.createNewFile();
			}
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dbstring + groupid + "\\" + groupid + terminfile, true), Charset.forName("Cp1252")));
			bw.write(gt.toString());
			bw.newLine();
			bw.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while newGruppentermin()");
		}
		catch(IOException e)
		{
			System.out.println("IOException while newGruppentermin()" + e);
		}
		
		// Runs after the try block, so the documentation is written even when appending the
		// appointment line failed.
		newDoku(g, gt, doku);
	}
	
	/**
	 * Same folder and file creation as newGruppenTermin, but for a client; the documentation file
	 * is written only when the appointment carries a non-null doku text.
	 */
	public void newTermin(Klient k, EinzelTermin t)
	{
		try 
		{
			String clientID = k.getID();
			File tmpDirFile = new File(dbstring + clientID + "\\" + clientID + terminfile);
			File tmpDirDir = new File(dbstring + clientID + "\\");
			boolean existsFile = tmpDirFile.exists();
			boolean existsDir = tmpDirDir.exists();
			if(!existsDir)
			{
				tmpDirDir.mkdir();
			}
			if(!existsFile)
			{
				tmpDirFile.createNewFile();
			}
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dbstring + clientID + "\\" + clientID + terminfile, true), Charset.forName("Cp1252")));
			bw.write(t.toString());
			bw.newLine();
			bw.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while newTermin()");
		}
		catch(IOException e)
		{
			System.out.println("IOException while newTermin()" + e);
		}
		
		if(t.getDoku() != null)
		{
			newDoku(k, t, t.getDoku());
		}		
	}
	
	/**
	 * These four overloads convert the old appointment to its stored text where needed and pick
	 * whether the documentation file is rewritten too; the String forms take that stored text
	 * directly.
	 */
	public int updateTermin(Klient k, EinzelTermin oldtermin, EinzelTermin newtermin)
	{
		return updateTermin(k, oldtermin.toString(), newtermin);
	}
	
	public int updateTermin(Klient k, String oldtermin, EinzelTermin newtermin)
	{
		return updateTerminInternal(k, oldtermin, newtermin, true);
	}
	
	public int updateTerminWithoutDoku(Klient k, EinzelTermin oldtermin, EinzelTermin newtermin)
	{
		return updateTerminWithoutDoku(k, oldtermin.toString(), newtermin);
	}
	
	public int updateTerminWithoutDoku(Klient k, String oldtermin, EinzelTermin newtermin)
	{
		return updateTerminInternal(k, oldtermin, newtermin, false);
	}
	
	/**
	 * Returns 0 when the appointment file was rewritten and 1 on I/O failure; a failure while
	 * rewriting the documentation file is printed inside updateDoku and still yields 0.
	 */
	public int updateTerminInternal(Klient k, String oldtermin, EinzelTermin newtermin, boolean updatedoku)
	{
		String clientID = k.getID();
		Path path = Paths.get(dbstring + clientID + "\\" + clientID + terminfile);
		try
		{
			Stream<String> lines = Files.lines(path, Charset.forName("Cp1252"));
			// oldtermin is already a String here, so toString returns it unchanged.
			String oldterminstring = oldtermin.toString();
			String newterminstring = newtermin.toString();
			List<String> replaced = lines.map(line -> line.replace(oldterminstring, newterminstring)).collect(Collectors.toList());
			Files.write(path, replaced, Charset.forName("Cp1252"));
			lines.close();
			if(updatedoku)
			{
				// The new documentation comes from newtermin.getDoku(), and the doku file name
				// uses newtermin's ID, so an ID change writes a file under the new ID.
				updateDoku(k, newtermin, newtermin.getDoku());				
			}
			return 0;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			return 1;
		}  
	}
	
	/**
	 * Group appointments take their documentation as a separate argument instead of from the
	 * appointment object, and the documentation file is always rewritten here.
	 */
	public int updateGruppentermin(Gruppe g, GruppenTermin oldtermin, GruppenTermin newtermin, String doku)
	{
		return updateGruppentermininternal(g, oldtermin.toString(), newtermin, doku, true);
	}
	
	public int updateGruppentermininternal(Gruppe g, String oldtermin, GruppenTermin newtermin, String doku, boolean updatedoku)
	{
		String groupid = g.getID();
		Path path = Paths.get(dbstring + groupid + "\\" + groupid + terminfile);
		try
		{
			Stream<String> lines = Files.lines(path, Charset.forName("Cp1252"));
			String oldterminstring = oldtermin.toString();
			String newterminstring = newtermin.toString();
			List<String> replaced = lines.map(line -> line.replace(oldterminstring, newterminstring)).collect(Collectors.toList());
			Files.write(path, replaced, Charset.forName("Cp1252"));
			lines.close();
			if(updatedoku)
			{
				updateDoku(g, newtermin, doku);				
			}
			return 0;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			return 1;
		} 
		
	}
	
	/**
	 * Returns an empty list when the group has no appointment file yet; blank lines, such as those
	 * left by deleteGruppenTerminInklDoku, are skipped.
	 */
	public ArrayList<GruppenTermin> getTermine(Gruppe g)
	{
		ArrayList<GruppenTermin> termine = new ArrayList<GruppenTermin>();
		
		String groupid = g.getID();
		File tmpDirFile = new File(dbstring + groupid + "\\" + groupid + terminfile);
		boolean existsFile = tmpDirFile.exists();
		if(!existsFile)
		{
			return termine;
		}
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(tmpDirFile), Charset.forName("Cp1252"))))
		{
			String line;
			while((line = br.readLine()) != null)
			{
				if(!line.equals(""))
				{
					String[] values = line.split(COMMA_DELIMITER);
					termine.add(new GruppenTermin(Arrays.asList(values)));
				}
			}
			br.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while getTermine()");
		}
		catch(IOException ex)
		{
			System.out.println("IOException while getTermine()");
		}
		return termine;
		
	}
	
	/**
	 * The Klient and String overloads delegate to getTermineInternal with a filter: null returns
	 * every line, true only IDs not starting with "g", false only IDs starting with "g".
	 */
	public ArrayList<EinzelTermin> getAllTermine(Klient k)
	{
		return getTermineInternal(k.getID(), null);
	}
	
	public ArrayList<EinzelTermin> getAllTermine(String k)
	{
		return getTermineInternal(k, null);
	}
	
	public ArrayList<EinzelTermin> getEinzelTermine(Klient k)
	{
		return getTermineInternal(k.getID(), true);
	}
	
	public ArrayList<EinzelTermin> getEinzelTermine(String k)
	{
		return getTermineInternal(k, true);
	}
	
	public ArrayList<EinzelTermin> getGruppenTermine(Klient k)
	{
		return getTermineInternal(k.getID(), false);
	}
	
	public ArrayList<EinzelTermin> getGruppenTermine(String klientID)
	{
		return getTermineInternal(klientID, false);
	}
	
	/**
	 * Searches only the client's "g"-prefixed appointments and returns the first one with the
	 * given ID, or null.
	 */
	public EinzelTermin getEinzelTerminForGruppen(String klientID, String terminID)
	{
		EinzelTermin et;
		for(Iterator<EinzelTermin> it = getGruppenTermine(klientID).iterator(); it.hasNext();)
		{
			et = it.next();
			if(et.getId().equals(terminID))
			{
				return et;
			}
		}
		
		return null;
	}
	
	/**
	 * Reads the group appointment file exactly as getTermine(Gruppe) does, returning the same
	 * list.
	 */
	public ArrayList<GruppenTermin> getGruppenTermine(Gruppe g)
	{
		ArrayList<GruppenTermin> termine = new ArrayList<GruppenTermin>();
		
		String groupid = g.getID();
		File tmpDirFile = new File(dbstring + groupid + "\\" + groupid + terminfile);
		boolean existsFile = tmpDirFile.exists();
		if(!existsFile)
		{
			return termine;
		}
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(tmpDirFile), Charset.forName("Cp1252"))))
		{
			String line;
			while((line = br.readLine()) != null)
			{
				if(!line.equals(""))
				{
					String[] values = line.split(COMMA_DELIMITER);
					termine.add(new GruppenTermin(Arrays.asList(values)));
				}
			}
			br.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while getGruppenTermine(Group)");
		}
		catch(IOException ex)
		{
			System.out.println("IOException while getGruppenTermine(Group)");
		}
		return termine;
	}
	
	/**
	 * All client appointment lines are parsed as EinzelTermin, including group entries stored in
	 * the client's own file, and the first field decides the filter: "gt4" passes with einzel
	 * false, "7" with einzel true, both with null.
	 */
	private ArrayList<EinzelTermin> getTermineInternal(String klientID, Boolean einzel)
	{
		ArrayList<EinzelTermin> termine = new ArrayList<EinzelTermin>();
		
		String clientID = klientID;
		File tmpDirFile = new File(dbstring + clientID + "\\" + clientID + terminfile);
		boolean existsFile = tmpDirFile.exists();
		if(!existsFile)
		{
			return termine;
		}
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(tmpDirFile), Charset.forName("Cp1252"))))
		{
			String line;
			while((line = br.readLine()) != null)
			{
				if(!line.equals(""))
				{
					String[] values = line.split(COMMA_DELIMITER);
					// A line made only of commas splits to an empty array, as "," gives [], since
					// split drops trailing empty strings, so this check keeps values[0] from
					// failing.
					if(values.length > 0)
					{
						if(einzel == null)
						{
							termine.add(new EinzelTermin(Arrays.asList(values)));
						}
						else if(!values[0].startsWith("g") && einzel == true)
						{
							termine.add(new EinzelTermin(Arrays.asList(values)));
						}
						else if(values[0].startsWith("g") && einzel == false)
						{
							termine.add(new EinzelTermin(Arrays.asList(values)));
						}
					}
					
					
				}
			}
			br.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while getTermine()");
		}
		catch(IOException ex)
		{
			System.out.println("IOException while getTermine()");
		}
		return termine;
	}
	
	/**
	 * Writes doku to <dbstring><groupID>\doku\<groupID>_doku_<appointmentID>.txt, replacing any
	 * earlier content, since FileWriter opens without append.
	 */
	public void newDoku(Gruppe g, GruppenTermin gt, String doku)
	{
		try 
		{
			String groupid = g.getID();
			File tmpDirFile = new File(dbstring + groupid + "\\doku\\" + groupid + "_doku_" + gt.getId() + ".txt");
			File tmpDirDir = new File(dbstring + groupid + "\\doku\\");
			boolean existsFile = tmpDirFile.exists();
			boolean existsDir = tmpDirDir.exists();
			// Only the doku folder is created; the group folder above it must exist, which
			// newGruppenTermin ensures before calling this.
			if(!existsDir)
			{
				tmpDirDir.mkdir();
			}
			if(!existsFile)
			{
				tmpDirFile.createNewFile();
			}
			// FileWriter uses the platform default charset, unlike the Cp1252 record files;
			// getDoku reads it back with FileReader, the same default.
			BufferedWriter bw = new BufferedWriter(new FileWriter(tmpDirFile));
			bw.write(doku);
			bw.newLine();
			bw.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while newDoku(Gruppe)");
		}
		catch(IOException e)
		{
			System.out.println("IOException while newDoku(Gruppe)" + e);
		}
	}
	
	/**
	 * Client counterpart of newDoku(Gruppe): same folder layout under the client ID, same
	 * overwrite.
	 */
	public void newDoku(Klient k, EinzelTermin t, String doku)
	{
		try 
		{
			String clientID = k.getID();
			File tmpDirFile = new File(dbstring + clientID + "\\doku\\" + clientID + "_doku_" + t.getId() + ".txt");
			File tmpDirDir = new File(dbstring + clientID + "\\doku\\");
			boolean existsFile = tmpDirFile.exists();
			boolean existsDir = tmpDirDir.exists();
			if(!existsDir)
			{
				tmpDirDir.mkdir();
			}
			if(!existsFile)
			{
				tmpDirFile.createNewFile();
			}
			BufferedWriter bw = new BufferedWriter(new FileWriter(tmpDirFile));
			bw.write(doku);
			bw.newLine();
			bw.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while newDoku()");
		}
		catch(IOException e)
		{
			System.out.println("IOException while newDoku()" + e);
		}
	}
	
	/**
	 * Behaves exactly like newDoku: creates the folder and file if missing and replaces the whole
	 * text.
	 */
	public void updateDoku(Klient k, EinzelTermin termin, String doku)
	{
		try 
		{
			String clientID = k.getID();
			File tmpDirFile = new File(dbstring + clientID + "\\doku\\" + clientID + "_doku_" + termin.getId() + ".txt");
			File tmpDirDir = new File(dbstring + clientID + "\\doku\\");
			boolean existsFile = tmpDirFile.exists();
			boolean existsDir = tmpDirDir.exists();
			if(!existsDir)
			{
				tmpDirDir.mkdir();
			}
			if(!existsFile)
			{
				tmpDirFile.createNewFile();
			}
			BufferedWriter bw = new BufferedWriter(new FileWriter(tmpDirFile));
			bw.write(doku);
			bw.newLine();
			bw.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while updateDoku()");
		}
		catch(IOException e)
		{
			System.out.println("IOException while updateDoku()" + e);
		}
	}
	
	/**
	 * Group counterpart of updateDoku, same path pattern and overwrite.
	 */
	public void updateDoku(Gruppe g, GruppenTermin termin, String doku)
	{
		try 
		{
			String groupid = g.getID();
			File tmpDirFile = new File(dbstring + groupid + "\\doku\\" + groupid + "_doku_" + termin.getId() + ".txt");
			File tmpDirDir = new File(dbstring + groupid + "\\doku\\");
			boolean existsFile = tmpDirFile.exists();
			boolean existsDir = tmpDirDir.exists();
			if(!existsDir)
			{
				tmpDirDir.mkdir();
			}
			if(!existsFile)
			{
				tmpDirFile.createNewFile();
			}
			BufferedWriter bw = new BufferedWriter(new FileWriter(tmpDirFile));
			bw.write(doku);
			bw.newLine();
			bw.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while updateDoku()");
		}
		catch(IOException e)
		{
			System.out.println("IOException while updateDoku()" + e);
		}
	}
	
	/**
	 * Returns "" when no documentation file exists, otherwise the lines joined with "\n"; the
	 * trailing newline newDoku adds is not kept, so "a\nb" written comes back as "a\nb".
	 */
	public String getDoku(Gruppe g, GruppenTermin gt)
	{
		String line;
		String gesamtline = "";
		try
		{
			String groupid = g.getID();
			File tmpDirFile = new File(dbstring + groupid + "\\doku\\" + groupid + "_doku_" + gt.getId() + ".txt");
			boolean existsFile = tmpDirFile.exists();
			if(!existsFile)
			{
				return "";
			}
			BufferedReader br = new BufferedReader(new FileReader(tmpDirFile));
			while((line = br.readLine()) != null)
			{
				// While the text gathered is still empty, a new line replaces it instead of being
				// appended, so leading empty lines drop out: lines "", "", "x" yield "x".
				if(gesamtline.equals(""))
				{
					gesamtline = line;
				}
				else
				{
					gesamtline += ("\n" + line);
				}
			}
			br.close();
			return gesamtline;
		}	
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while getDoku()");
		}
		catch(IOException e)
		{
			System.out.println("IOException while getDoku()" + e);
		}
		return gesamtline;
	}
	
	/**
	 * Same reading and joining as getDoku(Gruppe), using the client's doku folder.
	 */
	public String getDoku(Klient k, EinzelTermin t)
	{
		String line;
		String gesamtline = "";
		try 
		{
			String clientID = k.getID();
			File tmpDirFile = new File(dbstring + clientID + "\\doku\\" + clientID + "_doku_" + t.getId() + ".txt");
			boolean existsFile = tmpDirFile.exists();
			if(!existsFile)
			{
				return "";
			}
			BufferedReader br = new BufferedReader(new FileReader(tmpDirFile));
			while((line = br.readLine()) != null)
			{
				if(gesamtline.equals(""))
				{
					gesamtline = line;
				}
				else
				{
					gesamtline += ("\n" + line);
				}
			}
			br.close();
			return gesamtline;
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while getDoku()");
		}
		catch(IOException e)
		{
			System.out.println("IOException while getDoku()" + e);
		}		
		return gesamtline;
	}
	
	/**
	 * Returns the documentation file for the appointment, or null when it has not been written
	 * yet.
	 */
	public File getDokuFile(Klient k, EinzelTermin t)
	{
		String clientID = k.getID();
		File tmpDirFile = new File(dbstring + clientID + "\\doku\\" + clientID + "_doku_" + t.getId() + ".txt");
		boolean existsFile = tmpDirFile.exists();
		if(!existsFile)
		{
			return null;
		}		
		return tmpDirFile;		
	}
	
	public File getDokuFile(Gruppe g, GruppenTermin gt)
	{
		String groupID = g.getID();
		File tmpDirFile = new File(dbstring + groupID + "\\doku\\" + groupID + "_doku_" + gt.getId() + ".txt");
		boolean existsFile = tmpDirFile.exists();
		if(!existsFile)
		{
			return null;
		}		
		return tmpDirFile;		
	}
	
	/**
	 * Returns 2 when the client is already closed, 0 after rewriting its line with the closed flag
	 * set, and 3 on I/O failure.
	 */
	public int closeClient(Klient client)
	{
		if(client.isAbgeschlossen())
		{
			return 2;
		}
		Path path = Paths.get(dbstring + clientsfile);
		try
		{
			Stream<String> lines = Files.lines(path, Charset.forName("Cp1252"));
			// The old text must be taken before setAbgeschlossen, because toString reflects the
			// flag and the rewrite needs the line as stored; if Files.write then fails, the object
			// stays closed while the file does not.
			String oldclientstring = client.toString();
			client.setAbgeschlossen(true);
			String newclientstring = client.toString();
			List<String> replaced = lines.map(line -> line.replace(oldclientstring, newclientstring)).collect(Collectors.toList());
			Files.write(path, replaced, Charset.forName("Cp1252"));
			lines.close();
			return 0;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			return 3;
		}  
	}
	
	/**
	 * Same flow and return codes as closeClient, applied to the groups file.
	 */
	public int closeGroup(Gruppe group)
	{
		if(group.isAbgeschlossen())
		{
			return 2;
		}
		Path path = Paths.get(dbstring + groupsfile);
		try
		{
			Stream<String> lines = Files.lines(path, Charset.forName("Cp1252"));
			String oldgroupstring = group.toString();
			group.setAbgeschlossen(true);
			String newgroupstring = group.toString();
			List<String> replaced = lines.map(line -> line.replace(oldgroupstring, newgroupstring)).collect(Collectors.toList());
			Files.write(path, replaced, Charset.forName("Cp1252"));
			lines.close();
			return 0;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			return 3;
		}  
	}
	
	/**
	 * Inverse of closeClient: 2 when the client is not closed, 0 after clearing the flag in the
	 * file, 3 on I/O failure.
	 */
	public int openClient(Klient client)
	{
		if(!client.isAbgeschlossen())
		{
			return 2;
		}
		Path path = Paths.get(dbstring + clientsfile);
		try
		{
			Stream<String> lines = Files.lines(path, Charset.forName("Cp1252"));
			String oldclientstring = client.toString();
			client.setAbgeschlossen(false);
			String newclientstring = client.toString();
			List<String> replaced = lines.map(line -> line.replace(oldclientstring, newclientstring)).collect(Collectors.toList());
			Files.write(path, replaced, Charset.forName("Cp1252"));
			lines.close();
			return 0;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			return 3;
		}  
	}
	
	/**
	 * Inverse of closeGroup with the same codes; the I/O error is also printed before the stack
	 * trace.
	 */
	public int openGroup(Gruppe group)
	{
		if(!group.isAbgeschlossen())
		{
			return 2;
		}
		Path path = Paths.get(dbstring + groupsfile);
		try
		{
			Stream<String> lines = Files.lines(path, Charset.forName("Cp1252"));
			String oldgroupstring = group.toString();
			group.setAbgeschlossen(false);
			String newgroupstring = group.toString();
			List<String> replaced = lines.map(line -> line.replace(oldgroupstring, newgroupstring)).collect(Collectors.toList());
			Files.write(path, replaced, Charset.forName("Cp1252"));
			lines.close();
			return 0;
		} 
		catch (IOException e)
		{
			System.out.println("IOException in openGroup(): " + e);
			e.printStackTrace();
			return 3;
		}  
	}
	
	/*
	 *  Return codes:
	 *  0: no error occurred
	 *  1: file already exists
	 *  2: other error
	 * 
	 */
	public int writeFile(TerminTraeger c, Termin t, File f)
	{
		try
		{
			//get directory for the Termintraeger and create the directory if not exists
			String clientID = c.getID();
			String filename = f.getName();
			// The stored name prefixes the original with owner and appointment ID: client "12",
			// appointment "3" and "a.pdf" become files\12_3_a.pdf, the prefix getAllFilesForTermin
			// filters on.
			File tmpDirFile = new File(dbstring + clientID + "\\files\\" + c.getID() + "_" + t.getId() + "_" + filename);
			File tmpDirDir = new File(dbstring + clientID + "\\files\\");
			boolean existsDir = tmpDirDir.exists();
			if(!existsDir)
			{
				tmpDirDir.mkdir();
			}
			
			// createFile throws FileAlreadyExistsException when that name is taken, which the
			// catch turns into return code 1.
			Path newpath = Files.createFile(tmpDirFile.toPath());
			
			// REPLACE_EXISTING is needed because createFile has just made the empty target;
			// without it the copy would fail on the file this method created.
			Files.copy(f.toPath(), newpath, StandardCopyOption.REPLACE_EXISTING);
						
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while writeFile()");
			return 2;
		}
		catch(IOException e)
		{
			System.out.println("IOException while writeFile" + e);
			if (e instanceof FileAlreadyExistsException) {
				return 1;
			} else {
				return 2;
			}
		}
		return 0;
	}
	
	/**
	 * Looks up the person among the client's stored persons and blanks their line text in the
	 * persons file; the empty line that remains is skipped by getAllPersonsForClient.
	 */
	public void deletePerson(Klient k, String pid)
	{
		ArrayList<Person> persons = getAllPersonsForClient(k);
		String clientID = k.getID();
		
		for(Person p : persons)
		{
			if(pid.equals(p.getID() + ""))
			{
				Path path = Paths.get(dbstring + clientID + "\\" + clientID + personsfile);
		
				try
				{
					Stream<String> lines = Files.lines(path, Charset.forName("Cp1252"));
					String oldpersonstring = p.toString();
					List<String> replaced = lines.map(line -> line.replace(oldpersonstring, "")).collect(Collectors.toList());
					Files.write(path, replaced, Charset.forName("Cp1252"));
					lines.close();
					// Returns after the first successful rewrite; if that rewrite throws, the loop
					// goes on to any later person with the same ID.
					return;
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}  
			}
		}
	}
	
	public void deleteTerminInklDoku(Klient k, String tid)
	{
		deleteTerminInklDoku(k.getID(), tid);
	}
	
	/**
	 * Looks in both the individual and the "g"-prefixed entries of the client's appointment file,
	 * blanks the first match and deletes its documentation file.
	 */
	public void deleteTerminInklDoku(String k, String tid)
	{
		ArrayList<EinzelTermin> termine = getEinzelTermine(k);
		termine.addAll(getGruppenTermine(k));
		EinzelTermin t;
		for(Iterator<EinzelTermin> it = termine.iterator(); it.hasNext();)
		{
			t = it.next();
			if(tid.equals(t.getId() + ""))
			{
				String clientID = k;
				Path path = Paths.get(dbstring + clientID + "\\" + clientID + terminfile);
				try
				{
					Stream<String> lines = Files.lines(path, Charset.forName("Cp1252"));
					String oldterminstring = t.toString();
					List<String> replaced = lines.map(line -> line.replace(oldterminstring, "")).collect(Collectors.toList());
					Files.write(path, replaced, Charset.forName("Cp1252"));
					lines.close();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
				
				//delete dokumentation file
				File dokufile = new File(dbstring + clientID + "\\doku\\" + clientID + "_doku_" + tid +".txt");
				if(dokufile.exists())
				{
					dokufile.delete();
				}
				return;
			}
		}
	}
	
	/**
	 * Group counterpart: blanks the matching line in the group's appointment file and deletes
	 * <groupID>_doku_<gtid>.txt from the group's doku folder.
	 */
	public void deleteGruppenTerminInklDoku(Gruppe g, String gtid)
	{
		ArrayList<GruppenTermin> termine = getGruppenTermine(g);
		
		GruppenTermin t;
		for(Iterator<GruppenTermin> it = termine.iterator(); it.hasNext();)
		{
			t = it.next();
			if(gtid.equals(t.getId() + ""))
			{
				String gruppenID = g.getID();
				Path path = Paths.get(dbstring + gruppenID + "\\" + gruppenID + terminfile);
				try
				{
					Stream<String> lines = Files.lines(path, Charset.forName("Cp1252"));
					String oldterminstring = t.toString();
					List<String> replaced = lines.map(line -> line.replace(oldterminstring, "")).collect(Collectors.toList());
					Files.write(path, replaced, Charset.forName("Cp1252"));
					lines.close();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
				
				//delete dokumentation file
				File dokufile = new File(dbstring + gruppenID + "\\doku\\" + gruppenID + "_doku_" + gtid +".txt");
				if(dokufile.exists())
				{
					dokufile.delete();
				}
				return;
			}
		}
	}
	
	/**
	 * Returns an empty list for a null client or when the persons file is missing; blank lines
	 * from deletePerson are skipped, and errors print messages worded as for getClients.
	 */
	public ArrayList<Person> getAllPersonsForClient(Klient c)
	{
		ArrayList<Person> persons = new ArrayList<Person>();
		if(c == null)
		{
			return persons;
		}
			
		String clientID = c.getID();
		File tmpDirFile = new File(dbstring + clientID + "\\" + clientID + personsfile);
		
		boolean existsFile = tmpDirFile.exists();
		if(!existsFile)
		{
			return persons;
		}
		try (BufferedReader br = new BufferedReader(
				new InputStreamReader(new BufferedInputStream(
						new FileInputStream(tmpDirFile)), Charset.forName("Cp1252"))))
		{
			String line;
			
			while((line = br.readLine()) != null)
			{
				if(!line.equals(""))
				{
					String[] values = line.split(COMMA_DELIMITER);
					persons.add(new Person(Arrays.asList(values)));
				}
			}
			
			br.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while getClients()");
		}
		catch(IOException ex)
		{
			System.out.println("IOException while getClients()");
		}
		return persons;
	}
	
	/*
	 * 
	 * Return type: an Arraylist of file pointers that can later be used to do stuff with them (read, get file name, copy,...)
	 * 
	 */
	public ArrayList<File> getAllFilesForGruppe(Gruppe g)
	{
		return getAllFilesInternal(g, null);
	}	
	
	public ArrayList<File> getAllFilesForClient(Klient c)
	{
		return getAllFilesInternal(c, null);
	}
	
	public ArrayList<File> getAllFilesForTermin(Klient c, EinzelTermin t)
	{
		return getAllFilesInternal(c, t);
	}
	
	
	/**
	 * Lists the owner's files folder; with t null every file is returned, otherwise names starting
	 * with "<ownerID>_<appointmentID>_": for "12" and "3" the prefix "12_3_" matches 12_3_a.pdf
	 * but not 12_31_b.pdf, thanks to the trailing underscore.
	 */
	private ArrayList<File> getAllFilesInternal(TerminTraeger c, EinzelTermin t)
	{
		ArrayList<File> files = new ArrayList<File>();
		if(c == null)
		{
			return files;
		}
			
		String clientID = c.getID();
		File tmpDir = new File(dbstring + clientID + "\\files\\");
		
		boolean existsDir = tmpDir.exists();
		if(!existsDir)
		{
			return files;
		}
		
		// listFiles gives no defined order, so callers receive files in whatever order the file
		// system reports.
		File[] filesArray = tmpDir.listFiles();
		for(File f : filesArray)
		{
			if(t == null || f.getName().startsWith(c.getID() + "_" + t.getId() + "_"))
			{
				files.add(f);
			}
		}
		
			
		return files;
	}
	
	/**
	 * Group version of getAllFilesInternal with the same prefix rule; a null appointment returns
	 * all of the group's files.
	 */
	public ArrayList<File> getAllFilesForTermin(Gruppe g, GruppenTermin t)
	{
		ArrayList<File> files = new ArrayList<File>();
		if(g == null)
		{
			return files;
		}
			
		String groupid = g.getID();
		File tmpDir = new File(dbstring + groupid + "\\files\\");
		
		boolean existsDir = tmpDir.exists();
		if(!existsDir)
		{
			return files;
		}
		
		File[] filesArray = tmpDir.listFiles();
		for(File f : filesArray)
		{
			if(t == null || f.getName().startsWith(g.getID() + "_" + t.getId() + "_"))
			{
				files.add(f);
			}
		}
		
			
		return files;
	}
	
	/**
	 * Parses every client ID as a decimal int and returns the largest, or 0 for an empty file; an
	 * ID that is not a number makes parseInt throw NumberFormatException.
	 */
	public int getMaxClientID()
	{
		ArrayList<Klient> list = getClients();
		Klient k;
		String stringID;
		int intid;
		int maxid = 0;
		for(Iterator<Klient> it = list.iterator(); it.hasNext();)
		{
			k = it.next();
			stringID = k.getID();
			intid = Integer.parseInt(stringID);
			if(intid > maxid)
			{
				maxid = intid;					
			}		
		}
		
		return maxid;
	}
	
	/**
	 * Considers only IDs starting with "g" and parses the rest: "g12" counts as 12, an ID without
	 * the prefix is ignored, and no such IDs gives 0.
	 */
	public int getMaxGroupID()
	{
		ArrayList<Gruppe> list = getGroups();
		Gruppe g;
		String stringID;
		int currentid;
		int maxid = 0;
		for(Iterator<Gruppe> it = list.iterator(); it.hasNext();)
		{
			g = it.next();
			stringID = g.getID();
			if(stringID.startsWith("g"))
			{
				currentid = Integer.parseInt(stringID.substring(1, stringID.length()));
				if(currentid > maxid)
				{
					maxid = currentid;					
				}
			}		
		}
		
		return maxid;
	}
	
	/**
	 * Considers only "gt"-prefixed group appointment IDs and parses the part after the prefix:
	 * "gt7" counts as 7.
	 */
	public int getMaxGruppenterminID(Gruppe g)
	{
		ArrayList<GruppenTermin> list = getTermine(g);
		GruppenTermin gt;
		String stringID;
		int currentid;
		int maxid = 0;
		for(Iterator<GruppenTermin> it = list.iterator(); it.hasNext();)
		{
			gt = it.next();
			stringID = gt.getId();
			if(stringID.startsWith("gt"))
			{
				currentid = Integer.parseInt(stringID.substring(2, stringID.length()));
				if(currentid > maxid)
				{
					maxid = currentid;					
				}
			}		
		}
		
		return maxid;
	}
	
	/**
	 * Same numeric maximum as getMaxClientID, over the persons of one client; no persons file
	 * gives 0.
	 */
	public int getMaxPersonID(Klient k)
	{
		ArrayList<Person> list = getAllPersonsForClient(k);
		Person p;
		String stringID;
		int intid;
		int maxid = 0;
		for(Iterator<Person> it = list.iterator(); it.hasNext();)
		{
			p = it.next();
			stringID = p.getID();
			intid = Integer.parseInt(stringID);
			if(intid > maxid)
			{
				maxid = intid;					
			}		
		}
		
		return maxid;
	}
	
	/**
	 * getEinzelTermine already drops IDs starting with "g", so the "gt" check here never excludes
	 * anything further; remaining IDs are parsed as ints.
	 */
	public int getMaxEinzelTerminID(Klient k)
	{
		ArrayList<EinzelTermin> list = getEinzelTermine(k);
		EinzelTermin t;
		String stringID;
		int currentid;
		int maxid = 0;
		for(Iterator<EinzelTermin> it = list.iterator(); it.hasNext();)
		{
			t = it.next();
			stringID = t.getId();
			if(!stringID.startsWith("gt"))
			{
				currentid = Integer.parseInt(stringID);
				if(currentid > maxid)
				{
					maxid = currentid;					
				}		
			}		
		}
		
		return maxid;
	}
	
	/**
	 * Scans the client's "g"-prefixed appointments and parses the number after "gt": "gt5" counts
	 * as 5, while an entry starting with "g" but not "gt" is skipped.
	 */
	public int getMaxGruppenTerminID(Klient k)
	{
		ArrayList<EinzelTermin> list = getGruppenTermine(k);
		EinzelTermin t;
		String stringID;
		int currentid;
		int maxid = 0;
		for(Iterator<EinzelTermin> it = list.iterator(); it.hasNext();)
		{
			t = it.next();
			stringID = t.getId();
			if(stringID.startsWith("gt"))
			{
				stringID = stringID.substring(2, stringID.length());
				currentid = Integer.parseInt(stringID);
				if(currentid > maxid)
				{
					maxid = currentid;					
				}		
			}		
		}
		
		return maxid;
	}
	
	/**
	 * Writes a text report of every client and group to targetFile, replacing its content, and
	 * copies each attachment next to it; I/O errors are printed and the report may stop partway.
	 */
	public void exportAllDoku(File targetFile)
	{
		BufferedWriter bw = null;
		try
		{
			boolean existsFile = targetFile.exists();
			if(!existsFile)
			{
				targetFile.createNewFile();
			}
			
			// With no parent folder in targetFile, dir is null and the copies below resolve
			// against the working directory, as File(null, name) behaves like File(name).
			File dir = targetFile.getParentFile();
			
			bw = new BufferedWriter(new FileWriter(targetFile));
			Date d = new Date();
			bw.write("Pelredex - Dokumentationsexport vom " + d);
			bw.newLine();
			bw.newLine();
			
			ArrayList<Klient> allclients = getClients();
			for(Klient k : allclients)
			{
				bw.write("##### KLIENT: " + k.getFullName() + " (Abgeschlossen:" + k.isAbgeschlossen() +")");
				bw.newLine();
				bw.newLine();
				bw.write("###Datensatz: " + k);
				bw.newLine();
				bw.newLine();
				ArrayList<Person> allpersons = getAllPersonsForClient(k);
				bw.write("###Personen:");
				bw.newLine();
				for(Person p : allpersons)
				{
					bw.write(p.toString());
					bw.newLine();
				}
				bw.newLine();
				
				ArrayList<File> allfiles = getAllFilesForClient(k);
				bw.write("###Dateien:");
				bw.newLine();
				for(File f : allfiles)
				{
					bw.write(f.getName());
					bw.newLine();
					
					// Copies are named from the target and attachment names: target export.txt and
					// attachment 12_3_a.pdf give Export_export.txt_12_3_a.pdf, replaced if already
					// present.
					File tmpFileFile = new File(dir, "Export_" + targetFile.getName() + "_" + f.getName());
					Files.copy(f.toPath(), tmpFileFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				bw.newLine();
				
				bw.write("###Termine:");
				bw.newLine();
				ArrayList<EinzelTermin> alltermine = getAllTermine(k);
				// The documentation sections follow HashMap iteration order, not the order of the
				// appointment list written just above.
				HashMap<EinzelTermin, String> alldoku = new HashMap<EinzelTermin, String>();
				for(EinzelTermin t : alltermine)
				{
					alldoku.put(t, getDoku(k, t));
					bw.write(t.toString());
					bw.newLine();
				}				
				
				bw.newLine();
				bw.write("###Doku/Termin:");
				bw.newLine();
				bw.newLine();
				
				for(EinzelTermin key : alldoku.keySet())
				{
					bw.write("#Dokumentation zum Termin " + key.toString() + ":");
					bw.newLine();
					
					String dokustring = alldoku.get(key);
					// An empty text from getDoku, whether the file is missing or empty, is printed
					// as "KEINE".
					if(dokustring.equals(""))
					{
						dokustring = "KEINE";
					}
					
					bw.write(dokustring);
					bw.newLine();
					bw.newLine();
					bw.newLine();
				}	
				
				bw.newLine();
				bw.newLine();
			}
			
			bw.newLine();
			bw.newLine();
			
			
			// Groups are written after all clients in the same layout, without a persons section.
			ArrayList<Gruppe> allgroups = getGroups();
			for(Gruppe g : allgroups)
			{
				bw.write("##### GRUPPE: " + g.getGruppenname() + " (Abgeschlossen:" + g.isAbgeschlossen() +")");
				bw.newLine();
				bw.newLine();
				bw.write("###Datensatz: " + g);
				bw.newLine();
				bw.newLine();
				
				ArrayList<File> allfiles = getAllFilesForGruppe(g);
				bw.write("###Dateien:");
				bw.newLine();
				for(File f : allfiles)
				{
					bw.write(f.getName());
					bw.newLine();
					
					File tmpFileFile = new File(dir, "Export_" + targetFile.getName() + "_" + f.getName());
					Files.copy(f.toPath(), tmpFileFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				bw.newLine();
				
				bw.write("###Termine:");
				bw.newLine();
				ArrayList<GruppenTermin> alltermine = getGruppenTermine(g);
				HashMap<GruppenTermin, String> alldoku = new HashMap<GruppenTermin, String>();
				for(GruppenTermin t : alltermine)
				{
					alldoku.put(t, getDoku(g, t));
					bw.write(t.toString());
					bw.newLine();
				}				
				
				bw.newLine();
				bw.write("###Doku/Termin:");
				bw.newLine();
				bw.newLine();
				
				for(GruppenTermin key : alldoku.keySet())
				{
					bw.write("#Dokumentation zum Termin " + key.toString() + ":");
					bw.newLine();
					
					String dokustring = alldoku.get(key);
					if(dokustring.equals(""))
					{
						dokustring = "KEINE";
					}
					
					bw.write(dokustring);
					bw.newLine();
					bw.newLine();
					bw.newLine();
				}	
				
				
				bw.newLine();
				bw.newLine();
			}
			
			
			
			bw.newLine();
			bw.newLine();
			// Closing legend naming the fields of client, institution and appointment records.
			bw.write("##### ERKLÄRUNG DATENSÄTZE:");
			bw.newLine();
			bw.write("header clients: ID;Vorname;Nachname;Geburtsdatum;Strasse;Strassennummer;PLZ;Ort;Telefon;eMail;Stundensatz;abgeschlossen;HVZahl;richtername;richtergeschlecht;Weisung;Anmerkung;Institution");
			bw.newLine();
			bw.write("header institutions: ID;Name;Strasse;Strassennummer;PLZ;Ort;Adresszusatz;Telefon;eMail;Anmerkung");
			bw.newLine();
			bw.write("header termin: ID; datum; urhzeit; stundensatz; anwesend; bezahltstatus; anmerkung; rechnung");
			bw.newLine();
			bw.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while exportAllDoku()");
		}
		catch(IOException e)
		{
			System.out.println("IOException while exportAllDoku()" + e);
		}
		finally
		{
			// After a failure the text written so far is kept and the file released.
			try
			{
				if(bw != null)
				{
					bw.close();
				}
			}
			catch(IOException e)
			{
				System.out.println("IOException while exportAllDoku()" + e);
			}
		}
	}
	
	/**
	 * Counts the PDF files in the relative folder db\Honorarnoten, resolved against the working
	 * directory and not dbstring, plus one: three existing invoices give 4, the next serial.
	 */
	public int getAnzahlRechnungen()
	{
		File folder = new File("db\\Honorarnoten\\");
		File[] listOfFiles = folder.listFiles();
		int i = 0;
		for (File file : listOfFiles)
		{
		    if (file.isFile() && file.getName().endsWith(".pdf"))
		    {
		    	i++;
		    }
		}
		
		i++; //to offset the serial
		return i;
	}
	
	/**
	 * Builds <yyyyMMdd>1<serial>_<text>.pdf with the serial zero-padded to three digits: serial 7
	 * gives ...1007_text.pdf, 42 gives ...1042_text.pdf, 123 gives ...1123_text.pdf.
	 */
	public String createRechnungsdateiname(String text)
	{
		int i = getAnzahlRechnungen();
		String dateiname = "";
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date();
		dateiname = dateFormat.format(date);
		   
		dateiname += "1";
		//Füllzeichen
		if(i<100)
		{
			dateiname += "0";
		}
		if(i<10)
		{
			dateiname += "0";
		}
		
		dateiname += i + "_" + text + ".pdf";
		
		return dateiname;
	}
	
	/**
	 * Returns null without creating anything unless the three lists have the same length, since
	 * row i takes the i-th entry of each.
	 */
	public File createRechnung(String dateiname, String rechnungsadresse_name, String rechnungsadresse_strasse, String rechnungsadresse_ort,
					ArrayList<String> anzahlstunden, ArrayList<String> leistungen, ArrayList<String> stundensaetze, boolean ust19, Component parentComponent, int rechnungsmodus, String rechnungsdatum)
	{
		String rechnungsstring = "";
		
		//Iterate over all the arraylists and create a string which can subsequently be used in the tex template
		//This string still needs to be escaped for LaTex
		
		if(anzahlstunden.size() == leistungen.size() && anzahlstunden.size() == stundensaetze.size())
		{
			for(int i=0; i < anzahlstunden.size(); i++)
			{
				// The Java literal "\\\\Artikel" is the text \\Artikel; replaceAll later treats
				// the replacement's doubled backslash as one, so each row lands in the .tex file
				// as \Artikel{hours}{service}{rate}.
				rechnungsstring += "\\\\Artikel{" + anzahlstunden.get(i) + "}{" + leistungen.get(i) + "}{" + stundensaetze.get(i) + "}";
			}
			return createRechnungInternal(dateiname, rechnungsadresse_name, rechnungsadresse_strasse, rechnungsadresse_ort, rechnungsstring, ust19, parentComponent, rechnungsmodus, rechnungsdatum);
		}
		else
		{
			return null;
		}		
	}

	
	/**
	 * Each appointment's date is split on "-" and written as day.month.year, so parts a-b-c become
	 * c.b.a. The rows come from addRechnungszeilen. Invoice mode 0 is used.
	 */
	public File createRechnung(String dateiname, String rechnungsadresse_name, String rechnungsadresse_strasse, String rechnungsadresse_ort, ArrayList<EinzelTermin> rechnung_termine, boolean ust19, Component parentComponent, String rechnungsdatum)
	{
		ArrayList<String> anzahlstunden = new ArrayList<String>();
		ArrayList<String> leistungen = new ArrayList<String>();
		ArrayList<String> stundensaetze = new ArrayList<String>();
		addRechnungszeilen(rechnung_termine, anzahlstunden, leistungen, stundensaetze);
		return createRechnung(dateiname, rechnungsadresse_name, rechnungsadresse_strasse, rechnungsadresse_ort, anzahlstunden, leistungen, stundensaetze, ust19, parentComponent, 0, rechnungsdatum);
		
	}
	
	/**
	 * Adds one row for each appointment: quantity 1, the service with the date, and the rate. A
	 * group session is told by its group appointment, in the old store by the "g" of its ID.
	 */
	protected void addRechnungszeilen(ArrayList<EinzelTermin> rechnung_termine, ArrayList<String> anzahlstunden, ArrayList<String> leistungen, ArrayList<String> stundensaetze)
	{
		for(EinzelTermin t : rechnung_termine)
		{
			String[] values = t.getDatum().split("-");
			anzahlstunden.add("1");
			stundensaetze.add(t.getStundensatz());
			
			// An appointment counts as a group session when its ID starts with "g" or its G_id is
			// non-empty; both branches format the date the same way.
			if(t.getId().startsWith("g") || (t.getG_id() != null && !t.getG_id().equals("")))
			{
				//Gruppe
				leistungen.add("Psychotherapie Gruppe am " + values[2] + "." + values[1] + "." + values[0]);
			}
			else
			{
				//Einzeltermin
				leistungen.add("Psychotherapie Einzel am " + values[2] + "." + values[1] + "." + values[0]);
			}
			
		}
	}
	
	/**
	 * As fields these can be reassigned inside createRechnungInternal and still be read by its
	 * lambdas, which a reassigned local could not; the lambdas read them only when the stream is
	 * collected.
	 */
	String ustzahl = "";
	String gruss = "";
	String unterschrift = "Erika Beispiel";
	String tmpdatum = "";
	
	/**
	 * Copies the template to a temporary .tex, fills its placeholders, starts the batch file,
	 * waits on a dialog, then moves the produced PDF to db\Honorarnoten\<dateiname> and opens it;
	 * on any I/O error it shows an error dialog and returns null.
	 */
	private File createRechnungInternal(String dateiname, String rechnungsadresse_name, String rechnungsadresse_strasse, String rechnungsadresse_ort, String rechnungsstring, boolean ust19, Component parentComponent, int rechnungsmodus, String rechnungsdatum)
	{
		Stream<String> lines;
		
		// Fixed name of the PDF the batch file produces; it is moved away after each run.
		File generatedFile = new File("db\\Honorarnoten\\Vorlage_javagenerated.pdf");
		
		try
		{
			File vorlagetexfile = new File("db\\Honorarnoten\\Vorlage_java.tex");
			File vorlagetempfile = new File("db\\Honorarnoten\\Vorlage_javagenerated.tex");
			
			// createFile throws when a temporary .tex is left over from an earlier run, which ends
			// in the error dialog and null.
			Path newpath = Files.createFile(vorlagetempfile.toPath());
			Files.copy(vorlagetexfile.toPath(), newpath, StandardCopyOption.REPLACE_EXISTING);
			
			Path templatePath = Paths.get("db\\Honorarnoten\\Vorlage_javagenerated.tex");
			
			// The tax placeholder gets "19" when ust19 is set and "27" otherwise.
			ustzahl = "19";
			if(!ust19)
			{
				ustzahl = "27";
			}
			gruss = "";
			unterschrift = "Erika Beispiel";
			// Mode 0 keeps the default signature and no greeting, mode 1 moves the name into the
			// greeting and blanks the signature, mode 2 leaves both empty; other values act as
			// mode 0.
			if(rechnungsmodus == 1)
			{
				gruss = " Erika Beispiel";
				unterschrift = " ";
			}
			
			if(rechnungsmodus == 2)
			{
				gruss = "";
				unterschrift = "";
			}
			
			// The map steps below are lazy; no line is changed until collect runs the whole chain
			// once per line.
			lines = Files.lines(templatePath, Charset.forName("Cp1252"));
	
			//special chars need to be replaced here
			lines = lines.map(line -> line.replaceAll("PLATZHALTER_NAME", rechnungsadresse_name));
			// Each value is used as a replaceAll replacement, so a backslash or dollar sign in an
			// address is read as an escape or group reference instead of being copied.
			lines = lines.map(line -> line.replaceAll("PLATZHALTER_ANSCHRIFT", rechnungsadresse_strasse));
			lines = lines.map(line -> line.replaceAll("PLATZHALTER_ORT", rechnungsadresse_ort));
			lines = lines.map(line -> line.replaceAll("PLATZHALTER_UST", ustzahl));
			lines = lines.map(line -> line.replaceAll("PLATZHALTER_GRUSS", gruss));
			lines = lines.map(line -> line.replaceAll("PLATZHALTER_UNTERSCHRIFT", unterschrift));
			
			tmpdatum = rechnungsdatum;
			//Datum aktuell: 
			if(rechnungsdatum == null || rechnungsdatum.equals(""))
			{
				DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
	        
				GregorianCalendar now = new GregorianCalendar();
				tmpdatum = df.format(now.getTime());	
			}	
			
			lines = lines.map(line -> line.replaceAll("PLATZHALTER_DATUM", tmpdatum));
			
			//a String replacement cannot be done, because \\ would need to be escaped for the regex, and the appearance in the stream is only once.
			//Therefore with map function, the real Charsequence is accessed
			List<String> replaced = lines.map(line -> line.replaceAll("Artikel", rechnungsstring)).collect(Collectors.toList());
			
					
			// Writes the filled text over the same temporary .tex, which the batch file then
			// compiles.
			Files.write(templatePath, replaced, Charset.forName("Cp1252"));
			lines.close();
			
			//Start a subprocess running the batch file that builds the pdf from the new .tex file
			Runtime.getRuntime().exec(new String[]{"cmd.exe", "/c", "start", "xRunRechnungJavaGenerated.bat"}, null, new File("db\\Honorarnoten\\")); 
			//we need to delay the rest of this funciton until the file actually exists on the disc. 
			JOptionPane.showMessageDialog(parentComponent,
				    "Bitte warten, bis Rechnung erstellt wurde.",
				    "Generiere Rechnung...",
				    JOptionPane.INFORMATION_MESSAGE);
		
			// Reached only after the dialog is dismissed; the batch runs in a separate process, so
			// the dialog is the only wait and the PDF must exist before the user clicks.
			vorlagetempfile.delete();
			
			Desktop desktop = Desktop.getDesktop();
			
			File rechnung = new File("db\\Honorarnoten\\" + dateiname);
			// createFile fails if an invoice of that name already exists; the move then replaces
			// the empty file just made.
			Path rechnungpath = Files.createFile(rechnung.toPath());
			Files.move(generatedFile.toPath(), rechnungpath, StandardCopyOption.REPLACE_EXISTING);
			
			// Opens the invoice in the system's default viewer for PDF files.
			desktop.open(rechnung);
			return rechnung;
		}
		catch(IOException ex)
		{
			JOptionPane.showMessageDialog(parentComponent,
				    "Fehler beim Erstellen der Rechnung.",
				    "Fehler",
				    JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * The output name joins end month and year without a separator:
	 * <yyyyMMdd>_Quartalsbestaetigung_<begin>-<end><year>_<first>_<last>.docx.
	 */
	public String createQuartalsbestaetigungWordFileForClient(Klient k, String erstellungsdatum, String beginnmonat, String endemonat, String jahr)
	{
		return createWordFileForClient(k, "Quartalsbestaetigung", "_Quartalsbestaetigung_" + beginnmonat + "-" + endemonat + jahr, erstellungsdatum, beginnmonat, endemonat, jahr, "");
	}
	
	/**
	 * Fills <dbstring>Quartalsbestaetigungen/_Vorlage_<vorlage>.docx and writes
	 * <date><ausgabe>_<first>_<last>.docx into the same folder. Always returns ""; failures are
	 * only printed.
	 */
	protected String createWordFileForClient(Klient k, String vorlage, String ausgabe, String erstellungsdatum, String beginnmonat, String endemonat, String jahr, String aufnahmedatum)
	{
		Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
        String dateString = dateFormatter.format(date);
		
		try
		{
		
			// Read from a stream, the template is taken into memory and its file closed at once.
			XWPFDocument doc = new XWPFDocument(OPCPackage.open(new FileInputStream(this.dbstring + "Quartalsbestaetigungen/_Vorlage_" + vorlage + ".docx")));
			
			for(XWPFParagraph p : doc.getParagraphs())
			{
				List<XWPFRun> runs = p.getRuns();
	        	for (XWPFRun r : runs)
	        	{
	            	// Only the first text of each run is examined, so a placeholder split across
	            	// runs in the template is left unreplaced.
	            	String text = r.getText(0);
	            	
	            	
	            	// Each check reads the text already changed by the checks before it, so
	            	// several placeholders in one run are all replaced.
	            	if(text != null && text.contains("##HVZAHL"))
	                {                               
	            		text = text.replace("##HVZAHL", k.getHvzahl());
	            		r.setText(text,0);
	                }
	            	
	            	if(text != null && text.contains("##ZUWEISER"))
	                {                               
	            		text = text.replace("##ZUWEISER", k.getZuweiser());
	            		r.setText(text,0);
	                }
	            	
	            	// "##DATUM" does not occur inside "##GEBURTSDATUM" or "##AUFNAHMEDATUM",
	            	// because of the leading hashes, so this earlier check leaves those
	            	// placeholders intact.
	            	if(text != null && text.contains("##DATUM"))
	                {                               
	            		text = text.replace("##DATUM", erstellungsdatum);
	            		r.setText(text,0);
	                }
	            	
	            	if(text != null && text.contains("##NAME"))
	                {                               
	            		text = text.replace("##NAME", k.getVorname() + " " + k.getNachname());
	            		r.setText(text,0);
	                }
	            	
	            	if(text != null && text.contains("##ANREDE"))
	                {                               
	            		// Judge gender "m" gives "Sehr geehrter Herr <name>,"; any other value
	            		// gives "Sehr geehrte Frau <name>,".
	            		text = text.replace("##ANREDE", "Sehr geehrte" + (k.getRichtergeschlecht().equals("m") ? "r" : "") + " " 
	            				+ (k.getRichtergeschlecht().equals("m") ? "Herr" : "Frau") + " " + 
	            				k.getRichtername() + ",");
	            		r.setText(text,0);
	                }
	            	
	            	if(text != null && text.contains("##GEBURTSDATUM"))
	                {                               
	            		String geb = k.getGeburtsdatum();
	            		String[] gebparts = geb.split("-");
	            		// Reorders a three-part date a-b-c to c.b.a; any other form is inserted
	            		// unchanged.
	            		if(gebparts.length == 3)
	            		{
	            			geb = gebparts[2] + "." + gebparts[1] + "." + gebparts[0];
	            		}
	            		
	            		text = text.replace("##GEBURTSDATUM", geb);
	            		r.setText(text,0);
	                }
	            	
	            	if(text != null && text.contains("##WEISUNG"))
	                {                               
	            		text = text.replace("##WEISUNG", k.getWeisung());
	            		r.setText(text,0);
	                }
	            	
	            	if(text != null && text.contains("##MONAT1"))
	                {                               
	            		text = text.replace("##MONAT1", beginnmonat);
	            		r.setText(text,0);
	                }
	            	
	            	if(text != null && text.contains("##MONAT2"))
	                {                               
	            		text = text.replace("##MONAT2", endemonat);
	            		r.setText(text,0);
	                }
	            	
	            	if(text != null && text.contains("##JAHR"))
	                {                               
	            		text = text.replace("##JAHR", jahr);
	            		r.setText(text,0);
	                }
	            	
	            	if(text != null && text.contains("##AUFNAHMEDATUM"))
	                {                               
	            		text = text.replace("##AUFNAHMEDATUM", aufnahmedatum);
	            		r.setText(text,0);
	                }
	        	}
			}
			
			// The output name starts with today's date as yyyyMMdd, followed by ausgabe and the
			// client's first and last name.
			try (FileOutputStream fop = new FileOutputStream(this.dbstring + "Quartalsbestaetigungen/" + dateString + ausgabe + "_" + k.getVorname() + "_" + k.getNachname() + ".docx"))
			{
				doc.write(fop);
			}
			
		}
		catch (IOException e) 
        {
        	e.printStackTrace();
        } 
		catch (InvalidFormatException e)
		{
			e.printStackTrace();
		}
		
		return "";		
	}
	
	/**
	 * With zahlung false the rates are left out.
	 */
	public String createDokuWordFileForGruppe(Gruppe g, File targetFile, boolean zahlung)
	{
		XWPFDocument document = new XWPFDocument();
		
		XWPFParagraph title = document.createParagraph();
		title.setAlignment(ParagraphAlignment.CENTER);
		
		XWPFRun titleRun = title.createRun();
		titleRun.setText("Dokumentation für " + g.getGruppenname());
		titleRun.setBold(true);
		titleRun.setFontFamily("Arial");
		titleRun.setFontSize(14);
		
		XWPFParagraph subTitle = document.createParagraph();
		subTitle.setAlignment(ParagraphAlignment.LEFT);
		XWPFRun subTitleRun = subTitle.createRun();
		subTitleRun.setText("Gruppendaten");
		subTitleRun.setFontFamily("Arial");
		subTitleRun.setFontSize(12);
		subTitleRun.setBold(true);
		
		XWPFParagraph para1 = document.createParagraph();
		para1.setAlignment(ParagraphAlignment.LEFT);
		XWPFRun para1Run = para1.createRun();
		para1Run.setText("Name: " + g.getGruppenname());
		para1Run.addBreak();
		para1Run.setText("Termin: " + g.getTermin());
		para1Run.addBreak();
		para1Run.setText("Uhrzeit: " + g.getUhrzeit());
		para1Run.addBreak();
		para1Run.setText("Frequenz: " + g.getFrequenz());
		para1Run.addBreak();
		para1Run.setText("Anmerkung: " + g.getAnmerkung());
		para1Run.addBreak();
		if(zahlung)
		{
			para1Run.setText("Stundensatz: " + g.getStundensatz());
			para1Run.addBreak();
		}
		
		// The participant section appears only when getClientsForGroup returns a non-empty list;
		// with zahlung each participant is shown by full record text, otherwise by name.
		ArrayList<Klient> allclients = getClientsForGroup(g);
		if(allclients != null && allclients.size() > 0)
		{
			para1Run.addBreak();
			para1Run.setText("Aktuelle Teilnehmer: ");
			for(Klient k : allclients)
			{
				para1Run.addBreak();
				para1Run.setText(zahlung ? k.toString() : k.getFullName());
			}
			para1Run.addBreak();
		}
		
		ArrayList<GruppenTermin> alltermine = getGruppenTermine(g);
		// Sorting relies on GruppenTermin's natural order, and the same order is reused for the
		// per-appointment sections below.
		Collections.sort(alltermine);
		
		XWPFParagraph subTitle2 = document.createParagraph();
		subTitle2.setAlignment(ParagraphAlignment.LEFT);
		XWPFRun subTitleRun2 = subTitle2.createRun();
		subTitleRun2.setText("Terminübersicht (" + alltermine.size() + " Termine" + ")");
		subTitleRun2.setFontFamily("Arial");
		subTitleRun2.setFontSize(12);
		subTitleRun2.setBold(true);
		
		XWPFParagraph para2 = document.createParagraph();
		para2.setAlignment(ParagraphAlignment.LEFT);
		XWPFRun para2Run = para2.createRun();
		HashMap<GruppenTermin, String> alldoku = new HashMap<GruppenTermin, String>();
		// Every appointment's date and time go into one run, and the documentation of each is
		// fetched into alldoku for the sections below.
		for(GruppenTermin t : alltermine)
		{
			para2Run.setText(t.getDatum() + ", " + t.getUhrzeit() + " Uhr; ");
			alldoku.put(t, getDoku(g, t));
		}
		para2Run.addBreak();
		
		ArrayList<File> allfiles = getAllFilesForGruppe(g);
		if(allfiles != null && allfiles.size() > 0)
		{
			XWPFParagraph subTitle3 = document.createParagraph();
			subTitle3.setAlignment(ParagraphAlignment.LEFT);
			XWPFRun subTitleRun3 = subTitle3.createRun();
			subTitleRun3.setText("Dateiübersicht");
			subTitleRun3.setFontFamily("Arial");
			subTitleRun3.setFontSize(12);
			subTitleRun3.setBold(true);
			
			XWPFParagraph para3 = document.createParagraph();
			para3.setAlignment(ParagraphAlignment.LEFT);
			XWPFRun para3Run = para3.createRun();
			for(File f : allfiles)
			{
				para3Run.setText(f.getName());
				para3Run.addBreak();
			}
			
			
		}
		
		// The map's keys are copied and sorted again, because HashMap iteration follows no defined
		// order.
		ArrayList<GruppenTermin> keyset = new ArrayList<GruppenTermin>();
		keyset.addAll(alldoku.keySet());
		Collections.sort(keyset);
		
		for(GruppenTermin key : keyset)			
		{
			XWPFParagraph subTitle4 = document.createParagraph();
			subTitle4.setAlignment(ParagraphAlignment.LEFT);
			XWPFRun subTitleRun4 = subTitle4.createRun();
			String settingstring = "(Einzel)";
			if(key.getId().startsWith("g") || (key.getG_id() != null && !key.getG_id().equals("")))
			{
				settingstring = "(Gruppe)";
			}
			subTitleRun4.setText("Termin am " + key.getDatum() + " um " + key.getUhrzeit() + " Uhr " + settingstring);
			subTitleRun4.setFontFamily("Arial");
			subTitleRun4.setFontSize(12);
			subTitleRun4.setBold(true);
			
			XWPFParagraph para4 = document.createParagraph();
			para4.setAlignment(ParagraphAlignment.LEFT);
			XWPFRun para4Run = para4.createRun();
			
			XWPFParagraph para5 = document.createParagraph();
			para5.setAlignment(ParagraphAlignment.LEFT);
			XWPFRun para5Run = para5.createRun();
			para5Run.setText("Dokumentation");
			para5Run.setBold(true);
			
			XWPFParagraph para6 = document.createParagraph();
			para6.setAlignment(ParagraphAlignment.LEFT);
			XWPFRun para6Run = para6.createRun();
			
			// Each stored line becomes its own text piece followed by a break, since addBreak is
			// how line breaks appear inside one run.
			for(String line : alldoku.get(key).split("\n"))
			{
				para6Run.setText(line);
				para6Run.addBreak();
			}
			
			ArrayList<File> files = getAllFilesForTermin(g, key);
			if(files != null && files.size() > 0)
			{
				XWPFParagraph para7 = document.createParagraph();
				para7.setAlignment(ParagraphAlignment.LEFT);
				XWPFRun para7Run = para7.createRun();
				para7Run.setText("Dateien");
				para7Run.setBold(true);
				
				String dateistring2 = "";
				
				for(File f : files)
				{
					// Only lowercase .png, .jpg and .jpeg names are embedded as pictures; other
					// files are listed by name, each followed by ", ".
					if(f.getName().endsWith(".png") || f.getName().endsWith(".jpg") || f.getName().endsWith(".jpeg"))
					{
						XWPFParagraph image = document.createParagraph();
						image.setAlignment(ParagraphAlignment.CENTER);
						XWPFRun imageRun = image.createRun();
						
						Path imagePath = Paths.get(f.toURI());
						try (InputStream imageStream = Files.newInputStream(imagePath))
						{
							// Units.toEMU converts 350 points to the English Metric Units POI
							// expects, so every picture is drawn 350 by 350 points whatever its
							// aspect ratio.
							imageRun.addPicture(imageStream, f.getName().endsWith(".png") ? XWPFDocument.PICTURE_TYPE_PNG : XWPFDocument.PICTURE_TYPE_JPEG, imagePath.getFileName().toString(), Units.toEMU(350), Units.toEMU(350));
						} 
						catch (InvalidFormatException | IOException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						dateistring2 += f.getName() + ", ";
					}					
				}
				
				XWPFParagraph para18 = document.createParagraph();
				para18.setAlignment(ParagraphAlignment.LEFT);
				XWPFRun para18Run = para18.createRun();
				para18Run.setText(dateistring2);						
			}			
		}
				
		String output = targetFile.getAbsolutePath();
		try
		{
			FileOutputStream out = new FileOutputStream(output);
			document.write(out);
			out.close();
			document.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * With zahlung false the rates and payment status are left out.
	 */
	public String createDokuWordFileForClient(Klient k, File targetFile, boolean zahlung)
	{
		XWPFDocument document = new XWPFDocument();
		
		XWPFParagraph title = document.createParagraph();
		title.setAlignment(ParagraphAlignment.CENTER);
		
		XWPFRun titleRun = title.createRun();
		titleRun.setText("Dokumentation für " + k.getVorname() + " " + k.getNachname());
		titleRun.setBold(true);
		titleRun.setFontFamily("Arial");
		titleRun.setFontSize(14);
		
		XWPFParagraph subTitle = document.createParagraph();
		subTitle.setAlignment(ParagraphAlignment.LEFT);
		XWPFRun subTitleRun = subTitle.createRun();
		subTitleRun.setText("Stammdaten");
		subTitleRun.setFontFamily("Arial");
		subTitleRun.setFontSize(12);
		subTitleRun.setBold(true);
		
		XWPFParagraph para1 = document.createParagraph();
		para1.setAlignment(ParagraphAlignment.LEFT);
		XWPFRun para1Run = para1.createRun();
		para1Run.setText("Name: " + k.getVorname() + " " + k.getNachname());
		para1Run.addBreak();
		para1Run.setText("Geburtsdatum: " + k.getGeburtsdatum());
		para1Run.addBreak();
		para1Run.setText("Anschrift: " + k.getStrasse() + " " + k.getStrassennummer() + ", " + k.getPlz() + " " + k.getOrt());
		para1Run.addBreak();
		para1Run.setText("Telefon: " + k.getTelefonnummer());
		para1Run.addBreak();
		para1Run.setText("eMail: " + k.getEmail());
		para1Run.addBreak();
		if(zahlung)
		{
			para1Run.setText("Stundensatz: " + k.getStundensatz());
			para1Run.addBreak();
		}
		
		// HV number, judge, instruction and referrer lines appear only when the value is non-null
		// and non-empty.
		if(k.getHvzahl() != null && !k.getHvzahl().equals(""))
		{
			para1Run.setText("HV Zahl: " + k.getHvzahl());
			para1Run.addBreak();
		}
		
		if(k.getRichtername() != null && !k.getRichtername().equals(""))
		{
			// Gender "w" gives "Frau"; every other value, including empty, gives "Herr".
			if(k.getRichtergeschlecht().equals("w"))
			{
				para1Run.setText("Richter: Frau " + k.getRichtername());
				para1Run.addBreak();
			}
			else
			{
				para1Run.setText("Richter: Herr " + k.getRichtername());
				para1Run.addBreak();
			}
		}
		
		if(k.getWeisung() != null && !k.getWeisung().equals(""))
		{
			para1Run.setText("Weisung: " + k.getWeisung());
			para1Run.addBreak();
		}
		
		if(k.getZuweiser() != null && !k.getZuweiser().equals(""))
		{
			para1Run.setText("Zuweiser: " + k.getZuweiser());
			para1Run.addBreak();
		}
		
		para1Run.setText("Institution: " + k.getInstitution());
		para1Run.addBreak();
		para1Run.setText("Anmerkung: " + k.getAnmerkung());
		para1Run.addBreak();
		
		ArrayList<Person> allpersons = getAllPersonsForClient(k);
		if(allpersons != null && allpersons.size() > 0)
		{
			para1Run.addBreak();
			para1Run.setText("Personen: ");
			for(Person p : allpersons)
			{
				para1Run.addBreak();
				para1Run.setText(p.toString());
			}
			para1Run.addBreak();
		}
		
		ArrayList<EinzelTermin> alltermine = getAllTermine(k);
		
		Collections.sort(alltermine);
		
		XWPFParagraph subTitle2 = document.createParagraph();
		subTitle2.setAlignment(ParagraphAlignment.LEFT);
		XWPFRun subTitleRun2 = subTitle2.createRun();
		// Counts attended appointments for the heading: 10 appointments with 8 attended give "10
		// Termine, davon 8 anwesend".
		int anwesendetermine = 0;
		for(EinzelTermin t : alltermine)
		{
			if(t.isAnwesend())
			{
				anwesendetermine ++;
			}
		}
		subTitleRun2.setText("Terminübersicht (" + alltermine.size() + " Termine, davon " + anwesendetermine + " anwesend" + ")");
		subTitleRun2.setFontFamily("Arial");
		subTitleRun2.setFontSize(12);
		subTitleRun2.setBold(true);
		
		XWPFParagraph para2 = document.createParagraph();
		para2.setAlignment(ParagraphAlignment.LEFT);
		XWPFRun para2Run = para2.createRun();
		HashMap<EinzelTermin, String> alldoku = new HashMap<EinzelTermin, String>();
		for(EinzelTermin t : alltermine)
		{
			para2Run.setText(t.getDatum() + ", " + t.getUhrzeit() + " Uhr; ");
			alldoku.put(t, getDoku(k, t));
		}
		para2Run.addBreak();
		
		ArrayList<File> allfiles = getAllFilesForClient(k);
		if(allfiles != null && allfiles.size() > 0)
		{
			XWPFParagraph subTitle3 = document.createParagraph();
			subTitle3.setAlignment(ParagraphAlignment.LEFT);
			XWPFRun subTitleRun3 = subTitle3.createRun();
			subTitleRun3.setText("Dateiübersicht");
			subTitleRun3.setFontFamily("Arial");
			subTitleRun3.setFontSize(12);
			subTitleRun3.setBold(true);
			
			XWPFParagraph para3 = document.createParagraph();
			para3.setAlignment(ParagraphAlignment.LEFT);
			XWPFRun para3Run = para3.createRun();
			for(File f : allfiles)
			{
				para3Run.setText(f.getName());
				para3Run.addBreak();
			}
		
		}
		
		ArrayList<EinzelTermin> keyset = new ArrayList<EinzelTermin>();
		keyset.addAll(alldoku.keySet());
		Collections.sort(keyset);
		
		for(EinzelTermin key : keyset)			
		{
			XWPFParagraph subTitle4 = document.createParagraph();
			subTitle4.setAlignment(ParagraphAlignment.LEFT);
			XWPFRun subTitleRun4 = subTitle4.createRun();
			String settingstring = "(Einzel)";
			if(key.getId().startsWith("g") || (key.getG_id() != null && !key.getG_id().equals("")))
			{
				settingstring = "(Gruppe)";
			}
			subTitleRun4.setText("Termin am " + key.getDatum() + " um " + key.getUhrzeit() + " Uhr " + settingstring);
			subTitleRun4.setFontFamily("Arial");
			subTitleRun4.setFontSize(12);
			subTitleRun4.setBold(true);
			
			XWPFParagraph para4 = document.createParagraph();
			para4.setAlignment(ParagraphAlignment.LEFT);
			XWPFRun para4Run = para4.createRun();
			// With zahlung false the rate and status parts are replaced by an empty string,
			// leaving attendance and note.
			para4Run.setText("Anwesend: " + key.isAnwesend() + ", " + (zahlung ? "Stundensatz: " + key.getStundensatz() + ", " + "Status: " + key.getBezahltStatus() + ", " : "")
					+ "Anmerkung: " + key.getAnmerkung());
			
			XWPFParagraph para5 = document.createParagraph();
			para5.setAlignment(ParagraphAlignment.LEFT);
			XWPFRun para5Run = para5.createRun();
			para5Run.setText("Dokumentation");
			para5Run.setBold(true);
			
			XWPFParagraph para6 = document.createParagraph();
			para6.setAlignment(ParagraphAlignment.LEFT);
			XWPFRun para6Run = para6.createRun();
			
			for(String line : alldoku.get(key).split("\n"))
			{
				para6Run.setText(line);
				para6Run.addBreak();
			}
			
			ArrayList<File> files = getAllFilesForTermin(k, key);
			if(files != null && files.size() > 0)
			{
				XWPFParagraph para7 = document.createParagraph();
				para7.setAlignment(ParagraphAlignment.LEFT);
				XWPFRun para7Run = para7.createRun();
				para7Run.setText("Dateien");
				para7Run.setBold(true);
				
				String dateistring2 = "";
				
				for(File f : files)
				{
					if(f.getName().endsWith(".png") || f.getName().endsWith(".jpg") || f.getName().endsWith(".jpeg"))
					{
						XWPFParagraph image = document.createParagraph();
						image.setAlignment(ParagraphAlignment.CENTER);
						XWPFRun imageRun = image.createRun();
						
						Path imagePath = Paths.get(f.toURI());
						try (InputStream imageStream = Files.newInputStream(imagePath))
						{
							imageRun.addPicture(imageStream, f.getName().endsWith(".png") ? XWPFDocument.PICTURE_TYPE_PNG : XWPFDocument.PICTURE_TYPE_JPEG, imagePath.getFileName().toString(), Units.toEMU(350), Units.toEMU(350));
						} 
						catch (InvalidFormatException | IOException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						dateistring2 += f.getName() + ", ";
					}					
				}
				
				XWPFParagraph para18 = document.createParagraph();
				para18.setAlignment(ParagraphAlignment.LEFT);
				XWPFRun para18Run = para18.createRun();
				para18Run.setText(dateistring2);						
			}			
		}
				
		String output = targetFile.getAbsolutePath();
		try
		{
			FileOutputStream out = new FileOutputStream(output);
			document.write(out);
			out.close();
			document.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * The flag picks the income file when true and the expense file when false; blank lines are
	 * skipped and errors leave the list read so far.
	 */
	public ArrayList<EinkunftAusgabe> getEinkuenfteAusgaben(boolean willeinkuenfte)
	{
		ArrayList<EinkunftAusgabe> einkuenfteausgaben = new ArrayList<EinkunftAusgabe>();
		
		String file = "";
		if(willeinkuenfte)
		{
			file = einkuenftefile;
		}
		else
		{
			file = ausgabenfile;
		}
		
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(dbstring + file), Charset.forName("Cp1252"))))
		{
			String line;
			while((line = br.readLine()) != null)
			{
				if(!line.equals(""))
				{
					String[] values = line.split(COMMA_DELIMITER);
					einkuenfteausgaben.add(new EinkunftAusgabe(Arrays.asList(values)));
				}
			}
			br.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while getEinkuenfte()");
		}
		catch(IOException ex)
		{
			System.out.println("IOException while getEinkuenfte()");
		}
		return einkuenfteausgaben;
	}
	
	/**
	 * Keeps only entries whose getDatum() equals the year string exactly, with the same file
	 * choice and blank-line skipping as getEinkuenfteAusgaben.
	 */
	public ArrayList<EinkunftAusgabe> getEinkuenfteAusgabenForYear(boolean willeinkuenfte, String year)
	{
		ArrayList<EinkunftAusgabe> einkuenfteausgaben = new ArrayList<EinkunftAusgabe>();
		
		String file = "";
		if(willeinkuenfte)
		{
			file = einkuenftefile;
		}
		else
		{
			file = ausgabenfile;
		}
		
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(dbstring + file), Charset.forName("Cp1252"))))
		{
			String line;
			while((line = br.readLine()) != null)
			{
				if(!line.equals(""))
				{
					String[] values = line.split(COMMA_DELIMITER);
					EinkunftAusgabe aktwert = new EinkunftAusgabe(Arrays.asList(values));
					if(aktwert.getDatum().equals(year))
					{
						einkuenfteausgaben.add(aktwert);
					}
				}
			}
			br.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while getEinkuenfte()");
		}
		catch(IOException ex)
		{
			System.out.println("IOException while getEinkuenfte()");
		}
		return einkuenfteausgaben;
	}
	

	/**
	 * Appends the entry to the income or expense file in Cp1252, creating the file first when
	 * missing.
	 */
	public void newEinkunftAusgabe(EinkunftAusgabe ek, boolean einkunft)
	{
		try
		{
			File tmpDirFile = null;
			if(einkunft)
			{
				tmpDirFile = new File(dbstring + einkuenftefile);
			}
			else
			{
				tmpDirFile = new File(dbstring + ausgabenfile);
			}
			
			boolean existsFile = tmpDirFile.exists();
			if(!existsFile)
			{
				tmpDirFile.createNewFile();
			}
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpDirFile, true), Charset.forName("Cp1252")));
			bw.write(ek.toString());
			bw.newLine();
			bw.close();
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException while newEinkunft()");
		}
		catch(IOException e)
		{
			System.out.println("IOException while newEinkunft()" + e);
		}
	}
	
	/**
	 * Blanks the first entry whose ID matches in the chosen file and returns; the empty line left
	 * behind is skipped by the readers.
	 */
	public void deleteEinkuenfteAusgaben(String deleteeaID, boolean willeinkunftloeschen)
	{
		ArrayList<EinkunftAusgabe> all = getEinkuenfteAusgaben(willeinkunftloeschen);
		for(EinkunftAusgabe ea : all)
		{
			if(deleteeaID.equals(ea.getID()))
			{
				String file = "";
				if(willeinkunftloeschen)
				{
					file = einkuenftefile;
				}
				else
				{
					file = ausgabenfile;
				}
				Path path = Paths.get(dbstring + file);
		
				try
				{
					Stream<String> lines = Files.lines(path, Charset.forName("Cp1252"));
					String oldeastring = ea.toString();
					List<String> replaced = lines.map(line -> line.replace(oldeastring, "")).collect(Collectors.toList());
					Files.write(path, replaced, Charset.forName("Cp1252"));
					lines.close();
					return;
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}  
			}
		}
	}
	
	/**
	 * Same replace rewrite as updateClient: 0 on success, 1 on I/O failure.
	 */
	public int updateEinkuenfteAusgaben(EinkunftAusgabe oldea, EinkunftAusgabe newea, boolean einkunft)
	{
		String file = "";
		if(einkunft)
		{
			file = einkuenftefile;
		}
		else
		{
			file = ausgabenfile;
		}
		Path path = Paths.get(dbstring + file);
		try
		{
			Stream<String> lines = Files.lines(path, Charset.forName("Cp1252"));
			String oldeastring = oldea.toString();
			String neweastring = newea.toString();
			List<String> replaced = lines.map(line -> line.replace(oldeastring, neweastring)).collect(Collectors.toList());
			Files.write(path, replaced, Charset.forName("Cp1252"));
			lines.close();
			return 0;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			return 1;
		}  
	}
	
	/**
	 * Entries with a null or empty ID are ignored; the rest are parsed with Integer.valueOf, and
	 * no entries gives 0.
	 */
	public int getMaxEinkuenfteAusgabenID(boolean einkuenfte)
	{
		ArrayList<EinkunftAusgabe> eas = new ArrayList<EinkunftAusgabe>();
		eas = getEinkuenfteAusgaben(einkuenfte);
		int maxid = 0;
		
		for(EinkunftAusgabe ea : eas)
		{
			if(ea.getID() != null && !ea.getID().equals(""))
			{
				if(Integer.valueOf(ea.getID()) > maxid)
				{
					maxid = Integer.valueOf(ea.getID());
				}
			}
			
		}
		
		return maxid;
	}
	
	/**
	 * Uses dbstring as a JDBC connection URL rather than as a folder path and reads the
	 * Contact_ID, Full_Name, Email and Phone columns of each Contacts row.
	 */
	public 	void testMDB()
	{
		Statement statement = null;
	    ResultSet result = null;
	    Connection connection = null;
	 
	    try {
	        connection = DriverManager.getConnection(dbstring);
	        String sql = "SELECT * FROM Contacts";
	        statement = connection.createStatement();
	        result = statement.executeQuery(sql);
	 
	        while (result.next()) {
	            int contactId = result.getInt("Contact_ID");
	            String fullName = result.getString("Full_Name");
	            String email = result.getString("Email");
	            String phone = result.getString("Phone");
	        }
	 
	    } catch (SQLException ex) {
	    	ex.printStackTrace();
	    } finally {
	        // closeQuietly closes result set, statement and connection while ignoring nulls and
	        // SQLExceptions, so it also copes with a failed getConnection.
	        DbUtils.closeQuietly(connection, statement, result);
	    }
		
	}

	
}
