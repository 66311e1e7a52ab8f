import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a frame image, with folder artwork scaled to the frame's width and centred on it.
 */
public final class CoverArt
{

    private Image frame;  // The frame the artwork is drawn on

    private Image scaledCover;

    private int offsetX = 0;
    private int offsetY = 0;

    private String folderPath = "";

    public CoverArt ()
    {
    }


    /**
     * Loads "Folder.jpg" by appending it straight to filePath, so the path must end with a
     * separator. Does nothing without a frame image. The same folder, compared case-insensitively,
     * is not loaded again.
     */
    public final void loadCover (String filePath)
    {
        if (filePath == null)
        {
            return;
        }

        // If we can't create background picture image - ignore picture
        // resizing and show everything black
        if (frame == null)
        {
            return;
        }

        if (folderPath.toLowerCase ().compareTo (filePath.toLowerCase ()) != 0)
        {
            InputStream is = null;
            JsrFileAccess jsrFa = null;
            NativeFileAccess nativeFa = null;

            try
            {
                // Old artwork is dropped first, so a folder without Folder.jpg shows no artwork.
                scaledCover = null;

                if (PlayerManager.platform == PlayerManager.NOKIA_3G)
                {
                    nativeFa = new NativeFileAccess ();

                    String rs = "file://" + filePath + "Folder.jpg";
                    try
                    {
                        is = nativeFa.openInput (rs);
                        try
                        {
                            setCover (Image.createImage (is));
                        }
                        catch (Exception err)
                        {
                        }

                        is.close ();
                    }
                    catch (Exception err)
                    {
                    }
                }
                else
                {
                    jsrFa = new JsrFileAccess ();

                    jsrFa.open ("file://" + filePath + "Folder.jpg",
                            Connector.READ);
                    try
                    {
                        is = jsrFa.openInput ();
                        try
                        {
                            setCover (Image.createImage (is));
                        }
                        catch (Exception err)
                        {
                        }

                        is.close ();
                    }
                    catch (Exception err)
                    {
                    }

                    jsrFa.close ();
                }
            }
            catch (Exception e)
            {
            }

            // Specify folder from which last artwork was loaded
            // Must follow setCover, which resets this field. It is also set when loading failed,
            // so that folder is not retried.
            folderPath = filePath;
        }
    }


    /**
     * Scales the image to the frame's width when there is a frame. Null clears the artwork.
     */
    public final void setCover (Image image)
    {
        if (image != null)
        {
            if (frame != null)
            {
                scaledCover = scaleImage (image, frame.getWidth ());
            }
            else
            {
                scaledCover = image;
            }
        }
        else
        {
            scaledCover = null;
        }

        // An empty folder makes the next loadCover load again.
        folderPath = "";
    }

    public final void setOffset (int x, int y)
    {
        offsetX = x;
        offsetY = y;
    }

    public final void setFrame (Image image)
    {
        frame = image;

        // If we have image to draw artwork on and artwork to draw it with
        // we scale current front image according to that artwork
        if ((scaledCover != null) & (frame != null))
        {
            try
            {
                // artworkOnNewFrame 2 reloads from the folder. 1 rescales only artwork wider than
                // the new frame. Any other value drops the artwork.
                if (PlayerManager.artworkOnNewFrame == 2)
                {
                    // Cleared so loadCover does not skip the same folder.
                    String tmpFolder = folderPath;
                    folderPath = "";

                    loadCover (tmpFolder);
                }
                else if (PlayerManager.artworkOnNewFrame == 1)
                {
                    if (scaledCover.getWidth () > frame.getWidth ())
                    {
                        setCover (scaledCover);
                    }
                }
                else
                {
                    scaledCover = null;
                }
            }
            catch (Exception err)
            {
            }
        }
    }

    public final void clearScaled ()
    {
        scaledCover = null;
    }

    public final void paint (Graphics g)
    {
        // Make sure that we have artwork image to draw
        if (scaledCover == null)
        {
            if (frame == null)
            {
                return;
            }

            // Anchor 0 means top-left placement.
            g.drawImage (frame, offsetX, offsetY, 0);
        }
        else if (frame == null)
        {
            // Without a frame, setCover keeps the artwork unscaled and it is drawn at the offset.
            g.drawImage (scaledCover, offsetX, offsetY, 0);
        }
        else
        {
            // Centred in the frame. A frame 100 wide with artwork 80 wide draws at offsetX + 10.
            g.drawImage (scaledCover, offsetX + (frame.getWidth () - scaledCover.getWidth ()) / 2,
                    offsetY + (frame.getHeight () - scaledCover.getHeight ()) / 2, 0);
        }
    }

    /**
     * Nearest-neighbour scaling to the given width, keeping the aspect ratio, with 9-bit fixed
     * point. width must be above zero because it is a divisor.
     */
    private static Image scaleImage (Image image, int width)
    {
        if (image == null)
        {
            return null;
        }

        int xStart = 0;

        Image dst = null;
        Graphics g = null;
        // The width ratio between source image and scaled
        int ratio;
        // Source image size
        int sw, sh;

        sw = image.getWidth ();
        sh = image.getHeight ();

        // Array to hold color of current line
        int[] line = new int[sw];
        // Width and height of scaled image
        int dw,
                dh;
        // Current source x and y as fixed point values with 9 fractional bits
        int cx,
                cy;
        // Scaled image array
        int[] scanLine = null;
        // Fixed point ratio between source and destination width
        ratio = (sw << 9) / width;
        // Set destination size
        dh = (sh << 9) / ratio;
        // A 200x150 source scaled to 100 gives ratio (200<<9)/100 = 1024, i.e. 2.0, so dw = 100
        // and dh = 75.
        dw = (sw << 9) / ratio;
        // Clear coordinates
        cy = 0;
        scanLine = new int[dw];

        dst = Image.createImage (dw, dh);
        if (dst == null)
        {
            return null;
        }

        g = dst.getGraphics ();
        if (g == null)
        {
            return null;
        }

        // For each line
        int i = 0;
        int k = 0;

        for (k = 0; k < dh; k++)
        {
            // Clear coordinates
            cx = 0;
            // Make sure that line calculations did not exceed this image dimensions
            image.getRGB (line, 0, sw, Math.max (0, Math.min (sw - 1, xStart)), Math.max (0,
                    Math.min (sh - 1, cy >> 9)), sw, 1);
            // For each column
            for (i = 0; i < dw; i++)
            {
                // store scaled color to line of the same y coordinate
                scanLine[i] = line[Math.max (0, Math.min (sw, cx >> 9))];

                // Advance to next column
                cx += ratio;
            }

            // Each row is drawn as opaque pixels, because alpha processing is off.
            g.drawRGB (scanLine, 0, dw, 0, k, dw, 1, false);

            // Advance to next row
            cy += ratio;
        }

        return dst;
    }
}
