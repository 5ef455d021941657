/*
 * Extends the JDK RTFEditorKit; Writer output reuses its byte-stream write, decoded as ISO-8859-1.
 */
package rtf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Stand-in for the RTF editor kit of the documentation panes, which no package registry serves.
 * The JDK's RTFEditorKit reads and writes the RTF; writing to a Writer (JEditorPane.getText) goes
 * through its 8-bit OutputStream form.
 */
public class AdvancedRTFEditorKit extends RTFEditorKit {

	private static final long serialVersionUID = 1L;

	@Override
	public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException {
		ByteArrayOutputStream rtf = new ByteArrayOutputStream();
		write(rtf, doc, pos, len);
		out.write(rtf.toString(StandardCharsets.ISO_8859_1));
	}
}
