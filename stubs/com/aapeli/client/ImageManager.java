// Stand-in for the applet framework's image manager, which can't be had: loads images from
// the class path and does the pixel work.
package com.aapeli.client;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import javax.imageio.ImageIO;

public class ImageManager
{
    private Hashtable images = new Hashtable();

    // Defined under the file name without its extension; a name that finds no image defines none
    public void defineImage(String file)
    {
        URL url = getClass().getClassLoader().getResource(file);
        if (url == null)
            return;
        try {
            Image image = ImageIO.read(url);
            int dot = file.lastIndexOf('.');
            if (image != null)
                images.put(dot < 0 ? file : file.substring(0, dot), image);
        } catch (IOException e) {
        }
    }

    public Image get(String name)
    {
        return (Image) images.get(name);
    }

    public int[] getPixels(Image image, int width, int height)
    {
        int pixels[] = new int[width * height];
        try {
            new PixelGrabber(image, 0, 0, width, height, pixels, 0, width).grabPixels();
        } catch (InterruptedException e) {
        }
        return pixels;
    }

    public Image createImage(int pixels[], int width, int height)
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        return image;
    }

    // Scales the colour channels and keeps alpha
    public int[] setBrightness(int pixels[], double factor)
    {
        int result[] = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++)
            result[i] = (pixels[i] & 0xff000000) | scale(pixels[i], 16, factor)
                | scale(pixels[i], 8, factor) | scale(pixels[i], 0, factor);
        return result;
    }

    // Scales alpha and keeps the colour channels
    public int[] setTransparency(int pixels[], double factor)
    {
        int result[] = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++)
            result[i] = scale(pixels[i], 24, factor) | (pixels[i] & 0xffffff);
        return result;
    }

    private static int scale(int pixel, int shift, double factor)
    {
        return Math.min(255, (int) (((pixel >>> shift) & 0xff) * factor)) << shift;
    }
}
