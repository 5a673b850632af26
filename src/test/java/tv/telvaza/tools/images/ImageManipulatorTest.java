/*
 * Checks ImageManipulator's text rendering, thumbnails, crop to size and PNG to JPEG conversion
 * against images drawn in a temporary folder. Every drawn test image has a red left half and a
 * blue right half, so pixel colours show which part of the source survived a crop. The format is
 * read from each file's content with ImageIO rather than from its extension, since makeImage
 * writes PNG even to a .jpg name.
 */
package tv.telvaza.tools.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageManipulatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Asks the first ImageIO reader that recognises the stream for its format name, lowercased,
     * for example "png" or "jpeg".
     */
    private static String format(File file) throws Exception {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            return reader.getFormatName().toLowerCase();
        }
    }

    private File image(String name, int width, int height, String format) throws Exception {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.RED);
        // With an odd width, the blue half gets the extra column: width 5 gives red in columns 0
        // to 1 and blue in columns 2 to 4.
        g.fillRect(0, 0, width / 2, height);
        g.setColor(Color.BLUE);
        g.fillRect(width / 2, 0, width - width / 2, height);
        File file = new File(tmp.getRoot(), name);
        ImageIO.write(img, format, file);
        return file;
    }

    @Test
    public void textImagesFitTheHeight() throws Exception {
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        String[][] texts = {{"Hello"}, {"one", "two", "three"}, {"Price:\t100"}};
        for (String[] text : texts) {
            File out = new File(tmp.getRoot(), "text" + text.length + ".jpg");
            // Black text on white at height 60; the file is written as PNG despite its .jpg name,
            // as the next assertion checks.
            ImageManipulator.makeImage(text, font, 60, "000000", "FFFFFF", out.getPath(), false);
            assertEquals("png", format(out));
            // the largest size whose line height times the line count stays within 60
            Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
            // Rebuilds the expected font size: starting at 1, the size grows while one point more
            // still keeps line height times line count within 60; with three lines, for example,
            // each line may be at most 20 pixels high.
            int size = 1;
            while (g.getFontMetrics(font.deriveFont(size + 1f)).getHeight() * text.length <= 60) size++;
            // The image height is that line height times the line count, not 60 itself.
            assertEquals(g.getFontMetrics(font.deriveFont((float) size)).getHeight() * text.length, ImageIO.read(out).getHeight());
        }
    }

    @Test
    public void thumbnailCropAndJpegConversion() throws Exception {
        File photo = image("photo.jpg", 400, 200, "jpg");
        File thumb = new File(tmp.getRoot(), "thumb.jpg");
        assertTrue(ImageManipulator.makeThumbnail(photo.getPath(), thumb.getPath(), 100, 100));
        BufferedImage img = ImageIO.read(thumb);
        assertEquals(100, img.getWidth());
        // A 400x200 photo fitted into 100x100 keeps its 2:1 shape and becomes 100x50.
        assertEquals(50, img.getHeight());
        // A missing source returns false rather than throwing.
        assertFalse(ImageManipulator.makeThumbnail(new File(tmp.getRoot(), "none.jpg"), thumb, 10, 10));
        // a text image without background is transparent: its thumbnail is a JPEG on white
        File text = new File(tmp.getRoot(), "text.png");
        // Both the null font and the null background are accepted; with no background, the pixels
        // outside the text stay transparent.
        ImageManipulator.makeImage("Hi", null, 40, Color.BLACK, null, text.getPath(), false);
        assertTrue(ImageManipulator.makeThumbnail(text, thumb, 20, 20));
        assertEquals("jpeg", format(thumb));
        // The low byte is the blue channel; a value above 240 means the transparent corner came
        // out near white rather than black.
        assertTrue((ImageIO.read(thumb).getRGB(0, 0) & 0xFF) > 240);

        // 400x200 to 100x100: scaled to 200x100, the middle kept, so both halves show
        Path root = tmp.getRoot().toPath();
        image("wide.png", 400, 200, "png");
        // scaleAndCrop overwrites the named file in that folder.
        assertTrue(ImageManipulator.scaleAndCrop(root, "wide.png", 100, 100));
        img = ImageIO.read(root.resolve("wide.png").toFile());
        assertEquals(100, img.getWidth());
        assertEquals(100, img.getHeight());
        // After the 200x100 scale, 50 columns are cut from each side, so x=10 lies in the red half
        // and x=90 in the blue half.
        assertEquals(Color.RED.getRGB(), img.getRGB(10, 50));
        assertEquals(Color.BLUE.getRGB(), img.getRGB(90, 50));
        assertFalse(ImageManipulator.scaleAndCrop(root, "none.png", 10, 10));

        // A transparent 20x20 ARGB image with a single black pixel at (5,5); pixel (15,15) stays
        // transparent.
        BufferedImage clear = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        clear.setRGB(5, 5, Color.BLACK.getRGB());
        ImageIO.write(clear, "png", root.resolve("clear.png").toFile());
        assertTrue(ImageManipulator.convertPngToJpg(root.resolve("clear.png"), root.resolve("clear.jpg")));
        img = ImageIO.read(root.resolve("clear.jpg").toFile());
        assertEquals("jpeg", format(root.resolve("clear.jpg").toFile()));
        // The transparent pixel comes out near white in the JPEG.
        assertTrue((img.getRGB(15, 15) & 0xFF) > 240);
        assertFalse(ImageManipulator.convertPngToJpg(root.resolve("none.png"), root.resolve("x.jpg")));
    }
}
