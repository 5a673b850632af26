/*
 * Renders lines of text into a PNG, and resizes, crops or converts existing image files. The text
 * overloads parse hex colors or wrap a single string, then all pass to the array-and-Color
 * makeImage. That method finds the largest font size whose stacked line heights fit the height
 * limit, sizes the canvas to the widest line and draws each line. The thumbnail, crop and
 * conversion methods each read a file with ImageIO, transform it in memory and write the result,
 * reporting an IOException as false.
 */
package tv.telvaza.tools.images;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.imgscalr.Scalr;

import tv.telvaza.tools.logging.Logger;

/**
 * Helps to generate images in java.
 * It has advanced features to make text images like:
 * center alignmant.
 * left-right alignments.
 * left-right alignment in single lines for numbers after text.
 *
 * and other stuffs. like making thumbnail and ...
 *
 */

public class ImageManipulator {
    private ImageManipulator() {
    }

    /**
     * Hex strings go through Integer.parseInt with radix 16 and Color(int), so "FF0000" gives
     * opaque red and a null background leaves the canvas transparent; only the font's name and
     * style matter, because the size search replaces the size 12.
     */
    public static void makeImage(String[] text, String fontName, int maximumHeight, String rgbColor, String bgRgbColor, String outputAddress, boolean aligned) {
        Font font = new Font(fontName, Font.PLAIN, 12);
        Color color = new Color(Integer.parseInt(rgbColor, 16));
        Color bgColor = null;
        if (bgRgbColor != null) {
            bgColor = new Color(Integer.parseInt(bgRgbColor, 16));
        }
        makeImage(text, font, maximumHeight, color, bgColor, outputAddress, aligned);
    }

    public static void makeImage(String[] text, Font font, int maximumHeight, String rgbColor, String bgRgbColor, String outputAddress, boolean aligned) {
        Color color = new Color(Integer.parseInt(rgbColor, 16));
        Color bgColor = null;
        if (bgRgbColor != null) {
            bgColor = new Color(Integer.parseInt(bgRgbColor, 16));
        }
        makeImage(text, font, maximumHeight, color, bgColor, outputAddress, aligned);
    }

    public static void makeImage(String text, Font font, int maximumHeight, Color color, Color bgColor, String outputAddress, boolean aligned) {
        String[] lines = {text};
        makeImage(lines, font, maximumHeight, color, bgColor, outputAddress, aligned);
    }

