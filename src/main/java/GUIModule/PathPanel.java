/*
 * Pairs a path text field with a Set button that opens a file chooser and copies the chosen file's
 * absolute path into the field. getPath trims the field text, and getFile wraps that trimmed text
 * in a File.
 */
package GUIModule;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PathPanel extends JPanel{
	private static final long serialVersionUID = 1L;
	private JTextField pathField;
	private JButton setButton;
	public PathPanel() {
		this(new JFileChooser());
	}
	public PathPanel(JFileChooser fileChooser) {
		pathField=new JTextField();
		setButton=new JButton("Set");
		setLayout(new BorderLayout());
		add(pathField,BorderLayout.CENTER);
		add(setButton,BorderLayout.EAST);
		setButton.addActionListener((event)->{
			// Forces files-only mode on every click, replacing any mode the caller set on a
			// chooser passed in. Cancelling leaves the field text unchanged.
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			if(fileChooser.showOpenDialog(null)!=JFileChooser.APPROVE_OPTION) {
				return;
			}
 			pathField.setText(fileChooser.getSelectedFile().getAbsolutePath());
		});
	}
	public String getPath() {
		return pathField.getText().trim();
	}
	public void setPath(String path) {
		pathField.setText(path);
	}
	public File getFile() {
		return new File(getPath());
	}
}
