/*
 * Paints an animated intro scene on a black panel. A round off-screen image fills with random
 * blended color spots, pulsing rainbow rings surround it, two tilted rings of eight satellites
 * rotate behind and in front of it, and a black veil fades out over the first ten seconds.
 * startAnimation seeds the image, then a background thread asks the Swing event thread to add a
 * spot and repaint about every 16 ms until stopAnimation clears the shared flag. paint recomputes
 * positions and colors from the system clock.
 */
package GUIModule.Art;

import GUIModule.ColorGradient;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class IntroAnimationPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private static final int DIMENSION = 300;
    /**
     * The background loop reads this flag while start and stop write it, so it is atomic to make
     * each write visible across threads.
     */
    private AtomicBoolean animationOn = new AtomicBoolean();
    private Random random = new Random();
    /**
     * Set when the panel is created; introFade measures its ten-second fade from this time.
     */
    private long initTime = System.currentTimeMillis();
    private BufferedImage image;

    public IntroAnimationPanel() {
        super();
        this.setPreferredSize(new Dimension(600, 600));
        this.setBackground(Color.BLACK);

        // A new TYPE_INT_ARGB image starts as transparent black, so the first spots blend with
        // black. The GRAYSCALE field initializer has already run at this point, so the array
        // exists.
        image = new BufferedImage(DIMENSION, DIMENSION, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 256; i++) {
            GRAYSCALE[i] = new Color(i, i, i);
        }
    }

    /**
     * Picks a random point and rejects it if it lies more than 150 pixels from the image centre.
     * rMax is capped by the distance to that circle's rim and to each image edge. r is drawn from
     * rMax / 2 up to 2 * (rMax / 2) - 1, but only pixels with i * i + j * j < r * r / 32 (within
     * about r / 5.7) are blended, so every touched pixel stays inside the image. A point at the
     * centre gives rMax 150, r from 75 to 149, and a spot radius up to about 26.
     */
    private void addCircle() {
        final int px = random.nextInt(DIMENSION);
        final int py = random.nextInt(DIMENSION);
        final int rx = px - DIMENSION / 2;
        final int ry = py - DIMENSION / 2;
        final double rr = Math.sqrt(rx * rx + ry * ry);
        if (rr > DIMENSION / 2) {
            return;
        }
        int rMax = (int) Math.min(DIMENSION / 2, DIMENSION / 2 - rr);
        rMax = rMax > px ? px : rMax;
        rMax = rMax > py ? py : rMax;
        rMax = rMax > DIMENSION - px ? DIMENSION - px : rMax;
        rMax = rMax > DIMENSION - py ? DIMENSION - py : rMax;
        final int rMaxHalf = rMax / 2;
        // When rMax is below 2, rMaxHalf is 0; nextInt(0) would throw, so such points add nothing.
        if (rMaxHalf > 0) {
            final int r = rMaxHalf + random.nextInt(rMaxHalf);
            final int r2 = r * r;
            // Setting the alpha byte keeps the color opaque. Each channel is then averaged 50/50
            // with the pixel already there, so repeated spots drift toward mixed tones.
            final int rgbNew = random.nextInt() | 0xFF000000;
            final int rNew = (rgbNew >> 16) & 0xFF;
            final int gNew = (rgbNew >> 8) & 0xFF;
            final int bNew = rgbNew & 0xFF;
            for (int i = -r; i <= r; i++) {
                for (int j = -r; j <= r; j++) {
                    int mr2 = i * i + j * j;
                    if (mr2 < r2 / 32) {
                        int rgbOld = image.getRGB(px + i, py + j);
                        int rOld = (rgbOld >> 16) & 0xFF;
                        int gOld = (rgbOld >> 8) & 0xFF;
                        int bOld = rgbOld & 0xFF;
                        int rMixed = (rNew + rOld) / 2;
                        int gMixed = (gNew + gOld) / 2;
                        int bMixed = (bNew + bOld) / 2;
                        int rgbMixed = 0xFF000000 | (rMixed << 16) | (gMixed << 8) | bMixed;
                        image.setRGB(px + i, py + j, rgbMixed);
                    }
                }
            }
        }
    }

    private Color[] GRAYSCALE = new Color[256];
    private ColorGradient rainbow = ColorGradient.getSeamlessRainbowScheme();

    /**
     * Draws one set of rings around the panel centre. The first radius is 75 plus a phase that
     * grows by one every 64 ms and wraps after 64. Further rings follow every 64 pixels while the
     * radius stays within 300; phase 0 gives radii 75, 139, 203 and 267. All rings share one
     * rainbow color, darkened per channel by 2 * ((r - 75) / 2). At r = 267 each channel loses
     * 192, clamped at 0.
     */
    private void drawWave(final Graphics g, final int cycleOffset, final double colorLevelOffset) {
        final int RESOLUTION = 2048;
        final int CYCLE_PERIOD = 64;
        final int cycle = (int) (((System.currentTimeMillis() >> 6) + cycleOffset) % CYCLE_PERIOD);
        int r = cycle + 75;
        final int cx = getWidth() / 2;
        final int cy = getHeight() / 2;

        final Graphics2D g2 = (Graphics2D) g;
        final Stroke originalStroke = g2.getStroke();
        g2.setStroke(new BasicStroke(2));

        /*
         * Determine the color:
         */
        double baseColorLevel = (System.currentTimeMillis() >> 2) % RESOLUTION;
        baseColorLevel /= RESOLUTION;
        baseColorLevel += colorLevelOffset;
        if (baseColorLevel > 1) {
            baseColorLevel -= 1;
        }
        final int baseColor = rainbow.getARGB(baseColorLevel);
        final int baseR = (baseColor >> 16) & 0xFF;
        final int baseG = (baseColor >> 8) & 0xFF;
        final int baseB = baseColor & 0xFF;
        do {

            /*
             * Prepare color:
             */
            final int intensity = (r - 75) / 2;
            final int adjustedR = Math.max(baseR - 2 * intensity, 0);
            final int adjustedG = Math.max(baseG - 2 * intensity, 0);
            final int adjustedB = Math.max(baseB - 2 * intensity, 0);
            g.setColor(new Color(adjustedR, adjustedG, adjustedB));

            /*
             * Draw circle!
             */
            final int d = 2 * r + 1;
            g.drawOval(cx - r, cy - r, d, d);

            r += CYCLE_PERIOD;
        } while (r <= DIMENSION);

        g2.setStroke(originalStroke);

    }

    /*******************************************************************************************************************
     * <<< animation start & stop >>>
     */
    public void startAnimation() {
        animationOn.set(true);
        // Seeds the image with 50000 spot attempts on the calling thread before any frame is
        // drawn.
        for (int i = 0; i < 50000; i++) {
            addCircle();
        }
        new Thread(() -> {
            while (animationOn.get()) {
                // addCircle and repaint run on the Swing event thread, so the image is only
                // modified there while the loop runs. The loop ends after the sleep that follows
                // stopAnimation.
                SwingUtilities.invokeLater(() -> {
                    addCircle();
                    repaint();
                });
                sleep(16);
            }
        }).start();
    }

    public void stopAnimation() {
        animationOn.set(false);
    }

    /*******************************************************************************************************************
     * <<< utilities >>>
     */
    private static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Places a satellite at angle theta on a 150-pixel orbit, tilted through the matrix [[coef1,
     * coef2], [coef2, coef1]], with size scaled by coef1 * cos(theta). For example, theta 0 with
     * coef1 = √0.6 and coef2 = √0.8 gives offset (116, 134) and r = 13. The body is a cross of
     * long dark gray arms 4r across and short gray arms 2r across, outlined in black, with a black
     * hub. Its centre brightens over 2048 ms and then restarts from black.
     */
    private void drawSatellite(final Graphics g, final double theta, final double coef1, final double coef2) {
        final int r = (int) Math.round(8 + 6 * coef1 * Math.cos(theta));
        final int cx = (int) Math.round(150 * Math.cos(theta));// the orbit radius is fixed
        final int cy = (int) Math.round(150 * Math.sin(theta));
        final int px = (int) Math.round(cx * coef1 + cy * coef2);
        final int py = (int) Math.round(cx * coef2 + cy * coef1);
        final int x = getWidth() / 2 + px;
        final int y = getHeight() / 2 + py;

        g.setColor(Color.DARK_GRAY);
        g.fillRect(x - 2 * r, y - r / 4, 4 * r + 1, r / 2 + 1);
        g.fillRect(x - r / 4, y - 2 * r, r / 2 + 1, 4 * r + 1);

        g.setColor(Color.GRAY);
        g.fillRect(x - r, y - r / 4, 2 * r + 1, r / 2 + 1);
        g.fillRect(x - r / 4, y - r, r / 2 + 1, 2 * r + 1);

        g.setColor(Color.BLACK);
        g.drawRect(x - 2 * r, y - r / 4, 4 * r + 1, r / 2 + 1);
        g.drawRect(x - r / 4, y - 2 * r, r / 2 + 1, 4 * r + 1);
        g.drawRect(x - r, y - r / 4, 2 * r + 1, r / 2 + 1);
        g.drawRect(x - r / 4, y - r, r / 2 + 1, 2 * r + 1);

        g.setColor(Color.BLACK);
        g.fillOval(x - r / 2, y - r / 2, r + 1, r + 1);

        g.setColor(Color.BLACK);
        g.setColor(GRAYSCALE[(int) ((System.currentTimeMillis() >> 3) % 256)]);
        g.fillOval(x - r / 4, y - r / 4, r / 2 + 1, r / 2 + 1);
    }

    private void introFade(final Graphics g, final int bgX, final int bgY, final int bgW, final int bgH) {
        final int maxDuration = 10000;
        final long elapsedTime = System.currentTimeMillis() - initTime;
        if (elapsedTime > maxDuration) {
            return;
        }
        // Alpha falls linearly from 255 to 0. For example, at 5000 ms, 255 * 5000 / 10000 = 127,
        // so alpha is 128.
        final int intensity = (int) (255 - (255 * elapsedTime / maxDuration));
        g.setColor(new Color(0, 0, 0, intensity));
        g.fillRect(bgX, bgY, bgW, bgH);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // ====== orbit setup ======
        int thetaCount = 8;
        double c1 = Math.sqrt(0.6);
        double c2 = Math.sqrt(0.8);
        double[] thetas1 = new double[thetaCount];
        double[] thetas2 = new double[thetaCount];
        // The base angle advances one radian every 10 s. Satellites on each ring are 45 degrees
        // apart; the second ring is offset by 22.5 degrees and tilted with (-c2, c1).
        thetas1[0] = (System.currentTimeMillis() / 10000d) % (2 * Math.PI);
        for (int i = 1; i < thetaCount; i++) {
            thetas1[i] = (thetas1[i - 1] + 2 * Math.PI / thetaCount) % (2 * Math.PI);
        }
        for (int i = 0; i < thetaCount; i++) {
            thetas2[i] = (thetas1[i] + 2 * Math.PI / (2 * thetaCount)) % (2 * Math.PI);
        }
        // ====== draw behind satellites ======
        for (double theta1 : thetas1) {
            if (theta1 < Math.PI) {
                drawSatellite(g, theta1, c1, c2);
            }
        }
        for (double theta2 : thetas2) {
            if (theta2 < Math.PI) {
                drawSatellite(g, theta2, -c2, c1);
            }
        }
        // ====== draw waves ======
        int waveCount = 3;
        for (int i = 0; i < waveCount; i++) {
            // The three waves get phase offsets 0, 3 and 6 and color offsets 1, 2/3 and 1/3,
            // giving staggered ring sets in different hues.
            drawWave(g, waveCount * i, 1d - 1d / waveCount * i);
        }
        // ======================
        int imageX = (getWidth() - DIMENSION) / 2;
        int imageY = (getHeight() - DIMENSION) / 2;
        g.drawImage(image, imageX, imageY, null);
        // ====== front satellite ======
        for (double theta1 : thetas1) {
            if (theta1 >= Math.PI) {
                drawSatellite(g, theta1, c1, c2);
            }
        }
        for (double theta2 : thetas2) {
            if (theta2 >= Math.PI) {
                drawSatellite(g, theta2, -c2, c1);
            }
        }
        // The veil is drawn last so it covers the whole scene.
        introFade(g, 0, 0, getWidth(), getHeight());
    }

    // main method - animation test point:
    // -----------------------------------
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            final IntroAnimationPanel introAnimation = new IntroAnimationPanel();

            final JFrame frame = new JFrame("Fading Circles");
            // The panel's 600 x 600 preferred size sets the packed window size.
            frame.setUndecorated(true);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setContentPane(introAnimation);
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);

            introAnimation.startAnimation();
        });
    }

    // ==================================================================
    // ==================================================================
    // ==================================================================
}
