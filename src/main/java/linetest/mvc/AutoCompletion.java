package linetest.mvc;

import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * The document of an editable combo box's editor that completes what is typed with the first
 * item of the box that starts with it, ignoring case. The item is selected, and the completed
 * tail is left selected so that further typing replaces it.
 */
public class AutoCompletion extends PlainDocument {
	/**
	 * Setting the selected item makes the editor rewrite its own text through remove and
	 * insertString; while this flag is set those calls are dropped, so the text typed so far is
	 * not overwritten during the insert.
	 */
	private static final long serialVersionUID = 1L;
	
	private final JComboBox<?> comboBox;
	
	/**
	 * True while this document selects an item itself, so that the editor's own update of the
	 * text that follows is ignored.
	 */
	private boolean selecting = false;
	
	public AutoCompletion(JComboBox<?> comboBox) {
		this.comboBox = comboBox;
	}
	
	@Override
	public void remove(int offs, int len) throws BadLocationException {
		if (selecting) return;
		super.remove(offs, len);
	}
	
	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (selecting) return;
		super.insertString(offs, str, a);
		
		String typed = getText(0, getLength());
		Object item = lookupItem(typed);
		if (item == null) return;
		
		selecting = true;
		comboBox.setSelectedItem(item);
		selecting = false;
		
		// These calls go to PlainDocument directly, so they skip both the guard and the lookup and
		// cannot recurse.
		super.remove(0, getLength());
		super.insertString(0, item.toString(), a);
		
		JTextComponent editor = (JTextComponent) comboBox.getEditor().getEditorComponent();
		editor.setCaretPosition(getLength());
		// The caret is set at the end and then moved back to just after the typed text, which
		// selects the completed tail. For example, "d" then "e" into "Dell" gives offs 1 and str
		// "e", so "ll" is selected.
		editor.moveCaretPosition(offs + str.length());
	}
	
	private Object lookupItem(String typed) {
		if (typed.isEmpty()) return null;
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			Object item = comboBox.getItemAt(i);
			// This is a case-insensitive prefix test; an item shorter than the typed text never
			// matches.
			if (item.toString().regionMatches(true, 0, typed, 0, typed.length())) return item;
		}
		return null;
	}
	
}
