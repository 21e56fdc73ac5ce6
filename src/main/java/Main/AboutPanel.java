/*
 * Swing panel that shows an intro animation with a read-only credits block below it, in green text
 * on a dark background. startAnimation and stopAnimation forward to the animation panel, so the
 * caller decides when it runs.
 */
package Main;

import GUIModule.Art.IntroAnimationPanel;
import GUIModule.GUIFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class AboutPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private IntroAnimationPanel introAnimationPanel = new IntroAnimationPanel();
    private JTextArea textArea = GUIFactory.makeTextArea(Color.GREEN);

    public AboutPanel() {
        setLayout(new BorderLayout());

        // BorderLayout gives CENTER all leftover space, so the animation grows with the panel
        // while the text keeps its preferred height.
        add(introAnimationPanel, BorderLayout.CENTER);
        add(textArea, BorderLayout.SOUTH);

        textArea.setBackground(new Color(32, 32, 32));
        textArea.setEditable(false);

        // The credit text is fixed here; its height with the 20-point font sets how much room is
        // left for the animation.
        textArea.setText("Examplecorp SWiSS (Spatial WiFi Site Survey)\n" +
                "v1.0\n\n" +
                "by Alex Placeholder\n\n" +
                "[Helpful Feedback and Suggestions]\n" +
                " - Jordan Sample\n" +
                " - Casey Example\n" +
                " - Robin Demo\n");
        textArea.setFont(new Font("COURIER NEW", Font.PLAIN, 20));
    }

    public void startAnimation() {
        introAnimationPanel.startAnimation();
    }

    public void stopAnimation() {
        introAnimationPanel.stopAnimation();
    }
}