    /**
     * The 50x50 image only supplies a Graphics for measuring fonts; it is replaced once the real
     * canvas size is known.
     */
    public static void makeImage(String[] text, Font font, int maximumHeight, Color color, Color bgColor, String outputAddress, boolean aligned) {
        try {
            BufferedImage img = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB);
            Graphics g2 = img.getGraphics();
            Font finalFont = font;
            if (finalFont == null) {
                finalFont = g2.getFont();
            }
            // Sizes grow from 1 until line height times line count exceeds maximumHeight, then the
            // last size that fit is kept; for two lines and a limit of 60, that is the largest
            // size whose line height is at most 30.
            int size = 1;
            while (true) {
                finalFont = new Font(finalFont.getName(), finalFont.getStyle(), size);
                FontMetrics metrics = g2.getFontMetrics(finalFont);
                if (metrics.getHeight() * text.length > maximumHeight) {
                    break;
                }
                size++;
            }
            size--;
            finalFont = new Font(finalFont.getName(), finalFont.getStyle(), size);
            FontMetrics finalMetrics = g2.getFontMetrics(finalFont);

            int maxWidth = 0;
            int widths[] = new int[text.length];
            int height = finalMetrics.getHeight() * text.length;

            for (int i = 0; i < text.length; i++) {
                String line = text[i];
                widths[i] = finalMetrics.charsWidth(line.toCharArray(), 0, line.length());
                if (widths[i] > maxWidth) {
                    maxWidth = widths[i];
                }
            }
            // Ten pixels of slack give a centered widest line a five-pixel margin on each side.
            maxWidth += 10;

            img = new BufferedImage(maxWidth, height, BufferedImage.TYPE_INT_ARGB);
            g2 = img.getGraphics();
            if (bgColor != null) {
                g2.setColor(bgColor);
                g2.fillRect(0, 0, maxWidth, height);
            }
            g2.setColor(color);
            g2.setFont(finalFont);
            for (int i = 0; i < text.length; i++) {
                String line = text[i];
                String[] splits = line.split("\t");
                // Lines are placed from the bottom up: with 3 lines, line height 20, descent 4 and
                // image height 60, the baselines fall at 16, 36 and 56.
                int baselineY = -((text.length - i - 1) * finalMetrics.getHeight()) + height - finalMetrics.getDescent();
                // A line made only of tabs splits into an empty array and is skipped; a line with
                // no tab is centered using its precomputed width.
                if (splits.length == 0) {
                    continue;
                } else if (splits.length == 1) {
                    g2.drawString(line, (maxWidth - widths[i]) / 2, baselineY);
                } else {
                    // The first tab-separated part is drawn flush with the right edge and the
                    // second starts at x=0; later parts are not drawn.
                    g2.drawString(splits[0], maxWidth - finalMetrics.charsWidth(splits[0].toCharArray(), 0, splits[0].length()), baselineY);
                    g2.drawString(splits[1], 0, baselineY);
                }
            }

            // Any existing file is deleted first; exceptions here are logged through Logger.e and
            // not rethrown, so the method returns normally even when nothing was written.
            File outputfile = new File(outputAddress);
            if (outputfile.exists()) {
                outputfile.delete();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(outputfile, false);
            fileOutputStream.write(1);
            fileOutputStream.flush();
            fileOutputStream.close();
            ImageIO.write(img, "png", outputfile);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public static boolean makeThumbnail(String inputFile, String outputFile, int width, int height) {
        return makeThumbnail(new File(inputFile), new File(outputFile), width, height);
    }

    /**
     * Scalr's AUTOMATIC mode fits the image within width by height while keeping its aspect ratio,
     * and the output is JPEG whatever the file is named.
     */
    public static boolean makeThumbnail(File input, File output, int width, int height) {
        BufferedImage img;
        try {
            img = ImageIO.read(input);
            BufferedImage thumbImg = Scalr.resize(img, Scalr.Method.QUALITY, Scalr.Mode.AUTOMATIC, width, height, Scalr.OP_ANTIALIAS);
            if (thumbImg.getColorModel().hasAlpha()) {
                // The JPEG writer takes no alpha (it writes nothing), so transparency goes on white.
                BufferedImage rgb = new BufferedImage(thumbImg.getWidth(), thumbImg.getHeight(), BufferedImage.TYPE_INT_RGB);
                rgb.createGraphics().drawImage(thumbImg, 0, 0, Color.WHITE, null);
                thumbImg = rgb;
            }
            ImageIO.write(thumbImg, "jpg", output);
            return true;
        } catch (IOException e) {
            Logger.e(e);
            return false;
        }
    }

    /**
     * Center crop image
     */
    public static boolean scaleAndCrop(Path root, String fileName, int targetWidth, int targetHeight) {
        try {
            File file = root.resolve(fileName).toFile();
            BufferedImage image = ImageIO.read(file);
            // ImageIO.read returns null when no installed reader recognises the file, which is
            // reported as false.
            if (image == null) {
                return false;
            }
            if ((float) targetWidth / targetHeight == (float) image.getWidth() / image.getHeight()) {
                // if scales are same just resize
                image = Scalr.resize(image, targetWidth, targetHeight);
            } else {
                // if scales differ -> resize before crop
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();
                // The larger scale factor makes the resized image cover the target in both
                // directions, so the crop stays inside it; for an 800x400 image and a 200x200
                // target the scale is 0.5, the image becomes 400x200, cropX is 100 and cropY is 0.
                float scale = Math.max((float) targetWidth / imageWidth, (float) targetHeight / imageHeight);
                int scaledWidth = (int) Math.ceil(imageWidth * scale);
                int scaledHeight = (int) Math.ceil(imageHeight * scale);
                image = Scalr.resize(image, scaledWidth, scaledHeight);
                // calculate the center crop pixel addresses
                int cropX = 0;
                int cropY = 0;
                if (scaledHeight > targetHeight) {
                    cropY = (scaledHeight - targetHeight) / 2;
                }
                if (scaledWidth > targetWidth) {
                    cropX = (scaledWidth - targetWidth) / 2;
                }
                image = Scalr.crop(image, cropX, cropY, targetWidth, targetHeight);
            }
            // The result overwrites the source file, in the format named by the text after the
            // last '.'.
            ImageIO.write(image, fileName.substring(fileName.lastIndexOf('.') + 1), file);
        } catch (IOException e) {
            Logger.e(e);
            return false;
        }
        return true;
    }

    /**
     * Drawing onto a TYPE_INT_RGB canvas over white flattens any transparency before JPEG
     * encoding; an IOException yields false without being logged.
     */
    public static boolean convertPngToJpg(Path src, Path dst) {
        try {
            BufferedImage bufferedImage = ImageIO.read(src.toFile());
            BufferedImage newBufferedImage = new BufferedImage(bufferedImage.getWidth(),
                    bufferedImage.getHeight(), BufferedImage.TYPE_INT_RGB);
            newBufferedImage.createGraphics().drawImage(bufferedImage, 0, 0, Color.WHITE, null);
            ImageIO.write(newBufferedImage, "jpg", dst.toFile());
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
