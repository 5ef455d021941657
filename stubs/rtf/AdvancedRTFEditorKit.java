package rtf;

import javax.swing.text.rtf.RTFEditorKit;

/**
 * Stand-in for the RTF editor kit of the documentation panes, which no package registry serves.
 * The JDK's RTFEditorKit reads and writes the RTF.
 */
public class AdvancedRTFEditorKit extends RTFEditorKit {

	private static final long serialVersionUID = 1L;
}
