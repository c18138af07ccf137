/*
 * Holds one named text style read from a style element's attributes and turns it into a PdfFont
 * for the report. loadStyleLayout copies each recognised attribute through a setter and then
 * rejects a style with no name, no font or no positive size. getPdfFont builds the font on its
 * first call. getFormatting turns the format names into style bits, getFontPath resolves family
 * plus bold/italic bits to a TrueType file (or, without WINDIR, a Helvetica face), and the colour
 * getters supply fill and stroke. The list of installed fonts is a static field shared by every
 * style and built by the first getFontDetails call. The resolved path and the font are then cached
 * per instance, so setters called after the first getPdfFont do not change them.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.debug.drLogger;
import com.gnostice.pdfone.PdfException;
import com.gnostice.pdfone.fonts.PdfFont;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class drPdfReportStyle {
    private drPdfReportDocument pdfReportDocument;
    private String name;
    private String fontName;
    /**
     * Empty until getFontPath resolves it; it then holds either an absolute .ttf path or a
     * Helvetica face name.
     */
    private String fontPath;
    private int size;
    private String colour;
    private String strokeColour;
    /**
     * Zero unless a strokeWidth attribute or setter sets it; getPdfFont passes it straight to the
     * font.
     */
    private int strokeWidth = 0;
    /**
     * Null until set or first read; getFormattings replaces null with an empty list, so readers
     * never see null.
     */
    private ArrayList<String> formattings;
    private boolean defaultStyle;
    private drPdfReportActivity pdfReportActivity;
    /**
     * Built once by getPdfFont and returned unchanged on later calls.
     */
    private PdfFont pdfFont;
    protected final Logger log = drLogger.getLogger(this.getClass());
    /**
     * Static, so every style of every document shares one scan of the fonts folder, made by the
     * first getFontDetails call.
     */
    private static drFontDetails fontDetails;

    public drPdfReportStyle(drPdfReportActivity pdfReportActivity,
            drPdfReportDocument pdfReportDocument) {
        this.pdfReportDocument = pdfReportDocument;
        this.pdfReportActivity = pdfReportActivity;
    }

    /**
     * Inner (non-static) class, so building it needs an enclosing style and logs through that
     * style's logger. The list holds every .ttf file found in the fonts folder.
     */
    public class drFontDetails extends ArrayList<drFontDetail> {
        public drFontDetails() {

            // WINDIR is set only on Windows. Elsewhere the folder is the setting
            // drv6tools.fontDirectory, by default the JVM's own fonts folder.
            String path = System.getenv("WINDIR");
            File fontDirectory = path != null ? new File(path, "Fonts") : new File(System.getProperty("drv6tools.fontDirectory", System.getProperty("java.home") + "/lib/fonts"));

            log.debug("Loading fonts from " + fontDirectory.getPath());

            // listFiles returns null when the folder is missing or unreadable; no fonts are listed then.
            File[] listFiles = fontDirectory.listFiles();
            for (File fontFile : listFiles != null ? listFiles : new File[0]) {
                // The test is on the lower-cased path, so ".TTF" also matches; files of any other
                // extension are not listed.
                if (fontFile.getAbsolutePath().toLowerCase().endsWith(".ttf")) {
                    try {
                        drFontDetail fontDetail = new drFontDetail(fontFile);
                        this.add(fontDetail);
                    } catch (Exception ex) {
                        log.error("Error Loading Font " + ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * One loaded font file: its names, family and absolute path, plus style flags worked out once
     * in the constructor.
     */
    public class drFontDetail {
        private String fontPath;
        private boolean bold;
        private boolean italic;
        private boolean plain;
        private String fontName;
        private String fontFamily;
        private String name;

        /**
         * Font format and I/O errors are rewrapped as a plain Exception, which the drFontDetails
         * constructor catches and logs.
         */
        public drFontDetail(File fontFile) throws Exception {
            Font font;
            try {
                font = Font.createFont(Font.TRUETYPE_FONT, fontFile);
            } catch (FontFormatException | IOException ex) {
                throw new Exception("Error Loading Font " + ex.getMessage(), ex);
            }

            fontName = font.getFontName();
            name = font.getName();
            fontFamily = font.getFamily();
            fontPath = fontFile.getAbsolutePath();

            // Exactly one case applies, tried in order: plain, bold-italic, italic, bold. Both AWT
            // flags and name suffixes count. For "Arial Bold Italic", plain fails on the " Italic"
            // suffix and the second case sets both flags. For "Arial Bold", the plain and italic
            // cases fail and the " Bold" suffix sets bold. A name such as "Arial Black" has no
            // suffix, so it counts as plain.
            if (!font.isBold() && !font.isItalic() &&
                    !font.getName().endsWith(" Bold") &&
                    !font.getName().endsWith(" Italic") &&
                    !(font.isBold() && font.isItalic()) &&
                    !font.getName().endsWith(" Bold Italic")) {
                plain = true;
            } else if ((font.isBold() && font.isItalic()) || font.getName().endsWith(" Bold Italic")) {
                bold = true;
                italic = true;
            } else if ((!font.isBold() && font.isItalic()) || font.getName().endsWith(" Italic")) {
                italic = true;
            } else if ((font.isBold() && !font.isItalic()) || font.getName().endsWith(" Bold")) {
                bold = true;
            }
        }

        public String getFontPath() {
            return fontPath;
        }

        public boolean isBold() {
            return bold;
        }

        public boolean isItalic() {
            return italic;
        }

        public boolean isPlain() {
            return plain;
        }

        public String getFontName() {
            return fontName;
        }

        public String getFontFamily() {
            return fontFamily;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The first caller becomes the enclosing instance of the shared list, so that style's logger
     * records the scan for all later styles.
     */
    public drFontDetails getFontDetails() {
        if (fontDetails == null) {
            fontDetails = new drFontDetails();
        }
        return fontDetails;
    }

    /**
     * Returns null when the node has no attributes at all, so callers must handle a null style.
     */
    public static drPdfReportStyle loadStyleLayout(
            drPdfReportActivity pdfReportActivity,
            drPdfReportDocument pdfReportDocument, Node styleNode)
            throws drApplicationException {
        drPdfReportStyle pdfReportStyle = null;

        if (styleNode.hasAttributes()) {
            pdfReportStyle = new drPdfReportStyle(pdfReportActivity,
                    pdfReportDocument);
            NamedNodeMap nodeMap = styleNode.getAttributes();
            // Attribute names match case-insensitively, and unknown ones are ignored. For example,
            // name="Heading" font="Arial" size="14" format="bold,italic" gives size 14 and
            // formattings [bold, italic].
            for (int i = 0; i < nodeMap.getLength(); i++) {
                Node node = nodeMap.item(i);

                if (node.getNodeName().equalsIgnoreCase("name")) {
                    pdfReportStyle.setName(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("font")) {
                    pdfReportStyle.setFontName(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("size")) {
                    // size and strokeWidth go through Integer.parseInt, so a non-numeric value
                    // raises NumberFormatException, not drApplicationException.
                    pdfReportStyle.setSize(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("format")) {
                    pdfReportStyle.setFormattings(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("default")) {
                    pdfReportStyle.setDefaultStyle(Boolean.parseBoolean(node
                            .getNodeValue()));
                } else if (node.getNodeName().equalsIgnoreCase("colour")
                        || node.getNodeName().equalsIgnoreCase("color")) {
                    pdfReportStyle.setColour(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("strokeColour")
                        || node.getNodeName().equalsIgnoreCase("strokeColor")) {
                    pdfReportStyle.setStrokeColour(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("strokeWidth")) {
                    pdfReportStyle.setStrokeWidth(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("default")) {
                    pdfReportStyle.setDefaultStyle(Boolean.parseBoolean(node
                            .getNodeValue()));
                }
            }

            // The checks run after the loop, so attribute order in the XML does not matter.
            if (pdfReportStyle.getName() == null || pdfReportStyle.getName().isEmpty())
                throw new drApplicationException(
                        "name value on style is blank");
            if (pdfReportStyle.getFontName() == null || pdfReportStyle.getFontName().isEmpty())
                throw new drApplicationException(
                        "font name value on style is blank");
            if (pdfReportStyle.getSize() <= 0)
                throw new drApplicationException(
                        "size value on style is not set");
        }

        return pdfReportStyle;
    }

    public drPdfReportActivity getPdfReportActivity() {
        return pdfReportActivity;
    }

    public drPdfReportDocument getPdfReportDocument() {
        return pdfReportDocument;
    }

    public boolean isDefaultStyle() {
        return defaultStyle;
    }

    public void setDefaultStyle(boolean defaultStyle) {
        this.defaultStyle = defaultStyle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * Needs a non-null font name, which loadStyleLayout enforces. Only bits 2 and 4 steer the
     * match, so underline or stroke bits do not change which file is chosen.
     */
    String getFontPath()
            throws drApplicationException {

        if (this.fontPath == null || this.fontPath.isEmpty()) {
            log.debug("Searching for font for style " + this.getName()
                    + ". Font = " + this.getFontName());
            drFontDetail fontToUse = null;

            // formatting bits: 2 = bold, 4 = italic
            for (drFontDetail font : this.getFontDetails()) {
                // The family matches without regard to case, and the first entry of the right
                // style, in folder-listing order, wins. For font "Arial" with format "bold", the
                // bits are 2, and the first Arial-family entry that is bold but not italic, or is
                // named "Arial Bold", is used.
                if (this.getFontName().equalsIgnoreCase(font.getFontFamily())) {
                    if (((this.getFormatting() & 2) == 2)
                            && ((this.getFormatting() & 4) == 4)) {
                        if ((font.isBold() && font.isItalic())
                                || font.getName().equalsIgnoreCase(
                                        this.getFontName() + " Bold Italic")) {
                            fontToUse = font;
                            break;
                        }
                    } else if ((this.getFormatting() & 2) == 2) {
                        if ((font.isBold() && !font.isItalic())
                                || font.getName().equalsIgnoreCase(
                                        this.getFontName() + " Bold")) {
                            fontToUse = font;
                            break;
                        }
                    } else if ((this.getFormatting() & 4) == 4) {
                        if ((!font.isBold() && font.isItalic())
                                || font.getName().equalsIgnoreCase(
                                        this.getFontName() + " Italic")) {
                            fontToUse = font;
                            break;
                        }
                    } else {
                        if (font.isPlain()
                                || font.getName().equalsIgnoreCase(
                                        this.getFontName())) {
                            fontToUse = font;
                            break;
                        }
                    }
                }
            }


            // No installed file matched both family and style. Without a Windows fonts folder the
            // standard PDF font Helvetica in the matching face is used; on Windows nothing falls back.
            if (fontToUse == null && System.getenv("WINDIR") == null) {
                // Masking with 6 keeps only bold and italic. For example, "bold,underline" gives
                // 2|8 = 10, and 10 & 6 = 2, so the face is Helvetica-Bold. The face name is cached
                // in fontPath and later passed to PdfFont.create like a file path.
                int formatting = this.getFormatting() & 6;
                this.fontPath = formatting == 6 ? "Helvetica-BoldOblique" : formatting == 2 ? "Helvetica-Bold" : formatting == 4 ? "Helvetica-Oblique" : "Helvetica";
                return this.fontPath;
            }
            // Reached only when WINDIR is set, so on Windows a style with no matching installed
            // file fails with its font and formatting in the message.
            if (fontToUse == null) {
                throw new drApplicationException(
                        "Failed to find installed Font for "
                                + this.getFontName() + " with formatting "
                                + this.getFormattingString());
            }
            log.debug("Found matching system font " + fontToUse.getFontName()
                    + " - " + fontToUse.getName());
            log.debug("Font Name: " + this.getFontName() + " Font File: "
                    + fontToUse.getFontPath());

            this.fontPath = fontToUse.getFontPath();
        }
        return this.fontPath;
    }

    public int getSize() {
        return size;
    }

    /**
     * Package-private string form used by the loader; the int overload stores the value unchecked,
     * so zero or negative sizes are caught only by loadStyleLayout.
     */
    void setSize(String nodeValue) {
        int size = Integer.parseInt(nodeValue);
        this.setSize(size);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    /**
     * A null or empty colour gives black. Otherwise any drApplicationException from getSystemColor
     * reaches the caller, unlike the stroke colour.
     */
    public Color getPDFColour() throws drApplicationException {
        if (this.getColour() != null && !this.getColour().isEmpty()) {
            return drUsefulFunctions.getSystemColor(this.getColour());
        } else {
            return Color.BLACK;
        }
    }

    /**
     * An unset stroke colour falls back to the fill colour, so text is outlined in its own colour
     * unless told otherwise.
     */
    public String getStrokeColour() {
        if (strokeColour != null && !strokeColour.isEmpty()) {
            return strokeColour;
        }
        return this.getColour();
    }

    public void setStrokeColour(String outlineColour) {
        this.strokeColour = outlineColour;
    }

    /**
     * Uses getStrokeColour, so the fill colour is tried when no stroke colour is set. A name that
     * fails to convert is logged at debug level and gives black instead of an error.
     */
    public Color getPDFStrokeColour() {
        if (this.getStrokeColour() != null
                && !this.getStrokeColour().isEmpty()) {
            try {
                return drUsefulFunctions.getSystemColor(this.getStrokeColour());
            } catch (Exception ex) {
                log.debug("Failed to set stroke colour to "
                        + this.getStrokeColour() + " Error: " + ex.getMessage(),
                        ex);
                return Color.BLACK;
            }
        } else {
            return Color.BLACK;
        }
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(String strokeWidth) {
        this.setStrokeWidth(Integer.parseInt(strokeWidth));
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Joins the names with commas and drops the final comma. For example, [bold, italic] gives
     * "bold,italic", and an empty list gives an empty string.
     */
    public String getFormattingString() {
        StringBuilder strBuilder = new StringBuilder();
        for (String string : this.getFormattings()) {
            strBuilder.append(string);
            strBuilder.append(",");
        }

        if (strBuilder.length() > 0) {
            strBuilder.deleteCharAt(strBuilder.length() - 1);
        }

        return strBuilder.toString();
    }

    public ArrayList<String> getFormattings() {
        if (formattings == null) {
            formattings = new ArrayList<String>();
        }

        return formattings;
    }

    /**
     * A null or empty string replaces any earlier list with an empty one. Items are split on
     * commas without trimming, so "bold, italic" stores " italic", which getFormatting does not
     * match.
     */
    public void setFormattings(String formattings) {
        ArrayList<String> values = new ArrayList<>();
        if (formattings != null && !formattings.isEmpty()) {
            values.addAll(Arrays.asList(formattings.split(",")));
        }
        this.setFormattings(values);
    }

    public void setFormattings(ArrayList<String> formattings) {
        this.formattings = formattings;
    }

    // Combines the configured formatting names into PdfFont style bits.
    private int getFormatting() {
        // Names match case-insensitively, unknown names add nothing, and repeats are harmless
        // because bits are OR-ed. For example, "bold,italic,underline" gives 2|4|8 = 14.
        int style = 0;
        for (String styleName : this.getFormattings()) {
            if (styleName.equalsIgnoreCase("BOLD")) {
                style = (style | 2);
            } else if (styleName.equalsIgnoreCase("ITALIC")) {
                style = (style | 4);
            } else if (styleName.equalsIgnoreCase("PLAIN")) {
                style = (style | 1);
            } else if (styleName.equalsIgnoreCase("STROKE")) {
                style = (style | 0x10);
            } else if (styleName.equalsIgnoreCase("STROKE_AND_FILL")) {
                style = (style | 0x20);
            } else if (styleName.equalsIgnoreCase("UNDERLINE")) {
                style = (style | 8);
            }
        }
        return style;
    }

    public PdfFont getPdfFont() throws drApplicationException {
        try {
            if (this.pdfFont == null) {
                int formatting = this.getFormatting();
                // With no formatting bits, the overload without a style argument is used;
                // otherwise the combined bits go to PdfFont.create.
                if (formatting > 0) {
                    // Calls getFontPath, whose drApplicationException passes up unwrapped, while
                    // library I/O and PDF errors are wrapped below.
                    this.pdfFont = PdfFont.create(this.getFontPath(),
                            formatting, this.getSize(), 1);
                } else {
                    this.pdfFont = PdfFont.create(this.getFontPath(),
                            this.getSize(), 1);
                }
                // Colours and stroke width are applied only when the font is first built, so later
                // colour changes do not reach the cached font.
                this.pdfFont.setColor(this.getPDFColour());
                this.pdfFont.setStrokeColor(this.getPDFStrokeColour());
                this.pdfFont.setStrokeWidth(this.getStrokeWidth());
            }
        } catch (IOException ex) {
            throw new drApplicationException("Failed to create font using: "
                    + "font name " + this.getFontName() + ", "
                    + "font formatting " + this.getFormattingString() + ". "
                    + "Error: " + ex.getMessage(), ex);
        } catch (PdfException ex) {
            throw new drApplicationException("Failed to create font using: "
                    + "font name " + this.getFontName() + ", "
                    + "font formatting " + this.getFormattingString() + ". "
                    + "Error: " + ex.getMessage(), ex);
        }

        return pdfFont;
    }
}
