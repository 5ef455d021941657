/*
 * Swing file chooser filter that lets folders through for navigation and files by name suffix.
 */
package pelredex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files whose name ends with the given extension, e.g. ".docx".
 */
public class MyFilter extends FileFilter {

	private String extension;

	public MyFilter(String extension) {
		this.extension = extension;
	}

	@Override
	public boolean accept(File f) {
		// Only the file name is lowercased, so a suffix given with capitals matches no file.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
	}

	@Override
	public String getDescription() {
		return "*" + extension;
	}
}
