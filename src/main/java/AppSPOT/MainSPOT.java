/*
 * Runs a window for placing numbered points on a map image: a right click on the image adds a
 * coordinate with the index from the text field, and the side list lets the user reorder, delete,
 * copy, save and reload them as index,pixelX,pixelY,ratioX,ratioY rows. A single DefaultListModel
 * feeds both the JList and the marker panel, so each edit to it shows in both after a repaint. An
 * image must be loaded before coordinates are added, because addCoordinate reads its size, and
 * loading a new image clears the list. The marked image can also be rendered at zoom 1 and written
 * as a PNG.
 */
package AppSPOT;

import GUIModule.Colors;
import GUIModule.GUIFactory;
import GUIModule.UIGuideBar.UIGuideBarListener;
import GUIModule.UIGuideBar.UIGuideBarPanel;
import GUIModule.ZoomableImageModule.ZoomableImagePanel;

import Main.AboutPanel;
import Main.Main_2;

import Util.UtilDate;
import Util.UtilSwing;
import Util.UtilSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Enumeration;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MainSPOT extends JFrame implements UIGuideBarListener
{
    private static final long serialVersionUID = 1L;

    private AboutPanel aboutPanel = new AboutPanel();

    /** The panel component holding the indexed coordinate list. */
    private JPanel coordinateListPanel = GUIFactory.makePanel(new BorderLayout());

    /** The panel with the next index field and the buttons. */
    private JPanel buttonPanel = GUIFactory.makePanel(new GridLayout(7,1));

    private JPanel indexPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));

    private JLabel indexLabel = GUIFactory.makeLabel("Next Coordinate Index:");

    /**
     * Parsed as a long on each right click and advanced by one after a successful mark; after a
     * file load it is set to the largest loaded index plus one.
     */
    private JTextField indexField = GUIFactory.makeTextField(3);

    private JButton
        coordinateCopyButton = GUIFactory.makeButton("Copy to Clipboard"),
        shiftUpButton = GUIFactory.makeButton("Shift Up the Selected Coordinate"),
        shiftDownButton = GUIFactory.makeButton("Shift Down the Selected Coordinate"),
        deleteSelectedCoordinateButton = GUIFactory.makeButton("Delete Selected Coordinate"),
        saveToFileButton = GUIFactory.makeButton("Save the Coordinates to a File"),
        loadFromFileButton = GUIFactory.makeButton("Load Coordinates from a File");

    /**
     * Both the JList and the CoordinateMarkerPanel read this model; the delete and shift actions
     * change the list order and the stored index values together.
     */
    private DefaultListModel<Coordinate> coordinateListModel = new DefaultListModel<>();

    private JList<Coordinate> coordinateList = new JList<>(coordinateListModel);

    private JScrollPane coordinatePane = GUIFactory.makeScrollPane(coordinateList);

    /** The bar with the UI guides. */
    private UIGuideBarPanel uiGuidePanel = new UIGuideBarPanel()
        .addAspectFit(this)
        .addOriginalFit(this)
        .addDeleteLastCoordinate()
        .addZoomIn(this).addZoomOut(this)
        .addMove()
        .addMarkCoordinate();

    /** The panel where the marked spatial measurement map image is displayed/saved. */
    private CoordinateMarkerPanel coordinateMarkerPanel = new CoordinateMarkerPanel(coordinateListModel);

    private JFileChooser fileChooser = new JFileChooser();
    private JMenuBar menuBar = new JMenuBar();
    private JMenu swissMenu = new JMenu("SWiSS");
    private JMenuItem aboutMenuItem = new JMenuItem("About");

    private JMenu mapMenu = new JMenu("Map");
    private JMenuItem
        loadImageFileMenuItem = new JMenuItem("Load Image"),
        saveImageFileMenuItem = new JMenuItem("Save Marked Image");

    public MainSPOT(String imagePath)
    {
        super();

        // Configures the file chooser.
        fileChooser.setCurrentDirectory(new File("~"));

        // Set up the frame itself.
        setIconImage(Main_2.swissImageIcon);
        setTitle("Acme Spatial Position Organizing Tool (SPOT) v1.0");
        // Closing goes through the window listener below, which asks for confirmation before
        // exiting.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Sizes the frame to the bounds of the default screen configuration, read from an
        // ownerless Window made only for that purpose.
        setSize(new Window(null).getGraphicsConfiguration().getBounds().getSize());
        setLocationRelativeTo(null);
        setLayout(new BorderLayout());

        // Component setup.

        coordinateListPanel.setBorder(BorderFactory.createTitledBorder("Indexed Spatial Coordinates"));
        setBackground(Color.BLACK);

        coordinateList.setBackground(Colors.DARKER_GRAY_COLOR);
        coordinateList.setForeground(Color.ORANGE);
        coordinateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        coordinateCopyButton.setBackground(Color.LIGHT_GRAY);

        add(coordinateMarkerPanel, BorderLayout.CENTER);
        UtilSwing.add(buttonPanel,
            UtilSwing.add(indexPanel, indexLabel, indexField),
            coordinateCopyButton,
            deleteSelectedCoordinateButton,
            shiftUpButton,
            shiftDownButton,
            saveToFileButton,
            loadFromFileButton
        );
        coordinateListPanel.add(buttonPanel, BorderLayout.NORTH);
        coordinateListPanel.add(coordinatePane, BorderLayout.CENTER);
        // Marking starts at index 0.
        indexField.setText("0");

        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent event)
            {
                String  title = "Closing the program",
                        message = "Are you sure you want to close the program?";

                int answer = JOptionPane.showConfirmDialog(MainSPOT.this, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
                // Only OK ends the program; Cancel or closing the dialog leaves the frame open.
                if (answer == JOptionPane.OK_OPTION)
                {
                    MainSPOT.this.dispose();
                    System.exit(0);
                }
            }
        });

        coordinateCopyButton.addActionListener(event ->
        {
            String text = getIndexedCoordinatesAsString();
            UtilSystem.copyToClipboard(text);
        });

        saveToFileButton.addActionListener(event ->
        {
            // Suggests coordinates.csv; the content is one Coordinate.toString row per line.
            fileChooser.setSelectedFile(new File("coordinates.csv"));
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (fileChooser.showSaveDialog(MainSPOT.this) != JFileChooser.APPROVE_OPTION)
                return;

            File file = fileChooser.getSelectedFile();

            String text = getIndexedCoordinatesAsString();

            try
            {
                // CREATE with TRUNCATE_EXISTING replaces an existing file's whole content, so no
                // tail of a longer earlier file remains; getBytes uses the platform default
                // charset.
                Files.write(
                    file.toPath(),
                    text.getBytes(),
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING
                );
            }
            catch (IOException e)
            {
                e.printStackTrace();
                UtilSwing.displayErrorMessage(MainSPOT.this, "The coordinates could not be saved: %s", file.getName());
            }
        });

        loadFromFileButton.addActionListener(event ->
        {
            fileChooser.setDialogTitle("Loading coordinates");
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (fileChooser.showOpenDialog(MainSPOT.this) != JFileChooser.APPROVE_OPTION)
                return;

            File file = fileChooser.getSelectedFile();

            try
            {
                // The whole file is read before the list is cleared, so a file that cannot be read
                // leaves the current coordinates untouched.
                List<String> lines = Files.readAllLines(file.toPath());
                coordinateListModel.removeAllElements();
                // Blank lines are counted too, so the number in an error message matches the line
                // in the file.
                int lineIndex = 0;

                // Starting at 0 means a file whose largest index is 0 or below sets the next index
                // to 1.
                long maxIndex = 0;

                for (String line : lines)
                {
                    lineIndex++;
                    line = line.trim();
                    if (line.isEmpty()) continue;
                    System.out.println(line);

                    try
                    {
                        // "%d,%d,%d,%f,%f"
                        String[] fields = line.split(",", -1);
                        // Only the first three fields are used; the ratios are recomputed from the
                        // current image size. For the row 3,120,45,0.1,0.2 this reads index 3 at
                        // pixel (120,45); limit -1 keeps trailing empty fields.
                        long index = Long.parseLong(fields[0]);
                        int px = Integer.parseInt(fields[1]);
                        int py = Integer.parseInt(fields[2]);
                        // A point outside the current image is dropped by addCoordinate without a
                        // message, yet its index still counts toward maxIndex.
                        addCoordinate(index, px, py);

                        maxIndex = (index > maxIndex) ? index : maxIndex;
                    }
                    catch (Exception e)
                    {
                        // A line with too few fields or non-numeric text is reported and skipped,
                        // and the rest of the file still loads.
                        System.err.printf("[ERROR: LINE%d could not be parsed.]\n", lineIndex);
                        e.printStackTrace();
                    }

                    // Set the maximum index found + 1 as the expected next index in the marking.
                    indexField.setText(String.format("%d", maxIndex+1));
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                UtilSwing.displayErrorMessage(MainSPOT.this, "The coordinates could not be loaded: %s", file.getName());
            }
            // Repaints after success or failure so the panel shows the current list.
            repaint();

        });

        deleteSelectedCoordinateButton.addActionListener(event ->
        {
            int selectedIndex = coordinateList.getSelectedIndex();
            // -1 means no row is selected.
            if (selectedIndex == -1) return;

            // Remove the coordinate from the listModel and then shift the indices of the following ones.
            coordinateListModel.remove(selectedIndex);

            int n = coordinateListModel.getSize();
            // Every later coordinate's index drops by one: deleting the row with index 2 from rows
            // 0,1,2,3,4 leaves 0,1,3,4, which becomes 0,1,2,3.
            for (int i = selectedIndex; i < n; i++)
            {
                Coordinate c = coordinateListModel.get(i);
                c.shiftIndex(-1);
            }

            // Selecting the same position moves the selection to the row that followed the removed
            // one; JList ignores a position past the end, as after deleting the last row.
            coordinateList.setSelectedIndex(selectedIndex);
            repaint();
        });

        shiftUpButton.addActionListener(event ->
        {
            int selectedIndex = coordinateList.getSelectedIndex();
            // The first row cannot move up.
            if (selectedIndex == -1 || selectedIndex == 0) return;
            // Both positions and index values are exchanged, so each list position keeps its index
            // while the points trade places: rows (0 at A),(1 at B) become (0 at B),(1 at A), and
            // the selection follows the moved point.
            swapCoordinates(selectedIndex-1, selectedIndex);
            coordinateList.setSelectedIndex(selectedIndex-1);
            repaint();
        });

        shiftDownButton.addActionListener(event ->
        {
            int
                selectedIndex = coordinateList.getSelectedIndex(),
                n = coordinateListModel.getSize();
            // The last row cannot move down.
            if (selectedIndex == -1 || selectedIndex == n-1)
                return;
            swapCoordinates(selectedIndex, selectedIndex+1);
            coordinateList.setSelectedIndex(selectedIndex+1);
            repaint();
        });

        coordinateList.addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent event)
            {
                // Skips intermediate events while a selection change is still in progress.
                if (event.getValueIsAdjusting()) return;
                Coordinate selectedCoordinate = coordinateList.getSelectedValue();
                if (selectedCoordinate != null)
                {
                    // The marker panel paints magenta from the selected flag, so all flags are
                    // cleared before the new one is set; when the selection becomes empty the
                    // flags are left as they are, and the save-image action clears them itself.
                    unselectAllCoordinates();
                    selectedCoordinate.setSelected(true);
                }
                repaint();
            }
        });

        add(coordinateListPanel, BorderLayout.EAST);
        add(uiGuidePanel, BorderLayout.SOUTH);
        setupMenu();
        enableMouseUI();
        enableKeyboardUI();

        // With a path from the command line the image loads at once; otherwise the file dialog
        // opens after construction, and cancelling that first dialog disposes the frame.
        if (imagePath != null)
            loadImage(new File(imagePath));
        else
            SwingUtilities.invokeLater(() -> openLoadImageFileSelector(true));
    }

    /** Adds the specified coordinate to the model; false if it lies outside the image. */
    private boolean addCoordinate(long index, int x, int y)
    {
        // Needs a loaded image, whose size bounds the point and scales the ratios.
        Image image = coordinateMarkerPanel.getImage();
        double imageWidth = image.getWidth(null),
               imageHeight = image.getHeight(null);
        // In-bound test.
        if (x < 0 || imageWidth < x || y < 0 || imageHeight < y) return false;

        // For example, x=50 on a 200-pixel-wide image gives ratioX 0.25.
        double ratioX = x/imageWidth, ratioY = y/imageHeight;
        Coordinate coordinate = new Coordinate(index, x, y, ratioX, ratioY);
        coordinateListModel.addElement(coordinate);
        return true;
    }

    /** Swaps two coordinates defined by their indices in the list. */
    private void swapCoordinates(int i, int j)
    {
        Coordinate
            c1 = coordinateListModel.get(i),
            c2 = coordinateListModel.get(j);

        // set fires change events, so the JList refreshes; the index values are then swapped back
        // so the numbering stays with the list positions.
        coordinateListModel.set(j, c1);
        coordinateListModel.set(i, c2);

        long tempIndex = c1.getIndex();
        c1.setIndex(c2.getIndex());
        c2.setIndex(tempIndex);

        repaint();
    }

    /** Unselects all coordinate entries. */
    private void unselectAllCoordinates()
    {
        Enumeration<Coordinate> coordinates = coordinateListModel.elements();
        while (coordinates.hasMoreElements())
            coordinates.nextElement().setSelected(false);
    }

    /** Returns the coordinate list as text that can be copied or saved to a file. */
    private String getIndexedCoordinatesAsString()
    {
        // Rows follow list order, each ending in a newline, in the same format the load action
        // parses; an empty list gives an empty string.
        StringBuilder s = new StringBuilder();
        int n = coordinateListModel.getSize();
        for (int i = 0; i < n; i++)
        {
            Coordinate coordinate = coordinateListModel.get(i);
            s.append(coordinate);
            s.append('\n');
        }
        return s.toString();
    }

    private void setupMenu()
    {
        // Left-hand side SWiSS menu
        swissMenu.add(aboutMenuItem);
        menuBar.add(swissMenu);

        // Center map menu.
        mapMenu.add(loadImageFileMenuItem);
        mapMenu.add(saveImageFileMenuItem);
        menuBar.add(mapMenu);

        setJMenuBar(menuBar);

        aboutMenuItem.addActionListener(event ->
        {
            // The animation runs only while the modal dialog is open, because showMessageDialog
            // blocks until it closes.
            aboutPanel.startAnimation();
            JOptionPane.showMessageDialog(this, aboutPanel, "About", JOptionPane.PLAIN_MESSAGE, null);
            aboutPanel.stopAnimation();
            aboutPanel.setVisible(true);
        });

        loadImageFileMenuItem.addActionListener(event -> openLoadImageFileSelector(false));
        saveImageFileMenuItem.addActionListener(event ->
        {
            // Selection flags are cleared first because the saved image is drawn by the same paint
            // method, so a highlighted ring would otherwise be saved in magenta.
            unselectAllCoordinates();
            coordinateList.clearSelection();
            openSaveImageFileSelector();
        });
    }

    /**
     * Gets the marked image and saves it into a PNG file.
     */
    private void openSaveImageFileSelector()
    {
        fileChooser.setDialogTitle("Saving the marked map image file");
        // The suggested name is the current date and time followed by _marked.png.
        fileChooser.setSelectedFile(new File(UtilDate.getDate_YYYY_MM_DD_hh_mm_ss() + "_marked.png"));
        if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
        File outputImageFile = fileChooser.getSelectedFile();

        Image mapImage = coordinateMarkerPanel.getImage();

        int
            width = mapImage.getWidth(null),
            height = mapImage.getHeight(null);

        // The buffer has the image's own size, and paint gets frame offset 0,0 and zoom 1 instead
        // of the on-screen view values, so the image and markers are rendered at original pixel
        // scale.
        BufferedImage markedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = markedImage.createGraphics();
        coordinateMarkerPanel.paint(g, 0, 0, 1);
        g.dispose();

        try
        {
            ImageIO.write(markedImage, "png", outputImageFile);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            UtilSwing.displayErrorMessage(this, "The marked image could not be saved: %s", outputImageFile.getName());
        }
    }

    /**
     * Opens a dialog for the user to load the spatial measurement map image.
     * @param firstTime True if it is the first time the operation was executed.
     */
    private void openLoadImageFileSelector(boolean firstTime)
    {
        fileChooser.setDialogTitle("Opening a map image file");

        if (fileChooser.showOpenDialog(MainSPOT.this) != JFileChooser.APPROVE_OPTION)
        {
            // Cancelling the first dialog, shown at startup with no image, disposes the window; a
            // later cancel keeps the current image.
            if (firstTime)
                dispose();
            return;
        }

        File imageFile = fileChooser.getSelectedFile();
        if (imageFile == null) return;
        if (!loadImage(imageFile))
        {
            String errorMessage = String.format("The image file could not be loaded: %s", imageFile.getName());
            UtilSwing.displayErrorMessage(this, errorMessage);
            // A file that cannot be decoded shows an error and reopens the dialog, recursing until
            // the user picks a readable image or cancels.
            openLoadImageFileSelector(firstTime);
        }

    }

    private boolean loadImage(File imageFile)
    {
        try
        {
            if (imageFile == null) return false;
            BufferedImage image = ImageIO.read(imageFile);

            // ImageIO.read returns null when no registered reader recognises the file, which is
            // handled like a read failure.
            if (image == null)
                return false;

            coordinateMarkerPanel.setImage(image);
            // Existing coordinates are cleared because their pixel positions and ratios refer to
            // the previous image.
            coordinateListModel.removeAllElements();
            // Aspect fit.
            coordinateMarkerPanel.reset(ZoomableImagePanel.RESET_ASPECT_FIT);
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            // The finally block refreshes layout, painting and focus even when loading fails;
            // frame focus is what lets the key listener receive shortcuts.
            revalidate();
            repaint();
            requestFocusInWindow();
        }
        return true;
    }

    /** Checks if the index is already assigned to a coordinate. */
    private boolean indexTaken(long index)
    {
        // Linear scan of the model; the right-click handler uses it so a new mark never repeats an
        // index already in the list.
        int n = coordinateListModel.getSize();
        for (int i = 0; i < n; i++)
        {
            Coordinate coordinate = coordinateListModel.get(i);
            if (coordinate.getIndex() == index)
                return true;
        }
        return false;
    }

    private void enableMouseUI()
    {
        coordinateMarkerPanel.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseEntered(MouseEvent event)
            {
                // Takes focus when the mouse enters the image so key presses reach the frame's key
                // listener.
                requestFocusInWindow();
            }

            @Override
            public void mousePressed(MouseEvent event)
            {
                switch (event.getButton())
                {
                    // Only the right button adds a point; other buttons do nothing here.
                    case MouseEvent.BUTTON3:
                    {
                        long index;
                        try
                        {
                            // Empty or non-numeric text is rejected with a message before anything
                            // is added.
                            index = Long.parseLong(indexField.getText().trim());
                        }
                        catch (NumberFormatException e)
                        {
                            UtilSwing.displayErrorMessage(MainSPOT.this, "The index %s is not a number.", indexField.getText());
                            return;
                        }
                        if (indexTaken(index))
                        {
                            UtilSwing.displayErrorMessage(MainSPOT.this, "The index %s is already taken.", index);
                            return;
                        }
                        // Gets the event parameter values.
                        int
                            x = (int) Math.round(coordinateMarkerPanel.getTrueX(event.getX())),
                            y = (int) Math.round(coordinateMarkerPanel.getTrueY(event.getY()));

                        // A click outside the image adds nothing and leaves the index field
                        // unchanged.
                        if (!addCoordinate(index, x, y)) return;

                        // Increases the counter (index field) by 1.
                        indexField.setText(String.format("%d", index+1));
                        repaint();
                        break;
                    }
                }
            }
        });
    }

    private void enableKeyboardUI()
    {
        addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent event)
            {
                // A fits the image to the window and O shows it at original size.
                switch (event.getKeyCode())
                {
                    case KeyEvent.VK_A:
                        applyAspectFit();
                        break;
                    case KeyEvent.VK_O:
                        applyOriginalFit();
                        break;
                    case KeyEvent.VK_BACK_SPACE:
                        // Backspace removes the row at the end of the list, whatever its index
                        // value, and leaves the index field unchanged.
                        if (!coordinateListModel.isEmpty())
                            coordinateListModel.remove(coordinateListModel.getSize()-1);
                }
                repaint();
            }
        });
    }

    /** Resets the image zoom in aspect fit mode. */
    @Override
    public void applyAspectFit()
    {
        coordinateMarkerPanel.reset(ZoomableImagePanel.RESET_ASPECT_FIT);
    }

    /** Sets the image zoom to the original image size. */
    @Override
    public void applyOriginalFit()
    {
        coordinateMarkerPanel.reset(ZoomableImagePanel.RESET_ORIGINAL_FIT);
    }

    /** Adjusts the image zoom by increasing or decreasing the current size by a multiplicative factor. */
    @Override
    public void adjustZoomRelativeToCurrent(double factor)
    {
        coordinateMarkerPanel.adjustZoomRelativeToCurrent(factor);
    }

    /**
     * @param args[0] The initial map image's file path (only the first one is applied).
     */
    public static void main(String[] args)
    {
        // The frame is created on the event dispatch thread; only args[0] is used, as the image
        // path.
        SwingUtilities.invokeLater(() ->
        {
            String imagePath = null;
            if (args.length >= 1)
                imagePath = args[0];
            MainSPOT main = new MainSPOT(imagePath);
            main.setVisible(true);
        });
    }

}
